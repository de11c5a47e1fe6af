/*
 * Runs repeated k-fold cross-validation of an EM-based multi-dimensional classifier learned from
 * crowd annotations and writes the scores to a text file. main first parses command-line flags
 * into the static fields. It then reads class indexes, attributes to drop and attributes to
 * discretize from the format file through getVarsTo, and loads the dataset together with the
 * annotator labels. One EM learner is built and reused by every repetition; each repetition makes
 * a fresh fold split and evaluator, records micro-F1, macro-F1, global and per-class accuracy, and
 * can also accumulate annotator weights. mean and stddev then summarize all repetitions in a final
 * line.
 */
package BeldaTro;

import selnevo.classification.crowds.ICEMCrowdsMD;
import selnevo.classification.supervised.multidimensional.ICMDAdHocCrowds;
import selnevo.classification.supervised.multidimensional.ICMDBNC;
import selnevo.core.ICDataCrowds;
import selnevo.evaluation.ICKFold;
import selnevo.evaluation.supervised.ICMDCrowdsContVarsClassifierEvaluator;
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
import java.util.ArrayList;

public class CrowdsPrueba {
    /**
     * Loaded once in main and pruned of the [delet] attributes before the loop; each repetition
     * builds its evaluator's data from this instance.
     */
    static ICDataCrowds _data;
    static String _path = "/Users/user/Estudios/Doctorado/Conferencias/2013_CAEPIA_Madrid/MLdatasets/emotions/";
    //emotions
    static String _dataset = "emotions.arff";
    static String _annotators = "annots/0.1/emotions_annot_controlado_0.1_2_1.arff";
    static String _format = "emotions.frmt";
    static String _out = "results/emotions_annot_controlado_0.1_1.resout";

    /**
     * Default class indexes: -c overwrites only the first entry, and a [class] line in the format
     * file replaces the whole array. After attribute removal main reloads the array from the data,
     * so later lookups match the data's own indexes.
     */
    static int[] _cindex = {72,73,74,75,76,77};
    /**
     * Lets the -c value replace the first entry of the class list read from the format file
     * instead of being lost when that list is adopted.
     */
    static boolean _cindexGiven = false;
    /**
     * Imputation mode handed to the EM learner; it stays null unless -imp is given.
     */
    static ICEMCrowdsMD.ICEMImputation _imp;
    static boolean _consensus = false;
    static boolean _weights = false;

    static int _kCV = 5;
    static int _rep = 10;

    static int _maxIt = 200;
    static int _maxParamIt = 200;
    static double _threshold = 0.001;

    public static void main(String args[]) throws ICParserException, ICParameterException{
        for(int i=0; i<args.length; i++){
            // Flags match case-insensitively, and each flag that takes a value consumes the next
            // argument through ++i so the loop resumes at the following flag. Any rejected value
            // calls error, which prints the help text and exits.
            if (args[i].compareToIgnoreCase("-c") == 0){
                _cindex[0] = Integer.parseInt(args[++i]);
                _cindexGiven = true;
                if (_cindex[0] < 0) error("Invalid class index.");
            }
            // Names of the input files
            else if (args[i].compareToIgnoreCase("-i") == 0){
                // One base name gives both the data file and the format file, e.g. -i scene reads
                // scene.arff and scene.frmt under _path.
                _dataset = args[++i]+".arff";
                _format = args[i]+".frmt";
            }
            else if (args[i].compareToIgnoreCase("-a") == 0){
                _annotators = args[++i]+".arff";
            }
            // Name of the output file
            else if (args[i].compareToIgnoreCase("-o") == 0){
                _out = args[++i]+".resout";
            }
            // Path of the input files
            else if (args[i].compareToIgnoreCase("-p") == 0){
                // The path is joined to file names by plain concatenation, so it needs a trailing
                // separator.
                _path = args[++i];
            }
            // k-Cross-Validation (k)
            else if (args[i].compareToIgnoreCase("-k") == 0){
                _kCV = Integer.parseInt(args[++i]);
                if (_kCV < 0) error("Invalid number of folds (k) for CV.");
            }
            // Method for imputation in M-step (max, joint)
            else if (args[i].compareToIgnoreCase("-imp") == 0){
                // Moves to the method name; only "max" and "joint" are accepted, compared
                // case-insensitively.
                i++;
                if (args[i].compareToIgnoreCase("max") == 0) _imp = ICEMCrowdsMD.ICEMImputation.max;
                else if (args[i].compareToIgnoreCase("joint") == 0) _imp = ICEMCrowdsMD.ICEMImputation.joint;
                else error("Error: unknown imputation method.");
            }
            //Compensate truths with consensus for tough instances
            else if (args[i].compareToIgnoreCase("-cons") == 0){
                _consensus = true;
            }
            // Print weights
            else if (args[i].compareToIgnoreCase("-w") == 0){
                _weights = true;
            }
            // Number of repetitions of the k-CV. (r)
            else if (args[i].compareToIgnoreCase("-r") == 0){
                _rep = Integer.parseInt(args[++i]);
                if (_rep < 0) error("Invalid number of repetitions.");
            }
            else if (args[i].compareToIgnoreCase("-maxItS") == 0){
                _maxIt = Integer.parseInt(args[++i]);
                if (_maxIt < 0) error("Invalid maximum number of iterations for Structural convergence.");
            }
            else if (args[i].compareToIgnoreCase("-maxItP") == 0){
                _maxParamIt = Integer.parseInt(args[++i]);
                if (_maxParamIt < 0) error("Invalid maximum number of iterations for Parametric convergence.");
            }
            else if (args[i].compareToIgnoreCase("-th") == 0){
                // Values in the closed range [0,1] pass, so 0 and 1 themselves are accepted.
                _threshold = Double.parseDouble(args[++i]);
                if ((_threshold < 0) || (_threshold > 1) ) error("Invalid threshold for parametric convergence.");
            }
            else{
                error("Unknown parameter: "+args[i]);
            }
        }

        FileWriter fichero = null;
        PrintWriter pw = null;
        try{
            // The output file is opened before any input is read, so a bad output path fails at
            // once and lands in the catch below.
            fichero = new FileWriter(_path+_out);
            pw = new PrintWriter(fichero);

            // The class indexes come from the "[class]" line of the format file, with the first
            // one replaced by -c if given; if that file or line is missing, the current indexes
            // are kept.
            int[] fileClasses = getVarsTo(_path+_format, "[class]");
            if (fileClasses != null){
                if (_cindexGiven) fileClasses[0] = _cindex[0];
                _cindex = fileClasses;
            }
            
            // ICDataCrowds takes the class indexes as a list of boxed integers.
            ArrayList<Integer> classes = new ArrayList<Integer>();
            for (int i=0; i<_cindex.length; i++){
                classes.add(_cindex[i]);
            }
            _data = new ICDataCrowds(_path+_dataset,_path+_annotators,classes);

            // This one classifier is wrapped by the EM learner that every repetition shares.
            ICMDBNC classifier = new ICMDAdHocCrowds(3,null);

            // Receives the threshold from -th, then _maxIt from -maxItS, then _maxParamIt from
            // -maxItP, in that order.
            ICEMCrowdsMD em = new ICEMCrowdsMD(classifier,_imp,_threshold,_maxIt,_maxParamIt);
            em.setCompensateConsensus(_consensus);

            // After removal the class indexes are read back from the data, so the per-class
            // accuracy lookups below use indexes the pruned data holds.
            int[] toDel = getVarsTo(_path+_format, "[delet]");
            if(toDel != null)
                _data.removeAttributes(toDel);
            _cindex = _data.getClassIndexes().stream().mapToInt(Integer::intValue).toArray();

            ICFreqDiscretizer discr = null;

            // Without a [discr] line discr stays null and every evaluator receives null; otherwise
            // the discretizer is built on the already pruned data.
            int[] toDiscr = getVarsTo(_path+_format, "[discr]");
            if (toDiscr != null)
                discr = new ICFreqDiscretizer(_data, toDiscr,3,false);

            // iAcc has one row per class and one column per repetition, so each row feeds mean and
            // stddev for one class; weights has one row per annotator and one column per class.
            double[][] iAcc = new double[_cindex.length][_rep];
            double[][] weights = new double[_data.numAnnotators()][_cindex.length];
            double[] mAcc = new double[_rep];
            double[] gAcc = new double[_rep];
            double[] microf1 = new double[_rep];
            double[] macrof1 = new double[_rep];

            for(int r=0;r<_rep; r++){
                // A new ICKFold each repetition gives each repetition its own split, and the
                // evaluator gets a new ICDataCrowds constructed from _data.
                ICKFold kfold = new ICKFold(_kCV,false,_data);
                ICMDCrowdsContVarsClassifierEvaluator eval = new ICMDCrowdsContVarsClassifierEvaluator(new ICDataCrowds(_data),em,kfold,discr);
                eval.evaluate();

                gAcc[r] = eval.accuracy();
                microf1[r] = eval.microF1();
                macrof1[r] = eval.macroF1();

                // accs collects the per-class accuracies as "|a1|a2..." in class order, appended
                // after the summary scores of the row.
                String accs = "";
                for(int i=0; i<_cindex.length; i++){
                    iAcc[i][r] =  eval.accuracy(_cindex[i]);
                    // mAcc[r] starts at 0 from array initialization, sums the per-class accuracies
                    // here and is divided by the class count after the loop, e.g. accuracies 0.8
                    // and 0.6 give 0.7.
                    mAcc[r] += iAcc[i][r];
                    accs+="|"+iAcc[i][r];
                }
                mAcc[r] = mAcc[r]/_cindex.length;
                // Each repetition adds its weights divided by _rep, so after the loop weights
                // holds the average over repetitions.
                if (_weights){
                    double we[][] = eval.getWeights();
                    for (int i=0; i<weights.length; i++)
                        for (int j=0; j<weights[i].length; j++)
                            weights[i][j] += we[i][j]/_rep;
                }

                String aux = "";
                // Zero-pads the repetition label to two digits, e.g. r=0 prints "[01]" and r=9
                // prints "[10]".
                if(r<9)
                    aux += "[0"+(r+1)+"]";
                else
                    aux += "["+(r+1)+"]";
                // Row layout: micro-F1|macro-F1|global accuracy|mean class accuracy, then one
                // accuracy per class.
                aux += microf1[r]+"|"+macrof1[r]+"|"+gAcc[r]+"|"+mAcc[r]+accs;
                pw.println(aux);
            }

            // The "[--]" row lists the means in the same order as the rows, then the standard
            // deviations in that order; auxb holds the per-class deviations so they come after the
            // four summary deviations.
            String aux = "[--]"+mean(microf1)+"|"+mean(macrof1)+"|"+mean(gAcc)+"|"+mean(mAcc);
            String auxb = "";
            for(int i=0; i<_cindex.length; i++){
                aux+="|"+mean(iAcc[i]);
                auxb+="|"+stddev(iAcc[i]);
            }
            aux+="|"+stddev(microf1)+"|"+stddev(macrof1)+"|"+stddev(gAcc)+"|"+stddev(mAcc)+auxb;
            pw.println(aux);
            // The weight block follows a blank line, one line per annotator with one "|value" per
            // class.
            if (_weights){
                pw.println();
                for (int i=0; i<weights.length; i++){
                    for (int j=0; j<weights[i].length; j++)
                        pw.print("|"+weights[i][j]);
                    pw.println();
                }
            }

        }catch (Exception e) {
            // Any failure, parse errors and I/O included, is only printed; main then closes the
            // writer and returns.
            System.out.println(e);
        }finally{
          // Closing the FileWriter flushes the text the PrintWriter wrote into it.
          try{                   
            if( null != fichero )
                fichero.close();
          }catch (Exception e2){
              System.out.println(e2);
          }
        }

    }

    /**
     * Population mean; an empty array gives 0.0/0, which is NaN.
     */
    private static double mean(double[] values){
        double res=0.;
        for(int i=0; i<values.length; i++){
            res+=values[i];
        }
        return res/values.length;
    }

    /**
     * Population standard deviation dividing by n, not n-1, e.g. {1,3} has mean 2 and gives
     * sqrt((1+1)/2) = 1.
     */
    private static double stddev(double[] values){
        double mean = mean(values);
        double res =0.;
        for(int i=0; i<values.length; i++){
            res+=(values[i]-mean)*(values[i]-mean);
        }
        return Math.sqrt(res/values.length);
    }

    /**
     * Integer division truncates the result, e.g. {1,2} gives 1, and an empty array throws
     * ArithmeticException.
     */
    private static long mean(long[] values){
        long res=0;
        for(int i=0; i<values.length; i++){
            res+=values[i];
        }
        return res/values.length;
    }

    /**
     * Squared deviations are summed as long, divided with truncation, and the root is truncated
     * again by the cast.
     */
    private static long stddev(long[] values){
        long mean = mean(values);
        long res =0;
        for(int i=0; i<values.length; i++){
            res+=(values[i]-mean)*(values[i]-mean);
        }
        return (long)Math.sqrt(res/values.length);
    }

    /**
     * Prints the message under an error banner, then the fixed help text, and ends the JVM with
     * System.exit(0), so main never continues after a rejected flag.
     */
    private static void error(String errorMsg){
        System.out.println();
        if( !errorMsg.equals("")){
            System.out.println(" ----------------- ERROR -----------------");
            System.out.println();
            System.out.println("Message: " + errorMsg);
            System.out.println();
        }
        else{
            System.out.println(" ------------------ USE ------------------");
            System.out.println();
        }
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


        System.exit(0);
    }

    /**
     * Returns the comma-separated integers after the first line whose first 7 characters equal
     * clave, ignoring case, or null if the file is absent or no line matches. Keys like "[class]"
     * are exactly 7 characters, so "[class]72,73" gives {72,73}; a space after a comma makes
     * parseInt throw.
     */
    private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException{
        /**
         * Read the .frmt files.
         **/
        File archivo = new File(file);
        if (!archivo.exists()) return null;
        FileReader fr = new FileReader(archivo);
	BufferedReader br = new BufferedReader(fr);

        String linea;
        int[] res = null;
        while ((linea = br.readLine()) != null){
            // Lines shorter than 7 characters are skipped before substring is called, so substring
            // cannot throw here.
            if (linea.length() < 7 || linea.substring(0, 7).compareToIgnoreCase(clave) != 0) continue;
            String[] lista = (linea.substring(7)).split(",");
            res = new int[lista.length];
            for(int i=0; i<res.length; i++){
                res[i] = Integer.parseInt(lista[i]);
            }
            // Stops at the first matching line; later lines with the same key are ignored.
            break;
        }
        fr.close();
        return res;
    }
}
