/*
 * Runs one ionosphere experiment configured from flag/value pairs: classifier (-m), EM variant
 * (-mt), bag size (-mi), entropy (-e) and folder (-p). Invalid values only print to stderr, and
 * the run goes on with the earlier or default setting: NB, NPEM, bag size 2, entropy 0, folder
 * "./". It then repeats a _kCV-fold evaluation _rep times. Each run's accuracy percentage and
 * elapsed milliseconds go to a .resout file named from the options, followed by a summary line.
 */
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

public class MILlpMusicantIonosphere {
    
    static String[] _models   = {"NB","TAN","KDB"};
    static String[] _methods  = {"NPEM","PEM","MCEM"};
    static String _out;
    static int _model;
    static int _method;
    /**
     * Passed to ICkDB only when the KDB model is chosen.
     */
    static int _k = 2;
    static int _mi;
    static int _entropy;
    static int _kCV = 5;
    static int _rep = 10;
    static ICDataMILlp _data;
    static String _path;
    static String _dataset;
    static int[] _cindex = {34};
    static int _maxIt = 200;
    static int _maxParamIt = 0;
    static double _threshold = 0.01;
    
    public static void main(String[] args) throws ICParserException, ICParameterException {
        _model = 0; _entropy = 0; _method = 0; _mi = 2;
        _path = "./";
        _dataset = "ionosphere.arff";
        
        // An odd count only prints a warning; if a flag comes last, reading its value at args[i]
        // throws ArrayIndexOutOfBoundsException before the try block and ends the program.
        if (args.length % 2 > 0) System.err.println("Error: wrong parameters.");
        for (int i = 0; i < args.length; i++) {
            if (args[i].compareToIgnoreCase("-m") == 0) {
                // Advancing i consumes the value, so the loop resumes at the next flag.
                i++;
                if (args[i].compareToIgnoreCase("nb") == 0) _model = 0;
                else if (args[i].compareToIgnoreCase("tan") == 0) _model = 1;
                else if (args[i].compareToIgnoreCase("kdb") == 0) _model = 2;
                else System.err.println("Error: unknown Bayesian classifier.");
                
            } else if (args[i].compareToIgnoreCase("-mt") == 0) {
                i++;
                if (args[i].compareToIgnoreCase("npem") == 0) _method = 0;
                else if (args[i].compareToIgnoreCase("pem") == 0) _method = 1;
                else if (args[i].compareToIgnoreCase("mcem") == 0) _method = 2;
                else System.err.println("Error: unknown method.");
                
            } else if (args[i].compareToIgnoreCase("-mi") == 0) {
                i++;
                // A non-numeric value throws NumberFormatException here, outside the try; a value
                // below 2 is still kept after the warning.
                _mi = Integer.parseInt(args[i]);
                if (_mi < 2) System.err.println("Error: invalid number of bag size.");
                
            } else if (args[i].compareToIgnoreCase("-e") == 0) {
                i++;
                _entropy = Integer.parseInt(args[i]);
                if (_entropy < 0) System.err.println("Error: invalid entropy.");
                
            } else if (args[i].compareToIgnoreCase("-p") == 0) {
                i++;
                // Joined to file names without a separator, so "data/" works but "data" would give
                // "dataionosphere.arff".
                _path = args[i];
            } else System.err.println("Error: wrong parameters.");
            
        }
        
        // For example, -m tan -mt mcem -mi 5 -e 25 gives TAN_MCEM_5_25.resout, the name pattern
        // CheckFinal looks for.
        _out = _models[_model] + "_" + _methods[_method] + "_" + _mi + "_" + _entropy + ".resout";
        
        FileWriter fichero = null;
        PrintWriter pw = null;
        try
        {
            fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);
            
            System.out.println(_path + _dataset);
            
            System.out.println(" ------> MILlp " + _models[_model] + "_" + _methods[_method] + "_" + _mi + "_" + _entropy);
            
            // The dataset is read from the same folder the results are written to.
            _data = new ICDataMILlp(_path + _dataset, _cindex);
            
            
            ICBNC classifier;
            if (_model == 0) classifier = new ICNaiveBayes();
            else if (_model == 1) classifier = new ICTAN();
            else classifier = new ICkDB(_k);
            
            
            ICMILlpEM em;
            // NPEM is built first as the default and replaced only for method 1 or 2.
            em = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
            if (_method == 1) em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
            else if (_method == 2) em = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000);
            
            // Indices 0 to 33, every attribute before the class at index 34.
            int[] toDiscr = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
                21,22,23,24,25,26,27,28,29,30,31,32,33};
            ICFreqDiscretizer discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
            ICBagSplitterConstantRnd split = new ICBagSplitterConstantRnd(0, _mi, _entropy);
            
            
            double res[] = new double[_rep];
            long times[] = new long[_rep];
            for (int i = 0; i < _rep; i++) {
                // The timing covers fold construction and the whole evaluation of one run.
                long IniTime = System.currentTimeMillis();
                ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
                ICMILlpSDContVarsClassifierEvaluator evaluatornB = new ICMILlpSDContVarsClassifierEvaluator(kfold.getData(), em, kfold, discr, split, 0);
                evaluatornB.evaluate();
                res[i] = evaluatornB.accuracy() * 100;
                times[i] = System.currentTimeMillis() - IniTime;
                
                //tabla de datos
                if(i<9) pw.print("["+"0"+(i+1)+"]");
                else pw.print("["+(i+1)+"]");
                pw.println(res[i] + "|" + times[i]);
            }
            //media de las 10 iteraciones
            pw.println("[--]" + mean(res) + "|" + stddev(res) + "|" + mean(times) + "|" + stddev(times) );
            Date act=new Date(System.currentTimeMillis());
            System.out.println(" - " + _dataset + " - " + _out + " : " + act.toString());
            
        } catch (Exception ex) {
            System.out.println(ex);
        } finally {
            try {
                if (null != fichero) fichero.close();
            } catch (Exception ex2) {
                System.out.println(ex2);
            }
        }
        
        
    }
    
    private static double mean(double[] r){
        double res = 0;
        for (int i = 0; i < r.length; i++) res += r[i];
        return res/r.length;
    }
    private static double stddev(double[] r){
        double mean = mean(r);
        double res = 0;
        for (int i = 0; i < r.length; i++) res += (r[i] - mean)*(r[i] - mean);
        return Math.sqrt(res/r.length);
    }
    
    /**
     * Integer division truncates: {10,15} gives 25/2 = 12, and an empty array throws
     * ArithmeticException.
     */
    private static long mean(long[] r){
        long res = 0;
        for (int i = 0; i < r.length; i++) res += r[i];
        return res/r.length;
    }
    /**
     * Integer steps throughout: {10,15} has mean 12, squared deviations 4+9=13, 13/2=6, and
     * sqrt(6) is truncated to 2.
     */
    private static long stddev(long[] r){
        long mean = mean(r);
        long res = 0;
        for (int i = 0; i < r.length; i++) res += (r[i] - mean)*(r[i] - mean);
        return (long)Math.sqrt(res/r.length);
    }
    
}
