package selnevo.estimation.module.structure;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;

/**
 * Structure learner that returns a fixed parent list and ignores the data.
 */
public class ICCustomModuleNetStructureLearner implements ICModuleNetStructureLearner {

    private int[][] _parentList = null;

    /**
     * @param parentList the initial parent list
     */
    public ICCustomModuleNetStructureLearner(int[][] parentList) {
        // Kept as given; callers share the same array.
        _parentList = parentList;
    }

    /**
     * 
     * @param dataset the data
     * @param moduleList the current assignations of attributes to modules
     */
    public void learnStructure(ICData dataset, int[][] moduleList) throws ICParameterException {
        //nothing has to be done here
    }

    /**
     * 
     * @return the custom parent list
     */
    public int[][] getParents() throws ICParameterException {
        return _parentList;
    }
}
