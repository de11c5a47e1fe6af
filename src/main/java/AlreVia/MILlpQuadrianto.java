/*
 * Runs ten repetitions of 10-fold cross-validation for a Bayesian network classifier wrapped in an
 * EM learner, on one fixed dataset whose bags come from a constant-entropy splitter. It writes
 * each repetition's accuracy and time to a results file. main sets every option in code, loads the
 * ARFF, applies the deletions and discretization named in the dataset's .frmt file through
 * getVarsTo, and picks the evaluator class according to whether a discretizer was built. mean and
 * stddev produce the final summary line.
 */
package AlreVia;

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

public class MILlpQuadrianto {
    static String[] _models = {"NB", "TAN", "KDB"};
    static int _model = 0;
    static int _method = 0;
    static int _mi = 0;
    static double _entropy = 0;
    /**
     * _kCV folds per evaluation, _rep repetitions, and _k for ICkDB when _model is 2.
     */
    static int _kCV = 10;
    static int _k = 2;
    static int _rep = 10;
    static int _bin = 100;
    static int _samp = 1000;
    static ICDataMILlp _data;
    
    /**
     * main appends the dataset name and a slash, so the inputs and the output all sit in one
     * folder per dataset.
     */
    static String _path = "/Users/user/Desktop/comparaciones/quadrianto/";
    static String _dataset;
    static String _format;
    static String _out;
    static int[] _cindex = {10};
    static int _maxIt = 200;
    static int _maxParamIt = 200;
    static double _threshold = 0.00001;
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws ICParserException, ICParameterException {
                
        
        //parse arguments
        if (args.length%2>0) System.err.println("Error: wrong parameters.");
        
        // args are checked only for parity; nothing below reads them. Dataset wdbc yields
        // wdbc.arff, wdbc.frmt and output_50.resout inside the wdbc folder.
        String nom = "wdbc";
        _path=_path+nom+"/";
        _dataset=nom+".arff";        
        _format=nom+".frmt";
        _out="output_50.resout";
        
        // Class column 60 replaces the field's 10. Model 0 (NB), method 2 (MCEM), entropy 0.75 and
        // bag size 50 are fixed for every run.
        _cindex[0] = 60;
        _model=0; //*model
        _method=2; //*method : 0:npem, 1:pem, 2:mcem
        _entropy=0.75; //entropy
        _mi = 50; //*bag size

       
        
        //////Output file//////
        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
              // The result file is opened before the data load, so an existing file of that name
              // is truncated even if loading then fails.
              fichero = new FileWriter(_path + _out);
              pw = new PrintWriter(fichero);
              
              //Load the data and the characteristics
              _data = new ICDataMILlp(_path + _dataset, _cindex);
            
              ICBNC classifier = null;
              if (_model==0) classifier = new ICNaiveBayes();
              else if (_model==1) classifier = new ICTAN();
              else classifier = new ICkDB(_k);
              
              // NPEM is the default and is replaced only for _method 1 or 2. MCEM receives the
              // literals 100 and 1000 in the positions where MILlpMusicant passes _burnIn and
              // _samples.
              ICMILlpEM em = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
              if (_method==1) em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
              else if (_method==2) em = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, 100, 1000);
              
              //Bag splitter -------------------------------
              ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);
              //--------------------------------------------
              
              //Attributes to remove
              int[] toDel = getVarsTo(_path + _format, "[delet]");
              // Removal runs before the discretizer is built, so the discretizer is constructed
              // from the reduced _data. A null result from getVarsTo skips the step.
              if (toDel!=null) _data.removeAttributes(toDel);      

              //Discretizer
              ICFreqDiscretizer discr = null;
              int[] toDiscr = getVarsTo(_path + _format, "[discr]");
              // discr stays null when the .frmt file or its [discr] line is missing, and that
              // decides the evaluator choice below.
              if (toDiscr!=null) 
                  discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
              
              //Realize the test
              double[] res = new double[_rep];
              long[] times = new long[_rep];
              for (int i=0;i<_rep;i++) {
                  long IniTime = System.currentTimeMillis();                  
                  
                  // Each repetition builds a new fold object from _data, and the evaluator
                  // receives that object's data.
                  ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
                  //Call the evaluation with or without discretizer depending on the value of discr
                  ICClassifierEvaluator eval = null;

                  // Both evaluator classes take the same data, learner, folds, splitter and final
                  // 0; only the ContVars variant also receives discr.
                  if (discr==null) eval = new ICMILlpSDClassifierEvaluator(kfold.getData(), em, kfold, split, 0);
                  else eval = new ICMILlpSDContVarsClassifierEvaluator(kfold.getData(), em, kfold, discr, split, 0);
                  eval.evaluate();
                  
                  //Write results and times
                  res[i] = eval.accuracy()*100;
                  
                  
                  // The elapsed milliseconds cover fold construction as well as evaluation.
                  times[i] = System.currentTimeMillis() - IniTime;                  
                  
                  // Two-digit run label: i = 0 gives [01] and i = 9 gives [10].
                  if (i<9)
                    pw.print("[0"+(i+1)+"]");
                  else
                    pw.print("["+(i+1)+"]");
                  pw.println(res[i] + "|" + times[i]);
              }
              // Summary layout: mean accuracy|its deviation|mean time|its deviation, with integer
              // arithmetic for the times.
              pw.println("[--]" + mean(res) + "|" + stddev(res) + "|" + mean(times) + "|" + stddev(times));              
              
              Date act = new Date(System.currentTimeMillis());
              // Console line with the dataset, the output name and the finish time from
              // Date.toString.
              System.out.println(" - " + _dataset + " - " + _out + " : " + act.toString());
        } catch (Exception e) {
            // Any failure ends the run and is only printed; finally still closes the file that pw
            // writes into.
            System.out.println(e);                    
        } finally {
           try {                  
              if (null != fichero) fichero.close();
           } catch (Exception e2) {
              System.out.println(e2);
           }
        }                
    }
    
    /**
     * Returns the comma-separated integers after the first line starting with clave (seven
     * characters, case ignored); for example [discr]0,4 gives {0, 4}. Returns null when the file
     * is missing or has no such line.
     */
    private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException {
        File archivo = new File (file);        
        if (archivo.exists()) {
            	FileReader fr = new FileReader (archivo);
        	BufferedReader br = new BufferedReader(fr);
        	String linea;
                String[] lista;
        	int[] res = null;
        	while((linea=br.readLine())!=null) {
                    if (linea.length()>=7 && linea.substring(0, 7).compareToIgnoreCase(clave)==0) {
                        lista = linea.substring(7).split(",");
                        res = new int[lista.length];                        
                        for (int i=0; i<res.length; i++) res[i] = Integer.parseInt(lista[i]);
                        break;                
                    }
                }
                fr.close();
                return res;
        }
        return null;
    }    
    
    /**
     * Population mean; an empty array gives NaN.
     */
    private static double mean(double[] r){
        double res = 0;
        for (int i=0; i<r.length;i++)
            res += r[i];
        return res/r.length;
    }

    /**
     * Divides by n: {70, 80, 90} gives mean 80 and sqrt(200/3), about 8.16.
     */
    private static double stddev(double[] r){
        double mean = mean(r);
        double res = 0;
        for (int i=0; i<r.length; i++)
            res+= (r[i]-mean)*(r[i]-mean);
        return Math.sqrt(res/r.length);
    }

    /**
     * Truncating integer mean; an empty array throws ArithmeticException.
     */
    private static long mean(long[] r){
        long res = 0;
        for (int i=0; i<r.length;i++)
            res += r[i];
        return res/r.length;
    }

    /**
     * All steps use integer arithmetic: {10, 15} gives mean 12, 13/2 = 6, and sqrt(6) truncated to
     * 2.
     */
    private static long stddev(long[] r){
        long mean = mean(r);
        long res = 0;
        for (int i=0; i<r.length; i++)
            res+= (r[i]-mean)*(r[i]-mean);
        return (long)Math.sqrt(res/r.length);
    }
}
