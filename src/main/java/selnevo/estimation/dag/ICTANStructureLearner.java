package selnevo.estimation.dag;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICNode;
import selnevo.graphs.ICUGraph;
import selnevo.math.ICRandomGenerator;
import selnevo.math.statistics.ICInfoTheory;
import selnevo.utils.ICGraphUtils;

import java.util.ArrayList;

/**
 * Creates the structrue of a tree-augmented naive Bayes classifier.
 */
public class ICTANStructureLearner implements ICDAGStructureLearner {
	
	/**
	 * A negative value, or the class index, means a random root is picked on each learnStructure
	 * call.
	 */
	int _root;
	
	public ICTANStructureLearner() {
		_root = -1;
	}
	
	public ICTANStructureLearner(int root) {
		_root = root;
	}
	
	public void setRoot(int newRoot) {
		_root = newRoot;
	}
	
	/** Returns the index of the random variable being the root of the tree-structure */
	public int getRootIndex() {
		return _root;
	}

	/** 
	 * Learns the structure of a tree-augmented naive Bayes model from a labeled dataset.
	 * Mutual information maximization is used to find the pairings of features capturing 
	 * more dependence.
	 * It is assumed that the class attribute (there is only one class attribute)
	 * information of the dataset has been informed using {@link selnevo.core.ICData#setClassIndexes}. 
	 * @param dataset The data from which the structure has to be learnt.
	 * @return The generated structure of the model.
	 * @throws ICParameterException If links cannot be added to the model
	 */		
	public ICDAG learnStructure(ICData dataset) throws ICParameterException {					
		
		int classIndex = dataset.getClassIndexes().get(0);
		ICDAG dag = new ICDAG();
		
		// With two or fewer attributes there are no feature pairs to build a tree from.
		if (dataset.numAttributes() > 2) {
				
			ArrayList<ICNode> nodes = new ArrayList<ICNode>();
			for(int a = 0; a < dataset.numAttributes(); a++)
				nodes.add((ICNode) dataset.attribute(a));
			
			//Compute conditional mutual information
			double weightMatrix[][] = new double[dataset.numAttributes()][dataset.numAttributes()];
			
			for(int a = 0; a < weightMatrix.length; a++){
				// Each row holds the mutual information of feature a with every other feature,
				// conditioned on the class; the diagonal and the class row and column are NaN so
				// they are left out of the tree.
				ICInfoTheory it = new ICInfoTheory(dataset, a, 2.0);
				
				if (a != classIndex){
					double[] cmi = it.conditionalMutualInformation(classIndex);
					for(int ap = 0; ap < cmi.length; ap++)
						if ((ap != a) && (ap != classIndex)){
							weightMatrix[a][ap] = cmi[ap];
							weightMatrix[a][ap] = cmi[ap];
						} else
							weightMatrix[a][ap] = Double.NaN;
				} else
					for(int ap = 0; ap < weightMatrix[a].length; ap++)
						weightMatrix[a][ap] = weightMatrix[a][ap] = Double.NaN;
			}
			
			// Conditioned maxium spanning tree		
			ICUGraph weightedGraph = new ICUGraph(weightMatrix, nodes);
			ICUGraph spanTree = ICGraphUtils.maximumSpanningTree(weightedGraph);			
			
			for(int a = 0; a < spanTree.getNodes().size(); a++)
				dag.addNode(spanTree.getNodes().get(a));
	
			boolean[][] adjMatrix = spanTree.getAdjMatrix();
			int root;
			
			// The non-short-circuit & still evaluates both sides, but both are plain comparisons,
			// so the result is the same.
			if ((_root >= 0) & (_root != classIndex))
				root = _root;
			else {
				// The draw is over 0..numAttributes-2, so the last attribute is never drawn as
				// root, and attempts that hit the class are redrawn.
				root = ICRandomGenerator.getRandom().nextInt(dataset.numAttributes() - 1);
				while (root == classIndex)
					root = ICRandomGenerator.getRandom().nextInt(dataset.numAttributes() - 1);
			}
			 				
			// Orients the undirected tree away from root. This consumes adjMatrix, which comes
			// from spanTree.
			addLinks(dag, root, adjMatrix);
			
			// The class is then made a parent of every feature, on top of the tree links.
			for(int a = 0; a < dataset.numAttributes(); a++)
				if (a != classIndex)
					dag.addLink(classIndex,a);
		} else {
			dag.addNode(dataset.attribute(0));
			if (dataset.numAttributes() == 2) {
				dag.addNode(dataset.attribute(1));
				// With exactly two attributes the only link runs from the class to the other
				// attribute.
				if (classIndex == 0)
					dag.addLink(0, 1);
				else
					dag.addLink(1,0);
			} 
		}
		
		return dag;
	}
	
	
	private void addLinks(ICDAG dag, int root, boolean[][] adjMatrix) throws ICParameterException {
		for(int d = 0; d < adjMatrix[root].length; d++){
			if (adjMatrix[root][d]) {
				adjMatrix[root][d] = false;
				adjMatrix[d][root] = false;
				addLinks(dag, d, adjMatrix);
				dag.addLink(dag.getNodes().get(root), dag.getNodes().get(d));
			}
		}
	}
}
