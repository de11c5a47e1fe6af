/*
 * Estimates each model's accuracy on every generated dataset. For every cardinality, size, model
 * and run directory 0–9 it loads the dataset with attribute 30 as class, builds ICNaiveBayes,
 * ICTAN or ICkDB with _k by loop index, and evaluates it _rep times with _kCV-fold
 * cross-validation. Each repetition's accuracy in percent and elapsed milliseconds go to
 * bayeserror_<model>.resout in that directory, followed by a [--] line with their means and
 * deviations.
 */
package TalnoVex;

import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICData;
import selnevo.evaluation.ICKFold;
import selnevo.evaluation.supervised.ICSDClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class FindBayesError {

	static ICData _data;
	static String _path = "/Users/researcher/Desktop/semivsmillp/";
	static String _dataset, _out;
	static int _k = 2;
	/**
	 * Only the first entry is used, as the class attribute index.
	 */
	static int _cindex[] = {30};
	static int _kCV = 5;
	static int _rep = 10;
	static String[] _models = {"NB","TAN","KDB"};
	static int _card[] = {2,3};
	static int _m[] = {100,1000};
	
	public static void main(String[] args) throws ICParserException, ICParameterException {

		//Set of experiments
		for (int k=0; k<_card.length; k++) {
			for (int m=0; m<_m.length; m++) {
				for (int h=0; h<_models.length; h++) {
		    		for (int l=0; l<10; l++){
		    			_dataset = "dataset_size_100_1.arff";
					    String dir = _path + "KDB_" + _m[m] + "_" + _card[k] + "/" + l + "/";
						
					    _dataset = "dataset_size_" + _m[m] + "_1.arff";
						_out = "bayeserror_" + _models[h] + ".resout";

				        FileWriter fichero = null;
				        PrintWriter pw = null;
			         	
			         	try{

				        	fichero = new FileWriter(dir + _out);
				        	pw = new PrintWriter(fichero);	  
				        	
				    		_data = new ICData(dir + _dataset);
				    		
				    		_data.setClassIndex(_cindex[0]);
				    		
							ICBNC classifier;
							// h follows _models order: 0 and 1 pick the first two classes, and any
							// other index picks ICkDB.
							if (h == 0) classifier = new ICNaiveBayes();
							else if (h == 1) classifier = new ICTAN();
							else classifier = new ICkDB(_k);
				    		
							//Para los resultados
							double res[] = new double[_rep];
							long times[] = new long[_rep];
							
							//Para cada repeticion 
							for (int i=0; i<_rep; i++) {
								//Para cada kfold
								ICKFold kfold = new ICKFold(_kCV, true, new ICData(_data));
								
								//**************************** Inicio del aprendizaje ****************************
								long IniTime = System.currentTimeMillis();
								//Evaluamos
								ICSDClassifierEvaluator evalMILlp = new ICSDClassifierEvaluator(_data, classifier, kfold);
								evalMILlp.evaluate();
								//Guardamos los resultados
								res[i] = evalMILlp.accuracy()*100;								
								// Time spans constructing the evaluator and evaluate(), not
								// building the folds.
								times[i] = System.currentTimeMillis()-IniTime;
								// Tags runs [01] to [09] and then [10], keeping a four-character
								// prefix that CreateTables strips with substring(4).
								if (i < 9) pw.print("[0" + (i+1) + "]");
								else pw.print("[" + (i+1) + "]");
								pw.println(res[i] + "|" + times[i]);
							}
							
								pw.println("[--]" + mean(res) + "|" + stddev(res) + "|" + mean(times) + "|" + stddev(times));
							
				    		Date act = new Date(System.currentTimeMillis());
				    		System.out.println(" - " +  dir + _out + " : " + act.toString());
				        	
				         }
				         catch (Exception e) {
				            // A failure is printed and the loops move on to the next run
				            // directory, leaving whatever was already written.
				            System.out.println(e);
				         }
				         finally {
				            try {           
				               if (null != fichero)
				                  fichero.close();
				            } catch (Exception e2) {
				               System.out.println(e2);
				            }
				         }
				    	}
					}
			}
		}
	}
	
	/**
	 * Plain mean over every entry; unlike CreateTables, no negative markers are skipped.
	 */
	private static double mean(double[] r) {
		double res = 0;
		for (int i=0; i<r.length; i++){
			res += r[i];
		}
		return res/r.length;
	}
	
	private static double stddev(double[] r) {
		double mean = mean(r);
		double res = 0;
		for (int i=0; i<r.length; i++){
			res += (r[i]-mean)*(r[i]-mean);
		}
		return Math.sqrt(res/r.length);
	}
	
	private static long mean(long[] r) {
		long res = 0;
		for (int i=0; i<r.length; i++){
			res += r[i];
		}
		// Integer division truncates: times {10, 13} give a mean of 11.
		return res/r.length;
	}
	
	private static long stddev(long[] r) {
		long mean = mean(r);
		long res = 0;
		for (int i=0; i<r.length; i++){
			res += (r[i]-mean)*(r[i]-mean);
		}
		// Squares are summed and divided as longs before the root: {10, 13} gives (1 + 4)/2 = 2,
		// sqrt 1.41, truncated to 1.
		return (long) Math.sqrt(res/r.length);
	}

}
