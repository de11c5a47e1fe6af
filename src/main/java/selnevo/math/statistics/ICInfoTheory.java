/*
 * Computes information scores for categorical data, each measured against a conditioning attribute
 * Y: entropy H(X), conditional entropy H(X|Y), mutual information I(X;Y), symmetrical uncertainty,
 * conditional mutual information I(X;Y|Z), and chi-square p-values for the information scores. All
 * probabilities come from ICFreqEstimator instances built with the prior in _prior. The array
 * methods build one estimator over the whole data set, conditioned on Y, and cache it in
 * _estimator. The single-index methods reuse that cache when it exists, and otherwise build a
 * small estimator over just the attributes they need. Every logarithm is taken in the base given
 * to the constructor.
 */
package selnevo.math.statistics;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.distributions.ICChiSquareDistribution;
import selnevo.exceptions.ICException;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.attribute.ICAttributeProduct;
import selnevo.filtering.attribute.ICFilterAttributes;

public class ICInfoTheory {
	
	private ICData _data;
	/**
	 * Prior passed to every estimator this class builds; no method changes it.
	 */
	private ICFreqEstimator.ICEstimatorType _prior = ICFreqEstimator.ICEstimatorType.ml;
	/**
	 * Estimator over the full data, with each attribute conditioned on its entry in
	 * _conditioningAtt. It stays null until an array method builds it. After that, the
	 * single-index methods stop filtering and use original attribute indices against it.
	 */
	private ICFreqEstimator _estimator;
	/**
	 * Holds, for each attribute, the index of the attribute it is scored against. The constructor
	 * sets every entry to the same value.
	 */
	private int[] _conditioningAtt;
	/**
	 * Each log is computed as Math.log(p)/Math.log(_base), so a base of 2 gives bits and Math.E
	 * gives nats.
	 */
	private double _base;
	
	public ICInfoTheory(ICData data, int conditioningAttribute, double base) throws ICParameterException {
		// Rejects the data before any field is set if even one attribute is not categorical.
		for (int attIndex = 0; attIndex < data.numAttributes(); attIndex++) {
			if (data.attribute(attIndex).getType() != ICAttribute.ICAttType.categorical) {
				throw new ICParameterException("The ICInfoTheory class only supports categorical attributes so far ...");
			}
		}
		_data = data;
		_base = base;
		_conditioningAtt = new int[_data.numAttributes()];
		// Every attribute, the conditioning attribute itself included, is paired with the same
		// conditioning index.
		for (int i = 0; i < _conditioningAtt.length; i++){
			_conditioningAtt[i] = conditioningAttribute;
		}
	}
	
	
	public double[] entropy() {
		if (_estimator == null) {
			try {
				// Wraps each conditioning index in a one-element array, the per-attribute shape
				// the estimator constructor takes. If construction fails, the trace is printed and
				// _estimator stays null.
				int[][] condAtt = new int[_conditioningAtt.length][1];
				for (int attIndex = 0; attIndex < condAtt.length; attIndex++) {
					condAtt[attIndex][0] = _conditioningAtt[attIndex];
				}
				_estimator = new ICFreqEstimator(_data, condAtt, _prior);
			} catch (ICException e) {
				e.printStackTrace();
			}
		}
		double[] h = new double[_data.numAttributes()];
		try {
			for (int attIndex = 0; attIndex < _data.numAttributes(); attIndex++) {
				h[attIndex] = 0;
				// H = -sum p log p. Zero probabilities are skipped because their term counts as 0,
				// while in Java 0*Math.log(0) would be NaN. Example in base 2: {0.5, 0.5} gives
				// 0.5*1 + 0.5*1 = 1.
				double[] mpd = _estimator.getMarginalProbabilityDistribution(attIndex);
				for (int v = 0; v < mpd.length; v++) {
					if (mpd[v] != 0) {
						h[attIndex] -= mpd[v]*(Math.log(mpd[v])/Math.log(_base));
					}
				}
			}
		} catch (ICParameterException e) {
			e.printStackTrace();
		}
		
		return h;
	}
	
	
	public double entropy(int index) {
		double h = 0;
		int xIndex;
		ICFreqEstimator estimator = null;
		// With no cached estimator, the data is filtered down to just this attribute, so its
		// column position in the filtered data is 0. With a cache, the original index is used. If
		// estimator construction fails, the JVM exits.
		if (_estimator == null) {
			int[] indexes = {index};
			ICFilterAttributes filter = new ICFilterAttributes(indexes, false);
			try {
				// A marginal needs no conditioning attributes, so null is passed in place of the
				// conditioning array.
				estimator = new ICFreqEstimator(filter.filter(_data), (int[][]) null, _prior);
			} catch (ICException e) {
				e.printStackTrace();
				System.exit(1);
			}
			xIndex = 0;
		} else {
			estimator = _estimator;
			xIndex = index;
		}
		try {
			double[] margProbDist = estimator.getMarginalProbabilityDistribution(xIndex);
			
			for (int v = 0; v < margProbDist.length; v++) {
				if (margProbDist[v] != 0) {
					h -= margProbDist[v]*(Math.log(margProbDist[v])/Math.log(_base));
				}
			}
		} catch (ICParameterException e) {
			e.printStackTrace();
		}
		return h;
	}
	
	
	public double[] conditionalEntropy() {
		if (_estimator == null) {
			try {
				int[][] condAtt = new int[_conditioningAtt.length][1];
				for (int attIndex = 0; attIndex < condAtt.length; attIndex++) {
					condAtt[attIndex][0] = _conditioningAtt[attIndex];
				}
				_estimator = new ICFreqEstimator(_data, condAtt, _prior);
			} catch (ICException e) {
				e.printStackTrace();
			}
		}
		double[] condH = new double[_data.numAttributes()];
		try {
			for (int attIndex = 0; attIndex < _data.numAttributes(); attIndex++) {
				condH[attIndex] = 0;
				if (_conditioningAtt[attIndex] == Double.NaN) {
					condH[attIndex] -= Double.NaN;
				} else {	
					// H(X|Y) = sum over c of p(Y=c) * H(X|Y=c). Example in base 2: p(Y) = {0.5,
					// 0.5}; X given c=0 is {1, 0}, with entropy 0; X given c=1 is {0.5, 0.5}, with
					// entropy 1; the result is 0.5.
					double[] mpd = _estimator.getMarginalProbabilityDistribution(_conditioningAtt[attIndex]);
					for (int c = 0; c < mpd.length; c++) {
						double[] cpd = _estimator.getConditionalProbabilityDistribution(attIndex, c);
						for (int v = 0; v < cpd.length; v++) {
							if (cpd[v] != 0) {
								condH[attIndex] -= mpd[c]*(cpd[v]*(Math.log(cpd[v])/Math.log(_base)));
							}
						}
					}
				}
			}
		} catch (ICException e) {
			e.printStackTrace();
		}
		return condH;
	}
	
	public double conditionalEntropy(int index) {
		double condH = 0;
		int xIndex;
		int yIndex;
		ICFreqEstimator estimator = null;
		if (_conditioningAtt[index] == Double.NaN) {
			condH = Double.NaN;
		} else {
			if (_estimator == null) {
				int[] indexes = new int[2];
				indexes[0] = index;
				// Entry 0 serves for any index because the constructor fills every entry with the
				// same value.
				indexes[1] = _conditioningAtt[0];
				
				ICFilterAttributes filter = new ICFilterAttributes(indexes, false);
				
				// The filtered data holds only X and Y. Comparing their original indices decides
				// which one is column 0 and which is column 1.
				if (index < _conditioningAtt[0]) {
					xIndex = 0;
					yIndex = 1;
				} else {
					xIndex = 1;
					yIndex = 0;
				}
				
				int [][] conditioningAtt = new int[2][1];
				// X is conditioned on Y's column position in the filtered data, not on Y's
				// original index. Y's entry is null, since only X's conditional distributions are
				// read.
				conditioningAtt[xIndex][0] = yIndex;
				conditioningAtt[yIndex] = null;
				
				try {
					estimator = new ICFreqEstimator(filter.filter(_data), conditioningAtt, _prior);
				} catch (ICException e) {
					e.printStackTrace();
					System.exit(1);
				}
			} else {
				estimator = _estimator;
				xIndex = index;
				// The cached estimator works with original indices, so Y is looked up directly
				// from _conditioningAtt.
				yIndex = _conditioningAtt[xIndex];
			}
			try {
				double[] margProbDistY = estimator.getMarginalProbabilityDistribution(yIndex);
				for (int c = 0; c < margProbDistY.length; c++) {
					double[] condProbDistX = estimator.getConditionalProbabilityDistribution(xIndex, c);
					for (int v = 0; v < condProbDistX.length; v++) {
						if (condProbDistX[v] != 0) {
							// Each conditional distribution of X given Y=c is weighted by p(Y=c),
							// the same weighted sum as in the array version.
							condH -= margProbDistY[c]*(condProbDistX[v]*(Math.log(condProbDistX[v])/Math.log(_base)));
						}
					}
				}
			} catch (ICException e) {
				e.printStackTrace();
			}
		}
		return condH;
	}
	
	
	public double[] mutualInformation() {
		if (_estimator == null) {
			try {
				int[][] condAtt = new int[_conditioningAtt.length][1];
				for (int attIndex = 0; attIndex < condAtt.length; attIndex++) {
					condAtt[attIndex][0] = _conditioningAtt[attIndex];
				}
				_estimator = new ICFreqEstimator(_data, condAtt, _prior);
			} catch (ICException e) {
				e.printStackTrace();
			}
		}
		double[] mi = new double[_data.numAttributes()];
		
		for (int attIndex = 0; attIndex < mi.length; attIndex++) {
			// Each entry starts as NaN and is reset to 0 just before its sum begins.
			mi[attIndex] = Double.NaN;
			if (_conditioningAtt[attIndex] != Double.NaN) {
				int x = attIndex;
				int y = _conditioningAtt[attIndex];
				try {
					double[] mpx = _estimator.getMarginalProbabilityDistribution(x);
					double[] mpy = _estimator.getMarginalProbabilityDistribution(y);
				
					mi[attIndex] = 0;
					double pxy;
					
					// I(X;Y) = sum p(x,y) log(p(x,y)/(p(x)p(y))), with the joint built as
					// p(x|y)p(y). Example in base 2: X always equals Y and both are uniform on two
					// values. Each diagonal joint is 0.5, the ratio is 0.5/0.25 = 2, and the
					// result is 0.5*1 + 0.5*1 = 1.
					for (int vy = 0; vy < mpy.length; vy++) {
						double[] yval = new double[1];
						yval[0] = vy;
						// The conditioning value is passed as a one-element double array holding
						// the value's index.
						double[] cpx = _estimator.getConditionalProbabilityDistribution(x, yval);
						for (int vx = 0; vx < mpx.length; vx++) {
							pxy = cpx[vx]*mpy[vy];
							double r = pxy/(mpx[vx]*mpy[vy]);
							// Terms with a zero or NaN joint are skipped, so 0 log 0 counts as 0.
							if (pxy != 0 & !Double.isNaN(pxy)) {
								mi[attIndex] += pxy*(Math.log(r)/Math.log(_base));
							}
						}
					}
				} catch (ICException e) {
					e.printStackTrace();
				}
			}
		}
		return mi;
	}
	
	
	public double[] mutualInformationPValues() {
		
		if (_estimator == null) {
			try {
				int[][] condAtt = new int[_conditioningAtt.length][1];
				for (int attIndex = 0; attIndex < condAtt.length; attIndex++) {
					condAtt[attIndex][0] = _conditioningAtt[attIndex];
				}
				_estimator = new ICFreqEstimator(_data, condAtt, _prior);
			} catch (ICException e) {
				e.printStackTrace();
			}
		}
		double[] mi = new double[_data.numAttributes()];
		for (int attIndex = 0; attIndex < mi.length; attIndex++) {
			mi[attIndex] = Double.NaN;
			if (_conditioningAtt[attIndex] != Double.NaN) {
				int x = attIndex;
				int y = _conditioningAtt[attIndex];
				
				try {
					double[] mpx = _estimator.getMarginalProbabilityDistribution(x);
					double[] mpy = _estimator.getMarginalProbabilityDistribution(y);
				
					double auxMI = 0;
					double pxy;
					
					for (int vy = 0; vy < mpy.length; vy++) {
						double[] yval = new double[1];
						yval[0] = vy;
						double[] cpx = _estimator.getConditionalProbabilityDistribution(x, yval);
						for (int vx = 0; vx < mpx.length; vx++) {
							pxy = cpx[vx]*mpy[vy];
							double r = pxy/(mpx[vx]*mpy[vy]);
							if (pxy != 0 & !Double.isNaN(pxy)) {
								auxMI += pxy*(Math.log(r)/Math.log(_base));
							}
						}
					}
					
					// Turns the information into the G statistic 2*N*MI in nats; multiplying by
					// Math.log(_base) undoes the change of base. Example: N = 100 and MI = 0.1
					// bits give 2*100*0.1*0.693 ≈ 13.86.
					auxMI = 2*_data.numInstances()*auxMI*Math.log(_base);
					
					// Degrees of freedom are (|X|-1)(|Y|-1), taken from the lengths of the
					// marginal distributions. For example, 3 and 2 values give 2.
					int n = (mpx.length - 1) * (mpy.length - 1);
					
					// From here on the entry holds a p-value, not an information value.
					mi[attIndex] = ICChiSquareDistribution.getPValue(n, auxMI);
					
				} catch (ICException e) {
					e.printStackTrace();
				}
			}
		}
		return mi;
	}
	
	public double mutualInformation(int index) {
		double mi = 0;
		int xIndex;
		int yIndex;
		ICFreqEstimator estimator = null;
		if (_conditioningAtt[index] == Double.NaN) {
			mi = Double.NaN; 
		} else {		
			// When there is no cache, builds the same two-column estimator, with the same column
			// ordering, as conditionalEntropy(int).
			if (_estimator == null) {
				int[] indexes = new int[2];
				indexes[0] = index;
				indexes[1] = _conditioningAtt[0];
				
				ICFilterAttributes filter = new ICFilterAttributes(indexes, false);
				
				if (index < _conditioningAtt[0]) {
					xIndex = 0;
					yIndex = 1;
				} else {
					xIndex = 1;
					yIndex = 0;
				}
				
				int [][] conditioningAtt = new int[2][1];
				conditioningAtt[xIndex][0] = yIndex;
				conditioningAtt[yIndex] = null;
				
				try {
					estimator = new ICFreqEstimator(filter.filter(_data), conditioningAtt, _prior);
				} catch (ICException e) {
					e.printStackTrace();
					System.exit(1);
				}
			} else {
				estimator = _estimator;
				xIndex = index;
				yIndex = _conditioningAtt[xIndex];
			}
			try {
				double[] margProbX = estimator.getMarginalProbabilityDistribution(xIndex);
				double[] margProbY = estimator.getMarginalProbabilityDistribution(yIndex);
				for (int vy = 0; vy < margProbY.length; vy++) {
					double[] yval = new double[1];
					yval[0] = vy;
					double[] condProbX = estimator.getConditionalProbabilityDistribution(xIndex, yval);
					for (int vx = 0; vx < margProbX.length; vx++) {
						double jointProbXY = condProbX[vx]*margProbY[vy];
						
						// The joint is p(x|y)p(y). Terms whose joint is zero or NaN are left out
						// of the sum.
						double r = jointProbXY/(margProbX[vx]*margProbY[vy]);
						if (jointProbXY != 0 & !Double.isNaN(jointProbXY)) {
							mi += jointProbXY*(Math.log(r)/Math.log(_base));
						}
					}
				}
			} catch (ICException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		return mi;
	}
	
	public double mutualInformationPValues(int index) {
		double mi = 0;
		int xIndex;
		int yIndex;
		ICFreqEstimator estimator = null;
		if (_conditioningAtt[index] == Double.NaN) {
			mi = Double.NaN; 
		} else {		
			if (_estimator == null) {
				int[] indexes = new int[2];
				indexes[0] = index;
				indexes[1] = _conditioningAtt[0];
				
				ICFilterAttributes filter = new ICFilterAttributes(indexes, false);
				
				if (index < _conditioningAtt[0]) {
					xIndex = 0;
					yIndex = 1;
				} else {
					xIndex = 1;
					yIndex = 0;
				}
				
				int [][] conditioningAtt = new int[2][1];
				conditioningAtt[xIndex][0] = yIndex;
				conditioningAtt[yIndex] = null;
				
				try {
					estimator = new ICFreqEstimator(filter.filter(_data), conditioningAtt, _prior);
				} catch (ICException e) {
					e.printStackTrace();
					System.exit(1);
				}
			} else {
				estimator = _estimator;
				xIndex = index;
				yIndex = _conditioningAtt[xIndex];
			}
			try {
				double[] margProbX = estimator.getMarginalProbabilityDistribution(xIndex);
				double[] margProbY = estimator.getMarginalProbabilityDistribution(yIndex);
				for (int vy = 0; vy < margProbY.length; vy++) {
					double[] yval = new double[1];
					yval[0] = vy;
					double[] condProbX = estimator.getConditionalProbabilityDistribution(xIndex, yval);
					for (int vx = 0; vx < margProbX.length; vx++) {
						double jointProbXY = condProbX[vx]*margProbY[vy];
						
						double r = jointProbXY/(margProbX[vx]*margProbY[vy]);
						if (jointProbXY != 0 & !Double.isNaN(jointProbXY)) {
							mi += jointProbXY*(Math.log(r)/Math.log(_base));
						}
					}
				}
				
				// Same G statistic as the array version: N is the full data's instance count, and
				// Math.log(_base) converts the sum to nats.
				mi = 2*_data.numInstances()*mi*Math.log(_base);
				
				// Degrees of freedom come from the distribution lengths, as in the array version.
				int n = (margProbX.length - 1) * (margProbY.length - 1);
				
				mi = ICChiSquareDistribution.getPValue(n, mi);
				
			} catch (ICException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		return mi;
	}
	
	public double[] symmetricalUncertainty() {
		double[] su = new double[_data.numAttributes()];
		// mutualInformation() runs first, so the entropy() call that follows reuses the estimator
		// it cached.
		double[] mi = mutualInformation();
		double[] entropy = entropy();
		for (int attIndex = 0; attIndex < mi.length; attIndex++) {
			// SU = 2*I(X;Y)/(H(X)+H(Y)). Example: MI = 0.5 with both entropies equal to 1 gives
			// 0.5. If both entropies are 0, then 0/0 yields NaN.
			su[attIndex] = 2.0*(mi[attIndex]/(entropy[attIndex]+entropy[_conditioningAtt[attIndex]]));
		}
		return su;
	}
	
	public double symmetricalUncertainty(int index) {
		// Without a cache, each of these three calls builds its own small estimator.
		double mi = mutualInformation(index);
		double h1 = entropy(index);
		double h2 = entropy(_conditioningAtt[index]);
		return 2.0*(mi/(h1+h2));
	}
	
	public double[] conditionalMutualInformation(int conditioningIndex) {
		double[] cmi = new double[_data.numAttributes()];
		
		// Builds a derived data set of 2n attributes. Position i holds attribute i alone, and
		// position n+i holds the product of attribute i with its conditioning attribute Y. This
		// lets the joint of X and Y be read as a single attribute.
		int[][] products = new int[_data.numAttributes() * 2][];
		
		int[][] conditioningAttribute = new int[_data.numAttributes() * 2][1];
		
		for (int i = 0; i < _data.numAttributes(); i++) {
			products[i] = new int[1];
			products[i][0] = i;			
			if (_conditioningAtt[i] != Double.NaN) {
				products[_data.numAttributes() + i] = new int[2];
				products[_data.numAttributes() + i][0] = i;			
				products[_data.numAttributes() + i][1] = _conditioningAtt[i];
			} else {
				products[i] = new int[1];
				products[i][0] = i;	
			}
			// Every derived attribute is conditioned on Z. Since position i holds attribute i
			// alone, Z's original index also addresses its own copy in the derived data.
			conditioningAttribute[i][0] = conditioningIndex;
			conditioningAttribute[_data.numAttributes() + i][0] = conditioningIndex;
		}	
		
		ICFreqEstimator estimator = null;
		try{
			ICAttributeProduct filter = new ICAttributeProduct(products);
			ICData data = filter.filter(_data);
			// If the product or the estimator cannot be built, the JVM exits.
			estimator = new ICFreqEstimator(data, conditioningAttribute, _prior);
			
		} catch(ICException e){
			e.printStackTrace();
			System.exit(1);
		}
			
		for (int xIndex = 0; xIndex < cmi.length; xIndex++) {
			if (Double.isNaN(_conditioningAtt[xIndex])) {
				cmi[xIndex] = Double.NaN;
			} else {	
				try{
					int yIndex = _conditioningAtt[xIndex];
					int zIndex = conditioningIndex;
					// Points at the product column of X and Y, which sits n positions past X.
					int xyIndex = _data.numAttributes() + xIndex;
					cmi[xIndex] = 0;
					double margProbZ;
					
					double[] margProbDistZ = estimator.getMarginalProbabilityDistribution(zIndex);
					
					// I(X;Y|Z) = sum over z of p(z) * sum p(x,y|z) log(p(x,y|z)/(p(x|z)p(y|z))).
					// The loop over z runs to Z's cardinality in the original data.
					for (int zVal = 0; zVal < _data.attribute(zIndex).getAttCardinality(); zVal++) {
						margProbZ = margProbDistZ[zVal];
						double[] condValues = new double[1];
						condValues[0] = zVal;
						double[] condProbDistX = estimator.getConditionalProbabilityDistribution(xIndex, condValues);
						double[] condProbDistY = estimator.getConditionalProbabilityDistribution(yIndex, condValues);
						double[] condProbDistXY = estimator.getConditionalProbabilityDistribution(xyIndex, condValues);
						for (int yVal = 0; yVal < condProbDistY.length; yVal++) {
							double condProbY = condProbDistY[yVal];
							for (int xVal = 0; xVal < condProbDistX.length; xVal++) {
								double condProbX = condProbDistX[xVal];
								// Reads the joint value as row-major position xVal*|Y| + yVal. For
								// example, with |Y| = 3, x = 1 and y = 2 give position 5.
								double condProbXY = condProbDistXY[xVal*_data.attribute(yIndex).getAttCardinality()+yVal];
								double r = condProbXY/(condProbX*condProbY);
								// Skips terms whose ratio is NaN, as when 0/0 occurs, and terms
								// whose joint is zero or NaN.
								if (!Double.isNaN(r) & condProbXY != 0 & !Double.isNaN(condProbXY)) {
									cmi[xIndex] += margProbZ*condProbXY*(Math.log(r)/Math.log(_base));
								}
							}
						}
					}
				} catch(ICException e){
					e.printStackTrace();
				}
			}
		}
		
		return cmi;
		
	}
	
	
	public double[] conditionalMutualInformationPValues(int conditioningIndex) {
		double[] cmi = new double[_data.numAttributes()];
		
		int[][] products = new int[_data.numAttributes() * 2][];
		
		int[][] conditioningAttribute = new int[_data.numAttributes() * 2][1];
		
		for (int i = 0; i < _data.numAttributes(); i++) {
			products[i] = new int[1];
			products[i][0] = i;			
			if (_conditioningAtt[i] != Double.NaN) {
				products[_data.numAttributes() + i] = new int[2];
				products[_data.numAttributes() + i][0] = i;			
				products[_data.numAttributes() + i][1] = _conditioningAtt[i];
			} else {
				products[i] = new int[1];
				products[i][0] = i;	
			}
			conditioningAttribute[i][0] = conditioningIndex;
			conditioningAttribute[_data.numAttributes() + i][0] = conditioningIndex;
		}	
		
		ICFreqEstimator estimator = null;
		try{
			// Same derived data of 2n attributes as conditionalMutualInformation: single
			// attributes first, then each attribute's product with its Y, all conditioned on Z.
			ICAttributeProduct filter = new ICAttributeProduct(products);
			ICData data = filter.filter(_data);
			estimator = new ICFreqEstimator(data, conditioningAttribute, _prior);
			
		} catch(ICException e){
			e.printStackTrace();
			System.exit(1);
		}
			
		for (int xIndex = 0; xIndex < cmi.length; xIndex++) {
			if (Double.isNaN(_conditioningAtt[xIndex])) {
				cmi[xIndex] = Double.NaN;
			} else {	
				try{
					int yIndex = _conditioningAtt[xIndex];
					int zIndex = conditioningIndex;
					int xyIndex = _data.numAttributes() + xIndex;
					cmi[xIndex] = 0;
					double margProbZ;
					
					double[] margProbDistZ = estimator.getMarginalProbabilityDistribution(zIndex);
					
					for (int zVal = 0; zVal < _data.attribute(zIndex).getAttCardinality(); zVal++) {
						margProbZ = margProbDistZ[zVal];
						double[] condValues = new double[1];
						condValues[0] = zVal;
						double[] condProbDistX = estimator.getConditionalProbabilityDistribution(xIndex, condValues);
						double[] condProbDistY = estimator.getConditionalProbabilityDistribution(yIndex, condValues);
						double[] condProbDistXY = estimator.getConditionalProbabilityDistribution(xyIndex, condValues);
						for (int yVal = 0; yVal < condProbDistY.length; yVal++) {
							double condProbY = condProbDistY[yVal];
							for (int xVal = 0; xVal < condProbDistX.length; xVal++) {
								double condProbX = condProbDistX[xVal];
								// Row-major read of the product attribute, the same as in
								// conditionalMutualInformation.
								double condProbXY = condProbDistXY[xVal*_data.attribute(yIndex).getAttCardinality()+yVal];
								double r = condProbXY/(condProbX*condProbY);
								if (!Double.isNaN(r) & condProbXY != 0 & !Double.isNaN(condProbXY)) {
									cmi[xIndex] += margProbZ*condProbXY*(Math.log(r)/Math.log(_base));
								}
							}
						}
					}
					
					// Converts the summed information into the G statistic 2*N*CMI in nats, as for
					// mutual information.
					cmi[xIndex] = 2*_data.numInstances()*cmi[xIndex]*Math.log(_base);
					
					// Degrees of freedom are (|X|-1)(|Y|-1)|Z|. X and Y use attribute
					// cardinalities; Z uses the length of its marginal distribution. For example,
					// 3, 2 and 4 values give 2*1*4 = 8.
					int n = (_data.attribute(xIndex).getAttCardinality()-1)*(_data.attribute(yIndex).getAttCardinality()-1)*margProbDistZ.length;
					
					cmi[xIndex] = ICChiSquareDistribution.getPValue(n, cmi[xIndex]);
					
				} catch(ICException e){
					e.printStackTrace();
				}
			}
		}
		
		return cmi;
		
	}
	
}
