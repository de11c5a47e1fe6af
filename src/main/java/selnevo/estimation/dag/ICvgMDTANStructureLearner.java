package selnevo.estimation.dag;

import selnevo.classification.supervised.multidimensional.ICMDBNC;
import selnevo.core.ICData;
import selnevo.evaluation.ICKFold;
import selnevo.evaluation.supervised.ICMDClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.attribute.ICAttributeProduct;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICDGraph;
import selnevo.graphs.ICLink;
import selnevo.graphs.ICNode;
import selnevo.graphs.ICUGraph;
import selnevo.math.statistics.ICInfoTheory;
import selnevo.utils.ICGraphUtils;

import java.util.ArrayList;

/**
 * Greedy search over class-to-feature links: each round tries adding one missing link, completes
 * each candidate with class and feature trees, and keeps the candidate with the best mean
 * per-class accuracy.
 */
public class ICvgMDTANStructureLearner implements ICDAGStructureLearner {
	/** 
	 * Learns the structure of a multi-dimensional TAN model from a labeled dataset.
	 * We consider the implementation as a heuristic greedy search.
	 * @param dataset The data from which the structure has to be learnt.
	 * @return The generated MD-TAN structure of the model.
	 * @throws ICParameterException If links cannot be added to the model
	 */		
	public ICDAG learnStructure(ICData dataset) throws ICParameterException {
		ICDAG dag = new ICDAG(); 
		ArrayList<Integer> classIndex = dataset.getClassIndexes();
		int numClass = classIndex.size();		
		int numPred = dataset.numAttributes() - numClass; //number of features
		// The feature tree is rooted at the first attribute that is not a class.
		int featureRoot = 0;
		while (classIndex.contains(featureRoot))
			featureRoot++;
		ICDAG auxDag = new ICDAG();
		// If the first round never beats zero accuracy, this empty DAG is returned.
		ICDAG bestModel = new ICDAG();
		double mejorAccuracy = 0;
		for(int a = 0; a < dataset.numAttributes(); a++)
			dag.addNode(dataset.attribute(a));
		boolean condition = true;
		while(condition) {
			ArrayList<ICNode> nodes = new ArrayList<ICNode>();
			ArrayList<ICDAG> population = new ArrayList<ICDAG>();
			ArrayList<ICDAG> completePopulation = new ArrayList<ICDAG>();
			//We construct all the possible models adding only one link in each model step 1
			//for each class(rows)
			for(int i = 0; i < numClass; i++)
				//for each feture(cols)
				for(int j = 0; j < dataset.numAttributes(); j++){
				if (classIndex.contains(j))
					continue;
				// Clones dag so each candidate differs from it by exactly one new link.
				try{auxDag = (ICDAG)dag.clone();
				}catch (CloneNotSupportedException e1) { e1.printStackTrace();}
				// Class i sits at index classIndex.get(i); the loop skips the class attributes.
				ICLink e = new ICLink(classIndex.get(i), j, true);
				if (!(auxDag.getLinks().contains(e))) {
					auxDag.addLink(e.origin(), e.destination());
					population.add(auxDag);
				}
			}
			//construct the size of the array accuracies
			//Fill accuracies with 0
			double[] accuracies = new double[population.size()];
			// Starts at candidate 0, so the best index is always valid when the population is
			// non-empty.
			int indiceMejorAccuracy = 0 ;
			for(int a = 0; a < dataset.numAttributes(); a++)
				nodes.add( (dataset.attribute(a)));
			double[][] classWeightMatrix = new double [dataset.numAttributes()][dataset.numAttributes()];
			//We compute the mutual information of each class to the class step second
			//rows number atributes, Columnas atributes
			
			for(int a = 0; a < dataset.numAttributes(); a++)
			{
				if(dataset.getClassIndexes().contains(a))
				{
					//creates ICInfoTheory with parameter dataset = the data from which 
					//the estimation has to be made, parameter a The index of the random variable to measure information from
					//2.0 - the value of the logarithm base to use to measure information.
					ICInfoTheory it = new ICInfoTheory(dataset,a,2.0);
					//compute mutual information
					double[] cmi = it.mutualInformation();
					for(int ap = 0; ap < dataset.numAttributes(); ap++)
					{
						if(dataset.getClassIndexes().contains(ap) )
							classWeightMatrix[a][ap] = cmi[ap];
						else
							classWeightMatrix[a][ap] = Double.NaN;
					}
				}
				else
					for(int ap = 0; ap < dataset.numAttributes(); ap++)
						classWeightMatrix[a][ap] = Double.NaN;
			}
			//set undirect graphs with the class having this
			ICUGraph classWeightedGraph = new ICUGraph(classWeightMatrix, nodes);
			// The class-to-class structure is a maximum spanning tree over the mutual information
			// between classes; it is the same in every candidate.
			ICUGraph classSpanTree = ICGraphUtils.maximumSpanningTree(classWeightedGraph);			
			for(int i =0; i < population.size(); i++){
				//We get the populations which we made in the fist step
				ICDAG actual = new ICDAG();
				try {
					actual = (ICDAG)population.get(i).clone();
				} catch (CloneNotSupportedException e) { e.printStackTrace();}
				//Add the class links to each model step third
				for(int j =0; j < classSpanTree.getLinks().size(); j++){
					ICLink p = classSpanTree.getLinks().get(j);
					actual.addLink(p.origin(), p.destination());
				}
				
				double[][] featureWeightMatrix = new double [dataset.numAttributes()][dataset.numAttributes()];
				
				//Compute conditional mutual information dataset.numAttributes() + 1 for adding the class
				int products[][] = new int[dataset.numAttributes()+1][1];
				int classIndexes[] = new int[numClass];
				int c = 0;
				for(int a = 0; a< dataset.numAttributes(); a++){
					if(dataset.getClassIndexes().contains(a))
					{classIndexes[c] = a;
					c++;}
					products[a][0] = a;
				}
                products[products.length-1] = classIndexes;
                //create filter
				ICAttributeProduct filter = new ICAttributeProduct(products);
				//filter the dataset
				ICData productData = filter.filter(dataset);
				//compute codicional mutual information
				for(int a = 0; a < dataset.numAttributes(); a++)
				{
					if(!dataset.getClassIndexes().contains(a))
					{
						ICInfoTheory it = new ICInfoTheory(productData,a,2.0);
						// Conditions on that last joint-class attribute; the lower indexes are
						// assumed to line up with the original attributes.
						double[] cmi = it.conditionalMutualInformation(productData.numAttributes()-1);
						for(int ap = 0; ap < dataset.numAttributes(); ap++)
							if(!dataset.getClassIndexes().contains(ap) )
								featureWeightMatrix[a][ap] = cmi[ap];
							else
								featureWeightMatrix[a][ap] = Double.NaN;
					}
					else
						for(int ap = 0; ap < dataset.numAttributes(); ap++)
							featureWeightMatrix[a][ap] = Double.NaN;
				}
				ICDGraph featureWeightedGraph = new ICDGraph(featureWeightMatrix, nodes);
				ICDGraph featureSpanTree = ICGraphUtils.maximumSpanningTree(featureWeightedGraph,featureRoot);			
				int parentList [][] = featureSpanTree.getParentList();
				//Add features links to feach model
				for(int j = 0; j < parentList.length;j++)
					if(parentList[j] != null)
						actual.addLink(parentList[j][0], j);
				//add all the models with the class and features links step fourth
				completePopulation.add(actual);
				//Train each classifier with the anterior models step fifht
				int [][] links = completePopulation.get(i).getLinkList();
				ICMDBNC mDTANModel = new ICMDBNC(new ICCustomDAGLearner(links));
				ICKFold kFold = new ICKFold(5,false,dataset);
				ICMDClassifierEvaluator evaluator = new ICMDClassifierEvaluator(dataset, mDTANModel, kFold);
				evaluator.evaluate();
				accuracies[i] = 0;
				//compute accuracy of the model
				for(int j = 0; j < dataset.getClassIndexes().size(); j++) 
					accuracies[i] += evaluator.accuracy(dataset.getClassIndexes().get(j));
				// Accuracy is the plain mean of the per-class accuracies.
				accuracies[i] /= dataset.getClassIndexes().size();
				if(accuracies[i] > accuracies[indiceMejorAccuracy])
					indiceMejorAccuracy = i;
			}
			if(population.isEmpty())
				break;
			try
			{
				auxDag = (ICDAG)population.get(indiceMejorAccuracy).clone();
			}catch(CloneNotSupportedException cloneException){}
			// The search stops when the round's best candidate fails to strictly improve the best
			// accuracy so far.
			if(mejorAccuracy >= accuracies[indiceMejorAccuracy])
				condition = false;
			else
				try {
					// dag keeps only the class-to-feature links plus the new one; the trees are
					// rebuilt from scratch in the next round.
					dag = (ICDAG)auxDag.clone();
					mejorAccuracy = accuracies[indiceMejorAccuracy];
					bestModel = (ICDAG)completePopulation.get(indiceMejorAccuracy).clone();
				} catch (CloneNotSupportedException e) { e.printStackTrace();}
		}
		int[][] links = bestModel.getLinkList();
		ICMDBNC mDTAN = new ICMDBNC(new ICCustomDAGLearner(links));
		return bestModel;
	}
}
