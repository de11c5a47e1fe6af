package selnevo.classification.supervised.multidimensional;

import selnevo.estimation.dag.ICMDAHStructureLearner;

/**
 * Class that represents a Multidimensional Bayesian Classifier built by using the ICMDAHStructureLearner method. 
 *
 */
public class ICMDAdHoc extends ICMDBNC {

    private int _k; // Maximum number of parents for each node
    private int[] _order; // Order passed to the structure learner

    /**
     * Default constructor.
     * 
     */
    public ICMDAdHoc(int k, int[] order) {
        super(new ICMDAHStructureLearner(k, order));
        _k = k;
        // A null order is kept as null; otherwise the order is copied so that later edits by the
        // caller don't affect it.
        if (order == null) {
            _order = null;
        } else {
            _order = new int[order.length];
            System.arraycopy(order, 0, _order, 0, order.length);
        }
    }

    /**
     * Getter for _k
     *
     */
    public int getK() {
        return _k;
    }

    /**
     * Getter for _order
     *
     */
    public int[] getOrder() {
        // This returns the internal array itself, so changes made by the caller are visible here.
        return _order;
    }
}
