/*
 * Tests the semi-supervised EM wrappers in their plain, Pru and ant versions. The single-class
 * ones wrap ICNaiveBayes and the multi-dimensional ones wrap ICMDNB. The data make each class a
 * copy of a feature and blank some class values with NaN, and each learner must recover the copy
 * rule on probe rows. The single-class test also checks that the caller's missing labels stay
 * missing and that getAllModels holds separate models. The last test checks that the ant
 * multi-dimensional version run for two steps matches the plain version exactly.
 */
package selnevo.classification.semisupervised;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import selnevo.TestData;
import selnevo.classification.ICClassifier;
import selnevo.classification.ICMDClassifier;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.multidimensional.ICMDNB;
import selnevo.core.ICData;

/** Semi-supervised EM around a single-class and a multi-dimensional classifier, in all versions. */
public class ICSemisupervisedEMTest {

    /** Class X2 copies X0; every other row has its class missing */
    private static ICData partlyLabelled() throws Exception {
        ICData d = TestData.copy(40, 7);
        d.setClassIndex(2);
        // The odd rows 1, 3, …, 39 lose their class, so 20 of the 40 rows are unlabelled.
        for (int i = 1; i < 40; i += 2) d.instance(i).setAttValue(2, Double.NaN);
        return d;
    }

    @Test
    public void everySingleClassVersionLearnsFromPartlyLabelledData() throws Exception {
        ICData probe = TestData.categorical(new int[] { 2, 2, 2 }, new double[][] { { 1, 0, 0 }, { 0, 1, 1 } });
        probe.setClassIndex(2);
        ICSemisupervisedEM em = new ICSemisupervisedEM(new ICNaiveBayes(), 0.01, 3, 1);
        ICSemisupervisedEMPru pru = new ICSemisupervisedEMPru(new ICNaiveBayes(), 0.01, 3, 1);
        ICSemisupervisedEMant ant = new ICSemisupervisedEMant(new ICNaiveBayes(), 0.01, 3, 1);
        for (ICClassifier model : new ICClassifier[] { em, pru, ant }) {
            // Each learner gets a fresh dataset, so one run cannot change the next learner's
            // input.
            ICData d = partlyLabelled();
            model.learn(d);
            String name = model.getClass().getSimpleName();
            // Instance 1 must still have its class missing after learning, so the learner must not
            // write its estimates into the caller's data.
            assertTrue(name, d.instance(1).isMissing(2));
            // Probe row 0 has X0 = 1 and expects class 1; row 1 has X0 = 0 and expects class 0.
            assertEquals(name, 1.0, model.classify(probe.instance(0)), 0);
            assertEquals(name, 0.0, model.classify(probe.instance(1)), 0);
        }
        // the initial model and the one of each step are kept apart
        for (List<?> all : Arrays.asList(em.getAllModels(), pru.getAllModels(), ant.getAllModels())) {
            // Four models are expected: the initial one and one per EM step.
            assertEquals(4, all.size());
            double first = ((ICClassifier) all.get(0)).classDistribution(probe.instance(0))[1];
            // The first and last models must give class-1 probabilities that differ by more than
            // 1e-6.
            assertNotEquals(first, ((ICClassifier) all.get(3)).classDistribution(probe.instance(0))[1], 1e-6);
        }
    }

    @Test
    public void everyMultiDimensionalVersionLearnsFromPartlyLabelledData() throws Exception {
        // classes X2 = X0 and X3 = X1; every third row has both classes missing
        Random r = new Random(3);
        double[][] rows = new double[48][];
        for (int i = 0; i < rows.length; i++) {
            int x0 = r.nextInt(2), x1 = r.nextInt(2);
            // Rows with i % 3 == 2 have both classes missing, 16 of the 48 rows.
            rows[i] = i % 3 == 2 ? new double[] { x0, x1, Double.NaN, Double.NaN } : new double[] { x0, x1, x0, x1 };
        }
        ICData probe = TestData.categorical(new int[] { 2, 2, 2, 2 }, new double[][] { { 1, 0, 0, 0 } });
        probe.setClassIndexes(new int[] { 2, 3 });
        for (ICMDClassifier model : new ICMDClassifier[] { new ICMDSemisupervisedEM(new ICMDNB(), 0.01, 2, 1),
                new ICMDSemisupervisedEMPru(new ICMDNB(), 0.01, 2, 1), new ICMDSemisupervisedEMant(new ICMDNB(), 0.01, 2, 1) }) {
            ICData d = TestData.categorical(new int[] { 2, 2, 2, 2 }, rows);
            d.setClassIndexes(new int[] { 2, 3 });
            model.learn(d);
            String name = model.getClass().getSimpleName();
            // The probe has X0 = 1 and X1 = 0, so the classes expected are {1, 0}.
            assertArrayEquals(name, new double[] { 1, 0 }, model.classify(probe.instance(0)), 0);
            // Two binary classes give 2 × 2 = 4 joint configurations.
            assertEquals(name, 4, model.jointClassDistribution(probe.instance(0)).length);
        }
    }

    @Test
    public void multiDimensionalAntRunsEveryEmStepUpToMaxIt() throws Exception {
        // the first step has nothing to compare with, so it cannot count as converged: two steps
        // of the ant version must give the model of two steps of the plain version
        Random r = new Random(5);
        double[][] rows = new double[30][];
        for (int i = 0; i < rows.length; i++) {
            int x0 = r.nextInt(2), x1 = r.nextInt(2);
            // The odd rows, 15 of 30, are unlabelled. In labelled rows X3 is drawn at random, so
            // only the first class copies a feature.
            rows[i] = i % 2 == 1 ? new double[] { x0, x1, Double.NaN, Double.NaN } : new double[] { x0, x1, x0, r.nextInt(2) };
        }
        ICData probe = TestData.categorical(new int[] { 2, 2, 2, 2 }, new double[][] { { 1, 1, 0, 0 } });
        probe.setClassIndexes(new int[] { 2, 3 });
        double[][] joint = new double[2][];
        ICMDClassifier[] models = { new ICMDSemisupervisedEMant(new ICMDNB(), 0.01, 2, 1), new ICMDSemisupervisedEM(new ICMDNB(), 0.01, 2, 1) };
        for (int m = 0; m < 2; m++) {
            ICData d = TestData.categorical(new int[] { 2, 2, 2, 2 }, rows);
            d.setClassIndexes(new int[] { 2, 3 });
            models[m].learn(d);
            joint[m] = models[m].jointClassDistribution(probe.instance(0));
        }
        // The ant result joint[0] must equal the plain result joint[1] to within 1e-12.
        assertArrayEquals(joint[1], joint[0], 1e-12);
    }
}
