package selnevo.estimation.dag;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICNode;

import java.util.ArrayList;

/**
 * Creates the structrue of a naive Bayes classifier.
 */
public class ICNaiveBayesStrLearner implements ICDAGStructureLearner {

	/** 
	 * Learns the structure of a naive Bayes model from a labeled dataset.
	 * It is assumed that the class attribute (there is only one class attribute)
	 * information of the dataset has been informed using {@link selnevo.core.ICData}. 
	 * @param dataset The data from which the structure has to be learnt.
	 * @return The generated structure of the model.
	 * @throws ICParameterException If links cannot be added to the model
	 */		
	public ICDAG learnStructure(ICData dataset) throws ICParameterException {					
		
		ArrayList<Integer> classIndex = dataset.getClassIndexes();
		// Null means no class was declared; an empty list passes this check but then fails at
		// get(0).
		if (classIndex == null)
			throw new ICParameterException("The dataset from where the naive Bayes strcutre has to be learnt has no attribute declared as class");
		if (classIndex.size() > 1)
			throw new ICParameterException("The dataset from where the naive Bayes strcutre has more than one class attribute. For classifier able to cope with this situation check the muliple class classification models");
		
		int cIndex = classIndex.get(0);
		
		// initialize DAG with all the attributes as nodes
		ICDAG dag = new ICDAG();
		// Every attribute, including the class, becomes a node in attribute order.
		for (int index = 0; index < dataset.numAttributes(); index++)
			dag.addNode( (ICNode) dataset.getAttList().get(index));
		 
		//adding links from the class to every attribute
		try{
		  for (int index = 0; index < dataset.numAttributes(); index++)
			if (index != cIndex)
			  dag.addLink((ICNode)dataset.getAttList().get(cIndex),(ICNode) dataset.getAttList().get(index));
		} catch (ICParameterException e) { e.printStackTrace(); }
		
		return dag;
	}
}
