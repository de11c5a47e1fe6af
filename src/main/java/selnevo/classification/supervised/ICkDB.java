/*
 * k-dependence Bayesian classifier whose structure learner and local search both receive the same
 * k. compareStructure adds one bound before deferring to ICBNC: any attribute listing more than
 * k+1 parents yields -1, e.g. with k=2 four parents fail while three pass on.
 */
package selnevo.classification.supervised;

import selnevo.classification.millp.ICLocalSearchBNC;
import selnevo.classification.millp.ICLocalSearchkDB;
import selnevo.core.ICData;
import selnevo.estimation.dag.ICkDBStructureLearner;

public class ICkDB extends ICBNC
{
	
////////////////
// ATTRIBUTES /////////////////////////////////////
////////////////
	
	private int _k;
	
////////////////
// CONSTRUCTOR /////////////////////////////////////
////////////////
	
	public ICkDB(int k)
	{
		super(new ICkDBStructureLearner(k));
		this._k = k;
	}

////////////////////////
// ICMBNC INTERFACE ////////////////////////////
////////////////////////
	
	@Override
	public int compareStructure(int[][] sStruct) 
	{
		// Unlike ICTAN and ICNaiveBayes, parents of the class entry are not rejected here; that
		// case is left to super.compareStructure.
		for (int i  = 0 ; i < _parent.length ; i++)
			if (sStruct[i]!=null && sStruct[i].length>_k+1)
				return -1;
		
		return super.compareStructure(sStruct);
	}
	
	////////////////////
	// LOCAL SEARCH ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////
		
		@Override
		public ICLocalSearchBNC initializeLocalSearch(ICData data) 
		{
			return new ICLocalSearchkDB(this,data,_classIndex,_k);
		}
}
