package selnevo.filtering.instances;

import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;

import java.util.ArrayList;

public class ICRemoveMissingValues implements ICDataFilter{

	private int[] _attributes;
	private boolean _any;

	/**
	 * This class removes the instances that have a missing value in ANY attribute
	 */
	public ICRemoveMissingValues() {
		_attributes = null;
		_any = true;
	}
	
	/**
	 * This class removes those instances where any or all the attributes defined have missing values  
	 * @param attributes
	 * @param any
	 */
	public ICRemoveMissingValues(int[] attributes, boolean any) {
		_attributes = attributes;
		_any = any;
	}

	/**
	 * Inheritance of ICDataFilter
	 */
	public ICData filter(ICData data) throws ICParameterException {

		// With no attribute list, every attribute is checked; the list built here is stored and
		// reused on later calls, even for data with a different attribute count.
		if(_attributes == null){
			_attributes = new int [data.numAttributes()];
			
			for(int a=0; a<_attributes.length; a++){
				_attributes[a] = a;
			}
		}

		ArrayList<Integer> instancesToRemove = new ArrayList<Integer>();
		
		int numInst = data.numInstances();

		for(int i=0; i<numInst;i++){

			ICInstance cInst = data.instance(i);
			
			int missingAtt = 0;

			// in "all" mode the count stops as soon as a non-missing attribute is found
			for(int a=0; a<_attributes.length && (_any || missingAtt == a); a++){

				boolean isMissing = cInst.isMissing(_attributes[a]);
				if(isMissing)
					missingAtt = missingAtt + 1;
			}
			// In "all" mode the row is removed only when every listed attribute is missing; an
			// empty attribute list makes this true for every row.
			if((_any && missingAtt > 0)  || (missingAtt==_attributes.length))
				instancesToRemove.add(i);
		}

		int [] indexes = new int [instancesToRemove.size()];
		for (int i=0;i<indexes.length;i++)
			indexes[i] = instancesToRemove.get(i);

		ICData newDataset = new ICData(data);
		// The true flag drops the collected rows from the copy; the input dataset is left
		// unchanged.
		newDataset.filterInstances(instancesToRemove, true);

		return newDataset;
	}

	/**
	 * Same selection as filter(), but the false flag keeps only the rows that have the missing
	 * values and drops the rest.
	 */
	public ICData filterNoMissing(ICData data) throws ICParameterException {

		if(_attributes == null){
			_attributes = new int [data.numAttributes()];
			
			for(int a=0; a<_attributes.length; a++){
				_attributes[a] = a;
			}
		}

		ArrayList<Integer> instancesToKeep = new ArrayList<Integer>();
		
		int numInst = data.numInstances();

		for(int i=0; i<numInst;i++){

			ICInstance cInst = data.instance(i);
			
			int missingAtt = 0;

			// in "all" mode the count stops as soon as a non-missing attribute is found
			for(int a=0; a<_attributes.length && (_any || missingAtt == a); a++){

				boolean isMissing = cInst.isMissing(_attributes[a]);
				if(isMissing)
					missingAtt = missingAtt + 1;
			}
			if((_any && missingAtt > 0)  || (missingAtt==_attributes.length))
				instancesToKeep.add(i);
		}

		int [] indexes = new int [instancesToKeep.size()];
		for (int i=0;i<indexes.length;i++)
			indexes[i] = instancesToKeep.get(i);

		ICData newDataset = new ICData(data);
		newDataset.filterInstances(instancesToKeep, false);

		return newDataset;
	}
}
