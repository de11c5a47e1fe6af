package selnevo.evaluation;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.math.ICRandomGenerator;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;

/**
 * Base class for the generators of train/test partitions.
 *
 */
public abstract class ICTraintTestPartitionGenerator {
	
	/**The way different nominal class values group train or test instances*/
	protected int[][] _instanceIndexes;
	/**
	 * The ratio of instances that are going to be exchanged
	 * by random moves when mixing partitions.
	 * A value 1 means that the number of moves in each row
	 * is equal to the number of instances in that row.
	 */
	protected final double RATIOMOV = 0.75;
	
	/**
	 * Returns the number of partitions to be generated.
	 * @return The number of partitions.
	 */
	public abstract int getNumberOfPartitions();
	
	/**
	 * Returns the i-th partition's train index array.
	 * @param partitionIndex: The i-th partition's index to retrieve.
	 * @return The train index array, or null if the <code>partitionIndex</code>
	 *  exceeds the valid bounds.
	 */
	public abstract int[] getTrain(int partitionIndex);
	
	/**
	 * Returns the i-th partition's test index array.
	 * @param partitionIndex: The i-th partition's index to retrieve.
	 * @return The test index array, or null if the <code>partitionIndex</code>
	 *  exceeds the valid bounds.
	 */
	public abstract int[] getTest(int partitionIndex);
	
	/**
	 * Initializes the <code>_instanceIndexes</code> variable as a bi-dimension int array.
	 * Each row i of this array corresponds to the i-th value of the jointly considered
	 * non-missing nominal class attributes (<code>_instanceIndexes[i][j]</code> represents the
	 * j-th instance in <code>data</code> whose class value is i).
	 * If the number of instances whose class attributes are missing is > 0, the last row of
	 * <code>_instanceIndexes</code> contains those instances indexes.
	 * Rows of class values without instances are left null.
	 * If <code>stratified == false</code> <i>then</i> the maximum number of rows is
	 * 2 (the first corresponds to the non-missing class value cases, while the second one
	 * corresponds to the missing class value cases).
	 * 
	 * @param data: The data set to be analyzed.
	 * @param stratified: If <code>true</code>
	 *  <i>and</i> nominal class(es) exist,
	 *  the instances are grouped by joint nominal class value
	 *  <i>else</i> every non-missing class case is grouped in
	 *  row 0 of <code>_instanceIndexes</code>, and missing class cases
	 *  are grouped in the following row.
	 */
	protected void generateInstanceIndexes(ICData data, boolean stratified) {
		// Total number of instances.
		int numInstances = data.numInstances();
		// Stratification is only possible if there is at least one
		// non-numeric class attribute.
		if(stratified){
			// Without class attributes there is nothing to stratify by.
			if(data.getClassIndexes() == null)
				stratified = false;
			else {
				// Reset first so stratification stays on only when a non-numeric class attribute
				// is found.
				stratified = false;
				int numClasses = data.getClassIndexes().size();
				for(int c = 0; !stratified && c < numClasses; c++)
					if(data.attribute(data.getClassIndexes().get(c)).getType()
							!= ICAttribute.ICAttType.numeric)
						stratified = true;
			}
		}
		// Indexes of the non-numeric class attributes.
		ArrayList<Integer> catClassIndexes = new ArrayList<Integer>();
		// Number of class attributes.
		int numClasses = (data.getClassIndexes() == null) ? 0 : data.getClassIndexes().size();
		// Number of joint values of the non-numeric class attributes.
		int numClassValues = 1;
		for(int c = 0; c < numClasses; c++){
			int cIndex = data.getClassIndexes().get(c);
			if(data.attribute(cIndex).getType()!=ICAttribute.ICAttType.numeric){
				catClassIndexes.add(cIndex);
				// The joint value count is the product of cardinalities; two nominal classes with
				// 3 and 4 values give 12 rows.
				numClassValues*=data.attribute(cIndex).getAttCardinality();
			}
		}
		// Conversion of class attributes to int[]
		int[] catCIndexes = new int[catClassIndexes.size()];
		for(int cci = 0; cci < catCIndexes.length; cci++)
			catCIndexes[cci] = catClassIndexes.get(cci);
		
		// Missing class instances;
		ArrayList<Integer> missingClass = new ArrayList<Integer>();
		if(stratified){
			/* Stratification case.
			 * At this point we can assume that there is, at least one nominal
			 * class attribute.
			 */
			// One list of instance indexes per joint class value.
			ArrayList<ArrayList<Integer>> instancesByClass = new ArrayList<ArrayList<Integer>>();
			// Initializing instancesByClass.
			for(int cv = 0; cv < numClassValues; cv++)
				instancesByClass.add(new ArrayList<Integer>());
			// Reused across instances; only filled up to the first missing value, which is then
			// unused.
			double[] values = new double[catCIndexes.length];
			// Filling instancesByClass;
			for(int i = 0; i < numInstances; i++){
				boolean hasMissing = false;
				// Getting nominal values.
				for(int cci = 0; cci < catCIndexes.length && !hasMissing; cci++){
					if(!data.instance(i).isMissing(catCIndexes[cci]))
						values[cci] = data.instance(i).getAttValue(catCIndexes[cci]);
					else {
						/* If at least one of the nominal class variables is missing,
						 * the instance is treated as having a missing class.
						 */
						hasMissing = true;
					}
				}
				if(!hasMissing){
					// Getting the instance's joint class value index.
					int index = -1;
					try {
						// If jointIndex throws, index stays -1 and the get below fails with an
						// out-of-bounds exception.
						index = ICDataUtils.jointIndex(catCIndexes, data.getAttList(), values);
					} catch (ICParameterException e) {
						e.printStackTrace();
					}
					instancesByClass.get(index).add(i);
				} else {
					missingClass.add(i);
				}
			}
			/* Those instances with missing class
			 * values are added at the end.
			 */
			if(missingClass.size() > 0) instancesByClass.add(missingClass);
			// Converting to array; rows without instances are left empty.
			_instanceIndexes = new int[instancesByClass.size()][];
			for(int cv = 0; cv < _instanceIndexes.length; cv++){
				ArrayList<Integer> iList = instancesByClass.get(cv);
				int numInstancesInCv = iList.size();
				// Rows for joint values with no instances are empty.
				if(numInstancesInCv > 0){
					_instanceIndexes[cv] = new int[numInstancesInCv];
					for(int i = 0; i < numInstancesInCv; i++)
						_instanceIndexes[cv][i] = iList.get(i);
				} else
					_instanceIndexes[cv] = new int[0];
			}
		} else {
			/* 
			 * No stratification (or the absence of nominal class).
			 * Non-missing class values cases fill row 0 in _instanceIndexes and
			 * missing class value cases fill the next row.
			 */
			// Non-missing class instances.
			ArrayList<Integer> nonMissingClass = new ArrayList<Integer>();
			for(int i = 0; i < numInstances; i++){
				boolean hasMissing = false;
				// Exploring class values for non-missing value.
				for(int cci = 0; cci < catCIndexes.length && !hasMissing; cci++)
					if(data.instance(i).isMissing(catCIndexes[cci]))
						// If one of nominal attributes is missing then we assume
						// that the whole class is missing
						hasMissing = true;
				// Without nominal classes catCIndexes is empty, so every instance goes to the
				// non-missing list.
				if(hasMissing)
					missingClass.add(i);
				else
					nonMissingClass.add(i);
				/* The resulting matrix has two rows only if there are both
				 * missing and non-missing class instances.
				 */
				if(missingClass.size() > 0 && nonMissingClass.size() > 0)
					_instanceIndexes = new int[2][];
				else
					_instanceIndexes = new int[1][];
				int numNonMissing = nonMissingClass.size();
				if(numNonMissing > 0){
					_instanceIndexes[0] = new int[numNonMissing];
					for(int nm = 0; nm < numNonMissing; nm++)
						_instanceIndexes[0][nm] = nonMissingClass.get(nm);
				}
				int numMissing = missingClass.size();
				if(numMissing > 0){
					// The missing-class row is row 1 when non-missing cases exist, otherwise row
					// 0.
					int p = (numNonMissing > 0)?1:0;
					_instanceIndexes[p] = new int[numMissing];
					for(int m = 0; m < numMissing; m++)
						_instanceIndexes[p][m] = missingClass.get(m);
				}
			}
		}
	}
	
	/**
	 * Shakes the inner arrays of <code>_instanceIndexes</code> in order to generate
	 * a randomized partition distribution.
	 * Each row <code>i</code> gets <code>(int)(ratio*rowSize)</code> random swaps.
	 * @param ratio: The ratio for mixing.
	 */
	protected void shake(double ratio){
		for(int cv = 0; cv < _instanceIndexes.length; cv++){
			// Every row is non-null; a joint class value with no instances gives an empty row.
			int arraySize = _instanceIndexes[cv].length;
			// Swap count is truncated; RATIOMOV 0.75 on a row of 10 gives 7 swaps.
			int numMov = (int)(ratio * arraySize);
			for(int m = 0; m < numMov; m++){
				// Positions may coincide, in which case the swap leaves the row unchanged.
				int pos1 = ICRandomGenerator.getRandom().nextInt(arraySize);
				int pos2 = ICRandomGenerator.getRandom().nextInt(arraySize);
				int aux = _instanceIndexes[cv][pos1];
				_instanceIndexes[cv][pos1] = _instanceIndexes[cv][pos2];
				_instanceIndexes[cv][pos2] = aux;
			}
		}
	}
	
	protected void shake(){
		shake(RATIOMOV);
	}
	
	/**
	 * Converts an ArrayList<Integer> to an int array.
	 * @param arrayList: The input list.
	 * @return The resulting array.
	 */
	protected int[] arrayListToArray(ArrayList<Integer> arrayList){
		int[] result = new int[arrayList.size()];
		for(int p = 0; p < result.length; p++)
			result[p] = arrayList.get(p);
		return result;
	}
	

}
