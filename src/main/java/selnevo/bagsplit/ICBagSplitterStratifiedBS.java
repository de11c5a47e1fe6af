/*
 * Splits the dataset into stratified bags of a set size by delegating to the dataset, which is
 * changed in place and returned.
 */
package selnevo.bagsplit;

import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

public class ICBagSplitterStratifiedBS implements ICBagSplitter{
	private int _bagSize;
	
	public ICBagSplitterStratifiedBS(int bs){
		_bagSize=bs;
	}
	
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException {
		dataset.stratifiedBagSize(_bagSize);  
		
		return dataset;
	}
	
}
