/*
 * Runs one learning-from-label-proportions experiment and writes its results. Command-line option
 * pairs choose the Bayesian classifier, the EM variant, bag size, entropy, class index and file
 * names. main then loads the dataset, builds the classifier, the EM learner and the bag splitter,
 * and repeats a k-fold evaluation _rep times. Each repetition's accuracy in percent and time in
 * milliseconds go on one line. A final "[--]" line holds their means and deviations, and this is
 * what the table builders read.
 */
package BelleNia;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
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
import selnevo.evaluation.supervised.ICMILlpSDClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class MILlpSeveralMethods {

	
	static ICDataMILlp _data;
	static String _path;
	static String _dataset;
	static String _out;
	static int _model;
	static int _method;
	static int _k=2;
	static int _mi;
	static double _entropy;
	/**
	 * A one-element array, so -c can overwrite the class index in place; it is passed to
	 * ICDataMILlp as is.
	 */
	static int[] _cindex={30};
	static int _kCV=5;
	static int _rep=10;
	static int _maxIt=200;
	static int _maxParamIt=200;
	static double _threshold=0.01;
	
	
	public static void main(String[] args) throws ICParserException, ICParameterException {
	
		_model=0; _entropy=0.75; 
		_method=1; //DEFAULT 1=PEM
		_mi=3;
		_path="./";
		_out="output.txt";
		_dataset="dataset_size_100_1.arff";
		
		// Options come in flag-value pairs. An odd count only prints an error, and parsing still
		// goes on.
		if((args.length%2)>0) System.err.println("Error: wrong parameters.");
		for(int i=0;i<args.length;i++)
			if (args[i].compareToIgnoreCase("-m") == 0){
				i++;
				if (args[i].compareToIgnoreCase("nb") == 0)
					_model = 0;
				else if (args[i].compareToIgnoreCase("tan") == 0)
					_model = 1;
				else if (args[i].compareToIgnoreCase("kdb") == 0)
					_model = 2;
				else System.err.println("Error: unknown Bayesian classifier.");
			}else if (args[i].compareToIgnoreCase("-mt") == 0){
				i++;
				// The method codes are 0 for NPEM, 1 for PEM and 2 for MCEM, which differs from
				// the order of CreateTables' method list.
				if (args[i].compareToIgnoreCase("npem") == 0)
					_method = 0;
				else if (args[i].compareToIgnoreCase("pem") == 0)
					_method = 1;
				else if (args[i].compareToIgnoreCase("mcem") == 0)
					_method = 2;
				else System.err.println("Error: unknown method.");
			}else if (args[i].compareToIgnoreCase("-mi")==0){
				i++;
				_mi=Integer.parseInt(args[i]);
				if(_mi<2)	System.err.println("Error: invalid number of bag size.");
			}else if(args[i].compareToIgnoreCase("-e")==0){
				i++;
				_entropy=Double.parseDouble(args[i]);
				if(_entropy<0 || _entropy>1)
					System.err.println("Error: invalid entropy.");
			}else if(args[i].compareToIgnoreCase("-c")==0){
				_cindex[0]=Integer.parseInt(args[++i]);
				if(_cindex[0]<0)
					System.err.println("Error: invalid class index.");
			}else if(args[i].compareToIgnoreCase("-i")==0)
				_dataset=args[++i];
			else if(args[i].compareToIgnoreCase("-o")==0)
				_out=args[++i];			
			else if(args[i].compareToIgnoreCase("-p")==0)
				_path=args[++i];			
			else
				System.err.println("Error: wrong parameters.");
		
		//CREATE INPUT AND OUTPUT FILES
	    FileWriter fichero = null;
	    PrintWriter pw = null;	    
	    try	    {
	    	fichero = new FileWriter (_path+_out);
	    	pw = new PrintWriter(fichero);
	    	_data=new ICDataMILlp(_path+_dataset,_cindex);
	    	ICBNC classifier;
	    	// Any _model other than 0 or 1 falls through to kDB.
	    	if(_model==0) classifier=new ICNaiveBayes();
	    	else if(_model==1) classifier=new ICTAN();
	    	else classifier=new ICkDB(_k);	    	
	    	// NPEM is built first and then replaced when PEM or MCEM was chosen, so em is never
	    	// null.
	    	ICMILlpEM em=new ICMILlpNPEM(classifier,_threshold,_maxIt,_maxParamIt);
	    	if(_method==1)
	    		em=new ICMILlpPEM(classifier,_threshold,_maxIt,_maxParamIt);
	    	else if(_method==2)
	    		em=new ICMILlpMCEM(classifier,_threshold,_maxIt,_maxParamIt,100,1000);
    		 
	    	ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0,_mi,_entropy);
	    	
	    	double[] res=new double[_rep];
	    	long[] times=new long[_rep];
	    	for(int i=0;i<_rep;i++){
	    		long IniTime = System.currentTimeMillis();
	    		// Each repetition builds a new fold partition over a fresh ICDataMILlp made from
	    		// _data. The timed span covers this build as well as the evaluation.
	    		ICMILlpKFold kfold = new ICMILlpKFold(_kCV ,true,new ICDataMILlp(_data));
	    		ICMILlpSDClassifierEvaluator evaluatornB = new ICMILlpSDClassifierEvaluator(kfold.getData(),em,kfold,split,0);
	    		evaluatornB.evaluate();
	    		res[i]=evaluatornB.accuracy()*100;
	    		times[i]=System.currentTimeMillis()-IniTime;
	    		// Pads the index to two digits ([01] to [09], then [10]), so each tag is four
	    		// characters long and the readers can cut it with substring(4).
	    		if(i<9) pw.print("[0"+(i+1)+"]");
	    	    else pw.print("["+(i+1)+"]");
	    	    pw.println(res[i]+"|"+times[i]);
	    	}
	    	// The summary line has the form "[--]meanAcc|sdAcc|meanTime|sdTime". The time parts
	    	// use the long overloads, so they are whole milliseconds.
	    	pw.println("[--]"+mean(res)+"|"+stddev(res)+"|"+mean(times)+"|"+stddev(times));
	    	Date act=new Date( System.currentTimeMillis() );
	    	System.out.println(" - "+_out+" : "+act.toString());		    	
    	 }	    catch (Exception e) {
	    	System.out.println(e);
	    }	    finally {
	    	try {
	    		if (null != fichero)
	    			fichero.close();
	    		} catch (Exception e2) {
				System.out.println(e2);
			}
	    }
    }

	
	
    /**
     * Gives the population mean over every entry, with none skipped.
     */
    private static double mean(double[] r) {
    	double res=0;
    	for(int i=0;i<r.length;i++)
    		res+=r[i];
    	return res/r.length;
    }


    private static double stddev(double[] r) {
    	double mean=mean(r);
    	double res=0;
    	for(int i=0;i<r.length;i++)
    		res+=(r[i]-mean)*(r[i]-mean);
    	return  Math.sqrt(res/r.length);
    }

    /**
     * Integer division truncates the result, so {1200, 1301} gives 1250.
     */
    private static long mean(long[] r) {
    	long res=0;
    	for(int i=0;i<r.length;i++)
    		res+=r[i];
    	return res/r.length;
    }

    /**
     * res/r.length is integer division before the square root. For example, {10, 13} has mean 11,
     * squares 1 and 4, 5/2 = 2, and sqrt(2) truncates to 1.
     */
    private static long stddev(long[] r) {
    	long mean=mean(r);
    	long res=0;
    	for(int i=0;i<r.length;i++)
    		res+=(r[i]-mean)*(r[i]-mean);
    	return  (long)Math.sqrt(res/r.length);
    }


}
