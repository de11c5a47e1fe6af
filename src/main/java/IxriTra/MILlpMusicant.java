/*
 * Runs a repeated cross-validation experiment configured by command-line flags. main reads
 * flag/value pairs into static fields, then picks a classifier. With no -mt flag that is a
 * depth-limited decision tree; otherwise a Bayesian network model is wrapped in an NPEM, PEM or
 * MCEM learner. It also picks an entropy-based or a random bag splitter. Each of the _rep rounds
 * evaluates the classifier with _kCV folds and writes that round's accuracy percentage and elapsed
 * milliseconds to the output file. A closing line holds the means and standard deviations of both.
 */
package IxriTra;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.bagsplit.ICBagSplitterConstantRnd;
import selnevo.classification.ICClassifier;
import selnevo.classification.millp.ICDecisionTree;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.evaluation.supervised.ICClassifierEvaluator;
import selnevo.evaluation.supervised.ICMILlpSDClassifierEvaluator;
import selnevo.evaluation.supervised.ICMILlpSDContVarsClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.filtering.discretization.ICFreqDiscretizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class MILlpMusicant {
	static String[] _models  = {"NB","TAN","KDB"};
	static String[] _methods = {"NPEM","PEM","MCEM"};

	static String _output = null;
	static int _model = 0;
	/**
	 * -1 means no -mt flag was given; it selects the decision tree and skips the .frmt
	 * preprocessing.
	 */
	static int _method = -1;
	static int _k = 2;
	static int _mi = 2;
	/**
	 * -1 selects the constant-entropy splitter; any value given with -r selects the random
	 * splitter instead.
	 */
	static int _randomness = -1;
	static double _entropy = 0.;
	
	static int _kCV = 5;
	static int _rep = 10;
	
	static ICDataMILlp _data;
	
	static String _path = "./";
	static String _input = "ionosphere.arff";
	static int [] _cindex = {34};
	
	static double _threshold = 0.0001;
	static int _maxIt = 200;
	static int _maxParamIt = 200;
	static int _burnIn = 100;
	static int _samples = 1000;
	/**
	 * Used only as the depth limit of the decision tree when _method is -1.
	 */
	static int _maxDepth = 5;
	
	public static void main(String[] args) throws ICParserException, 
	                                              ICParameterException {
		
		_input = "ionosphere";
		_cindex[0] = 34;
		_model = 2;
		_mi = 50;
		_randomness = -1;
		_entropy = 0.0;
		
		// An odd argument count only prints a warning. A flag left without its value makes args[i]
		// throw ArrayIndexOutOfBoundsException, and since this parsing is outside the try, main
		// ends with that exception.
		if(args.length%2>0)
			System.err.println("Error: wrong parameters.");
		boolean pathSet = false;
		// Each known flag, matched case-insensitively, consumes the following argument through
		// i++. An unknown token costs one slot and prints an error. Out-of-range values are
		// reported but still stored, so "-mi 1" leaves _mi at 1.
		for(int i=0;i<args.length;i++){
			if(args[i].compareToIgnoreCase("-m")==0){
			    i++;
				// An unrecognized model name keeps the previous _model, which is 2 (kDB) by
				// default.
				if(args[i].compareToIgnoreCase("nb")==0)
					_model = 0;
				else if(args[i].compareToIgnoreCase("tan")==0)
					_model = 1;
				else if(args[i].compareToIgnoreCase("kdb")==0)
					_model = 2;
				else
					System.err.println("Error: unknown Bayesian classifier.");			
			}
			else if(args[i].compareToIgnoreCase("-mt")==0){
				i++;
				if(args[i].compareToIgnoreCase("npem")==0)
					_method = 0;
				else if(args[i].compareToIgnoreCase("pem")==0)
					_method = 1;
				else if(args[i].compareToIgnoreCase("mcem")==0)
					_method = 2;
				else
					System.err.println("Error: unknown method.");
			}
			else if(args[i].compareToIgnoreCase("-mi")==0){
				i++;
				// A non-numeric value throws NumberFormatException out of main, as with -c, -r and
				// -e.
				_mi = Integer.parseInt(args[i]);
				if(_mi<2)
					System.err.println("Error: invalid number of bag size.");
			}
			else if(args[i].compareToIgnoreCase("-c")==0){
				i++;
				_cindex[0] = Integer.parseInt(args[i]);
				if(_cindex[0]<0)
					System.err.println("Error: invalid class index.");
			}
			else if(args[i].compareToIgnoreCase("-r")==0){
				i++;
				_randomness = Integer.parseInt(args[i]);
				if(_randomness<0)
					System.err.println("Error: invalid randomness.");
			}
			else if(args[i].compareToIgnoreCase("-e")==0){
				i++;
				_entropy = Double.parseDouble(args[i]);
				if(_entropy<0 || _entropy>1.)
					System.err.println("Error: invalid entropy.");
			}
			else if(args[i].compareToIgnoreCase("-i")==0){
				i++;
				_input = args[i];
			}
			else if(args[i].compareToIgnoreCase("-o")==0){
				i++;
				_output = args[i];
			}
			else if(args[i].compareToIgnoreCase("-p")==0){
				i++;
				_path = args[i];
				pathSet = true;
			}
			else
				System.err.println("Error: wrong parameters.");
		}
		
		// The default path is used only when -p is not given.
		if(!pathSet)
			_path = "/Users/user/Desktop/comparaciones/musicantStructEMb/"+_input+"/";
		
		// Examples: "-mt pem -m tan -mi 50 -e 0.3" gives "ionosphere_TAN_PEM_50_0.3.resout", while
		// no -mt with "-r 7" gives "ionosphere_DT_50_7.resout".
		if(_output==null){
			if(_method==-1)
				_output = _input + "_DT_" + _mi + "_";
			else
				_output = _input + "_" + _models[_model] + "_" + _methods[_method] + "_" + _mi + "_";
			if(_randomness==-1)
				_output += _entropy + ".resout";
			else
				_output += _randomness + ".resout";
		}
		
		FileWriter fichero = null;
		PrintWriter pw = null;
		try{
			// The output file is created, replacing any existing one, before the data is loaded,
			// so a load failure still leaves an empty file.
			fichero = new FileWriter(_path + _output);
            pw = new PrintWriter(fichero);
            
            _data = new ICDataMILlp(_path + _input +".arff",_cindex);
	        ICClassifier classifier;
	        ICFreqDiscretizer discr = null;
	        // The decision tree path never reads the .frmt file, so discr stays null and no
	        // attributes are deleted.
	        if(_method==-1)
	        	classifier = new ICDecisionTree(_maxDepth);
	        else{
	        	ICBNC model;
		        if(_model==0)
		        	model = new ICNaiveBayes();
		        else if(_model==1)
		        	model = new ICTAN();
		        else
		        	model = new ICkDB(_k);
		        if(_method==0)
		        	classifier = new ICMILlpNPEM(model,_threshold,_maxIt,_maxParamIt);
		        else if(_method==1)
		        	classifier = new ICMILlpPEM(model,_threshold,_maxIt,_maxParamIt);
		        else
		        	classifier = new ICMILlpMCEM(model,_threshold,_maxIt,_maxParamIt,_burnIn,_samples);
		        // Deletion runs before the discretizer is built, so the discretizer works on the
		        // reduced attribute set.
		        int[] toDel = getVarsTo(_path+_input+".frmt","[delet]");
		        if(toDel!=null)
		        	_data.removeAttributes(toDel);
		        int[] toDiscr = getVarsTo(_path+_input+".frmt","[discr]");
		        if(toDiscr!=null){
		        	// The discretizer is not applied here; it is passed to the evaluator in every
		        	// round.
		        	discr = new ICFreqDiscretizer(_data,toDiscr,3,false);
		        }
	        }
	        
	        ICBagSplitter split;
	        if(_randomness==-1)
	        	split = new ICBagSplitterConstantEntropy(0,_mi,_entropy);
	        else
	        	split = new ICBagSplitterConstantRnd(0,_mi,_randomness);
	        
            double[] res = new double[_rep];
            long[] times = new long[_rep];
            for(int i=0;i<_rep;i++){
            	long IniTime = System.currentTimeMillis();
            	
            	// Each round builds its folds from a new ICDataMILlp constructed from _data, and
            	// the evaluator works on kfold.getData(), not on _data.
            	ICMILlpKFold kfold = new ICMILlpKFold(_kCV,true,new ICDataMILlp(_data));
            	ICClassifierEvaluator evaluator;
            	// Only the Bayesian path receives discr, which may be null if the .frmt file has
            	// no [discr] line.
            	if(_method==-1)
            		evaluator = new ICMILlpSDClassifierEvaluator(kfold.getData(),classifier,kfold,split,0);
            	else
            		evaluator = new ICMILlpSDContVarsClassifierEvaluator(kfold.getData(),classifier,kfold,discr,split,0);
            	evaluator.evaluate();
            	// Accuracy is scaled to a percentage, so 0.8735 becomes 87.35.
            	res[i] = evaluator.accuracy()*100.;
            	// The time covers fold construction plus the whole evaluation of the round.
            	times[i] = System.currentTimeMillis() - IniTime;
            	
            	System.out.println("------------------> "+res[i]);
            	// The label is zero-padded to two digits: round index 0 prints "[01]" and index 9
            	// prints "[10]", giving lines such as "[03]87.35|1520".
            	if(i<9)
            		pw.print("[0"+(i+1)+"]");
            	else
            		pw.print("["+(i+1)+"]");
                pw.println(res[i]+"|"+times[i]);
            }
            System.out.println("------------------[]"+mean(res)+"|"+stddev(res));
            // Summary line with accuracy mean|stddev and time mean|stddev; the time figures come
            // from the long helpers and are truncated.
            pw.println("[--]"+mean(res)+"|"+stddev(res)+"|"+mean(times)+"|"+stddev(times));
            Date d = new Date(System.currentTimeMillis());
		}
		catch(Exception e){
			// I/O, parsing and evaluation errors inside the try are printed, and the finally block
			// still closes the file.
			System.out.println(e);
		}
		finally{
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
	 * An empty array gives NaN.
	 */
	private static double mean(double[] r){
		double res = 0.;
		for(int i=0;i<r.length;i++)
			res += r[i];
		return res/r.length;
	}
	
	/**
	 * Divides by n: for {1,3}, the result is sqrt(2/2) = 1.
	 */
	private static double stddev(double[] r){
		double mean = mean(r);
		double res = 0.;
		for(int i=0;i<r.length;i++)
			res += (r[i] - mean)*(r[i] - mean);
		return Math.sqrt(res/r.length);
	}
	
	/**
	 * Truncating integer mean; an empty array throws ArithmeticException.
	 */
	private static long mean(long[] r){
		long res = 0;
		for(int i=0;i<r.length;i++)
			res += r[i];
		return res/(long)r.length;
	}
	
	/**
	 * The sum of squares is divided as a long before sqrt, so {1,2} gives sqrt(0) = 0.
	 */
	private static long stddev(long[] r){
		long mean = mean(r);
		long res = 0;
		for(int i=0;i<r.length;i++)
			res += (r[i] - mean)*(r[i] - mean);
		return (long)Math.sqrt(res/r.length);
	}
	
	// Returns the comma-separated indices following the 7-character key in the format file, or null if absent
	private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException{
		File archivo = new File(file);
        if(!archivo.exists())
        	return null;
        FileReader fr = new FileReader(archivo);
        BufferedReader br = new BufferedReader(fr);
        String linea;
        String[] lista;
        int[] res = null;
        while((linea=br.readLine())!=null){
        	if(linea.length()>=7 && linea.substring(0,7).compareToIgnoreCase(clave)==0){
        		lista = linea.substring(7).split(",");
        		res = new int[lista.length];
        		for(int i=0;i<res.length;i++)
        			res[i] = Integer.parseInt(lista[i]);
        		break;
        	}
        }
        fr.close();
        return res;
	}

}
