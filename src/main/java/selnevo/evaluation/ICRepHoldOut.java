/*
 * Repeats the ratio hold-out rep times by building rep independent ICHoldOut objects on the same
 * data, each with its own shake(). Partition r is simply partition 0 of the r-th hold-out.
 */
package selnevo.evaluation;

import selnevo.core.ICData;

/**
 * Repeated holdOut test
 *
 */
public class ICRepHoldOut extends ICTraintTestPartitionGenerator {

    ICHoldOut[] _partitions;

    public ICRepHoldOut(double testRatio, int rep, boolean stratified, ICData data) {

        _partitions = new ICHoldOut[rep];

        for(int r=0; r<rep; r++) {
            _partitions[r] = new ICHoldOut(testRatio, stratified, data);
        }

    }

    @Override
    public int getNumberOfPartitions() {
        return _partitions.length;
    }

    @Override
    public int[] getTest(int rep) {

        int[] test = null;
        
        // Indexes at or beyond rep give null.
        if(rep < _partitions.length) {
            test = _partitions[rep].getTest(0);
        }

        return test;
    }

    @Override
    public int[] getTrain(int rep) {

        int[] train = null;

        if(rep < _partitions.length) {
            train = _partitions[rep].getTrain(0);
        }

        return train;
    }

}
