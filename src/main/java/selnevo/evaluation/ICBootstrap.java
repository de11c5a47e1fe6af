/*
 * Builds _b bootstrap partitions. Each train sample draws, with replacement, as many indexes from
 * each group of _instanceIndexes as that group holds. The test set is every instance index in
 * 0..size-1 that was never drawn. All samples are drawn once in the constructor and are then
 * served by index.
 */
package selnevo.evaluation;

import selnevo.core.ICData;
import selnevo.math.ICRandomGenerator;

import java.util.ArrayList;

/**
 * Bootstrap test
 *
 */
public class ICBootstrap extends ICTraintTestPartitionGenerator {

    private int _b;
    private int[][] _train;
    private int[][] _test;

    public ICBootstrap(int b, boolean stratified, ICData data) {

        _b = b;

        // Must run before generateSamples, which reads _instanceIndexes.
        generateInstanceIndexes(data, stratified);

        generateSamples(data.numInstances());

    }

    @Override
    public int getNumberOfPartitions() {
        return _b;
    }

    @Override
    public int[] getTest(int bSample) {
        int[] test = null;
        // Returns null when bSample is at or beyond _b.
        if(bSample < _b) {
            test = _test[bSample];
        }
        return test;
    }

    @Override
    public int[] getTrain(int bSample) {
        int[] train = null;
        if(bSample < _b) {
            train = _train[bSample];
        }
        return train;
    }


    private void generateSamples(int size) {

        // Each train row has one slot per instance, and p runs across all groups, so the group
        // lengths must add up to size.
        _train = new int[_b][size];
        _test = new int[_b][];

        for(int b=0; b<_b; b++) {

            ArrayList<Integer> train = new ArrayList<Integer>();

            // Train indexes
            int p = 0;
            for(int cv=0; cv<_instanceIndexes.length; cv++) {

                int numInst = _instanceIndexes[cv].length;

                for(int r=0; r<numInst; r++) {

                    int pos = _instanceIndexes[cv][ICRandomGenerator.getRandom().nextInt(numInst)];

                    _train[b][p] = pos;

                    train.add(pos);

                    p++;

                }

            }

            // Test indexes
            ArrayList<Integer> test = new ArrayList<Integer>();
            // Out-of-bag set: with size 4 and draws 2,2,0,3 the test set is {1}.
            for(int i=0; i<size; i++) {
                if(!train.contains(i)) {
                    test.add(i);
                }
            }

            _test[b] = arrayListToArray(test);
        }

    }


}
