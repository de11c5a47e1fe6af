/*
 * Runs a repeated cross-validation experiment for one EM-based multiple-instance learner. It
 * writes each repetition's accuracy and time, then a summary, to a text file. main resets the
 * static settings to defaults and overrides them from flag-value pairs. It then loads the dataset,
 * picks the Bayesian classifier and EM variant, and builds a constant-entropy bag splitter. Each
 * of the ten repetitions builds a new five-fold split and evaluator around that same learner and
 * splitter, and the mean and stddev helpers summarise the results.
 */
package VelreRel;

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

public class MILlpSeveralMethods {
	static ICDataMILlp _data;
	static String _path, _dataset, _out;
	static int _model, _method, _k = 2, _mi;
	static double _entropy;
	static int[] _cindex = {30};
	static int _kCV = 5, _rep = 10;
	static int _maxIt = 200, _maxParamIt = 200;
	static double _threshold = 0.01;
	
	public static void main(String args[]) throws ICParserException, ICParameterException {
		_model = 0; _entropy = 0.5; _method = 0;_mi = 3;
		_path = "./"; _out = "output.txt"; _dataset = "dataset_100_1.arff";
		
		// An odd count is only reported and parsing goes on. If a flag is the last argument,
		// args[i] throws ArrayIndexOutOfBoundsException, which ends main before any file is
		// opened.
		if(args.length % 2 > 0)
			System.err.println("Error: wrong parameters.");
		
		for (int i = 0; i < args.length; i++){
			//M
			if(args[i].compareToIgnoreCase("-m") == 0){
				// Each flag advances i to take the next argument as its value. An unrecognised
				// value is reported, and the earlier setting stays in force.
				i ++;
				if (args[i].compareToIgnoreCase("nb") == 0)
					_model = 0;
				else if (args[i].compareToIgnoreCase("tan") == 0)
					_model = 1;
				else if (args[i].compareToIgnoreCase("kdb") == 0)
					_model = 2;
				else
					System.err.println("Error: unknown Bayesian classifier.");
			}
			//MT
			else if(args[i].compareToIgnoreCase("-mt") == 0){
				i ++;
				// The codes here are npem 0, pem 1 and mcem 2, and the learner choice below reads
				// them that way.
				if (args[i].compareToIgnoreCase("npem") == 0)
					_method = 0;
				else if (args[i].compareToIgnoreCase("pem") == 0)
					_method = 1;
				else if (args[i].compareToIgnoreCase("mcem") == 0)
					_method = 2;
				else
					System.err.println("Error: unknown method.");
			}
			//MI
			else if(args[i].compareToIgnoreCase("-mi") == 0){
				i ++;
				_mi = Integer.parseInt(args[i]);
				if (_mi < 2)
					System.err.println("Error: invalid number of bag size.");
			}
			//E
			else if(args[i].compareToIgnoreCase("-e") == 0){
				i ++;
				_entropy = Double.parseDouble(args[i]);
				if ((_entropy < 0) || (_entropy > 1))
					System.err.println("Error: invalid entropy.");
			}
			//c
			else if(args[i].compareToIgnoreCase("-c") == 0){
				_cindex[0] = Integer.parseInt(args[++i]);
				if (_cindex[0] < 0){
					System.err.println("Error: invalid class index.");
				}
			}
			//i
			else if(args[i].compareToIgnoreCase("-i") == 0){
				_dataset = args[++i];
			}
			//o
			else if(args[i].compareToIgnoreCase("-o") == 0){
				_out = args[++i];
			}
			//p
			else if(args[i].compareToIgnoreCase("-p") == 0){
				_path = args[++i];
			}
			else
				System.err.println("Error: wrong parameters.");

		}

		FileWriter fichero = null;
		PrintWriter pw = null;

		try {

			fichero = new FileWriter(_path + _out);
			pw = new PrintWriter(fichero);
			// Create the data from the filename
			_data = new ICDataMILlp(_path + _dataset, _cindex);
			
			ICBNC classifier;
			if (_model == 0)
				classifier = new ICNaiveBayes();
			else if(_model == 1)
				classifier = new ICTAN();
			else
				classifier = new ICkDB(_k);
			
			//non-pessimistic EM
			ICMILlpEM emnB;
			// NPEM is built first as the default, so method 0 keeps it and only 1 or 2 replace it.
			emnB = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
			//pessimistic EM
			if (_method == 1)
				emnB = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
			//MCMC EM
			else if (_method == 2)
				emnB = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000);
			
			// Creating the splitter that divide the bags with constant entropy
			ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);

			// Create the evaluator
			double[] res = new double[_rep];//repetition
			long[] times = new long[_rep];
			for (int i = 0; i < _rep; i++){
				long IniTime = System.currentTimeMillis();
				// Creating some Cross-Validation triplet
				ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));

				// The same emnB and split objects are reused by every repetition; only the folds
				// and the evaluator are new.
				ICMILlpSDClassifierEvaluator evaluatornB = new ICMILlpSDClassifierEvaluator(kfold.getData(), emnB, kfold, split, 0);
				evaluatornB.evaluate();
				
				// Accuracy is multiplied by 100, so 0.8725 is written as 87.25.
				res[i] = evaluatornB.accuracy()*100.d;
				times[i] = System.currentTimeMillis()-IniTime;
				// Labels are padded to two digits: index 0 prints [01] and index 9 prints [10].
				if (i < 9)
					pw.print("[0" + (i+1) + "]");
				else 
					pw.print("[" + (i+1) + "]");
				// Each line reads label, accuracy, then milliseconds, split by "|". The final [--]
				// line gives mean accuracy, its deviation, mean time and its deviation.
				pw.println(res[i] + "|" + times[i]);
			}// for i repetitions
			//medias y desviacion
			pw.println("[--]" + mean(res) + "|" + stddev(res) + "|" + mean(times) + "|" + stddev(times));

		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				// nuevamente aprovechamos el finally para 
				// asegurarnos que se cierra el fichero.
				if (null != fichero)
					fichero.close();
			} catch (Exception e2) {
				System.out.println(e2);
			}
		}
	}
	
	//Mean of a double array
	private static double mean(double[] r){
		// Divides by the length, so an empty array yields NaN; both calls pass _rep entries.
		double res = 0.d;
		for(int i = 0; i < r.length; i++)
			res += r[i];
		return res/r.length;
	}
	//Standard deviation of a double array
	private static double stddev(double[] r){
		// This is the population form, dividing by n: {2, 4} has mean 3, squared sum 2, 2/2 = 1,
		// result 1.0.
		double mean = mean(r);
		double res = 0.d;
		
		for(int i = 0; i < r.length; i++)
			res += (r[i]-mean)*(r[i]-mean);
		
		return Math.sqrt(res/r.length);
	}
	//Mean of a long array
	private static long mean(long[] r){
		// Integer division truncates: times {5, 6} give mean 5. An empty array would throw
		// ArithmeticException.
		long res = 0L;
		for(int i = 0; i < r.length; i++)
			res += r[i];
		return res/r.length;
	}
	//Standard deviation of a long array
	private static long stddev(long[] r){
		// Both the truncated mean and the integer division happen before the square root: {5, 6}
		// gives deviations 0 and 1, 1/2 = 0, result 0.
		long mean = mean(r);
		long res = 0L;
		
		for(int i = 0; i < r.length; i++)
			res += (r[i]-mean)*(r[i]-mean);
		
		return (long) Math.sqrt(res/r.length);
	}

}
