/*
 * Splits the data once into one test set and one train set, either per group of _instanceIndexes
 * by a ratio or at a fixed index. getTest and getTrain serve that split only as partition 0.
 */
package selnevo.evaluation;

import selnevo.core.ICData;

import java.util.ArrayList;

/**
 * Simple hold-out test
 *
 */
public class ICHoldOut extends ICTraintTestPartitionGenerator {

    private int[] _train;
    private int[] _test;

    public ICHoldOut(double testRatio, boolean stratified, ICData data) {

        generateInstanceIndexes(data, stratified);
        shake();

        ArrayList<Integer> train = new ArrayList<Integer>();
        ArrayList<Integer> test = new ArrayList<Integer>();

        for(int cv=0; cv<_instanceIndexes.length; cv++) {

            int numInst = _instanceIndexes[cv].length;
            // The count is truncated: with ratio 0.3 and 7 instances, 2 go to test and 5 to train.
            // The first positions of each group, in the order left by shake(), become test.
            int numTestInst = (int)(testRatio * numInst);

            for(int i=0; i<numTestInst; i++) {
                test.add(_instanceIndexes[cv][i]);
            }
            for(int i=numTestInst; i<numInst; i++) {
                train.add(_instanceIndexes[cv][i]);
            }

        }

        _train = arrayListToArray(train);
        _test = arrayListToArray(test);

    }

    /**
     * Create a test-training partition using a unlabeled index.
     *
     * @param unlabeledIndex The start position of the unlabeled instances.
     * @param testData Testing ICData instance.
     */
    public ICHoldOut(int unlabeledIndex, ICData testData) {

        // There is no grouping or shake here. Indexes below unlabeledIndex are train, and the
        // rest, up to testData.numInstances(), are test, in order.
        ArrayList<Integer> train = new ArrayList<Integer>();
        ArrayList<Integer> test = new ArrayList<Integer>();

        for(int i=0; i<unlabeledIndex; i++) {
            train.add(i);
        }

        int numInsts = testData.numInstances();

        for(int j=unlabeledIndex; j<numInsts; j++) {
            test.add(j);
        }

        _train = arrayListToArray(train);
        _test = arrayListToArray(test);

    }


    @Override
    public int getNumberOfPartitions() {
        return 1;
    }

    @Override
    public int[] getTest(int k) {
        int[] test = null;
        // Any k other than 0 yields null.
        if(k == 0) {
            test = _test;
        }
        return test;
    }

    @Override
    public int[] getTrain(int k) {
        int[] train = null;
        if(k == 0) {
            train = _train;
        }
        return train;
    }



}
