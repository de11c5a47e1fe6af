/*
 * Builds bags by uniform sampling on the dataset in place, then prints the mean per-bag entropy
 * divided by the whole dataset's entropy before returning the dataset.
 */
package selnevo.bagsplit;

import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

public class ICBagSplitterUniformSampling implements ICBagSplitter{
	private int _nBags;
	
	public ICBagSplitterUniformSampling(int nb){
		_nBags=nb;
	}
	
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException {
		double entropy;
		dataset.uniformSamplingBags(_nBags);  
		entropy=0;
		for(int i=0;i<dataset.numBags();i++){
			entropy+=dataset.getBag(i).entropy();
		}
		entropy/=dataset.numBags();
		
		// For example, bag entropies 0.6 and 0.8 over a dataset entropy of 0.875 print 0.8.
		System.out.println("   ------->"+(entropy/dataset.entropy()));
		return dataset;
	}
	
}
