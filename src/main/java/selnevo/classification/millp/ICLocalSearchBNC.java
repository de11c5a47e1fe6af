package selnevo.classification.millp;

import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICNode;
import selnevo.math.statistics.ICFreqEstimator;

import java.util.ArrayList;

/**
 * This class implements a score based structural learning step for a
 * Bayesian network classifier. It evaluates every change of the current
 * structure proposed by nextLink and keeps the one with the highest
 * score.<br><br>
 * 
 * This class proposes no changes; subclasses such as ICLocalSearchTAN define
 * the neighbourhood to explore.
 * 
 */
public class ICLocalSearchBNC {
	/** The dataset to use to evaluate different structures. */
	protected ICData _data;

	/** The index of the class. */
	protected int _classIndex;

	/** The model. */
	protected ICBNC _model;
	
	/** The parent list represents a BN. */
	protected int[][] _parent;

	/** The nodes of a BN. */
	protected ArrayList<ICNode> _nodes;

	/** The score of the model. */
	protected double _modelScore;

	/** The score by node. */
	protected double[] _modelScoreByNode;
    
	/**
	 * Constructor of the local search algorithm. It copies the structure of
	 * the given model.
	 * 
	 * @param model
	 *            The starting BN model to find a structure with higher score.
	 * @param data	The data to use in the method.
	 * @param classIndex	The index of the class.
	 */
	public ICLocalSearchBNC(ICBNC model, ICData data, int classIndex) {
		int[][] parent;

		_data = data;
		_model = model;
		_classIndex = classIndex;

		// Copies the parent lists, so proposals can be built without changing the model until a
		// change is applied.
		parent = model.getParentList();
		_parent = new int[parent.length][];
		for (int i = 0; i < parent.length; i++) {
			if (parent[i] != null) {
				_parent[i] = new int[parent[i].length];
				System.arraycopy(parent[i], 0, _parent[i], 0, parent[i].length);
			}
		}

		ArrayList<ICAttribute> atts = model.getAttList();
		_nodes = new ArrayList<ICNode>();
		for (int i = 0; i < atts.size(); i++) {
			_nodes.add(atts.get(i));
		}
	}
	    
	/**
	 * This method scores every change proposed by nextLink and, if the best
	 * one improves the score of the current structure, applies it to the
	 * model and learns its parameters again.
	 * 
	 * @throws ICParameterException
	 * @return The resulting BN of the search.
	 */
	public ICBNC getBestLocalNet()
			throws ICParameterException {
		int[][] change = null, finalChange = null;
		int i;
		
		// Learns the parameters first, so that score() reads statistics of the current structure.
		_model.parametricLearning(_data);
		double bestScore = score(), scr;

		// Only the single best change is kept, and only if it scores strictly better than the
		// current structure.
		while((change = nextLink()) != null){
			scr = scoreModifiedStructure(change);
			if(scr > bestScore){
				bestScore = scr;
				finalChange = change;
			}
		}
		
		if(finalChange != null){
			ICDAG net = new ICDAG(_parent, _nodes);
			i = 0;
			// With two rows, the first is the link to remove and the second is the link to add.
			if(finalChange.length == 2){
				net.removeLink(finalChange[i][0], finalChange[i][1]);
				i++;
			}
			net.addLink(finalChange[i][0], finalChange[i][1]);
			_model.setParentList(net.getParentList());
			_model.parametricLearning(_data);
		}
		
		return _model;
	}

	/**
	 * This method returns the log-likelihood score of the model, computed
	 * from the sufficient statistics, and stores the score of each node.
	 * 
	 * @return The log-likelihood score of the net.
	 */
	protected double score() {
		double[][][] counts = _model.getParameters().sStatistics();

		_modelScoreByNode = new double[counts.length];
		_modelScore = 0;
		for (int a = 0; a < counts.length; a++) {
			if (counts[a] != null) {
				_modelScoreByNode[a] = 0;
				for (int p = 0; p < counts[a].length; p++) {
					// The last entry of each row holds the total for that parent configuration.
					// The score is the sum of n_v*log(n_v/N).
					int tot = counts[a][p].length - 1;
					for (int v = 0; v < tot; v++) {
						if (counts[a][p][v] != 0) {
							_modelScoreByNode[a] += counts[a][p][v]
									* Math.log(counts[a][p][v]
											/ counts[a][p][tot]);
						}
					}
				}

				_modelScore += _modelScoreByNode[a];
			}
		}

		return _modelScore;
	}

	/**
	 * This method computes how will be the score of the current structure, but
	 * modifying the link requested.
	 * 
	 * This method compares directly the modified structure of the dag against
	 * the last score, in order to avoid additional computations in the
	 * learning.
	 * 
	 * IMPORTANT: The lists are in a new memory so there is no reference to the
	 * original net structure.
	 * 
	 * @param change The links to change, an optional deleted link followed by
	 * an added link, each in the form<br>
	 * <strong>Deleted_Link</strong>: (parent, child)<br>
	 * <strong>Added_Link</strong>: (parent, child)<br>
	 * 
	 * @return The score of the DAG net after a particular change in it, or 0
	 * if the change is not valid.
	 */
	protected double scoreModifiedStructure(int[][] change) {
		if(change == null || change.length < 1 || 
		   change.length > 2){
			return 0;
		}

		int pos;
		ICFreqEstimator est;
		double newScore;
		double[][] counts;
		int[] rec = new int[1];
		int nlength;
		int[] par;
		int j;
		int[][] newParent;

		pos = 0;
		// The change is scored on a clone, so the statistics of the model stay untouched.
		est = (ICFreqEstimator) _model.getParameters().clone();
		newScore = _modelScore;

		// Create the new structure
		newParent = new int[_parent.length][];
		for (int i = 0; i < _parent.length; i++) {
			if (_parent[i] != null) {
				newParent[i] = new int[_parent[i].length];
				System.arraycopy(_parent[i], 0, newParent[i], 0, _parent[i].length);
			}
		}
		
		if (change.length == 2) {
			if(change[pos].length != 2){
				return 0;
			}
			// If both links share a child, only that node is rescored. Otherwise both children are
			// rescored and their old scores are subtracted.
			if (change[pos][1] != change[pos + 1][1]) {
				//Modify the score
				newScore -= _modelScoreByNode[change[pos][1]];
				rec = new int[2];
				rec[pos] = change[pos][1];
			}

			// Assumes the removed parent occurs exactly once in the list of the child.
			nlength = newParent[change[pos][1]].length - 1;
			if (nlength == 0) {
				newParent[change[pos][1]] = null;
			} else {
				par = newParent[change[pos][1]];
				newParent[change[pos][1]] = new int[nlength];
				j = 0;
				for (int i = 0; i < par.length; i++) {
					if (par[i] != change[pos][0]) {
						newParent[change[pos][1]][j++] = par[i];
					}
				}
			}

			pos++;
		}

		if(change[pos].length != 2){
			return 0;
		}
		nlength = newParent[change[pos][1]].length + 1;
		par = newParent[change[pos][1]];
		newParent[change[pos][1]] = new int[nlength];
		newParent[change[pos][1]][nlength - 1] = change[pos][0];
		if (par != null) {
			System.arraycopy(par, 0, newParent[change[pos][1]], 0, par.length);
		}
		// Places the child of the added link in the last slot, after any child of the removed
		// link.
		rec[rec.length - 1] = change[pos][1];
		//Modify the score
		newScore -= _modelScoreByNode[change[pos][1]];

		// Set the new structure in the parameters
		for (int r = 0; r < rec.length; r++) {
			try {
				est.setAttParents(rec[r], newParent[rec[r]]);
			} catch (ICParameterException ex) {
				System.err.println("ScoreModifiedStructure: the structure " +
								   "can not be changed");
			}
		}

		// Set the values
		int numInsts = _data.numInstances();
		// Counts are only rebuilt for the nodes whose parents changed, weighted by instance
		// weight.
		for (int i = 0; i < numInsts; i++) {
			double[] pValues, instanceValues = _data.instance(i).getInstanceValues();
			for (int r = 0; r < rec.length; r++) {
				pValues = null;
				if (newParent != null && newParent[rec[r]] != null) {
					pValues = new double[newParent[rec[r]].length];
					for (int p = 0; p < pValues.length; p++) {
						pValues[p] = instanceValues[newParent[rec[r]][p]];
					}
				}

				est.addCount(rec[r], pValues, instanceValues[rec[r]], 
						_data.instance(i).weight());
			}
		}

		double add;
		for (int r = 0; r < rec.length; r++) {
			counts = est.sStatistics()[rec[r]];
			add = 0;
			for (int p = 0; p < counts.length; p++) {
				int tot = counts[p].length - 1;
				for (int v = 0; v < tot; v++) {
					if (counts[p][v] != 0) {
						add += counts[p][v]
								* Math.log(counts[p][v]
										/ counts[p][tot]);
					}
				}
			}

			newScore += add;
		}

		return newScore;
	}

	/**
	 * This method returns the next change of the structure to explore. This
	 * class proposes none.
	 * 
	 * @return The next change to explore, or null at the end of the search.
	 */
	protected int[][] nextLink(){
		return null;
	}
}
