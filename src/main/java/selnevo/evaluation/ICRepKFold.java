package selnevo.evaluation;

import selnevo.core.ICData;

/**
 * This class establishes a k-fold cross validation with repetitions.
 *
 */
public class ICRepKFold extends ICTraintTestPartitionGenerator{
	
	private int _k;
	private int _r;
	private ICKFold[] _partitions;
	
	/**
	 * Creates a repeated k-fold cross validation.
	 * @param folds: The number of folds.
	 * @param rep: The number of repetitions .
	 * @param stratified: True if the partition is stratified by nominal classes.
	 * @param data: The input data set from which the partitions have to be generated.
	 */
	public ICRepKFold(int folds, int rep, boolean stratified, ICData data){
		super();
		_k = folds;
		_r = rep;
		// Each repetition builds its own ICKFold over the same data, so every repetition gets an
		// independent shuffle.
		_partitions = new ICKFold[_r];
		for(int r = 0; r < _r; r++)
			_partitions[r] = new ICKFold(_k, stratified, data);
	}

	@Override
	public int getNumberOfPartitions() {
		return _r*_k;
	}

	@Override
	public int[] getTest(int k) {
		// Flat index k maps to repetition k / _k and fold k % _k; with _k = 5, k = 7 is fold 2 of
		// repetition 1.
		int rep = k / _k;
		int fold = k % _k;
		int[] test = null;
		// An index at or beyond _r * _k (rep >= _r) yields null instead of an exception.
		if(rep < _r) test = _partitions[rep].getTest(fold);
		return test;
	}

	@Override
	public int[] getTrain(int k) {
		int rep = k / _k;
		int fold = k % _k;
		int[] train = null;
		if(rep < _r) train = _partitions[rep].getTrain(fold);
		return train;
	}

}
