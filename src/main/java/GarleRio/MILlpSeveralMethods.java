/*
 * Runs a repeated cross-validation experiment with one of three EM-style learners wrapped around a
 * Bayesian network classifier, and writes accuracy and timing to a results file. main starts from
 * hard-coded defaults and lets flag/value pairs on the command line override them. It then builds
 * the dataset, the classifier (naive Bayes, TAN or kDB), the EM variant (NPEM, PEM or MCEM) and a
 * constant-entropy bag splitter, and shares them across all repetitions. Each of _rep repetitions
 * runs a _kCV-fold evaluation, recording accuracy as a percentage and wall-clock milliseconds,
 * which the mean and stddev helpers summarise in the closing line.
 */
package GarleRio;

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

public class MILlpSeveralMethods {

  /**
   * Read once from _path+_dataset; each repetition builds its own ICDataMILlp from it for the fold
   * split.
   */
  static ICDataMILlp _data;
  static String _path ;
  static String _dataset ;
  static String _out ;
  /**
   * Model codes: 0 naive Bayes, 1 TAN, 2 kDB; any other value also falls into the kDB branch.
   */
  static int _model ;
  /**
   * Method codes: 0 NPEM, 1 PEM, 2 MCEM; any value other than 1 or 2 keeps the NPEM learner.
   */
  static int _method ;
  /**
   * Used only as the kDB parameter; no flag changes it.
   */
  static int _k=2;
  static int _mi;
  static double _entropy;
  /**
   * Single-element array handed to ICDataMILlp as the class index; -c overwrites its only entry.
   */
  static int []_cindex={30};

  static int _kCV = 5; // number of fold in cross validation
  static int _rep = 10; // times of cross validation
  static int _maxIt = 200; // maximum iterations for the global cycle
  static int _maxParamIt = 200; // maximum iterations of parameter update
  static double _threshold = 1e-6; // threshold for the log-likelihood

  public static void main(String[] args) throws ICParserException, ICParameterException {
    _model = 0 ;
    _entropy = 0.75 ;
    _method = 2 ;
    _mi = 50 ;
    _path = "/Users/user/Desktop/110702/KDB_100_3/1/" ;
    _out = "output.txt" ;
    _dataset = "dataset_size_100_1.arff" ;

    // An odd count means some flag lacks its value, but only a message is printed and parsing
    // still goes ahead.
    if ((args.length)%2>0) {
      System.err.println("Error: wrong parameters.");
    }
    
    // Each recognised flag advances i to take the next argument as its value, so values are read
    // in pairs; an unrecognised token is reported and skipped on its own.
    for (int i=0; i<args.length; i++) {
      if (args[i].compareToIgnoreCase("-m")==0) { // model
        i++;
        // An unknown name only prints a message and leaves the earlier model in place.
        if (args[i].compareToIgnoreCase("nb")==0) {
          _model = 0 ;
        } else if (args[i].compareToIgnoreCase("tan")==0) {
          _model = 1 ;
        } else if (args[i].compareToIgnoreCase("kdb")==0) {
          _model = 2 ;
        } else {
          System.err.println("Error: unknown Bayesian classifier.");
        }
      } else if (args[i].compareToIgnoreCase("-mt")==0) { // method
        i++;
        if (args[i].compareToIgnoreCase("npem")==0) {
          _method = 0 ;
        } else if (args[i].compareToIgnoreCase("pem")==0) {
          _method = 1 ;
        } else if (args[i].compareToIgnoreCase("mcem")==0) {
          _method = 2 ;
        } else {
          System.err.println("Error: unknown method.");
        }
      } else if (args[i].compareToIgnoreCase("-mi")==0) { // bag size
        i++;
        _mi = Integer.parseInt(args[i]);
        if (_mi<2) {
          System.err.println("Error: invalid number of bag size.");
        }
      } else if (args[i].compareToIgnoreCase("-e")==0) { // entropy
        i++;
        _entropy = Double.parseDouble(args[i]);
        if (_entropy<0 || _entropy>1) {
          System.err.println("Error: invalid entropy.");
        }
      } else if (args[i].compareToIgnoreCase("-c")==0) { // class index
        i++;
        _cindex[0] = Integer.parseInt(args[i]);
        if (_cindex[0]<0) {
          System.err.println("Error: invalid class index.");
        }
      } else if (args[i].compareToIgnoreCase("-i")==0){ // input dataset name
        i++;
        _dataset = args[i] ;
      } else if (args[i].compareToIgnoreCase("-o")==0){ // output data name
        i++;
        _out = args[i] ;
      } else if (args[i].compareToIgnoreCase("-p")==0){ // data file path
        i++;
        _path = args[i] ;
      } else {
        System.err.println("Error: wrong parameters.");
      }
    }
    
    FileWriter fichero = null;
    PrintWriter pw = null; 
    try
    {
      // The results file is opened before anything else and is closed in finally even when reading
      // or evaluation throws.
      fichero = new FileWriter(_path+_out);
      pw = new PrintWriter(fichero);

      // Read the dataset
      _data = new ICDataMILlp(_path+_dataset, _cindex);

      // Set the learn method
      ICBNC classifier ;
      if (_model == 0) {
        classifier = new ICNaiveBayes();
      } else if (_model == 1) {
        classifier = new ICTAN();
      } else { // model is 2
        classifier = new ICkDB(_k);
      }

      // NPEM is built first as the default and replaced only when _method is 1 or 2.
      ICMILlpEM em =
              new ICMILlpNPEM(classifier,_threshold, _maxIt, _maxParamIt);

      if (_method == 1) { // PEM
        em =
              new ICMILlpPEM(classifier,_threshold, _maxIt, _maxParamIt);
      } else if (_method == 2) { // MCEM
        em =
              new ICMILlpMCEM(classifier,_threshold, _maxIt,
              _maxParamIt, 100, 1000);
      }

      // The bag size _mi and entropy _entropy from the command line are passed straight through to
      // the splitter.
      ICBagSplitterConstantEntropy split =
              new ICBagSplitterConstantEntropy(0, _mi, _entropy);
      double []res = new double[_rep];
      long []times = new long[_rep];

      for (int i=0; i<_rep; i++) {
        long IniTime = System.currentTimeMillis();

        // Kfold
        ICMILlpKFold kfold =
                new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
        // Run the experiment
        ICMILlpSDClassifierEvaluator evaluatornB =
                new ICMILlpSDClassifierEvaluator(kfold.getData(),
                em, kfold, split, 0);
        evaluatornB.evaluate();
        // accuracy() is scaled by 100, so 0.853 is stored as 85.3.
        res[i] = evaluatornB.accuracy()*100; // accuracy as a percentage
        times[i] = System.currentTimeMillis() - IniTime ;

        // Zero-pads the run number to two digits: i=0 prints [01], i=8 prints [09], i=9 prints
        // [10].
        if (i<9) {
          pw.print("[0"+(i+1)+"]");
        } else {
          pw.print("["+(i+1)+"]");
        }
        pw.println(res[i]+"|"+times[i]);
      }
      // The [--] prefix marks the summary line; Store1 treats a result file as complete only when
      // it finds it.
      pw.println("[--]"+mean(res)+"|"+stddev(res)+"|"+
              mean(times)+"|"+stddev(times));

    } catch (Exception e) {
        // Any failure is printed to standard output and main then returns normally.
        System.out.println(e);
    } finally {
        // Close the file whatever happened.
        try {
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
  private static double mean(double []r) {
    double res = 0 ;
    for (int i=0; i<r.length; i++) {
      res += r[i] ;
    }
    return res/r.length ;
  }

  /**
   * Population standard deviation (divides by n): for {80, 90} the mean is 85, squared deviations
   * sum to 50, 50/2 = 25, result 5.
   */
  private static double stddev(double []r) {
    double mean = mean(r);
    double res = 0 ;
    for (int i=0; i<r.length; i++) {
      res += (r[i]-mean)*(r[i]-mean) ;
    }
    return Math.sqrt(res/r.length) ;
  }

  /**
   * Integer mean that truncates: {3, 4} gives 7/2 = 3; an empty array throws ArithmeticException.
   */
  private static long mean(long []r) {
    long res = 0 ;
    for (int i=0; i<r.length; i++) {
      res += r[i] ;
    }
    return res/r.length ;
  }

  /**
   * Stays in integer arithmetic: for {3, 4} the mean is 3, squared deviations sum to 1, 1/2 = 0,
   * so the result is 0.
   */
  private static long stddev(long []r) {
    long mean = mean(r);
    long res = 0 ;
    for (int i=0; i<r.length; i++) {
      res += (r[i]-mean)*(r[i]-mean) ;
    }
    return (long)Math.sqrt(res/r.length) ;
  }

}
