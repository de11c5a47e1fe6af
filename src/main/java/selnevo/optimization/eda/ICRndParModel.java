package selnevo.optimization.eda;

import selnevo.core.ICData;
import selnevo.distributions.ICDistribution;
import selnevo.exceptions.ICParameterException;

/**
 * Class that implements the techniques to generate a new population using a concrete probabilistic model
 * 
 */
public class ICRndParModel implements ICInitPop {
    ICDistribution _model;

    /**
     * Constructor
     * 
     * @param model
     *            the probabilistic model used
     * @throws ICParameterException
     */
    public ICRndParModel(ICDistribution model) throws ICParameterException {
        _model = model;
        // Parameters are randomized once here, so every call to getInitialPop samples from the
        // same randomized model unless it is re-estimated elsewhere.
        _model.randomizeParameters();
    }

    /**
     * Method to generate a new population using the probabilistic model provided in the constructor
     * 
     * @param The
     *            desired size of the new population
     * @return The newly generated population
     * @throws ICParameterException
     */
    public ICData getInitialPop(int popSize) throws ICParameterException {
        // The population size requested here comes from the parameters object when the initial
        // population is built.
        return _model.getSampleDataset(popSize);
    }
}
