/*
 * Tests the DAG structure learners on seeded binary data whose generating links are known: C0
 * drives X0 and C1, and C1 drives X2 and X3. It covers a custom DAG, three Markov-blanket searches
 * around X4, multi-dimensional filter learners, and wrapper searches that also run with some class
 * values missing. Parent lists are indexed by child, and null means no parents. The shape helper
 * checks the multi-dimensional rules: a class has only class parents, no parent is repeated, each
 * feature has at most maxF feature parents, and the two classes are linked one way or the other.
 */
package selnevo.estimation.dag;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICLink;
import selnevo.math.ICRandomGenerator;

public class StructureLearnersTest {

    /** C0 = X4 random, C1 = X5 a noisy copy of C0; X0 follows C0, X2 and X3 follow C1, X1 is noise */
    private static ICData data(int n) throws Exception {
        Random r = new Random(5);
        double[][] rows = new double[n][];
        for (int i = 0; i < n; i++) {
            // C1 flips C0 with probability 1/5.
            int c0 = r.nextInt(2), c1 = r.nextInt(5) == 0 ? 1 - c0 : c0;
            // X0 flips C0 with probability 1/8, X1 is a fair coin, and X2 and X3 each flip C1 with
            // probability 1/8.
            rows[i] = new double[] { r.nextInt(8) == 0 ? 1 - c0 : c0, r.nextInt(2),
                    r.nextInt(8) == 0 ? 1 - c1 : c1, r.nextInt(8) == 0 ? 1 - c1 : c1, c0, c1 };
        }
        return TestData.categorical(new int[] { 2, 2, 2, 2, 2, 2 }, rows);
    }

    private static ICData md(int n) throws Exception {
        ICData d = data(n);
        d.setClassIndexes(new int[] { 4, 5 });
        return d;
    }

    private static boolean has(int[] parents, int p) {
        return parents != null && Arrays.stream(parents).anyMatch(x -> x == p);
    }

    /** Classes get only class parents, no parent is listed twice, a feature has at most maxF feature parents */
    private static void assertMDShape(int[][] pl, int maxF) {
        for (int a = 0; a < pl.length; a++) {
            if (pl[a] == null) continue;
            // A distinct count equal to the list length means no parent is listed twice.
            assertEquals(Arrays.deepToString(pl), pl[a].length, Arrays.stream(pl[a]).distinct().count());
            // Indices below 4 are features; 4 and 5 are the classes.
            long features = Arrays.stream(pl[a]).filter(p -> p < 4).count();
            assertTrue(Arrays.deepToString(pl), a < 4 ? features <= maxF : features == 0);
        }
        assertTrue(Arrays.deepToString(pl), has(pl[5], 4) || has(pl[4], 5));
    }

    @Test
    public void customDagHasTheGivenLinksAndRefusesACycle() throws Exception {
        // Three attributes are used, as the expected parent list of length 3 shows.
        ICData d = TestData.copy(5, 1);
        ArrayList<ICLink> links = new ArrayList<>(Arrays.asList(new ICLink(0, 2, true), new ICLink(1, 2, true)));
        // Links 0→2 and 1→2 give node 2 the parents {0, 1} and leave the others null.
        assertArrayEquals(new int[][] { null, null, { 0, 1 } }, new ICCustomDAGLearner(links).learnStructure(d).getParentList());
        try {
            // The links 0→1, 1→2 and 2→0 close a cycle, so an ICParameterException mentioning
            // cycles is expected.
            new ICCustomDAGLearner(new int[][] { { 0, 1 }, { 1, 2 }, { 2, 0 } }).learnStructure(d);
            fail("a cycle was accepted");
        } catch (ICParameterException e) {
            assertTrue(e.getMessage().contains("cycles"));
        }
    }

    @Test
    public void markovBlanketSearchesAroundTheTargetFindItsBlanket() throws Exception {
        ICData d = data(200);
        d.setClassIndex(4);
        int[][][] found = { new ICMBStructureLearnerPCMB().learnXXStructure(d).getParentList(),
                new ICMBStructureLearnerRPC().learnXXStructure(d).getParentList(),
                new ICMBStructureLearnerRPCtoMB().learnXXStructure(d).getParentList() };
        for (int[][] pl : found) {
            String s = Arrays.deepToString(pl);
            // X0 and C1 must be children of the target X4. X4 itself and the noise X1 get no
            // parents.
            assertTrue(s, has(pl[0], 4) && has(pl[5], 4) && pl[1] == null && pl[4] == null);
            // The noise attribute X1 must not be a parent of any node.
            for (int[] parents : pl) assertFalse(s, has(parents, 1));
        }
    }

    @Test
    public void markovBlanketSearchesTakeWeightedInstances() throws Exception {
        ICData d = data(200);
        d.setClassIndex(4);
        // With every row weighted 2, the X4→X0 link must still be found.
        for (int i = 0; i < d.numInstances(); i++) d.instance(i).setWeight(2);
        for (ICDAGStructureLearner l : new ICDAGStructureLearner[] { new ICMBStructureLearnerPCMB(),
                new ICMBStructureLearnerRPC(), new ICMBStructureLearnerRPCtoMB() }) {
            int[][] pl = l.learnStructure(d).getParentList();
            assertTrue(Arrays.deepToString(pl), has(pl[0], 4));
        }
    }

    @Test
    public void filterLearnersLinkEachClassToTheFeaturesThatFollowIt() throws Exception {
        ICData d = md(200);
        int[][] nb = new ICMDnBStructureLearner().learnStructure(d).getParentList();
        // Naive Bayes gives every feature both classes as parents and leaves the classes
        // parentless.
        for (int f = 0; f < 4; f++) assertArrayEquals(new int[] { 4, 5 }, nb[f]);
        assertNull(nb[4]);
        assertNull(nb[5]);
        // at most one class parent per feature: the true structure
        assertArrayEquals(new int[][] { { 4 }, null, { 5 }, { 5 }, null, { 4 } },
                new ICMDjkDBFilter(1, 1, true).learnStructure(d).getParentList());
        int[][] tan = new ICMDTANfiStrLearner().learnStructure(d).getParentList();
        assertMDShape(tan, 1);
        // The true class links must appear and the noise X1 must get no class parent.
        assertTrue(Arrays.deepToString(tan), has(tan[0], 4) && has(tan[2], 5) && has(tan[3], 5) && !has(tan[1], 4) && !has(tan[1], 5));
    }

    @Test
    public void naiveBayesLinksAClassThatIsNotLast() throws Exception {
        ICData d = TestData.copy(20, 1);
        d.setClassIndexes(new int[] { 0 });
        // With the class at index 0, the features 1 and 2 each get parent 0.
        assertArrayEquals(new int[][] { null, { 0 }, { 0 } }, new ICMDnBStructureLearner().learnStructure(d).getParentList());
    }

    @Test
    public void wrapperLearnersGiveMDTanShapes() throws Exception {
        ICData d = md(100);
        // Fixing the shared generator's seed makes the wrapper results repeat from one run to the
        // next.
        ICRandomGenerator.setSeed(1);
        assertMDShape(new ICMDTANStructureLearner().learnStructure(d).getParentList(), 1);
        assertMDShape(new ICvgMDTANStructureLearner().learnStructure(d).getParentList(), 1);
        // semi-supervised: every third row has no class values
        for (int i = 0; i < d.numInstances(); i += 3) {
            d.instance(i).setAttValue(4, Double.NaN);
            d.instance(i).setAttValue(5, Double.NaN);
        }
        assertMDShape(new ICMDjkWrapperSearch(1, 2, false, 1).learnStructure(d).getParentList(), 2);
        // with classes as parents, the two class links of the start already use up k = 1
        assertMDShape(new ICMDjkWrapperSearch(1, 1, true, 0).learnStructure(d).getParentList(), 0);
    }
}
