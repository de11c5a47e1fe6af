package selnevo.classification.supervised.multidimensional;

import selnevo.core.ICData;
import selnevo.estimation.bnetparams.ICBNetParamLearnerFromDataCrowds;
import selnevo.estimation.dag.ICMDAHCStructureLearner;
import selnevo.math.statistics.ICFreqEstimator;

/**
 * Class that represents a Multidimensional Bayesian Classifier 
 * built by using the ICMDAHCStructureLearner method from data
 * labeled by the crowds.
 * 
 */
public class ICMDAdHocCrowds extends ICMDBNC {

    private int _k; // Maximum number of parents for each node
    private int[] _order; // Order passed to the structure learner

    /**
     * Default constructor.
     * 
     */
    public ICMDAdHocCrowds(int k, int[] order) {
        // The parameters are learned with a crowd-aware learner using Laplace estimation. The
        // local search casts them to ICCrowdsFreqEstimator.
        super(new ICMDAHCStructureLearner(k, order), new ICBNetParamLearnerFromDataCrowds(ICFreqEstimator.ICEstimatorType.laplace));
        _k = k;
        if (order == null) {
            _order = null;
        } else {
            _order = new int[order.length];
            System.arraycopy(order,0,_order, 0, order.length);
        }
    }

    /**
     * Builds the local search method for a classifier (data are assumed to
     * belong to the model).
     *
     * @param data Training data.
     */
    @Override
    public ICLocalSearchMDBNC initializeLocalSearch(ICData data) {
        // The local search reads getK from this model to cap the number of parents per node.
        return new ICLocalSearchMDAdHocCrowds(this,data,_classIndexes);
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
        // This returns the internal array itself, not a copy.
        return _order;
    }

}
