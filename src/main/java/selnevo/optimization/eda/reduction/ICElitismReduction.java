package selnevo.optimization.eda.reduction;

import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.optimization.eda.problem.ICProblem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Elitism implementation of the ICReduction interface
 * 
 */
public class ICElitismReduction implements ICReduction {
    int _k;

    /**
     * Constructor
     * 
     * @param k
     *            Number of individuals to pass over the current generation
     */
    public ICElitismReduction(int k) {
        _k = k;
    }

    @Override
    public void reduce(ICData population, ArrayList<double[]> eval, ArrayList<Integer> selPopulation,
            ICData newPopulation, ArrayList<double[]> newEval, ICProblem problem) {
        try {
            ArrayList<ICInstance> kBestIndividuals = new ArrayList<ICInstance>();
            ArrayList<double[]> kBestEvals = new ArrayList<double[]>();
            ArrayList<Integer> popToRemove = new ArrayList<Integer>();
            int i;
            // The first k selected indexes are taken as the elite, so selection must return at
            // least k indexes ordered best first, as the evaluations are.
            int newPopSize = newPopulation.numInstances();
            for (i = 0; i < _k; i++) {
                kBestIndividuals.add(population.instance(selPopulation.get(i)));
                kBestEvals.add(eval.get(i));
                // the elite's index in the new population
                kBestEvals.get(i)[0] = newPopSize + i;
            }
            // Elites are appended to the sampled population and their evaluations to the new list,
            // keeping both aligned.
            newPopulation.addInstances(kBestIndividuals);
            newEval.addAll(kBestEvals);
            int popSize = population.numInstances();
            for (i = 0; i < popSize; i++) {
                popToRemove.add(i);
            }
            // Every old individual is removed, then the new population, elites included, takes
            // their place.
            population.filterInstances(popToRemove, true);
            population.join(newPopulation);
            eval.clear();
            eval.trimToSize();
            // The evaluations are rebuilt from the new list, which covers the sampled individuals
            // plus the elites, then sorted into fitness order.
            eval.addAll(newEval);
            Collections.sort(eval, problem);
        } catch (ICParameterException ex) {
            // A failure is only logged, so the population and evaluations may be left partly
            // updated.
            Logger.getLogger(ICElitismReduction.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
