/*
 * Runs an EDA on OneMax with two reduction schemes and checks every generation from inside the
 * stop condition: the population size, that each evaluation entry matches a fresh score of the
 * instance it points at, and that the best score never falls. It also checks that random initial
 * parameters still yield label indices when a numeric attribute comes before a categorical one.
 */
package selnevo.optimization.eda;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.distributions.ICBNet;
import selnevo.estimation.dag.ICIndependentStructureLearner;
import selnevo.optimization.eda.reduction.ICElitismReduction;
import selnevo.optimization.eda.reduction.ICPopAggregationReduction;
import selnevo.optimization.eda.reduction.ICReduction;
import selnevo.optimization.eda.selection.ICSimpleSelection;
import selnevo.optimization.examples.ICOneMax;

public class ICEDAReductionTest {

    /**
     * OneMax over 8 bits from a population drawn by a randomized network; every generation the
     * evaluations must point at individuals with that score, and the best score never drops
     */
    private static void runsKeepingTheBest(ICReduction reduction, int expectedPopSize) throws Exception {
        ICEDAParams p = new ICEDAParams();
        p.attList = new ArrayList<>();
        for (int i = 0; i < 8; i++)
            p.attList.add(new ICAttribute("X" + i, ICAttribute.ICAttType.categorical, new ArrayList<>(Arrays.asList("1", "0"))));
        ICBNet initial = new ICBNet(new ICIndependentStructureLearner());
        // A single all-zero row gives the independent network something to estimate before
        // ICRndParModel wraps it.
        initial.estimateFromData(new ICData(new double[][] { new double[8] }, p.attList, null));
        p.initPopGenerator = new ICRndParModel(initial);
        p.model = new ICBNet(new ICIndependentStructureLearner());
        p.popSize = 40;
        p.problem = new ICOneMax();
        p.reductEng = reduction;
        p.selectEng = new ICSimpleSelection(0.5);
        // A one-element array, so the lambda can update the best score seen so far.
        double[] best = { -1 };
        p.stopCondition = (generation, population, evaluation) -> {
            // Generation 0 is the initial sample of popSize; later sizes depend on the reduction.
            assertEquals(generation == 0 ? 40 : expectedPopSize, population.numInstances());
            assertEquals(population.numInstances(), evaluation.size());
            // Each entry holds an instance index at 0 and its score at 1.
            for (double[] e : evaluation)
                assertEquals(e[1], p.problem.evaluate(population.instance((int) e[0]), 0)[1], 0);
            // Entry 0 is taken as the best, so the evaluation list must come sorted best first.
            assertTrue(evaluation.get(0)[1] >= best[0]);
            best[0] = evaluation.get(0)[1];
            // Returning true once generation 8 is reached ends the run after nine checked
            // generations.
            return generation >= 8;
        };
        new ICEDA(p).run();
    }

    @Test
    public void elitismAddsTheBestOldIndividualsToTheNewOnes() throws Exception {
        // Forty new individuals plus the 2 best old ones give 42.
        runsKeepingTheBest(new ICElitismReduction(2), 42);
    }

    @Test
    public void aggregationKeepsTheBestOfOldAndNew() throws Exception {
        // Old and new are pooled and cut back, so the size stays at 40.
        runsKeepingTheBest(new ICPopAggregationReduction(0.5), 40);
    }

    @Test
    public void randomParamsDrawAPopulationWhenANumericAttributeComesFirst() throws Exception {
        ArrayList<ICAttribute> atts = new ArrayList<>(Arrays.asList(new ICAttribute("N", ICAttribute.ICAttType.numeric),
                new ICAttribute("X", ICAttribute.ICAttType.categorical, new ArrayList<>(Arrays.asList("1", "0")))));
        ICData pop = new ICRndParams(atts, null).getInitialPop(5);
        assertEquals(5, pop.numInstances());
        // The categorical column must hold label indices 0 or 1 even though column 0 is numeric.
        for (int i = 0; i < 5; i++) assertTrue(pop.instance(i).getAttValue(1) == 0 || pop.instance(i).getAttValue(1) == 1);
    }
}
