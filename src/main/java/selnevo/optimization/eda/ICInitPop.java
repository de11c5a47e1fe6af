package selnevo.optimization.eda;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;

/**
 * Interface that determines the populations' intialization techniques used in the EDA implementation
 * 
 */
public interface ICInitPop {
    /**
     * Method used to generate the initial population
     * 
     * @param popSize
     *            Size of the population to generate
     * @return Newly created population
     * @throws ICParameterException
     */
    public ICData getInitialPop(int popSize) throws ICParameterException;
}
