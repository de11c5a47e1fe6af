package selnevo;

import java.util.ArrayList;
import java.util.Random;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;

/** Builds the small datasets the tests learn from. */
public class TestData {

    /** A dataset of categorical attributes with the values 0..card-1 */
    public static ICData categorical(int[] cards, double[][] rows) throws Exception {
        ArrayList<ICAttribute> atts = new ArrayList<>();
        for (int a = 0; a < cards.length; a++) {
            ArrayList<String> values = new ArrayList<>();
            // Value labels are "0".."card-1", so a row value v is the index of label v.
            for (int v = 0; v < cards[a]; v++) values.add("" + v);
            atts.add(new ICAttribute("X" + a, ICAttribute.ICAttType.categorical, values));
        }
        // No class index is set here; callers set it as they need.
        return new ICData(rows, atts, null);
    }

    /**
     * n rows of four binary attributes: X0 random, X1 a noisy copy of X0 (1 in 10 flipped), X2
     * random, X3 = X0 xor X2. The class (X3 here) is readable from the others.
     */
    public static ICData xor(int n, long seed) throws Exception {
        Random r = new Random(seed);
        double[][] rows = new double[n][];
        for (int i = 0; i < n; i++) {
            int x0 = r.nextInt(2), x2 = r.nextInt(2);
            // One row in 10 flips X1 against X0.
            int x1 = r.nextInt(10) == 0 ? 1 - x0 : x0;
            rows[i] = new double[] { x0, x1, x2, x0 ^ x2 };
        }
        return categorical(new int[] { 2, 2, 2, 2 }, rows);
    }

    /**
     * n rows where the class (X2) is a noisy copy of X0 and X1 is random.
     */
    public static ICData copy(int n, long seed) throws Exception {
        Random r = new Random(seed);
        double[][] rows = new double[n][];
        for (int i = 0; i < n; i++) {
            int x0 = r.nextInt(2);
            // X1 draws its own random value. The class copies X0 except in 1 row of 10.
            rows[i] = new double[] { x0, r.nextInt(2), r.nextInt(10) == 0 ? 1 - x0 : x0 };
        }
        return categorical(new int[] { 2, 2, 2 }, rows);
    }

    /**
     * ARFF text of rows over nAtts categorical attributes: the class at classIndex has classCard
     * values {0,1,..}; every other attribute is binary {0,1} and equals (class % 2) in 4 of 5 rows.
     */
    public static String arff(int nAtts, int classIndex, int classCard, int rows, long seed) {
        Random r = new Random(seed);
        StringBuilder sb = new StringBuilder("@relation test\n");
        for (int a = 0; a < nAtts; a++) {
            int card = a == classIndex ? classCard : 2;
            sb.append("@attribute X").append(a).append(" {");
            for (int v = 0; v < card; v++) sb.append(v > 0 ? "," : "").append(v);
            sb.append("}\n");
        }
        sb.append("@data\n");
        for (int i = 0; i < rows; i++) {
            // The class cycles through 0..classCard-1 by row. With 40 rows and 2 classes, that
            // gives 20 of each.
            int c = i % classCard;
            for (int a = 0; a < nAtts; a++) {
                // Every 1 in 5 draws flips the parity of the class. When classCard > 2, classes
                // with the same parity share the same expected predictors. The class column draws
                // nothing from r.
                int v = a == classIndex ? c : (r.nextInt(5) == 0 ? 1 - c % 2 : c % 2);
                sb.append(a > 0 ? "," : "").append(v);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * ARFF text of rows over 34 numeric attributes, each the class value plus N(0, 0.7^2) noise,
     * and the class {0,1} at 34 (row i of class i % 2).
     */
    public static String numeric(int rows, long seed) {
        Random r = new Random(seed);
        StringBuilder arff = new StringBuilder("@relation iono\n");
        for (int a = 0; a < 34; a++) arff.append("@attribute A").append(a).append(" numeric\n");
        arff.append("@attribute class {0,1}\n@data\n");
        for (int i = 0; i < rows; i++) {
            // The class is i % 2, so each value is centred on 0 or 1 with sd 0.7.
            for (int a = 0; a < 34; a++) arff.append(String.format("%.3f,", i % 2 + 0.7 * r.nextGaussian()));
            arff.append(i % 2).append("\n");
        }
        return arff.toString();
    }
}
