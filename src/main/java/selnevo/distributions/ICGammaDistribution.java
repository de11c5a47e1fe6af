/*
 * Samples a Gamma distribution with shape _k and scale _theta. The integer part of the shape is
 * covered by a sum of unit exponential draws and the fractional part by one rejection-sampled
 * value, and the total is multiplied by the scale. Both parameters start as NaN, which getSample
 * rejects until the constructor or randomizeParameters sets them.
 */
package selnevo.distributions;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;
import selnevo.math.ICRandomGenerator;

import java.util.ArrayList;

/**
 * Gamma distribution
 */
public class ICGammaDistribution implements ICDistribution{
	
	
	/**
	 * Shape parameter of the distribution.
	 */
	double _k = Double.NaN;
	
	/**
	 * Scale parameter of the distribution.
	 */
	double _theta = Double.NaN;
	/**
	 * Constructor
	 * @param k shape of the Gamma distribution
	 * @param theta scale of the Gamma distribution
	 */
	public ICGammaDistribution(double k, double theta){
		_k = k;
		_theta = theta;
	}
	
	public void estimateFromData(ICData dataset) throws ICParameterException {
		throw new ICParameterException("This method has not been implemented yet."+
						" So far the only" +
			            "posibility is creating the distribution by hand");
	}
	
	public double getProbability(ICInstance instance) throws ICParameterException {
		return 0;
	}
	
	public double[] getSample() throws ICParameterException {
		if(Double.isNaN(_k) | Double.isNaN(_theta))
			throw new ICParameterException("No parameters for the distribution have been set");
		double sample [] = new double [1];
		int intPart= (int)Math.floor(_k);
		double delta = _k - intPart;
		sample[0] = 0;
		// Each -log(U) term is a unit exponential draw, and summing floor(k) of them gives a
		// Gamma(floor(k), 1) value.
		for(int i=0;i<intPart;i++){
			sample[0] += -1*Math.log(ICRandomGenerator.nextRandomDouble());
		}
		double ji, eta;
		// For k = 2.5 the loop above runs twice and delta = 0.5, so v0 = e/(e+0.5), about 0.845,
		// is the chance of proposing from the power branch.
		double v0 = Math.E/(Math.E+delta);
		do{
			double v1 = ICRandomGenerator.nextRandomDouble();
			double v2 = ICRandomGenerator.nextRandomDouble();
			double v3 = ICRandomGenerator.nextRandomDouble();
			if(v1 <= v0){
				ji = Math.pow(v2, 1/delta);
				eta = v3*Math.pow(ji,delta-1);
			}else{
				ji = 1 - Math.log(v2);
				eta = v3*Math.pow(Math.E,-1*ji);
			}
		}while(eta > Math.pow(ji,delta-1)*Math.pow(Math.E,-1*ji));
		sample[0] +=ji;
		sample[0] *= _theta;
		return sample;
	}
	
	public ICData getSampleDataset(int size) throws ICParameterException {
		ArrayList<ICAttribute> attList = new ArrayList<ICAttribute>();
		try {
			attList.add(new ICAttribute("G_"+_k+"_"+_theta,ICAttribute.ICAttType.numeric));
		} catch (ICInvalidMethodException e) {
			e.printStackTrace();
		}

		double[][] instances = new double[size][];
		for(int i=0;i<size;i++)	
			instances[i] = getSample();
		
		return new ICData(instances,attList,null);
	}
	
	public void randomizeParameters() throws ICParameterException{
		_k = ICRandomGenerator.getRandom().nextDouble();
		_theta = ICRandomGenerator.getRandom().nextDouble();
	}
}
