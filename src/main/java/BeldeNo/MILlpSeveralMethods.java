/*
 * Runs a repeated k-fold cross-validation experiment for learning from label proportions.
 * Command-line options overwrite the static defaults, then main loads the dataset, builds one
 * Bayesian classifier and one EM variant around it, and evaluates them _rep times. Attribute
 * removal and discretization come from an optional format file read by getVarsTo. Each repetition
 * records two accuracies as percentages, printed to the console and the output file, and the run
 * ends with their population mean and standard deviation. All settings live in static fields, so
 * parsing must finish before printDates and the experiment read them.
 */
package BeldeNo;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.millp.ICMILlpPpMCEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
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

public class MILlpSeveralMethods
{
	/**
	 * Loaded once; each repetition evaluates a copy of it, so attributes removed here carry into
	 * every repetition.
	 */
	static ICDataMILlp _data;
	
	/**
	 * Display names indexed by _model and _method; their order must match the integer codes set by
	 * the -md and -mt parsing and tested in main.
	 */
	static String[] _models   = { "NB", "TAN", "KDB" };
	static String[] _methods  = { "NPEM", "PEM", "MCEM" };
	
	static String _path    = "/Users/example/Estudios/Doctorado/Articulos/2012_MIL-LP/111114/KDB_1000_2/0/";
	static String _dataset = "dataset_size_1000_1.arff";
	static String _format  = "dataset_size_1000_1.frmt";
	static String _out     = "output.txt";
	
	static int _model      = 0; // NB, TAN, KDB
	static int _method     = 1; // NPEM, PEM, MCEM
	
	/**
	 * Passed to ICkDB only when _model is 2; the argument loop has no option that changes it.
	 */
	static int _k          = 2;
	static int _mi         = 10;
	static double _entropy = 0.7;
	/**
	 * Kept as an array because the data constructor takes one; -c overwrites element 0 only.
	 */
	static int[] _cindex   = { 30 };
	static int _kCV        = 5;
	static int _rep        = 10;
	
	/**
	 * MCMC settings, passed on only when _method is 2.
	 */
	static int _burnIn     = 100;
	static int _samples    = 1000;
	
	/**
	 * Convergence limits shared by all three EM variants.
	 */
	static int _maxIt       = 200;
	static int _maxParamIt = 200;
	static double _threshold = 0.001;
	

	public static void main(String[] args) throws ICParserException, ICParameterException
	{
		// Each option consumes its value by advancing i inside the body. An option given last with
		// no value throws ArrayIndexOutOfBoundsException. error() exits the JVM, so parsing never
		// continues past an invalid value.
		for(int i=0;i<args.length;i++)
		{
			// A zero result from compareToIgnoreCase means a case-insensitive match, so "-MD NB"
			// and "-md nb" are treated the same.
			if( args[i].compareToIgnoreCase("-md") == 0 ){
				i++;
				if( args[i].compareToIgnoreCase("nb") == 0 ) _model = 0; //Naive Bayes
				else if( args[i].compareToIgnoreCase("tan") == 0 ) _model = 1; //TAN
				else if( args[i].compareToIgnoreCase("kdb") == 0 ) _model = 2; //k-dependence B
				else error("Invalid Bayesian classifier.");
			}
			else if( args[i].compareToIgnoreCase("-mt") == 0 ){
				i++;
				if( args[i].compareToIgnoreCase("npem") == 0 ) _method = 0; //EM non probabilistic
				else if( args[i].compareToIgnoreCase("pem") == 0 ) _method = 1; //EM probabilistic
				else if( args[i].compareToIgnoreCase("mcem") == 0 ) _method = 2; //EM MCMC-based
				else error("Unknown method.");
			}
			else if( args[i].compareToIgnoreCase("-mi") == 0 ) { //bag size
				i++;
				_mi = Integer.parseInt(args[i]);
				if (_mi < 2) error("Invalid number of bag size.");
			}
			else if( args[i].compareToIgnoreCase("-ent") == 0 ) { //entropy
				i++;
				_entropy = Double.parseDouble(args[i]);
				if (_entropy < 0.0 || _entropy > 1.0) error("Invalid entropy.");
			}
			else if( args[i].compareToIgnoreCase("-c") == 0 ){ //index of the class attribute
				_cindex[0] = Integer.parseInt(args[++i]);
				if (_cindex[0] < 0) error("Invalid class index.");
			}
			else if( args[i].compareToIgnoreCase("-in") == 0 ){ //input file name
				// -in takes a base name: "-in data" sets _dataset to data.arff and _format to
				// data.frmt, both resolved under _path.
				_dataset = (new StringBuilder()).append(args[++i]).append(".arff").toString();
				_format  = args[i] + ".frmt";
			}
			else if( args[i].compareToIgnoreCase("-out") == 0 ){ //output file name
				_out = args[++i];
			}
			else if( args[i].compareToIgnoreCase("-path") == 0 ){ //input path
				_path = args[++i];
			}
			else if( args[i].compareToIgnoreCase("-k") == 0 ) {
				i++;
				_kCV = Integer.parseInt(args[i]);
				if (_kCV < 0) error("Invalid number of folds (k) for CV.");
			}
			else if( args[i].compareToIgnoreCase("-r") == 0 ) {
				i++;
				_rep = Integer.parseInt(args[i]);
				if (_rep < 0) error("Invalid number of repetitions.");
			}
			else if( args[i].compareToIgnoreCase("-maxItS") == 0 ) {
				i++;
				_maxIt = Integer.parseInt(args[i]);
				if (_maxIt < 0) error("Invalid maximum number of iterations for Structural convergence.");
			}
			else if( args[i].compareToIgnoreCase("-maxItP") == 0 ) {
				i++;
				_maxParamIt = Integer.parseInt(args[i]);
				if (_maxParamIt < 0) error("Invalid maximum number of iterations for Parametric convergence.");
			}
			else if( args[i].compareToIgnoreCase("-th") == 0 ) {
				i++;
				_threshold = Double.parseDouble(args[i]);
				if (_threshold < 0.0 || _threshold > 1.0) error("Invalid threshold for parametric convergence.");
			}
			else if( args[i].compareToIgnoreCase("-burnin") == 0 ) {
				i++;
				_burnIn = Integer.parseInt(args[i]);
				if (_burnIn < 0) error("Invalid burn-in for MCMC.");
			}
			else if( args[i].compareToIgnoreCase("-samples") == 0 ) {
				i++;
				_samples = Integer.parseInt(args[i]);
				if (_samples < 0) error("Invalid number of samples for MCMC.");
			}
			else
				error("Unknown parameter: " + args[i]);
		}

		// The output file is opened before the data is loaded, so a bad path or name fails first
		// and is reported by the catch below.
		FileWriter fichero = null;
        PrintWriter pw = null;
        Date act = new Date(System.currentTimeMillis());
        try
        {
            fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);
			// Paths are joined by plain concatenation, so _path must end with a separator.
			_data = new ICDataMILlp(_path + _dataset, _cindex);
			
			ICBNC classifier;
			if (_model == 0) classifier = new ICNaiveBayes();
			else if (_model == 1) classifier = new ICTAN();
			else classifier = new ICkDB(_k);
			
			// NPEM is built first and replaced when _method is 1 (PEM) or 2 (MCEM); for _method 0
			// it stays.
			ICMILlpEM em = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
			if (_method == 1) em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
			else if (_method == 2) em = new ICMILlpPpMCEM(classifier, _threshold, _maxIt, _maxParamIt, _burnIn, _samples, 1.0);
			
			// Bags hold _mi instances and are built toward the requested label entropy; the
			// splitter is handed to the evaluator rather than applied here.
			ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);
			
			// Attributes listed under [delet] are removed from _data before the discretizer is
			// built on it. Both lookups return null when the format file or the key is absent, and
			// then that step is skipped.
			int[] toDel = getVarsTo(_path + _format, "[delet]");
			if (toDel != null) _data.removeAttributes(toDel);
			ICFreqDiscretizer discr = null;
			int[] toDiscr = getVarsTo(_path + _format, "[discr]");
			if (toDiscr != null) discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);

            // One slot per repetition, filled in order and later reduced by mean and stddev.
            double[] resLLP = new double[_rep];
            double[] resClass = new double[_rep];
            printDates();

            System.out.println(" - Init: " + act.toString());
            System.out.println(" - Results: ");
            System.out.println("   [IT]Accuracy LLP|Classical");
            // Each repetition builds a fresh ICMILlpKFold over a new copy of _data. accuracy(0) is
            // stored as the LLP result and accuracy(1) as the classical one, matching the header
            // printed above, and both are scaled to percent.
            for (int r = 0; r < _rep; r++)
			{
                ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
                ICEvaluatorClassLLP eval = new ICEvaluatorClassLLP(kfold.getData(), em, kfold, split);
				eval.evaluate();
                resLLP[r] = eval.accuracy(0)*100;
                resClass[r] = eval.accuracy(1)*100;

                String aux = "";
                // Zero-pads the one-based repetition number to two digits: r = 0 gives [01], r = 9
                // gives [10].
                if (r < 9) aux += "[0" + (r+1) + "]";
                else aux += "[" + (r+1) + "]";
                aux += resLLP[r] + "|" + resClass[r];
                System.out.println("   " + aux);
                pw.println(aux);
			}
            System.out.println();

            System.out.println("   [--]Mean accuracy|Std.Deviation|Mean accuracy|Std.Deviation");
            // Summary row: mean and deviation for LLP, then the same for classical, in the order
            // of the header above.
            String aux = "[--]" + mean(resLLP) + "|" + stddev(resLLP) + "|" + mean(resClass) + "|" + stddev(resClass);
            System.out.println("   " + aux);
            pw.println(aux);

            // Milliseconds since act was taken at start; act is then reused to hold the end time.
            long temps = System.currentTimeMillis() - act.getTime();
            act = new Date(System.currentTimeMillis());
            System.out.println(" - End: " + act.toString() + " -- Total: " + temps);

        }
		catch (Exception e)
		{
            // Any failure, including parse, I/O and evaluation errors, is only printed; the
            // finally block still runs.
            System.out.println(e);
		} finally {
            try {
                if (null != fichero) {
                    fichero.close();
                }
            } catch (Exception e1) {
                System.out.println(e1);
            }
        }

	}

    /**
     * Arithmetic mean in floating point; an empty array gives NaN, because 0.0 divided by 0 is
     * NaN.
     */
    private static double mean(double[] r)
    {
        double res = 0;
        for (int i = 0; i < r.length; i++) res += r[i];
        return (res/r.length);
    }

    /**
     * Population standard deviation, dividing by n and not n - 1. For {80, 90} the mean is 85, the
     * squared deviations sum to 50, and the result is sqrt(25) = 5.
     */
    private static double stddev(double[] r)
    {
        double mean = mean(r);
        double res = 0;
        for (int i = 0; i < r.length; i++) res += (r[i]-mean)*(r[i]-mean);
        return Math.sqrt(res/r.length);
    }

    /**
     * Integer version: the division truncates, so {1, 2} gives 1, and an empty array throws
     * ArithmeticException.
     */
    private static long mean(long[] r)
    {
        long res = 0;
        for (int i = 0; i < r.length; i++) res += r[i];
        return (res/r.length);
    }

    /**
     * Same population formula in long arithmetic: the mean is truncated before the deviations are
     * taken, the variance is truncated before sqrt, and the root is cast back down to a whole
     * number.
     */
    private static long stddev(long[] r)
    {
        long mean = mean(r);
        long res = 0;
        for (int i = 0; i < r.length; i++) res += (r[i]-mean)*(r[i]-mean);
        return (long) Math.sqrt(res/r.length);
    }

    /**
     * Echoes the settings after parsing. The substring drops the 5-character ".arff" suffix added
     * by -in, and the MCEM block appears only when _method is 2.
     */
    private static void printDates()
    {
        System.out.println();
        System.out.println(" ----------------- SUMMARY -----------------");
        System.out.println();
        System.out.println("* Files:");
        System.out.println();
        System.out.println(" -in   : " + _dataset.substring(0, _dataset.length() - 5) + " (default: dataset)");
        System.out.println();
        System.out.println(" -out  : " + _out + " (default: output.txt)");
        System.out.println();
        System.out.println(" -path : " + _path + " (default: ./)");
        System.out.println();
        System.out.println(" -c    : " + _cindex[0] + " (default: 30)");
        System.out.println();
        System.out.println();
        System.out.println("* Method: ");
        System.out.println();
        System.out.println(" -mt  : " + _methods[_method] + " (default: PEM)");
        System.out.println();
        System.out.println(" -md  : " + _models[_model] + " (default: NB)");
        System.out.println();
        System.out.println(" -mi  : " + _mi + " (default: 10)");
        System.out.println();
        System.out.println(" -ent : " + _entropy + " (default: 0.25)");
        System.out.println();
        System.out.println();
        System.out.println("* Structural EM convergence:");
        System.out.println();
        System.out.println(" -maxItS : " + _maxIt + " (default: 200)");
        System.out.println();
        System.out.println(" -maxItP : " + _maxParamIt + " (default: 200)");
        System.out.println();
        System.out.println(" -th     : " + _threshold + " (default: 0.001)");
        System.out.println();
        System.out.println();
        System.out.println("* Validation, r times k-fold CV:");
        System.out.println();
        System.out.println(" -k : " + _kCV + " (default: 5)");
        System.out.println();
        System.out.println(" -r : " + _rep + " (default 10)");
        System.out.println();
        if (_method == 2)
        {
            System.out.println();
            System.out.println("* Parameters of MCEM:");
            System.out.println();
            System.out.println(" -burnin  : " + _burnIn + " (default 100)");
            System.out.println();
            System.out.println(" -samples : " + _samples + " (default 1000)");
        }
        System.out.println();
        System.out.println(" -----------------------------------------");
        System.out.println();
    }

	/**
	 * Prints the usage text and then always terminates with exit status 0. An empty message prints
	 * the USE banner instead of the ERROR banner.
	 */
	private static void error(String errorMsg)
	{
		System.out.println();
		if( !errorMsg.equals("") ){
			System.out.println(" ----------------- ERROR -----------------");
			System.out.println();
			System.out.println("Message: " + errorMsg);
			System.out.println();
		}else{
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

	// Returns the comma-separated indices that follow the 7-character key in the format file, or null.
	private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException
	{
		// A missing format file yields null rather than an exception.
		File archivo = new File(file);
		if(!archivo.exists())return null;
		FileReader fr = new FileReader (archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea;
		int[] res=null;
		while((linea=br.readLine())!=null){
			// Only the first 7 characters are compared, ignoring case, and only the first matching
			// line is used. For example "[delet]2,5" yields {2, 5}, while an entry with spaces or
			// letters throws NumberFormatException.
			if(linea.length() >= 7 && linea.substring(0,7).compareToIgnoreCase(clave) == 0){
				String[] lista = linea.substring(7).split(",");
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
