/*
 * Contract for objects that supply the assignment of attributes to modules.
 */
package selnevo.estimation.module.assignation;

import selnevo.exceptions.ICParameterException;

public interface ICAssignationFunctionLearner {

    public int[][] getAssignationFunction() throws ICParameterException;

}
