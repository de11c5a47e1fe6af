/*
 * Builds a new dataset that holds only the instances at the stored indexes, in the order given. It
 * copies each row's values and keeps the source's attribute list and class indexes.
 */
package selnevo.filtering.instances;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;

public class ICFilterInstances implements ICDataFilter{

	private int [] _listOfIndexes;
	
	public ICFilterInstances(int [] indexes){
		_listOfIndexes = indexes;
	}
	
	public ICData filter(ICData data) throws ICParameterException {
		
		double [][] newData = new double [_listOfIndexes.length][];
		
		for(int i=0;i<_listOfIndexes.length;i++){
			
			// A repeated index yields a repeated row. An empty index array yields a dataset with
			// no rows.
			newData[i] = data.instance(_listOfIndexes[i]).getInstanceValues();				
		}
		
		ICData result = new ICData(newData,data.getAttList(),data.getClassIndexes());
		
		result.setName(data.getName()+"_resampled");		
		
		return result;
	}
}
