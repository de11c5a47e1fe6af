package selnevo.optimization.eda.problem;

import selnevo.core.ICInstance;

import java.util.Comparator;

/**
 * Abstract class that defines the problems that can be used within an EDA run. The user has to implement the isValid, repair and evaluate methods to adequate the EDA to his/her problem. The user has as well
 * to implement the Comparator interface
 * 
 */
public abstract class ICProblem implements Comparator<double[]> {
    /**
     * This method evaluates if an instance is valid or not
     * 
     * @param instance
     *            An instance to be evaluated
     * @return True if the instance is valid and false is not
     */
    public abstract boolean isValid(ICInstance instance);

    /**
     * This method evaluates the goodness of an instance and returns an array with the fitness of this solution
     * 
     * @param instance
     *            An instance to be evaluated
     * @param index
     *            The position of the instance within its population
     * @return An array with the fitness evaluation of the instance
     */
    public abstract double[] evaluate(ICInstance instance, int index);

    /**
     * This method is executed to repair the wrong instances in order to fill them into the feasible space
     * 
     * @param The
     *            unfeasible instance
     */
    public abstract void repair(ICInstance instance);
}
