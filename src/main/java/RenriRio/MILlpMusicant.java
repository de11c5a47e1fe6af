/*
 * Runs a repeated cross-validation experiment on one dataset and writes each repetition's accuracy
 * and time, plus summary statistics, to a .resout file. main parses option pairs into static
 * fields, derives the data path and output name, loads <path><input>.arff as ICDataMILlp, and
 * builds either a decision tree or a Bayesian network classifier wrapped in one of four EM
 * variants. On the EM path it may first remove and discretize attributes listed in <input>.frmt,
 * read by getVarsTo. Each of _rep repetitions then builds a fresh k-fold split and evaluator, and
 * the mean and stddev helpers summarise the results.
 */
package RenriRio;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.bagsplit.ICBagSplitterConstantRnd;
import selnevo.classification.ICClassifier;
import selnevo.classification.millp.ICDecisionTree;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.millp.ICMILlpPpMCEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICMB;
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
	
	static String[] _models = { "NB", "TAN", "KDB", "MB"};
	static String[] _methods = {"NPEM", "PEM", "MCEM", "PMEM"};
	
	static String _output = null;
	
	// Models params.
	static int _model = 0; // NB
	/**
	 * -1 selects ICDecisionTree and skips the model, .frmt and discretizer steps; 0 to 3 index
	 * _methods and choose the EM wrapper.
	 */
	static int _method = -1; // -1: decision tree
	static int _k = 2;
	
	static int _mi = 2;
	static double _entropy = 0.;
	/**
	 * -1 selects the constant-entropy splitter using _entropy; any value set by -r selects the
	 * constant-random splitter instead.
	 */
	static int _randomness = -1;
	
	// Evaluation params.
	static int _kCV = 5;
	/**
	 * Sizes res and times; the per-repetition file labels stay two digits only up to 99.
	 */
	static int _rep = 10;
	
	static ICDataMILlp _data;
			
	// Input-output files.
	static String _path = "./";
	/**
	 * Base name without extension; .arff and .frmt are appended to it, and it also names the
	 * output.
	 */
	static String _input = "ionosphere.arff";
	
	// Attributes related to the class.
	static int[] _cindex = {34};

	// EM params.
	static double _threshold = 0.0001;
	static int _maxIt = 200;
	static int _maxParamIt = 200;
	
	// MCEM params.
	static int _burnIn = 100;
	static int _samples = 1000;
	
	// Decision tree params.
	static int _maxDepth = 5;
	
	/**
	 * Each recognised flag consumes the next argument as its value; an unknown flag or value only
	 * prints an error and leaves the current setting in place.
	 */
	public static void main(String[] args) throws ICParserException, ICParameterException{

		// Program options
		if( args.length % 2 > 0 ){
			System.err.println("Error: wrong parameters.");			
		}
		
		boolean pathSet = false;
		for (int i = 0; i < args.length; i++) {
			if( args[i].compareToIgnoreCase( "-m" ) == 0 ){
				i++;
				if( args[i].compareToIgnoreCase( "nb" ) == 0 )
					_model = 0;				
				else if( args[i].compareToIgnoreCase( "tan" ) == 0 )
					_model = 1;
				else if( args[i].compareToIgnoreCase( "kdb" ) == 0 )
					_model = 2;
				else if( args[i].compareToIgnoreCase( "mb" ) == 0 )
					_model = 3;
				else
					System.err.println("Error: unknown Bayesian classifier.");
				
			}else if( args[i].compareToIgnoreCase( "-mt" ) == 0 ){
				i++;
				if( args[i].compareToIgnoreCase( "npem" ) == 0 )
					_method = 0;				
				else if( args[i].compareToIgnoreCase( "pem" ) == 0 )
					_method = 1;
				else if( args[i].compareToIgnoreCase( "mcem" ) == 0 )
					_method = 2;
				else if( args[i].compareToIgnoreCase( "pmem" ) == 0 )
					_method = 3;
				else
					System.err.println("Error: unknown method.");
				
			}else if( args[i].compareToIgnoreCase( "-mi" ) == 0 ){
				_mi = Integer.parseInt( args[++i] );
				if( _mi < 2 )
					System.err.println("Error: invalid number of bag size.");
			}else if( args[i].compareToIgnoreCase( "-c" ) == 0 ){
				// Overwrites the one class index in place; only element 0 is ever set.
				_cindex[0] = Integer.parseInt( args[++i] );
				if( _cindex[0] < 0 )
					System.err.println("Error: invalid class index.");
			}else if( args[i].compareToIgnoreCase( "-r" ) == 0 ){
				_randomness = Integer.parseInt( args[++i] );
				if( _randomness < 0 )
					System.err.println("Error: invalid randomness.");
			}else if( args[i].compareToIgnoreCase( "-e" ) == 0 ){
				_entropy = Double.parseDouble( args[++i] );
				if( _entropy < 0 || _entropy > 1 )
					System.err.println("Error: invalid entropy.");				
			}else if( args[i].compareToIgnoreCase( "-i" ) == 0 ){
				_input = args[++i];
			}else if( args[i].compareToIgnoreCase( "-o" ) == 0 ){
				_output = args[++i];
			}else if( args[i].compareToIgnoreCase( "-p" ) == 0 ){
				_path = args[++i];
				pathSet = true;
			}
			else
				System.err.println("Error: wrong parameters.");
		}
		
		if( !pathSet )
			_path = "/Users/exampleuser/Desktop/musicantStructEM/" +_input+"/";
		// Compute output name.
		if( _output == null )
		{
			// For example, input ionosphere with defaults gives ionosphere_DT_2_0.0.resout, and -m
			// tan -mt pem -mi 3 -r 5 gives ionosphere_TAN_PEM_3_5.resout; an explicit -o skips
			// this.
			if( _method == -1 )
				_output = _input + "_DT_" + _mi + "_";
			else
				_output = _input + "_" + _models[_model] + "_" +
					_methods[_method] + "_" + _mi + "_";
			
			if( _randomness == -1)
				_output += _entropy + ".resout";
			else
				_output += _randomness + ".resout";
		}
		
		FileWriter fichero = null;
    PrintWriter pw = null;
		long IniTime;
		long[] times = new long[_rep]; 
		double []res = new double[_rep]; 

		try
		{
			// Any exception from here on is printed rather than thrown, and finally still closes
			// the result file.
			fichero = new FileWriter(_path + _output);
			pw = new PrintWriter(fichero);	       
			
			// Parsing the dataset in ICDataMilp format.
			_data = new ICDataMILlp( _path + _input + ".arff",  _cindex);
			
			ICClassifier classifier = null;
			ICClassifierEvaluator evaluator;
			ICFreqDiscretizer discr = null;
			ICBNC model = null;
			
			if( _method == -1 )
				classifier = new ICDecisionTree( _maxDepth );
			else{
				// Any _model other than 0, 1 or 2 falls to ICMB.
				if( _model == 0 )
					model = new ICNaiveBayes();
				else if( _model == 1 )
					model = new ICTAN();
				else if( _model == 2 )
					model = new ICkDB( _k );
				else
					model = new ICMB();
				
				// _method 3 selects ICMILlpPpMCEM, which takes one more argument, fixed here at
				// 1.0.
				if( _method == 0 )
					classifier = new ICMILlpNPEM( model, _threshold, _maxIt, _maxParamIt);
				else if( _method == 1 )
					classifier = new ICMILlpPEM( model, _threshold, _maxIt, _maxParamIt);
				else if( _method == 2 )
					classifier = new ICMILlpMCEM( model, _threshold, _maxIt, _maxParamIt, 
							_burnIn, _samples);
				else
					classifier = new ICMILlpPpMCEM( model, _threshold, _maxIt, _maxParamIt, 
							_burnIn, _samples, 1.0);				
				
				// getVarsTo returns null when the .frmt file is missing or has no line for the
				// key, so both steps are optional; removal runs before the discretizer is built on
				// _data.
				int[] toDel = getVarsTo( _path + _input + ".frmt", "[delet]" );
				if( toDel != null )
					_data.removeAttributes( toDel );
				
				int[] toDiscr = getVarsTo( _path + _input + ".frmt", "[discr]" );
				if( toDiscr != null )
					discr = new ICFreqDiscretizer( _data, toDiscr, 3, false );
			}
			
			// Split method.
			ICBagSplitter split;
			if( _randomness == -1 )
				split = new ICBagSplitterConstantEntropy( 0, _mi, _entropy);
			else
				split = new ICBagSplitterConstantRnd( 0, _mi, _randomness);
			
			 
			for (int i = 0; i < _rep; i++){
				
				IniTime = System.currentTimeMillis();
				
				// Split in folds the dataset.
				ICMILlpKFold kfold = new ICMILlpKFold( _kCV, true, new ICDataMILlp(_data));
				// Performs n-Fold CV on the dataset.
				if( _method == -1 )
					evaluator = new ICMILlpSDClassifierEvaluator( kfold.getData(), 
							classifier, kfold, split, 0);
				else{
					evaluator = new ICMILlpSDContVarsClassifierEvaluator( kfold.getData(), 
							classifier, kfold, discr, split, 0);
				}
				evaluator.evaluate();
				// Accuracy is scaled to a percentage; the time is wall-clock milliseconds for the
				// split and evaluation.
				res[i] = evaluator.accuracy() * 100.;
				times[i] = System.currentTimeMillis() - IniTime;
				
				// The console label is 0-based after a fixed 0, while the file label is 1-based
				// and padded to two digits: i = 0 writes [01], i = 9 writes [10].
				System.out.println("[0"+ i +"]" + res[i]);
				if (i<9) 
					pw.print("[0"+ (i+1) +"]");
				else
					pw.print("["+ (i+1) +"]");
				pw.println(res[i] + "|" + times[i]);
						
			}

			System.out.println("[--]" + mean(res) + "|" + stddev(res)); 
			// Summary line: accuracy mean|stddev, then time mean|stddev in milliseconds.
			pw.println("[--]" + mean(res) + "|" + stddev(res)+ 
					"|" + mean(times) + "|" + stddev(times));
			
			Date date = new Date(System.currentTimeMillis());
		}
		catch( Exception e ){
			System.out.println(e);
		}finally
		{
			//
			// Nos aseguramos de cerrar el fichero.
			//
			try
			{
				if( null != fichero )
					fichero.close();
			} catch (Exception e2)
			{
				System.out.println(e2);
			}
		}		
	}
	
	/**
	 * An empty array gives 0.0/0, which is NaN.
	 */
	private static double mean(double[] r){
		double res = 0;
		for (int i = 0; i < r.length; i++) 
			res += r[i];
		return res/r.length;
	}
	
	/**
	 * Population form, dividing by n rather than n − 1: for {90, 100}, mean 95, squared deviations
	 * sum to 50, 50 / 2 = 25, result 5.
	 */
	private static double stddev(double[] r){
		double mean = mean(r);
		double res = 0;
		for (int i = 0; i < r.length; i++) 
			res += (r[i] - mean)*(r[i] - mean);
		return Math.sqrt( res/r.length );
	}
	
	/**
	 * Integer division truncates, e.g. {3, 4} gives 3; an empty array throws ArithmeticException.
	 */
	private static long mean(long[] r){
		long res = 0;
		for (int i = 0; i < r.length; i++) 
			res += r[i];
		return res/r.length;
	}
	
	/**
	 * Squared deviations are divided as longs before the root, so {3, 4} gives (0 + 1) / 2 = 0 and
	 * result 0.
	 */
	private static long stddev(long[] r){
		long mean = mean(r);
		long res = 0;
		for (int i = 0; i < r.length; i++) 
			res += (r[i] - mean)*(r[i] - mean);
		return (long)Math.sqrt( res/r.length );
	}
	
	/**
	 * Returns the comma-separated integers after the first line whose first seven characters equal
	 * clave, ignoring case; the keys used here, [delet] and [discr], are seven characters long.
	 * For example the line [discr]3,5,7 yields {3, 5, 7}. Returns null when the file is missing or
	 * no line matches; a non-numeric item, including one with spaces, makes parseInt throw.
	 */
	private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException
	{
		File archivo = new File (file);
		if( !archivo.exists() )
			return null;
		
		FileReader fr = new FileReader (archivo);
    	BufferedReader br = new BufferedReader(fr);
		    	
    	int[] res = null;
    	String linea;
    	while((linea=br.readLine())!=null)
    	{
    		// Lines shorter than the 7-character key cannot match it.
    		if( linea.length() < 7 || linea.substring( 0, 7 ).compareToIgnoreCase( clave ) != 0 )
    			continue;
    		
    		String[] lista = linea.substring( 7 ).split( "," );
    		res = new int[ lista.length ];
    		for (int i = 0; i < res.length; i++)
				res[i] = Integer.parseInt(lista[i]);
    		
    		break;    			
    	}
    	
    	fr.close();
    	return res;
	}
}
