/*
 * Checks the train/test partition generators on small categorical sets: hold-out, repeated
 * hold-out, k-fold, repeated k-fold, leave-one-out, bootstrap, semi-supervised folds and
 * multi-instance folds. A shared helper asserts that within each partition, train and test
 * together hold each row index exactly once. Class counts inside test sets check that
 * stratification keeps the class proportions.
 */
package selnevo.evaluation;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;

/** The train/test partition generators no program uses. */
public class ICPartitionsTest {

    /** 12 rows, class X1: 8 of class 0 then 4 of class 1; then `missing` rows with no class */
    private static ICData data(int missing) throws Exception {
        double[][] rows = new double[12 + missing][];
        // X0 alternates 0 and 1; the rows past 12 get NaN as class.
        for (int i = 0; i < rows.length; i++) rows[i] = new double[] { i % 2, i < 8 ? 0 : i < 12 ? 1 : Double.NaN };
        ICData d = TestData.categorical(new int[] { 2, 2 }, rows);
        d.setClassIndex(1);
        return d;
    }

    /** Train and test of every partition split 0..n-1, each index once */
    private static void assertSplits(ICTraintTestPartitionGenerator gen, int partitions, int n) {
        assertEquals(partitions, gen.getNumberOfPartitions());
        for (int p = 0; p < partitions; p++) {
            int[] all = new int[n];
            // Both loops count hits on each index, so an index in both sets, or in neither, gives
            // 2 or 0 and fails the comparison.
            for (int i : gen.getTrain(p)) all[i]++;
            for (int i : gen.getTest(p)) all[i]++;
            int[] once = new int[n];
            Arrays.fill(once, 1);
            assertArrayEquals("partition " + p, once, all);
        }
        // Asking for the partition one past the last must return null.
        assertNull(gen.getTest(partitions));
    }

    private static int countClass(ICData d, int[] idx, int c) {
        int n = 0;
        for (int i : idx) if (d.instance(i).getAttValue(1) == c) n++;
        return n;
    }

    @Test
    public void holdOutsKeepTheClassProportionsInTheTestSet() throws Exception {
        ICData d = data(0);
        // A quarter of 12 gives 3 test rows; stratified, that is 2 of the 8 class-0 rows and 1 of
        // the 4 class-1 rows.
        ICHoldOut ho = new ICHoldOut(0.25, true, d);
        assertSplits(ho, 1, 12);
        assertEquals(2, countClass(d, ho.getTest(0), 0));
        assertEquals(1, countClass(d, ho.getTest(0), 1));
        assertSplits(new ICRepHoldOut(0.5, 3, true, d), 3, 12);
        // With an integer, the first 9 rows train and rows 9 to 11 test.
        ICHoldOut byIndex = new ICHoldOut(9, d);
        assertArrayEquals(new int[] { 9, 10, 11 }, byIndex.getTest(0));
        assertEquals(9, byIndex.getTrain(0).length);
    }

    @Test
    public void repeatedFoldsAndLeaveOneOutCoverEveryInstance() throws Exception {
        ICData d = data(0);
        // 4 folds repeated twice give 8 partitions; each fold of 3 rows holds exactly one of the 4
        // class-1 rows.
        ICRepKFold rep = new ICRepKFold(4, 2, true, d);
        assertSplits(rep, 8, 12);
        for (int p = 0; p < 8; p++) assertEquals(1, countClass(d, rep.getTest(p), 1));
        ICLeaveOneOut loo = new ICLeaveOneOut(d);
        assertSplits(loo, 12, 12);
        // Each leave-one-out test set is a single row.
        assertEquals(1, loo.getTest(5).length);
    }

    @Test
    public void stratifiedFoldsAllowAClassValueWithNoInstances() throws Exception {
        // Class value 2 of X1 has no rows, yet two stratified folds must still split all 4 rows.
        ICData d = TestData.categorical(new int[] { 2, 3 }, new double[][] { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } });
        d.setClassIndex(1);
        assertSplits(new ICKFold(2, true, d), 2, 4);
    }

    @Test
    public void bootstrapTestsOnTheInstancesItDidNotDraw() throws Exception {
        // Three stratified bootstrap samples of the 12 rows.
        ICBootstrap boot = new ICBootstrap(3, true, data(0));
        assertEquals(3, boot.getNumberOfPartitions());
        for (int b = 0; b < 3; b++) {
            int[] train = boot.getTrain(b);
            assertEquals(12, train.length);
            // Each sample draws 12 rows; stratification keeps 8 of them class 0. Test rows are the
            // ones never drawn into train.
            assertEquals(8, countClass(data(0), train, 0));
            for (int t : boot.getTest(b)) for (int i : train) assertNotEquals(t, i);
        }
    }

    @Test
    public void semiSupervisedFoldsKeepTheUnlabelledRowsInEveryTrainSet() throws Exception {
        // Rows 12 to 15 have no class.
        ICData d = data(4);
        ICSemisupervisedKFold kf = new ICSemisupervisedKFold(4, true, d);
        ICRepSemisupervisedKFold rep = new ICRepSemisupervisedKFold(4, 2, false, d);
        for (ICTraintTestPartitionGenerator gen : new ICTraintTestPartitionGenerator[] { kf, rep }) {
            assertSplits(gen, gen == kf ? 4 : 8, 16);
            for (int p = 0; p < gen.getNumberOfPartitions(); p++) {
                // The 12 labelled rows over 4 folds give 3 test rows each, all with index below
                // 12. The coverage check then puts the unlabelled rows in every train set.
                assertEquals(3, gen.getTest(p).length);
                for (int t : gen.getTest(p)) assertTrue(t < 12);
            }
        }
    }

    @Test
    public void multiInstanceFoldsSplitUniformBagsToBalanceTheLabels() throws Exception {
        // bags of two rows: two mixed bags, then three all-0 and three all-1 bags
        double[][] rows = new double[16][];
        // Rows 0–3 alternate class with X0, rows 4–9 are class 0 and rows 10–15 class 1: 8 labels
        // of each value in all.
        for (int i = 0; i < 16; i++) rows[i] = new double[] { i % 2, i < 4 ? i % 2 : i < 10 ? 0 : 1 };
        ICData d = TestData.categorical(new int[] { 2, 2 }, rows);
        d.setClassIndex(1);
        ICMILlpKFold kf = new ICMILlpKFold(2, false, new ICDataMILlp(d));
        for (int p = 0; p < 2; p++) {
            int[] labels = new int[2];
            for (int b : kf.getTest(p))
                for (int t = 0; t < 2; t++) labels[t] += ((ICDataMILlp) kf.getData()).getBag(b).getTagsDist().get(t);
            // Each of the two test folds must take half of each label count, 4 zeros and 4 ones.
            assertArrayEquals(new int[] { 4, 4 }, labels);
        }
    }
}
