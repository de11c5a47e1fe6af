/*
 * k-nearest-neighbour classifier that defers all work to prediction time. learn keeps the dataset,
 * records its first class index and caches every row with the class column removed.
 * classDistribution strips a query the same way, measures it against each cached row and sums the
 * weights of the k closest rows per class value; classify picks the heaviest class.
 */
package selnevo.classification.supervised;

import selnevo.classification.ICClassifier;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.math.distance.ICDistance;
import selnevo.utils.comparators.ICIndexValuePairComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ICKNN implements ICClassifier {
	
	////////////////
	// ATTRIBUTES //////////////////////////////
	////////////////
		
		int _classIndex;
		int _k;
		
		ICDistance _distance;
		ICData _dataset;
		double[][] _data;
		
	////////////////
	// CONSTRUCTORS ////////////////////////////////
	////////////////
		
		public ICKNN(int k, ICDistance distance)
		{
			this._k = k;
			this._distance = distance;
		}

	////////////////
	// PUBLIC METHODS /////////////////////////
	////////////////
		
		public int get_k() {
			return _k;
		}

		public void set_k(int k) {
			this._k = k;
		}
		
	////////////////////
	// ICML INTERFACE //////////////////////////////////////
	////////////////////
		
		@Override
		public double[] classDistribution(ICInstance instance) throws ICParameterException {
			double[] inst = removeClass(instance.getInstanceValues());
			
			double[] classDistribution = new double[_dataset.attribute(_classIndex).getAttCardinality()];
			
			ArrayList<double[]> distanceVector = new ArrayList<double[]>();
			
			for (int i = 0 ; i < _data.length ; i++)
			{
				double[] distPair = new double[2];
				
				distPair[0] = i;
				distPair[1] = _distance.getDistance(_data[i],inst);
				
				distanceVector.add(distPair);
			}
			
			// Sorting on column 1 orders pairs by distance, while column 0 keeps the row index
			// that maps back to the training instance.
			Collections.sort(distanceVector,new ICIndexValuePairComparator(1,false));
			
			// k must not exceed the training size or get(i) fails; Collections.sort is stable, so
			// equal distances keep training order.
			for (int i = 0 ; i < _k ; i++)
			{
				double[] distPair = distanceVector.get(i);
				
				int j = (int) distPair[0];
				
				int ind = (int) _dataset.instance(j).getAttValue(_classIndex);
				
				// Votes are weighted, so with k=3 and neighbours of class 0, 1, 1 at weight 1 the
				// result is [1, 2].
				classDistribution[ind] += _dataset.instance(j).weight();
			}
			
			return classDistribution;
		}

		@Override
		public double classify(ICInstance instance) throws ICParameterException
		{
			int classValue = 0;
			
			double[] distribution = classDistribution(instance);
			// Ties go to the lowest class value, since only a strictly larger weight replaces the
			// current choice.
			for (int i = 1 ; i < distribution.length ; i++) {
				
				if (distribution[i] > distribution[classValue])
					classValue = i;
			}
			
			return classValue;
		}
		
		@Override
		public void classify(ICData dataset) throws ICParameterException
		{
			int numInst = dataset.numInstances();
			
			for (int i = 0 ; i < numInst ; i++)
				dataset.instance(i).setAttValue(_classIndex,classify(dataset.instance(i)));
		}
		
		@Override
		public void learn(ICData dataset) throws ICParameterException
		{
			_dataset = dataset;
			_data = new double[_dataset.numInstances()][];
			
			_classIndex = _dataset.getClassIndexes().get(0);
			
			for (int i = 0 ; i < _data.length ; i++)
				_data[i] = removeClass(_dataset.instance(i).getInstanceValues());
		}
	
	private double[] removeClass(double[] values)
	{
		// Drops one column: for {a,b,c,d} and _classIndex 1 the result is {a,c,d}. It reads
		// _classIndex, so learn must set that field before caching rows.
		double[] result = new double[values.length-1];
		
		for (int i = 0 ; i < _classIndex ; i++) result[i] = values[i];
		for (int i = _classIndex+1 ; i < values.length ; i++) result[i-1] = values[i];
		
		return result;
	}
	
}
