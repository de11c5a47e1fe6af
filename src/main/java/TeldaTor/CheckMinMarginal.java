/*
 * Writes a shell script that regenerates datasets whose class distribution is too unbalanced. For
 * each model, size, cardinality and dataset index from 10 up to _nDatasets, verProbsICData loads
 * the first sampled ARFF file and counts its class values. It returns true when the file is
 * missing or when some class frequency is below _threshold. For each of those directories, the
 * script echoes the directory and reruns the structure generator and then the sampler. verProbs
 * makes a similar test by reading a class probability row from a text file.
 */
package TeldaTor;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CheckMinMarginal {
	static String [] _models = {"MB"};
	static String [] _methods = {"PEM","NPEM","MCEM","PMEM"};
	/**
	 * This bound is exclusive. Because main starts at index 10, only indices 10 to 49 are checked.
	 */
	static int _nDatasets = 50;
	/**
	 * With cardinality 2, each class must hold at least 15 of every 100 instances.
	 */
	static double _threshold = 0.15; // Como mucho deben de existir un 85% de elementos de una clase.
	static int [] _card = {2};
	static int [] _m = {100,1000,5000};

	static String _JVM = "java";
	static String _structure = "StructureGenerator.jar";
	static String _dataset = "bnet.generator.sampler.jar";
	static String _path = "/Users/user/Desktop/121221";

	public static void main(String[] args) throws IOException {
		FileWriter fichero = null;
		PrintWriter pw = null;
		String aux = "";
		String x;

		try
		{
			fichero = new FileWriter(_path + "/rep_faltanb.sh");
			pw = new PrintWriter(fichero);
			pw.println("#!/bin/bash");

			for(int i=0;i<_models.length;i++)
				for(int j=0;j<_m.length;j++)
					for(int k=0;k<_card.length;k++)
						for(int l=10;l<_nDatasets;l++){
							// The check adds _path in front of aux, but the generated commands use
							// aux as a relative path.
							aux = _models[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
							if(verProbsICData(_path + "/" + aux + "dataset_size_" + _m[j] + "_1.arff")){
								x = "dataset";
								pw.println("echo generando " + aux);
								pw.println(_JVM + " -jar " + _structure + " -m " + _models[i] + " -n 30 -k 2 -ca " +_card[k] + " -p " + aux + " -o " + x);
								// The sampler reads the .dot and .arff files written by the line
								// above, so these two lines must stay in this order. It produces
								// one dataset of size _m[j].
								pw.println(_JVM + " -jar " + _dataset + " -str " + aux + x + ".dot -att " + aux + x + ".arff -o " + aux + x + " -sizes " + _m[j] + " -nDatasets " + 1);
							}
						}

		} catch (Exception e) {
			System.out.println(e);
		}finally{
			try {
				// Nuevamente aprovechamos el finally para
				// asegurarnos que se cierra el fichero.
				if( null != fichero )
					fichero.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}

	}

	/**
	 * Devuelve si No existe el archivo o si alguna probabilidad marginal de la clase
	 * es menor a _threshold.
	 */
	private static boolean verProbs(String name) throws FileNotFoundException, IOException{
		File archivo = new File(name);
		FileReader fr;
		BufferedReader br;
		String linea;
		boolean flag = false;
		double prob;
		int ant;
		int next;
		double tot;

		// A missing file counts as failing the test.
		if(!archivo.exists())
			return true;

		fr = new FileReader (archivo);
		br = new BufferedReader(fr);

		while( (linea=br.readLine())!=null){
			// The marker is 12 spaces followed by "<FOR>C<", 19 characters in all. Once it is
			// seen, the next line is parsed as the class probabilities.
			if(linea.length()>20 && linea.substring(0, 19).compareToIgnoreCase("            <FOR>C<")==0){
				flag = true;
				continue;
			}
			if(flag){
				// Drops a fixed 19-character prefix and 9-character suffix, which leaves
				// space-separated numbers.
				linea = linea.substring(19,linea.length()-9);
				ant = 0;
				tot = 0.0;
				// Reads card-1 values and checks each one, then infers the last value as 1 - tot.
				// With card 2 and the row "0.9 0.1", tot is 0.9 and 1 - 0.9 = 0.1, which is below
				// 0.15, so the method returns true. Each value read here must be followed by a
				// space.
				for(int i=_card[0]-1;i>0;i--){
					next = linea.indexOf(" ", ant);
					prob = Double.parseDouble(linea.substring(ant,next));
					tot += prob;
					if(prob<_threshold){
						System.out.println(name + ": menor!!!");
						System.out.println(linea);
						return true;
					}
					ant = next+1;
				}
				if(1-tot<_threshold){
					System.out.println(name + ": menor!!!");
					System.out.println(linea);
					return true;
				}
				// Only the first row after the marker is checked.
				break;
			}
		}

		// This is also returned when no marker line exists.
		return false;
	}

	private static boolean verProbsICData(String name) throws FileNotFoundException, IOException, ICParserException, ICParameterException{
		File archivo = new File(name);
		ICData data;
		int sze;
		double [] xclass;

		if(!archivo.exists())
			return true;

		data = new ICData(name);
		sze = data.numInstances();
		// The class is read from attribute index 30. The counts array is sized by that attribute's
		// cardinality, and each value is cast to int to index it.
		xclass = new double [data.attribute(30).getAttCardinality()];
		for(int i=0;i<sze;i++){
			xclass[(int)data.instance(i).getAttValue(30)]++;
		}

		for(int i=0;i<xclass.length;i++){
			// Example: 12 of 100 instances gives 0.12, which is below 0.15, so the method returns
			// true. With zero instances every ratio is NaN, no comparison holds, and it returns
			// false.
			if((xclass[i]/sze)<_threshold){
				System.out.println(name + ": menor!!!");
				System.out.println(xclass[i]/sze);
				return true;
			}
		}

		return false;
	}

}
