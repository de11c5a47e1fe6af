/*
 * Exercises the bag splitters and the bagging methods of ICDataMILlp on small rows whose class
 * alternates. After each split, assertContiguous checks that the bags tile the instances in order,
 * with no gaps or overlaps. The last test chains randomBags, merge and join on one dataset and
 * compares bag counts before and after.
 */
package selnevo.bagsplit;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICBagMILlp;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;

/** The bag splitters no program uses and the bagging methods of ICDataMILlp under them. */
public class ICBagSplitterTest {

    /** n rows of X0 and the class X1, which alternates 0,1,0,1,... */
    private static ICDataMILlp data(int n) throws Exception {
        double[][] rows = new double[n][];
        // For n = 10, X0 is 1 at rows 0, 3, 6 and 9, and the classes run 0,1,0,1,...
        for (int i = 0; i < n; i++) rows[i] = new double[] { i % 3 == 0 ? 1 : 0, i % 2 };
        ICData d = TestData.categorical(new int[] { 2, 2 }, rows);
        d.setClassIndex(1);
        return new ICDataMILlp(d);
    }

    /**
     * Each bag must start where the previous one ended, and together they must cover every
     * instance.
     */
    private static void assertContiguous(ICDataMILlp d) {
        int covered = 0;
        for (ICBagMILlp b : d.getBagList()) {
            assertEquals(covered, b.getFirst());
            covered += b.length();
        }
        assertEquals(d.numInstances(), covered);
    }

    @Test
    public void basicSplitterCutsConsecutiveBagsOfTheGivenSize() throws Exception {
        ICDataMILlp d = data(10);
        // split returns the same object it changed; 10 rows in bags of 3 give 3, 3, 3 and 1.
        assertSame(d, new ICBagSplitterBasic(0, 3).split(d));
        assertEquals(4, d.numBags());
        // Rows 0 to 2 have the classes 0, 1, 0, giving the distribution [2, 1].
        assertEquals(Arrays.asList(2, 1), d.getBag(0).getTagsDist());
        assertEquals(1, d.getBag(3).length());
    }

    @Test
    public void stratifiedSplittersSpreadEachClassOverTheBags() throws Exception {
        // Five rows per class over two bags: bag 0 takes 3 of class 0 and 2 of class 1.
        ICDataMILlp d = new ICBagSplitterStratified(2).split(data(10));
        assertEquals(2, d.numBags());
        assertEquals(Arrays.asList(3, 2), d.getBag(0).getTagsDist());
        assertEquals(Arrays.asList(2, 3), d.getBag(1).getTagsDist());
        assertContiguous(d);

        // Bags of 4 over 10 rows make 3 bags.
        d = new ICBagSplitterStratifiedBS(4).split(data(10));
        assertEquals(3, d.numBags());
        assertEquals(4, d.getBag(0).length());
        assertContiguous(d);
    }

    @Test
    public void randomBagsThenMergeAndJoinKeepTheBagsContiguous() throws Exception {
        ICDataMILlp d = data(9);
        d.randomBags(0, 3, 1);
        for (ICBagMILlp b : d.getBagList()) assertTrue(b.length() <= 4);
        assertContiguous(d);

        int bags = d.numBags();
        ICDataMILlp other = data(4);
        // merge returns a new dataset and leaves d at its 9 rows.
        ICDataMILlp merged = d.merge(other);
        assertEquals(13, merged.numInstances());
        assertEquals(bags + 2, merged.numBags());
        assertContiguous(merged);
        assertEquals(9, d.numInstances());

        // join, unlike merge, appends to d itself.
        d.join(other);
        assertEquals(13, d.numInstances());
        assertEquals(bags + 2, d.numBags());
        assertContiguous(d);
        assertEquals(Arrays.asList(1, 1), d.getBag(bags + 1).getTagsDist());
    }
}
