/*
 * Copies a crowd-labelled dataset and narrows the copy to the stored instance indexes through its
 * own filterInstances call, passing the flag false. ICRemoveMissingValues.filterNoMissing passes
 * the same flag for the rows it collects.
 */
package selnevo.filtering.instances;

import selnevo.core.ICData;
import selnevo.core.ICDataCrowds;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;

import java.util.ArrayList;

public class ICFilterInstancesCrowds implements ICDataFilter{

	private int [] _listOfIndexes;
	
	public ICFilterInstancesCrowds(int [] indexes){
		_listOfIndexes = indexes;
		
	}
	
	public ICData filter(ICData data) throws ICParameterException {
		
		// The cast requires the input to be an ICDataCrowds; any other ICData throws
		// ClassCastException here.
		ICDataCrowds result = new ICDataCrowds((ICDataCrowds) data);
		
		// filterInstances takes an ArrayList of boxed indexes, so the primitive array is copied
		// into one in the same order.
		ArrayList<Integer> inds = new ArrayList<Integer>();
		for (int i =0; i<_listOfIndexes.length; i++){
			inds.add(_listOfIndexes[i]);
		}
		
		result.filterInstances(inds, false);
		result.setName(data.getName()+"_resampled");

		return result;
	}
}
