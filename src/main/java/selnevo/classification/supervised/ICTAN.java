/*
 * Tree-augmented naive Bayes built by the TAN structure learner and explored through
 * ICLocalSearchTAN. compareStructure returns -1 when the class has parents, any attribute lists
 * more than two parents, or compareNDStructure is negative; it returns 0 when only
 * compareDStructure is negative, and 1 otherwise.
 */
package selnevo.classification.supervised;

import selnevo.classification.millp.ICLocalSearchBNC;
import selnevo.classification.millp.ICLocalSearchTAN;
import selnevo.core.ICData;
import selnevo.estimation.dag.ICTANStructureLearner;

public class ICTAN extends ICBNC
{
	
////////////////
// CONSTRUCTOR /////////////////////////////////////
////////////////
	
	public ICTAN()
	{
		super(new ICTANStructureLearner());
	}

////////////////////////
// ICMBNC INTERFACE ////////////////////////////
///////////////////////
	
	@Override
	public int compareStructure(int[][] sStruct) 
	{
		if (sStruct[_classIndex]!=null)
			return -1;
		
		for (int i  = 0 ; i < _parent.length ; i++)
			if (sStruct[i]!=null && sStruct[i].length>2)
				return -1;
		
		if (compareNDStructure(sStruct)<0)
			return -1;
		
		// A negative result at this stage yields 0 rather than -1, a weaker verdict than the
		// checks above.
		if (compareDStructure(sStruct)<0)
			return 0;

		return 1;
	}

	////////////////////
	// LOCAL SEARCH ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////
	
	@Override
	public ICLocalSearchBNC initializeLocalSearch(ICData data) 
	{
		return new ICLocalSearchTAN(this, data, _classIndex);
	}
}
