/*
 * Builds 300 rows of four binary variables in which X1 and X3 are noisy copies of X0 and X2, then
 * learns a multi-dimensional classifier over those two classes. It checks that one instance's
 * joint class distribution has 4 entries summing to 1, that bulk and per-instance predictions
 * agree, and that both classes are right together often enough.
 */
package selnevo.classification.supervised.multidimensional;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICData;

public class ICMDAdHocTest {

    @Test
    public void learnsAndClassifiesTwoClassVariables() throws Exception {
        // X0 and X2 random; the classes X1 and X3 are noisy copies of them
        Random r = new Random(4);
        // Seeding Random with 4 makes the generated rows the same on every run.
        double[][] rows = new double[300][];
        for (int i = 0; i < rows.length; i++) {
            int x0 = r.nextInt(2), x2 = r.nextInt(2);
            // Each class copies its attribute and flips it when nextInt(10) returns 0, that is
            // with probability 1/10.
            rows[i] = new double[] { x0, r.nextInt(10) == 0 ? 1 - x0 : x0, x2, r.nextInt(10) == 0 ? 1 - x2 : x2 };
        }
        ICData data = TestData.categorical(new int[] { 2, 2, 2, 2 }, rows);
        data.setClassIndexes(new int[] { 1, 3 });
        ICMDAdHoc model = new ICMDAdHoc(2, null);
        model.learn(data);

        double[] joint = model.jointClassDistribution(data.instance(0));
        // Two binary classes give 2 × 2 = 4 joint class values.
        assertEquals(4, joint.length);
        double sum = 0;
        for (double p : joint) sum += p;
        assertEquals(1.0, sum, 1e-9);

        ICData predicted = new ICData(data);
        model.classify(predicted);
        int right = 0;
        for (int i = 0; i < data.numInstances(); i++) {
            double[] values = model.classify(data.instance(i));
            assertEquals(2, values.length);
            assertArrayEquals(predicted.getClassLabels(i), values, 0);
            if (values[0] == data.instance(i).getAttValue(1) && values[1] == data.instance(i).getAttValue(3)) right++;
        }
        // A row counts only when both class values match; with 300 rows the bar is 240.
        assertTrue("right " + right, right >= 0.8 * data.numInstances());
    }
}
