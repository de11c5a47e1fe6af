/*
 * Loads a four-row ARFF text through the parser and checks instance filtering, instance adding and
 * attribute removal on the result. It includes how class indexes shift when columns in front of
 * them are removed.
 */
package selnevo.core;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import selnevo.parsers.ICArffParser;

public class ICDataTest {

    /**
     * Column a holds 1 to 4, so its value identifies which original row an instance came from.
     */
    private static ICData data() throws Exception {
        return ICArffParser.load(new StringReader("@relation r\n@attribute a numeric\n@attribute b {x,y}\n"
                + "@attribute c {0,1}\n@attribute d numeric\n@data\n1,x,0,10\n2,y,1,20\n3,x,1,30\n4,y,0,40\n"));
    }

    @Test
    public void filterInstancesRemovesOrKeepsTheListedPositions() throws Exception {
        ICData d = data();
        ICInstance third = d.instance(2);
        // With true the listed positions 3 and 0 are removed, whatever their order; the old
        // position 2 moves to 1 as the same object.
        d.filterInstances(new ArrayList<>(Arrays.asList(3, 0)), true);
        assertEquals(2, d.numInstances());
        assertSame(third, d.instance(1));

        ICData k = data();
        // With false positions 3 and 1 are kept, and the result is in data order (a=2, then a=4)
        // even though 3 is listed first.
        k.filterInstances(new ArrayList<>(Arrays.asList(3, 1)), false);
        assertEquals(2.0, k.instance(0).getAttValue(0), 0);
        assertEquals(4.0, k.instance(1).getAttValue(0), 0);

        // After the removal, d's first instance is the row with a=2, so the appended instance has
        // a=2 too.
        k.addInstances(new ArrayList<>(Arrays.asList(new ICInstance(d.instance(0)))));
        assertEquals(3, k.numInstances());
        assertEquals(2.0, k.instance(2).getAttValue(0), 0);
    }

    @Test
    public void removedAttributesTakeTheClassIndexesAlong() throws Exception {
        ICData d = data();
        d.setClassIndexes(new int[] { 1, 3 });
        // Removing a and b drops class b from the class list and moves class d from index 3 to 1;
        // row 1 then holds c=1 and d=20.
        d.removeAttributes(new int[] { 0, 1 });
        assertEquals(2, d.numAttributes());
        assertEquals(Arrays.asList(1), d.getClassIndexes());
        assertEquals("d", d.attribute(1).getName());
        assertArrayEquals(new double[] { 1, 20 }, d.instance(1).getInstanceValues(), 0);
    }
}
