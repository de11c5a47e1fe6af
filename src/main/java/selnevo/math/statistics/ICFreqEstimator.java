/*
 * Estimates categorical probability tables from weighted counts, optionally conditioned on parent
 * attributes. Each attribute has a count table with one row per joint configuration of its parents
 * and one column per value, plus a last column holding the row total. Constructors size these
 * tables, the addCount methods fill them from data or single instances, and the query methods turn
 * a row, or the sum of all rows for marginals, into probabilities through the chosen estimator.
 * ICDataUtils.jointIndex maps parent values to row numbers. After setAttParents changes an
 * attribute's parents, that attribute's counts must be refilled.
 */
package selnevo.math.statistics;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICException;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;

public class ICFreqEstimator implements Cloneable
{
	/**
	 * Selects how counts become probabilities; getEstimation maps each non-shrink entry to a
	 * pseudo-count added to every value.
	 */
	public enum ICEstimatorType
	{
		jsshrink,
		ml,
		laplace,
		jeffreys,
		perks,
		minimax,
		johnny,
	}

	protected ICEstimatorType _prior = ICEstimatorType.laplace;
	protected ArrayList<ICAttribute> _attList;
	/**
	 * Indexed by attribute: the attribute indexes of its parents, or null (whole array or one
	 * entry) for no parents.
	 */
	protected int[][] _parentList;
	/**
	 * _counts[att][parentRow][value], where the last slot of each row is the row total that the
	 * estimators divide by.
	 */
	protected double[][][] _counts;

	/**
	 * Adds every instance of data right after sizing the tables, so the estimator starts filled.
	 */
	public ICFreqEstimator(ICData data, int[][] parentList, ICEstimatorType estimator) throws ICParameterException{
		this(data.getAttList(),parentList,estimator);
		addCount(data);
	}

	public ICFreqEstimator(ArrayList<ICAttribute> attList, int[][] parentList, ICEstimatorType estimator) throws ICParameterException
	{
		for (int a = 0; a < attList.size(); a++)
			if (attList.get(a).getType() != ICAttribute.ICAttType.categorical)
				throw new ICParameterException("ICFreqEstimator only works with categorical attributes");
		_attList = attList;
		_parentList = parentList;
		_counts = new double[_attList.size()][][];
		for (int a = 0; a < _counts.length; a++){
			int parentSize = 1;
			// Row count is the product of parent cardinalities, e.g. parents with 2 and 3 values
			// give 6 rows; no parents give 1 row.
			if (parentList != null && parentList[a] != null)
				for (int p = 0; p < parentList[a].length; p++)
					parentSize *= _attList.get(parentList[a][p]).getAttCardinality();
			// One extra column stores the row total.
			_counts[a] = new double[parentSize][_attList.get(a).getAttCardinality()+1];
		}
		_prior = estimator;
	}

	/**
	 * Loads a given table as counts under the ml estimator, so each row is returned divided by its
	 * own sum: a row [2, 6] yields 0.25 and 0.75, and an already normalised row comes back
	 * unchanged.
	 */
	public ICFreqEstimator(ArrayList<ICAttribute> attList, int[][] parentList, double[][][] cpd)
			throws ICParameterException
	{
		if (cpd.length!=attList.size())
			throw new ICParameterException("The list of attributes and the cpd table do not match!!!");

		_attList = attList;
		_parentList = parentList;
		_prior = ICEstimatorType.ml;

		_counts = new double[_attList.size()][][];
		for (int a = 0; a < _counts.length; a++){
			int cardParents = 1;
			if (_parentList != null && _parentList[a]!=null)
			{
				for (int p = 0; p < _parentList[a].length; p++)
					cardParents *= _attList.get(_parentList[a][p]).getAttCardinality();
			}
			if (cpd[a].length!=cardParents)
				throw new ICParameterException("The number of possible values of the parents of attribute "+_attList.get(a).getName()+" and the cpd table do not match!!!");

			_counts[a] = new double[cardParents][cpd[a][0].length+1];
			for (int p = 0; p < _counts[a].length; p++)
			{
				if (cpd[a][p].length!=_attList.get(a).getAttCardinality())
					throw new ICParameterException("The number of possible values of the attribute "+_attList.get(a).getName()+"and the cpd table do not match!!!");
				double sum = 0;
				for(int v = 0; v < cpd[a][p].length; v++)
				{
					_counts[a][p][v]=cpd[a][p][v];
					sum+=_counts[a][p][v];
				}
				// The total goes in the last slot so estimators can read n without summing.
				_counts[a][p][_counts[a][p].length-1]=sum;
			}
		}
	}


	/**
	 * Returns the live count array, not a copy; changes made through it alter later estimates.
	 */
	public double[][][] sStatistics(){
		return _counts;
	}
	
	/**
	 * Replaces one attribute's parent set and discards its counts, since the row layout depends on
	 * the parents; the data must be counted again.
	 */
	public void setAttParents(int att, int[] parentList) throws ICParameterException
	{
		if (att < 0 || att >= _attList.size())
			throw new ICParameterException("setAttParents: the attribute att is not valid.");
		// Creates the parent array on first use so other attributes keep null, meaning no parents.
		if (_parentList == null) 
			_parentList = new int[_attList.size()][];
		_parentList[att] = parentList;

		int parentSize = 1;
		if (parentList != null)
			for (int p = 0; p < parentList.length; p++)	
				parentSize *= _attList.get(parentList[p]).getAttCardinality();
		_counts[att] = new double[parentSize][_attList.get(att).getAttCardinality()+1];
		for (int p = 0; p < _counts[att].length; p++)
			for (int v = 0; v < _counts[att][p].length; v++)
				_counts[att][p][v] = 0;
	}
	
	public void addCount (ICData data)
	{
		int numInst = data.numInstances();
		for (int i=0;i<numInst;i++)
			addCount(data.instance(i));
	}
	
	/**
	 * Expects one value per attribute in the instance; each attribute's value, together with its
	 * parents' values taken from the same instance, receives the instance weight.
	 */
	public void addCount(ICInstance instance)
	{
		double[] instanceValues = instance.getInstanceValues();
		for (int a = 0; a < instanceValues.length; a++)
		{

			double pValues[] = null;
			if (_parentList != null && _parentList[a] != null)
			{
				pValues = new double[_parentList[a].length];
				for (int p = 0; p < pValues.length; p++)
					pValues[p] = instanceValues[_parentList[a][p]];
			}
			addCount(a,pValues,instanceValues[a],instance.weight());
		}
	}
		
	/**
	 * The attribute value is truncated to an int and used as the column index, so it must be a
	 * valid value index. If parent values are missing for an attribute that has parents, the
	 * exception is printed and caught here, and nothing is counted.
	 */
	public void addCount(int attIndex, double[] parentValue, double attValue, double counts)
	{
		try {
			int parentIndex = 0;
			if (parentValue == null)
			{
				if (_parentList != null)
					if (_parentList[attIndex] != null)
						throw new ICParameterException("Attribute "+attIndex+" has as set of parents" +
								"but no values for the parents have been provided!!!");
			}else
				parentIndex = ICDataUtils.jointIndex(_parentList[attIndex], _attList, parentValue);
	
			_counts[attIndex][parentIndex][(int)attValue] += counts;
			// Keeps the row total in step with the value count.
			_counts[attIndex][parentIndex][_counts[attIndex][parentIndex].length-1] += counts;
		} catch (ICParameterException e) {
			e.printStackTrace();
		}
	}

	public void resetCounts()
	{
		for (int a = 0; a < _counts.length; a++)
			for (int p = 0; p < _counts[a].length; p++)
				for (int v = 0; v < _counts[a][p].length; v++)
					_counts[a][p][v] = 0;
	}
	
	public void resetAttCounts(int att)
	{
		for (int p = 0; p < _counts[att].length; p++)
			for (int v = 0; v < _counts[att][p].length; v++)
				_counts[att][p][v] = 0;
	}
	
	
	
	/**
	 * Builds a fresh table of the same shape without the total column.
	 */
	public double[][][] getCPD(){
		double[][][] cpd = new double[_counts.length][][];
		for (int a = 0; a < _counts.length; a++){
			cpd[a]=new double[_counts[a].length][];
			for (int p = 0; p < _counts[a].length; p++){
				cpd[a][p] = new double[_counts[a][p].length-1];
				for (int v = 0; v < _counts[a][p].length-1; v++)
					try{
						// Each row becomes the estimator's distribution for that parent
						// configuration; a failure is printed and the row is left as zeros.
						cpd[a][p]=getConditionalProbabilityDistribution(a,p);
					} catch (ICException e) {
						e.printStackTrace();
					}
			}
		}
		return cpd;
	}
	

	/**
	 * Returns the probability distribution of attribute attIndex, given the configuration
	 * of its parents (if any) and the parameters of the estimator
	 */
	
	public double[] getConditionalProbabilityDistribution(int attIndex, int parentIndex) 
	throws ICInvalidMethodException, ICParameterException{
		double[] counts = _counts[attIndex][parentIndex];
		return getEstimation(counts);
	}
	
	/**
	 * Under jsshrink this computes the whole distribution for the row and picks out one entry.
	 */
	public double getConditionalProbability(int attIndex, int parentIndex, double value)
	throws ICInvalidMethodException, ICParameterException  {
		double[] counts = _counts[attIndex][parentIndex];
		return getEstimation(counts,(int)value);
	}

	/**
	 * Without parents the single row 0 is used and parentValues is ignored.
	 */
	public double[] getConditionalProbabilityDistribution(int attIndex, double[] parentValues)
	throws ICInvalidMethodException, ICParameterException
	{
		int parentIndex = 0;
		if (_parentList != null && _parentList[attIndex]!=null)
			parentIndex = ICDataUtils.jointIndex(_parentList[attIndex], _attList, parentValues);
		return getConditionalProbabilityDistribution(attIndex, parentIndex);
	}
	
	public double getConditionalProbability(int attIndex, double[] parentValues, double value) 
	throws ICInvalidMethodException, ICParameterException
	{
		int parentIndex = 0;
		if (_parentList != null && _parentList[attIndex]!=null)
			parentIndex = ICDataUtils.jointIndex(_parentList[attIndex], _attList, parentValues);
		return getConditionalProbability(attIndex, parentIndex, value);
	}
	
	
	/**
	 * Returns the marginal probability distribution of attribute attIndex,
	 * given the parameters of the estimator 
	 */
	public double[] getMarginalProbabilityDistribution(int attIndex) throws ICParameterException{
		// Sums rows over all parent configurations, including the total column, so the summed row
		// stays a valid input to getEstimation; the clone leaves the stored row untouched.
		double[] counts = _counts[attIndex][0].clone();
		for (int p = 1; p < _counts[attIndex].length; p++)
			for (int v = 0; v < _counts[attIndex][p].length; v++)
				counts[v] += _counts[attIndex][p][v];
		return getEstimation(counts);
	}
	
	/**
	 * Returns the probability of a given value up this attIndex att,
	 * given the parameters of the estimator 
	 * @param value the value in the att domain we want to estimate the probability
	 */
	public double getMarginalProbability(int attIndex, double value) throws ICParameterException{
		double[] counts = _counts[attIndex][0].clone();
		for (int p = 1; p < _counts[attIndex].length; p++)
			for (int v = 0; v < _counts[attIndex][p].length; v++)
				counts[v] += _counts[attIndex][p][v];
		return getEstimation(counts,(int) value);
	}
		
	/**
	 * Returns the probabilities up the vals of the domain of a given att
	 */
	private double[] getEstimation(double[] counts)
			throws ICParameterException{
		double n=counts[counts.length-1];
		double[] probabilityDistribution = new double[counts.length-1];
		// James-Stein style shrinkage of the ml estimate toward uniform t = 1/k, with the weight
		// lambda clamped to [0, 1]. Example: counts [3, 1] with total 4 give ml [0.75, 0.25], a =
		// 0.625, b = 0.125, lambda = 0.375 / (3 * 0.125) = 1, so the result is [0.5, 0.5]. A zero
		// total makes the ml values NaN, and NaN then passes through the clamp.
		if(_prior==ICEstimatorType.jsshrink) {
			double lambda;						
			double t;
			double a = 0, b=0;
			double mlEstimator[] = new double[probabilityDistribution.length]; 
			for(int v=0; v<mlEstimator.length; v++)
				mlEstimator[v]=counts[v]/n; 		
			t = (double)1/mlEstimator.length;
			for(int v=0; v<mlEstimator.length; v++){
				a+= Math.pow(mlEstimator[v],2);
				b+= Math.pow(t-mlEstimator[v],2);
			}
			lambda= (1- a)/((n-1)*b);				
			lambda = Math.max(0, Math.min(1, lambda));
			for(int v=0; v<probabilityDistribution.length;v++)
				probabilityDistribution[v] = lambda* t + (1-lambda)*mlEstimator[v];
		} else{
			for (int v = 0; v < probabilityDistribution.length; v++)
				probabilityDistribution[v] = getEstimation(counts,v);
		}
		return probabilityDistribution;	 
	}


	/**
	 * Returns the probability of a given value in the att domain of an att,
	 */
	private double getEstimation(double[] counts, int value) throws ICParameterException{
		// Additive smoothing: (count + p) / (n + p * k) for k values. Example with laplace p = 1:
		// counts [3, 1, 0] with total 4 give (3 + 1) / (4 + 3) = 4/7 for the first value.
		double n=counts[counts.length-1];
		double estimation;
		int numVals = counts.length-1;
		if(_prior==ICEstimatorType.jsshrink){ //*** Shrink ***
			estimation=getEstimation(counts)[value];
		}else{  //***** Any other prior *****
			double p;
			switch(_prior)
			{
				case johnny:				p = 0.001; break;
				case ml: 					p = 0; break;
				case laplace:				p = 1; break;
				case jeffreys: 				p = 0.5; break;
				case perks:					p = 1.0/numVals; break;
				// p grows with the sample size, e.g. n = 16 and k = 2 give p = 2.
				case minimax:				p = Math.sqrt(n)/numVals; break;
				default: throw new ICParameterException("No such prior known");
			}	
			// Only possible with zero pseudo-count and no data, for example ml on an empty row,
			// where NaN is returned instead of dividing by zero.
			if ((n+p*numVals)==0)
				estimation =  Double.NaN;
			else
				estimation =  (counts[value]+p)/(n+p*numVals);
		}
		return estimation;
	}
	
	
	@Override
	public Object clone() {
		ICFreqEstimator obj = null;
		try {
			obj = (ICFreqEstimator)super.clone();
		}
		catch(CloneNotSupportedException ex) {
			System.out.println(" - ICFreqEstimator no se puede duplicar");
		}
		obj._prior = _prior;
		if (_attList != null){
			obj._attList = new ArrayList<ICAttribute>();
			for (int i=0;i<_attList.size();i++){
				obj._attList.add(new ICAttribute( _attList.get(i)));
			}
		}else obj._attList = null;
		if (_parentList!=null){
			obj._parentList = new int[_parentList.length][]; 
			for (int i=0;i<_parentList.length;i++){
				if (_parentList[i]==null)
					obj._parentList[i]=null;
				else{
					obj._parentList[i] = new int[_parentList[i].length]; 
					System.arraycopy(_parentList[i], 0, obj._parentList[i], 0, _parentList[i].length);
				}
			}
		}else obj._parentList = null;
		
		if (_counts!=null){
			obj._counts = new double[_counts.length][][];
			for (int i=0;i<_counts.length;i++){
				if (_counts[i]==null)
					obj._counts[i]=null;
				else{
					obj._counts[i] = new double[_counts[i].length][];
					for (int j=0; j<_counts[i].length;j++){
						obj._counts[i][j] = new double[_counts[i][j].length];
						System.arraycopy(_counts[i][j], 0, obj._counts[i][j], 0, _counts[i][j].length);
						
					}
				}
					
			}
		}else obj._counts = null;
		return obj;
	}
}
