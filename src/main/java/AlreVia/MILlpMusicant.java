/*
 * Runs repeated cross-validated evaluations of a Bayesian network classifier trained by one of
 * three EM learners (NPEM, PEM or MCEM), and writes each repetition's accuracy and running time to
 * a results file. main first fixes its settings in code, then lets flag/value argument pairs
 * override them. It then loads the ARFF data and deletes or discretizes the attributes listed in a
 * .frmt file found through getVarsTo. Finally it runs _rep repetitions of _kCV-fold evaluation.
 * The static fields are the configuration that main writes and then reads, and the mean and stddev
 * overloads build the closing summary line.
 */
package AlreVia;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class MILlpMusicant {
    
    /**
     * The positions in _models and _methods match the codes 0, 1 and 2 stored in _model and
     * _method, and they supply the names in the default output file name.
     */
    static String[] _models = {"NB", "TAN", "KDB"};
    static String[] _methods = {"NPEM", "PEM", "MCEM"};
    static String _output = null;
    static int _model = 0;
    static int _method = 0;
    /**
     * Used only when _model selects KDB, as the argument to ICkDB.
     */
    static int _k = 2;
    static int _mi = 2;
    static int _randomness = 0;
    /**
     * _rep sets the length of res and times, and so the number of result lines written before the
     * summary.
     */
    static int _kCV = 5;
    static int _rep = 10;
    static ICDataMILlp _data;
    static String _path = "./";
    static String _input = "ionosphere.arff";
    static int[] _cindex = {34};
    static double _threshold = 0.0001;
    static int _maxIt = 200;
    static int _maxParamIt = 200;
    static int _burnIn = 100;
    static int _samples = 1000;
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws ICParserException, ICParameterException {
        // These assignments replace the field initialisers on every run, and the flag loop runs
        // after them, so a flag given on the command line takes precedence.
        _path = "/Users/user/Desktop/comparaciones/musicantStructEM/ionosphere/";
        _input = "ionosphere";

        _cindex[0] = 34;
        _method = 2;
        _model = 1;
        _mi = 2;
        _randomness = 2000;
        //parse arguments
        if (args.length%2>0) System.err.println("Error: wrong parameters.");
        // Flags are matched ignoring case, and each one consumes the next argument by advancing i.
        // A flag given as the last argument therefore reads past the array and throws
        // ArrayIndexOutOfBoundsException.
        for (int i=0;i<args.length;i++) {
            if (args[i].compareToIgnoreCase("-m")==0) { //model
                i++;
                // An unknown name prints an error and leaves _model at its previous value; -mt
                // treats _method the same way.
                if (args[i].compareToIgnoreCase("nb")==0) _model = 0;
                else if (args[i].compareToIgnoreCase("tan")==0) _model = 1;
                else if (args[i].compareToIgnoreCase("kdb")==0) _model = 2;
                else System.err.println("Error: unknown Bayesian classifier.");
            }
            else if (args[i].compareToIgnoreCase("-mt")==0) { //method
                i++;
                if (args[i].compareToIgnoreCase("npem")==0) _method=0;
                else if (args[i].compareToIgnoreCase("pem")==0) _method = 1;
                else if (args[i].compareToIgnoreCase("mcem")==0) _method = 2;
                else System.err.println("Error: unknown method.");
            }
            else if (args[i].compareToIgnoreCase("-mi")==0) { //bag size
                i++;
                _mi = Integer.parseInt(args[i]);
                // A value below 2 is reported but still stored; -c and -r behave the same way.
                if (_mi<2) System.err.println("Error: invalid number of bag size.");
            }
            else if (args[i].compareToIgnoreCase("-c")==0) { //class variable
                // Only the first element is changed, and the whole one-element array is later
                // passed to ICDataMILlp.
                _cindex[0] = Integer.parseInt(args[++i]);
                if (_cindex[0]<0) System.err.println("Error: invalid class index.");
            }
            else if (args[i].compareToIgnoreCase("-r")==0) { //randomness
                i++;
                _randomness = Integer.parseInt(args[i]);
                if (_randomness<0) System.err.println("Error: invalid randomness.");
            }
            else if (args[i].compareToIgnoreCase("-i")==0) { //input file
                i++;
                _input = args[i];
            }
            else if (args[i].compareToIgnoreCase("-o")==0) {
                i++;
                _output = args[i];
            }
            else if (args[i].compareToIgnoreCase("-p")==0) {
                i++;
                _path = args[i];
            }
            else System.err.println("Error: wrong parameters.");
        }
        
        // Worked example: input ionosphere, _model 1, _method 2, _mi 2 and _randomness 2000 give
        // ionosphere_TAN_MCEM_2_2000.resout, which is created under _path.
        if (_output==null)
            _output = _input + "_" + _models[_model] + "_" + _methods[_method] + "_" +
                    _mi + "_" + 
                    _randomness + ".resout";
        
        //////Output file//////
        FileWriter fichero = null;
        PrintWriter pw = null;        
        try {        	         	    				  		
              fichero = new FileWriter(_path + _output);
              pw = new PrintWriter(fichero);
              
              //Load the data and the characteristics
              _data = new ICDataMILlp(_path + _input + ".arff", _cindex);
              
              ICBNC classifier = null;
              // Any _model other than 0 or 1 falls through to kDB.
              if (_model==0) classifier = new ICNaiveBayes();
              else if (_model==1) classifier = new ICTAN();
              else classifier = new ICkDB(_k);
              
              // NPEM is the default and is replaced only when _method is 1 or 2. All three
              // learners share the classifier and stopping settings, and MCEM also receives
              // _burnIn and _samples.
              ICMILlpEM em = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
              if (_method==1) em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
              else if (_method==2) em = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, _burnIn, _samples);
              //Attributes to remove
              int[] toDel = getVarsTo(_path + _input + ".frmt", "[delet]");
              if (toDel!=null) _data.removeAttributes(toDel);              
              
              ICFreqDiscretizer discr = null;
              int[] toDiscr = getVarsTo(_path + _input + ".frmt", "[discr]");
              // When there is no [discr] line, discr stays null and is passed to the evaluator as
              // null.
              if (toDiscr!=null) discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);

              // The splitter is built once and reused by every repetition.
              ICBagSplitterConstantRnd split = new ICBagSplitterConstantRnd(0, _mi, _randomness);
              
              double[] res = new double[_rep];
              long[] times = new long[_rep];
              
              for (int i=0;i<_rep;i++) {
                  long IniTime = System.currentTimeMillis();
                  // Each repetition gets its own fold object and evaluator, built from _data,
                  // while em, discr and split are shared across repetitions.
                  ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
                  ICMILlpSDContVarsClassifierEvaluator evaluatornB = new ICMILlpSDContVarsClassifierEvaluator(kfold.getData(), em, kfold, discr, split, 0);
                  evaluatornB.evaluate();
                  // Accuracy is stored as a percentage. The elapsed milliseconds include building
                  // the folds as well as evaluating.
                  res[i] = evaluatornB.accuracy()*100;
                  times[i] = System.currentTimeMillis() - IniTime;                  
                  System.out.println("------------------>"+res[i]);
                  // Pads the run number to two digits: i = 8 prints [09] and i = 9 prints [10].
                  if (i<9)
                    pw.print("[0"+(i+1)+"]");
                  else
                    pw.print("["+(i+1)+"]");
                  // Result line layout: accuracy|milliseconds, for example [01]91.2|3400.
                  pw.println(res[i] + "|" + times[i]);
              }
              // Summary layout: mean accuracy|its deviation|mean time|its deviation, with integer
              // arithmetic for the times.
              pw.println("[--]" + mean(res) + "|" + stddev(res) + "|" + mean(times) + "|" + stddev(times));              
              Date act = new Date(System.currentTimeMillis());
        } catch (Exception e) {
            // Any exception from loading, learning or writing ends the run and is only printed.
            // finally then closes fichero, the writer beneath pw.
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
     * Population mean. An empty array gives NaN because the division is 0.0/0.0.
     */
    private static double mean(double[] r){
        double res = 0;
        for (int i=0; i<r.length;i++)
            res += r[i];
        return res/r.length;
    }

    /**
     * Population standard deviation, dividing by n rather than n-1: {80, 90} gives mean 85 and
     * deviation 5.
     */
    private static double stddev(double[] r){
        double mean = mean(r);
        double res = 0;
        for (int i=0; i<r.length; i++)
            res+= (r[i]-mean)*(r[i]-mean);
        return Math.sqrt(res/r.length);
    }

    /**
     * Integer mean with truncation: {10, 15} gives 25/2 = 12. An empty array throws
     * ArithmeticException.
     */
    private static long mean(long[] r){
        long res = 0;
        for (int i=0; i<r.length;i++)
            res += r[i];
        return res/r.length;
    }

    /**
     * Worked example with {10, 15}: mean 12, squared deviations 4 + 9 = 13, 13/2 = 6, sqrt(6) =
     * 2.449, truncated to 2.
     */
    private static long stddev(long[] r){
        long mean = mean(r);
        long res = 0;
        for (int i=0; i<r.length; i++)
            res+= (r[i]-mean)*(r[i]-mean);
        return (long)Math.sqrt(res/r.length);
    }    
    
    /**
     * Returns the comma-separated integers after the first line whose first seven characters equal
     * clave, ignoring case; for example [delet]3,7,12 gives {3, 7, 12}. Returns null when the file
     * is absent or no line matches. Items must not contain spaces, because Integer.parseInt throws
     * on them.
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
                        // Only the first matching line is used; later lines with the same key are
                        // ignored.
                        break;                
                    }
                }
                fr.close();
                return res;
        }
        return null;
    }
    
}
