/*
 * Implements the multi-dimensional classifier interface without computing anything:
 * classify(ICInstance) and jointClassDistribution give null, and the learning and
 * dataset-classifying methods return at once, leaving their arguments unchanged.
 */
package selnevo.classification.semisupervised;

import selnevo.classification.ICMDClassifier;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

public class ICMDBNCEM implements ICMDClassifier {

	public double[] classify(ICInstance instance) throws ICParameterException {
		return null;
	}

	public void classify(ICData dataset) throws ICParameterException {


	}

	public double[] jointClassDistribution(ICInstance instance)
			throws ICParameterException {
		return null;
	}

	public void learn(ICData dataset) throws ICParameterException {
		
	}

	/**
	 * Ignores both datasets and keeps nothing between calls, since the class declares no fields.
	 */
	public void learnSeparate(ICData dataset, ICData otherDataset)
			throws ICParameterException {
		
	}
	

}
