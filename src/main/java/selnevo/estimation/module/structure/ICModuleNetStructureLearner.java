package selnevo.estimation.module.structure;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;

/**
 * This interface contains the "contract"
 * that must implement a structure learner
 * for a module network model.
 */
public interface ICModuleNetStructureLearner {

    /**
     * Method that learns the structure of the current module net.
     * 
     * @param dataset the data
     * @param moduleList the current assignations of attributes to modules
     */
    public void learnStructure(ICData dataset, int[][] moduleList) throws ICParameterException;

    /**
     * 
     * @return the parent list of each module
     */
    public int[][] getParents() throws ICParameterException;
}
