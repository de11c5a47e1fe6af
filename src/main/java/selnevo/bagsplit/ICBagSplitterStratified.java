/*
 * Splits the dataset into a set number of stratified bags by delegating to the dataset, which is
 * changed in place and returned.
 */
package selnevo.bagsplit;

import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

public class ICBagSplitterStratified implements ICBagSplitter{
	private int _nBags;
	
	public ICBagSplitterStratified(int nb){
		_nBags=nb;
	}
	
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException {
		dataset.stratifiedBags(_nBags);  
		return dataset;
	}
	
}
