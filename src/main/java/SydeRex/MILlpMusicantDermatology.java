package SydeRex;

import selnevo.bagsplit.ICBagSplitterConstantRnd;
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
import selnevo.evaluation.supervised.ICMILlpSDContVarsClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.filtering.discretization.ICFreqDiscretizer;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Same experiment as the breast cancer run, on the dermatology data with class column 34 and no
 * attribute removed.
 */
public class MILlpMusicantDermatology 
{
	static String[] _models = {"NB", "TAN", "KDB"};
	static String[] _methods = {"NPEM", "PEM", "MCEM"};
	static String _out;
	static int _model, _method, _k=2, _mi, _entropy;
	static int _kCV = 5;
	static int _rep = 10;
	static ICDataMILlp _data;	
	static String _path, _dataset;
	static int [] _cindex = {34};
	static int _maxIt = 200, _maxParamIt = 0; 
	static double _threshold = 0.01;

	/**
	 * Argument errors are only printed, and the run continues with defaults or the last valid
	 * values.
	 */
	public static void main(String[] args) throws ICParserException, ICParameterException 
	{
		// Defaults are NB, NPEM, bag size 2, entropy 0, the current directory and
		// dermatologyBin.arff.
		_model = 0;
		_entropy = 0;
		_method = 0;
		_mi = 2;
		_path = "./";
		_dataset = "dermatologyBin.arff";
		
		// el numero de argumentos siempre debe ser par
		if ( (args.length % 2) > 0 ) System.err.println("Error: wrong parameters.");
		// recorremos los argumentos
		for ( int i = 0; i < args.length; i++ )
		{
			// Each option consumes the following argument. A missing value throws
			// ArrayIndexOutOfBounds before the try.
			if ( args[i].compareToIgnoreCase("-m") == 0 )
			{
				i++;
				// obtenemos el tipo de clasificador
				if ( args[i].compareToIgnoreCase("nb") == 0 )
					_model = 0;
				else if ( args[i].compareToIgnoreCase("tan") == 0 )
					_model = 1;
				else if ( args[i].compareToIgnoreCase("kdb") == 0 )
					_model = 2;
				else
					System.err.println("Error: unknown Bayesian classifier.");
			}
			else if ( args[i].compareToIgnoreCase("-mt") == 0 )
			{
				i++;
				// obtenemos el metodo
				if ( args[i].compareToIgnoreCase("npem") == 0 )
					_method = 0;
				else if ( args[i].compareToIgnoreCase("pem") == 0 )
					_method = 1;
				else if ( args[i].compareToIgnoreCase("mcem") == 0 )
					_method = 2;
				else
					System.err.println("Error: unknown method.");
			}
			else if ( args[i].compareToIgnoreCase("-mi") == 0 )
			{
				i++;
				// A non-numeric value throws before the output file exists.
				_mi = Integer.parseInt(args[i]);
				if ( _mi < 2 )
					System.err.println("Error: invalid number of bag size.");
			}
			else if ( args[i].compareToIgnoreCase("-e") == 0 )
			{
				i++;
				_entropy = Integer.parseInt(args[i]);
				if ( _entropy < 0 )
					System.err.println("Error: invalid entropy.");
			}
			else if ( args[i].compareToIgnoreCase("-p") == 0 )
			{
				i++;
				// guardamos el path donde guardar los resultados
				_path = args[i];
			}
			else 
				System.err.println("Error: wrong parameters.");
		}
		
		// Fichero donde se guardaran los resultados
		_out = _models[_model]+"_"+_methods[_method]+"_"+_mi+"_"+_entropy+".resout";
		
		FileWriter fichero = null;
        PrintWriter pw = null;
        try
        {
            fichero = new FileWriter(_path+_out);
            pw = new PrintWriter(fichero);
            
			// Cargamos los datos
			System.out.println(_path+_dataset);
			System.out.println(" ------> MILlp " + _models[_model] + "_" + _methods[_method] + "_" + _mi + "_" + _entropy);
			// The class is at column 34, and all attributes are kept.
			_data = new ICDataMILlp(_path+_dataset, _cindex);
			
			// Eleccion del clasificador
			ICBNC classifier;
			// Any model index other than 0 or 1 gives kDB.
			if ( _model == 0 )
				classifier = new ICNaiveBayes();
			else if ( _model == 1 )
				classifier = new ICTAN();
			else
				classifier = new ICkDB(_k);
			
			// Eleccion del metodo
			ICMILlpEM em = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
			// NPEM stays unless PEM or MCEM was requested.
			if ( _method == 1 )
				em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
			else if ( _method == 2 )
				em = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000);
			
			
			// Atributo a discretizar: el 33
			int [] toDiscr = {33};
			// Only attribute 33 is discretized, into 4 equal-frequency intervals.
			ICFreqDiscretizer discr = new ICFreqDiscretizer(_data, toDiscr, 4, false);
			// These objects are shared by all repetitions.
			ICBagSplitterConstantRnd split = new ICBagSplitterConstantRnd(0, _mi, _entropy);
			
			double res []= new double[_rep];
			long times[] = new long[_rep];
			for ( int i = 0; i < _rep; i++ )
			{
				// The time covers fold creation on a new copy of _data plus evaluation.
				long IniTime = System.currentTimeMillis(); 
				
				// creamos los folds			
				ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
				
				// evaluamos
				ICMILlpSDContVarsClassifierEvaluator evaluatornB =
		  				new ICMILlpSDContVarsClassifierEvaluator(kfold.getData(), em, kfold, discr, split, 0);
				evaluatornB.evaluate();
				res[i] = evaluatornB.accuracy()*100;
				times[i] = System.currentTimeMillis() - IniTime;;
				// Two-digit labels keep the four-character prefix that CreateTables cuts off.
				if ( i < 9 )
                    pw.print("[0"+(i+1)+"]");
                else
                    pw.print("["+(i+1)+"]");
                // The format is accuracy in percent, then "|", then milliseconds.
                pw.println(res[i]+"|"+times[i]);
			}
			// obtenemos la media y su desviacion tipica
			pw.println("[--]"+mean(res)+"|"+stddev(res)+"|"+mean(times)+"|"+stddev(times));
			
			Date act = new Date(System.currentTimeMillis());
			System.out.println(" - " + _dataset+" - "+_out+" : "+act.toString());
        }
  		catch (Exception e)
		{
  			System.out.println(e);
		}
        finally
		{
        	try
			{
        		// cerramos el fichero
        		if ( null != fichero )
        			fichero.close();
			}
        	catch (Exception e2)
			{
        		System.out.println(e2);
			}
		}
	}
	
	/**
	 * Function to get the mean of an array
	 * 
	 * @param r, the array
	 * @return the mean of the array
	 */
	private static double mean(double [] r)
	{		
		// An empty array yields NaN.
		double res = 0;
		for ( int i = 0; i < r.length; i++ )
			res += r[i];
		return res/r.length;
	}
	
	/**
	 * Function to get the standard deviation of an array
	 * 
	 * @param r, the array
	 * @return the standard deviation of the array
	 */
	private static double stddev(double [] r)
	{
		// obtenemos la media
		double mean = mean(r);
		double res = 0;
		for ( int i = 0; i < r.length; i++ )
			res += (r[i]-mean)*(r[i]-mean);
		// Population deviation, dividing by n. For {80, 90} the result is 5.
		return Math.sqrt(res/r.length);
	}
	
	/**
	 * Function to get the mean of an array
	 * 
	 * @param r, the array
	 * @return the mean of the array
	 */
	private static long mean(long [] r)
	{
		long res = 0;
		for ( int i = 0; i < r.length; i++ )
			res += r[i];
		// Truncating integer mean. An empty array throws ArithmeticException.
		return res/r.length;
	}
	
	/**
	 * Function to get the standard deviation of an array
	 * 
	 * @param r, the array
	 * @return the standard deviation of the array
	 */
	private static long stddev(long [] r)
	{
		// obtenemos la media
		long mean = mean(r);
		long res = 0;
		for ( int i = 0; i < r.length; i++ )
			res += (r[i]-mean)*(r[i]-mean);
		// The variance is divided as a long before the square root, so small spreads round to 0.
		return (long) Math.sqrt(res/r.length);
	}
}
