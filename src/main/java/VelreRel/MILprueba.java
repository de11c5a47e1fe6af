/*
 * Runs one fixed experiment with no command-line input. A multiple-instance EM learner wraps one
 * Bayesian classifier and is tested with twenty repetitions of five-fold cross-validation, with
 * bags split to size 30 at entropy 0.75. Each repetition's accuracy and time go to both the
 * console and the output file, followed by a summary line of population means and standard
 * deviations.
 */
package VelreRel;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.ICClassifier;
import selnevo.classification.millp.ICMILEM;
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

public class MILprueba {
	static ICDataMILlp _data;
	static String _pathData = "/Users/researcher/Desktop/110702/NB_1000_2/2/dataset_size_1000_1.arff";
	static String _pathOut = "/Users/researcher/Desktop/110702/NB_1000_2/2/NB_MCEM_30_0.75/mil.resout";
	static int[] _cindex = {30};
	static boolean _ordinal = false;
	static int _maxIt = 200, _initialization = 0;
	static double _threshold = 0.01;
	// 0 -> naive Bayes, 1 -> TAN, otherwise kDB
	static int _model = 0, _k = 2, _mi = 30;
	static double _entropy = 0.75;
	static int _kCV = 5, _rep = 20;
	
	public static void main(String args[]) throws ICParserException, ICParameterException {

		FileWriter fichero = null;
		PrintWriter pw = null;
		
		try {

			fichero = new FileWriter(_pathOut);
			pw = new PrintWriter(fichero);
			// Create the data from the filename
			_data = new ICDataMILlp(_pathData, _cindex);
			
			ICClassifier classifier;
			if( _model == 0)
				classifier = new ICNaiveBayes();
			else if( _model == 1)
				classifier = new ICTAN();
			else
				classifier = new ICkDB(_k);

			// The learner gets the classifier, threshold, iteration cap and initialization code.
			// It then gets MCMC parameters 100 and 1000, the same pair MILlpSeveralMethods gives
			// its MCEM learner.
			ICMILEM emnB = new ICMILEM(classifier, _threshold , _maxIt, _initialization);
			emnB.setMCMCParameters(100, 1000);
			
			// Creating the splitter that divide the bags with constant entropy
			ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);

			// Create the evaluator
			double[] res = new double[_rep];//repetition
			long[] times = new long[_rep];
			for (int i = 0; i < _rep; i++){
				// Each repetition makes new folds over a new ICDataMILlp built from _data, while
				// emnB and split are shared by all twenty.
				long IniTime = System.currentTimeMillis();
				// Creating some Cross-Validation triplet
				ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));

				ICMILlpSDClassifierEvaluator evaluatornB = new ICMILlpSDClassifierEvaluator(kfold.getData(), emnB, kfold, split, 1);
				evaluatornB.evaluate();
				
				// Multiplying by 100 turns an accuracy of 0.8725 into 87.25.
				res[i] = evaluatornB.accuracy()*100.d;
				times[i] = System.currentTimeMillis()-IniTime;
				// The line is built once so that console and file show the same text, such as
				// [03]87.25|1520. Labels run from [01] to [20].
				String str = "";
				if (i < 9)
					str += "[0" + (i+1) + "]";
				else 
					str += "[" + (i+1) + "]";
				str += res[i] + "|" + times[i];
				System.out.println(str);
				pw.println(str);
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
		// Divides by the length, so an empty array would give NaN.
		double res = 0.d;
		for(int i = 0; i < r.length; i++)
			res += r[i];
		return res/r.length;
	}
	//Standard deviation of a double array
	private static double stddev(double[] r){
		// This divides by n, not n−1: {2, 4} gives 1.0.
		double mean = mean(r);
		double res = 0.d;
		
		for(int i = 0; i < r.length; i++)
			res += (r[i]-mean)*(r[i]-mean);
		
		return Math.sqrt(res/r.length);
	}
	//Mean of a long array
	private static long mean(long[] r){
		// Integer division truncates: {5, 6} averages to 5.
		long res = 0L;
		for(int i = 0; i < r.length; i++)
			res += r[i];
		return res/r.length;
	}
	//Standard deviation of a long array
	private static long stddev(long[] r){
		// With the truncated mean, {5, 6} gives squared sum 1, 1/2 = 0, result 0.
		long mean = mean(r);
		long res = 0L;
		
		for(int i = 0; i < r.length; i++)
			res += (r[i]-mean)*(r[i]-mean);
		
		return (long) Math.sqrt(res/r.length);
	}

}
