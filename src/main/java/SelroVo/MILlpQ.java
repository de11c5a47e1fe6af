/*
 * Trains one Bayesian network classifier on a whole ARFF dataset and measures its accuracy on that
 * same data. main reads option pairs into static fields, loads the data and sets its class column.
 * It then drops and discretizes the columns that getVarsTo finds in a format file, learns the
 * model, and classifies every instance. The result is one line with the accuracy and the elapsed
 * milliseconds, written to a file named after the model.
 */
package SelroVo;

import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICData;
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

public class MILlpQ {

	
	/**
	 * Indexed by _model, so the chosen classifier picks the output file name, e.g. _model 1 writes
	 * "TAN_res.resout".
	 */
	static String[] _models = {"NB", "TAN", "KDB",}; 
	static int _model = 0;
	static int _kCV = 5;
	static int _k = 2;
	
	static ICData _data;

	static String _path = "./";
	static String _dataset;
	static String _format;
	
	/**
	 * Column of the class attribute, changeable with -c.
	 */
	static int[] _cindex = {357};
	
	
	/**
	 * Option parsing runs before the try block, so a missing value after -m or -c, or a
	 * non-numeric -c value, ends main with an exception instead of being caught below.
	 */
	public static void main( String[] args ) throws ICParserException, ICParameterException
	{
		
		// An odd argument count is only reported; parsing still goes on.
		if( (args.length % 2) > 0 ){
			System.err.println("Error: wrong parameters." );
		}

		// Default values
		_dataset = "protein.arff";
		_format = "protein.frmt";
		
		for(int i = 0; i < args.length; i++){
			// Each option consumes the following argument as its value; an unrecognised token is
			// reported and the loop moves on by one, so its value is then read as an option too.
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
			else if (args[i].compareToIgnoreCase( "-c" )==0) {
				// A negative index is reported but still stored and used.
				_cindex[0] = Integer.parseInt(args[++i]);
				if (_cindex[0]<0)
					System.err.println("Error: invalid class index." );
			}
			else
				System.err.println("Error: wrong parameters." );
		}
		
		
		FileWriter fichero = null;
        PrintWriter pw = null;
        try
        {
            fichero = new FileWriter(_path + _models[_model] + "_res.resout");
            pw = new PrintWriter(fichero);
            
            ///////////////////
            // LOADING DATA
            ///////////////////
			_data = new ICData(_path+_dataset);
	
			// The class column is set before any columns are deleted.
			_data.setClassIndex(_cindex[0]);
	
			///////////////////
			// SETTING THE MODEL
			///////////////////
			ICBNC classifier;
			if (_model==0)
				classifier = new ICNaiveBayes();
			else if (_model==1)
				classifier = new ICTAN();
			else
				classifier = new ICkDB(_k);
			
			///////////////////
			// DATA PREPROCESSING
			///////////////////
			
			// Delete features?
			int toDel[] = getVarsTo(_path+_format, "[delet]");
			// getVarsTo returns null when the format file is missing or has no matching line,
			// which skips the step.
			if (toDel!=null)
				_data.removeAttributes(toDel);
	
			// Discretize?
			ICFreqDiscretizer discr = null;
			int toDiscr[] = getVarsTo(_path+_format, "[discr]");
			if (toDiscr!=null) {
				// The discretizer takes its reference from the current data and then replaces
				// _data with the discretized result, so learning sees the discretized columns.
				discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
				discr.setReferenceData(_data);
				_data = discr.discretize(_data, true);
			}
			
			// The timing covers both learning and classifying all instances.
			long IniTime = System.currentTimeMillis();
			
			// LEARNING
			classifier.learn(_data);
			

			// CLASSIFICATION
			int ni = _data.numInstances();
			int count = 0;
			for( int i = 0 ; i < ni ; i++){
				// Counts instances whose stored class value equals the classifier's output
				// exactly; the training data is also the test data.
				double val = _data.instance(i).getAttValue( _data.getClassIndexes().get(0) );
				if( val == classifier.classify( _data.instance(i) ) )
					count++;
			}
			
			// EVALUATING THE CLASSIFIER
			long times = System.currentTimeMillis() - IniTime;
		     
			// Accuracy is a fraction, not a percentage: 90 hits out of 100 prints "[--]0.9|"
			// followed by the milliseconds; with no instances 0.0/0 prints NaN.
			pw.println("[--]" + ((double)count / ni) + "|" + times);
			
			
            
        } catch (Exception e) 
        {
            // Any failure after the output file is opened is printed to standard output, and the
            // finally block still closes the file.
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
		// A missing file means no columns to process.
		if ( !(archivo.exists()) ) return null;
		FileReader fr = new FileReader (archivo);
        BufferedReader br = new BufferedReader(fr);
		
        // Lectura del fichero
        String linea;
        int res[] = null;
        while((linea=br.readLine())!=null){
        	// Lines shorter than the 7-character key cannot match
        	if (linea.length()>=7 && linea.substring(0,7).compareToIgnoreCase(clave)==0){
        		// Returns the integers after the first line whose first 7 characters match clave
        		// case-insensitively, e.g. "[delet]3,5" gives {3,5}; entries must be bare
        		// integers, since a space or empty entry makes parseInt throw.
        		String lista[] = linea.substring(7).split(",");
        		res = new int[lista.length];
        		for ( int i = 0; i < res.length; i++)
        			res[i] = Integer.parseInt(lista[i]);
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
    
        // Population mean; an empty array gives NaN.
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
    
        // Divides by the count, not count minus one, e.g. {80,90} gives 5.
        return Math.sqrt(res / r.length);
    }
	
	private  static long mean(long[] r)
    {
        long res = 0;
        for (int i = 0; i < r.length; i++)
        {
            res += r[i];
        }
    
        // Integer division truncates, e.g. {3,4} gives 3.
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
    
        // The squared-sum division and the square root both truncate to whole units.
        return (long) Math.sqrt(res / r.length);
    }
}
