/*
 * Evaluates classifiers on hold-out splits where the first 20 or 40 rows train and the rest test.
 * For one classifier it checks the confusion matrix, accuracy, per-class measures, ROC points and
 * AUC. It also checks lists of measures for several classifiers on the same partitions, per-class
 * and joint measures for multi-dimensional classifiers, and ROC from the evaluator built with a
 * discretizer.
 */
package selnevo.evaluation.supervised;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import selnevo.TestData;
import selnevo.classification.ICClassifier;
import selnevo.classification.ICMDClassifier;
import selnevo.classification.ICMDCompoundUDClassifier;
import selnevo.classification.supervised.ICKNN;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.multidimensional.ICMDNB;
import selnevo.core.ICData;
import selnevo.evaluation.ICHoldOut;
import selnevo.filtering.discretization.ICDiscretizer;
import selnevo.math.distance.ICEuclideanDistance;

/** Per-class measures, ROC and AUC, and the evaluators of several classifiers or several classes. */
public class ICClassifierEvaluatorsTest {

    /**
     * Class X2. Rows 0-19 train naive Bayes so that P(1 | X0 X1) falls from 11 to 10, 01 and 00;
     * rows 20-27 are tested: 11:1 twice, 10:0, 01:1 twice, 00:0 three times.
     */
    private static ICData sdData() throws Exception {
        ArrayList<double[]> rows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Each pass adds one class-1 and one class-0 row: among class 1, X0=1 in 8 of 10 and
            // X1=1 in 6; among class 0, 2 and 4 of 10.
            rows.add(new double[] { i < 8 ? 1 : 0, i < 6 ? 1 : 0, 1 });
            rows.add(new double[] { i < 2 ? 1 : 0, i < 4 ? 1 : 0, 0 });
        }
        double[][] test = { { 1, 1, 1 }, { 1, 1, 1 }, { 1, 0, 0 }, { 0, 1, 1 }, { 0, 1, 1 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
        rows.addAll(Arrays.asList(test));
        ICData d = TestData.categorical(new int[] { 2, 2, 2 }, rows.toArray(new double[0][]));
        d.setClassIndex(2);
        return d;
    }

    /** Classes X2 (noisy copy of X0) and X3 (copy of X1) */
    private static ICData mdData() throws Exception {
        Random r = new Random(2);
        double[][] rows = new double[64][];
        for (int i = 0; i < rows.length; i++) {
            int x0 = r.nextInt(2), x1 = r.nextInt(2);
            // X2 flips X0 when nextInt(8) is 0, a 1/8 chance; X3 always equals X1.
            rows[i] = new double[] { x0, x1, r.nextInt(8) == 0 ? 1 - x0 : x0, x1 };
        }
        ICData d = TestData.categorical(new int[] { 2, 2, 2, 2 }, rows);
        d.setClassIndexes(new int[] { 2, 3 });
        return d;
    }

    @Test
    public void perClassMeasuresRocAndAucOfOneClassifier() throws Exception {
        ICData d = sdData();
        ICSDClassifierEvaluator ev = new ICSDClassifierEvaluator(d, new ICNaiveBayes(), new ICHoldOut(20, d));
        ev.evaluate();
        // Naive Bayes predicts 1 for the 11 rows and the 10 row, and 0 otherwise. Row 0 is the
        // predicted-0 row: 3 true 0 and 2 true 1, giving accuracy (2+3)/8.
        assertArrayEquals(new double[] { 3, 2 }, ev.confusionMatrix()[0], 0);
        assertEquals(5.0 / 8, ev.accuracy(), 1e-9);
        assertEquals(0.5, ev.sensitivity(1), 1e-9);
        assertEquals(0.5, ev.recall(1), 1e-9);
        assertEquals(0.75, ev.specificity(1), 1e-9);
        assertEquals(0.25, ev.FPR(1), 1e-9);
        // Of 3 predicted 1s, 2 are right (2/3); F is 2·(2/3·0.5)/(2/3+0.5) = 4/7, and precision of
        // 0 is 3/5.
        assertEquals(2.0 / 3, ev.precision(1), 1e-9);
        assertEquals(4.0 / 7, ev.fMeasure(1), 1e-9);
        assertEquals(0.6, ev.precision(0), 1e-9);
        double[][] roc = ev.rocPoints(1);
        // Eight test rows give 9 points, each dropping one more lowest-scored row. After the three
        // 00 rows go, FPR is 1/4 and TPR is still 1.
        assertEquals(9, roc.length);
        assertArrayEquals(new double[] { 1, 1 }, roc[0], 0);
        assertArrayEquals(new double[] { 0.25, 1 }, roc[3], 1e-9);
        assertArrayEquals(new double[] { 0, 0 }, roc[8], 0);
        // Of the 4 × 4 positive–negative pairs, the 11 rows beat all 4 negatives (8 pairs) and the
        // 01 rows beat the three 00 rows (6): 14/16.
        assertEquals(0.875, ev.auc(1), 1e-9);
    }

    @Test
    public void severalClassifiersAreScoredOnTheSamePartitions() throws Exception {
        ICData d = sdData();
        // 20 neighbours are the whole training set: a tie, so every prediction is 0
        ICSDClassifierListEvaluator ev = new ICSDClassifierListEvaluator(d, new ArrayList<ICClassifier>(
                Arrays.asList(new ICNaiveBayes(), new ICKNN(20, new ICEuclideanDistance()))), new ICHoldOut(20, d));
        ev.evaluate();
        // KNN predicts 0 everywhere, so it scores the 4 true-0 rows of 8; its sensitivity for 1 is
        // then 0 and its specificity 1.
        assertEquals(Arrays.asList(5.0 / 8, 0.5), ev.accuracies());
        assertEquals(0.5, ev.sensitivities(1).get(0), 1e-9);
        assertEquals(0.0, ev.sensitivities(1).get(1), 0);
        assertEquals(4.0 / 7, ev.fMeasures(1).get(0), 1e-9);
        assertEquals(1.0, ev.specificities(1).get(1), 0);
    }

    @Test
    public void multiDimensionalEvaluatorsMarginaliseEachClass() throws Exception {
        ICData d = mdData();
        // 40 rows train and the remaining 24 test.
        ICMDClassifierEvaluator ev = new ICMDClassifierEvaluator(d, new ICMDNB(), new ICHoldOut(40, d));
        ev.evaluate();
        // X3 copies X1, so it is predicted without error and its confusion matrix has nothing off
        // the diagonal.
        assertEquals(1.0, ev.accuracy(3), 0);
        assertArrayEquals(new double[] { 0, 0 }, new double[] { ev.confusionMatrix(3)[0][1], ev.confusionMatrix(3)[1][0] }, 0);
        assertEquals(1.0, ev.sensitivity(3, 1), 0);
        assertEquals(1.0, ev.precision(3, 0), 0);
        assertTrue(ev.accuracy(2) > 0.75 && ev.accuracy(2) < 1);
        // Joint accuracy needs both classes right at once, so it cannot exceed the accuracy on X2
        // alone.
        assertTrue(ev.accuracy() <= ev.accuracy(2));
        // ROC of the joint class value 3 (X2=1, X3=1)
        assertTrue("auc " + ev.auc(3), ev.auc(3) > 0.8);

        ICMDClassifierListEvaluator list = new ICMDClassifierListEvaluator(d, new ArrayList<ICMDClassifier>(
                Arrays.asList(new ICMDNB(), new ICMDCompoundUDClassifier(new ICNaiveBayes()))), new ICHoldOut(40, d));
        list.evaluate();
        assertEquals(Arrays.asList(1.0, 1.0), list.accuracies(3));
        // The first list entry is a fresh ICMDNB on the same hold-out, so it must match the single
        // evaluator's X2 accuracy.
        assertEquals(ev.accuracy(2), list.accuracies(2).get(0), 1e-9);
        assertEquals(Arrays.asList(1.0, 1.0), list.recalls(3, 0));
    }

    @Test
    public void continuousVariablesEvaluatorKeepsTheRowsForRoc() throws Exception {
        ICData d = mdData();
        ICMDContVarsClassifierEvaluator ev = new ICMDContVarsClassifierEvaluator(d, new ICMDNB(), new ICHoldOut(40, d), new ICDiscretizer(d));
        ev.evaluate();
        // 24 test rows give 25 ROC points, one more than the rows, as with 9 points for 8 rows
        // above.
        assertEquals(25, ev.rocPoints(3).length);
        assertTrue("auc " + ev.auc(3), ev.auc(3) > 0.8);
    }
}
