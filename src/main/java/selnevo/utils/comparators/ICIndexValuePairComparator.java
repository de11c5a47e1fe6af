package selnevo.utils.comparators;

import java.util.Comparator;

public class ICIndexValuePairComparator implements Comparator<double[]> {

	int _cIndex;

	boolean _descending;

	public ICIndexValuePairComparator(int comparatorIndex,
			boolean descending) {
		_descending = descending;
		_cIndex = comparatorIndex;
	}

	/**
	 * NaN values always sort first; two NaN values compare as equal.
	 */
	public int compare(double[] a1, double[] a2) {
		int comp = 0;
		if (Double.isNaN(a1[_cIndex]) && Double.isNaN(a2[_cIndex])) {
			comp = 0;
		} else if (Double.isNaN(a1[_cIndex])) {
			comp = -1;
		} else if (Double.isNaN(a2[_cIndex])) {
			comp = 1;
		} else {
			// When _descending is true, larger values come first.
			if (a1[_cIndex] > a2[_cIndex]) {
				if (_descending) {
					comp = -1;
				} else {
					comp = 1;
				}
			} else if (a1[_cIndex] < a2[_cIndex]) {
				if (_descending) {
					comp = 1;
				} else {
					comp = -1;
				}
			}
		}

		return comp;
	}

}
