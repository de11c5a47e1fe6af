/*
 * Measures each model's accuracy on the same data it learned from. For every cardinality, size,
 * model and run directory 0–9 except one, it learns the classifier on the whole dataset,
 * classifies a second ICData built from it, and counts instances whose class attribute agrees with
 * _data. The percentage and elapsed milliseconds go as one [--] line to bayeserror_<model>b.resout
 * in that directory.
 */
package TalnoVex;

import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class FindBayesErrorB {

	static ICData _data;
	static String _path = "/Users/researcher/Desktop/semivsmillp/";
	static String _dataset, _out;
	static int _k = 2;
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
						_out = "bayeserror_" + _models[h] + "b.resout";

				        FileWriter fichero = null;
				        PrintWriter pw = null;
				        
				        // Matched by exact path string, so this run gets no output file and the
				        // check depends on _path keeping this prefix.
				        if (!dir.equals("/Users/researcher/Desktop/semivsmillp/KDB_100_3/8/")) {
			         	
				         	try{
	
					        	fichero = new FileWriter(dir + _out);
					        	pw = new PrintWriter(fichero);	  
					        	
					    		_data = new ICData(dir + _dataset);
					    		
					    		_data.setClassIndex(_cindex[0]);
					    		
								ICBNC classifier;
								if (h == 0) classifier = new ICNaiveBayes();
								else if (h == 1) classifier = new ICTAN();
								else classifier = new ICkDB(_k);
					    		
								//**************************** Inicio del aprendizaje ****************************
								long IniTime = System.currentTimeMillis();
								//Aprendemos el clasificador
								classifier.learn(_data);
								//Hacemos classificacion
								ICData data = new ICData(_data);
								// The loop below compares instance j of data with instance j of
								// _data, so both must keep the same instance order.
								classifier.classify(data);
								// val counts matches, e.g. 87 matches among 100 instances gives
								// 87.0; the reported time spans learning, classifying and
								// counting.
								int val = 0;
								for (int j=0; j<data.numInstances(); j++) {
									if (data.instance(j).getAttValue(_cindex[0]) == _data.instance(j).getAttValue(_cindex[0])) {
										val++;
									}
								}
								//Reportamos
								pw.println("[--]" + (double)(100*val)/data.numInstances()
										+ "|" + (System.currentTimeMillis()-IniTime));
								
					    		Date act = new Date(System.currentTimeMillis());
					    		System.out.println(" - " +  dir + _out + " : " + act.toString());
					        	
					         }
					         catch (Exception e) {
					            // Errors are printed and the next run directory is tried.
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
	}

}
