/*
 * Runs repeated k-fold evaluation of one Bayesian network classifier trained by one EM variant on
 * bagged data. Options are parsed into static fields, and any bad option ends the program through
 * error. The dataset is loaded with its class index, and attributes are removed or discretized as
 * listed in an optional format file. Each repetition writes its accuracy as a tagged line such as
 * "[01]87.3". A final "[--]" line holds the mean, the standard deviation and the average
 * milliseconds per repetition; this is the layout CreateTablesMB parses.
 */
package TeldaTor;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.millp.ICMILlpPpMCEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICMB;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.evaluation.supervised.ICMILlpSDClassifierEvaluator;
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

public class MILlpSeveralMethods {
	


	/**
	 * Loaded once in main; every repetition builds a new ICDataMILlp from it.
	 */
	static ICDataMILlp 		_data;

	/**
	 * Display names used by printDates, indexed by _model.
	 */
	static String 				_models[]={"NB","TAN","KDB","MB"};
	static String 				_methods[]={"PEM","NPEM","MCEM","PMEM"};

	static String 				_path="/Users/jdoe/Desktop/121221/NB_1000_3/1/";
	static String 				_dataset="dataset_size_1000_1.arff";
	static String 				_format="dataset.frmt";
	static String 				_out="NB_1000_3_1_MB_PMEM_3_0.0.resout";
	
	/**
	 * Classifier choice: 0 is NB, 1 is TAN, 2 is kDB, and any other value is MB.
	 */
	static int 					_model=3;
	/**
	 * EM choice: 1 is PEM, 2 is MCEM, 3 is ICMILlpPpMCEM, and any other value keeps NPEM.
	 */
	static int 					_method=3;
	/**
	 * Passed to ICkDB; no option changes it.
	 */
	static int 					_k=2;
	static int 					_mi=3;
	static double 				_entropy=0;
	/**
	 * One-element array passed to ICDataMILlp; -c overwrites element 0.
	 */
	static int []			 	_cindex={30};

	static int 					_kCV=5;
	static int 					_rep=10;
	/**
	 * _burnIn and _samples reach only the MCEM and PpMCEM learners.
	 */
	static int 					_burnIn=1000;
	static int 					_samples=10000;
	static int 					_maxIt=200;
	static int					_maxParamIt=200;
	static double 				_threshold=0.001;
	

	/*******************************************************************************/

	public static void main(String[] args) throws ICParserException, ICParameterException {

		// Each option consumes the next argument as its value, so an option given last throws
		// ArrayIndexOutOfBoundsException. An unknown option reaches error, which exits the
		// program.
		for (int i=0;i<args.length;i++){

			if (args[i].compareToIgnoreCase("-md")==0){
				i++;
				if (args[i].compareToIgnoreCase("nb")==0)
					_model=0;
				else if (args[i].compareToIgnoreCase("tan")==0)
					_model=1;
				else if (args[i].compareToIgnoreCase("kdb")==0)
					_model=2;
				else if (args[i].compareToIgnoreCase("mb")==0)
					_model=3;
				else
					error("Invalid Bayesian classifier.");
				// Every recognised option ends with continue; otherwise control would fall through
				// to the unknown-parameter error.
				continue;
			}

			if (args[i].compareToIgnoreCase("-mt")==0){
				i++;
				if (args[i].compareToIgnoreCase("npem")==0)
					_method=0;
				else if (args[i].compareToIgnoreCase("pem")==0)
					_method=1;
				else if (args[i].compareToIgnoreCase("mcem")==0)
					_method=2;
				else if (args[i].compareToIgnoreCase("pmem")==0)
					_method=3;
				else
					error("Unknown method.");
				continue;
			}

			if (args[i].compareToIgnoreCase("-mi")==0){
				i++;
				_mi=Integer.parseInt(args[i]);
				// A bag size below 2 is rejected.
				if (_mi<2)
					error("Invalid number of bag size.");
				continue;
			}

			if (args[i].compareToIgnoreCase("-ent")==0){
				i++;
				_entropy=Double.parseDouble(args[i]);
				if ((_entropy<0)||(_entropy>1))
					error("Invalid entropy.");
				continue;
			}

			if (args[i].compareToIgnoreCase("-c")==0){
				_cindex[0]=Integer.parseInt(args[++i]);
				if (_cindex[0]<0)
					error("Invalid class index.");
				continue;
			}

			if (args[i].compareToIgnoreCase("-in")==0){
				// The format file name is the input name plus ".frmt"; for example, -in data.arff
				// gives data.arff.frmt.
				_dataset=args[++i];
				_format=args[i]+".frmt";
				continue;
			}

			if (args[i].compareToIgnoreCase("-out")==0){
				_out=args[++i];
				continue;
			}

			if (args[i].compareToIgnoreCase("-path")==0){
				_path=args[++i];
				continue;
			}

			if (args[i].compareToIgnoreCase("-k")==0){
				_kCV=Integer.parseInt(args[++i]);
				if (_kCV<0)
					error("Invalid number of folds (k) for CV.");
				continue;
			}

			if (args[i].compareToIgnoreCase("-r")==0){
				_rep=Integer.parseInt(args[++i]);
				if (_rep<0)
					error("Invalid number of repetitions.");
				continue;
			}
			
			if (args[i].compareToIgnoreCase("-maxItS")==0){
				_maxIt=Integer.parseInt(args[++i]);
				if (_maxIt<0)
					error("Invalid maximum number of iterations for Structural convergence.");
				continue;
			}
			
			if (args[i].compareToIgnoreCase("-maxItP")==0){
				_maxParamIt=Integer.parseInt(args[++i]);
				if (_maxParamIt<0)
					error("Invalid maximum number of iterations for Parametric convergence.");
				continue;
			}
			
			if (args[i].compareToIgnoreCase("-th")==0){
				_threshold=Double.parseDouble(args[++i]);
				if ((_threshold<0)||(_threshold>1))
					error("Invalid threshold for parametric convergence.");
				continue;
			}
			
			if (args[i].compareToIgnoreCase("-burnin")==0){
				_burnIn=Integer.parseInt(args[++i]);
				if (_burnIn<0)
					error("Invalid burn-in for MCMC.");
				continue;
			}

			if (args[i].compareToIgnoreCase("-samples")==0){
				_samples=Integer.parseInt(args[++i]);
				if (_samples<0)
					error("Invalid number of samples for MCMC.");
				continue;
			}

			error("Unknown parameter: "+args[i]);

		}

		FileWriter fichero = null;
		PrintWriter pw = null;
		try
		{
			// The output file is opened before the data loads. If a later step throws, the file
			// keeps only the lines written so far and has no "[--]" line, so CreateTablesMB treats
			// it as incomplete.
			fichero = new FileWriter(_path+_out);
			pw = new PrintWriter(fichero);

			_data=new ICDataMILlp(_path+_dataset,_cindex);
			ICBNC classifier;

			if (_model==0)
				classifier=new ICNaiveBayes();
			else if (_model==1)
				classifier=new ICTAN();
			else if (_model==2)
				classifier=new ICkDB(_k);
			else
				classifier=new ICMB();
			
			// Built first as the default, then replaced when _method is 1, 2 or 3.
			ICMILlpEM em=new ICMILlpNPEM(classifier,_threshold,_maxIt,_maxParamIt);
			if (_method==1)
				em=new ICMILlpPEM(classifier,_threshold,_maxIt,_maxParamIt);
			else if (_method==2)
				em=new ICMILlpMCEM(classifier,_threshold,_maxIt,_maxParamIt,_burnIn,_samples);
			else if (_method==3)
				em=new ICMILlpPpMCEM(classifier,_threshold,_maxIt,_maxParamIt,_burnIn,_samples,1);


			
			

			//Prepare for the proportion splitter
			ICBagSplitterConstantEntropy split=new ICBagSplitterConstantEntropy(0,_mi,_entropy);
			//Remove unused variables
			int []toDel=getVarsTo(_path+_format,"[delet]");
			if (toDel!=null) _data.removeAttributes(toDel);
			//Prepare discretizers
			ICFreqDiscretizer discr=null;
			// Discretization is set up only when the format file has a "[discr]" line.
			int []toDiscr=getVarsTo(_path+_format,"[discr]");
			if (toDiscr!=null)
				discr=new ICFreqDiscretizer(_data,toDiscr,3,false);

			double []resLLP=new double[_rep];

			//Time
			Date act=new Date(System.currentTimeMillis());
			
			for (int r=0;r<_rep;r++) {
				//Evaluate
				ICMILlpKFold kfold=new ICMILlpKFold(_kCV,true,new ICDataMILlp(_data));
				
				ICMILlpSDClassifierEvaluator eval=new ICMILlpSDClassifierEvaluator(kfold.getData(),em,kfold,split,0);

				eval.evaluate();
				// Accuracy is scaled to a percentage; for example, 0.873 becomes 87.3.
				resLLP[r]=eval.accuracy()*100;

				// The tag is zero-padded so that it has 4 characters for r from 0 to 98, which is
				// the width CreateTablesMB strips; r=0 gives "[01]" and r=9 gives "[10]".
				String aux="";
				if (r<9)
					aux=aux+"[0"+(r+1)+"]";
				else
					aux=aux+"["+(r+1)+"]";
				aux=aux+resLLP[r];
				System.out.println("   "+aux);
				pw.println(aux);
			}//end-for r

			// Elapsed milliseconds are divided by _rep with long division below; for example,
			// 12345 ms over 10 repetitions prints 1234.
			long temps=System.currentTimeMillis()-act.getTime();

			// This summary line is the completion marker that CreateTablesMB looks for.
			pw.println("[--]"+mean(resLLP)+"|"+stddev(resLLP)+"|"+temps/_rep);

		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		finally
		{
			try
			{
				if (null != fichero)
					fichero.close();
			}
			catch (Exception e2)
			{
				System.out.println(e2);
			}
		}

	}


	/*******************************************************************************/

	private static double mean(double[] r) {
		// Plain mean over all entries; an empty array gives 0/0.0 = NaN.
		double res=0;
		for (int i=0;i<r.length;i++)
			res+=r[i];
		return res/(double)r.length;
	}

	private static double stddev(double[] r) {
		// Population deviation: the sum of squares is divided by the length, not by length-1.
		double mean=mean(r);
		double res=0;
		for (int i=0;i<r.length;i++)
			res+=(r[i]-mean)*(r[i]-mean);
		return Math.sqrt(res/(double)r.length);
	}

	private static long mean(long[] r) {
		// Integer division truncates, so {3, 4} gives 3; an empty array throws
		// ArithmeticException.
		long res=0;
		for (int i=0;i<r.length;i++)
			res+=r[i];
		return res/r.length;
	}

	private static long stddev(long[] r) {
		// Truncation happens at both the mean and the variance step; for example, {3, 4} gives
		// mean 3 and variance 1/2 = 0, so the result is 0.
		long mean=mean(r);
		long res=0;
		for (int i=0;i<r.length;i++)
			res+=(r[i]-mean)*(r[i]-mean);
		return (long)Math.sqrt(res/r.length);
	}


	/*******************************************************************************/

	private static void printDates() {
		System.out.println();
		System.out.println(" ----------------- SUMMARY -----------------");
		System.out.println();
		System.out.println("* Files:");
		System.out.println();
		// Drops the last five characters of the dataset name, so "x.arff" prints as "x"; a name
		// shorter than five characters throws.
		System.out.println(" -in   : "+_dataset.substring(0, _dataset.length()-5)+" (default: dataset)");
		System.out.println();
		System.out.println(" -out  : "+_out+" (default: output.txt)");
		System.out.println();
		System.out.println(" -path : "+_path+" (default: ./)");
		System.out.println();
		System.out.println(" -c    : "+_cindex[0]+" (default: 30)");
		System.out.println();
		System.out.println();
		System.out.println("* Method: ");
		System.out.println();
		System.out.println(" -mt  : "+_methods[_method]+" (default: PEM)");
		System.out.println();		
		System.out.println(" -md  : "+_models[_model]+" (default: NB)");
		System.out.println();
		System.out.println(" -mi  : "+_mi+" (default: 10)");
		System.out.println();
		System.out.println(" -ent : "+_entropy+" (default: 0.25)");
		System.out.println();
		System.out.println();
		System.out.println("* Structural EM convergence:");
		System.out.println();
		System.out.println(" -maxItS : "+_maxIt+" (default: 200)");
		System.out.println();
		System.out.println(" -maxItP : "+_maxParamIt+" (default: 200)");
		System.out.println();
		System.out.println(" -th     : "+_threshold+" (default: 0.001)");
		System.out.println();
		System.out.println();
		System.out.println("* Validation, r times k-fold CV:");
		System.out.println();
		System.out.println(" -k : "+_kCV+" (default: 5)");
		System.out.println();		
		System.out.println(" -r : "+_rep+" (default 10)");
		System.out.println();
		if (_method==2){
			System.out.println();
			System.out.println("* Parameters of MCEM:");
			System.out.println();
			System.out.println(" -burnin  : "+_burnIn+" (default 100)");
			System.out.println();
			System.out.println(" -samples : "+_samples+" (default 1000)");
		}
		System.out.println();
		System.out.println(" -----------------------------------------");
		System.out.println();
	}
	
	/*******************************************************************************/
	
	private static void error(String errorMsg) {

		// A non-empty message prints the ERROR header with the message, and an empty one prints
		// the USE header; both then print the usage text.
		System.out.println();
		if (!errorMsg.equals("")) {
			System.out.println(" ----------------- ERROR -----------------");
			System.out.println();
			System.out.println("Message: " + errorMsg);
			System.out.println();}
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
		// Ends the JVM with status 0 whether or not there was an error.
		System.exit(0);
	}

	/*******************************************************************************/

	private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException {

		// A missing file yields null, and callers then skip that step.
		File archivo = new File (file);
		if (!archivo.exists()) return null;

		FileReader fr = new FileReader (archivo);
		BufferedReader br = new BufferedReader(fr);

		int []res=null;
		String linea;
		while((linea=br.readLine())!=null) 
			if (linea.length()>=7 && linea.substring(0, 7).compareToIgnoreCase(clave)==0){
				String []lista=linea.substring(7).split(",");
				res=new int[lista.length];
				for (int i=0;i<res.length;i++)
					res[i]=Integer.parseInt(lista[i]);
				break;
			}

		fr.close(); 
		return res;
	}

}
