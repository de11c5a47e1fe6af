/*
 * Runs the three demo programs to completion and checks how OneMax, ZeroMax and Plateau score
 * hand-built individuals. Values are label indices, so whether an index means one or zero depends
 * on each attribute's own label order.
 */
package selnevo.optimization.examples;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import selnevo.Programs;
import selnevo.core.ICAttribute;
import selnevo.core.ICInstance;

public class ExamplesTest {

    @Test
    public void theThreeDemosRunTheirEDAToTheEnd() throws Exception {
        // Each demo is expected to produce an empty string from Programs.run.
        assertEquals("", Programs.run(OneMax.class));
        assertEquals("", Programs.run(ZeroMax.class));
        assertEquals("", Programs.run(Plateau.class));
    }

    @Test
    public void theProblemsScoreTheOnesZerosAndBlocks() throws Exception {
        ArrayList<String> values = new ArrayList<>(Arrays.asList("1", "0"));
        ArrayList<ICAttribute> atts = new ArrayList<>();
        for (int i = 0; i < 6; i++) atts.add(new ICAttribute("X" + i, ICAttribute.ICAttType.categorical, values));
        // 1,1,1,0,1,1 (the value index of "1" is 0)
        ICInstance ind = new ICInstance(atts, new double[] { 0, 0, 0, 1, 0, 0 });
        // evaluate echoes its second argument in slot 0 and puts the score in slot 1. Here there
        // are five ones and one zero, and of the blocks 1,1,1 and 0,1,1 only the first is all
        // ones.
        assertArrayEquals(new double[] { 7, 5 }, new ICOneMax().evaluate(ind, 7), 0);
        assertArrayEquals(new double[] { 7, 1 }, new ICZeroMax().evaluate(ind, 7), 0);
        assertArrayEquals(new double[] { 7, 1 }, new ICPlateau().evaluate(ind, 7), 0);
        // A score of 3 against 2 gives -1, so the higher slot-1 score orders first.
        assertEquals(-1, new ICOneMax().compare(new double[] { 0, 3 }, new double[] { 1, 2 }));
    }

    @Test
    public void eachValueIsReadFromItsOwnAttribute() throws Exception {
        ArrayList<ICAttribute> atts = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            atts.add(new ICAttribute("X" + i, ICAttribute.ICAttType.categorical, new ArrayList<>(i < 2 ? Arrays.asList("1", "0") : Arrays.asList("0", "1"))));
        // 1,1,1: X2 lists "0" first, so its "1" has value index 1
        ICInstance ind = new ICInstance(atts, new double[] { 0, 0, 1 });
        // All three bits are ones: three for OneMax, none for ZeroMax, and the single block 1,1,1
        // for Plateau.
        assertArrayEquals(new double[] { 7, 3 }, new ICOneMax().evaluate(ind, 7), 0);
        assertArrayEquals(new double[] { 7, 0 }, new ICZeroMax().evaluate(ind, 7), 0);
        assertArrayEquals(new double[] { 7, 1 }, new ICPlateau().evaluate(ind, 7), 0);
    }
}
