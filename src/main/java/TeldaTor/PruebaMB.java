/*
 * Runs a repeated cross-validation experiment and records its accuracy. Command-line flags first
 * override the static defaults, so parsing must finish before the try block reads them. main then
 * loads the ARFF dataset once and builds one ICMB classifier with the chosen structure learner. It
 * wraps that classifier in the chosen EM variant and evaluates it _rep times, each time with a new
 * k-fold object and the same constant-entropy bag splitter. Each run's accuracy percentage is
 * printed and written as a numbered line, followed by a "[--]" line holding the mean and the
 * population standard deviation.
 */
package TeldaTor;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.millp.ICMILlpPpMCEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICMB;
import selnevo.core.ICDataMILlp;
import selnevo.estimation.dag.ICMBStructureLearnerPCMB;
import selnevo.estimation.dag.ICMBStructureLearnerRPC;
import selnevo.estimation.dag.ICMBStructureLearnerRPCtoMB;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.evaluation.supervised.ICMILlpSDClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class PruebaMB {

	/**
	 * Loaded once from _path+_dataset with _cindex; every repetition builds its own ICDataMILlp
	 * from it rather than evaluating this object directly.
	 */
	static ICDataMILlp _data;
	/**
	 * Prefixed to both _dataset and _out by plain string concatenation, so it must end with a
	 * separator, as the default does.
	 */
	static String _path = "/Users/user/Desktop/121221/TAN_1000_2/12/";
	static String _dataset = "dataset_size_1000_1.arff";
	static String _out = "TAN_1000_2_12_RPC_PMEM_15_0.5.resout";
	
	/**
	 * Passed to the ICDataMILlp built from the file; no branch of main's argument loop changes it.
	 */
	static int[] _cindex = {30}; // class index (first variable is 0)
	
	/**
	 * Chooses the structure learner given to ICMB; any value other than 0 or 1 falls through to
	 * RPCtoMB.
	 */
	static int _model = 1; // 0: PCMB model, 1: RPC model, 2: RPCtoMB
	/**
	 * Chooses the EM wrapper; 0 keeps the NPEM object that main builds by default, and the flag
	 * value PMEM selects 3.
	 */
	static int _method = 3; // 0: NPEM, 1: PEM, 2: MCEM, 3: pMCEM
		
	/**
	 * Bag size handed to the splitter; the -mi flag rejects values below 2.
	 */
	static int _mi = 15;
	static double _entropy = .5;
		
	/**
	 * Folds per cross-validation run; no flag changes it, while _rep sets how many separate k-fold
	 * runs are averaged.
	 */
	static int _kCV = 5;			
	static int _rep = 10;
			
	/**
	 * Only the MCEM and pMCEM variants receive these sampling counts.
	 */
	static int _burnIn = 1000;
	static int _samples = 10000;
	
	/**
	 * Iteration caps and the convergence threshold are passed unchanged to whichever EM variant is
	 * built.
	 */
	static int _maxIt = 200;
	static int _maxParamIt = 200;
	static double _threshold = 0.001;
		
	/**
	 * The main method.
	 * 
	 * @param args
	 *           the command-line parameters
	 *           
	 * @throws ICParserException
	 *            Exception. Exception in the parser of the command line.
	 */
	public static void main(String[] args) throws ICParserException, ICParameterException {
			
		FileWriter fichero = null;
    PrintWriter pw = null;
		
		// Parameter Capture ///////////////////////////////////////////////////////
		for(int i=0; i<args.length; i++) {
			if (args[i].compareToIgnoreCase("-md") == 0) {		      		      
				i++;
				// Values match case-insensitively, e.g. "rpc" and "RPC" both set _model to 1.
				if (args[i].compareToIgnoreCase("PCMB") == 0)
					_model = 0;
				else if (args[i].compareToIgnoreCase("RPC") == 0)
					_model = 1;
				else if (args[i].compareToIgnoreCase("RPCB") == 0)
					_model = 2;
				else
					error("Invalid Bayesian classifier.");
			}
			else if (args[i].compareToIgnoreCase("-mt") == 0) {
				i++;
				if (args[i].compareToIgnoreCase("NPEM") == 0)
					_method = 0;
				else if (args[i].compareToIgnoreCase("PEM") == 0)
					_method = 1;
				else if (args[i].compareToIgnoreCase("MCEM") == 0)
					_method = 2;
				else if (args[i].compareToIgnoreCase("PMEM") == 0)
					_method = 3;
				else
					error("Unknown method.");
		  }
			else if (args[i].compareToIgnoreCase("-mi") == 0) {		      		      
				i++;
				_mi = Integer.parseInt(args[i]);
				// Checked after parsing, so a value that is not an integer throws
				// NumberFormatException out of main instead of printing the help text.
				if (_mi<2)
					error("Invalid number of bag size.");
			}
		  else if (args[i].compareToIgnoreCase("-ent") == 0) {		      		      
		  	i++;
		    _entropy = Double.parseDouble(args[i]);
		    if ( _entropy<0 || _entropy>1)
		    	error("Invalid entropy.");
		  }
		  else if (args[i].compareToIgnoreCase("-in") == 0) {		      		      
		  	i++;
		  	_dataset = args[i];
		  }
		  else if (args[i].compareToIgnoreCase("-out") == 0) {		      		      
		  	i++;
		  	_out = args[i];
		  }
		  else if (args[i].compareToIgnoreCase("-path") == 0) {		      		      
		  	i++;
		  	_path = args[i];
		  }
		  else if (args[i].compareToIgnoreCase("-r") == 0) {		      		      
		  	i++;
		  	_rep = Integer.parseInt(args[i]);
		  	// Zero passes this check; the loop below then runs no repetition and mean() divides
		  	// 0.0 by a zero length, so the summary line reads "[--]NaN|NaN".
		  	if (_rep<0)
		  		error("Invalid number of repetitions.");
		  }
		  else
		  	error("Unknown parameter: "+args[i]);				  	
		}
		
		try {
			// The output file is opened, and truncated if it exists, before the dataset is read,
			// so a failing load still leaves an empty results file.
			fichero = new FileWriter(_path+_out);
      pw = new PrintWriter(fichero);      			
		   			
  		_data=new ICDataMILlp(_path+_dataset, _cindex); 		
        
  		ICBNC classifier;
  		if (_model == 0)
        classifier = new ICMB(new ICMBStructureLearnerPCMB());
  		else if (_model == 1)
  			classifier = new ICMB(new ICMBStructureLearnerRPC());
  		else
  			classifier = new ICMB(new ICMBStructureLearnerRPCtoMB());

  		// NPEM is built first as the default and replaced only for methods 1 to 3; every variant
  		// receives the same classifier instance.
  		ICMILlpEM em = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
  		if (_method == 1)
  			em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
  		else if (_method == 2)
  			em = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, _burnIn, _samples);
  		else if (_method == 3)
  			em = new ICMILlpPpMCEM(classifier, _threshold, _maxIt, _maxParamIt, _burnIn, _samples, 1.0);

  		ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);  			
  		
  		double[] resLLP = new double[_rep];
  		
  		// de K repeticiones
  		for(int r=0; r<_rep; r++){
  			// A new ICMILlpKFold and ICDataMILlp are built for each repetition, while em and split
  			// are the same objects in every run.
  			ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
    		// The evaluator takes its data from kfold.getData(), so the folds and the evaluated
    		// data come from the same object.
    		ICMILlpSDClassifierEvaluator eval = new ICMILlpSDClassifierEvaluator(kfold.getData(), em, kfold, split, 0);
  			eval.evaluate();
  			// Scaled to a percentage, e.g. an accuracy of 0.873 is stored as 87.3.
  			resLLP[r] = eval.accuracy()*100.0;
  			String aux = "";
  			// Pads the run number to two digits: r=0 gives "[01]", r=8 gives "[09]" and r=9 gives
  			// "[10]"; the value is then appended with no separator.
  			if (r < 9)
  				aux += "[0"+(r+1)+"]";
  			else
  				aux += "["+(r+1)+"]";
  			aux += resLLP[r];
  			System.out.println("   "+aux);
  			pw.println(aux);
  		}
  		// The "[--]" prefix marks the summary line; Store.incompleto treats a result file as
  		// finished only once a line starting with it exists.
  		String aux = "[--]"+mean(resLLP)+"|"+stddev(resLLP);
  		System.out.println("   "+aux);
  		pw.println(aux);
		} catch (Exception e){
			// Any failure while loading, building or evaluating is only printed, and main still
			// returns normally.
			System.out.println(e);
    } finally {
      try {                    
        // Guarded because the FileWriter constructor may have thrown before fichero was assigned.
        if (null != fichero)
          fichero.close();     
      } catch (Exception e2) { 
        System.out.println(e2); 
      }
    }
	}
	
	/**
	 * Arithmetic mean; an empty array gives 0.0/0, which is NaN.
	 */
	private static double mean(double[] r){
  	double res = 0.0;
  	for (int i=0; i<r.length; i++)
  		res += r[i];
  	return res/r.length;
  }
  
	/**
	 * Population standard deviation, dividing by n: for {80, 90} the mean is 85, the squared
	 * deviations sum to 50, and sqrt(50/2) gives 5.
	 */
	private static double stddev(double[] r){
		double mean = mean(r), res = 0.0;
		for (int i=0; i<r.length; i++)
  		res += (r[i]-mean)*(r[i]-mean);
  	return Math.sqrt(res/r.length);
  }
  
	/**
	 * Integer version; the sum is divided with truncation, so {1, 2} yields 1.
	 */
	private static long mean(long[] r){
  	long res = 0;
  	for (int i=0; i<r.length; i++)
  		res += r[i];
  	return res/r.length;
  }
  
	/**
	 * Deviations, their sum and the division are all integer, so {1, 2} gives mean 1, sum 1, 1/2 =
	 * 0 and a result of 0.
	 */
	private static long stddev(long[] r){
		long mean = mean(r), res = 0;
		for (int i=0; i<r.length; i++)
  		res += (r[i]-mean)*(r[i]-mean);
  	return (long)Math.sqrt(res/r.length);
  }
  
  /**
	 * Capture command line error and print help of the program
	 * 
	 * @param errorMsg command line error message
	 */
  private static void error(String errorMsg){

  	System.out.println();
  	
  	// An empty message prints only the USE banner; otherwise an ERROR banner with the message
  	// comes first, and the same help text follows in both cases.
  	if (!errorMsg.equals("")) {
  		System.out.println(" ----------------- ERROR -----------------");
  		System.out.println();
  		System.out.println("Message: " + errorMsg);
  		System.out.println();
  	} else
  	  System.out.println(" ------------------ USE ------------------");
  	System.out.println();
  	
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
  	
  	// Exits with status 0 whether or not a message was given, which ends main's argument loop.
  	System.exit(0);
  	
  }

	/**
   * Take a lyst of variables from a configuration file
   * 
   * @param file configuration file
   * @param clave Name of the list
   * 
   * @return list of variables
   * 
   * @throws FileNotFoundException
   * @throws IOException
   */
 	private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException{
    // A missing file yields null, the same result as a file with no matching line.
    File archivo = new File (file);
    if (!archivo.exists()) {
      return null;
    }
    FileReader fr = new FileReader (archivo);
    BufferedReader br = new BufferedReader(fr);
    String linea;
    int[] res = null;
    
    // Takes the first line whose first seven characters equal clave, ignoring case, so only a
    // seven-character clave can match. The rest of that line is split on commas, so a clave
    // followed by "3,4,5" gives {3,4,5}, and later matching lines are ignored.
    while((linea=br.readLine())!=null)
    	if (linea.length()>=7 && linea.substring(0, 7).compareToIgnoreCase(clave)==0){
    		String[] lista = linea.substring(7).split(",");
    		res = new int[lista.length];
    		for (int i=0; i<res.length; i++)
    			res[i] = Integer.parseInt(lista[i]);
    		break;
    	}
    
    fr.close();	            
    
    return res;
  }
}
