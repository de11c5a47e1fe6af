package selnevo.evaluation;

import selnevo.core.ICData;

/**
 * This class establishes a semi-supervised k-fold cross validation with repetitions.
 *
 */
public class ICRepSemisupervisedKFold extends ICTraintTestPartitionGenerator {
	
	private int _k;
	private int _r;
	private ICSemisupervisedKFold[] _partitions;
	
	/**
	 * Creates a semi-supervised repeated k-fold cross validation.
	 * @param folds: The number of folds.
	 * @param rep: The number of repetitions .
	 * @param stratified: True if the partition is stratified by nominal classes.
	 * @param data: The input data set from which the partitions have to be generated.
	 */
	public ICRepSemisupervisedKFold(int folds, int rep, boolean stratified, ICData data){
		super();
		_k = folds;
		_r = rep;
		// One independently shuffled ICSemisupervisedKFold per repetition, all drawn from the same
		// data.
		_partitions = new ICSemisupervisedKFold[_r];
		for(int r = 0; r < _r; r++)
			_partitions[r] = new ICSemisupervisedKFold(_k, stratified, data);
	}

	@Override
	public int getNumberOfPartitions() {
		return _r*_k;
	}

	@Override
	public int[] getTest(int k) {
		// Flat index k maps to repetition k / _k and fold k % _k; with _k = 4, k = 9 is fold 1 of
		// repetition 2.
		int rep = k / _k;
		int fold = k % _k;
		int[] test = null;
		// Indexes with rep >= _r return null, matching the base class contract for out-of-range
		// partitions.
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
