/*
 * Reads option pairs from the command line into the shared static fields, then loads the dataset,
 * builds a Bayesian classifier and wraps it in one of three EM-style learners. It runs a
 * cross-validated evaluation `_rep` times and writes each run's scaled accuracy and elapsed
 * milliseconds to the output file. A closing `[--]` summary line holds the means and standard
 * deviations. Parsing has to finish first, because the output path, dataset path, model choice and
 * splitter settings are all read from the fields it sets.
 */
package PriteNix;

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

/**
 * It runs evaluation for a machine learning algorithm.
 * 
 */
public class MILlpSeveralMethods {
    
    static ICDataMILlp _data;
    static String _path = "./";
    static String _dataset;
    static String _out;
    static int _model;
    static int _method;
    /**
     * Neighbour count passed to ICkDB; it is only used when the kDB model is chosen.
     */
    static int _k = 2;
    /**
     * `_mi` and `_entropy` stay 0 unless `-mi` and `-e` are given, and both go unchanged to the
     * bag splitter.
     */
    static int _mi;
    static double _entropy;
    /**
     * Single-element array handed to ICDataMILlp; `-c` overwrites element 0 and keeps the default
     * of 30 otherwise.
     */
    static int[] _cindex = { 30 };
    static int _kCV = 5;
    static int _rep = 10;
    static int _maxIt = 200;
    static int _maxParamIt = 200;
    static double _threshold = 0.01;

    /**
     * Implements the main method.
     * 
     * @param args
     *            [-m nb|tan|kdb] [-mt npem|pem|mcem] [-mi bag size]
     *            [-e entropy] [-c class index] [-i input file]
     *            [-o output file] [-p path of input and output files]
     * @throws ICParserException 
     * @throws ICParameterException 
     */
    public static void main(String[] args) throws ICParserException, ICParameterException {

        // An odd count only prints a warning and parsing continues; a final option with no value
        // then reads past the end of args and throws.
        if (args.length % 2 > 0)
            System.err.println("Error: wrong parameters.");
        // Each recognised flag advances i itself to consume its value, so the loop's own i++ lands
        // on the next flag: for "-m tan -mt pem", i is 0, then 1, then 2, then 3.
        for (int i = 0; i < args.length; i++)
            if (args[i].compareToIgnoreCase("-m") == 0) {// Bayesian classifier
                i++;
                // An unknown name only warns and leaves `_model` at its earlier value, 0 by
                // default.
                if (args[i].compareToIgnoreCase("nb") == 0)
                    _model = 0;
                else if (args[i].compareToIgnoreCase("tan") == 0)
                    _model = 1;
                else if (args[i].compareToIgnoreCase("kdb") == 0)
                    _model = 2;
                else
                    System.err.println("Error: unknown Bayesian classifier.");
            } else if (args[i].compareToIgnoreCase("-mt") == 0) {// method
                i++;
                if (args[i].compareToIgnoreCase("npem") == 0)
                    _method = 0;
                else if (args[i].compareToIgnoreCase("pem") == 0)
                    _method = 1;
                else if (args[i].compareToIgnoreCase("mcem") == 0)
                    _method = 2;
                else
                    System.err.println("Error: unknown method.");
            } else if (args[i].compareToIgnoreCase("-mi") == 0) {// bag size
                i++;
                // A non-numeric value throws NumberFormatException out of main, since parsing sits
                // outside the try block.
                _mi = Integer.parseInt(args[i]);
                if ( _mi < 2 )
                    System.err.println("Error: invalid number of bag size.");
            } else if (args[i].compareToIgnoreCase("-e") == 0) {// entropy
                i++;
                _entropy = Double.parseDouble(args[i]);
                // Out-of-range entropy is only reported; the value is still used.
                if ( _entropy < 0.0 || _entropy > 1.0 )
                    System.err.println("Error: invalid entropy.");
            } else if (args[i].compareToIgnoreCase("-c") == 0) {// class index
                i++;
                _cindex[0] = Integer.parseInt(args[i]);
                if ( _cindex[0] < 0 )
                    System.err.println("Error: invalid class index.");
            } else if (args[i].compareToIgnoreCase("-i") == 0) {// Input file
                i++;
                _dataset = args[i];
            } else if (args[i].compareToIgnoreCase("-o") == 0) {// Output file
                i++;
                _out = args[i];
            } else if (args[i].compareToIgnoreCase("-p") == 0) {// Path
                i++;
                _path = args[i];
            } else
                System.err.println("Error: wrong parameters.");

        FileWriter fichero = null;
        PrintWriter pw = null;

        try {

            // Paths are joined without a separator, so `_path` must end in "/"; if `-o` is never
            // given the name ends in "null".
            fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);

            /* Open the dataset */
            _data = new ICDataMILlp(_path + _dataset, _cindex);
            
            /* Create the classifier */
            ICBNC classifier; // learning model for the classifier
            // Any `_model` other than 0 or 1 selects kDB.
            if (_model == 0)
                classifier = new ICNaiveBayes();
            else if (_model == 1)
                classifier = new ICTAN();
            else 
                classifier = new ICkDB(_k);
            // NPEM is built first as the default and is replaced only when `_method` is 1 or 2.
            ICMILlpEM em = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
            if (_method == 1)
                em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
            else if (_method == 2)
                em = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000);

            ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);
            
            double[] res = new double[_rep];
            long[] times = new long[_rep];
            
                // Each repetition builds a new ICDataMILlp from `_data` for its own k-fold split,
                // and the timing covers both fold construction and evaluation.
                for (int i=0; i<_rep; i++){
                    long IniTime = System.currentTimeMillis();
                    ICMILlpKFold kfold = 
                            new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
                    ICMILlpSDClassifierEvaluator evaluatornB = 
                            new ICMILlpSDClassifierEvaluator(kfold.getData(), em, kfold, split, 0);
                    evaluatornB.evaluate();
                    res[i] = evaluatornB.accuracy()*100;
                    times[i] = (System.currentTimeMillis()- IniTime);
                    // Zero-pads the run number to two digits: i=0 prints "[01]" and i=9 prints
                    // "[10]".
                    if (i < 9)
                        pw.print("[0"+(i+1)+"]");
                    else 
                        pw.print("["+(i+1)+"]");
                    // Each run line has the form "[NN]accuracy|milliseconds".
                    pw.println(res[i]+"|"+times[i]);
                }
                // Store.incompleto looks for this "[--]" prefix to decide that a result file is
                // complete.
                pw.println("[--]"+mean(res)+"|"+stddev(res)+"|"+mean(times)+"|"+stddev(times));
                
                Date act = new Date(System.currentTimeMillis());
                System.out.println(" - "+ _out+" : "+ act.toString() );
        } catch (Exception e) {
            // Failures are printed rather than rethrown, so main returns normally.
            System.out.println(e);
        } finally {
            try {
                if (null != fichero)
                    fichero.close();
            } catch (Exception e2) {
                System.out.println(e2);
            }
        }
    }
    
    /**
     * Population mean; an empty array gives 0/0, which is NaN.
     */
    private static double mean(double[] r){
        double res = 0.;
        for (int i=0; i< r.length; i++)
            res += r[i];
        return (res / r.length);
    }
    
    /**
     * Population standard deviation, dividing by n rather than n-1.
     */
    private static double stddev(double[] r){
        double mean = mean(r); 
        
        double res = 0.;
        for (int i=0; i< r.length; i++)
            res += (r[i]-mean)*(r[i]-mean);
        return Math.sqrt(res/r.length);
    }

    /**
     * Integer division truncates, so {3, 4} gives 3; an empty array throws ArithmeticException.
     */
    private static long mean(long[] r){
        long res = 0;
        for (int i=0; i< r.length; i++)
            res += r[i];
        return (res / r.length);
    }
    
    /**
     * The sum of squares is integer-divided before the square root: for {10, 13} the mean is 11,
     * the sum is 1+4=5, 5/2=2 and sqrt(2) truncates to 1.
     */
    private static long stddev(long[] r){
        long mean = mean(r); 
        
        long res = 0;
        for (int i=0; i< r.length; i++)
            res += (r[i]-mean)*(r[i]-mean);
        return (long) Math.sqrt(res/r.length);
    }
}
