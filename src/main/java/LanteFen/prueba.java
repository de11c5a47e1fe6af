/*
 * Runs a repeated experiment on one dataset: each repetition splits it into bags with a
 * constant-entropy splitter, then three EM learners (PEM, MCEM and Pp-MCEM) learn the same
 * Bayesian network classifier from their own ICDataMILlp built from that split. The weights of the
 * unlabeled instances that PEM and MCEM produce are compared with each other and with PEM's
 * initialization, using diffB. Command-line flags override the static defaults before any work
 * starts. Each repetition writes one line to the output file and the console, and a final line
 * gives the mean and standard deviation of each measure.
 */
package LanteFen;

import cern.colt.Arrays;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.millp.ICMILlpPpMCEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICMB;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class prueba {

	/**
	 * Loaded once in main and handed to the splitter on every repetition.
	 */
	static ICDataMILlp _data;
	/**
	 * Input and output names are appended by plain string concatenation, so this prefix needs its
	 * trailing separator.
	 */
	static String _path = "/Users/researcher/Desktop/121221/MB_500_2/9/";
	static String _dataset = "dataset_size_500_1.arff";
	static String _out = "out2.resout";
	/**
	 * Class-variable indices for ICDataMILlp; the -c flag overwrites only element 0.
	 */
	static int [] _cindex = new int[]{30};

	/**
	 * In main any value other than 0, 1 or 2 builds ICMB.
	 */
	static int _model = 2; // 0: NB, 1:TAN, 2: 2-DB, 3: MB
	static int _method = 3; // 0:NPEM, 1:PEM, 2:MCEM, 3:Pp-MCEM
	/**
	 * Bag size, passed to the splitter; a value below 2 prints an error but is still used.
	 */
	static int _mi = 3;
	/**
	 * Passed to the splitter; a value outside [0,1] prints an error but is still used.
	 */
	static double _entropy = 0.5;

	static int _kCV = 5;
	/**
	 * Sizes the three result arrays and sets the number of loop passes.
	 */
	static int _rep = 10;

	/**
	 * Burn-in and sample counts go only to the MCEM and Pp-MCEM constructors.
	 */
	static int _burnIn = 1000;
	static int _samples = 10000;

	/**
	 * Iteration limits and convergence threshold are shared by all three learners.
	 */
	static int _maxIt = 200;
        static int _maxParamIt = 200;
        static double _threshold = 1e-3;
        
        /**
         * Change of base: ln 8 / ln 2 = 3.
         */
        static double log2(double val) {
            return Math.log(val)/Math.log(2.0);
        }
        // divergencia KL simetrizada
        static double KLdiv(double [] p1,double [] p2) {
            // Adds half of p1·log2(p1/p2) plus p2·log2(p2/p1) per entry; for {0.5,0.5} and
            // {0.25,0.75} the entries give 0.125 and about 0.073, so about 0.198. A zero entry
            // gives 0·(−∞) = NaN.
            double kl=0.0;
            for (int i=0;i<p1.length; i++) {
                kl+= (( p1[i]*(log2(p1[i])-log2(p2[i]))+p2[i]*(log2(p2[i])-log2(p1[i])) )/2.0);
            }
            // NaN spreads through the whole sum, so both arrays are printed to show which bag
            // caused it.
            if (Double.isNaN(kl)) {
                System.out.println(Arrays.toString(p1)+" "+Arrays.toString(p2));
            }
            return kl;
        }
        // diferencia media para todas las bolsas no vacias
        static double diffA(ArrayList<ArrayList<ICInstance>> a, ArrayList<ArrayList<ICInstance>> b) {
            // Averages KLdiv over the bags of a that are non-null and non-empty; b's bag at the
            // same index is read position by position, so it needs at least as many instances. If
            // every bag is skipped, n stays 0 and 0.0/0 returns NaN.
            double res= 0.0;
            int n=0;
            for (int i=0; i<a.size(); i++) {
                if ((a.get(i)==null) || (a.get(i).isEmpty())) continue;
                n++;
                ArrayList<ICInstance> iA = a.get(i);
                ArrayList<ICInstance> iB = b.get(i);
                double[] pa = new double[iA.size()];
                double[] pb = new double[iA.size()];
                for (int j=0; j<iA.size(); j++) {
                    pa[j] = iA.get(j).weight();
                    pb[j] = iB.get(j).weight();
                }
                res+=KLdiv(pa,pb);
            }
            return res/n;
        }
        
        /**
         * Square root of half the summed squared differences: {0.5,0.5} against {0.25,0.75} gives
         * sqrt(0.125/2) = 0.25. p2 must be at least as long as p1.
         */
        static double norm(double [] p1,double [] p2) {
            double sum=0.0;
            for (int i=0;i<p1.length; i++) {
                sum += (p1[i]-p2[i])*(p1[i]-p2[i]);
            }
            return Math.sqrt(sum/2.0);
        }
        // diferencia media para todas las bolsas no vacias
        static double diffB(ArrayList<ArrayList<ICInstance>> a, ArrayList<ArrayList<ICInstance>> b) {
            // Same walk as diffA, but each bag pair is scored with norm; main reports this
            // measure. An all-empty a again yields NaN.
            double res= 0.0;
            int n=0;
            for (int i=0; i<a.size(); i++) {
                if ((a.get(i)==null) || (a.get(i).isEmpty())) continue;
                n++;
                ArrayList<ICInstance> iA = a.get(i);
                ArrayList<ICInstance> iB = b.get(i);
                double[] pa = new double[iA.size()];
                double[] pb = new double[iA.size()];
                for (int j=0; j<iA.size(); j++) {
                    pa[j] = iA.get(j).weight();
                    pb[j] = iB.get(j).weight();
                }
                res+=norm(pa,pb);
            }
            return res/n;
        }
        

	/**
	 * Each flag consumes the following argument through i++, so a flag given as the last argument
	 * makes args[i] throw before the try block. An unknown value prints an error and leaves the
	 * earlier setting in place.
	 */
	public static void main (String[] args) throws ICParserException, ICParameterException {

		/**
		 *  Arguments' control
		 **/

		FileWriter fichero = null;
		PrintWriter pw = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].compareToIgnoreCase("-m") == 0) {
				i++;
				if(args[i].compareToIgnoreCase("nb") == 0)
					_model = 0;
				else
				if(args[i].compareToIgnoreCase("tan") == 0)
					_model = 1;
				else
				if(args[i].compareToIgnoreCase("kdb") == 0)
					_model = 2;
				else
				if(args[i].compareToIgnoreCase("mb") == 0)
					_model = 3;
				else {
					System.err.println("Error: unknown Bayesian classifier.");
				}
			}
			else
			if (args[i].compareToIgnoreCase("-mt") == 0) {
				i++;
				if(args[i].compareToIgnoreCase("npem") == 0)
					_method = 0;
				else
				if(args[i].compareToIgnoreCase("pem") == 0)
					_method = 1;
				else
				if(args[i].compareToIgnoreCase("mcem") == 0)
					_method = 2;
				else
				if(args[i].compareToIgnoreCase("pmem") == 0)
					_method = 3;
				else {
					System.err.println("Error: unknown method.");
				}
			}
			else
			if (args[i].compareToIgnoreCase("-mi") == 0) {
				i++;
				// parseInt throws NumberFormatException on non-integer text, and this happens
				// outside the try, so it ends the program.
				_mi = Integer.parseInt(args[i]);
				if(_mi < 2)
					System.err.println("Error: invalid number of bag size.");
			}
			else
			if (args[i].compareToIgnoreCase("-e") == 0) {
				i++;
				_entropy = Double.parseDouble(args[i]);
				if((_entropy < 0.0) || (_entropy > 1.0))
					System.err.println("Error: invalid entropy.");
			}
			else
			if (args[i].compareToIgnoreCase("-c") == 0) {
				i++;
				_cindex[0] = Integer.parseInt(args[i]);
				if(_cindex[0] < 0)
					System.err.println("Error: invalid class index.");
			}
			else
			if (args[i].compareToIgnoreCase("-i") == 0) {
				i++;
				_dataset = args[i];
			}
			else
			if (args[i].compareToIgnoreCase("-o") == 0) {
				i++;
				_out = args[i];
			}
			else
			if (args[i].compareToIgnoreCase("-p") == 0) {
				i++;
				_path = args[i];
			}
			else
				System.err.println("Error: wrong parameters.");
		}

		/**
		 *  Process
		 **/
		try {
			// The output file is opened before the data is loaded, so a failed load leaves an
			// empty file.
			fichero = new FileWriter(_path + _out);
			pw = new PrintWriter(fichero);

			// LOAD DATA
			_data = new ICDataMILlp(_path+_dataset, _cindex);
			// METHOD
			ICBNC classifier;
			// Model 2 builds kDB with k fixed at 2.
			if(_model == 0)
				classifier = new ICNaiveBayes();
			else
			 	if(_model == 1)
					classifier = new ICTAN();
				else
			 		if(_model == 2)
						classifier = new ICkDB(2);
					else
						classifier = new ICMB();

			// All three learners receive the same classifier object.
			ICMILlpEM pem = new ICMILlpPEM(classifier,_threshold,_maxIt,_maxParamIt);
			ICMILlpEM mcem = new ICMILlpMCEM(classifier,_threshold,_maxIt,_maxParamIt,_burnIn,_samples);
			ICMILlpEM pmem = new ICMILlpPpMCEM(classifier,_threshold,_maxIt,_maxParamIt,_burnIn,_samples,1.0);

			// LOAD CONTROL PARAMETERS
			ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);

			// RUN EXPERIMENTS
                       double[] resPvsM = new double[_rep];
			double[] resPvsC = new double[_rep];
                       double[] resMvsC = new double[_rep];
			
			for(int r = 0; r < _rep; r++){

				//inicializacin comn
				ICDataMILlp inidata = split.split(_data);
                                ICDataMILlp pemdata = new ICDataMILlp(inidata);
                                ICDataMILlp mcemdata = new ICDataMILlp(inidata);
                                ICDataMILlp pmemdata = new ICDataMILlp(inidata);
                        

				pem.learn(pemdata);
                                // Read right after learn, so it holds the weights PEM assigned in
                                // this repetition.
                                ArrayList<ArrayList<ICInstance>> pemunl = pem.getUnlabeledData();
                        
                                mcem.learn(mcemdata);
                                ArrayList<ArrayList<ICInstance>> mcemunl = mcem.getUnlabeledData();

                                pmem.learn(pmemdata);
                                pmem.getUnlabeledData();

                                // PEM's initialization on the same split is the reference point
                                // for the "vs INI" measures.
                                ArrayList<ArrayList<ICInstance>> iniunl = pem.getInitialization(inidata);

System.out.println(" PEM vs MCEM\n");                        
                                resPvsM[r] = diffB(pemunl,mcemunl);
System.out.println(" PEM vs INI\n");
                                resPvsC[r] = diffB(pemunl,iniunl);
System.out.println(" MCEM vs INI\n");
                                resMvsC[r] = diffB(mcemunl,iniunl);

String aux="";

// Zero-pads the one-based repetition number: r=0 gives "[01]", r=8 gives "[09]", r=9 gives "[10]".
if (r<9) {
aux+="[0"+(r+1)+"]";
} else {
aux+="["+(r+1)+"]";
}



// Per-repetition line: PEM vs MCEM, PEM vs INI, MCEM vs INI, separated by "||".
aux+=resPvsM[r]+"||"+resPvsC[r]+"||"+resMvsC[r];


                               		System.out.println("   " + aux);

                                	pw.println(aux);
                                }
					// Summary uses single "|" separators, with mean then standard deviation for
					// each of the three measures.
					String aux = "[--]"+mean(resPvsM)+"|"+stddev(resPvsM)+"|"+mean(resPvsC)+"|"+stddev(resPvsC)+"|"+mean(resMvsC)+"|"+stddev(resMvsC);
                                System.out.println("   " + aux);

                                pw.println(aux);
                } catch (Exception e) {
			System.out.println(e);
		} finally {
			// Closing the FileWriter under pw flushes what pw wrote and closes the file.
			try {
				if (null != fichero)
					fichero.close();
			} catch (Exception e2) {
				System.out.println(e2);
			}
		}
	} // main


	/**
	 *  Functions for mean and std. dev
	 **/

	private static double mean(double[] r){
		// An empty array gives 0.0/0, which is NaN.
		double res = 0.0;
		for(int i = 0; i < r.length; i++)
			res += r[i];
		return (res/(double)r.length);
	}
	
	/**
	 * Population deviation, dividing by n: {1,3} has mean 2, squared sum 2, 2/2 = 1, so the result
	 * is 1.
	 */
	private static double stddev(double[] r){
		double mean = mean(r), res = 0.0;
		for(int i = 0; i < r.length; i++)
			res += (r[i]-mean)*(r[i]-mean);
		return Math.sqrt(res/(double)r.length);
	}

	/**
	 * Integer division truncates: {1,2} gives 1. An empty array throws ArithmeticException.
	 */
	private static long mean(long[] r){
		long res = 0;
		for(int i = 0; i < r.length; i++)
			res += r[i];
		return (res/r.length);
	}
	
	/**
	 * The division is done in long before sqrt: {1,2} has mean 1, squared sum 1, and 1/2 = 0, so
	 * the result is 0.
	 */
	private static long stddev(long[] r){
		long mean = mean(r), res = 0;
		for(int i = 0; i < r.length; i++)
			res += (r[i]-mean)*(r[i]-mean);
		return (long)Math.sqrt(res/(long)r.length);
	}

	/**
	 *  Shows the process's error
	 **/
	private static void error(String errorMsg){
		// An empty message prints the USE header in place of ERROR. Both paths print the same
		// usage text and exit with status 0.
		System.out.println();
		if(!errorMsg.equals("")){
			System.out.println(" ----------------- ERROR -----------------");
			System.out.println();
			System.out.println("Message: " + errorMsg);
			System.out.println();
		}
		else {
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
	 * Returns the comma-separated integers after the first 7 characters of the first matching
	 * line: with key "classes", the line "classes1,2,3" gives {1,2,3}. It returns null when the
	 * file does not exist or no line matches, and a non-integer item throws NumberFormatException.
	 */
	private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException {
		File archivo = new File(file);
		if(!archivo.exists()) return null;
		FileReader fr = new FileReader(archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea;
		int [] res = null;
		while((linea = br.readLine()) != null) {
			// Only the first 7 characters are compared, so clave must be 7 characters long to
			// match. A line shorter than 7 is skipped.
			if(linea.length() < 7 || linea.substring(0, 7).compareToIgnoreCase(clave) != 0) continue;
			String [] lista = linea.substring(7).split(",");
			res = new int[lista.length];
			for(int i = 0; i < res.length; i++)
				res[i] = Integer.parseInt(lista[i]);
			break;
		}
		fr.close();
		return res;
	}

} // prueba
