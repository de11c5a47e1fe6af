/*
 * Compares a hand-written Lanczos gamma function against the library's Gamma functions at x=3,
 * then exits. The code after the exit loads a multi-label ARFF file with its XML label description
 * and trains MLkNN. It then prints each instance's label values at the _cindex positions, followed
 * by the model's prediction.
 */
package BeldaTro;

import cern.jet.stat.Gamma;

import java.util.Set;

import mulan.classifier.MultiLabelOutput;
import mulan.classifier.lazy.MLkNN;
import mulan.classifier.meta.RAkEL;
import mulan.classifier.transformation.LabelPowerset;
import mulan.data.MultiLabelInstances;

import weka.classifiers.trees.J48;
import weka.core.Attribute;
import weka.core.Instance;

public class PruebaMULAN {
	
	/**
	 * Column positions of the label attributes, printed as integers for each instance.
	 */
	static int[] _cindex = {72,73,74,75,76,77};
	
	// Lanczos approximation of the gamma function (g = 7).
	private static double gammaFunction(double x){
		  double p[] = {0.9999999999998099, 676.5203681218851,
			       -1259.1392167224028, 771.3234287776531, -176.6150291621406,
			       12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6,
			       1.5056327351493116e-7};
			  int g=7;
			  // Uses the reflection formula Γ(x)Γ(1−x) = π/sin(πx). The recursive call receives
			  // 1−x > 0.5, so it recurses only once.
			  if(x < 0.5)
			    return (Math.PI / (Math.sin(Math.PI * x) * gammaFunction(1-x)));
			 
			  x -= 1;
			  double a = p[0];
			  double t = x+g+0.5;
			  for(int i = 1; i < p.length; i++){
			    a += p[i]/(x+i);
			  }
			 
			  return Math.sqrt(2*Math.PI)*Math.pow(t, x+0.5)*Math.exp(-t)*a;
			
	}
	
	public static void main(String[] args) throws Exception{
		// Γ(3) = 2, so the first two lines should both print about 0.693 and the last two about 2.
		System.out.println(Gamma.logGamma(3));
		System.out.println(Math.log(gammaFunction(3)));
		System.out.println(Gamma.gamma(3));
		System.out.println(Math.exp(Gamma.logGamma(3)));
		// Ends the JVM here, so the lines below do not execute.
		System.exit(0);
		
		String arffFilename = "/Users/researcher/Desktop/MLdatasets/emotions/emotions.arff";
		String xmlFilename = "/Users/researcher/Desktop/MLdatasets/emotions/emotions.xml";
		
		MultiLabelInstances dataset = new MultiLabelInstances(arffFilename, xmlFilename);
		RAkEL learner1 = new RAkEL(new LabelPowerset(new J48()));
		MLkNN learner2 = new MLkNN();
		learner2.build(dataset);
		Set<Attribute> classes = dataset.getLabelAttributes();
		System.out.println(classes);
		for(int i=0; i<dataset.getNumInstances(); i++){
			Instance instance = dataset.getDataSet().instance(i);
			for(int j=0; j<_cindex.length; j++ )
				System.out.print(" "+(int)instance.value(_cindex[j]));
			// Ends the row of actual label values; the prediction for the same instance is printed
			// on the next line.
			System.out.println();
			
			MultiLabelOutput pred = learner2.makePrediction(instance);
			System.out.println(pred.toString());
		}
	    
	}

}
