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
            // new individual past the old ones, e.g. old size 100 and index 3 give 103.
            newEval.get(i)[0] = newEval.get(i)[0] + popSize; // puts the individuals of newPop in the rear of
            // the eval list
            eval.add(newEval.get(i));
        }
        // Old and new evaluations are sorted together, so the worst individuals come last.
        Collections.sort(eval, problem);
        // removes the worst individuals
        if (population.numInstances() > popSize) {
            // Any excess over the original size is trimmed, taken from the end of the evaluation list.
            selToRemovePop = population.numInstances() - popSize;
            j = eval.size() - 1;
            for (i = 0; i < (selToRemovePop); i++) {
                removedInstancesList.add((int) eval.get(j)[0]);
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
        // The kept individuals moved up over the removed ones before them, so their indexes do too.
        for (double[] e : eval) {
            int removedBefore = 0;
            for (int r : removedInstancesList) if (r < e[0]) removedBefore++;
            e[0] -= removedBefore;
        }
        Collections.sort(eval, problem);
    }
}
