/*
 * Checks Bayesian network classifiers from learning to prediction. A shared helper learns a model
 * and checks that one instance's two-valued posterior sums to 1. It then classifies a second
 * ICData built from the data in bulk and requires each bulk label to equal the single-instance
 * prediction, counting agreement with the true class against a minimum accuracy. The tests run
 * naive Bayes, TAN and kDB, and check the error when no class is set.
 */
package selnevo.classification.supervised;

import static org.junit.Assert.*;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICData;

public class ICBNCTest {

    /** Learns on data, then checks the posterior sums to 1 and the predictions match the class */
    private static void learnsAndClassifies(ICBNC model, ICData data, double minAccuracy) throws Exception {
        // The first class index picks the column read for both predicted and true labels; only
        // that class is scored.
        int c = data.getClassIndexes().get(0);
        model.learn(data);
        double[] dist = model.classDistribution(data.instance(0));
        assertEquals(2, dist.length);
        assertEquals(1.0, dist[0] + dist[1], 1e-9);

        // Bulk classification writes its labels into this separate ICData, so the true class
        // values read from data below are compared against them.
        ICData predicted = new ICData(data);
        model.classify(predicted);
        int right = 0;
        for (int i = 0; i < data.numInstances(); i++) {
            // Delta 0 requires the batch label and the single-instance label to be exactly the
            // same value.
            assertEquals(predicted.instance(i).getAttValue(c), model.classify(data.instance(i)), 0);
            if (predicted.instance(i).getAttValue(c) == data.instance(i).getAttValue(c)) right++;
        }
        // With 200 instances and a bar of 0.85, at least 170 predictions must match the true
        // class.
        assertTrue("accuracy " + right, right >= minAccuracy * data.numInstances());
    }

    @Test
    public void naiveBayesLearnsAClassReadableFromOneAttribute() throws Exception {
        ICData data = TestData.copy(200, 1);
        data.setClassIndex(2);
        learnsAndClassifies(new ICNaiveBayes(), data, 0.85);
    }

    @Test
    public void tanAndKdbLearnAClassThatNeedsTwoAttributes() throws Exception {
        ICData data = TestData.xor(300, 2);
        data.setClassIndex(3);
        learnsAndClassifies(new ICTAN(), data, 0.85);
        learnsAndClassifies(new ICkDB(2), data, 0.85);
    }

    @Test(expected = selnevo.exceptions.ICParameterException.class)
    public void learningNeedsAClass() throws Exception {
        // No class index is ever set on this data, so learn must throw ICParameterException for
        // the test to pass.
        new ICNaiveBayes().learn(TestData.copy(20, 3));
    }
}
