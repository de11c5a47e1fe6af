/*
 * Draws points from a Dirichlet distribution by sampling one Gamma(alpha_i, 1) value per component
 * with ICGammaDistribution and dividing each value by their sum, so every draw is a vector of
 * nonnegative entries that adds up to one. getSampleDataset repeats getSample and labels each
 * component as a numeric attribute, while estimateFromData and getProbability always throw.
 */
package selnevo.distributions;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;
import selnevo.math.ICRandomGenerator;

import java.util.ArrayList;

public class ICDirichletDistribution implements ICDistribution{
	
	double[] _alpha = null;
	
	/**
	 * Constructor parameters of the dirichlet (alphas)
	 * @param params parameters of the Dirichlet distribution
	 */
	public ICDirichletDistribution(double[] params) {
		// The caller's array is kept by reference, so later changes to it, including those made by
		// randomizeParameters, are shared.
		_alpha = params;
	}
	
	/**
	 * Constructor with the same alpha for all the components
	 * @param param value of every alpha
	 * @param size number of components
	 */
	public ICDirichletDistribution(double param, int size) {
		_alpha = new double [size];
		for(int i=0;i<size;i++)
			_alpha[i] = param;
	}
	
	
	public void estimateFromData(ICData dataset) throws ICParameterException {
		throw new ICParameterException("This method has not been implemented yet."+
				" So far the only" +
                "posibility is creating the distribution by hand");
	}
	
	public double getProbability(ICInstance instance) throws ICParameterException {
		throw new ICParameterException("This method has not been implemented yet");
	}
	
	public double[] getSample() throws ICParameterException {
		if(_alpha==null)
			throw new ICParameterException("No parameters for the distribution have been set");
		double[] sample = new double [_alpha.length];
		double sum = 0;
		ICGammaDistribution gamma;
		for(int i=0;i< sample.length;i++){
			gamma = new ICGammaDistribution(_alpha[i],1);
			sample[i] = gamma.getSample()[0];
			sum+= sample[i];
		}
		// Normalising makes the components sum to one: for example, gamma draws of 2, 1 and 1 (sum
		// 4) become 0.5, 0.25 and 0.25.
		for(int i=0;i< sample.length;i++){
			sample[i]/= sum;
		}
		return sample;
	}
	
	public ICData getSampleDataset(int size) throws ICParameterException {
		ArrayList<ICAttribute> attList = new ArrayList<ICAttribute>();
		for(int a=0;a<_alpha.length;a++){
			try {
				// Attributes are named D0, D1 and so on, and if construction throws, that
				// attribute is left out of the list.
				attList.add(new ICAttribute("D"+a,ICAttribute.ICAttType.numeric));
			} catch (ICInvalidMethodException e) {
				e.printStackTrace();
			}
		}
		double[][] instances = new double[size][];
		for(int i=0;i<size;i++)	
			instances[i] = getSample();
		
		ICData data = new ICData(instances,attList,null);

		data.setName("Data_sampled_from_Dirichlet");
		return data;
	}
	

	public void randomizeParameters() throws ICParameterException{
		for(int a=0;a<_alpha.length;a++)
			_alpha[a]= ICRandomGenerator.getRandom().nextDouble();
	}
}
