/*
 * Checks attribute filters on a two-row categorical set whose class is X2. It covers keeping or
 * removing columns with the class index following, equal-frequency discretization into one bin,
 * and products of attribute groups merged into one joint attribute.
 */
package selnevo.filtering.attribute;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.filtering.discretization.ICFreqDiscretizer;

public class ICAttributeFiltersTest {

    private static ICData data() throws Exception {
        ICData d = TestData.categorical(new int[] { 2, 3, 2, 4 }, new double[][] { { 1, 2, 0, 3 }, { 0, 1, 1, 0 } });
        d.setClassIndexes(new int[] { 2 });
        return d;
    }

    @Test
    public void keepsOrRemovesColumnsAndTheClassFollows() throws Exception {
        ICData d = data();
        // With false, columns 3 and 2 are kept in data order (X2, then X3), so the class lands at
        // index 0.
        ICData kept = new ICFilterAttributes(new int[] { 3, 2 }, false).filter(d);
        assertEquals(2, kept.numAttributes());
        assertEquals("X2", kept.attribute(0).getName());
        assertEquals(Arrays.asList(0), kept.getClassIndexes());
        assertArrayEquals(new double[] { 0, 3 }, kept.instance(0).getInstanceValues(), 0);

        // Removing X0 moves the class from 2 to 1; the checks after it show the input data keeps
        // its four columns and values.
        ICData removed = new ICFilterAttributes(new int[] { 0 }, true).filter(d);
        assertEquals(3, removed.numAttributes());
        assertEquals(Arrays.asList(1), removed.getClassIndexes());
        assertEquals(4, d.numAttributes());
        assertArrayEquals(new double[] { 1, 2, 0, 3 }, d.instance(0).getInstanceValues(), 0);
    }

    @Test
    public void oneFrequencyBinGivesASingleInterval() throws Exception {
        // The binary X0 becomes the second column, behind a numeric N inserted at index 0.
        ArrayList<ICAttribute> atts = new ArrayList<>(data().getAttList().subList(0, 1));
        atts.add(0, new ICAttribute("N", ICAttribute.ICAttType.numeric));
        ICData d = new ICData(new double[][] { { 0.5, 1 }, { 2.5, 0 }, { 1.5, 1 } }, atts, null);
        // A single frequency bin maps every value of N to interval 0.
        ICData out = new ICFreqDiscretizer(d, new int[] { 0 }, 1, false).discretize(d, false);
        assertEquals(1, out.attribute(0).getAttCardinality());
        assertEquals(0, out.instance(1).getAttValue(0), 0);
    }

    @Test
    public void productsGiveTheJointIndexFirstAttributeMostSignificant() throws Exception {
        // Groups {X2} and {X0, X1}; the second becomes one attribute with 2 × 3 = 6 values.
        ICData p = new ICAttributeProduct(new int[][] { { 2 }, { 0, 1 } }).filter(data());
        assertEquals("X2", p.attribute(0).getName());
        assertEquals(6, p.attribute(1).getAttCardinality());
        // Row 0 has X0=1 and X1=2, giving 1·3+2 = 5; row 1 gives 0·3+1 = 1.
        assertArrayEquals(new double[] { 0, 1 * 3 + 2 }, p.instance(0).getInstanceValues(), 0);
        assertArrayEquals(new double[] { 1, 0 * 3 + 1 }, p.instance(1).getInstanceValues(), 0);
    }
}
