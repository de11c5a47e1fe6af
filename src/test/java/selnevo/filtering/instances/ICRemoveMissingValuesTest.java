/*
 * Compares the two outputs of the missing-value filter over columns 0 and 1 on five rows, in both
 * the any-missing and the all-missing modes. It also checks that the input data keeps all its
 * rows.
 */
package selnevo.filtering.instances;

import static org.junit.Assert.*;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICData;

public class ICRemoveMissingValuesTest {

    @Test
    public void filterNoMissingKeepsTheRowsThatFilterRemoves() throws Exception {
        double n = Double.NaN;
        ICData d = TestData.categorical(new int[] { 2, 2, 2 },
                new double[][] { { 0, 1, 0 }, { n, 1, 0 }, { 1, n, n }, { 1, 0, 1 }, { n, n, 1 } });
        // With true, a row counts as missing when any of columns 0 and 1 is NaN: rows 1, 2 and 4.
        // filterNoMissing returns those 3 rows, and filter keeps rows 0 and 3.
        ICRemoveMissingValues any = new ICRemoveMissingValues(new int[] { 0, 1 }, true);
        ICData missing = any.filterNoMissing(d);
        assertEquals(3, missing.numInstances());
        assertEquals(1.0, missing.instance(1).getAttValue(0), 0);
        assertEquals(2, any.filter(d).numInstances());
        // With false, only row 4 has both columns missing; its X2 is 1.
        ICData allMissing = new ICRemoveMissingValues(new int[] { 0, 1 }, false).filterNoMissing(d);
        assertEquals(1, allMissing.numInstances());
        assertEquals(1.0, allMissing.instance(0).getAttValue(2), 0);
        assertEquals(5, d.numInstances());
    }
}
