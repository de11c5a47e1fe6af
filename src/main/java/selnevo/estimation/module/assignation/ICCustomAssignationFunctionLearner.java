/*
 * Keeps a fixed assignment of attribute indexes to modules, one row of indexes per module, after
 * checking that no index appears twice.
 */
package selnevo.estimation.module.assignation;

import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

public class ICCustomAssignationFunctionLearner implements ICAssignationFunctionLearner {

    private int[][] _modules = null;

    /**
     * Throws ICParameterException the second time any value is seen, so a repeat inside a single
     * row is rejected too; an empty array passes, and the array is kept and later returned as
     * given.
     */
    public ICCustomAssignationFunctionLearner(int[][] modules) throws ICParameterException {
        ArrayList<Integer> attributes = new ArrayList<Integer>();
        for (int m = 0; m < modules.length; m++) {
            for (int a = 0; a < modules[m].length; a++) {
                if (attributes.contains(modules[m][a])) {
                    throw new ICParameterException("There cannot be variables that belong to more than one module!!!");
                } else {
                    attributes.add(modules[m][a]);
                }
            }
        }
        _modules = modules;
    }

    public int[][] getAssignationFunction() throws ICParameterException {
        return _modules;
    }
}
