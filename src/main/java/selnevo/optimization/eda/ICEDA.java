package selnevo.optimization.eda;

import selnevo.core.ICData;
import selnevo.exceptions.ICException;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICInvalidPopSize;
import selnevo.exceptions.ICParameterException;
import selnevo.optimization.eda.problem.ICProblem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * General EDA algorithm implementation Instance based evaluation algorithm This implementation allows creating a new EDA just by selecting the desired methods within each step
 * 
 */
public class ICEDA {
    public ICData _newPopulation; // auxiliar vble

    public ICData _population;

    ICEDAParams _params;

    ArrayList<double[]> _evaluation;

    ArrayList<double[]> _newEvaluation;

    /**
     * Constructor
     * 
     * @param params
     *            Parameters used to build the algorithm
     */
    public ICEDA(ICEDAParams params) {
        _params = params;
    }

    /**
     * Main loop of the evolutionary algorithm ICPRECONDITIONS: -the problem has to implement ICProblem -the probabilistic model has to implement ICDistribution interface
     * 
     * @throws ICInvalidPopSize
     * @throws ICInvalidMethodException
     * @throws ICException
     */
    public void run() throws ICInvalidPopSize, ICInvalidMethodException, ICException, ClassNotFoundException,
            InstantiationException, IllegalAccessException, Exception {
        _evaluation = new ArrayList<double[]>();
        _newEvaluation = new ArrayList<double[]>();
        // Population initialization
        generateInitialPop();
        // Population evaluation
        evaluate(_population, _evaluation);
        // The problem doubles as the comparator, so after sorting the evaluation list is in
        // fitness order rather than population order; selection relies on this order.
        Collections.sort(_evaluation, _params.problem);
        // Iteration step
        int generation = 0;
        // The stop condition is checked before the first selection, so a condition that holds at
        // generation 0 returns the sampled initial population unchanged.
        while (!_params.stopCondition.isStable(generation, _population, _evaluation)) { // Convergence criterion

            // Parent selection
            ArrayList<Integer> selPopulation = select();

            // Distribution estimation
            _params.model.estimateFromData(new ICData(_population
                    .getInstances(selPopulation)));

            // New populations generation
            _newPopulation = _params.model.getSampleDataset(_params.popSize);

            // Evaluate new population
            evaluate(_newPopulation, _newEvaluation);
            // Sorting the new evaluations puts the best first, which the reduction methods that
            // take a prefix of the list depend on.
            Collections.sort(_newEvaluation, _params.problem);

            // Reduction
            reduce(_population, _evaluation, selPopulation, _newPopulation, _newEvaluation, _params.problem);
            // Reduction may leave the evaluations unsorted, so they are sorted again before the
            // next stop check and selection.
            Collections.sort(_evaluation, _params.problem);

            generation++;
            // frees space
            selPopulation.clear();
            selPopulation.trimToSize();
            selPopulation = null;
            // The sampled population is dropped each generation; only the reduced population
            // survives to the next iteration.
            _newPopulation = null;
        }

    }

    /**
     * Returns the last population of the generational process
     * 
     * @return
     */
    public ICData getFinalPopulation() {
        return _population;
    }

    /**
     * Returns the final evaluation of _params population
     * 
     * @return
     */
    public ArrayList<double[]> getFinalEvaluation() {
        return _evaluation;
    }

    /*
     * Removes individuals with the worst fitness value
     */
    protected void reduce(ICData population, ArrayList<double[]> eval,
            ArrayList<Integer> selPopulation, ICData newPopulation, ArrayList<double[]> newEval, ICProblem problem) {
        _params.reductEng.reduce(population, eval, selPopulation, newPopulation, newEval, problem);
    }

    /*
     * Selects parents of the new generation
     */
    protected ArrayList<Integer> select() {
        return _params.selectEng.select(_population, _evaluation);
    }

    /*
     * Memory allocation and initial population generation
     */
    protected void generateInitialPop() throws ICParameterException {
        _population = _params.initPopGenerator.getInitialPop(_params.popSize);
    }

    /*
     * Evaluate the fitness of each individual
     */
    protected void evaluate(ICData pop, ArrayList<double[]> eval) {
        // Each evaluation is passed its position in the population, so the problem can store that
        // index inside the returned array for selection to read back.
        int size = pop.numInstances();
        // The list is emptied first so that evaluations from a previous generation never remain
        // behind the new ones.
        eval.clear();
        eval.trimToSize();
        for (int i = 0; i < size; i++) {
            double[] evalSample = _params.problem.evaluate(pop.instance(i), i);
            eval.add(evalSample);
        }
    }
}
