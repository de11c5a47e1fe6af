package selnevo.estimation.dag;

import cern.jet.stat.Gamma;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstanceCrowds;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICLink;
import selnevo.math.statistics.ICCrowdsFreqEstimator;
import selnevo.math.statistics.ICFreqEstimator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hill-climbing structure learner over a fixed variable order, scoring each node with a log K2
 * score from crowd-weighted counts; k caps the parents a node may gain through additions.
 */
public class ICMDAHCStructureLearner implements ICDAGStructureLearner {
	private int _k;
	private int[] _order;


	public ICMDAHCStructureLearner(int k, int[] order) {
		_k = k;
		if (order == null)
			_order = null;
		else {
			_order = new int[order.length];
			// The order is copied so later changes to the caller's array do not alter the search.
			System.arraycopy(order, 0, _order, 0, order.length);
		}
	}
	
	
	@Override
	public ICDAG learnStructure(ICData dataset) throws ICParameterException  {
		ICCrowdsFreqEstimator est = new ICCrowdsFreqEstimator(dataset, (int[][]) null, ICFreqEstimator.ICEstimatorType.laplace);
		ArrayList<ICAttribute> vars = dataset.getAttList();
		ICDAG graph = new ICDAG();
		for (int idx = 0; idx < vars.size(); idx++)
			graph.addNode(vars.get(idx));
		// Class indexes come first in the default order, so class variables can only take earlier
		// class variables as parents.
		ArrayList<Integer> _classIndex=dataset.getClassIndexes();
		ArrayList<int[]> candAdd = new ArrayList<int[]>();
		
		int m=_classIndex.size();
		int d=dataset.numAttributes();
		int n=d-m;
		int [] _predIndex=new int[n];
		int j=0;
		for(int i=0;i<d;i++){
			if(!_classIndex.contains(i)){
				_predIndex[j++]=i;
			}
		}
		
		// When no order was given, one is built once and kept in the field, so later calls on this
		// learner reuse this dataset's order.
		if (_order == null) {
			_order = new int[vars.size()];
			for(int i = 0; i < m; i++) {
				_order[i] = _classIndex.get(i);
			}
			System.arraycopy(_predIndex, 0, _order, m, n);
		}
		boolean[] _incomplete = new boolean[vars.size()];
		Arrays.fill(_incomplete, true);
		double[] _scores = new double[vars.size()];
		for(int i = 0; i < _scores.length; i++) {
			// Initial scores use the empty parent sets of the fresh graph; a candidate must beat
			// this score for its destination to be accepted.
			_scores[i] = logk2scoreNode(dataset, est, graph.getParentList()[i], i);
		}
		
		// For each attribute
		for (int i = 1; i < _order.length; i++) {
			// Set the candidate links to empty
			candAdd = new ArrayList<int[]>();

			// Create the candidate (add) list
			for (j = 0; j < i; j++)
				candAdd.add(new int[] { _order[j], _order[i] });

			// Removal candidates are only the arcs added while processing the current node, so
			// earlier nodes' arcs are never reconsidered.
			ArrayList<int[]> candRem = new ArrayList<int[]>();
			boolean cont = true;
			while (cont) {

				double impMaxAdd = Double.NEGATIVE_INFINITY;
				double scoreMaxAdd = Double.NEGATIVE_INFINITY;
				int addIndex = -1;
				// Test the links
				for (int arc = 0; arc < candAdd.size(); arc++) {
					// Each candidate is scored on a clone of the estimator so the shared counts
					// stay those of the accepted graph.
					ICLink candAddLink = new ICLink(candAdd.get(arc)[0], candAdd.get(arc)[1], true);
					// Condition for adding the link (only add the link if it is
					// possible and it does not cause cycles)
					if (_incomplete[candAdd.get(arc)[1]] && graph.checkAcyclic(candAddLink)) {
						// Add the link
						graph.addLink(candAddLink);

						// Clone the data structure
						ICCrowdsFreqEstimator nest = (ICCrowdsFreqEstimator) est.clone();

						// Add the parents
						nest.setAttParents(candAddLink.destination(), graph.getParentList()[candAddLink.destination()]);

						// Calculate the new score
						calculateCounts(dataset, nest, candAddLink.destination(), graph.getParentList()[candAddLink.destination()]);
						// Only the destination's score changes with an arc, so comparing against
						// that node's stored score is enough.
						double score = logk2scoreNode(dataset, nest, graph.getParentList()[candAddLink.destination()], candAddLink.destination());

						// Now remove the link
						graph.removeLink(candAddLink);
						// Strict comparison keeps the first of equally scoring candidates.
						if (score > scoreMaxAdd) {
							scoreMaxAdd = score;
							addIndex = arc;
						}
					}
				}

				double impMaxRem = Double.NEGATIVE_INFINITY;
				double scoreMaxRem = Double.NEGATIVE_INFINITY;
				int remIndex = -1;
				// When there are no removal candidates scoreMaxRem stays negative infinity, so the
				// add branch is taken whenever any add was scored.
				if (candRem.size() > 0) {
					for (int arc = 0; arc < candRem.size(); arc++) {
						ICLink candRemLink = new ICLink(
								candRem.get(arc)[0],
								candRem.get(arc)[1],
								true
								);

						// Remove the link
						graph.removeLink(candRemLink);

						// Clone the data structure
						ICCrowdsFreqEstimator nest = (ICCrowdsFreqEstimator) est.clone();

						// Add the parents
						nest.setAttParents(candRemLink.destination(), graph.getParentList()[candRemLink.destination()]);

						// Calculate the new score
						calculateCounts(dataset, nest, candRemLink.destination(), graph.getParentList()[candRemLink.destination()]);
						double score = logk2scoreNode(dataset, nest, graph.getParentList()[candRemLink.destination()], candRemLink.destination());

						// Add the link
						graph.addLink(candRemLink);

						if (score > scoreMaxRem) {
							scoreMaxRem = score;
							remIndex = arc;
						}
					}
				}
				// Check the best alternative
				if (scoreMaxAdd > scoreMaxRem) {

					// If no add was possible and no removal exists, both maxima are negative
					// infinity, the else branch runs and remIndex is -1, which throws here.
					int dest = candAdd.get(addIndex)[1];
					// Check for improvement
					if (scoreMaxAdd > _scores[dest]) {
						// Add the link to the network
						graph.addLink(candAdd.get(addIndex)[0], dest);
						// Set the parents
						est.setAttParents(dest, graph.getParentList()[dest]);
						// Update the counts
						calculateCounts(dataset, est, dest, graph.getParentList()[dest]);
						// The accepted arc becomes removable and leaves the add list, so it is not
						// tried twice.
						candRem.add(candAdd.get(addIndex));
						candAdd.remove(addIndex);
						_scores[dest] = scoreMaxAdd;
						// If it does not have more parents, then don't add it's
						// parents any more
						_incomplete[dest] = graph.getParentList()[dest].length < _k;
					} else
						cont = false;
				} else {

					int dest = candRem.get(remIndex)[1];
					// Check for improvement
					if (scoreMaxRem > _scores[dest]) {
						// Remove the link from the network
						graph.removeLink(candRem.get(remIndex)[0], dest);
						// Set the parents
						est.setAttParents(dest, graph.getParentList()[dest]);
						// Update the counts
						calculateCounts(dataset, est, dest, graph.getParentList()[dest]);
						// A removed arc is not put back on the add list, so it cannot be re-added
						// for this node.
						candRem.remove(remIndex);
						_scores[dest] = scoreMaxRem;
						// This options removes any restrictions
						_incomplete[dest] = true;
					} else
						cont = false;
				}
			}
		}

		return graph;
	}
	
	
	/**
	 * Adds one count per annotation of every instance, each annotation placed in the class
	 * positions and weighted by its annotator's reliability normalised over the instance.
	 */
	private void calculateCounts(ICData _data, ICCrowdsFreqEstimator est, int attr, int[] parents) {
		// For each instance
		int numInst = _data.numInstances();
		// Weights are indexed by annotator and by position within the class indexes.
		double _weights[][] = est.getWeights();
		
		for (int inst = 0; inst < numInst; inst++) {
			//Cast of the instance and get of its annotations
			ICInstanceCrowds ic = (ICInstanceCrowds) _data.instance(inst);
			int[] vAnnot = ic.annotators();
			
			double[] newInstance;
			newInstance = new double[ic.numAtts()];
			System.arraycopy(ic.getInstanceValues(), 0, newInstance, 0, ic.numAtts());

			//Get the indexes of the classes
			ArrayList<Integer> classIndexes = ic.getClassIndexes();
			
			double[] annotation;
			
			double[] pValues;
			double wei;
			double _tWeight = 0.0;
			ArrayList<Integer> prov = est.getClassesAct(attr);
			
			// Total weight sums, over annotators, the product of weights for the active classes of
			// attr; with no active classes each annotation counts 1, so the total is the annotator
			// count. Example: weights 0.8 and 0.2 on one class give totals 1.0 and per-annotation
			// shares 0.8 and 0.2.
			if (!prov.isEmpty())
				for (int j = 0 ; j< vAnnot.length ; j++){
					double aux2 = 1.0;
					for (int i = 0; i < prov.size(); i++)
						aux2 *= _weights[vAnnot[j]][classIndexes.indexOf(prov.get(i))];

					_tWeight += aux2;
				}
			else
				_tWeight = vAnnot.length;
			
			// For each annotator
			for (int i = 0; i < vAnnot.length; i++) {
				// Get the valid values of the annotation
				annotation = ic.validAnnotation(i);
				
				// Set the values of the annotation on the instance on its class
				// position (The annotation is assumed to use the first values of
				// the array)
				for (int j = 0; j < annotation.length; j++)
					newInstance[classIndexes.get(j)] = annotation[j];

				// Get the values of the parents
				pValues = null;
				// A null parent list passes null parent values, meaning the unconditioned
				// distribution.
				if (parents != null) {
					pValues = new double[parents.length];
					for (int p = 0; p < pValues.length; p++)
						pValues[p] = newInstance[parents[p]];
				}
				// Instance weight
				wei = 1.0;
				if (!prov.isEmpty())
					for (int j = 0; j < prov.size(); j++)
						wei *= _weights[vAnnot[i]][classIndexes.indexOf(prov.get(j))];
				
				// Add the values of the instance
				est.addCount(attr, pValues, newInstance[attr], wei / _tWeight);
			}
		}
	}
	
	/**
	 * Log K2 score: for each parent configuration, logGamma(r) - logGamma(N + r) + sum of
	 * logGamma(N_j + 1), with r the node's cardinality; the last column of each row is taken as
	 * the row total N.
	 */
	private double logk2scoreNode(ICData data, ICCrowdsFreqEstimator est, int[] parent, int node) {
		double score = 0.0;
		double[][] stats = est.sStatistics()[node];
		double vals = data.attribute(node).getAttCardinality();
		double gvals = Gamma.logGamma(vals);
		for(int i = 0; i < stats.length; i++) {
			// Example: r = 2 with counts 3 and 1 (N = 4) gives log(1!/5!) + log(3!) + log(1!) =
			// log(6/120).
			double aux = gvals - Gamma.logGamma(stats[i][stats[i].length - 1] + vals);
			for(int j = 0; j < vals; j++) {
				aux += Gamma.logGamma(stats[i][j] + 1.0);
			}
			score += aux;
		}
		return score;
	}

}
