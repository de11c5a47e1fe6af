/*
 * Runs repeated k-fold cross-validation of an EM-based crowd-learning classifier on data with
 * several class variables and annotator labels, and writes the results to a text file. main first
 * parses options into static fields, where any bad value calls error, which ends the JVM. It then
 * reads the class, delete and discretize lists from the format file through getVarsTo, builds the
 * data and the EM learner, and evaluates it _rep times. Each repetition writes "[NN]accuracy", one
 * row of weights per annotator, a blank line and one 2×2 confusion matrix per class variable. At
 * the end it writes the mean accuracy and the averaged weights and matrices.
 */
package VelviNix;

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
	static ICDataCrowds _data;
	
	static String _path = "/Users/researcher/Desktop/MLdatasets/emotions/";
	
	static String _dataset = "emotions.arff";
	/**
	 * _dataset, _annotators, _format and _out are file names relative to _path, and they are used
	 * whenever -i, -a or -o is absent.
	 */
	static String _annotators = "annots/emotions_annot_controlado_0.1_2_1.arff"; 
	static String _format = "emotions.frmt";
	static String _out = "results/emotions_annot_controlado_0.1_1.resout";
	/**
	 * These defaults are replaced by the "[class]" entry of the format file once the files are
	 * read; -c replaces the first of them.
	 */
	static int[] _cindex = {72, 73, 74, 75, 76, 77};
	static boolean _cindexGiven = false;

	/**
	 * Set only by -imp.
	 */
	static ICEMCrowdsMD.ICEMImputation _imp;
	static boolean _consensus = false; // Compensa el consenso en la imputación
	static boolean _weights = false;

	static int _kCV = 5;// Para el k-CV
	static int _rep = 10; // Para repetir el k-CV
	static int _maxIt = 200; // Para el structural EM
	static int _maxParamIt = 200; // Para el EM paramétrico
	static double _threshold = 0.001; // Para el EM paramétrico

	
	public static void main(String[] args) throws ICParserException, ICParameterException {
		// Option names match case-insensitively, and options that take a value consume the next
		// argument through ++i.
		for(int i = 0; i < args.length; i++){
			if(args[i].compareToIgnoreCase("-c") == 0){
				// Only the first class index is replaced, and _cindexGiven lets that value survive
				// when the format file's list is loaded later.
				_cindex[0] = Integer.parseInt(args[++i]);
				_cindexGiven = true;
				if(_cindex[0] < 0){
					error("Invalid class index.");
				}
			}
			else
			if(args[i].compareToIgnoreCase("-i") == 0){
				// One base name serves both files, so "-i emotions" gives emotions.arff and
				// emotions.frmt.
				_dataset = args[++i] + ".arff";
				_format = args[i] + ".frmt";
			}
			else
			if(args[i].compareToIgnoreCase("-a") == 0){
				_annotators = args[++i] + ".arff";
			}
			else
			if(args[i].compareToIgnoreCase("-o") == 0){
				_out = args[++i] + ".resout";
			}
			else
			if(args[i].compareToIgnoreCase("-p") == 0){
				// _path is joined by plain concatenation, so it needs a trailing separator, as in
				// "./".
				_path = args[++i];
			}
			else
			if(args[i].compareToIgnoreCase("-k") == 0){
				_kCV = Integer.parseInt(args[++i]);
				if(_kCV < 0){
					error("Invalid number of folds (k) for CV.");
				}
			}
			else
			if(args[i].compareToIgnoreCase("-imp") == 0){
				if(args[++i].compareToIgnoreCase("max") == 0) _imp = ICEMCrowdsMD.ICEMImputation.max;
				else
				if(args[i].compareToIgnoreCase("joint") == 0) _imp = ICEMCrowdsMD.ICEMImputation.joint;
				else error("Error: unknown imputation method.");
			}
			else
			if(args[i].compareToIgnoreCase("-cons") == 0){
				_consensus = true;
			}
			else
			if(args[i].compareToIgnoreCase("-w") == 0){
				_weights = true;
			}
			else
			if(args[i].compareToIgnoreCase("-r") == 0){
				_rep = Integer.parseInt(args[++i]);
				if(_rep < 0){
					error("Invalid number of repetitions.");
				}
			}
			else
			if(args[i].compareToIgnoreCase("-maxItS") == 0){
				_maxIt = Integer.parseInt(args[++i]);
				if(_maxIt < 0){
					error("Invalid maximum number of iterations for Structural convergence.");
				}
			}
			else
			if(args[i].compareToIgnoreCase("-maxItP") == 0){
				_maxParamIt = Integer.parseInt(args[++i]);
				if(_maxParamIt < 0){
					error("Invalid maximum number of iterations for Parametric convergence.");
				}
			}
			else
			if(args[i].compareToIgnoreCase("-th") == 0){
				_threshold = Double.parseDouble(args[++i]);
				// The threshold must lie in [0,1].
				if(_threshold < 0 || _threshold > 1){
					error("Invalid threshold for parametric convergence.");
				}
			}
			else{
				error("Unknown parameter: " + args[i]);
			}
		}

		
		FileWriter fichero = null;
		PrintWriter pw = null;
		
		try{
			// The output file is opened before any data is read, so it exists even when a later
			// step fails.
			fichero = new FileWriter(_path + _out);
			pw = new PrintWriter(fichero);
			
			// Rellenamos de info los datos y la parte SelneVo
			int[] fileClasses = CrowdsPrueba.getVarsTo(_path+_format,"[class]");
			if(fileClasses != null){
				if(_cindexGiven) fileClasses[0] = _cindex[0];
				_cindex = fileClasses;
			}
			ArrayList<Integer> classes = new ArrayList<Integer>();
			for(int i = 0; i < _cindex.length; i++) classes.add(_cindex[i]);
			
			_data = new ICDataCrowds(_path + _dataset, _path + _annotators,classes);
			
			ICMDBNC classifier;
			classifier = new ICMDAdHocCrowds(3, null);
			
			ICEMCrowdsMD em = new ICEMCrowdsMD(classifier, _imp, _threshold, _maxIt, _maxParamIt);
			
			em.setCompensateConsensus(_consensus);
			
			// Elimina los atributos referidos en el formato 
			int[] toDel = CrowdsPrueba.getVarsTo(_path+_format,"[delet]");
			// Removing attributes can shift positions, so the class indexes are read back from the
			// data instead of being reused from _cindex.
			if(toDel != null) _data.removeAttributes(toDel);
			_cindex = _data.getClassIndexes().stream().mapToInt(Integer::intValue).toArray();
			
			// Discretizador por si hiciese falta
			int[] toDiscr = null;
			ICFreqDiscretizer discr = null;
			toDiscr = CrowdsPrueba.getVarsTo(_path+_format,"[discr]");
			// The discretizer exists only when the format file has a [discr] line; otherwise null
			// is passed to every evaluator.
			if(toDiscr != null) discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
			
			// weights and iCM hold sums over all repetitions, with weights indexed by annotator
			// and class variable; they are divided by _rep when written. iCM assumes a 2×2 matrix
			// for each class variable.
			double[][] weights = new double[_data.numAnnotators()][_cindex.length];
			double[] gAcc = new double[_rep]; 
			double[][][] iCM = new double[_cindex.length][2][2]; 

			double[][] cM;			

			
			for(int r = 0; r < _rep; r++){
				// A new fold split and a fresh copy of the data are made each repetition, so _data
				// itself is reused unchanged.
				ICKFold kfold = new ICKFold(_kCV,false, _data);
				ICMDCrowdsContVarsClassifierEvaluator eval;
				eval = new ICMDCrowdsContVarsClassifierEvaluator(new ICDataCrowds(_data), em,kfold,discr);
				eval.evaluate();
				
				// Pads the label to two digits: r = 0 prints "[01]", r = 9 prints "[10]".
				if(r < 9) pw.print("[0" + (r + 1) + "]");
				else pw.print("[" + (r + 1) + "]");
				
				gAcc[r] = eval.accuracy();
				pw.println(gAcc[r]);
				
				
				// weights
				double[][] we = eval.getWeights();
				boolean si;
				
				// si puts "|" before every value except the first in a row, giving for example
				// "0.8|0.6".
				for(int a = 0; a < weights.length; a++){
					si = false;
					for(int c = 0; c < weights[a].length; c++){		
						if(si) pw.print("|");
						si = true;
						
						pw.print(we[a][c]);
						weights[a][c] += we[a][c];
					}
					pw.println();
				}
				
				pw.println();
				
				for(int c = 0; c < _cindex.length; c++){
					cM = eval.confusionMatrix(_cindex[c]);
					
					for(int i = 0; i < 2; i++){
						si = false;
						for(int j = 0; j < 2; j++){
							if(si) pw.print("|");
							si = true;
							
							pw.print(cM[i][j]);
							iCM[c][i][j] += cM[i][j];
						}			
						pw.println();
					}
				}
			}
			
			// mean returns the average of the per-repetition accuracies.
			pw.println("[--]" + mean(gAcc));
			
			// weights
			for(int a = 0; a < weights.length; a++){
				boolean si = false;
				for(int c = 0; c < weights[a].length; c++){		
					if(si) pw.print("|");
					si = true;
					
					// With _rep = 0 the loops above never run, and this division yields NaN.
					pw.print(weights[a][c]/_rep);
				}
				pw.println();
			}
			
			pw.println();
			
			for(int c = 0; c < _cindex.length; c++){
				
				for(int i = 0; i < 2; i++){
					boolean si = false;
					for(int j = 0; j < 2; j++){
						if(si) pw.print("|");
						si = true;
						
						pw.print(iCM[c][i][j]/_rep);
					}			
					pw.println();
				}
			}
			
			
			
			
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
	
	/**
	 * An empty array gives 0/0, which is NaN.
	 */
	private static double mean(double[] r){
		double res = 0;
		for(int i = 0; i < r.length; i++){
			res += r[i];
		}
		return res / r.length;
	}
	
	/**
	 * Error function: prints the message and the usage, then exits.
	 */
	private static void error(String errorMsg){
		
		System.out.println( );
		
		// An empty message switches the header from ERROR to USE, and the usage text follows in
		// both cases.
		if(!errorMsg.equals("")){
			
			System.out.println(" ----------------- ERROR -----------------");
			System.out.println( );
			
			System.out.println( "Message: " + errorMsg);
			
			System.out.println( );
			
		}
		else{
			System.out.println(" ------------------ USE ------------------");
			System.out.println( );
		}
		
		System.out.println("How to use: " );
		System.out.println( );
		System.out.println(" > java -jar PEMmillp.jar [options] -in dataset -c 30");
		System.out.println( );
		System.out.println("Options:" );
		System.out.println( );
		System.out.println("* Files:" );
		System.out.println( );
		System.out.println(" -in   : File name of the input dataset. Eg. usage: -in dataset");
		System.out.println( );
		System.out.println(" -out  : Output file name. Eg. usage: -out output.txt");
		System.out.println( );
		System.out.println(" -path : Path to the input file. Eg. usage: -path /home/example/experiments/");
		System.out.println( );
		System.out.println(" -c    : Class index (integer). Index of the class variable (index of the first variable: 0). Eg. usage: -c 15");
		System.out.println( );
		System.out.println( );
		System.out.println("* Method: " );
		System.out.println( );
		System.out.println(" -mt  : Version of the method. Eg. usage: -mt PEM");
		System.out.println("        PEM  : Probabilistic version.");
		System.out.println("        NPEM : Non probabilistic version.");
		System.out.println("        MCEM : MCMC-based version.");
		System.out.println( );
		System.out.println(" -md  : Bayesian Network model or classifier. Eg. usage: -md NB");
		System.out.println("        NB  : Naive Bayes classifier");
		System.out.println("        TAN : Tree-augmented naive Bayes classifier");
		System.out.println("        KDB : k-dependence Bayesian classifier (k=2)");
		System.out.println( );
		System.out.println(" -mi  : Bag size (integer). Number of instances per bag. Eg. usage: -mi 10");
		System.out.println( );
		System.out.println(" -ent : Entropy (real [0,1]). Measure of the distribution of labels in the bags. Eg. usage: -ent 0.25");
		System.out.println( );
		System.out.println( );
		System.out.println("* Structural EM convergence:" );
		System.out.println( );
		System.out.println(" -maxItS : Maximum number of iterations for Structural convergence (integer). Eg. usage: -maxItS 200");
		System.out.println( );
		System.out.println(" -maxItP : Maximum number of iterations for Parametric convergence (integer). Eg. usage: -maxItP 200");
		System.out.println( );
		System.out.println(" -th     : Entropy (real [0,1]). threshold for parametric convergence. Eg. usage: -th 0.001");
		System.out.println( );
		System.out.println( );
		System.out.println("* Validation, r times k-fold CV:" );
		System.out.println( );
		System.out.println(" -k : Number of folds for Cross Validation (integer). Eg. usage: -k 5");
		System.out.println( );
		System.out.println(" -r : Number of repetitions of k-fold Cross Validation (integer). Eg. usage: -r 10");
		System.out.println( );
		System.out.println( );
		System.out.println("* Parameters of MCEM:" );
		System.out.println( );
		System.out.println(" -burnin  : Number of samples for burn-in in MCMC (integer). Eg. usage: -burnin 100");
		System.out.println( );
		System.out.println(" -samples : Number of samples for missing data estimation in MCMC (integer). Eg. usage: -samples 1000");
		System.out.println( );
		System.out.println(" -----------------------------------------");
		System.out.println( );
		
		
		// The process exits with status 0 both for errors and for usage.
		System.exit(0);
	}
	
	

	/**
	 * Reads the comma-separated variable indices listed after the 7-character key
	 * (e.g. "[class]") in the format file; null if the file or the key is missing.
	 */
	private static int[] getVarsTo(String path, String clave) throws FileNotFoundException, IOException {

		int[] res = null;
		File archivo = new File(path);
		if(!archivo.exists()) return res;

		FileReader fr = new FileReader(archivo);
		BufferedReader br = new BufferedReader(fr);

		String linea;

		while ((linea = br.readLine()) != null){
			// Only lines whose first seven characters equal the key, ignoring case, are used;
			// shorter lines are skipped, and the break keeps only the first match.
			if(linea.length() < 7 || linea.substring(0,7).compareToIgnoreCase(clave) != 0) continue;
			
			linea = linea.substring(7);
			// "[class]72,73" yields {72,73}, while a value with spaces such as " 73" makes
			// parseInt throw.
			String[] lista = linea.split(",");
			res = new int[lista.length];

			for(int i = 0; i < res.length; i++){
				res[i] = Integer.parseInt(lista[i]);
			}
			break;
		}

		fr.close();

		return res;
	}
}
