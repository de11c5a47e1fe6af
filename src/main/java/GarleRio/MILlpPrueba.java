/*
 * Runs one classification experiment and writes per-repetition and summary results to a text file.
 * main picks a classifier (naive Bayes, TAN or kDB) by _model and an EM variant wrapping it by
 * _method, and builds a bag splitter from _mi and _entropy. It then repeats a _kCV-fold evaluation
 * _rep times, recording accuracy as a percentage and elapsed milliseconds. The output is one
 * "[nn]accuracy|time" line per repetition and a final "[--]" line with the mean and standard
 * deviation of both, which CreateTables parses.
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

public class MILlpPrueba {

    static ICDataMILlp _data;
    static String _path, _dataset, _out;
    /**
     * _model 0 selects naive Bayes, 1 selects TAN and any other value selects kDB with _k. _method
     * 1 selects PEM, 2 selects MCEM and any other value keeps NPEM.
     */
    static int _model, _method, _k = 2, _mi;
    static double _entropy;
    static int[] _cindex = {30};
    static int _kCV = 5;
    static int _rep = 20;
    /**
     * _maxIt and _threshold are passed to whichever EM variant is built.
     */
    static int _maxIt = 200;
    static double _threshold = 0.01;


    public static void main(String[] args) throws ICParserException, ICParameterException {

        // The run's parameters are set here; args is not read.
        _model = 0;
        _entropy = 0.5;
        _method = 0;
        _mi = 3;
        _path = "/Users/jdoe/Desktop/";
        _out = "output.txt";
        _dataset = "dataset_100_1.arff";

        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);

            //Nombre de fichero con datos
            _data = new ICDataMILlp(_path + _dataset, _cindex);

            ICBNC classifier;

            if (_model == 0) {
                classifier = new ICNaiveBayes();
            } else {
                if (_model == 1) {
                    classifier = new ICTAN();
                } else {
                    classifier = new ICkDB(_k);
                }
            }


            // NPEM is the default and is replaced only when _method is 1 or 2.
            ICMILlpEM emnB = new ICMILlpNPEM(classifier, _threshold, _maxIt, 0);


            if (_method == 1) {
                emnB = new ICMILlpPEM(classifier, _threshold, _maxIt, 0);
            } else {
                if (_method == 2) {
                    emnB = new ICMILlpMCEM(classifier, _threshold, _maxIt, 0, 100, 1000);
                }
            }
            ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);

            double[] res = new double[_rep];
            long[] times = new long[_rep];
            for (int i = 0; i < _rep; i++) {
                long IniTime = System.currentTimeMillis();
                // Each repetition builds a new fold object over a new ICDataMILlp made from _data,
                // and the evaluator takes its data from that fold object.
                ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));

                ICMILlpSDClassifierEvaluator evaluatornB = new ICMILlpSDClassifierEvaluator(kfold.getData(), emnB, kfold, split, 0);
                evaluatornB.evaluate();
                // accuracy() is scaled by 100 to a percentage.
                res[i] = evaluatornB.accuracy() * 100;
                // The elapsed time covers fold setup as well as evaluation.
                times[i] = System.currentTimeMillis() - IniTime;
                // Pads the label to two digits: i = 8 prints "[09]" and i = 9 prints "[10]".
                if (i < 9) {
                    pw.print("[0" + (i + 1) + "]");
                } else {
                    pw.print("[" + (i + 1) + "]");
                }
                pw.println(res[i] + "|" + times[i]);
            }
            pw.println("[--]" + mean(res) + "|" + stddev(res) + "|" + mean(times) + "|" + stddev(times));
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            try {
                if (null != fichero) {
                    fichero.close();
                }
            } catch (Exception e2) {
                System.out.println(e2);
            }
        }
    }

    private static double mean(double[] r) {
        double res = 0;
        for (int i = 0; i < r.length; i++) {
            res += r[i];
        }
        return res / r.length;
    }

    /**
     * Population standard deviation, dividing by r.length.
     */
    private static double stddev(double[] r) {
        double mean = mean(r);
        double res = 0;

        for (int i = 0; i < r.length; i++) {
            res += (r[i] - mean) * (r[i] - mean);
        }
        return Math.sqrt(res / r.length);
    }

    /**
     * Integer division truncates: {1000, 1001} gives 1000.
     */
    private static long mean(long[] r) {
        long res = 0;
        for (int i = 0; i < r.length; i++) {
            res += r[i];
        }
        return res / r.length;
    }

    /**
     * Integer division happens before the square root, and the root is then truncated: {1000,
     * 1003} has mean 1001, squares 1 + 4 = 5, 5 / 2 = 2, and sqrt(2) ≈ 1.41 becomes 1.
     */
    private static long stddev(long[] r) {
        long mean = mean(r);
        long res = 0;

        for (int i = 0; i < r.length; i++) {
            res += (r[i] - mean) * (r[i] - mean);
        }
        return (long) Math.sqrt(res / r.length);
    }
}
