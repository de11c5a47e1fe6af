/*
 * Checks three multi-dimensional classifiers on data with two binary classes, each predictable
 * from one feature. One helper learns with the classes in columns 2 and 3; the other first moves
 * them to columns 0 and 1. Both classify two test rows in place and compare the full rows, so
 * classify must overwrite only the class columns.
 */
package selnevo.classification;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import selnevo.TestData;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.multidimensional.ICMDNB;
import selnevo.core.ICData;
import selnevo.filtering.attribute.ICAttributeProduct;

/** Multi-dimensional classifiers: MD naive Bayes, a compound class, one classifier per class. */
public class ICMDClassifiersTest {

    /** Classes X2 (noisy copy of X0) and X3 (copy of X1) */
    static ICData mdData(int n, long seed) throws Exception {
        Random r = new Random(seed);
        double[][] rows = new double[n][];
        for (int i = 0; i < n; i++) {
            int x0 = r.nextInt(2), x1 = r.nextInt(2);
            // X2 copies X0 but flips it once in 8 draws; X3 copies X1 exactly.
            rows[i] = new double[] { x0, x1, r.nextInt(8) == 0 ? 1 - x0 : x0, x1 };
        }
        ICData d = TestData.categorical(new int[] { 2, 2, 2, 2 }, rows);
        d.setClassIndexes(new int[] { 2, 3 });
        return d;
    }

    private static void assertLearnsBothClasses(ICMDClassifier model) throws Exception {
        model.learn(mdData(60, 1));
        // The test rows carry the wrong classes, so passing shows classify replaced them: row 0
        // with X0 = 1 and X1 = 0 should become classes 1 and 0.
        ICData test = TestData.categorical(new int[] { 2, 2, 2, 2 }, new double[][] { { 1, 0, 0, 1 }, { 0, 1, 1, 0 } });
        test.setClassIndexes(new int[] { 2, 3 });
        // Four entries, one per pair of class values; entry 2 must beat each of the other three
        // for row 0.
        double[] joint = model.jointClassDistribution(test.instance(0));
        assertEquals(4, joint.length);
        for (int j = 0; j < 4; j++) if (j != 2) assertTrue(joint[2] > joint[j]);
        model.classify(test);
        assertArrayEquals(new double[] { 1, 0, 1, 0 }, test.instance(0).getInstanceValues(), 0);
        assertArrayEquals(new double[] { 0, 1, 0, 1 }, test.instance(1).getInstanceValues(), 0);
    }

    /** The same data with the classes moved to columns 0 and 1 */
    private static void assertLearnsClassesPlacedFirst(ICMDClassifier model) throws Exception {
        // Each group holds one column, so the product only reorders the columns: old 2, 3, 0, 1
        // become new 0 to 3.
        ICData d = new ICAttributeProduct(new int[][] { { 2 }, { 3 }, { 0 }, { 1 } }).filter(mdData(60, 1));
        d.setClassIndexes(new int[] { 0, 1 });
        model.learn(d);
        // The features now sit in columns 2 and 3, so (1, 0) should give the classes (1, 0), and
        // (0, 1) should give (0, 1).
        ICData test = TestData.categorical(new int[] { 2, 2, 2, 2 }, new double[][] { { 0, 0, 1, 0 }, { 0, 0, 0, 1 } });
        test.setClassIndexes(new int[] { 0, 1 });
        model.classify(test);
        assertArrayEquals(new double[] { 1, 0, 1, 0 }, test.instance(0).getInstanceValues(), 0);
        assertArrayEquals(new double[] { 0, 1, 0, 1 }, test.instance(1).getInstanceValues(), 0);
    }

    @Test
    public void mdNaiveBayesLearnsBothClasses() throws Exception {
        assertLearnsBothClasses(new ICMDNB());
    }

    @Test
    public void aCompoundClassLearnsBothClasses() throws Exception {
        assertLearnsBothClasses(new ICMDCompoundUDClassifier(new ICNaiveBayes()));
    }

    @Test
    public void aCompoundClassLearnsClassesPlacedBeforeTheFeatures() throws Exception {
        assertLearnsClassesPlacedFirst(new ICMDCompoundUDClassifier(new ICNaiveBayes()));
    }

    @Test
    public void oneClassifierPerClassLearnsBothClasses() throws Exception {
        // One naive Bayes for each of the two classes.
        assertLearnsBothClasses(new ICMDMultipleClassifiers(
                new ArrayList<ICClassifier>(Arrays.asList(new ICNaiveBayes(), new ICNaiveBayes()))));
    }

    @Test
    public void oneClassifierPerClassLearnsClassesPlacedBeforeTheFeatures() throws Exception {
        assertLearnsClassesPlacedFirst(new ICMDMultipleClassifiers(
                new ArrayList<ICClassifier>(Arrays.asList(new ICNaiveBayes(), new ICNaiveBayes()))));
    }
}
