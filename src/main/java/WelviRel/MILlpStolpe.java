package WelviRel;

import selnevo.bagsplit.ICBagSplitterUniformSampling;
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

/**
 * Runs one experiment: loads a multi-instance dataset, optionally removes or discretizes
 * attributes, and repeats a cross-validated LLP evaluation _rep times, writing per-repetition and
 * summary results.
 */
public class MILlpStolpe
{
	/** All possible variables to specify the model to learn */
	static String[] _models = {"NB","TAN","KDB"};
	/** All possible variables to specify the method to learn the parameters */
	static String[] _methods = {"NPEM","PEM","MCEM"};
	/** The name of the file with the results */
	static String _out = null;
	/** The value of _models to be used */
	static int _model = 0; // 0, 1 or 2...
	/** The value of _methods to be used */
	static int _method = -1; // 0, 1 or 2...
	
	/**
	 * Parent count passed to ICkDB; only used when _model is 2.
	 */
	static int _k = 2;
	static int _mi = 2;
	/**
	 * Number of folds per cross-validation; each repetition builds a fresh fold split.
	 */
	static int _kCV = 5;
	/**
	 * Repetitions; per-repetition results are padded to two digits, so labels stay aligned only up
	 * to 99.
	 */
	static int _rep = 10;	

	static ICDataMILlp _data;
	/** Path to find the datasets */
	static String _path = "/Users/user/Desktop/stolpe/comparaciones/";
	/** file with the data known (data without labels) */
	static String _input;
	/** array of indexes of the class variables in _data */
	static int[] _cindex = {0};
	/** The threshold to stop learning NB model parameters */
	static double _threshold = 0.0001;
	/** The maximum number of iterations the parameters using EM NB model are learned */
	static int _maxIt = 200;
	/** The maximum number of iterations the parameters using EM NB model (with additional estimations)  are learned */
	static int _maxParamIt = 200;	
	/** Variables needed in MCMC to learn the model. Number of iterations in the burn-in */
	static int _burnIn = 10000;
	/** Variables needed in MCMC to learn the model. Number of samples generated */
	static int _samples = 10000;
	
	
	public static void main(String[] args) throws ICParserException, ICParameterException
	{
		// These assignments override the field defaults, so the run is fixed by these lines, not
		// by args.
		_input = "diabetes";
		_cindex[0] = 8;
		_mi = 128;
		_method = 2;
		_model = 0;
		
		// creating the name of the output file
		if (_out == null) _out = _input + "_" + _models[_model] + "_" + _methods[_method] + "_" + _mi + ".resout";
		// _path is extended in place, so all files below are read from and written to the
		// dataset's own folder.
		_path = _path + _input + "/";
		String _dataset = _input + ".arff";
		String _format = _input + ".frmt";
		FileWriter fichero = null;
    	PrintWriter pw = null;
		Date act = new Date(System.currentTimeMillis()); 
		
		try
		{
			// Opening the writer first means a run that later fails still leaves an output file,
			// possibly empty.
			fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);

			_data = new ICDataMILlp(_path + _dataset, _cindex);

			ICBNC classifier;
			if (_model == 0) classifier = new ICNaiveBayes();
			else if (_model == 1) classifier = new ICTAN();
			else classifier = new ICkDB(_k);
			// NPEM is the default; any _method other than 1 or 2 keeps it, though the output name
			// still indexes _methods.
			ICMILlpEM em = new ICMILlpNPEM(classifier,_threshold,_maxIt,_maxParamIt);
			if (_method == 1) em = new ICMILlpPEM(classifier,_threshold,_maxIt,_maxParamIt);
			else if (_method == 2) em = new ICMILlpMCEM(classifier,_threshold,_maxIt,_maxParamIt,_burnIn,_samples);
			
			ICBagSplitterUniformSampling split = new ICBagSplitterUniformSampling(_mi);
			//erASE DATA
			int[] toDel = getVarsTo(_path + _format,"[delet]");
			// Attributes are removed before discretization is set up, so indices under [discr]
			// must refer to the data after removal.
			if (toDel != null) _data.removeAttributes(toDel);
			//DISCRE DATA
			ICFreqDiscretizer discr = null;
			int[] toDiscr = getVarsTo(_path + _format,"[discr]");
			// Three equal-frequency bins per listed variable; the discretizer goes to the
			// evaluator, not applied here.
			if (toDiscr != null) discr = new ICFreqDiscretizer(_data,toDiscr,3,false);
			
			double[] res = new double[_rep];
			long[] times = new long[_rep];
			
			System.out.println(" - Init: " + act.toString());
			System.out.println(" - Results: ");
			System.out.println("   [IT]Accuracy|Time(in miliseconds)");
			for (int r = 0; r < _rep; r++) 
			{		
				long IniTime = System.currentTimeMillis();
				// A copy of _data is handed to each fold so that one repetition's changes never
				// reach the next.
				ICMILlpKFold kfold = new ICMILlpKFold(_kCV,true,new ICDataMILlp(_data));
				ICClassifierEvaluator evaluator= null;
				if (discr == null) evaluator = new ICMILlpSDClassifierEvaluator(kfold.getData(),em,kfold,split,0);
				else evaluator = new ICMILlpSDContVarsClassifierEvaluator(kfold.getData(),em,kfold,discr,split,0);
				
				evaluator.evaluate();
				// Accuracy is stored as a percentage, e.g. 0.8125 becomes 81.25.
				res[r] = (evaluator.accuracy()*(double)100);
				times[r] = (System.currentTimeMillis()-IniTime);
				
				String aux = "";
				// Pads the repetition number to two digits: r=0 gives "[01]", r=9 gives "[10]".
				if (r<9)
				{
					aux = aux + "[0" + (r+1) + "]";
				}
				else
				{
					aux = aux + "[" + (r+1) + "]";
				}
				aux = aux + res[r] + "|" + times[r];
				System.out.println("   " + aux);
				pw.println(aux);
			}
			System.out.println();
			System.out.println("   [--]Mean accuracy|Std.Deviation (Accuracy)|Mean time(in miliseconds)|Std.Deviation (Time)");
			String aux = "[--]" + mean(res) + "|" + stddev(res) + "|" + mean(times) + "|" + stddev(times);
			System.out.println("   " + aux);
			pw.println(aux);
			act = new Date(System.currentTimeMillis()); 
			System.out.println(" - End: " + act.toString());
		}
		catch (Exception e) 
		{
			System.out.println(e);
		}
		finally 
		{
	         // Only the FileWriter is closed; lines written through pw reach the file only if this
	         // close flushes them.
	         try 
	         {
	            // Se cierra el fichero, para asegurarnos
	            // que se cierra tanto si todo va bien como si salta 
	            // una excepcion.
	            if (null != fichero)
	               fichero.close();
	         } 
	         catch (Exception e2) 
	         {
	        	 System.out.println(e2);
	         }
	     }
	}
	
	/**
	 * Computes the mean for the given array of double numbers.
	 * 
	 * @param r an array of double numbers over which the mean have to be computed.
	 * @return the mean value.
	 */
	private static  double mean(double[] r)
	{
		double res=0;
		
		for (int i=0;i<r.length;i++)
		{
			res += r[i];
		}
		// With an empty array this divides 0.0 by 0 and returns NaN.
		return (res/(double)r.length);
	}
	
	/**
	 * Computes the standard deviation for the given array of double numbers.
	 * 
	 * @param r an array of double numbers over which the standard deviation have to be computed.
	 * @return the standard deviation value
	 */
	private static double stddev(double[] r)
	{
		double mean = mean(r);
		double res = 0;
		
		for (int i=0;i<r.length;i++)
		{
			res += (r[i]-mean)*(r[i]-mean);
		}
		// Population deviation, dividing by n rather than n-1: for {1,3} mean 2 gives sqrt(2/2)=1.
		return Math.sqrt(res/(double)r.length);
	}
	

	/**
	 * Computes the mean for the given array of long numbers.
	 * 
	 * @param r an array of long numbers over which the mean have to be computed.
	 * @return the mean value.
	 */
	private static  long mean(long[] r)
	{
		long res=0;
		
		for (int i=0;i<r.length;i++)
		{
			res += r[i];
		}
		// Integer division truncates: times {10,11} give 10, not 10.5; an empty array throws
		// ArithmeticException.
		return (res/(long)r.length);
	}

	/**
	 * Computes the standard deviation for the given array of long numbers.
	 * 
	 * @param r an array of long numbers over which the standard deviation have to be computed.
	 * @return the standard deviation value
	 */
	private static long stddev(long[] r)
	{
		long mean = mean(r);
		long res = 0;
		
		for (int i=0;i<r.length;i++)
		{
			// Squared differences are summed as long, so very large time spreads could overflow.
			res += (r[i]-mean)*(r[i]-mean);
		}
		// The variance is truncated before the square root: {10,13} gives 4/2=2 squared-sum/n and
		// sqrt 1.41 becomes 1.
		return (long)Math.sqrt(res/(long)r.length);
	}

	/**
	 * Gets an array with the variables to ignore during learning.
	 * Ignore means remove or discretise.
	 * 
	 * @param file is the name of the file containing the variables to ignore.
	 * @param clave the seven-character key that starts the line to read.
	 * @return an array with the indices of the variables to ignore, if any exists.
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	private static int[] getVarsTo(String file,String clave) throws FileNotFoundException, IOException 
	{
		int[] res = null;
		String linea; 
		// chequeo de si existe el archivo con las variables
		File archivo = new File (file);
		if (!archivo.exists()) return res;
		// proceso de archivo de variables
	    FileReader fr = new FileReader (archivo);
	    BufferedReader br = new BufferedReader(fr);
	    // Lectura del fichero
	    while((linea=br.readLine())!=null)
	    {
	    	// Only the first line whose first seven characters match the key, ignoring case, is
	    	// used; the rest of that line must be comma-separated integers with no spaces, or
	    	// parseInt throws.
	    	if (linea.length() >= 7 && linea.substring(0, 7).compareToIgnoreCase(clave) == 0)
	    	{  
    			String [] lista = linea.substring(7).split(",");
    			res = new int[lista.length];
    			for (int i=0;i<res.length;i++) res[i] = Integer.parseInt(lista[i]);
    			break;
	    	}
	    }
		fr.close();
		return res;
	}
}
