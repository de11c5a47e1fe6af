/*
 * Searches greedily for a multidimensional tree-augmented DAG, scoring each candidate by
 * cross-validated classification accuracy. In each round, every class-to-predictor arc not yet in
 * the accepted graph gives one candidate. Each candidate also gets a class tree from a maximum
 * spanning tree over class-class mutual information, directed from a random class root. It also
 * gets a feature tree from a directed maximum spanning tree over predictor-predictor conditional
 * mutual information given the joint class. The best candidate's class-to-predictor arcs are kept
 * only while mean accuracy strictly rises, and the full graph of the last accepted round is
 * returned.
 */
package selnevo.estimation.dag;

import selnevo.classification.supervised.multidimensional.ICMDBNC;
import selnevo.core.ICData;
import selnevo.evaluation.ICRepKFold;
import selnevo.evaluation.supervised.ICMDClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.attribute.ICAttributeProduct;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICDGraph;
import selnevo.graphs.ICLink;
import selnevo.graphs.ICNode;
import selnevo.graphs.ICUGraph;
import selnevo.math.ICRandomGenerator;
import selnevo.math.statistics.ICInfoTheory;
import selnevo.utils.ICGraphUtils;

import java.util.ArrayList;

/**
 * 
 * This class performs the structure learning of multidimensional tree
 * augmented Bayesian network classifiers
 * 
 * 
 */
public class ICMDTANStructureLearner implements ICDAGStructureLearner{

	/**
	 * Constructor
	 */

	public ICMDTANStructureLearner() {

	}

	@Override
	public ICDAG learnStructure(ICData data) throws ICParameterException {

		// Holds only the accepted class-to-predictor arcs between rounds; the class and feature
		// trees are rebuilt on clones each round.
		ICDAG dag = new ICDAG();

		/*
		 * We get the indexes of the class variables in the data
		 */

		ArrayList<Integer> classIndex = data.getClassIndexes();

		int numClass = classIndex.size();
		// Class variables may sit at any index; arcs use classIndex.get(i) as the class index.
		int numPred = data.numAttributes() - numClass;
		// The feature tree is rooted at the first attribute that is not a class.
		int featureRoot = 0;
		while (classIndex.contains(featureRoot))
			featureRoot++;

		ICDAG auxDag = new ICDAG();
		ICDAG bestModel = new ICDAG();
		
		// Starts at 0, so even the first round is accepted only if its best mean accuracy is above
		// 0.
		double mejorAccuracy = 0;

		// We add the nodes to the graph

		for(int i = 0; i < data.numAttributes(); i++) {
			dag.addNode(data.attribute(i));

		}

		boolean condition = true;

		while(condition) {
			
			ArrayList<ICNode> nodes = new ArrayList<ICNode>();

			ArrayList<ICDAG> population =  new ArrayList<ICDAG>();

			ArrayList<ICDAG> completePopulation = new ArrayList<ICDAG>();

			// Builds one clone of dag per missing class-to-predictor arc, each with that single
			// extra arc; for example, 2 classes, 3 predictors and no arcs yet give 6 candidates.
			for (int i = 0; i< numClass; i++) {

				for (int j = 0; j < data.numAttributes(); j++) {

					if (classIndex.contains(j))
						continue;
					try {
						auxDag = (ICDAG) dag.clone();
					} catch (CloneNotSupportedException e) {

						e.printStackTrace();
					}

					// A class-to-predictor arc already in the graph yields no candidate, so
					// population can be empty; the search then stops.
					ICLink e = new ICLink(classIndex.get(i), j, true);

					if(!auxDag.getLinks().contains(e)) {
						auxDag.addLink(e.origin(), e.destination());

						population.add(auxDag);

					}

				}
			}

			if(population.isEmpty()) {
				break;
			}

			double[] accuracies = new double[population.size()];
			
			int indiceMejorAccuracy = 0;


			for(int i = 0; i < data.numAttributes(); i++) {
				nodes.add(data.attribute(i));

			}

			// Only class-class cells receive mutual information; every cell with a predictor on
			// either side is NaN.
			double[][] classWeightMatrix = new double[data.numAttributes()][data.numAttributes()];

			for(int i = 0; i<data.numAttributes(); i++) {

				if(data.getClassIndexes().contains(i)) {
					ICInfoTheory it=new ICInfoTheory(data,i,2);
					double[] cmi=it.mutualInformation();

					for(int j = 0; j<data.numAttributes(); j++) {

						if(data.getClassIndexes().contains(j)) {
							classWeightMatrix[i][j]=cmi[j];
						}

						else {
							classWeightMatrix[i][j]= Double.NaN;
						}

					}

				}

				else {
					for(int j = 0; j<data.numAttributes(); j++) {
						classWeightMatrix[i][j]= Double.NaN;
					}
				}

			}

			ICUGraph classWeightedGraph = new ICUGraph(classWeightMatrix, nodes);

			ICUGraph classSpanTree = ICGraphUtils.maximumSpanningTree(classWeightedGraph);

			ICDAG directedClassSpanTree = new ICDAG();

			for(int i = 0; i<classSpanTree.getNodes().size(); i++) {

				directedClassSpanTree.addNode(classSpanTree.getNodes().get(i));

			}

			boolean[][] adjMatrix = classSpanTree.getAdjMatrix();

			// The root is drawn at random each round, so the class tree's arc directions can
			// differ between rounds and between runs.
			int root = classIndex.get(ICRandomGenerator.getRandom().nextInt(numClass));

			addLinks(directedClassSpanTree, root, adjMatrix);

			for(int i = 0; i<population.size(); i++) {

				ICDAG actual = new ICDAG();

				try {
					actual = (ICDAG) population.get(i).clone();
				} catch (CloneNotSupportedException e) {

					e.printStackTrace();
				}

				for(int j = 0; j<directedClassSpanTree.getLinks().size(); j++) {

					ICLink link = directedClassSpanTree.getLinks().get(j);

					actual.addLink(link.origin(), link.destination());


				}

				double[][] featureWeightMatrix = new double[data.numAttributes()][data.numAttributes()];



				// One single-attribute row per attribute, plus a final row grouping all class
				// indexes; the code later conditions on productData's last attribute as that joint
				// class.
				int[][] products = new int[data.numAttributes() + 1][1];

				int[] classIndexes = new int[numClass];

				int c = 0;

				for(int j = 0; j<data.numAttributes(); j++) {

					if(data.getClassIndexes().contains(j)) {
						classIndexes[c] = j;
						c++;
					}

					products[j][0] = j;

				}

				products[products.length - 1] = classIndexes;

				ICAttributeProduct filter=new ICAttributeProduct(products);

				ICData productData;

				productData = filter.filter(data);

				for(int h = 0; h<data.numAttributes(); h++) {
					if(!data.getClassIndexes().contains(h)) {
						ICInfoTheory it= new ICInfoTheory(productData, h,2);

						double[] cmi=it.conditionalMutualInformation(productData.numAttributes()-1);

						for(int k = 0; k<data.numAttributes(); k++){
							if(!data.getClassIndexes().contains(k)) {
								featureWeightMatrix[h][k]=cmi[k];
							}
							else {
								featureWeightMatrix[h][k]=Double.NaN;
							}

						}

					}
					else {
						for(int k = 0; k<data.numAttributes(); k++){
							featureWeightMatrix[h][k]=Double.NaN;
						}
					}

				}

				ICDGraph featureWeightedGraph = new ICDGraph(featureWeightMatrix, nodes);


				// Directed tree rooted at featureRoot; each predictor has at most one feature
				// parent, taken from parentList[k][0].
				ICDGraph featureSpanTree = ICGraphUtils.maximumSpanningTree(featureWeightedGraph, featureRoot);

				int[][] parentList = featureSpanTree.getParentList();

				for(int k = 0; k<parentList.length; k++) {

					// Nodes whose parent row is null, such as the tree root, get no feature arc.
					if(parentList[k]!=null) {
						actual.addLink(parentList[k][0], k);

					}
				}

				completePopulation.add(actual);
				
				
				int[][] links = completePopulation.get(i).getLinkList(); 
				
				// The candidate's complete link list is fixed through ICCustomDAGLearner, so
				// evaluation fits parameters for this structure without searching again.
				ICMDBNC mDTANModel = new ICMDBNC(new ICCustomDAGLearner(links));
				
				ICRepKFold kFold = new ICRepKFold(5, 5, false, data);
				
				ICMDClassifierEvaluator evaluator = new ICMDClassifierEvaluator(data, mDTANModel, kFold);
				
				evaluator.evaluate();
				
				// Accuracy is the plain mean of the per-class accuracies, with each class variable
				// weighted equally.
				accuracies[i] = 0.0;
				
				for(int j = 0; j<data.getClassIndexes().size(); j++ ) {
					accuracies[i] = accuracies[i] + evaluator.accuracy(data.getClassIndexes().get(j));
				}
				
				accuracies[i] = accuracies[i]/data.getClassIndexes().size();
				
				// The comparison is strict, so ties keep the earlier index, and index 0 is the
				// default.
				if(accuracies[i] > accuracies[indiceMejorAccuracy]) {
					indiceMejorAccuracy = i;
				}


			}
			try {
				// Only the class-to-predictor arcs of the winner carry into the next round.
				auxDag = (ICDAG) population.get(indiceMejorAccuracy).clone();
			} catch (CloneNotSupportedException e) {

			}
			
			// For example, if the previous best is 0.80 and this round's best is 0.78, the search
			// stops and bestModel keeps the previous round's graph.
			if(mejorAccuracy >= accuracies[indiceMejorAccuracy]) {
				condition = false;
			}
			else {
				try {
					dag = (ICDAG) auxDag.clone();
					mejorAccuracy = accuracies[indiceMejorAccuracy];
					bestModel = (ICDAG) completePopulation.get(indiceMejorAccuracy).clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				
			}
		}

		// If no round is accepted, this is the empty ICDAG created before the loop.
		return bestModel;


	}

	/**
	 * Depth-first walk from root that clears both symmetric entries of each edge before recursing,
	 * so each undirected edge is directed once, away from the root. The arc from parent to child
	 * is added after the child's subtree. The walk changes the given matrix and indexes dag's node
	 * list by attribute position.
	 */
	private void addLinks(ICDAG dag, int root, boolean[][] adjMatrix) throws ICParameterException {

		for(int d=0; d < adjMatrix[root].length;d++){

			if(adjMatrix[root][d]){

				adjMatrix[root][d] = false;
				adjMatrix[d][root] = false;

				addLinks(dag, d, adjMatrix);
				dag.addLink(dag.getNodes().get(root), dag.getNodes().get(d));

			}

		}

	}

}
