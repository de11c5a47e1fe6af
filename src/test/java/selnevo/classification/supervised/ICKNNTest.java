/*
 * Exercises k nearest neighbours on a tiny categorical set where instance weights decide the vote,
 * and a wrapper that runs greedy local-search feature selection under a CFS score before training
 * naive Bayes. The distribution checks use exact equality, so they pin down raw weighted vote
 * counts rather than normalised probabilities.
 */
package selnevo.classification.supervised;

import static org.junit.Assert.*;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICData;
import selnevo.fss.ICLocalSearchFSS;
import selnevo.fss.scores.ICCFSScore;
import selnevo.math.distance.ICEuclideanDistance;
import selnevo.optimization.heuristics.localsearch.policies.ICGreedySearch;

/** The classifiers no program uses: k nearest neighbours and a classifier behind feature selection. */
public class ICKNNTest {

    @Test
    public void theNearestNeighboursVoteWithTheirWeights() throws Exception {
        // X0 in {0,1,2}, class X1: X0=2 gives 1, the rest 0
        ICData train = TestData.categorical(new int[] { 3, 2 },
                new double[][] { { 0, 0 }, { 0, 0 }, { 1, 0 }, { 2, 1 }, { 2, 1 } });
        train.setClassIndex(1);
        // Row 2 (X0=1, class 0) now counts three times in any vote it takes part in.
        train.instance(2).setWeight(3);
        ICKNN knn = new ICKNN(3, new ICEuclideanDistance());
        knn.learn(train);
        // For row 3 (X0=2), rows 3 and 4 are at distance 0 with class 1, and row 2, one step away
        // in X0, brings weight 3 for class 0. The votes are therefore 3 for class 0 and 2 for
        // class 1.
        assertArrayEquals(new double[] { 3, 2 }, knn.classDistribution(train.instance(3)), 0);
        // For row 0 (X0=0), rows 0 and 1 sit at distance 0 and row 2 joins with weight 3, all
        // class 0: 1+1+3 = 5 votes for 0 and none for 1.
        assertArrayEquals(new double[] { 5, 0 }, knn.classDistribution(train.instance(0)), 0);

        ICData test = TestData.categorical(new int[] { 3, 2 }, new double[][] { { 2, 0 }, { 0, 1 } });
        test.setClassIndex(1);
        // With k lowered to 2, the test row with X0=2 gets rows 3 and 4 (class 1). The row with
        // X0=0 carries class 1 yet must come out 0, so the stored class value does not decide the
        // prediction.
        knn.set_k(2);
        knn.classify(test);
        assertEquals(1.0, test.instance(0).getAttValue(1), 0);
        assertEquals(0.0, test.instance(1).getAttValue(1), 0);
    }

    @Test
    public void theFssClassifierLearnsOnTheSelectedAttributesOnly() throws Exception {
        ICData train = TestData.copy(60, 3);
        train.setClassIndex(2);
        ICLocalSearchFSS fss = new ICLocalSearchFSS(new ICGreedySearch(), new ICCFSScore(train));
        ICFSSClassifier model = new ICFSSClassifier(fss, new ICNaiveBayes());
        model.learn(train);
        // Selection keeps X0 and the class column 2 and drops X1.
        assertArrayEquals(new int[] { 0, 2 }, fss.selectedAttributes());

        ICData test = TestData.categorical(new int[] { 2, 2, 2 }, new double[][] { { 1, 0, 0 }, { 0, 1, 1 } });
        test.setClassIndex(2);
        assertEquals(2, model.classDistribution(test.instance(0)).length);
        model.classify(test);
        assertEquals(1.0, test.instance(0).getAttValue(2), 0);
        assertEquals(0.0, test.instance(1).getAttValue(2), 0);
        // classify writes only the class column: X1 of the second test row keeps its value 1,
        // while the predicted classes follow X0.
        assertEquals(1.0, test.instance(1).getAttValue(1), 0);
    }
}
