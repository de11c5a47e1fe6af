/*
 * Runs repeated cross-validation of a Bayesian network classifier learned through ICMILlpMCEM on
 * ICDataMILlp data, whose bags come from one of five ICBagSplitter setups chosen with -mi. main
 * parses option pairs into static fields, loads the data, wraps the classifier in the EM learner,
 * and drops columns listed in a format file through getVarsTo. Columns listed for discretization
 * are not changed here: the discretizer goes to a different evaluator. Each of _rep repetitions
 * builds a fresh fold set, evaluates, and writes its own result file. The summary uses mean and
 * stddev.
 */
package SelroVo;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.bagsplit.ICBagSplitterQBin;
import selnevo.bagsplit.ICBagSplitterQMatrixFreq;
import selnevo.bagsplit.ICBagSplitterQTriA;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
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

public class MILlpQuadrianto {

	
	static String[] _models = {"NB", "TAN", "KDB",}; 
	/**
	 * Output labels for the splitting strategies, indexed by _mi in the same order as the -mi
	 * values.
	 */
	static String[] _mis = {"2", "3A", "3B", "2O", "3O",}; 
	static int _model = 0;
	static int _mi = 0;
	static int _kCV = 10;
	static int _k = 2;
	static int _rep = 10;
	/**
	 * Defaults for the -bin and -samp options, passed to ICMILlpMCEM.
	 */
	static int _bin = 10000;
	static int _samp = 10000;
	
	static ICDataMILlp _data;

	static String _path = "./";
	static String _dataset;
	static String _format;
	static String _out;
	
	static int[] _cindex = {60};
	
	/**
	 * Fixed limits and tolerance given to ICMILlpMCEM; no option changes them.
	 */
	static int _maxIt = 200;
	static int _maxParamIt = 200;
	static double _threshold = 0.001;
	
	
	public static void main( String[] args ) throws ICParserException, ICParameterException
	{
		
		if( (args.length % 2) > 0 ){
			System.err.println("Error: wrong parameters." );
		}

		// Default values
		_dataset = "wdbc.arff";
		_format = "wdbc.frmt";
		
		// All parsing happens outside the try block, so a missing value or a non-numeric number
		// ends main with an exception.
		for(int i = 0; i < args.length; i++){
			if (args[i].compareToIgnoreCase( "-m" )==0){
				i++;
				if (args[i].compareToIgnoreCase( "nb" )==0)
					_model = 0;
				else if (args[i].compareToIgnoreCase( "tan" )==0)
					_model = 1;
				else if (args[i].compareToIgnoreCase( "kdb" )==0)
					_model = 2;
				else
					System.err.println("Error: unknown Bayesian classifier." );
			}
			else if (args[i].compareToIgnoreCase( "-mi" )==0){
				i++;
				// An unrecognised -mi value is reported and leaves _mi at its previous value.
				if (args[i].compareToIgnoreCase( "2" )==0)
					_mi = 0;
				else if (args[i].compareToIgnoreCase( "3A" )==0)
					_mi = 1;
				else if (args[i].compareToIgnoreCase( "3B" )==0)
					_mi = 2;
				else if (args[i].compareToIgnoreCase( "2O" )==0)
					_mi = 3;
				else if (args[i].compareToIgnoreCase( "3O" )==0)
					_mi = 4;
				else
					System.err.println("Error: division strategy." );
			}
			else if (args[i].compareToIgnoreCase( "-bin" )==0) {
				_bin = Integer.parseInt(args[++i]);
				// Values under 100 are reported but still stored and used; the same holds for
				// -samp and -c.
				if (_bin<100)
					System.err.println("Error: invalid burn-in value." );
			}
			else if (args[i].compareToIgnoreCase( "-samp" )==0) {
				_samp = Integer.parseInt(args[++i]);
				if (_samp<100)
					System.err.println("Error: invalid number of samples." );
			}
			else if (args[i].compareToIgnoreCase( "-d" )==0) {
				// One base name sets both files, e.g. "-d iris" reads iris.arff and iris.frmt.
				_dataset = new StringBuilder().append(args[++i]).append(".arff").toString();
				_format = args[i] + ".frmt";
			}
			else if (args[i].compareToIgnoreCase( "-c" )==0) {
				_cindex[0] = Integer.parseInt(args[++i]);
				if (_cindex[0]<0)
					System.err.println("Error: invalid class index." );
			}
			else
				System.err.println("Error: wrong parameters." );
		}
		// Base name for every output file, e.g. TAN with 3A gives "TAN_3A".
		_out = _models[_model] + "_" + _mis[_mi];
		
		
		FileWriter fichero = null;
        PrintWriter pw = null;
        try
        {
            fichero = new FileWriter(_path + _out + ".resout");
            pw = new PrintWriter(fichero);
            
            //Computed repetitions of cross-validation
            
            ///////////////////
            // LOADING DATA
            ///////////////////
			_data = new ICDataMILlp(_path+_dataset, _cindex);
	
			///////////////////
			// SETTING CLASSIFIER
			///////////////////
			ICBNC classifier;
			if (_model==0)
				classifier = new ICNaiveBayes();
			else if (_model==1)
				classifier = new ICTAN();
			else
				classifier = new ICkDB(_k);
			
			
			///////////////////
			// SETTING ALGORITHM
			///////////////////
			
			ICMILlpEM em = new ICMILlpMCEM( classifier, _threshold , _maxIt , _maxParamIt, _bin, _samp);
			
			///////////////////
			// DATA PREPROCESSING
			///////////////////
			
			// Delete features?
			int toDel[] = getVarsTo(_path+_format, "[delet]");
			if (toDel!=null)
				_data.removeAttributes(toDel);
	
			// Discretize?
			ICFreqDiscretizer discr = null;
			int toDiscr[] = getVarsTo(_path+_format, "[discr]");
			// Only constructed here; the data itself is not discretized, and a non-null discr
			// selects the evaluator for continuous variables below.
			if (toDiscr!=null)
				discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
			
			// Set splitting method
			ICBagSplitter split = null;
			// An _mi outside 0 to 4 would leave split null, but the parser never sets such a
			// value.
			if (_mi==0)
				split = new ICBagSplitterQBin(0.0);
			else if (_mi==1) {
				double frs[] = {0,1,2};
				split = new ICBagSplitterQTriA(frs);
			}
			else if (_mi==2) {
				double frs[] = {0,1,2};
				// Each delta row sums to 1, with one row per entry of frs and as many entries as
				// the last argument; the same holds for the 8- and 6-column matrices below.
				double delta[][] = {{0.4,0.1,0.5},{0.2,0.2,0.6},{0.2,0.1,0.7}};
				split = new ICBagSplitterQMatrixFreq(frs,delta,3);
			}
			else if (_mi==3) {
				double frs[] = {0,1};
				double delta[][] = {{0.25,0.15,0.05,0.05,0.05,0.05,0.05,0.35},{0.1,0.1,0.2,0.1,0,0.05,0.15,0.3}};
				split = new ICBagSplitterQMatrixFreq(frs,delta,8);
			}
			else if (_mi==4) {
				double frs[] = {0,1,2};
				double delta[][] = {{0.3,0.1,0.05,0.05,0.0,0.5},{0.1,0.1,0.0,0.2,0.05,0.55},{0.0,0.2,0.05,0.05,0.1,0.6} };
				split = new ICBagSplitterQMatrixFreq(frs,delta,6);
			}
	
			double res[] = new double[_rep];
			long times[] = new long[_rep];
			for (int i=0; i<_rep; i++) {
				long IniTime = System.currentTimeMillis();
				// A new ICDataMILlp is built from _data for each repetition, and each ICMILlpKFold
				// makes its own fold split.
				ICMILlpKFold kfold = new ICMILlpKFold( _kCV , true, new ICDataMILlp(_data));
	
				ICClassifierEvaluator eval = null;
				if (discr==null)
					eval = new ICMILlpSDClassifierEvaluator( kfold.getData() , em , kfold, split, 0 );
				else
					eval = new ICMILlpSDContVarsClassifierEvaluator( kfold.getData() , em , kfold, discr, split, 0 );
	
				// The timing spans fold construction and evaluation; accuracy is stored as a
				// percentage.
				eval.evaluate();
				res[i] = eval.accuracy() * 100.0;
				times[i] = System.currentTimeMillis() - IniTime;
				
				// Per-repetition file, e.g. repetition 0 of "TAN_3A" writes "TAN_3A0.resout".
				FileWriter fichero2 = new FileWriter(_path + _out + i + ".resout");
		        PrintWriter pw2 = new PrintWriter(fichero2);
		        String aux = "";
		        // Zero-pads labels below 10: i=0 gives "[01]", i=8 gives "[09]", i=9 gives "[10]".
		        if (i<9)
		        	aux += "[0"+(i+1)+"]";
		        else
		        	aux += "["+(i+1)+"]";
	
		        aux += res[i] + "|" + times[i];
		        // The same line goes to the summary file and the per-repetition file.
		        pw.println(aux);
		        pw2.println(aux);
		        fichero2.close();
			}
			// Final line holds mean and population standard deviation of the accuracies, then of
			// the times, e.g. accuracies {80,90} give 85.0|5.0.
			pw.println("[--]" + mean(res) + "|" + stddev(res) + "|" + mean(times) + "|" + stddev(times));
	        
            
        } catch (Exception e) 
        {
            // Errors are printed to standard output, and the summary file is still closed in
            // finally.
            System.out.println(e);
        } finally 
        {
        	try 
        	{
            	if (null != fichero)
            		fichero.close();
        	} catch (Exception e2) 
        	{
        		System.out.println(e2);
        	}
        }

	} 

	// END MAIN
	
	
	private static int[] getVarsTo( String file, String clave) throws FileNotFoundException, IOException{

		File archivo = new File (file);
		// Without a format file no columns are deleted or discretized.
		if ( !(archivo.exists()) ) return null;
		FileReader fr = new FileReader (archivo);
        BufferedReader br = new BufferedReader(fr);
		
        // Lectura del fichero
        String linea;
        int res[] = null;
        while((linea=br.readLine())!=null){
        	// Lines shorter than the 7-character key cannot match
        	if (linea.length()>=7 && linea.substring(0,7).compareToIgnoreCase(clave)==0){
        		String lista[] = linea.substring(7).split(",");
        		res = new int[lista.length];
        		for ( int i = 0; i < res.length; i++)
        			res[i] = Integer.parseInt(lista[i]);
        		// Only the first matching line is used; later lines with the same key are ignored.
        		break;
        	}
        }   
        // Cerrar el fichero
        fr.close();
        return res;		
	}
	
    private  static double mean(double[] r)
    {
        double res = 0;
        for (int i = 0; i < r.length; i++)
        {
            res += r[i];
        }
    
        // Divides by the number of repetitions, so _rep must be above zero.
        return res / r.length;
    }

    private static double stddev(double[] r)
    {
        double mean = mean(r);
        double res = 0;
        for (int i = 0; i < r.length; i++)
        {
            res += (r[i] - mean) * (r[i] - mean);
        }
    
        // Population form, dividing by n rather than n minus one.
        return Math.sqrt(res / r.length);
    }
	
	private  static long mean(long[] r)
    {
        long res = 0;
        for (int i = 0; i < r.length; i++)
        {
            res += r[i];
        }
    
        // Whole milliseconds; the remainder of the division is dropped.
        return res / r.length;
    }

    private static long stddev(long[] r)
    {
        long mean = mean(r);
        long res = 0;
        for (int i = 0; i < r.length; i++)
        {
            res += (r[i] - mean) * (r[i] - mean);
        }
    
        // Both the division and the square root truncate, so spreads under 1 ms report 0.
        return (long) Math.sqrt(res / r.length);
    }
}
