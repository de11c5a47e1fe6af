/*
 * Tests two EM learners on bag data built from a dataset whose class X2 copies X0: the
 * label-proportion learner on ICDataMILlp bags and ICMILEM on ICDataMIL bags. Each test groups
 * rows into fixed-size bags with constantBags, learns, and then probes two hand-made rows that
 * differ only in X0, expecting the predicted class to follow X0. The first test also relabels the
 * training bags in place and checks that each bag keeps its true count of class-1 rows.
 */
package selnevo.classification.millp;

import static org.junit.Assert.*;

import org.junit.Test;

import selnevo.TestData;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.core.ICData;
import selnevo.core.ICDataMIL;
import selnevo.core.ICDataMILlp;

/** Learning from label proportions with the self-contained MCEM. */
public class ICLProbabilitiesMCEMTest {

    @Test
    public void learnsFromBagProportionsAndLabelsTheBagsConsistently() throws Exception {
        ICData d = TestData.copy(40, 5);
        d.setClassIndex(2);
        // The true classes are copied first because classify(bags) below writes predicted classes
        // into these same instances.
        double[] truth = new double[40];
        for (int i = 0; i < 40; i++) truth[i] = d.instance(i).getAttValue(2);
        ICDataMILlp bags = new ICDataMILlp(d);
        // The 40 rows go into 10 bags of 4. The check loop below relies on every bag having
        // exactly 4 rows.
        bags.constantBags(0, 4);

        ICLProbabilitiesMCEM mcem = new ICLProbabilitiesMCEM(new ICNaiveBayes(), 0.01, 2, 3, 10, 30);
        mcem.learn(bags);
        // class X2 copies X0
        ICData probe = TestData.categorical(new int[] { 2, 2, 2 }, new double[][] { { 1, 0, 0 }, { 0, 1, 0 } });
        probe.setClassIndex(2);
        assertEquals(1.0, mcem.classify(probe.instance(0)), 0);
        assertEquals(0.0, mcem.classify(probe.instance(1)), 0);

        mcem.classify(bags);
        int right = 0;
        for (int b = 0; b < bags.numBags(); b++) {
            int ones = 0, trueOnes = 0;
            for (int i = bags.getBag(b).getFirst(); i < bags.getBag(b).getFirst() + 4; i++) {
                ones += (int) bags.instance(i).getAttValue(2);
                trueOnes += (int) truth[i];
                if (bags.instance(i).getAttValue(2) == truth[i]) right++;
            }
            // Each bag must receive exactly as many class-1 predictions as it truly holds.
            assertEquals(trueOnes, ones);
        }
        // At least 32 of the 40 rows, that is 80%, must get their true class back.
        assertTrue("right: " + right, right >= 32);
    }

    /**
     * The test fails rather than hangs if learning does not finish within 20 seconds.
     */
    @Test(timeout = 20000)
    public void milEmLearnsWhenAPositiveBagHoldsOneInstance() throws Exception {
        ICData d = TestData.copy(40, 5);
        d.setClassIndex(2);
        ICDataMIL bags = new ICDataMIL(d);
        // 40 instances in bags of 3: the last bag holds only instance 39, whose class is 1
        bags.constantBags(0, 3);
        // This guards the premise: the single-instance last bag holds a class-1 row.
        assertEquals(1.0, d.instance(39).getAttValue(2), 0);
        ICMILEM em = new ICMILEM(new ICNaiveBayes(), 0.01, 2, 1);
        em.setMCMCParameters(5, 20);
        em.learn(bags);
        ICData probe = TestData.categorical(new int[] { 2, 2, 2 }, new double[][] { { 1, 0, 0 }, { 0, 1, 0 } });
        probe.setClassIndex(2);
        assertEquals(1.0, em.classify(probe.instance(0)), 0);
        assertEquals(0.0, em.classify(probe.instance(1)), 0);
        // the initial model is kept apart from the final one
        double first = em.getAllModels().get(0).classDistribution(probe.instance(0))[1];
        // The class-1 probabilities of the two models must differ by more than 1e-6.
        assertNotEquals(first, em.getModel().classDistribution(probe.instance(0))[1], 1e-6);
        // without MCMC settings the sampler still counts its steps
        ICMILEM plain = new ICMILEM(new ICNaiveBayes(), 0.01, 2, 1);
        plain.learn(bags);
        assertEquals(1.0, plain.classify(probe.instance(0)), 0);
        assertEquals(0.0, plain.classify(probe.instance(1)), 0);
    }
}
