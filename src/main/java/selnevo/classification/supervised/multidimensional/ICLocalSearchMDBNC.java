package selnevo.classification.supervised.multidimensional;

import cern.jet.stat.Gamma;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICNode;
import selnevo.math.statistics.ICFreqEstimator;

import java.util.ArrayList;

/**
 * A class that performs a local search in the space of Bayesian
 * Networks starting from a Multidimensional Bayesian Network
 * Classifier. It currently uses a logarithmic version of the K2
 * scoring metric.
 * 
 */
public class ICLocalSearchMDBNC {

    protected ICData _data; // Training data
    protected int[] _classIndexes; // Multidim clasifier class indexes
    protected ICMDBNC _model; // Original network
    protected int[][] _parent; // Data structures for local learning
    protected ArrayList<ICNode> _nodes; // Nodes (attributes)
    protected double _modelScore; // Model score: currently a logarithmic version of Cooper's score
    protected double[] _modelScoreByNode; // modelScore by each node

    /**
     * The default constructor (it generates the data structures needed
     * for performing the local search).
     *
     * @param model The multidimensional classifier
     * @param data The supervised dataset.
     * @param classIndexes Indexes of the class nodes
     */
    public ICLocalSearchMDBNC(ICMDBNC model, ICData data, int[] classIndexes) {
        _data = data;
        _model = model;
        _classIndexes = new int[classIndexes.length];
        System.arraycopy(classIndexes, 0, _classIndexes, 0, classIndexes.length);
        int[][] parent = model.getParentList();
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
     * Performs the local search.
     *
     * @return A new multidimensional network (if the score has
     * improved).
     * @throws selnevo.exceptions.ICParameterException If the new BN is
     * not a DAG (if one of the changes is the addition of an arc
     * which creates a cycle in Graph).
     */
    public ICMDBNC getBestLocalNet() throws ICParameterException {
        int[][] change = (int[][]) null;
        int[][] finalChange = (int[][]) null;
        // Parameters are learned first so that score() reads statistics for the current structure.
        _model.parametricLearning(_data);
        double bestScore = score();
        // Each candidate is scored separately against the starting structure. Only the single best
        // improving change is applied, not an accumulation of changes.
        while ((change = nextLink()) != null) {
            double scr = scoreModifiedStructure(change);
            // The comparison is strict, so a tie with the current score keeps the original
            // network.
            if (scr > bestScore) {
                bestScore = scr;
                finalChange = change;		//Save modifications that improve the score
            }
        }
        // If no candidate improves the score, the model is returned with its structure unchanged.
        if (finalChange != null) { //Modify the model with better modifications
            ICDAG net = new ICDAG(_parent, _nodes);
            for (int i = 0; i < finalChange.length; i++) {
                if (finalChange[i][2] == 1) {
                    net.addLink(finalChange[i][0], finalChange[i][1]);
                } else if (finalChange[i][2] == -1) {
                    net.removeLink(finalChange[i][0], finalChange[i][1]);
                } else {
                    throw new ICParameterException("ICLocalSearchMDBNC: This parameter only can take value 1 or -1.");
                }
            }
            _model.setParentList(net.getParentList());
            // Parameters are relearned because the old ones were fitted to the previous parent
            // sets.
            _model.parametricLearning(_data);		//Learn the parameters of the new structure
        }
        return _model;
    }

    /**
     * Assigns an initial score to _model and returns it. 
     *
     * @return Score assigned to the original BN (with no changes).
     */
    private double score() {
        _modelScore = 0;
        // The per-node scores are cached so that scoreModifiedStructure can swap out only the
        // changed nodes.
        _modelScoreByNode = new double[_nodes.size()];
        for (int i = 0; i < _nodes.size(); i++) {
            _modelScoreByNode[i] = logk2scoreNode(i);
            _modelScore += _modelScoreByNode[i];
        }
        return _modelScore;
    }

    /**
     * Computes the score influenced by each independent node. 
     *
     * @param node Current node to compute the score
     * @return A BN score influenced by each independent variable (node)
     */
    private double logk2scoreNode(int node) {
        double score = 0;
        double[][] stats = _model.getParameters().sStatistics()[node];
        double vals = ((ICAttribute) _nodes.get(node)).getAttCardinality();
        double gvals = Gamma.logGamma(vals);
        for (int i = 0; i < stats.length; i++) {
            // The last entry of each row is taken to be the row total N_ij. Both the Dirichlet
            // prior and the cardinality term use r = vals.
            double aux = gvals
                    - Gamma.logGamma(stats[i][stats[i].length - 1] + vals);
            for (int j = 0; j < vals; j++) {
                aux += Gamma.logGamma(stats[i][j] + 1);
            }
            score += aux;
        }
        return score;
    }

    /**
     * Updates the score associated to _model after a set of changes.
     *
     * @param change New changes to evaluate.
     * @return A score (the score associated to the new BN with
     * changes).
     * @throws selnevo.exceptions.ICParameterException If a change is
     * not well formed.
     */
    protected double scoreModifiedStructure(int[][] change) throws ICParameterException {
        ICFreqEstimator est = (ICFreqEstimator) _model.getParameters().clone();
        double newScore = _modelScore;
        ArrayList<Integer> rec = new ArrayList<Integer>();
        int[][] newParent = new int[_parent.length][]; // Keep modifications
        for (int i = 0; i < _parent.length; i++) {
            if (_parent[i] != null) {
                newParent[i] = new int[_parent[i].length];
                System.arraycopy(_parent[i], 0, newParent[i], 0, _parent[i].length);
            }
        }
        for (int i = 0; i < change.length; i++) {
            if (change[i].length != 3) {
                throw new ICParameterException("ICLocalSearchMDBNC: This parameter only can take value 1 or -1.");
            }
            // Each target node is rescored once, whatever the number of changes that touch it.
            if (!rec.contains(change[i][1])) {
                rec.add(change[i][1]);
                newScore -= _modelScoreByNode[change[i][1]];
            }
            if (change[i][2] == -1) { // Edge removal
                // This assumes the target has at least one parent; a null list here throws a
                // NullPointerException.
                int nlength = newParent[change[i][1]].length - 1;
                if (nlength == 0) {
                    newParent[change[i][1]] = null;
                } else {
                    int[] par = newParent[change[i][1]];
                    newParent[change[i][1]] = new int[nlength];
                    int j = 0;
                    for (int h = 0; h < par.length; h++) {
                        if (par[h] != change[i][0]) {
                            newParent[change[i][1]][j++] = par[h];
                        }
                    }
                }
            } else if (change[i][2] == 1) { // Edge addition 
                int nlength = 1;
                if (newParent[change[i][1]] != null) {
                    int[] par = newParent[change[i][1]];
                    nlength += par.length;
                    newParent[change[i][1]] = new int[nlength];
                    System.arraycopy(par, 0, newParent[change[i][1]], 0, par.length);
                } else {
                    newParent[change[i][1]] = new int[nlength];
                }
                newParent[change[i][1]][nlength - 1] = change[i][0];
            }
        }
		
        // Set new list of parents to estimated network
        for (int r = 0; r < rec.size(); r++) {
            try {
                est.setAttParents(rec.get(r), newParent[rec.get(r)]);
            } catch (ICParameterException ex) {
                System.err.println("ScoreModifiedStructure: the structure can not be changed");
            }
        }
        int numInsts = _data.numInstances();
        // Counts are rebuilt only for the changed nodes, weighted by each instance's weight.
        for (int i = 0; i < numInsts; i++) { // Compute sufficient statistics
            double[] instanceValues = _data.instance(i).getInstanceValues();
            for (int r = 0; r < rec.size(); r++) {
                double[] pValues = null;
                if (newParent != null && newParent[rec.get(r)] != null) {
                    pValues = new double[newParent[rec.get(r)].length];
                    for (int p = 0; p < pValues.length; p++) {
                        pValues[p] = instanceValues[newParent[rec.get(r)][p]];
                    }
                }
                est.addCount(rec.get(r), pValues,
                        instanceValues[rec.get(r)],
                        _data.instance(i).weight());
            }
        }
        for (int r = 0; r < rec.size(); r++) {
            double score = 0;
            double[][] stats = est.sStatistics()[rec.get(r)];
            double vals = ((ICAttribute) _nodes.get(rec.get(r))).getAttCardinality();
            double gvals = Gamma.logGamma(vals);
            for (int i = 0; i < stats.length; i++) {
                double aux = gvals
                        - Gamma.logGamma(stats[i][stats[i].length - 1] + vals);
                for (int j = 0; j < vals; j++) {
                    aux += Gamma.logGamma(stats[i][j] + 1);
                }
                score += aux;
            }
            newScore += score;
        }
        return newScore;
    }

    /**
     * This method returns the next potential change to explore. If
     * there are no more possible changes it returns null.
     *
     */
    protected int[][] nextLink() {
        // The base class proposes no changes, so getBestLocalNet returns the model unchanged
        // unless a subclass overrides this.
        return null;
    }
}
