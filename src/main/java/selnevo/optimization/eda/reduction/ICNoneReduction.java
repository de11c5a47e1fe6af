package selnevo.optimization.eda.reduction;

import selnevo.core.ICData;
import selnevo.optimization.eda.problem.ICProblem;

import java.util.ArrayList;

/**
 * Implementation of the reduction mechanism that does not store any individual from the previous generation
 * 
 */
public class ICNoneReduction implements ICReduction {

    public void reduce(ICData population, ArrayList<double[]> eval, ArrayList<Integer> selPopulation,
            ICData newPopulation, ArrayList<double[]> newEval, ICProblem problem) {
        // at the end population contains the new generation
        ArrayList<Integer> instIndexes = new ArrayList<Integer>();
        // Every index is listed so that the filter empties the old population before the new
        // generation is joined in.
        int nInstances = population.numInstances();
        for (int i = 0; i < nInstances; i++) {
            instIndexes.add(new Integer(i));
        }
        population.filterInstances(instIndexes, true);
        population.join(newPopulation);
        nInstances = eval.size();
        // Only as many evaluations as the old list held are copied; extra new evaluations are
        // ignored, and a shorter new list would throw.
        for (int i = 0; i < nInstances; i++) {
            eval.set(i, newEval.get(i));
        }
    }
}
