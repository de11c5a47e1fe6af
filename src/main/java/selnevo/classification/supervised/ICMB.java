package selnevo.classification.supervised;

import selnevo.classification.millp.ICLocalSearchBNC;
import selnevo.core.ICData;
import selnevo.estimation.dag.ICDAGStructureLearner;
import selnevo.estimation.dag.ICMBStructureLearnerRPCtoMB;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Markov blanket classifier whose graph comes from the structure learner passed to ICBNC.
 */
public class ICMB extends ICBNC
{
	
	/////////////////
	// CONSTRUCTOR //////////////////////////////////////////////////
	/////////////////
	
		/**
		 * Creates a new Markov Blanket. It will learn its underlying structure using the ICMBStructureLearnerRPCtoMB learner.
		 */
		public ICMB()
		{
			super(new ICMBStructureLearnerRPCtoMB());
		}
		
		/**
		 * Creates a new Markov Blanket using a predefined learning algorithm for the graphical structure
		 * @param strLearner {@link ICDAGStructureLearner} algorithm that will learn the Markov blanket structure
		 */
		public ICMB(ICDAGStructureLearner strLearner)
		{
			super(strLearner);
		}
		
	/////////////////	
	// ICML INTERFACE ////////////////////////////////////////////////////////////////
	/////////////////
	
		@Override
		public void learn(ICData dataset) throws ICParameterException
		{
			ArrayList <Integer> classIndex = dataset.getClassIndexes();
			
			if (classIndex == null)
				throw new ICParameterException("The dataset from where the BNC has to be learnt does not have any attribute " +
						"\t\t\t\t\t\t\tdefined as the class");
			
			// This check also rejects an empty class list.
			if (classIndex.size()!=1)
				throw new ICParameterException("BNC that you are trying to learn only accepts unidimensional class " +
						"\t\t\t\t\t\t\tattributes but more than one attribute is defined as class in the dataset");
			
			_classIndex = classIndex.get(0);
		
			estimateFromData(dataset);
		}
	
	////////////////////
	// LOCAL SEARCH ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////
		
		@Override
		public ICLocalSearchBNC initializeLocalSearch(ICData data) 
		{
			// No local search is provided for this classifier; callers receive null.
			return null;
		}
}
