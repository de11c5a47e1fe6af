package selnevo.evaluation;

import selnevo.core.ICData;

import java.util.ArrayList;

/**
 * This class establishes a semi-supervised k-fold cross validation.
 * The last group of instances is never used for testing and is
 * always included in every train partition.
 *
 */
public class ICSemisupervisedKFold extends ICTraintTestPartitionGenerator{
	
	private int _k;
	
	/**
	 * Creates a semi-supervised k-fold cross validation.
	 * @param k: The number of folds.
	 * @param stratified: True if the partition is stratified by nominal classes.
	 * @param data: The input data set from which the partitions have to be generated.
	 */
	public ICSemisupervisedKFold(int k, boolean stratified, ICData data){
		super();
		_k = k;
		generateInstanceIndexes(data, stratified);
		// Shuffling must follow index generation, because shake() walks the rows that
		// generateInstanceIndexes() fills.
		shake();
	}

	@Override
	public int getNumberOfPartitions() {
		return _k;
	}

	@Override
	public int[] getTest(int partitionIndex) {
		int[] test = null;
		
		if(partitionIndex < _k){
			ArrayList<Integer> indexesList = new ArrayList<Integer>();			
			int numClassValues = _instanceIndexes.length;
			// The last row is skipped, so its instances never appear in any test set.
			for(int cv = 0; cv < numClassValues - 1; cv++){				
				int size = _instanceIndexes[cv].length/_k;
				int extraInstances = _instanceIndexes[cv].length%_k;
				// The first extraInstances folds take one more instance each; with 10 rows and _k
				// = 3 the folds start at 0, 4, 7 with sizes 4, 3, 3.
				int initPos = partitionIndex*size + Math.min(extraInstances, partitionIndex);
				if(partitionIndex < extraInstances) size++;
				for(int i = initPos; i < initPos + size; i++)
					indexesList.add(_instanceIndexes[cv][i]);
			}
			test = arrayListToArray(indexesList);
		}
		return test;
	}
	

	@Override
	public int[] getTrain(int partitionIndex) {
		int[] train = null;		
		if(partitionIndex < _k){
			
			ArrayList<Integer> indexesList = new ArrayList<Integer>();
			int cv;
			int numClassValues = _instanceIndexes.length;
			for(cv = 0; cv < numClassValues - 1; cv++){				
				// Same fold boundaries as getTest, so a row's train and test slices never overlap
				// and together cover it.
				int size = _instanceIndexes[cv].length/_k;
				int extraInstances = _instanceIndexes[cv].length%_k;
				int initPos = partitionIndex*size + Math.min(extraInstances, partitionIndex);
				if(partitionIndex < extraInstances) size++;
				for(int i = 0; i < initPos; i++)
					indexesList.add(_instanceIndexes[cv][i]);
				for(int i = initPos + size; i < _instanceIndexes[cv].length; i++)
					indexesList.add(_instanceIndexes[cv][i]);
			}
			// The last row is always fully included in the train set.
			for(int i = 0; i < _instanceIndexes[cv].length; i++)
				indexesList.add(_instanceIndexes[cv][i]);
			// After the loop cv equals the last row index, which is added whole.
			train = arrayListToArray(indexesList);
		}
		return train;
	}

}
