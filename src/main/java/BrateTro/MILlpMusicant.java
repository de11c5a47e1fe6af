/*
 * Runs one fixed experiment and prints a single number. It reads an ARFF dataset with its class at
 * attribute 34 and drops or frequency-discretizes any attributes listed in a companion .frmt file.
 * It then learns a naive Bayes model on the whole dataset and groups the instances into bags with
 * a constant-entropy splitter. Finally it runs an MCEM classifier over a copy of the bagged data
 * and prints the fraction of instances whose class value differs between the two datasets. All
 * settings are static fields that main overwrites before use.
 */
package BrateTro;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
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

public class MILlpMusicant {
	/**
	 * Short labels indexed by _model and _method, used only to build the output file name.
	 */
	static String[] _models  = {"NB","TAN","KDB"};
	static String[] _methods = {"NPEM","PEM","MCEM"};

	static String _output = null;
	static int _model = 0;
	static int _method = -1;
	static int _k = 2;
	static int _mi = 2;
	static double _entropy = 0.;
	
	static int _kCV = 5;
	static int _rep = 10;
	
	static ICDataMILlp _data;
	
	static String _path = "./";
	static String _input = "ionosphere.arff";
	static int [] _cindex = {34};
	
	static double _threshold = 0.0001;
	static int _maxIt = 200;
	static int _maxParamIt = 200;
	static int _burnIn = 100;
	static int _samples = 1000;
	static int _maxDepth = 5;
	
	public static void main(String[] args) throws ICParserException, 
	                                              ICParameterException {
		
		_input = "ionosphere";
		_path = "/Users/user/Desktop/musicant/"+_input+"/";
		_cindex[0] = 34;
		_method = 0;
		_model = 0;
		_mi = 30;
		_entropy = 0.4;
		// The model follows _model: 0 gives naive Bayes, 1 gives TAN, and any other value gives
		// kDB with _k.
		ICBNC model;
        if(_model==0)
        	model = new ICNaiveBayes();
        else if(_model==1)
        	model = new ICTAN();
        else
        	model = new ICkDB(_k);
		// With the values set above, the name is "ionosphere_NB_NPEM_30_0.4.resout", because
		// _models[0] is "NB", _methods[0] is "NPEM", and 0.4 prints as "0.4".
		if(_output==null)
			_output = _input + "_" + _models[_model] + "_" + _methods[_method] + "_" + _mi + "_" + _entropy + ".resout";
		
		FileWriter fichero = null;
		PrintWriter pw = null;
		try{
			_data = new ICDataMILlp(_path + _input +".arff",_cindex);
			// getVarsTo returns null when the .frmt file or its key is missing, so both
			// preprocessing steps are optional.
			int[] toDel = getVarsTo(_path+_input+".frmt","[delet]");
	        if(toDel!=null)
	        	_data.removeAttributes(toDel);
	        ICFreqDiscretizer discr = null;
	        // This runs after the deletion, so the discretizer is built on the already reduced
	        // _data.
	        int[] toDiscr = getVarsTo(_path+_input+".frmt","[discr]");
	        if(toDiscr!=null){
	        	discr = new ICFreqDiscretizer(_data,toDiscr,3,false);
	        }
	        if(discr!=null){
	        	discr.setReferenceData(_data);
	        	// The discretized result is cast back to ICDataMILlp; if the cast fails, the
	        	// ClassCastException is caught below like any other error.
	        	_data = (ICDataMILlp)discr.discretize(_data,true);
	        }
	        
	        // The model is learned on all instances before any bagging.
	        model.learn(_data);
	        
	        ICBagSplitter split;
	        split = new ICBagSplitterConstantEntropy(0,_mi,_entropy);
	        split.split(_data);
	        
	        // newData is built after the split; classify then runs on it, while _data stays the
	        // reference the loop below compares against.
	        ICDataMILlp newData = new ICDataMILlp(_data);
	        ICMILlpEM classifier;
	        classifier = new ICMILlpMCEM(model,_threshold,_maxIt,_maxParamIt,_burnIn,_samples);
	        classifier.classify(newData);
            // Fraction of instances whose class value changed after classification
            int cont=0;
            // Example: if 30 of 200 instances differ, 0.15 is printed; with zero instances,
            // 0.0/0.0 prints NaN.
            for(int i=0;i<_data.numInstances();i++){
            	if(_data.instance(i).getAttValue(_data.getClassIndexes().get(0))!=newData.instance(i).getAttValue(_data.getClassIndexes().get(0)))
            		cont++;
            }
            System.out.println((double)cont/(double)_data.numInstances());
		}
		catch(Exception e){
			// Any failure, including parse errors, is printed to standard output, and main returns
			// normally.
			System.out.println(e);
		}
		finally{
            try{                    
               if (null != fichero)
                  fichero.close();
            }
            catch (Exception e2){
               System.out.println(e2);
            }
         }
	}
	
	/**
	 * An empty array gives 0.0/0, which is NaN.
	 */
	private static double mean(double[] r){
		double res = 0.;
		for(int i=0;i<r.length;i++)
			res += r[i];
		return res/r.length;
	}
	
	/**
	 * Population form that divides by n, not n-1: for {1,3}, the mean is 2, the squared deviations
	 * sum to 2, and sqrt(2/2) = 1.
	 */
	private static double stddev(double[] r){
		double mean = mean(r);
		double res = 0.;
		for(int i=0;i<r.length;i++)
			res += (r[i] - mean)*(r[i] - mean);
		return Math.sqrt(res/r.length);
	}
	
	/**
	 * Integer division truncates, so {3,4} gives 3; an empty array throws ArithmeticException.
	 */
	private static long mean(long[] r){
		long res = 0;
		for(int i=0;i<r.length;i++)
			res += r[i];
		return res/(long)r.length;
	}
	
	/**
	 * The sum of squares is divided as a long before the square root, so the fraction is dropped
	 * first.
	 */
	private static long stddev(long[] r){
		long mean = mean(r);
		long res = 0;
		for(int i=0;i<r.length;i++)
			res += (r[i] - mean)*(r[i] - mean);
		return (long)Math.sqrt(res/r.length);
	}
	
	// Returns the comma-separated indices following the 7-character key in the format file, or null if absent
	private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException{
		File archivo = new File(file);
        if(!archivo.exists())
        	return null;
        FileReader fr = new FileReader(archivo);
        BufferedReader br = new BufferedReader(fr);
        String linea;
        String[] lista;
        int[] res = null;
        while((linea=br.readLine())!=null){
        	if(linea.length()>=7 && linea.substring(0,7).compareToIgnoreCase(clave)==0){
        		lista = linea.substring(7).split(",");
        		res = new int[lista.length];
        		for(int i=0;i<res.length;i++)
        			res[i] = Integer.parseInt(lista[i]);
        		break;
        	}
        }
        fr.close();
        return res;
	}

}
