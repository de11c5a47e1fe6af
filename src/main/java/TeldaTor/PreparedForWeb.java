/*
 * Runs a command-line experiment that scores a Bayesian network classifier learned by an EM-style
 * method under repeated k-fold cross-validation, with the data grouped into bags. main first turns
 * flag/value pairs into the static settings below, then loads the ARFF dataset and builds the
 * classifier, EM learner and bag splitter from those settings. It optionally removes and
 * discretizes attributes listed in a companion format file, read by getVarsTo. Each repetition's
 * accuracy is printed and written to the output file, then a summary line with mean, standard
 * deviation and mean time per repetition. error ends the process, so every later step can assume
 * the arguments passed validation.
 */
package TeldaTor;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.millp.ICMILlpPpMCEM;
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

public class PreparedForWeb {

    //Dataset
    static ICDataMILlp _data;

    /**
     * Display names indexed by _model and _method in printDates.
     */
    static String[] _models = {"NB", "TAN", "KDB"};
    static String[] _methods = {"PEM", "NPEM", "MCEM", "PMEM"};

    //dataset names
    static String _path = "./";
    /**
     * Input names are joined to _path by plain concatenation, so _path must end with a separator:
     * "./" plus "dataset.arff" gives "./dataset.arff".
     */
    static String _dataset = "dataset.arff";
    static String _format = "dataset.frmt";
    static String _out = "output.txt";

    //EM parameters
    static int _model = 0;
    static int _method = 3;
    /**
     * Passed to ICkDB when _model is 2; no flag changes it, and the usage text reports it as k=2.
     */
    static int _k = 2;
    static int _mi = 10;
    static double _entropy = 0.25;
    /**
     * A one-element array because ICDataMILlp takes the class indices as int[]; the -c flag
     * overwrites element 0.
     */
    static int[] _cindex = {30};

    //Validation parameteres
    static int _kCV = 5;
    static int _rep = 10;

    //MCEM parameters
    static int _burnIn = 1000;
    static int _samples = 10000;

    //EM convergence parameters
    static int _maxIt = 200;
    static int _maxParamIt = 200;
    static double _threshold = 0.001;

    /**
     * Checked exceptions from the library are declared here, but everything after argument parsing
     * runs inside a try whose catch prints the exception instead of rethrowing it.
     */
    public static void main(String[] args) throws ICParserException, ICParameterException {
        //Read the parameteres
        if (args.length == 0) {
            error("");
        }
        // An odd count can't be all flag/value pairs, so it is rejected before the loop; with an
        // even count each flag's args[++i] has a value to read.
        if (args.length % 2 > 0) {
            error("Wrong parameters.");
        }
        // Each recognised flag consumes its value through ++i, so the loop's own i++ moves on to
        // the next flag. A value that lands in flag position falls to the final else and is
        // reported as unknown. Names are compared case-insensitively, so "-MD" and "-md" both
        // match.
        for (int i = 0; i < args.length; i++) {
            if (args[i].compareToIgnoreCase("-md") == 0) { //Model 
                if (args[++i].compareToIgnoreCase("nb") == 0) {
                    _model = 0;
                } else if (args[i].compareToIgnoreCase("tan") == 0) {
                    _model = 1;
                } else if (args[i].compareToIgnoreCase("kdb") == 0) {
                    _model = 2;
                } else {
                    error("Invalid Bayesian classifier.");
                }
            } else if (args[i].compareToIgnoreCase("-mt") == 0) { //Method 
                // The numbers set here select the learner in the construction chain below: 0 keeps
                // the default NPEM, 1 makes PEM, 2 makes MCEM, 3 makes the PpMCEM variant.
                if (args[++i].compareToIgnoreCase("npem") == 0) {
                    _method = 0;
                } else if (args[i].compareToIgnoreCase("pem") == 0) {
                    _method = 1;
                } else if (args[i].compareToIgnoreCase("mcem") == 0) {
                    _method = 2;
                } else if (args[i].compareToIgnoreCase("pmem") == 0) {
                    _method = 3;
                } else {
                    error("Unknown method.");
                }
            } else if (args[i].compareToIgnoreCase("-mi") == 0) { //Bag size
                // Integer.parseInt and Double.parseDouble run before the try block, so a
                // non-numeric value throws NumberFormatException out of main rather than going
                // through error.
                _mi = Integer.parseInt(args[++i]);
                if (_mi < 2) {
                    error("Invalid number of bag size.");
                }
            } else if (args[i].compareToIgnoreCase("-ent") == 0) { //Entropy
                _entropy = Double.parseDouble(args[++i]);
                if (_entropy < 0 || _entropy > 1) {
                    error("Invalid entropy.");
                }
            } else if (args[i].compareToIgnoreCase("-c") == 0) { //Class index
                _cindex[0] = Integer.parseInt(args[++i]);
                if (_cindex[0] < 0) {
                    error("Invalid class index.");
                }
            } else if (args[i].compareToIgnoreCase("-in") == 0) { //Input dataset (.arff, .frmt)
                // The single -in value is a base name: "-in iris" gives "iris.arff" for the data
                // and "iris.frmt" for the format file.
                _dataset = new StringBuilder().append(args[++i]).append(".arff").toString();
                _format = args[i] + ".frmt";
            } else if (args[i].compareToIgnoreCase("-out") == 0) { //Output file
                _out = args[++i];
            } else if (args[i].compareToIgnoreCase("-path") == 0) { //Path
                _path = args[++i];
            } else if (args[i].compareToIgnoreCase("-k") == 0) { //k
                // Zero is accepted here and for -r; only negative values are rejected.
                _kCV = Integer.parseInt(args[++i]);
                if (_kCV < 0) {
                    error("Invalid number of folds (k) for CV.");
                }
            } else if (args[i].compareToIgnoreCase("-r") == 0) { //r
                _rep = Integer.parseInt(args[++i]);
                if (_rep < 0) {
                    error("Invalid number of repetitions.");
                }
            } else if (args[i].compareToIgnoreCase("-maxItS") == 0) { //Maximum number of iterations for Structural convergence
                _maxIt = Integer.parseInt(args[++i]);
                if (_maxIt < 0) {
                    error("Invalid maximum number of iterations for Structural convergence.");
                }
            } else if (args[i].compareToIgnoreCase("-maxItP") == 0) { //Maximum number of iterations for Parametric convergence
                _maxParamIt = Integer.parseInt(args[++i]);
                if (_maxParamIt < 0) {
                    error("Invalid maximum number of iterations for Parametric convergence.");
                }
            } else if (args[i].compareToIgnoreCase("-th") == 0) { //Threshold for parametric convergence
                _threshold = Double.parseDouble(args[++i]);
                if (_threshold < 0 || _threshold > 1) {
                    error("Invalid threshold for parametric convergence.");
                }
            } else if (args[i].compareToIgnoreCase("-burnin") == 0) { //Number of instances for MCMC burn-in
                _burnIn = Integer.parseInt(args[++i]);
                if (_burnIn < 0) {
                    error("Invalid burn-in for MCMC.");
                }
            } else if (args[i].compareToIgnoreCase("-samples") == 0) { //Number of samples for MC
                _samples = Integer.parseInt(args[++i]);
                if (_samples < 0) {
                    error("Invalid number of samples for MCMC.");
                }
            } else {
                error("Unknown parameter: " + args[i]);
            }
        }

        //Prepare the output file
        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);

            // The attribute indices in the format file are used against this loaded dataset, so
            // the removal and discretization below must follow this load.
            _data = new ICDataMILlp(_path + _dataset, _cindex);

            //Prepare the bayesian classifier
            ICBNC classifier;
            if (_model == 0) {
                classifier = new ICNaiveBayes();
            } else if (_model == 1) {
                classifier = new ICTAN();
            } else {
                // Any _model other than 0 or 1 reaches here; parsing only produces 0, 1 or 2.
                classifier = new ICkDB(_k);
            }

            //Prepare the method
            ICMILlpEM em = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
            if (_method == 1) {
                em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
            } else if (_method == 2) {
                em = new ICMILlpMCEM(classifier, _threshold, _maxIt, _maxParamIt, _burnIn, _samples);
            } else if (_method == 3) {
                em = new ICMILlpPpMCEM(classifier, _threshold, _maxIt, _maxParamIt, _burnIn, _samples, 1.0);
            }

            //Prepare the bag splitter
            ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);

            //Format the variables to be removed or should be discretized
            int[] toDel = getVarsTo(_path + _format, "[delet]");
            if (toDel != null) {
                _data.removeAttributes(toDel);
            }
            ICFreqDiscretizer discr = null;
            int[] toDiscr = getVarsTo(_path + _format, "[discr]");
            if (toDiscr != null) {
                // Built only after the deletions above, on the reduced dataset; it stays null when
                // there is no "[discr]" line and is passed to the evaluator either way.
                discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
            }

            double[] resLLP = new double[_rep];
            //Time
            Date act = new Date(System.currentTimeMillis());
            System.out.println(" - Init: " + act.toString());
            System.out.println(" - Results: ");

            String aux;
            System.out.println("   [IT]Accuracy");
            // Each repetition builds a fresh shuffled k-fold partition, so repetitions may give
            // different accuracies; the same em and split objects serve every repetition.
            for (int r = 0; r < _rep; r++) {

                //Prepare the k-fold Cross Validation
                ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
                //Evaluate
                ICMILlpSDContVarsClassifierEvaluator eval = new ICMILlpSDContVarsClassifierEvaluator(kfold.getData(), em, kfold, discr, split, 0);
                eval.evaluate();
                // Scaled by 100 so rows and the summary show accuracy as a percentage.
                resLLP[r] = eval.accuracy() * 100;

                //Rows
                aux = "";
                // Pads the label to two digits: r = 0 gives "[01]" and r = 9 gives "[10]". From
                // 100 repetitions on, labels grow to three digits.
                if (r < 9) {
                    aux += "[0" + (r + 1) + "]";
                } else {
                    aux += "[" + (r + 1) + "]";
                }
                aux += resLLP[r];
                System.out.println("   " + aux);
                pw.println(aux);

            }
            System.out.println();
            System.out.println("   [--]Mean accuracy|Std. Deviation|Mean time");
            // temps spans all repetitions, so temps / _rep is the mean milliseconds per
            // repetition: 12000 ms over 10 gives 1200. With _rep 0, the mean is NaN and the
            // division throws ArithmeticException, which the catch prints.
            long temps = System.currentTimeMillis() - act.getTime();
            aux = "[--]" + mean(resLLP) + "|" + stddev(resLLP) + "|" + temps / _rep;
            System.out.println("   " + aux);
            pw.println(aux);
            act = new Date(System.currentTimeMillis());
            System.out.println(" - End: " + act.toString() + " -- Total: " + temps);

        } catch (Exception e) {
            System.out.println(e);
        } finally {
            try {
                // Only the FileWriter is closed; pw writes straight into it, so closing it flushes
                // the rows written through pw.
                if (null != fichero) {
                    fichero.close();
                }
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }

    }

    /**
     * Arithmetic mean; an empty array gives 0.0 / 0, which is NaN.
     */
    private static double mean(double[] r) {
        double res = 0;
        for (int i = 0; i < r.length; i++) {
            res += r[i];
        }
        return res / r.length;
    }

    /**
     * Population standard deviation, dividing by n rather than n - 1: for {80, 90} the mean is 85,
     * the squared deviations sum to 50, 50 / 2 = 25, and the result is 5.
     */
    private static double stddev(double[] r) {
        double res, mean = mean(r);
        res = 0;
        for (int i = 0; i < r.length; i++) {
            res += (r[i] - mean) * (r[i] - mean);
        }
        return Math.sqrt(res / r.length);
    }

    /**
     * Integer arithmetic throughout, so the result truncates: {1, 2} gives 3 / 2 = 1.
     */
    private static long mean(long[] r) {
        long res = 0;
        for (int i = 0; i < r.length; i++) {
            res += r[i];
        }
        return res / r.length;
    }

    /**
     * res / r.length is integer division before the square root, so the result is truncated twice:
     * {1, 4} has mean 2, squared deviations 1 + 4 = 5, 5 / 2 = 2, and sqrt(2) cast to long gives
     * 1.
     */
    private static long stddev(long[] r) {
        long res, mean = mean(r);
        res = 0;
        for (int i = 0; i < r.length; i++) {
            res += (r[i] - mean) * (r[i] - mean);
        }
        return (long) Math.sqrt(res / r.length);
    }

    /**
     * Echoes the current settings next to their defaults, grouped in the same sections as the help
     * text in error.
     */
    private static void printDates() {
        System.out.println();
        System.out.println(" ----------------- SUMMARY -----------------");

        System.out.println();
        System.out.println("* Files:");
        System.out.println();

        // Strips the last five characters, ".arff", to show the base name given with -in.
        System.out.println(" -in   : " + _dataset.substring(0, _dataset.length() - 5) + " (default: " + "dataset" + ")");
        System.out.println();
        System.out.println(" -out  : " + _out + " (default: " + "output.txt" + ")");
        System.out.println();
        System.out.println(" -path : " + _path + " (default: " + "./" + ")");
        System.out.println();
        System.out.println(" -c    : " + _cindex[0] + " (default: 30)");

        System.out.println();
        System.out.println();
        System.out.println("* Method: ");
        System.out.println();
        System.out.println(" -mt  : " + _methods[_method] + " (default: PMEM)");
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

        // The MCEM section appears only when _method is 2, so the burn-in and sample counts are
        // not echoed for method 3, which also uses them.
        if (_method == 2) { //MCEM
            System.out.println();
            System.out.println("* Parameters of MCEM:");
            System.out.println();
            System.out.println(" -burnin  : " + _burnIn + " (default 1000)");
            System.out.println();
            System.out.println(" -samples : " + _samples + " (default 10000)");
        }

        System.out.println();
        System.out.println(" -----------------------------------------");
        System.out.println();
    }

    /**
     * Prints the ERROR header with errorMsg when it is non-empty, otherwise the USE header, then
     * the full option list. It always calls System.exit(0), so a rejected argument ends the
     * process with status 0 and no later line of main runs.
     */
    private static void error(String errorMsg) {
        System.out.println();
        if (!errorMsg.equals("")) {
            System.out.println(" ----------------- ERROR -----------------");
            System.out.println();
            System.out.println("Message: " + errorMsg);
            System.out.println();
        } else {
            System.out.println(" ------------------ USE ------------------");
            System.out.println();
        }

        System.out.println("How to use: ");
        System.out.println();
        System.out.println(" > java -jar PMEM.jar [options] -in dataset -c 30");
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
        System.out.println(" -mt  : Version of the method. Eg. usage: -mt PMEM");
        System.out.println("        PEM  : Probabilistic version.");
        System.out.println("        NPEM : Non probabilistic version.");
        System.out.println("        MCEM : MCMC-based version.");
        System.out.println("        PMEM : Combination of the probabilistic and MCMC-based versions.");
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
        System.out.println(" -th     : Threshold for parametric convergence. Eg. usage: -th 0.001");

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
        System.out.println(" -burnin  : Number of samples for burn-in in MCMC (integer). Eg. usage: -burnin 1000");
        System.out.println();
        System.out.println(" -samples : Number of samples for missing data estimation in MCMC (integer). Eg. usage: -samples 10000");

        System.out.println();
        System.out.println(" -----------------------------------------");
        System.out.println();
        System.exit(0);
    }

    /**
     * Scans the format file for the first line whose first seven characters equal clave, ignoring
     * case, and parses the rest as comma-separated indices. "[delet]3,5" gives {3, 5}. Both keys
     * used by main, "[delet]" and "[discr]", are exactly seven characters long. The result is null
     * when the file is absent or no line matches.
     */
    private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException {
        File archivo = new File(file);
        if (!archivo.exists()) {
            return null;
        }
        FileReader fr = new FileReader(archivo);
        BufferedReader br = new BufferedReader(fr);
        String linea;
        int[] res = null;
        String[] lista;
        while ((linea = br.readLine()) != null) {
            // The length test keeps substring from throwing on lines shorter than the key.
            if (linea.length() >= 7 && linea.substring(0, 7).compareToIgnoreCase(clave) == 0) {
                lista = linea.substring(7).split(",");
                res = new int[lista.length];
                for (int i = 0; i < res.length; i++) {
                    // Integer.parseInt accepts no surrounding spaces, so "[delet]3, 5" throws
                    // NumberFormatException. That exception reaches main's catch, and the file is
                    // not closed on that path.
                    res[i] = Integer.parseInt(lista[i]);
                }
                // Only the first matching line counts; later lines with the same key are ignored.
                break;
            }
        }
        fr.close();
        return res;
    }

}
