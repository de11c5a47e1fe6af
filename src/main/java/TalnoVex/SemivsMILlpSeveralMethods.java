/*
 * Reads command-line flag pairs into static fields, loads one dataset, and builds a Bayesian
 * classifier that is shared by the chosen MILlp EM learner and a semi-supervised EM learner. Each
 * of _rep repetitions builds a k-fold split from a copy of the data. Both learners are then
 * evaluated on that split with the same bag splitter, and each run is timed. Per-repetition
 * accuracies (as percentages) and millisecond times are written to the output file as "[NN]" rows,
 * followed by one "[--]" row of means and standard deviations.
 */
package TalnoVex;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.millp.ICMILlpPpMCEM;
import selnevo.classification.millp.ICSemiEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.evaluation.supervised.ICMILlpSDClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Class to perform the experimental evaluation of SemivsMILlp:
 * Performs different classification techniques 
 * (NB, TAN and kDB) over a given database using some techniques
 * to learn MILlp (PEM, NPEM, MCEM and PPMCEM) and <i>Semi-supervised</i> learning.
 * <p>
 * Programming example:
 * java -jar SemivsMILlp.jar -p "./" -i "dataset_size_100_1.arff" -o "output.resout" -m NB -mt NPEM -mi 15
 * 
 * @see ICDataMILlp
 * @see ICBNC
 * @see ICMILlpSDClassifierEvaluator
 * 
 */
public class SemivsMILlpSeveralMethods {

	//Data
	static ICDataMILlp _data;
	/**
	 * Joined to file names by plain concatenation, so it needs its own trailing separator, as in
	 * "./" + "output.resout".
	 */
	static String _path;
	static String _dataset;
	static String _out;

	//Biases
	static int _model;
	static int _method;
	/**
	 * Only read when _model is 2, where it is passed to the ICkDB constructor.
	 */
	static int _k = 2; //Parameter for KDB
	
	//params to sample
	static int _mi;
	static double _entropy;	
	/**
	 * One-element array whose first entry is the class attribute index given to ICDataMILlp; -c
	 * overwrites that entry in place.
	 */
	static int[] _cindex = new int[] {30};

	//parameters to test
	static int _kCV = 5;
	/**
	 * _kCV is the fold count of each ICMILlpKFold; _rep sizes the four result arrays and so fixes
	 * the number of "[NN]" rows written.
	 */
	static int _rep = 10;
	
	//params for EM algorithm
	static int _maxIt = 200;
	static int _maxParamIt = 200;
	/**
	 * These three values go unchanged to every EM learner built in main, both the MILlp one and
	 * the semi-supervised one.
	 */
	static double _threshold = 0.00001;
	
	public static void main(String[] args) 
	   throws ICParserException, ICParameterException {
		        
		//Default values: model 0=NB, 1=TAN, 2=kDB; method 0=NPEM, 1=PEM, 2=MCEM, 3=PpMCEM
		_model = 0;
		_entropy = 0.25;
		_method = 1;
		_mi = 15;
		_path = "./";
	    _out = "output.resout";	
	    _dataset = "dataset_size_100_1.arff";
		
		
		//Get parameters
	    if (args.length%2 > 0) System.err.println("Error: wrong parameters.");
	    
	    // Arguments are read as flag/value pairs matched case-insensitively; each recognised flag
	    // advances i past its value, and an unrecognised value only prints an error, leaving the
	    // default in place.
	    for (int i=0; i<args.length; i++) {
	    	
	    	//Classifier Model
	    	if (args[i].compareToIgnoreCase("-m")==0){
	    		// Consumes the value, so "-m kdb" sets _model to 2 and the loop resumes at the
	    		// next flag.
	    		i++;
	    		if (args[i].compareToIgnoreCase("nb") == 0)
	    			_model = 0;
	    		else if (args[i].compareToIgnoreCase("tan") == 0)
	    			_model = 1;
	    		else if(args[i].compareToIgnoreCase("kdb") == 0)
	    			_model = 2;
	    	    else System.err.println("Error: unknown Bayesian classifier.");
	    	}
	    	//EM method to learn MILlp
	    	else if (args[i].compareToIgnoreCase("-mt")==0){
	    		i++;
	    		// Accepted values are npem, pem and mcem, mapped to 0, 1 and 2 respectively.
	    		if (args[i].compareToIgnoreCase("npem") == 0)
	    			_method = 0;
	    		else if (args[i].compareToIgnoreCase("pem") == 0)
	    			_method = 1;
	    		else if(args[i].compareToIgnoreCase("mcem") == 0)
	    			_method = 2;
	    	    else System.err.println("Error: unknown method.");
	    	}
	    	//Mean of a bag number of instances
	    	else if (args[i].compareToIgnoreCase("-mi")==0){
	    		i++;    
	    		// Parsing happens before the try block, so a non-numeric value throws
	    		// NumberFormatException out of main before any file is opened.
	    		_mi = Integer.parseInt(args[i]);
	    		// An out-of-range value only produces a warning; it is still stored and later
	    		// given to the bag splitter.
	    		if (_mi < 2)
	    			System.err.println("Error: invalid number of bag size.");	    		
	    	}
	    	
	    	//Entropy to sample the bags
	    	else if (args[i].compareToIgnoreCase("-e")==0){
	    		i++;    
	    		_entropy = Double.parseDouble(args[i]);
	    		// As with -mi, an out-of-range entropy is reported but kept.
	    		if (_entropy < 0 || _entropy > 1)
	    			System.err.println("Error: invalid entropy.");	    		
	    	}
	    	
	    	//Class index
	    	//TODO: allow more than one class index
	    	else if (args[i].compareToIgnoreCase("-c")==0){
	    		i++;    
	    		_cindex[0] = Integer.parseInt(args[i]);
	    		if (_cindex[0] < 0)
	    			System.err.println("Error: invalid class index.");	    		
	    	}
	    	//Input dataset
	    	else if (args[i].compareToIgnoreCase("-i")==0){
	    		i++;    
	    		_dataset = args[i];
	    	}
	    	//Output file
	    	else if (args[i].compareToIgnoreCase("-o")==0){
	    		i++;    
	    		_out = args[i];
	    	}
	    	//Path file
	    	else if (args[i].compareToIgnoreCase("-p")==0){
	    		i++;    
	    		_path = args[i];
	    	}
	    	else System.err.println("Error: wrong parameters.");
	    }
	    
	    
	    // Declared before the try so the finally block can close the writer whichever step fails.
	    FileWriter fichero = null;
        PrintWriter pw = null;
	    
	    try
        {
            // The output file is created, or truncated if it exists, before the dataset is read,
            // so a run that fails while loading still leaves an emptied file.
            fichero = new FileWriter(_path+_out);
            pw = new PrintWriter(fichero);

	    //Open the input dataset
	    _data = new ICDataMILlp(_path + _dataset, _cindex);
	    
	    //Define the classifier
	    ICBNC classifier;
	    // Any _model value other than 0 or 1 selects kDB.
	    if (_model == 0)
	    	classifier = new ICNaiveBayes();
	    else if (_model == 1)
	    	classifier = new ICTAN();
	    else classifier = new ICkDB(_k);
	    
	    //Define the EM algorithm to learn 
	    ICMILlpEM emLLP = new ICMILlpNPEM(classifier,_threshold,_maxIt,_maxParamIt);
    	// NPEM is built first as the default and replaced for method codes 1 to 3, so code 0 keeps
    	// it.
    	if (_method == 1)
    		emLLP = new ICMILlpPEM(classifier,_threshold,_maxIt,_maxParamIt);
    	else if (_method == 2) {
    		// The Monte Carlo variants take extra numeric arguments, passed here as constants.
    		emLLP = new ICMILlpMCEM(classifier,_threshold,_maxIt,_maxParamIt,100, 1000);
    	}
    	else if (_method == 3)
    		emLLP = new ICMILlpPpMCEM(classifier,_threshold,_maxIt,_maxParamIt,100, 1000, 1.0);    	    	
    	
    	// Receives the same classifier instance as emLLP; the two learners are used one after the
    	// other within each repetition.
    	ICSemiEM emSemi = new ICSemiEM(classifier,_threshold,_maxIt,_maxParamIt,true);	    
    	// One splitter configured from _mi and _entropy serves both evaluators.
    	ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);
    	
    	double[] resMILlp = new double[_rep];
    	long[] timesMILlp = new long[_rep];
    	double[] resSemi = new double[_rep];
    	long[] timesSemi = new long[_rep];
    	ICMILlpSDClassifierEvaluator evalMILlp, evalSemi;

    	//Repetitions 
	    for (int i=0; i<_rep; i++) {
	    	//K-fold cross-validation
	    	ICMILlpKFold kfold = new ICMILlpKFold(_kCV,true,new ICDataMILlp(_data));
	    	// Wall-clock time in milliseconds, covering evaluator construction and evaluation.
	    	long IniTime = System.currentTimeMillis();
	    	evalMILlp = new ICMILlpSDClassifierEvaluator(kfold.getData(), emLLP, kfold, split, 0);
	    	evalMILlp.evaluate();    
	    	// Accuracy is scaled to a percentage, e.g. 0.875 becomes 87.5.
	    	resMILlp[i] = 100*evalMILlp.accuracy();
	    	timesMILlp[i] = System.currentTimeMillis()-IniTime;
	    	// The timer restarts so the semi-supervised time excludes the MILlp run.
	    	IniTime = System.currentTimeMillis();
	    	evalSemi = new ICMILlpSDClassifierEvaluator(kfold.getData(), emSemi, kfold, split, 2);
	    	evalSemi.evaluate();
	    	resSemi[i] = 100*evalSemi.accuracy();
	    	timesSemi[i] = System.currentTimeMillis()-IniTime;
	    	
	    	
	    	// Zero-pads the repetition number to two digits: i=0 prints "[01]", i=9 prints "[10]";
	    	// every row prefix is four characters, matching the substring(0,4) test in
	    	// CreateTables.
	    	if (i<9) 
	   			 pw.print("[0"+(i+1)+"]");
	   		 else 
	   			 pw.print("["+(i+1)+"]");
	   		 // Row fields in order: MILlp accuracy, semi-supervised accuracy, MILlp time,
	   		 // semi-supervised time.
	   		 pw.println(resMILlp[i]+"|"+resSemi[i]+"|"+timesMILlp[i]+"|"+timesSemi[i]);	    	
	    }

		// Summary row in the same field order, each as mean then standard deviation; the time
		// statistics use the long overloads and so are truncated integers.
		pw.println("[--]"+ mean(resMILlp) +"|"+stddev(resMILlp)+"|"+mean(resSemi)+"|"+stddev(resSemi)+
				"|"+mean(timesMILlp)+"|"+stddev(timesMILlp) +"|"+mean(timesSemi)+"|"+stddev(timesSemi));	    						
				    
	    Date actualDate = new Date(System.currentTimeMillis());
		
		
        }
        catch(Exception e){
            // Any failure after parsing is printed, and main returns normally without a summary
            // row.
            System.out.println(e);
        }
        finally{
           // Runs whether or not the try succeeded; a failure while closing is printed, not
           // thrown.
           try{                   
              if (null != fichero)
                 fichero.close();
           }catch (Exception e2){ 
              System.out.println(e2);
           }
        }		    
	    
	}
	
	/**
	 * Sum divided by length; with _rep = 10 the array is never empty here.
	 */
	private static double mean(double[] r) {
		double res = 0;
		for (int i=0; i<r.length; i++)
			res+=r[i];		
		
		return res/r.length;
	}
	
	/**
	 * Population standard deviation, dividing by n: {80, 90} has mean 85, squared deviations 25 +
	 * 25 = 50, 50 / 2 = 25, result 5.
	 */
	private static double stddev(double[] r) {
		double mean = mean(r);
		double res = 0;
		for (int i=0; i<r.length; i++)
			res+=(r[i]-mean)*(r[i]-mean);	
		
		return Math.sqrt(res/r.length);
	}
	
	/**
	 * Integer division truncates, e.g. {3, 4} gives 3; an empty array would throw
	 * ArithmeticException.
	 */
	private static long mean(long[] r) {
		long res = 0;
		for (int i=0; i<r.length; i++)
			res+=r[i];		
		
		return res/r.length;
	}
	
	/**
	 * All arithmetic is long, so the variance is truncated before the square root: {1, 2} has mean
	 * 1, squares 0 + 1 = 1, 1 / 2 = 0, result 0.
	 */
	private static long stddev(long[] r) {
		long mean = mean(r);
		long res = 0;
		for (int i=0; i<r.length; i++)
			res+=(r[i]-mean)*(r[i]-mean);	
		
		return (long)Math.sqrt(res/r.length);
	}

}
