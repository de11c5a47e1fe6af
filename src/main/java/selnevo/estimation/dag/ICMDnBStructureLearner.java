package selnevo.estimation.dag;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICLink;

import java.util.ArrayList;

/**
 * Creates the structrue of a multi-dimensional naive Bayes classifier. This is an
 * appropiate classifier model for learning multi-dimensional classifiers from fully
 * labeled datasets.
 */
public class ICMDnBStructureLearner implements ICDAGStructureLearner {

	/** 
	 * Learns the structure of a multi-dimensional naive Bayes model from a labeled dataset.
	 * It is assumed that the class attributes information of the dataset has been informed
	 * using {@link selnevo.core.ICData#setClassIndexes}. The models produced by this
	 * classifier has no link between class attributes and links from every class to
	 * every feature is established.
	 * @param dataset The data from which the structure has to be learnt.
	 * @return The generated structure of the model.
	 * @throws ICParameterException If links cannot be added to the model
	 */	
	public ICDAG learnStructure(ICData dataset) throws ICParameterException {					
		
		// The class count comes from the dataset's declared class indexes.
		ArrayList<Integer> classIndex = dataset.getClassIndexes();
		int numClass = classIndex.size();
		int numPred = dataset.numAttributes() - numClass; 
		
		ICDAG auxDag = new ICDAG();
		
		for(int a = 0; a < dataset.numAttributes(); a++)
			auxDag.addNode(dataset.attribute(a));
		
		for(int i = 0; i < numClass; i++)
			for(int j = 0; j < dataset.numAttributes(); j++){
				// Class i sits at index classIndex.get(i); every attribute not listed as a class
				// is a feature.
				if (classIndex.contains(j))
					continue;
				ICLink e = new ICLink(classIndex.get(i), j, false);
				auxDag.addLink(e.origin(), e.destination());
			}
		
		return auxDag;
	}

	/**
	 * Not called from learnStructure here; it points each tree edge away from root and clears both
	 * directions of the edge in adjMatrix, so the caller's matrix is changed.
	 */
	private void addLinks(ICDAG dag, int root, boolean[][] adjMatrix) throws ICParameterException {
		for(int d = 0; d < adjMatrix[root].length; d++){
			if (adjMatrix[root][d]) {
				adjMatrix[root][d] = false;
				adjMatrix[d][root] = false;
				// Recursion comes first, so links below d are added before the link root->d.
				addLinks(dag, d, adjMatrix);
				dag.addLink(dag.getNodes().get(root), dag.getNodes().get(d));
			}
		}
	}
}
