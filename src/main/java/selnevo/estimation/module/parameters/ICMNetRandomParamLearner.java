package selnevo.estimation.module.parameters;

import selnevo.core.ICData;
import selnevo.distributions.ICDirichletDistribution;
import selnevo.exceptions.ICException;
import selnevo.exceptions.ICParameterException;
import selnevo.math.ICRandomGenerator;
import selnevo.math.statistics.ICFreqEstimator;

/**
 * Random parameter learner for module networks: each probability vector
 * is sampled from a dirichlet distribution.
 */
public class ICMNetRandomParamLearner implements ICModuleNetParamLearner {

    /**
     * the hyperparameters of the dirichlet distribution.
     */
    private double[][][] _dirichletParams = null;
    /**
     * single hyperparameter shared by all the dirichlet distributions
     */
    private double _dirichletParam = Double.NaN;

    /**
     * sets the hyperparameters of each dirichlet distribution
     */
    public ICMNetRandomParamLearner(double[][][] dirichletParams) {
        _dirichletParams = dirichletParams;
    }

    /**
     * This constructor sets the same value for the hyperparameter of the
     * dirichlet distribution that is used o random compute the values of each
     * parameter.
     * @param dirichletParam
     */
    public ICMNetRandomParamLearner(double dirichletParam) {
        _dirichletParam = dirichletParam;
    }

    /**
     * get the parameters...
     * returns the parameters of the created model.
     *
     * @param data the data
     * @param parentList the parent list for each module
     * @param modules the current assignation of variables to modules
     * @return the set of parameters of the model
     */
    public ICFreqEstimator getParameters(ICData data, int[][] parentList, int[][] modules) throws ICParameterException {
        //first we compute the parent list linked to each attribute instead of
        //to each module
        int[][] attParentList = new int[data.numAttributes()][];
        for (int m = 0; m < modules.length; m++) {
            for (int a = 0; a < modules[m].length; a++) {
                attParentList[modules[m][a]] = parentList[m];
            }
        }
        //then we assign the parameters of the dirichlet

        // A non-NaN shared hyperparameter means the per-module tables are rebuilt here on each
        // call, overwriting the field; otherwise the supplied tables must match the module count.
        if (!Double.isNaN(_dirichletParam)) {
            //we assign the number of modules
            _dirichletParams = new double[modules.length][][];
        } else {
            if (_dirichletParams.length != modules.length) {
                throw new ICParameterException("The module list and the parameters for the dirichlet distributions are not compatible");
            }
        }
        //we create the probabilities table
        double[][][] cpd = new double[data.numAttributes()][][];
        // Loops over the hyperparameter tables, whose length equals the number of modules by this
        // point.
        for (int m = 0; m < _dirichletParams.length; m++) {
            int parValues = 1;
            int modCard = 1;
            if (parentList[m] != null) {
                //we compute the number of combinations of the parents values
                for (int p = 0; p < parentList[m].length; p++) {
                    parValues *= data.attribute(parentList[m][p]).getAttCardinality();
                }
            }
            // Module cardinality is taken from the module's first attribute, as in the data-driven
            // learner.
            modCard = data.attribute(modules[m][0]).getAttCardinality();

            if (!Double.isNaN(_dirichletParam)) {
                //we instantiate the hyperparameters
                _dirichletParams[m] = new double[parValues][modCard];
            } else {//in the constructor was not a simple parameter
                // With supplied hyperparameters, each module needs one row per parent
                // configuration.
                if (_dirichletParams[m].length != parValues) {
                    throw new ICParameterException("The attribute list and the parameters for the dirichlet distributions are not compatible");
                }
            }
            //we create an auxiliar probability table
            for (int a = 0; a < modules[m].length; a++) {
                // The row width here comes from attribute m's cardinality, not from the module's
                // first attribute as modCard does.
                cpd[modules[m][a]] = new double[parValues][data.attribute(m).getAttCardinality()];
            }
            //now, for each array of parameters
            //we generate a different dirichlet distribution (a different probability vector)
            for (int p = 0; p < _dirichletParams[m].length; p++) {
                if (!Double.isNaN(_dirichletParam)) {//there is a single param for all
                    //we assign the hyperparameters value
                    for (int v = 0; v < _dirichletParams[m][p].length; v++) {
                        _dirichletParams[m][p][v] = _dirichletParam;
                    }
                } else {//in the constructor was not a simple parameter
                    // Each supplied hyperparameter vector must have one entry per module value.
                    if (_dirichletParams[m][p].length != modCard) {
                        throw new ICParameterException("The attribute list and the parameters for the dirichlet distributions are not compatible");
                    }
                }
                //now we create the dirichlet distribution
                ICDirichletDistribution dirichlet = new ICDirichletDistribution(_dirichletParams[m][p]);
                //if there hasn't been any exception
                try {
                    //we get the probability vector
                    double[] dist = dirichlet.getSample();
                    //and we assign that probability vector
                    for (int a = 0; a < modules[m].length; a++) {
                        // One sampled vector is shared by reference across all attributes of the
                        // module for this parent configuration.
                        cpd[modules[m][a]][p] = dist;
                    }
                } catch (ICException e) {
                    e.printStackTrace();
                }
            }
        }
        // The estimator is built directly from the sampled tables instead of from counts.
        return new ICFreqEstimator(data.getAttList(), attParentList, cpd);
    }
}
