/*
 * Leave-one-out over a single unstratified group. Partition k tests the instance at position k of
 * _instanceIndexes[0] and trains on all the others, so there are as many partitions as instances.
 */
package selnevo.evaluation;

import selnevo.core.ICData;

/**
 * Leave one out test
 *
 */
public class ICLeaveOneOut extends ICTraintTestPartitionGenerator {

    public ICLeaveOneOut(ICData data) {

        generateInstanceIndexes(data, false);
        shake();

    }

    @Override
    public int getNumberOfPartitions() {
        return _instanceIndexes[0].length;
    }

    @Override
    public int[] getTest(int k) {

        int[] test = null;

        if (k < _instanceIndexes[0].length) {

            test = new int[1];
            test[0] = _instanceIndexes[0][k];

        }

        return test;
    }

    @Override
    public int[] getTrain(int k) {

        int[] train = null;

        int numInst = _instanceIndexes[0].length;

        if (k < numInst) {

            // Copies every position except k, giving numInst - 1 indexes in the order left by
            // shake().
            train = new int[numInst - 1];

            int t = 0;

            for (int i = 0; i < numInst; i++) {
                if (i != k) {
                    train[t++] = _instanceIndexes[0][i];
                }
            }

        }

        return train;

    }

}
