/*
 * Checks the statistics of a crowd-labelled dataset, where each instance carries one label vector
 * per annotator. Real weights, per-class weights, recall and precision are computed by comparing
 * those labels with the true classes. It also checks relevance computed from a matrix of per-slot
 * values, and that an instance added with a wider string value list keeps its value.
 */
package selnevo.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import selnevo.TestData;

/** The annotator statistics of a crowd-labelled dataset. */
public class ICDataCrowdsTest {

    @Test
    public void annotatorStatisticsCompareTheLabelsWithTheTrueClasses() throws Exception {
        // X0 and the two binary classes X1, X2
        double[][] rows = { { 0, 0, 0 }, { 1, 0, 1 }, { 0, 1, 1 }, { 1, 1, 0 } };
        ICData d = TestData.categorical(new int[] { 2, 2, 2 }, rows);
        d.setClassIndexes(new int[] { 1, 2 });
        // annotator 0 is always right; annotator 1 says 1 for X1 everywhere and is right on X2
        double[][][] ann = new double[4][][];
        // ann[i][a] holds annotator a's two class labels for row i.
        for (int i = 0; i < 4; i++) ann[i] = new double[][] { { rows[i][1], rows[i][2] }, { 1, rows[i][2] } };
        ICDataCrowds crowds = new ICDataCrowds(new ArrayList<>(d.getInstances()), ann);
        assertEquals(2, crowds.numAnnotators());

        // Annotator 1 gets both labels right only in rows 2 and 3, where X1 is truly 1: 2 of 4 =
        // 0.5.
        assertEquals(1.0, crowds.realWeight(0), 0);
        assertEquals(0.5, crowds.realWeight(1), 0);
        // Per class for annotator 1: X1 is right in 2 of 4 rows (0.5) and X2 in 4 of 4 (1.0).
        assertArrayEquals(new double[] { 0.5, 1.0 }, crowds.realWeightPerClass(1), 0);
        double[][] recall = crowds.realRecallPerClass(1);
        // For X1, annotator 1 never says 0, so recall of value 0 is 0, while every true 1 is
        // caught, giving recall 1.
        assertArrayEquals(new double[] { 0.0, 1.0 }, recall[0], 0);
        assertArrayEquals(new double[] { 1.0, 1.0 }, recall[1], 0);
        double[][] precision = crowds.realPrecisionPerClass(1);
        // Annotator 1 says 1 for X1 four times and is right twice (0.5); it never says 0, so
        // precision of 0 is 0/0 = NaN.
        assertEquals(0.5, precision[0][1], 0);
        assertTrue(Double.isNaN(precision[0][0]));

        // rows are class-value slots, columns annotators; cons 1 takes row j for annotator j
        double[] rel = crowds.relevance(new double[][] { { 0.8, 0.2 }, { 0.6, 0.4 } }, 1);
        // Each annotator's own row entry is divided by the other row's entry in its column:
        // annotator 0 gets 0.8/0.6 and annotator 1 gets 0.4/0.2.
        assertArrayEquals(new double[] { 0.8 / 0.6, 0.4 / 0.2 }, rel, 1e-9);
    }

    @Test
    public void anInstanceThatWidensAStringAttributeIsAdded() throws Exception {
        ArrayList<ICAttribute> atts = new ArrayList<>(Arrays.asList(
                new ICAttribute("s", ICAttribute.ICAttType.string, new ArrayList<>(Arrays.asList("a"))),
                new ICAttribute("c", ICAttribute.ICAttType.categorical, new ArrayList<>(Arrays.asList("0", "1")))));
        // Class index 1 makes c the class; the string attribute s lists only "a", so both rows
        // hold value 0 for it.
        ICData d = new ICData(new double[][] { { 0, 0 }, { 0, 1 } }, atts, new ArrayList<>(Arrays.asList(1)));
        // One annotator per instance, giving one label for the single class.
        ICDataCrowds crowds = new ICDataCrowds(new ArrayList<>(d.getInstances()), new double[][][] { { { 0 } }, { { 1 } } });
        ArrayList<ICAttribute> wider = new ArrayList<>(atts);
        wider.set(0, new ICAttribute("s", ICAttribute.ICAttType.string, new ArrayList<>(Arrays.asList("a", "b"))));
        // The added instance is built on a list where s has two string values; its value 1 for s
        // is kept after the add, as asserted below.
        crowds.addInstances(new ArrayList<>(Arrays.asList(new ICInstance(wider, 1, new double[] { 1, 1 }))));
        assertEquals(3, crowds.numInstances());
        assertEquals(1.0, crowds.instance(2).getAttValue(0), 0);
    }
}
