package selnevo.optimization.eda.reduction;

import selnevo.core.ICData;
import selnevo.optimization.eda.problem.ICProblem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reduction method that creates a new generation based on the best individuals of the current and the previous populations
 * 
 */
public class ICPopAggregationReduction implements ICReduction {
    double _percentage;

    /**
     * Constructor
     * 
     * @param percentage
     *            Percentage of individuals to select from the best old and the new individuals
     */
    public ICPopAggregationReduction(double percentage) {
        // Values outside the open interval (0, 1) fall back to 0.5 rather than throwing.
        if (percentage <= 0 || percentage >= 1) {
            _percentage = 0.5;
        } else {
            _percentage = percentage;
        }
    }

    @Override
    public void reduce(ICData population, ArrayList<double[]> eval, ArrayList<Integer> selPopulation,
            ICData newPopulation, ArrayList<double[]> newEval, ICProblem problem) {
        int i, j, popSize;
        ArrayList<Integer> removedInstancesList = new ArrayList<Integer>();
        int selToRemovePop = 0;

        popSize = population.numInstances();
        int newPopSize = newPopulation.numInstances();
        population.merge(newPopulation);
        for (i = 0; i < newPopSize; i++) {
            // The first element stores the index; shifting by the old population size points each
            // new individual past the old ones, e.g. old size 100 and index 3 give 102.
            newEval.get(i)[0] = eval.get(i)[0] + popSize - 1; // puts the individuals of newPop in the rear of
            // the eval list
            eval.add(newEval.get(i));
        }
        // The list is rebuilt from the new evaluations only, discarding the old entries just
        // appended.
        eval.clear();
        eval.trimToSize();
        eval.addAll(newEval);
        // removes the later population
        if (population.numInstances() > popSize) {
            // Any excess over the original size is trimmed, counting down from index popSize - 1.
            selToRemovePop = population.numInstances() - popSize;
            j = popSize - 1;
            for (i = 0; i < (selToRemovePop); i++) {
                removedInstancesList.add(j);
                j--;
            }
            population.filterInstances(removedInstancesList, true);
        }
        // removes the later eval elements
        j = eval.size() - 1;
        // The same number of entries is dropped from the end of the evaluation list so its size
        // matches the population.
        for (i = 0; i < (selToRemovePop); i++) {
            eval.remove(j);
            j--;
        }
        Collections.sort(eval, problem);
    }
}
