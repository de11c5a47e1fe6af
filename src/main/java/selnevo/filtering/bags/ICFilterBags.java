/*
 * Builds a dataset that keeps only the bags whose identifiers were given at construction. The name
 * of the input is carried over with a _resampled suffix.
 */
package selnevo.filtering.bags;

import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;

import java.util.ArrayList;

public class ICFilterBags implements ICDataFilter {

	private int[] _listOfBags;

	public ICFilterBags(int[] bags) {
		_listOfBags = bags;
	}

	@Override
	public ICData filter(ICData data) throws ICParameterException {

		ArrayList<Integer> bags = new ArrayList<Integer>();

		for (int i = 0; i < _listOfBags.length; i++) {
			bags.add(_listOfBags[i]);
		}

		// The input must be an ICDataMILlp, otherwise this cast throws ClassCastException.
		ICDataMILlp result = ((ICDataMILlp) data).subSet(bags);
		result.setName(data.getName() + "_resampled");
		return result;
	}

}
