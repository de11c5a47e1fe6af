/*
 * Splits the dataset into constant-size bags by delegating to the dataset itself, which is changed
 * in place and then returned.
 */
package selnevo.bagsplit;

import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

public class ICBagSplitterBasic implements ICBagSplitter{
	private int _prevSize;
	private int _bagSize;
	
	public ICBagSplitterBasic(int ps,int bs){
		_prevSize=ps;
		_bagSize=bs;
	}
	
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException {
		dataset.constantBags(_prevSize,_bagSize);
		return dataset;
	}
	
}
