package selnevo.estimation.module.parameters;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.math.statistics.ICFreqEstimator;

import java.util.ArrayList;

/**
 * This module net parameters learner
 * learns the parameters of a module net
 * from data (estimates the probability of each module given its parents)
 */
public class ICMNetParamLearnerFromData implements ICModuleNetParamLearner {

    /**
     * A frequency estimator for the parameters estimation.
     */
    ICFreqEstimator.ICEstimatorType _estimator;

    /**
     * Constructor
     * (sets the type of estimator used)
     */
    public ICMNetParamLearnerFromData(ICFreqEstimator.ICEstimatorType estimator) {
        _estimator = estimator;
    }

    /**
     * @see ICModuleNetParamLearner.java
     */
    public ICFreqEstimator getParameters(ICData data, int[][] parentList, int[][] modules) throws ICParameterException {
        //first we compute the parent list associated to each attribute
        int[][] attParentList = new int[data.numAttributes()][];
        // Every attribute in a module shares the module's parent list, so the estimator sees one
        // parent set per attribute; attributes in no module keep a null list.
        for (int m = 0; m < modules.length; m++) {
            for (int a = 0; a < modules[m].length; a++) {
                attParentList[modules[m][a]] = parentList[m];
            }
        }

        //we get the module net structure
        ArrayList<ICAttribute> attList = data.getAttList();
        //array that will store the probabilities of each module given the values of the parents
        double[][][] counts = new double[attList.size()][][];
        //in this first iteration we compute the number of free parameters of the model
        for (int m = 0; m < modules.length; m++) {
            //we compute the number of combinations of the parents values
            int parentCard = 1;//in case the module has no parents
            int modCard = 1;
            if (parentList[m] != null) {
                for (int p = 0; p < parentList[m].length; p++) {
                    // Number of parent configurations is the product of parent cardinalities, e.g.
                    // parents with 2 and 3 values give 6 rows.
                    parentCard *= attList.get(parentList[m][p]).getAttCardinality();
                }
            }
            // The module's cardinality is read from its first attribute, so all attributes in a
            // module are assumed to share it; an empty module throws here.
            modCard = attList.get(modules[m][0]).getAttCardinality();

            //now count contains all the parameters
            //@TODO: optimize the memory space (this information is stored in the estimator)
            for (int a = 0; a < modules[m].length; a++) {
                counts[modules[m][a]] = new double[parentCard][modCard];
            }
        }

        //now, with the model, we build a
        //frequency estimator
        ICFreqEstimator estimator = new ICFreqEstimator(data.getAttList(), attParentList, _estimator);
        //next we fill the counts "matrix"
        double instances[][] = data.getData();
        // For each instance and module, the parent configuration is read once and reused for every
        // attribute of that module.
        for (int i = 0; i < instances.length; i++) {
            for (int m = 0; m < modules.length; m++) {
                //first we get the parent values configuration
                double[] parentVal = null;
                // A module with no parents passes null as its configuration to the estimator.
                if (parentList[m] != null) {
                    parentVal = new double[parentList[m].length];
                    for (int v = 0; v < parentVal.length; v++) {
                        parentVal[v] = instances[i][parentList[m][v]];
                    }
                }
                //now for each attribute belonging to the current module
                for (int a = 0; a < modules[m].length; a++) {
                    //we get the value of the attribute
                    double attVal = instances[i][modules[m][a]];
                    //then we make a count on the counter of each attribute considering that as the
                    //attribute value, the parents configuration were obtained
                    //this way, we compute the number of occurrences of each value of the
                    //attribute given the parents values
                    for (int ap = 0; ap < modules[m].length; ap++) {
                        estimator.addCount(modules[m][ap], parentVal, attVal, 1);
                    }
                }
            }
        }
        return estimator;
    }
}
