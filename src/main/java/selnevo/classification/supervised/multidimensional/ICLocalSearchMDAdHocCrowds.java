package selnevo.classification.supervised.multidimensional;

import cern.jet.stat.Gamma;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstanceCrowds;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.math.statistics.ICCrowdsFreqEstimator;

import java.util.ArrayList;

/**
 * A subclass of class ICLocalSearchMDBNC keeping all its 
 * functionalities. It is useful for learning a multidimensional
 * classifier from data labeled by the crowds.
 * 
 */
public class ICLocalSearchMDAdHocCrowds extends ICLocalSearchMDBNC {

    /**
     * Each entry is {source, target, type}, where type is 1 for an addition and -1 for a removal;
     * tryArc fills it in when the candidate is built.
     */
    private ArrayList<int[]> _candAdd; // Stores the candidate arc changes
    private int _it; // Position in _candAdd
    private ICDAG _graph; // Graph of the current structure
    private int _k; // Maximum number of parents for each node

    /**
     * The default constructor
     *
     * @param model The multidimensional ad-hoc classifier
     * @param data The supervised dataset.
     * @param classIndexes Indexes of the class nodes
     */
    public ICLocalSearchMDAdHocCrowds(ICMDBNC model, ICData data,
            int[] classIndexes) {
        // The superclass copies the parent lists, so _parent and _nodes are already set when the
        // graph is built from them.
        super(model, data, classIndexes);
        try {
            // The model to search over
            _graph = new ICDAG(_parent, _nodes);
        } catch (ICParameterException ex) {
            // If building the graph fails, _graph stays null and the acyclicity check in tryArc
            // will throw a NullPointerException.
            System.out.println("ICLocalSearchMDAdHocCrowds constructor: error");
        }
        // Get k value
        _k = ((ICMDAdHocCrowds) model).getK();
        
        // Candidates are handed out once, in list order, by nextLink; the list is never rebuilt
        // after an accepted change.
        _it = 0;

        // List of arcs to consider
        _candAdd = new ArrayList<>();
        
        // This assumes the first m positions of the pairing loop stand for classes and the rest
        // for predictors. For example, with m=2 and d=5, positions 2..4 map to _predIndex[0..2].
        int m = _classIndexes.length;
        int d = _nodes.size();
        int n = d - m;
        int j = 0;
        // Node indexes that are not class indexes, kept in ascending order.
        int[] _predIndex = new int[n];
        
        for (int i = 0; i < d; i++) {
            if (!contains(_classIndexes, i)) {
                _predIndex[j++] = i;
            }
        }

        // Every unordered pair is visited once. Class-class and predictor-predictor pairs are
        // tried in both directions, while class-predictor pairs are tried only from class to
        // predictor, so a predictor never becomes a parent of a class.
        for (int i = 0; i < d - 1; i++) {
            for (j = i + 1; j < d; j++) {
                if (i < m) {
                    if (j < m) {
                        tryArc(_candAdd, new int[]{_classIndexes[i], _classIndexes[j], 0});
                        tryArc(_candAdd, new int[]{_classIndexes[j], _classIndexes[i], 0});
                    } else {
                        tryArc(_candAdd, new int[]{_classIndexes[i], _predIndex[j-m], 0});
                    }
                } else {
                    tryArc(_candAdd, new int[]{_predIndex[i-m], _predIndex[j-m], 0});
                    tryArc(_candAdd, new int[]{_predIndex[j-m], _predIndex[i-m], 0});
                }
            }
        }
    }

    /**
     * Adds the arc to the candidate list as a removal if it already
     * exists, or as an addition if it may be added.
     *
     * @param cands List of candidate arcs
     * @param arc Arc to consider
     */
    private void tryArc(ArrayList<int[]> cands, int[] arc) {
        try {
            // An arc that already exists is offered only as a removal, never as a duplicate
            // addition.
            if ((_parent[arc[1]] != null) && contains(_parent[arc[1]], arc[0])) { // We may remove the arc
                // The arc array is stored as is, so its type slot is set here, before it is added
                // to the list.
                arc[2] = -1;
                cands.add(arc);
            } else if (((_parent[arc[1]] == null) || (_parent[arc[1]].length < _k))
                    && _graph.checkAcyclic(arc[0], arc[1])) {
                // We may add the arc
                arc[2] = 1;
                // An addition is kept only if the target still has fewer than _k parents and the
                // arc keeps the graph acyclic. Each check is done against the starting structure,
                // not against other candidates.
                cands.add(arc);
            }
        } catch (ICParameterException ex) {
            // The arc is skipped and the search continues.
            System.out.println("tryArc: error");
        }
    }
    
    /**
     * Returns true is a value belongs to the list
     *
     * @param list Vector with scalar values
     * @param val Value to search
     */
    private boolean contains(int[] list, int val) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == val) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Updates the score (the aggregation of the
     * scores of each node) associated to each 
     * node of the multidimensional classifier.
     *
     * @throws ICParameterException If a change is
     * not well formed.
     * @param change Type of change
     * @return The score of the modified structure
     */
    @Override
    protected double scoreModifiedStructure(int[][] change) throws ICParameterException {
        // The estimator is cloned so that trial counts never change the model's own statistics.
        ICCrowdsFreqEstimator est = (ICCrowdsFreqEstimator)((ICCrowdsFreqEstimator) _model.getParameters()).clone();
        double newScore = _modelScore;
        ArrayList<Integer> rec = new ArrayList<Integer>();
        // Keep modifications
        int[][] newParent = new int[_parent.length][];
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
            // Each changed node has its old score removed exactly once, even when several changes
            // target it. Only these nodes are rescored.
            if (!rec.contains(change[i][1])) {
                rec.add(change[i][1]);
                newScore -= _modelScoreByNode[change[i][1]];
            }
            // Edge removal
            if (change[i][2] == -1) {
                // A removal assumes the target has a parent list that holds the source. For
                // example, parents {3,5} minus 5 gives {3}, and removing the only parent gives
                // null.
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
            } // Edge addition
            else if (change[i][2] == 1) {
                // The new parent goes at the end. For example, {3} plus 7 gives {3,7}.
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
        // Set new list of parents in the estimator
        for (int r = 0; r < rec.size(); r++) {
            try {
                est.setAttParents(rec.get(r), newParent[rec.get(r)]);
                // This works out which class variables act on the node under its new parents. The
                // crowd weights below depend on that.
                est.calculateClassParents(_data.getClassIndexes(),rec.get(r));
            } catch (ICParameterException ex) {
                System.err.println("ScoreModifiedStructure: the structure can not be changed");
            }
        }
        // Compute sufficient statistics
        int numInsts = _data.numInstances();
        // The weights are indexed as [annotator][position in the instance's class index list].
        double [][] _weights = est.getWeights();
        for (int inst = 0; inst < numInsts; inst++) {
            //Get annotations and true values
            ICInstanceCrowds ic = (ICInstanceCrowds)_data.instance(inst);
            int[] vAnnot = ic.annotators();
            // A copy is made, because the class values below are overwritten with each annotator's
            // labels.
            double[] newInstance = new double[ic.numAtts()];
            System.arraycopy(ic.getInstanceValues(), 0, newInstance, 0, ic.numAtts());
            ArrayList<Integer> classIndexes = ic.getClassIndexes();

            // This is the per-node normaliser: the sum over annotators of the product of their
            // weights for the active classes. It is the plain annotator count when no class is
            // active.
            double[] _tWeight = new double[newInstance.length];
            double aux;
            for (int a = 0; a < rec.size(); a++) {
                ArrayList<Integer> prov = est.getClassesAct(rec.get(a));

                if (!prov.isEmpty()) {
                    for (int j = 0; j < vAnnot.length; j++) {
                        aux = 1.0;
                        for (int i = 0; i < prov.size(); i++) {
                            aux *= _weights[vAnnot[j]][classIndexes.indexOf(prov.get(i))];
                        }
                        _tWeight[rec.get(a)] += aux;
                    }
                } else {
                    // If an instance has no annotators, this is zero, but the counting loop below
                    // then never runs, so no division by it happens.
                    _tWeight[rec.get(a)] = vAnnot.length;
                }
            }
            //Compute sufficient statistics
            for (int i = 0; i < vAnnot.length; i++) {
                double[] annotation = ic.validAnnotation(i);
                for (int j = 0; j < annotation.length; j++) {
                    // This replaces the class values with annotator i's labels before parent
                    // values are read.
                    newInstance[classIndexes.get(j)] = annotation[j];
                }
                for (int a = 0; a < rec.size(); a++) {
                    double[] pValues = null;
                    if (newParent != null) {
                        if (newParent[rec.get(a)] != null) {
                            pValues = new double[newParent[rec.get(a)].length];
                            for (int p = 0; p < pValues.length; p++) {
                                pValues[p] = newInstance[newParent[rec.get(a)][p]];
                            }
                        }
                    }

                    ArrayList<Integer> prov = est.getClassesAct(rec.get(a));
                    double wei = 1.0;
                    if (!prov.isEmpty()) {
                        for (int j = 0; j < prov.size(); j++) {
                            wei *= _weights[vAnnot[i]][classIndexes.indexOf(prov.get(j))];
                        }
                    }
                    // Each annotator adds a fractional count equal to its weight over the total
                    // weight, so one instance contributes at most 1 per node.
                    est.addCount(rec.get(a), pValues,
                                 newInstance[rec.get(a)],
                                 (wei / _tWeight[rec.get(a)]));
                }
            }
        }
        for (int r = 0; r < rec.size(); r++) {
            double score = 0;
            // stats[i] holds one row per parent configuration: the first vals entries are counts
            // and the last entry is the row total.
            double[][] stats = est.sStatistics()[rec.get(r)];
            double vals = ((ICAttribute) _nodes.get(rec.get(r))).getAttCardinality();
            double gvals = Gamma.logGamma(vals);
            for (int i = 0; i < stats.length; i++) {
                // This is the log K2 term: logΓ(r) − logΓ(N+r) + Σ logΓ(N_k+1). For example, with
                // r=2 and counts {1,1}: logΓ(2)−logΓ(4)+0+0 = −log 6.
                double aux = gvals - Gamma.logGamma(stats[i][stats[i].length - 1] + vals);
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
    @Override
    protected int[][] nextLink() {

        // Each change holds the source node, the target node and the type of modification (1 for addition and -1 for removal)
        int[][] res = new int[1][3];
        // Once every candidate has been used, the search ends. Later calls keep returning null.
        if (_it == _candAdd.size()) {
            return null;
        }

        // The stored candidate array is returned, not a copy.
        res[0] = _candAdd.get(_it++);
        return res;
    }

    /**
     * Updates the score (the aggregation of the scores of each node)
     * associated to each node of the multidimensional classifier.
     *
     * @param data Associated dataset
     * @param est Network estimator
     * @param parent Network parent list
     * @return A BN score
     */
    private double logk2score(ICData data, ICCrowdsFreqEstimator est, int[][] parent) {
        double score = 0;
        ArrayList<ICAttribute> attList = data.getAttList();
        for (int i = 0; i < attList.size(); i++) {
            score += logk2scoreNode(data, est, parent[i], i);
        }
        return score;
    }

    /**
     * Computes the score, influenced by each independent variable.
     *
     * @param data Associated dataset
     * @param est Network estimator
     * @param parent Network parent list
     * @param node Current node to compute the score
     * @return A BN score influenced by each independent variable (node)
     */
    private double logk2scoreNode(ICData data, ICCrowdsFreqEstimator est, int[] parent, int node) {
        double score = 0;
        double[][] stats = est.sStatistics()[node];
        double vals = data.attribute(node).getAttCardinality();
        double gvals = Gamma.logGamma(vals);
        for (int i = 0; i < stats.length; i++) {
            double aux = gvals
                    - Gamma.logGamma(stats[i][stats[i].length - 1] + vals);
            for (int j = 0; j < vals; j++) {
                aux += Gamma.logGamma(stats[i][j] + 1);
            }
            score += aux;
        }
        return score;
    }
}
