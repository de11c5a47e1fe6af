/*
 * k-fold partitioning. Each group of _instanceIndexes, fixed and shaken once in the constructor,
 * is cut into _k contiguous blocks. Fold p's test set takes block p of every group, and its train
 * set takes the rest. Both sets are recomputed on every call from the same arithmetic, so getTest
 * and getTrain must stay in step.
 */
package selnevo.evaluation;

import selnevo.core.ICData;

import java.util.ArrayList;

/**
 * k-fold test
 *
 */
public class ICKFold extends ICTraintTestPartitionGenerator {

    private int _k;
    
    public ICKFold(int k, boolean stratified, ICData data) {
        _k = k;
        generateInstanceIndexes(data, stratified);
        shake();
    }

    @Override
    public int getNumberOfPartitions() {
        return _k;
    }

    @Override
    public int[] getTest(int partitionIndex) {

        int[] test = null;

        // Returns null when partitionIndex is at or beyond _k.
        if(partitionIndex < _k) {

            ArrayList<Integer> indexesList = new ArrayList<Integer>();

            int numClassValues = _instanceIndexes.length;
            for(int cv = 0; cv<numClassValues; cv++) {

                int size = _instanceIndexes[cv].length / _k;
                int extraInstances = _instanceIndexes[cv].length % _k;
                // The first extraInstances folds get one extra instance each. With length 10 and
                // _k 3, size is 3 and extra is 1, giving blocks 0..3, 4..6 and 7..9.
                int initPos = partitionIndex*size + Math.min(extraInstances, partitionIndex);

                if(partitionIndex < extraInstances) {
                    size++;
                }

                for(int i=initPos; i<initPos + size; i++) {
                    indexesList.add(_instanceIndexes[cv][i]);
                }

            }

            test = arrayListToArray(indexesList);

        }

        return test;
    }

    @Override
    public int[] getTrain(int partitionIndex) {

        int[] train = null;

        if(partitionIndex < _k) {

            ArrayList<Integer> indexesList = new ArrayList<Integer>();

            int numClassValues = _instanceIndexes.length;

            for(int cv=0; cv<numClassValues; cv++) {

                int size = _instanceIndexes[cv].length / _k;
                int extraInstances = _instanceIndexes[cv].length % _k;
                int initPos = partitionIndex*size + Math.min(extraInstances, partitionIndex);

                if(partitionIndex < extraInstances) {
                    size++;
                }

                // Takes everything before and after this group's test block, so train and test
                // never overlap and together cover the group.
                for(int i=0; i<initPos; i++) {
                    indexesList.add(_instanceIndexes[cv][i]);
                }

                for(int i=initPos + size; i<_instanceIndexes[cv].length; i++) {
                    indexesList.add(_instanceIndexes[cv][i]);
                }
            }

            train = arrayListToArray(indexesList);

        }

        return train;
    }

}
