package selnevo.estimation.dag;

import cern.jet.stat.Gamma;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICLink;
import selnevo.math.statistics.ICFreqEstimator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Same hill-climbing search as the crowd version, but counts each instance once with its own
 * weight.
 */
public class ICMDAHStructureLearner implements ICDAGStructureLearner {
	private int _k;
	// de forma opcional se puede calcular el orden
	private int[] _order;

	/**
	 * The order is copied so the caller's array can change without affecting this learner.
	 */
	public ICMDAHStructureLearner(int k, int[] order) {
		_k = k;
		if (order == null)
			_order = null;
		else {
			_order = new int[order.length];
			System.arraycopy(order, 0, _order, 0, order.length);
		}
	}

	@Override
	public ICDAG learnStructure(ICData dataset) throws ICParameterException {
		// Laplace estimator; the scoring below reads its raw sufficient statistics.
		ICFreqEstimator est = new ICFreqEstimator(dataset, (int[][]) null, ICFreqEstimator.ICEstimatorType.laplace);
		ArrayList<ICAttribute> vars = dataset.getAttList();
		ICDAG graph = new ICDAG();
		for (int idx = 0; idx < vars.size(); idx++)
			graph.addNode(vars.get(idx));
		// Default order puts class variables first, then predictors in index order.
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
		
		// A generated order is stored in the field and reused on later calls.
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
			// Baseline scores for parentless nodes; an arc is accepted only if it beats its
			// destination's stored score.
			_scores[i] = logk2scoreNode(dataset, est, graph.getParentList()[i], i);
		}
		
		
		// For each attribute
		for (int i = 1; i < _order.length; i++) {
			// Set the candidate links to empty
			candAdd = new ArrayList<int[]>();

			// Create the candidate (add) list
			for (j = 0; j < i; j++)
				candAdd.add(new int[] { _order[j], _order[i] });

			// Only arcs added for the current node can be removed.
			ArrayList<int[]> candRem = new ArrayList<int[]>();
			boolean cont = true;
			while (cont) {

				double impMaxAdd = Double.NEGATIVE_INFINITY;
				double scoreMaxAdd = Double.NEGATIVE_INFINITY;
				int addIndex = -1;
				// Test the links
				for (int arc = 0; arc < candAdd.size(); arc++) {
					// Candidates are evaluated on a cloned estimator, leaving the accepted counts
					// untouched.
					ICLink candAddLink = new ICLink(candAdd.get(arc)[0], candAdd.get(arc)[1], true);
					// Condition for adding the link (only add the link if it is
					// possible and it does not cause cycles)
					if (_incomplete[candAdd.get(arc)[1]] && graph.checkAcyclic(candAddLink)) {
						// Add the link
						graph.addLink(candAddLink);

						// Clone the data structure
						ICFreqEstimator nest = (ICFreqEstimator) est.clone();

						// Add the parents
						nest.setAttParents(candAddLink.destination(), graph.getParentList()[candAddLink.destination()]);

						// Calculate the new score
						calculateCounts(dataset, nest, candAddLink.destination(), graph.getParentList()[candAddLink.destination()]);
						double score = logk2scoreNode(dataset, nest, graph.getParentList()[candAddLink.destination()], candAddLink.destination());

						// Now remove the link
						graph.removeLink(candAddLink);
						if (score > scoreMaxAdd) {
							scoreMaxAdd = score;
							addIndex = arc;
						}
					}
				}

				double impMaxRem = Double.NEGATIVE_INFINITY;
				double scoreMaxRem = Double.NEGATIVE_INFINITY;
				int remIndex = -1;
				// With no removal candidates the removal maximum stays negative infinity,
				// favouring any scored addition.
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
						ICFreqEstimator nest = (ICFreqEstimator) est.clone();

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

					// If no add was scored either, the else branch runs with remIndex -1 and
					// throws.
					int dest = candAdd.get(addIndex)[1];
					// Check for improvement
					if (scoreMaxAdd > _scores[dest]) {
						// Add the link to the network
						graph.addLink(candAdd.get(addIndex)[0], dest);
						// Set the parents
						est.setAttParents(dest, graph.getParentList()[dest]);
						// Update the counts
						calculateCounts(dataset, est, dest, graph.getParentList()[dest]);
						// An accepted arc moves from the add list to the removal list.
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
	 * Adds each instance's value of attr under its parent values, weighted by the instance weight.
	 */
	private void calculateCounts(ICData _data, ICFreqEstimator est, int attr, int[] parents) {
		// For each instance
		int numInst = _data.numInstances();
		for (int inst = 0; inst < numInst; inst++) {

			ICInstance ic = _data.instance(inst);
			double newInstance[];

			newInstance = new double[ic.numAtts()];
			System.arraycopy(ic.getInstanceValues(), 0, newInstance, 0, ic.numAtts());

			ic.getClassIndexes();

			// Get the values of the parents
			double[] pValues = null;

			// Null parents means the count is unconditioned.
			if (parents != null) {
				pValues = new double[parents.length];
				for (int p = 0; p < pValues.length; p++)
					pValues[p] = newInstance[parents[p]];
				
			}

			// Add the values of the instance
			est.addCount(attr, pValues, newInstance[attr], ic.weight());

		}

	}

	/**
	 * Log K2 score per parent configuration, using the last column of each statistics row as its
	 * total count.
	 */
	private double logk2scoreNode(ICData data, ICFreqEstimator est, int[] parent, int node) {
		double score = 0.0;

		double[][] stats = est.sStatistics()[node];

		double vals = data.attribute(node).getAttCardinality();
		double gvals = Gamma.logGamma(vals);

		for(int i = 0; i < stats.length; i++) {
			double aux = gvals - Gamma.logGamma(stats[i][stats[i].length - 1] + vals);
			for(int j = 0; j < vals; j++) {
				aux += Gamma.logGamma(stats[i][j] + 1.0);
			}
			score += aux;
		}

		return score;
	}
}
