/*
 * Tests feature subset selection on 200 seeded rows. The class is X4, X0 and X3 are noisy copies
 * of it, X1 copies X0 and X2 is noise. Two policy searches with a CFS score, and the forward and
 * backward ICLocalFSS searches, must keep X0 and X3 and drop the redundant X1 and the noise X2.
 * The CFS merit of one and two features is checked against symmetrical uncertainties computed
 * directly, and a naive Bayes wrapper score must rate X0 above the noise. Two ICCFSScore classes
 * from different packages are used, so they are written with full names.
 */
package selnevo.fss;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import selnevo.TestData;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.core.ICData;
import selnevo.fss.scores.ICWrapperFSScore;
import selnevo.math.ICRandomGenerator;
import selnevo.math.statistics.ICInfoTheory;
import selnevo.optimization.heuristics.localsearch.policies.ICBestFirst;
import selnevo.optimization.heuristics.localsearch.policies.ICGreedySearch;
import selnevo.optimization.heuristics.localsearch.policies.ICLocalSearchPolicy;
import selnevo.optimization.localsearch.ICBestFirstSearch;

public class FeatureSelectionTest {

    /** Class X4; X0 and X3 noisy copies of it, X1 a copy of X0 (redundant), X2 noise */
    private static ICData data() throws Exception {
        Random r = new Random(3);
        double[][] rows = new double[200][];
        for (int i = 0; i < rows.length; i++) {
            // X0 flips the class with probability 1/8.
            int c = r.nextInt(2), x0 = r.nextInt(8) == 0 ? 1 - c : c;
            // X1 flips X0 with probability 1/20, X2 is a fair coin, and X3 flips the class with
            // probability 1/8.
            rows[i] = new double[] { x0, r.nextInt(20) == 0 ? 1 - x0 : x0, r.nextInt(2), r.nextInt(8) == 0 ? 1 - c : c, c };
        }
        ICData d = TestData.categorical(new int[] { 2, 2, 2, 2, 2 }, rows);
        d.setClassIndex(4);
        return d;
    }

    @Test
    public void policySearchesSelectTheRelevantNonRedundantFeatures() throws Exception {
        ICData d = data();
        for (ICLocalSearchPolicy policy : new ICLocalSearchPolicy[] { new ICBestFirst(), new ICGreedySearch() }) {
            ICLocalSearchFSS fss = new ICLocalSearchFSS(policy, new selnevo.fss.scores.ICCFSScore(d));
            fss.setDatabase(d);
            fss.run();
            // The selection lists the class index 4 along with the chosen features 0 and 3.
            assertArrayEquals(new int[] { 0, 3, 4 }, fss.selectedAttributes());
        }
    }

    @Test
    public void forwardAndBackwardSearchesMeetOnTheSameSubset() throws Exception {
        ICData d = data();
        selnevo.math.scores.fss.ICCFSScore cfs = new selnevo.math.scores.fss.ICCFSScore(d);
        int[] forward = new ICLocalFSS(d, new selnevo.optimization.localsearch.ICGreedySearch(), true, cfs).getFeatureSubset();
        // The forward result is sorted before comparison; the backward result is compared as
        // returned.
        Arrays.sort(forward);
        assertArrayEquals(new int[] { 0, 3 }, forward);
        assertArrayEquals(new int[] { 0, 3 }, new ICLocalFSS(d, new ICBestFirstSearch(), false, cfs).getFeatureSubset());
    }

    @Test
    public void scoresOfOneFeatureFollowItsLinkToTheClass() throws Exception {
        ICData d = data();
        double su = new ICInfoTheory(d, 4, 2).symmetricalUncertainty()[0];
        // With one feature the merit k·r̄cf / √(k + k(k−1)·r̄ff) reduces to that feature's SU with
        // the class.
        assertEquals(su, new selnevo.fss.scores.ICCFSScore(d).getScore(new boolean[] { true, false, false, false, true }), 1e-9);
        assertEquals(su, new selnevo.math.scores.fss.ICCFSScore(d).getScore(new int[] { 0 }), 1e-9);
        // two features: the feature-feature mean is SU(X0, X3) alone, no self-correlation
        double[] su0 = new ICInfoTheory(d, 0, 2).symmetricalUncertainty(), su3 = new ICInfoTheory(d, 3, 2).symmetricalUncertainty();
        // With k = 2 the merit is 2·mean / √(2 + 2·SU(X0,X3)), which equals the sum of the two
        // class SUs over that root.
        double merit = (su0[4] + su3[4]) / Math.sqrt(2 + 2 * su0[3]);
        assertEquals(merit, new selnevo.fss.scores.ICCFSScore(d).getScore(new boolean[] { true, false, false, true, true }), 1e-9);
        assertEquals(merit, new selnevo.math.scores.fss.ICCFSScore(d).getScore(new int[] { 0, 3 }), 1e-9);
        // the class in the list, as documented, leaves the score as it is
        assertEquals(merit, new selnevo.math.scores.fss.ICCFSScore(d).getScore(new int[] { 0, 3, 4 }), 1e-9);
        // Fixing the shared generator's seed makes the wrapper scores repeat from one run to the
        // next.
        ICRandomGenerator.setSeed(1);
        ICWrapperFSScore wrapper = new ICWrapperFSScore(d, new ICNaiveBayes(), 5);
        assertTrue(wrapper.getScore(new boolean[] { true, false, false, false, true }) > 0.8);
        // The noise X2 with the class must score below 0.65, while X0 scored above 0.8.
        assertTrue(wrapper.getScore(new boolean[] { false, false, true, false, true }) < 0.65);
    }
}
