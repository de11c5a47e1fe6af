/*
 * Runs three rounds of repeated 10-fold evaluation of a TAN classifier trained with ICMILlpMCEM on
 * the breast cancer dataset, and writes accuracy statistics to a text file. Each round reloads the
 * data and drops attribute 0. It discretizes the listed attributes into 3 frequency bins and uses
 * a QBin bag splitter. It then runs 20 evaluations, each on a fresh fold object, and converts each
 * accuracy to a percentage. The mean and standard deviation of each round, and then of the three
 * rounds, go to the console and to the file.
 */
package BraveVex;

import selnevo.bagsplit.ICBagSplitterQBin;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICTAN;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.evaluation.supervised.ICMILlpSDContVarsClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.filtering.discretization.ICFreqDiscretizer;

import java.io.FileWriter;
import java.io.PrintWriter;

public class MILlpBCW {
    static ICDataMILlp _data;
    static String _path = "/Users/user/Desktop/comparaciones/quadrianto/bcw/";
    static String _dataset = "breast-cancer-wisconsin.arff";
    
    static String _out = "cancerTANmcem090511.txt"; // con 10-fold
    
    static int[] _cindex = {10};
    static int _maxIt = 200;
    static int _maxParamIt = 0;
    static double _threshold = 0.01;
    
    
    public static void main(String[] args) throws ICParserException, ICParameterException {
	FileWriter fichero = null;
	PrintWriter pw = null;
	try
        {
	    fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);
            
	    int repets = 3;
	    
	    
	    int[] toDiscr09 = {0,1,2,3,4,5,6,7,8};
	    System.out.println(_path + _dataset);
	    
	    double[] mmean = new double[repets];
	    double[] mstd = new double[repets];

	    System.out.println(" -----------------> Model: MILlp nB ");
	    for (int r = 0; r < repets; r++) {
		_data = new ICDataMILlp(_path + _dataset, _cindex);
		// Attribute indices in toDiscr09 refer to the data after this removal.
		_data.removeAttribute(0);

		// Clasificador TAN
		ICBNC classifier;
		classifier = new ICTAN();
		ICMILlpEM em = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000);
		ICFreqDiscretizer discr = new ICFreqDiscretizer(_data, toDiscr09, 3, false);
		ICBagSplitterQBin split = new ICBagSplitterQBin(1);


		double res[] = new double[20];
		for (int i = 0; i < 20; i++) {
		    // Each of the 20 runs builds its own ICMILlpKFold over a new ICDataMILlp built from
		    // _data, so the same em, discr and split objects are reused across runs.
		    ICMILlpKFold kfold = new ICMILlpKFold(10, true, new ICDataMILlp(_data));
		    ICMILlpSDContVarsClassifierEvaluator evaluator = new ICMILlpSDContVarsClassifierEvaluator(kfold.getData(), em, kfold, discr, split, 0);
		    evaluator.evaluate();
		    res[i] = evaluator.accuracy() * 100;
		    System.out.println("Rep " + (i+1) + ", " + res[i]);
		}
		
		mmean[r] = mean(res);
		mstd[r] = stddev(res);
		pw.println(" > " + mmean[r] + " , " + mstd[r]);
		System.out.println("Mean: " + mmean[r] + " / Standard deviation: " + mstd[r]);
	    }
	    
	    System.out.println("=======================================");
	    System.out.println("3. Mean: " + mean(mmean) + " / Standard deviation: " + mean(mstd));
	    // Combines the round deviations with meanStddev, while the console line above shows their
	    // plain mean, so the two outputs can differ.
	    pw.println(" + " + mean(mmean) + " , " + meanStddev(mstd));
		    
	    
	} catch (Exception ex) {
            System.out.println(ex);
        } finally {
            try {
                if (null != fichero) fichero.close();
            } catch (Exception ex2) {
                System.out.println(ex2);
            }
	}
    }
    
    /**
     * Arithmetic mean; an empty array gives 0/0, which is NaN for doubles.
     */
    private static double mean(double[] r){
        double res = 0;
        for (int i = 0; i < r.length; i++) res += r[i];
        return res/r.length;
    }
    
    /**
     * Population deviation, dividing by n rather than n-1: {2,4} has mean 3, squared deviations
     * 1+1=2, 2/2=1, result 1.
     */
    private static double stddev(double[] r){
        double mean = mean(r);
        double res = 0;
        for (int i = 0; i < r.length; i++) res += (r[i] - mean)*(r[i] - mean);
        return Math.sqrt(res/r.length);
    }
    
    /**
     * Root mean square of the given deviations: {3,4} gives sqrt((9+16)/2) ≈ 3.54, slightly above
     * their plain mean of 3.5.
     */
    private static double meanStddev(double[] r){
        double res = 0;
        for (int i = 0; i < r.length; i++) res += Math.pow(r[i],2);
        return Math.sqrt(res/r.length);
    }
}
