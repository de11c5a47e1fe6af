/*
 * Tests a Bayesian network with the fixed structure X0 -> X2 <- X1, learnt from generated data. It
 * covers DOT and XML BIF export, a save-and-load round trip of two networks through a temporary
 * file, and random parameter draws tied to the shared seeded generator. It also learns the
 * structure from one dataset and the tables from another. CPDs are indexed as
 * getCPD()[attribute][parent configuration][value].
 */
package selnevo.distributions;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICData;
import selnevo.estimation.dag.ICCustomDAGLearner;
import selnevo.math.ICRandomGenerator;
import selnevo.parsers.ICBIFXMLParser;

public class ICBNetTest {

    /** X0 -> X2 <- X1 over TestData.copy, learnt with the Laplace prior */
    private static ICBNet net(ICData data) throws Exception {
        // Each pair is an arc {from, to}, so both arcs point into X2.
        ICBNet net = new ICBNet(new ICCustomDAGLearner(new int[][] { { 0, 2 }, { 1, 2 } }));
        net.estimateFromData(data);
        return net;
    }

    /**
     * Checks the shape at each level before the values, so a table with a missing parent
     * configuration fails on its length.
     */
    private static void assertSameCPD(double[][][] expected, double[][][] actual) {
        assertEquals(expected.length, actual.length);
        for (int a = 0; a < expected.length; a++) {
            assertEquals(expected[a].length, actual[a].length);
            for (int p = 0; p < expected[a].length; p++)
                assertArrayEquals(expected[a][p], actual[a][p], 1e-12);
        }
    }

    @Test
    public void exportsToDotAndToBifText() throws Exception {
        ICBNet net = net(TestData.copy(50, 1));
        net.setName("n");
        // The DOT text lists the arcs one per line, in the order they were given.
        assertEquals("digraph n{\nX0->X2;\nX1->X2;\n}", net.toDot());
        String xml = net.toString();
        assertTrue(xml, xml.contains("<NAME>n</NAME>"));
        assertTrue(xml, xml.contains("<FOR>X2</FOR>"));
        assertTrue(xml, xml.contains("<GIVEN>X0</GIVEN>"));
        assertTrue(xml, xml.contains("<GIVEN>X1</GIVEN>"));
        // X0 has no parents and so one configuration; its BIF table is the two probabilities, each
        // followed by a space.
        assertTrue(xml, xml.contains("<TABLE>" + net.getCPD()[0][0][0] + " " + net.getCPD()[0][0][1] + " </TABLE>"));
    }

    @Test
    public void bifFileGivesBackTheSameNetworks() throws Exception {
        ICBNet a = net(TestData.copy(50, 1)), b = net(TestData.xor(40, 2));
        b.setName("second");
        // The file is removed when the JVM exits, so a failed assertion leaves no file behind.
        File f = File.createTempFile("net", ".xbif");
        f.deleteOnExit();
        ICBIFXMLParser.saveFile(new ICBNet[] { a, b }, f.getPath());
        ArrayList<ICBNet> loaded = ICBIFXMLParser.loadFile(f.getPath());
        assertEquals(2, loaded.size());
        for (int i = 0; i < 2; i++) {
            ICBNet original = i == 0 ? a : b, back = loaded.get(i);
            assertEquals(original.getName(), back.getName());
            // A result of 1 from compareStructure is taken to mean the loaded arcs match the saved
            // parent list.
            assertEquals(1, back.compareStructure(original.getParentList()));
            assertSameCPD(original.getCPD(), back.getCPD());
            // Each log-probability is checked on a fresh instance built from the same generator
            // that trained that network.
            ICData data = i == 0 ? TestData.copy(5, 3) : TestData.xor(5, 3);
            assertEquals(original.getLogProbability(data.instance(0)), back.getLogProbability(data.instance(0)), 1e-9);
        }
    }

    @Test
    public void randomParametersKeepTheShapeAndSumToOne() throws Exception {
        ICBNet net = net(TestData.copy(50, 1));
        double[][][] learnt = net.getCPD();
        ICRandomGenerator.setSeed(5);
        net.randomizeParameters();
        double[][][] random = net.getCPD();
        // X2 has two binary parents, giving 2 × 2 = 4 parent configurations.
        assertEquals(4, random[2].length);
        boolean changed = false;
        for (int a = 0; a < random.length; a++)
            for (int p = 0; p < random[a].length; p++) {
                assertEquals(2, random[a][p].length);
                assertEquals(1.0, random[a][p][0] + random[a][p][1], 1e-9);
                // changed turns true as soon as any first entry differs from the learnt table.
                changed |= random[a][p][0] != learnt[a][p][0];
            }
        assertTrue(changed);
        // the generator keeps its seed: the next call draws other tables, the same seed the same ones
        net.randomizeParameters();
        assertFalse(Arrays.deepEquals(random, net.getCPD()));
        ICRandomGenerator.setSeed(5);
        net.randomizeParameters();
        assertTrue(Arrays.deepEquals(random, net.getCPD()));
        // One sampled value is returned for each of the three variables.
        assertEquals(3, net.getSample().length);
    }

    @Test
    public void parametersComeFromTheSecondData() throws Exception {
        ICData other = TestData.categorical(new int[] { 2, 2, 2 },
                new double[][] { { 1, 0, 1 }, { 1, 1, 1 }, { 1, 0, 0 } });
        ICBNet net = new ICBNet(new ICCustomDAGLearner(new int[][] { { 0, 2 } }));
        // The structure comes from the first dataset; the tables are counted on other, where X0 is
        // 1 in all three rows.
        net.estimateFromDifferentData(TestData.copy(50, 1), other);
        // With add-one smoothing, X0's table is (0+1)/(3+2) = 0.2 and (3+1)/5 = 0.8.
        assertArrayEquals(new double[] { 0.2, 0.8 }, net.getCPD()[0][0], 1e-9);
        // X2 given X0=1: counts 1 and 2 with the Laplace prior
        assertArrayEquals(new double[] { 0.4, 0.6 }, net.getCPD()[2][1], 1e-9);
    }
}
