package selnevo.utils;

import java.util.Arrays;

/**
 * Class with some static methods for arrays.
 */
public class ICUtils {

    /**
     * @return a new matrix [columns][rows] with the transpose of m
     */
    public static double[][] transpose(double[][] m) {
        // An empty matrix gives a 0 x 0 result without reading m[0]. Rows are taken to have at
        // least the first row's length; cells past it are dropped, and a shorter row throws.
        int cols = m.length == 0 ? 0 : m[0].length;
        double[][] t = new double[cols][m.length];
        for (int i = 0; i < m.length; i++) {
            for (int j = 0; j < cols; j++) {
                t[j][i] = m[i][j];
            }
        }
        return t;
    }

    /**
     * @return a sorted copy of the values: ascending, or descending when the flag is true
     */
    public static double[] sort(double[] values, boolean descending) {
        // Sorts a clone, so the caller's array keeps its order.
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        if (descending) {
            // Reverses the ascending result in place; Arrays.sort puts NaN last, so a descending
            // sort puts it first.
            for (int i = 0, j = sorted.length - 1; i < j; i++, j--) {
                double aux = sorted[i];
                sorted[i] = sorted[j];
                sorted[j] = aux;
            }
        }
        return sorted;
    }
}
