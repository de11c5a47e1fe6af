/*
 * Naive Bayes classifier built by the naive Bayes structure learner; compareStructure returns -1
 * whenever the class has parents or any attribute lists more than one parent, otherwise it follows
 * compareDStructure's sign.
 */
package selnevo.classification.supervised;

import selnevo.estimation.dag.ICNaiveBayesStrLearner;

public class ICNaiveBayes extends ICBNC
{
////////////////
// CONSTRUCTOR /////////////////////////////////////
////////////////
	
	public ICNaiveBayes()
	{
		super(new ICNaiveBayesStrLearner());
	}

////////////////////////
// ICMBNC INTERFACE ////////////////////////////
////////////////////////
	
	@Override
	public int compareStructure(int[][] sStruct) 
	{
		if (sStruct[_classIndex]!=null)
			return -1;
		
		for (int i  = 0 ; i < _parent.length ; i++)
			if (sStruct[i]!=null && sStruct[i].length>1)
				return -1;
		
		return ((compareDStructure(sStruct)<0) ? -1 : 1);
	}
}
