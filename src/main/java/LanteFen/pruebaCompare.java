/*
 * Compares two EM learners for bags with label proportions on the same dataset: an ICMILlpPEM and
 * an ICMILlpMCEM, each built on its own instance of the chosen Bayesian network classifier. main
 * reads command-line options into the static fields, loads the data, and builds both learners and
 * a constant-entropy bag splitter. For each of _rep repetitions it hands fresh data and a k-fold
 * split to ICCompareAccRMSE, then prints and writes the returned array. After the loop it writes
 * the per-column mean and standard deviation.
 */
package LanteFen;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICMB;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

public class pruebaCompare {
	
	//*******************DATA*******************
	static ICDataMILlp _data;
	
	
	//*******************PARAMETERS*******************
	
	static String _path = "/Users/example/Desktop/121221/MB_500_2/9/";
	static String _dataset = "dataset_size_500_1.arff";
	static String _out = "out2.resout";
	/**
	 * One-element array handed to ICDataMILlp as the class indices; the -c option overwrites only
	 * element 0.
	 */
	static int[] _cindex = {30};
	
	/**
	 * Selects the classifier: 0 naive Bayes, 1 TAN, 2 kDB with k=2, and any other value MB.
	 */
	static int _model = 2; 
	static int _method = 3; 
	
	/**
	 * Passed as the second argument of the bag splitter. Values below 2 print an error but are
	 * still used.
	 */
	static int _mi = 10;
	static double _entropy = 0.5;
	
	/**
	 * Each repetition builds a new ICMILlpKFold with _kCV folds, and each repetition fills one row
	 * of the results.
	 */
	static int _kCV = 5;
	static int _rep = 10;
	
	/**
	 * Only the MCEM learner receives the burn-in and sample counts.
	 */
	static int _burnIn  = 1000;
	static int _samples = 10000;
	
	/**
	 * Both learners share these iteration limits and _threshold.
	 */
	static int _maxIt  = 200;
	static int _maxParamIt = 200;

	static double _threshold = 0.001;
	
	public static void main(String[] args) throws ICParserException, ICParameterException
	{
		FileWriter fichero = null;
		PrintWriter pw = null;		
		
		// Each option consumes the following argument through i++. An option given as the last
		// argument makes args[i] throw ArrayIndexOutOfBoundsException before the try block. A
		// non-numeric value for -mi, -e or -c throws NumberFormatException. Any other rejected
		// value only prints to stderr, and parsing continues with the field unchanged or set as
		// parsed.
		for (int i=0; i<args.length; i++)
		{
			if(args[i].compareToIgnoreCase("-md") == 0) {
				i++;
				if (args[i].compareToIgnoreCase("nb") == 0)
					_model = 0;
				else
					if (args[i].compareToIgnoreCase("tan") == 0)
						_model = 1;
					else
						if (args[i].compareToIgnoreCase("kdb") == 0)
							_model = 2;
						else
							if (args[i].compareToIgnoreCase("mb") == 0)
								_model = 3;
							else
								System.err.println("Error: unknown Bayesian classifier.");
			}else
			if(args[i].compareToIgnoreCase("-mt") == 0) {	
				i++;
				if (args[i].compareToIgnoreCase("npem") == 0)
					_method = 0;
				else
					if (args[i].compareToIgnoreCase("pem") == 0)
						_method = 1;
					else
						if (args[i].compareToIgnoreCase("mcem") == 0)
							_method = 2;
						else
							if (args[i].compareToIgnoreCase("pmem") == 0)
								_method = 3;
							else
								System.err.println("Error: unknown method.");
			}else
			if(args[i].compareToIgnoreCase("-mi") == 0) {	
				i++;
				_mi = Integer.parseInt(args[i]);
				if ( _mi < 2 ) System.err.println("Error: invalid number of bag size.");
			}else
			if(args[i].compareToIgnoreCase("-e") == 0) {	
				i++;
				_entropy = Double.parseDouble(args[i]);
				if ( _entropy < 0. || _entropy > 1. ) System.err.println("Error: invalid entropy.");
			}else
			if(args[i].compareToIgnoreCase("-c") == 0) {
				_cindex[0] = Integer.parseInt(args[++i]);
				if ( _cindex[0] < 0) System.err.println("Error: invalid class index.");
			}else
			if(args[i].compareToIgnoreCase("-i") == 0) {
				_dataset = args[++i];
			}else
			if(args[i].compareToIgnoreCase("-o") == 0) {
				_out = args[++i];
			}else
			if(args[i].compareToIgnoreCase("-p") == 0) {	
				_path = args[++i];
			}else
				System.err.println("Error: wrong parameters.");
		}
		
		try
		{
			// The output path is a plain concatenation, so _path must end with a separator. From
			// here on, any exception is printed to stdout and main returns normally.
			fichero = new FileWriter(_path + _out);
			pw = new PrintWriter(fichero);
			
			_data = new ICDataMILlp(_path + _dataset, _cindex);
			
			// Two separate classifier objects are created, so the two learners never share one
			// model instance.
			ICBNC classifiera, classifierb;
			if (_model == 0)
			{
				classifiera = new ICNaiveBayes();
				classifierb = new ICNaiveBayes();
			} else
				if (_model == 1)
				{
					classifiera = new ICTAN();
					classifierb = new ICTAN();
				}else 
					if (_model == 2)
					{
						classifiera = new ICkDB(2);
						classifierb = new ICkDB(2);
					} else {
						classifiera = new ICMB();
						classifierb = new ICMB();
					}
			
			ICMILlpEM em[] = new ICMILlpEM[2];
			em[0] = new ICMILlpPEM(classifiera, _threshold, _maxIt, _maxParamIt);
			em[1] = new ICMILlpMCEM(classifierb, _threshold, _maxIt, _maxParamIt, _burnIn, _samples);
					
			ICBagSplitterConstantEntropy split;
			split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);
			
			double[][] res = new double[_rep][];
			for (int r=0; r<_rep; r++)
			{
				// Each repetition builds a new ICDataMILlp from _data and gives it to the fold
				// builder. The evaluator then takes its data from cv.getData().
				ICMILlpKFold cv = new ICMILlpKFold (_kCV, true, new ICDataMILlp(_data));
				
				ICCompareAccRMSE eval = new ICCompareAccRMSE(cv.getData(), em, cv, split);
	
				// means later sizes its output from row 0, so every repetition must return arrays
				// of the same length.
				res[r] = eval.evaluate();
	
				String aux = "";
				// Pads the repetition label to two digits, so r=0 gives "[01]" and r=9 gives
				// "[10]".
				if (r<9)
					aux = aux + "[0" + (r+1) + "]";
				else
					aux = aux + "[" + (r+1) + "]";
				System.out.println("   " + aux + Arrays.toString(res[r]));
				
				// Produces file lines such as "[01]0.8||0.12", with the label followed by the
				// values joined by "||".
				for (int i=0; i<res[r].length; i++)
				{
					if (i>0) aux = aux + "||";
					aux = aux + res[r][i];
				}
				
				pw.println(aux);				
			}
			
			// fin interleaves mean and standard deviation, so it has twice as many entries as each
			// row.
			double[] fin = means(res);
			
			String aux = "[--]";
			System.out.println("   " + aux + Arrays.toString(fin));
			
			for (int i=0; i<fin.length; i++)
			{
				if (i>0) aux = aux + "||";
				aux = aux + fin[i];
			}
				
			pw.println(aux);
					
		}catch (Exception e) 
		{
			System.out.println(e);
		}finally
		{
			// pw writes straight to fichero, so closing fichero flushes and releases everything
			// that was printed.
			try{
				if(null != fichero){
					fichero.close();
				}
			} catch (Exception e2)
			{
				System.out.println(e2);
			}
		}
	}

	// For each column: mean at position 2*i, standard deviation at position 2*i+1
	private static double[] means(double[][] r) 
	{
		// Output length is twice the column count, and an empty input gives an empty array.
		// Example: rows {1,3} and {3,5} sum to 4 and 8 and average to 2 and 4. Their squared
		// deviations sum to 2 for each column, and sqrt(2/2) is 1, so the result is {2,1,4,1}.
		double[] res = new double[r.length == 0 ? 0 : r[0].length*2];
				
		for (int j=0; j<r.length; j++)
			for (int i=0; i<r[j].length; i++)
				res[2*i] = res[2*i] + r[j][i];
		
		// The means must be complete before the second pass, because that pass subtracts res[2*i]
		// from every value.
		for (int i=0; i<res.length; i+=2)
			res[i] = res[i]/(double)r.length;
		
		for (int j=0; j<r.length; j++)
			for (int i=0; i<r[j].length; i++)
				res[2*i+1] = res[2*i+1] + (r[j][i] - res[2*i])*(r[j][i] - res[2*i]);
		
		// Divides by n rather than n-1, giving the population standard deviation.
		for (int i=1; i<res.length; i+=2)
			res[i] = Math.sqrt(res[i]/(double)r.length);
		
		
		return res;
	}

	private static double mean(double[] r) 
	{
		double res = 0;
		for (int i=0; i<r.length; i++)
			res += r[i];
		
		// An empty array gives 0/0.0, which is NaN.
		return res/(double)r.length;
	}

	
	/**
	 * Population standard deviation about mean(r), dividing by n.
	 */
	private static double stddev(double[] r) 
	{
		double mean = mean(r);
		
		double res = 0;
		for (int i=0; i<r.length; i++)
			res += (r[i]-mean)*(r[i]-mean);
		
		return Math.sqrt(res/(double)r.length);
	}
	
	/**
	 * Integer division truncates, so {1,2} gives 1. An empty array throws ArithmeticException.
	 */
	private static long mean(long[] r) 
	{
		long res = 0;
		for (int i=0; i<r.length; i++)
			res += r[i];
		
		return res/(long)r.length;
	}
	
	/**
	 * The division and the square root both truncate: {1,2} has mean 1 and squared deviations 0
	 * and 1, then 1/2 is 0, so the result is 0.
	 */
	private static long stddev(long[] r) 
	{
		long mean = mean(r);
		
		long res = 0;
		for (int i=0; i<r.length; i++)
			res += (r[i]-mean)*(r[i]-mean);
		
		return (long)Math.sqrt(res/r.length);
	}

	/**
	 * Prints an ERROR header with the message, or a USE header when the message is empty, followed
	 * by the usage text. It then ends the JVM with status 0 in both cases.
	 */
	private static void error(String errorMsg) 
	{
		System.out.println();
		if (!errorMsg.equals(""))
		{
			System.out.println(" ----------------- ERROR -----------------");
			System.out.println();
			System.out.println("Message: " + errorMsg);
			System.out.println();
		} else {
			System.out.println(" ------------------ USE ------------------");
			System.out.println();
		}
		System.out.println("How to use: ");
		System.out.println();
		System.out.println(" > java -jar PEMmillp.jar [options] -in dataset -c 30");
		System.out.println();
		System.out.println("Options:");
		System.out.println();
		System.out.println("* Files:");
		System.out.println();
		System.out.println(" -in   : File name of the input dataset. Eg. usage: -in dataset");
		System.out.println();
		System.out.println(" -out  : Output file name. Eg. usage: -out output.txt");
		System.out.println();
		System.out.println(" -path : Path to the input file. Eg. usage: -path /home/example/experiments/");
		System.out.println();
		System.out.println(" -c    : Class index (integer). Index of the class variable (index of the first variable: 0). Eg. usage: -c 15");
		System.out.println();
		System.out.println();
		System.out.println("* Method: ");
		System.out.println();
		System.out.println(" -mt  : Version of the method. Eg. usage: -mt PEM");
		System.out.println("        PEM  : Probabilistic version.");
		System.out.println("        NPEM : Non probabilistic version.");
		System.out.println("        MCEM : MCMC-based version.");
		System.out.println();
		System.out.println(" -md  : Bayesian Network model or classifier. Eg. usage: -md NB");
		System.out.println("        NB  : Naive Bayes classifier");
		System.out.println("        TAN : Tree-augmented naive Bayes classifier");
		System.out.println("        KDB : k-dependence Bayesian classifier (k=2)");
		System.out.println();
		System.out.println(" -mi  : Bag size (integer). Number of instances per bag. Eg. usage: -mi 10");
		System.out.println();
		System.out.println(" -ent : Entropy (real [0,1]). Measure of the distribution of labels in the bags. Eg. usage: -ent 0.25");
		System.out.println();
		System.out.println();
		System.out.println("* Structural EM convergence:");
		System.out.println();
		System.out.println(" -maxItS : Maximum number of iterations for Structural convergence (integer). Eg. usage: -maxItS 200");
		System.out.println();
		System.out.println(" -maxItP : Maximum number of iterations for Parametric convergence (integer). Eg. usage: -maxItP 200");
		System.out.println();
		System.out.println(" -th     : Entropy (real [0,1]). threshold for parametric convergence. Eg. usage: -th 0.001");
		System.out.println();
		System.out.println();
		System.out.println("* Validation, r times k-fold CV:");
		System.out.println();
		System.out.println(" -k : Number of folds for Cross Validation (integer). Eg. usage: -k 5");
		System.out.println();
		System.out.println(" -r : Number of repetitions of k-fold Cross Validation (integer). Eg. usage: -r 10");
		System.out.println();
		System.out.println();
		System.out.println("* Parameters of MCEM:");
		System.out.println();
		System.out.println(" -burnin  : Number of samples for burn-in in MCMC (integer). Eg. usage: -burnin 100");
		System.out.println();
		System.out.println(" -samples : Number of samples for missing data estimation in MCMC (integer). Eg. usage: -samples 1000");
		System.out.println();
		System.out.println(" -----------------------------------------");
		System.out.println();
		
		
		
		System.exit(0);
		
	}

	/**
	 * Returns the comma-separated integers that follow the first line whose first 7 characters
	 * equal clave, ignoring case. Returns null when the file does not exist or no line matches. A
	 * line shorter than 7 characters is skipped.
	 */
	static private int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException 
	{
		File archivo = new File(file);
		if (!archivo.exists()) return null;
		
		FileReader fr = new FileReader(archivo);
		BufferedReader br = new BufferedReader(fr);
		
		int[] res = null;
		
		String linea;
		while ((linea = br.readLine())!= null)
		{
			// The length check keeps substring(0,7) from throwing on short lines. The first
			// matching line ends the search through break.
			if (linea.length() >= 7 && linea.substring(0,7).compareToIgnoreCase(clave) == 0)
			{
				// The text after the first 7 characters is split on commas, so a line
				// "VARS_TO1,4,7" with clave "vars_to" yields {1,4,7}. A space or an empty item
				// makes Integer.parseInt throw NumberFormatException.
				String[] lista = linea.substring(7).split(",");
				res = new int[lista.length];
				for (int i=0; i<res.length; i++)
					res[i] = Integer.parseInt(lista[i]);
				
				break;
			}
		}
		// Closing fr is reached only when the loop ends without an exception.
		fr.close();
		
		return res;
	}
	
	
}
