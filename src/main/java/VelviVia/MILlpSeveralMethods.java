/*
 * Times repeated cross-validated runs of an ICMILlpEM learner built over a chosen ICBNC
 * classifier. Command-line flags pick the classifier (_model), the EM variant (_method), bag size,
 * entropy, class index and file locations. The dataset is loaded once into _data. Each of _rep
 * repetitions builds new folds and evaluates the learner with a constant-entropy bag splitter. Its
 * elapsed milliseconds go to the output file, and a final line gives their mean and standard
 * deviation.
 */
package VelviVia;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.supervised.ICBNC;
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

public class MILlpSeveralMethods {
	
	static ICDataMILlp _data;
	static String _path;
	static String _dataset;
	static String _out;
	static int _model;
	static int _method;
	static int _k = 2;
	static int _mi;
	static double _entropy;
	/**
	 * A one-element array, so it can be passed as the index list to ICDataMILlp; -c replaces its
	 * only entry.
	 */
	static int _cindex[] = new int[]{30};

	/**
	 * _rep also sets the length of the timing array and the number of per-run output lines.
	 */
	static int _kCV = 5;
	static int _rep = 10;
	
	/**
	 * Iteration limits and convergence threshold are passed unchanged to every EM variant's
	 * constructor.
	 */
	static int _maxIt = 200;
	static int _maxParamIt = 200;
	static double _threshold = 0.00001;

	
	public static void main(String[] args) throws ICParserException, ICParameterException {


		// Defaults before parsing: naive Bayes, PEM, bags of 15, entropy 0.25, with the dataset
		// read from and the output written to the current directory.
		_model = 0;
		_entropy = 0.25;
		_method = 1;
		_mi = 15;
		_path = "./";
		_out = "output.resout";
		_dataset = "dataset_size_100_1.arff";
			
		// Read parameters
		if(args.length % 2 > 0)
			System.err.println("Error: wrong parameters.");
		// Flags match case-insensitively, and each consumes the next argument, so a flag at the
		// end throws ArrayIndexOutOfBoundsException before any file is opened. An unknown
		// classifier or method name only prints a message and keeps the earlier value.
		for(int i = 0; i<args.length; i++) {
			if(args[i].compareToIgnoreCase("-m") == 0) {
				i++;
				if(args[i].compareToIgnoreCase("nb") == 0)
					_model = 0;
				else if(args[i].compareToIgnoreCase("tan") == 0)
					_model = 1;
				else if(args[i].compareToIgnoreCase("kdb") == 0)
					_model = 2;
				else
					System.err.println("Error: unknown Bayesian classifier.");
			}
			else if(args[i].compareToIgnoreCase("-mt") == 0) {
				i++;
				if(args[i].compareToIgnoreCase("npem") == 0)
					_method = 0;
				else if(args[i].compareToIgnoreCase("pem") == 0)
					_method = 1;
				else if(args[i].compareToIgnoreCase("mcem") == 0)
					_method = 2;
				else
					System.err.println("Error: unknown method.");
			}
			else if(args[i].compareToIgnoreCase("-mi") == 0) {
				i++;
				_mi = Integer.parseInt(args[i]);
				if(_mi<2)
					System.err.println("Error: invalid number of bag size.");
			}
			else if(args[i].compareToIgnoreCase("-e") == 0) {
				i++;
				_entropy = Double.parseDouble(args[i]);
				if(_entropy<0 || _entropy>1)
					System.err.println("Error: invalid entropy.");
			}
			else if(args[i].compareToIgnoreCase("-c") == 0) {
				i++;
				_cindex[0] = Integer.parseInt(args[i]);
				if(_cindex[0]<0)
					System.err.println("Error: invalid class index.");
			}
			else if(args[i].compareToIgnoreCase("-i") == 0) {
				i++;
				_dataset = args[i];
			}
			else if(args[i].compareToIgnoreCase("-o") == 0) {
				i++;
				_out = args[i];
			}
			else if(args[i].compareToIgnoreCase("-p") == 0) {
				i++;
				_path = args[i];
			}
			else
				System.err.println("Error: wrong parameters.");
		}

		
		// Generate result files
	    FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            // _path is joined to file names by plain concatenation, so it must end with a
            // separator, as the default "./" does.
            fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);

	    		// Classifier
		    	_data = new ICDataMILlp(_path + _dataset, _cindex);
		    	ICBNC classifier;
		    	// Any _model other than 0 or 1 gives ICkDB built with _k.
		    	if(_model == 0)
					classifier = new ICNaiveBayes();
		    	else if(_model == 1)
					classifier = new ICTAN();
		    	else
					classifier = new ICkDB(_k);
		    	// EM-MIL-LP
		    	ICMILlpEM emMILlp;
		    	// NPEM is built first and replaced only for _method 1 or 2, so any other value,
		    	// including 0, runs NPEM.
		    	emMILlp = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
		    	if(_method == 1)
		    		emMILlp = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
		    	else if(_method == 2)
		    		emMILlp = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000);
		    	// BagSplitter
		    	ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);
						
		    	long[] timesMILlp = new long[_rep];
		    	// run _rep repetitions
			    for(int i = 0; i<_rep; i++) {
			    	// Generate folds
			    	ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
			    	// run EM-MIL-LP Algorithm
			    	long IniTime = System.currentTimeMillis();
			    	// Timing starts after the folds are built, so each figure covers only
			    	// evaluator construction and evaluate(). Each repetition's folds come from a
			    	// new ICDataMILlp built over _data.
			    	ICMILlpSDClassifierEvaluator evalMILlp = new ICMILlpSDClassifierEvaluator(kfold.getData(), emMILlp, kfold, split, 0);
			    	evalMILlp.evaluate();
			    	// Labels are zero-padded below ten, so lines read "[01]…" through "[10]…" for
			    	// the default ten repetitions.
			    	timesMILlp[i] = System.currentTimeMillis() - IniTime;
			    	// Save elapsed time and show progress
			    	if(i<9)
			    		pw.print("[0" + (i + 1) + "]");
			    	else
			    		pw.print("[" + (i + 1) + "]");
			    	pw.println(timesMILlp[i]);
			    	System.out.println(" it " + (i + 1));
		    	}
		    	// Final results
		    	pw.println("[--]" + mean(timesMILlp) + "|" + stddev(timesMILlp));
		    	Date act = new Date(System.currentTimeMillis());
		    	System.out.println(" - " + _out + " : " + act.toString());
         }
         catch (Exception e) {
            // Any exception from loading, building or evaluating is printed and ends the runs, and
            // the finally block still closes the file.
            System.out.println(e);
         }
         finally{
            // close result file
            try{                    
               if (null != fichero)
                  fichero.close();
            }
            catch (Exception e2){
               System.out.println(e2);
            }
         }

		
	}
	
	/**
	 * Divides by r.length, so an empty array gives NaN.
	 */
	private static double mean(double r[]) {
		double res = 0.0;
		for(int i=0; i<r.length; i++)
			res+=r[i];
		return res/r.length;
	}
	
	/**
	 * Population standard deviation: the sum of squared deviations is divided by n, not n-1.
	 */
	private static double stddev(double r[]) {
		double mean = mean(r);
		double res = 0.0;
		for(int i=0; i<r.length; i++)
			res+=(r[i]-mean)*(r[i]-mean);
		return Math.sqrt(res/r.length);
	}

	/**
	 * Integer division truncates, so times 3 and 4 give a mean of 3; an empty array throws
	 * ArithmeticException.
	 */
	private static long mean(long r[]) {
		long res = 0;
		for(int i=0; i<r.length; i++)
			res+=r[i];
		return res/r.length;
	}
	
	/**
	 * The squared deviations are summed and divided as longs before the square root. For times 3
	 * and 4, the deviations from mean 3 are 0 and 1, 1/2 = 0, and the result is 0.
	 */
	private static long stddev(long r[]) {
		long mean = mean(r);
		long res = 0;
		for(int i=0; i<r.length; i++)
			res+=(r[i]-mean)*(r[i]-mean);
		return (long)Math.sqrt(res/r.length);
	}

}
