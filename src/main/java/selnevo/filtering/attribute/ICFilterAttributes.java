package selnevo.filtering.attribute;

import selnevo.core.ICData;

import java.util.Arrays;

/**
 * Keeps or removes a set of attributes. The result is a new dataset whose columns follow the
 * original order; the class indexes follow their attributes, and removed classes are dropped.
 */
public class ICFilterAttributes {

	private int[] _indexes;
	private boolean _remove;

	/**
	 * @param indexes the attributes to keep or remove
	 * @param remove true removes the listed attributes, false keeps only them
	 */
	public ICFilterAttributes(int[] indexes, boolean remove) {
		_indexes = indexes;
		_remove = remove;
	}

	public ICData filter(ICData data) {
		boolean[] listed = new boolean[data.numAttributes()];
		for (int a : _indexes) {
			listed[a] = true;
		}
		int n = 0;
		int[] removed = new int[listed.length];
		for (int a = 0; a < listed.length; a++) {
			if (listed[a] == _remove) removed[n++] = a;
		}
		ICData result = new ICData(data);
		result.removeAttributes(Arrays.copyOf(removed, n));
		return result;
	}
}
