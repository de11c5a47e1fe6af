/*
 * Compares an LLP EM learner against a semi-supervised EM learner on one dataset by repeated
 * k-fold cross-validation. main fills the static fields from defaults and command-line flags,
 * loads the data, picks a Bayesian classifier and an LLP variant by integer code, and builds a
 * constant-entropy bag splitter. Each repetition evaluates emLLPa and emSemiA on the same fold
 * object, timing each, and writes one result row; a final row holds means and standard deviations
 * from the private helpers.
 */
package NorvaVan;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.millp.ICMILlpPpMCEM;
import selnevo.classification.millp.ICSemiEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICMB;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.evaluation.supervised.ICMILlpSDClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * This class is in charge of carrying out the experiment to compare an LLP EM method with a semi-supervised EM
 */
public class SemivsMILlpSeveralMethods {

	// DATA
	static ICDataMILlp _data;
	/**
	 * The output file is _path + _out by plain concatenation, so _path needs its trailing
	 * separator.
	 */
	static String _path;
	static String _dataset;
	static String _out;
	
	//Classifier and method
	//0 = nb, 1 = tan, 2 = kdb, 3 = mb
	static int _model;
	//methods 0 = NPEM, 1 = PEM, 2 = MCEM, 3 = PpMCEM
	static int _method;
	// kdB 
	static int _k=2;

	// BAG
	static int _mi;
	static double _entropy;
	
	// EVALUATION
	static int[] _cindex = {30};
	// k-FCV	
	static int _kCV = 5;
	// nº repetition
	static int _rep = 10;
	
	// EM PARAMETER
	static int _maxIt = 200;
	static int _maxParamIt = 200;
	static double _threshold = 1E-5;
	
	
	/**
	 * Main function to execute this experiment
	 * 
	 * @param args command-line options
	 * @throws ICParserException
	 * @throws ICParameterException
	 */
	public static void main( String[] args ) throws ICParserException, ICParameterException {
		
		// DEFAULT
		_method = 3;
		_model = 2;
		_mi = 15;
		_entropy = 0.25;
		_path = "/Users/user/Desktop/121221/KDB_100_2/0/";  
		_dataset = "dataset_size_100_1.arff"; 
		_out = "../../output.resout"; 
		
		// An odd argument count only prints a warning; parsing still proceeds.
		if (args.length % 2 > 0)
			System.err.println("Error: wrong parameters.");
		// Each recognised flag consumes the next token via ++i; a flag given last with no value
		// throws ArrayIndexOutOfBoundsException, which leaves main because parsing sits outside
		// the try.
		for (int i = 0; i < args.length; i++) {
			if (args[i].compareToIgnoreCase("-m") == 0) {	// Bayesian Classifier
				if (args[++i].compareToIgnoreCase("nb") == 0)
					_model = 0;
				else if (args[i].compareToIgnoreCase("tan") == 0)
					_model = 1;
				else if (args[i].compareToIgnoreCase("kdb") == 0)
					_model = 2;
				else if (args[i].compareToIgnoreCase("mb") == 0)
					_model = 3;
				else
					System.err.println("Error: unknown Bayesian classifier.");
			} else if (args[i].compareToIgnoreCase("-mt") == 0) {	// LLP method
				// "pmem" selects code 3 (ICMILlpPpMCEM); an unrecognised value only prints an
				// error and leaves the previous code in place.
				if (args[++i].compareToIgnoreCase("npem") == 0)
					_method = 0;
				else if (args[i].compareToIgnoreCase("pem") == 0)
					_method = 1;
				else if (args[i].compareToIgnoreCase("mcem") == 0)
					_method = 2;
				else if (args[i].compareToIgnoreCase("pmem") == 0)
					_method = 3;
				else
					System.err.println("Error: unknown method.");
			} else if (args[i].compareToIgnoreCase("-mi") == 0) { // bag size
				_mi = Integer.parseInt(args[++i]);
				if (_mi < 2)
					System.err.println("Error: invalid number of bag size.");
			} else if (args[i].compareToIgnoreCase("-e") == 0) { // entropy
				_entropy = Double.parseDouble(args[++i]);
				if (_entropy < 0 || _entropy > 1 )
					System.err.println("Error: invalid entropy.");
			} else if (args[i].compareToIgnoreCase("-c") == 0) { // class index
				// Overwrites the single element of the static array passed to the data loader.
				_cindex[0] = Integer.parseInt(args[++i]);
				if (_cindex[0] < 0 )
					System.err.println("Error: invalid class index.");
			} else if (args[i].compareToIgnoreCase("-i") == 0) { // input file
				_dataset = args[++i]; 
			} else if (args[i].compareToIgnoreCase("-o") == 0) { // output file
				_out = args[++i]; 
			} else if (args[i].compareToIgnoreCase("-p") == 0) { // path input/output
				_path = args[++i]; 
			} else
				System.err.println("Error: wrong parameters.");
		}
		
		
	/**
		 * Experiment: LLP EM vs semi-supervised EM
		 */
		FileWriter fichero = null;
        PrintWriter pw = null;
        try{
			
			fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);
			
			// read dataset to train 
			_data = new ICDataMILlp(_path + _dataset, _cindex);
					
			ICBNC classifier;
			// Any _model outside 0 to 2 falls through to ICMB.
			if(_model == 0) classifier = new ICNaiveBayes();
			else if(_model == 1) classifier = new ICTAN();
			else if(_model == 2) classifier = new ICkDB(_k);
			else classifier = new ICMB();

			
			// NPEM is built first and replaced only for codes 1 to 3, so 0 or any other value
			// keeps NPEM.
			ICMILlpEM emLLPa = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
			if(_method == 1)
				emLLPa = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
			else if(_method == 2)
				emLLPa = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000);
			else if(_method == 3)
				emLLPa = new ICMILlpPpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000, 1.0);
			emLLPa.setInitialization(true);
				
			ICMILlpEM emLLPb = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
			if(_method == 1)
				emLLPb = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
			else if(_method == 2)
				emLLPb = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000);
			else if(_method == 3)
				emLLPb = new ICMILlpPpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000, 1.0);
			// emLLPb and emSemiB are never evaluated below.
			emLLPb.setInitialization(false);

			// All four EM objects are handed the same classifier instance.
			ICSemiEM emSemiA = new ICSemiEM(classifier, _threshold, _maxIt, _maxParamIt, true);
			ICSemiEM emSemiB = new ICSemiEM(classifier, _threshold, _maxIt, _maxParamIt, false);
			
			// BAG
			ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);
			
			// EVALUATION
			double[] resLLPa = new double[_rep];
			long[] timesLLPa = new long[_rep];
			double[] resSemiA = new double[_rep];
			long[] timesSemiA = new long[_rep];
				
			// Each repetition builds a fresh ICDataMILlp from _data and a new fold object, so
			// repetitions get separate splits.
			for (int i = 0; i < _rep; i++) {
				// data division
				ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
				
				// Pads to two digits: i = 0 prints "[01]", i = 9 prints "[10]".
				if (i < 9) System.out.println("[0" + (i + 1) + "]");
				else System.out.println("[" + (i + 1) + "]");

        		
				// LLP
				long IniTime = System.currentTimeMillis();
	        	// The timing window covers both evaluator construction and evaluate().
	        	ICMILlpSDClassifierEvaluator eval = new ICMILlpSDClassifierEvaluator(kfold.getData(), emLLPa, kfold, split, 0);
	        	eval.evaluate();
	        	// Accuracy is scaled by 100 before being stored.
	        	resLLPa[i] = eval.accuracy() * 100;
	        	timesLLPa[i] = System.currentTimeMillis()-IniTime;
	        	System.out.println(" LLPa: " + resLLPa[i] + " - " + timesLLPa[i]);
	        	
		        // Semi-supervised
	        	IniTime = System.currentTimeMillis();
	        	// Uses the same kfold and split objects as the LLP run of this repetition.
	        	eval = new ICMILlpSDClassifierEvaluator(kfold.getData(), emSemiA, kfold, split, 2);
			    eval.evaluate();
			    resSemiA[i] = eval.accuracy() * 100;
			    timesSemiA[i] = System.currentTimeMillis()-IniTime;
				System.out.println(" Sema: " + resSemiA[i] + " - " + timesSemiA[i]);
						
				
				String aux = "";
				if (i < 9) aux += "[0" + (i + 1) + "]";
				else aux += "[" + (i + 1) + "]";
				// Row layout is accuracy|time for LLP, two "xx" fillers, then the same for
				// semi-supervised; for example "[01]85.0|1200|xx|xx|80.0|300|xx|xx".
				aux += resLLPa[i] + "|" + timesLLPa[i] + "|xx|xx|" + resSemiA[i] + "|" + timesSemiA[i] + "|xx|xx";
				System.out.println(aux);
				pw.println(aux);
			}
			// Summary row starts with "[--]" and gives mean, standard deviation, mean time and
			// time deviation for each learner, followed by four "xx" fillers.
			String aux = "[--]" + mean(resLLPa) + "|" + stddev(resLLPa) + "|" + mean(timesLLPa) + "|" + stddev(timesLLPa) + "|xx|xx|xx|xx" + 
	    					"|" + mean(resSemiA) + "|" + stddev(resSemiA) + "|" + mean(timesSemiA) + "|" + stddev(timesSemiA) + "|xx|xx|xx|xx";
			System.out.println(aux);
	    	pw.println(aux);
	    	
	    	Date date = new Date(System.currentTimeMillis());
	    	
	    }catch (Exception e) {
	          // Any exception is only printed; rows written before it stay in the file once it is
	          // closed below.
	          System.out.println(e); 
		} finally{
		   try {                    
	          if (null != fichero) fichero.close();                  
	       } catch (Exception e2) {
	          System.out.println(e2); 
	       }
		}
	}
		
	
	/**
	 * Arithmetic mean; an empty array gives 0.0/0 = NaN.
	 */
	private static double mean(double[] r)
    {
    	double res = 0;
    	for (int i = 0; i < r.length; i++)
    		res += r[i];
    	return res/r.length;
    }
    
    /**
     * Population deviation (divides by n): {90, 94} has mean 92, squared sum 8, 8/2 = 4, result
     * 2.0.
     */
    private static double stddev(double[] r)
    {
    	double mean = mean(r);
    	double res = 0;
    	for (int i = 0; i < r.length; i++)
    		res += (r[i]-mean) * (r[i]-mean);
    	return Math.sqrt(res/r.length);
    }
    
    /**
     * Integer division truncates: {10, 15} gives 25/2 = 12.
     */
    private static long mean(long[] r)
    {
    	long res = 0;
    	for (int i = 0; i < r.length; i++)
    		res += r[i];
    	return res/r.length;
    }
    
    /**
     * The division happens in long arithmetic before sqrt, and the cast truncates again: {10, 15}
     * has mean 12, squared sum 4+9 = 13, 13/2 = 6, sqrt 2.449 becomes 2.
     */
    private static long stddev(long[] r)
    {
    	long mean = mean(r);
    	long res = 0;
    	for (int i = 0; i < r.length; i++)
    		res += (r[i]-mean) * (r[i]-mean);
    	return (long) Math.sqrt(res/r.length);
    }

}
