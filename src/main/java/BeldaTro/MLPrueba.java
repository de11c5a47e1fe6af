/*
 * Runs repeated k-fold cross-validation of a multidimensional Bayesian classifier on an ARFF
 * dataset and reports accuracy and F1 figures. main first parses options into the static fields,
 * then loads the data, sets the class variables and applies the optional "[delet]" and "[discr]"
 * lines of the format file, which getVarsTo reads. Each repetition builds fresh folds and an
 * evaluator over a copy of the data. Per-repetition lines and a final line of means and standard
 * deviations go both to the console and to the output file. mean and stddev turn the
 * per-repetition arrays into the summary.
 */
package BeldaTro;

import selnevo.classification.supervised.multidimensional.ICMDAdHoc;
import selnevo.classification.supervised.multidimensional.ICMDBNC;
import selnevo.core.ICData;
import selnevo.evaluation.ICKFold;
import selnevo.evaluation.supervised.ICMDContVarsClassifierEvaluator;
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
import java.util.Date;

public class MLPrueba {
    
    /**
     * Loaded once in main and trimmed by attribute removal; each repetition evaluates a copy of
     * it, so the original is not changed by evaluation.
     */
    static ICData _data;
    static String _path = "/Users/researcher/Desktop/MLdatasets/yeast/"; // Folder in which datasets are (field for argument {-path}).
    static String _dataset = "yeast.arff"; // Path to the instances data set (field for argument {-in}).
    static String _format = "yeast.frmt"; // Format file of the data set (derived from argument {-in}).
    static String _out = "ML.resout"; // Output file name (field for argument {-out}).
    /**
     * -c overwrites only element 0. After attribute removal the whole array is replaced by the
     * indexes read back from _data.
     */
    static int[] _cindex = {103,104,105,106,107,108,109,110,111,112,113,114,115,116};  // Indexes of the class variables (first one set by argument {-c}).
    static int _kCV = 5; // Cross Validation k-folds.
    static int _rep = 10; // Cross Validation repetitions.

    /**
     * Parses input arguments and manages input and output files to evaluate
     * an Ad-Hoc Bayesian classifier for multidimensional classification.
     *
     * @param args Set of arguments
     * @throws selnevo.exceptions.ICParserException If an error arises when
     * parsing the source dataset in ARFF format.
     * @throws selnevo.exceptions.ICParameterException If an error arises during
     * the evaluation.
     */
    public static void main(String[] args) throws ICParserException, ICParameterException {

    	
        // Parsing of the input options and parameters.
        for (int i = 0; i < args.length; i++) {
            // Each recognised option consumes the following argument through args[++i]. A flag
            // given last with no value throws ArrayIndexOutOfBoundsException from main before any
            // file is opened.
            if (args[i].compareToIgnoreCase("-c") == 0) {
                _cindex[0] = Integer.parseInt(args[++i]);
                // Only negative values are rejected; error() exits the program, so parsing stops
                // here.
                if (_cindex[0] < 0) {
                    error("Invalid class index.");
                }
            } else if (args[i].compareToIgnoreCase("-in") == 0) {
                _dataset = args[++i];
                // The format file shares the dataset's base name: "-in yeast.arff" gives "yeast.frmt".
                _format = _dataset.replaceFirst("\\.arff$", "") +".frmt";
            } else if (args[i].compareToIgnoreCase("-out") == 0) {
                _out = args[++i];
            } else if (args[i].compareToIgnoreCase("-path") == 0) {
                _path = args[++i];
            } else if (args[i].compareToIgnoreCase("-k") == 0) {
                _kCV = Integer.parseInt(args[++i]);
                // Zero passes this check and is handed to ICKFold unchanged.
                if (_kCV < 0) {
                    error("Invalid number of folds (k) for CV.");
                }
            } else if (args[i].compareToIgnoreCase("-r") == 0) {
                _rep = Integer.parseInt(args[++i]);
                // Zero passes and gives empty result arrays. mean then divides 0.0 by 0, so every
                // summary figure prints as NaN.
                if (_rep < 0) {
                    error("Invalid number of repetitions.");
                }
            } else { // Unknown parameter.
                // Parsing stops at the first unrecognised argument, because error() ends the
                // program.
                error("Unknown parameter: " + args[i]);
            }
        }

        // Declared outside the try so the finally block can close the writer even when loading or
        // evaluation fails.
        FileWriter fichero = null;
        PrintWriter pw = null;

        try {

            // Output file with the name given by user.
            fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);
           
            ArrayList<Integer> classes = new ArrayList<Integer>();
            for(int i=0; i<_cindex.length; i++)
            	classes.add( _cindex[i]);
            
    		_data = new ICData(_path+_dataset);
    		_data.setClassIndexes(classes);
    		
            // A single classifier instance is shared by the evaluators of all repetitions.
            ICMDBNC classifier = new ICMDAdHoc(3, null); 
            
            // Removal of deleting variables.
    		int[] toDel = getVarsTo(_path + _format, "[delet]");
    		// toDel is null when the format file is missing or has no "[delet]" line; the data is
    		// then left as loaded.
    		if (toDel != null)
    			_data.removeAttributes(toDel);
    		// Removing attributes can shift column positions, so the class indexes are taken from
    		// _data again. All later per-class arrays are sized by this length.
    		_cindex = _data.getClassIndexes().stream().mapToInt(Integer::intValue).toArray();
    		
    		// Stays null when there is no "[discr]" line, and that null is passed to every
    		// evaluator. When present, it is built once on the full data before any folds exist.
    		ICFreqDiscretizer discr = null;
    		int[] toDiscr = getVarsTo(_path + _format, "[discr]");
    		if(toDiscr != null)
    			discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
            
    		// Rows are class variables and columns are repetitions. The other arrays hold one
    		// value per repetition.
    		double iAcc[][] = new double[_cindex.length][_rep];
            double mAcc[] = new double[_rep];
            double gAcc[] = new double[_rep];
            double microf1[] =new double[_rep];
            double macrof1[] =new double[_rep];
            
            java.util.Date ahora = new Date(System.currentTimeMillis());
            
            for (int r = 0; r < _rep; r++) {
                // A new fold split is made for every repetition, so the repetitions differ in
                // their partitions.
                ICKFold kfold = new ICKFold(_kCV, false, _data);
                ICMDContVarsClassifierEvaluator eval = new ICMDContVarsClassifierEvaluator(new ICData(_data), classifier, kfold, discr);
                eval.evaluate();
               
         		gAcc[r] = eval.accuracy(); microf1[r] = eval.microF1(); macrof1[r] = eval.macroF1();
                String accs = "";
                for(int i=0; i<_cindex.length;i++){
                	// Per-class accuracies are summed into mAcc and then divided by the class
                	// count. For example, 0.8 and 0.6 give a mAcc of 0.7.
                	iAcc[i][r] = eval.accuracy(_cindex[i]);
                	mAcc[r] += iAcc[i][r];
                	accs += "|"+iAcc[i][r];
                }
                mAcc[r] /= (_cindex.length);
               
                String aux = "";
                // Labels are zero-padded to two digits: r=0 gives "[01]" and r=9 gives "[10]".
                // Past 99 the label grows to three digits.
                if (r<9) aux +="["+"0"+(r+1)+"]"; else aux +="["+(r+1)+"]"; 
                // Field order is micro F1, macro F1, global accuracy, mean per-class accuracy,
                // then each class's accuracy.
                aux += microf1[r]+"|"+macrof1[r]+"|"+gAcc[r]+"|"+mAcc[r]+accs;
                System.out.println("   "+aux);
                pw.println(aux);
            }
            // Means follow the same field order as the repetition lines. Per-class standard
            // deviations are gathered in auxb so they come after the four aggregate deviations.
            String aux = "[--]" + mean(microf1)+"|"+mean(macrof1)+"|"+mean(gAcc)+"|" + mean(mAcc);
            String auxb = "";
            for(int i=0; i<_cindex.length;i++){
                aux += "|" + mean(iAcc[i]);
                auxb += "|" + stddev(iAcc[i]);
            }
            
            aux += "|" + stddev(microf1) + "|" + stddev(macrof1) + "|" + stddev(gAcc) + "|" + stddev(mAcc) + auxb;
            System.out.println("   " + aux);
            pw.println(aux);
             

        } catch (Exception e) {
            System.out.println(e);
        } finally {
            // Cierra el archivo.
            try {
                if (null != fichero) {
                    fichero.close();
                }
            } catch (Exception e2) {
                System.out.println(e2);
            }
        }
    }

    /**
     * Calculates the mean of a random sample.
     *
     * @param r Vector with sample data
     * @return Mean value of the sample
     */
    private static double mean(double[] r) {
        double res = 0.0;
        for (int i = 0; i < r.length; i++) {
            res += r[i];
        }
        // Divides by the sample size, so an empty array yields NaN rather than an exception.
        return res / r.length;
    }

    /**
     * Population standard deviation, dividing by n rather than n-1. For {0.6, 0.8}: the mean is
     * 0.7, the squared deviations sum to 0.02, dividing by 2 gives 0.01, and the square root is
     * 0.1.
     */
    private static double stddev(double[] r) {
        double mean = mean(r);
        double res = 0.0;
        for (int i = 0; i < r.length; i++) {
            res += (r[i] - mean) * (r[i] - mean);
        }
        return Math.sqrt(res / r.length);
    }

    /**
     * Calculates the mean of a random sample.
     *
     * @param r Vector with sample data
     * @return Mean value of the sample
     */
    private static long mean(long[] r) {
        long res = 0;
        for (int i = 0; i < r.length; i++) {
            res += r[i];
        }
        // Integer division truncates, and an empty array throws ArithmeticException. For {1, 2}
        // the result is 1.
        return res / r.length;
    }

    private static long stddev(long[] r) {
        long mean = mean(r);
        long res = 0;
        for (int i = 0; i < r.length; i++) {
            res += (r[i] - mean) * (r[i] - mean);
        }
        // Truncation happens before the square root. For {1, 2}: the mean is 1, res is 1, and 1/2
        // is 0, so the result is 0.
        return (long) Math.sqrt(res / r.length);
    }

    /**
     * Prints an error message and a description of how to use the program and
     * stops running the program.
     *
     * @param errorMsg Label given for errors
     */
    private static void error(String errorMsg) {

        System.out.println();
        // An empty message prints the USE banner instead of the ERROR banner; both continue into
        // the same usage text.
        if (!(errorMsg.equals(""))) {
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

        // The exit status is 0 whether the program was reached by an error or by a usage request.
        System.exit(0);
    }
    
    /**
     * Returns the integers after the first line whose first seven characters match clave, compared
     * without regard to case. For example, "[delet]3,5,9" gives {3,5,9}. Returns null if the file
     * is missing or no line matches. Entries must be plain integers; a space or a name throws
     * NumberFormatException, which reaches main's catch.
     */
    private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException{
		File	archivo = new File(file);
		
		if(!archivo.exists())
			return null;

		FileReader fr = new FileReader (archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea; 
		int[] res = null;
		while( (linea=br.readLine())!=null){
			// Lines shorter than the 7-character key cannot match it.
			if(linea.length() >= 7 && linea.substring(0,7).compareToIgnoreCase(clave)==0){
				String[] lista = linea.substring(7).split(",");
				res = new int[lista.length];
				for(int i = 0; i<res.length; i++)
					res[i] = Integer.parseInt(lista[i]); // OJO: No se admiten NOMBRES
				break;
			}
		}
		fr.close();
		return res;
	}
    
}
