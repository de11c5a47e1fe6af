package selnevo.distributions;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import selnevo.TestData;
import selnevo.estimation.module.assignation.ICCustomAssignationFunctionLearner;
import selnevo.estimation.module.structure.ICCustomModuleNetStructureLearner;
import selnevo.math.ICRandomGenerator;

public class ICModuleNetTest {

    /** Modules {X0,X2} without parents and {X1,X3} with parent X0; members share one table */
    @Test
    public void learnsSharedTablesThenRandomizesThem() throws Exception {
        // Module 0 has no parents and module 1 has parent X0; the assignation puts X0 and X2 in
        // module 0 and X1 and X3 in module 1.
        ICModuleNet net = new ICModuleNet(new ICCustomModuleNetStructureLearner(new int[][] { null, { 0 } }),
                new ICCustomAssignationFunctionLearner(new int[][] { { 0, 2 }, { 1, 3 } }));
        net.estimateFromData(TestData.categorical(new int[] { 2, 2, 2, 2 }, new double[][] {
                { 0, 0, 0, 0 }, { 0, 0, 1, 1 }, { 1, 1, 0, 1 }, { 1, 1, 1, 0 }, { 0, 0, 0, 0 } }));
        double[][][] cpd = net.getCPD();
        // pooled Laplace counts: module A 6 zeros of 10; module B given X0=0: 5 of 6, given X0=1: 1 of 4
        for (int a : new int[] { 0, 2 })
            assertArrayEquals(new double[] { 7 / 12.0, 5 / 12.0 }, cpd[a][0], 1e-9);
        for (int a : new int[] { 1, 3 }) {
            // Given X0=0, (5 + 1) / (6 + 2) = 0.75; given X0=1, (1 + 1) / (4 + 2) = 1/3.
            assertArrayEquals(new double[] { 0.75, 0.25 }, cpd[a][0], 1e-9);
            assertArrayEquals(new double[] { 1 / 3.0, 2 / 3.0 }, cpd[a][1], 1e-9);
        }
        // X3 is in the second assignation group, so its module is 1.
        assertEquals(1, net.moduleOf(net.getAttList().get(3)));
        String dot = net.toDot();
        // The edge leaves X0 and ends on the cluster of module 1 through lhead, not on a single
        // member.
        assertTrue(dot, dot.contains("subgraph cluster0 {\nX0;\nX2;\n}") && dot.contains("X0 -> X1 [lhead=cluster1];"));
        assertEquals(4, net.getSample().length);

        ICRandomGenerator.setSeed(5);
        net.randomizeParameters();
        cpd = net.getCPD();
        assertEquals(2, cpd[3].length);
        // Members of one module must still share the same table after randomizing, so the
        // tolerance is zero.
        assertArrayEquals(cpd[1][1], cpd[3][1], 0);
        assertEquals(1.0, cpd[3][1][0] + cpd[3][1][1], 1e-9);
        // The randomized table must replace the learned 0.75.
        assertNotEquals(0.75, cpd[1][0][0], 1e-9);
        // the generator keeps its seed: the next call draws other tables, the same seed the same ones
        net.randomizeParameters();
        assertFalse(Arrays.deepEquals(cpd, net.getCPD()));
        ICRandomGenerator.setSeed(5);
        net.randomizeParameters();
        assertTrue(Arrays.deepEquals(cpd, net.getCPD()));
    }
}
