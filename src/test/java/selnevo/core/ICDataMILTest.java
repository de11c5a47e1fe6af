/*
 * Tests the bag datasets ICDataMIL and ICDataLProbabilities on eight rows of one alternating
 * binary feature and a binary class. When built from data, both start with four bags of two rows.
 * When read from ARFF, ICDataMIL starts with bags of 3, 3 and 2. The tests rebag with
 * stratifiedBags and randomBags and check that the bags stay contiguous, start where the previous
 * one ended and cover all eight rows. They also check subsets, exact and approximated label
 * proportions, filtering, adding a bag, adding and deleting instances with their effect on
 * proportions, and an entropy that skips an empty class value.
 */
package selnevo.core;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selnevo.TestData;

/** The bag datasets ICDataMIL and ICDataLProbabilities, and their bagging methods. */
public class ICDataMILTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 8 rows (X0, class X1); the classes are 0,0,0, 1,0,1, 0,0 */
    private static ICData data() throws Exception {
        double[] c = { 0, 0, 0, 1, 0, 1, 0, 0 };
        double[][] rows = new double[c.length][];
        // X0 alternates 0, 1 by row index.
        for (int i = 0; i < c.length; i++) rows[i] = new double[] { i % 2, c[i] };
        ICData d = TestData.categorical(new int[] { 2, 2 }, rows);
        d.setClassIndex(1);
        return d;
    }

    @Test
    public void milFromArffHasBagsOfThreeAndUnlabelsThePositiveBags() throws Exception {
        File f = tmp.newFile("mil.arff");
        Files.writeString(f.toPath(), data().toString());
        ICDataMIL d = new ICDataMIL(f.getPath(), new int[] { 1 });
        // The ARFF rows are grouped into bags 0–2, 3–5 and 6–7.
        assertEquals(3, d.numBags());
        assertEquals(6, d.getBag(2).getFirst());
        assertEquals(2, d.getBag(2).length());
        // Bag 0 holds rows 0–2, all of class 0, so it is negative. Bag 1 holds row 3, of class 1,
        // so its label is 1.
        assertFalse(d.getBag(0).isPositive());
        assertEquals(1.0, d.getBag(1).getLabel(), 0);
        ICData semi = d.toSemiSupervised();
        assertEquals(8, semi.numInstances());
        // Rows of negative bags keep class 0. Rows 3 and 4 of the positive bag 1 become missing.
        // Row 7 sits in bag 2, whose classes are 0 and 0, so it keeps 0.
        assertEquals(0.0, semi.instance(2).getAttValue(1), 0);
        assertTrue(semi.instance(3).isMissing(1) && semi.instance(4).isMissing(1));
        assertEquals(0.0, semi.instance(7).getAttValue(1), 0);
    }

    /**
     * The test fails rather than hangs if rebagging does not end within 10 seconds.
     */
    @Test(timeout = 10000)
    public void milFromDataRebagsStratifiedRandomlyAndBySubset() throws Exception {
        ICDataMIL d = new ICDataMIL(data());
        assertEquals(4, d.numBags());
        assertEquals(2, d.getBag(3).length());

        d.stratifiedBags(2);
        // Two bags of four rows each are expected, and each must hold a class-1 row.
        assertEquals(2, d.numBags());
        assertEquals(4, d.getBag(1).getFirst());
        assertTrue(d.getBag(0).isPositive() && d.getBag(1).isPositive());

        d.randomBags(0, 3, 1);
        int covered = 0;
        for (ICBagMIL b : d.getBagList()) {
            assertEquals(covered, b.getFirst());
            // The random bags are expected to be 1 to 4 rows long.
            assertTrue(b.length() >= 1 && b.length() <= 4);
            covered += b.length();
        }
        // The bag lengths must add up to all 8 rows with no gap.
        assertEquals(8, covered);

        ICDataMIL sub = d.subSet(new ArrayList<>(Arrays.asList(d.numBags() - 1)));
        assertEquals(1, sub.numBags());
        assertEquals(d.getBag(d.numBags() - 1).length(), sub.numInstances());
        // The last bag ends at the last row, so the subset's last instance equals row 7.
        assertArrayEquals(d.instance(7).getInstanceValues(), sub.instance(sub.numInstances() - 1).getInstanceValues(), 0);
    }

    @Test
    public void labelProbabilityBagsGiveExactAndApproximatedProportions() throws Exception {
        ICDataLProbabilities d = new ICDataLProbabilities(data());
        assertEquals(4, d.numBags());
        ICAttribute cls = d.attribute(1);
        ICBagLProbabilities bag = d.getBag(1);
        assertEquals(2, bag.getFirst());
        bag.exactLabelProbabilities(cls);
        // Bag 1 holds rows 2 and 3, with classes 0 and 1, giving proportions 0.5 and 0.5.
        assertEquals(Arrays.asList(0.5, 0.5), bag.getLabelProbabilities());
        bag.approximatedLabelProbabilities(cls);
        ArrayList<Double> p = bag.getLabelProbabilities();
        assertEquals(2, p.size());
        // The approximated proportions must still sum to 1.
        assertEquals(1.0, p.get(0) + p.get(1), 1e-9);

        d.filterInstances(new ArrayList<>(Arrays.asList(3)), true);
        assertEquals(3, d.numBags());
        // Filtering removes two rows and one bag: 8 rows become 6 and 4 bags become 3, while bag 1
        // still starts at row 2.
        assertEquals(6, d.numInstances());
        assertEquals(1.0, d.instance(3).getAttValue(0), 0);
        assertEquals(2, d.getBag(1).getFirst());
    }

    @Test
    public void anAddedLabelProbabilityBagIsListed() throws Exception {
        ICDataLProbabilities d = new ICDataLProbabilities(data());
        d.addBag(new ArrayList<>(data().getInstances().subList(0, 3)));
        assertEquals(5, d.numBags());
        // The new bag is appended after the 8 existing rows, so it starts at index 8 and is 3 rows
        // long.
        assertEquals(8, d.getBag(4).getFirst());
        assertEquals(3, d.getBag(4).length());
    }

    @Test
    public void labelProbabilityDataRebagsStratifiedAndRandomly() throws Exception {
        ICDataLProbabilities d = new ICDataLProbabilities(data());
        d.stratifiedBags(2);
        assertEquals(2, d.numBags());
        assertEquals(4, d.getBag(1).getFirst());
        d.getBag(1).exactLabelProbabilities(d.attribute(1));
        // Bag 1 holds rows 4–7, one of them class 1, so the proportions are 3/4 and 1/4.
        assertEquals(Arrays.asList(0.75, 0.25), d.getBag(1).getLabelProbabilities());

        d.randomBags(0, 3, 1);
        int covered = 0;
        for (ICBagLProbabilities b : d.getBagList()) {
            assertEquals(covered, b.getFirst());
            covered += b.length();
        }
        assertEquals(8, covered);
    }

    @Test
    public void anInstanceAddedToOrDeletedFromABagIsCountedInItsProportions() throws Exception {
        ICDataLProbabilities d = new ICDataLProbabilities(data());
        d.stratifiedBags(2);
        d.getBag(1).exactLabelProbabilities(d.attribute(1));
        ICInstance one = new ICInstance(d.instance(0));
        one.setAttValue(1, 1);
        d.setInstanceBag(one, 1);
        // A copy of row 0 relabelled to class 1 joins bag 1, making 3 of 5 rows class 0 and 2 of 5
        // class 1: 0.6 and 0.4.
        assertEquals(Arrays.asList(0.6, 0.4), d.getBag(1).getLabelProbabilities());
        d.delInstance(d.getBag(1).getFirst(), 1);
        // After deleting the bag's first row the proportions return to 3/4 and 1/4, so the removed
        // row counted as class 1.
        assertEquals(Arrays.asList(0.75, 0.25), d.getBag(1).getLabelProbabilities());
        assertEquals(4, d.getBag(1).length());
    }

    @Test
    public void entropyLeavesOutAnEmptyClass() throws Exception {
        double[][] rows = { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } };
        ICData d = TestData.categorical(new int[] { 2, 3 }, rows);
        d.setClassIndex(1);
        // Class values 0 and 1 have two rows each and value 2 has none. The entropy is −2 × 0.5 ×
        // log10 0.5 = log10 2, with no term for the empty value.
        assertEquals(Math.log10(2), new ICDataMILlp(d).entropy(), 1e-12);
    }
}
