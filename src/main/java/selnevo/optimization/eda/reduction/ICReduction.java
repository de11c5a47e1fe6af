package selnevo.optimization.eda.reduction;

import selnevo.core.ICData;
import selnevo.optimization.eda.problem.ICProblem;

import java.util.ArrayList;

/**
 * Interface used to implement reduction methods that are used within EDAs
 * 
 */
public interface ICReduction {
    /**
     * Method used to reduce the population size after an EDA epoch
     * 
     * @param population
     *            The current population arranged according to fitness value
     * @param eval
     *            The value of the fitness evaluation function
     * @param selPopulation
     *            The indexes of the selected individuals
     * @param newPopulation
     *            the newly generated population, formed by selPopSize individuals of population
     * @param newEval
     *            The value of the fitness function of newPopulation
     * @param problem
     *            The problem being solved
     */
    public void reduce(ICData population, ArrayList<double[]> eval, ArrayList<Integer> selPopulation,
            ICData newPopulation, ArrayList<double[]> newEval, ICProblem problem);
}
