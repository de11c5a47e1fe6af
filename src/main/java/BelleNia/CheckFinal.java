/*
 * Writes a shell script of the SelneVo.jar runs whose result files are still missing, for one of
 * two experiment series chosen by the single argument. The argument first narrows one of the
 * shared static grids. Five nested loops then walk each repetition, learning model, method, bag
 * size and entropy, and test whether the expected result file exists in that repetition's folder.
 */
package BelleNia;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CheckFinal {
	static String[] _prueba = {"bs", "entr"};
	static String[] _learnModels = {"NB", "TAN", "KDB"};
	static String[] _methods = {"PEM", "NPEM", "MCEM"};
	static int[] _mi = {3, 7, 10, 15, 20};
	static int[] _rep = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	static double[] _entr = {0, 0.2, 0.4, 0.6, 0.8};

	static String _path = "/Users/researcher/Desktop/time_consuming/";

	public static void main(String args[]) throws IOException {
		FileWriter fichero = null;
		PrintWriter pw = null;
		String dir = "";
		
		// Any argument count other than one, or an argument other than "bs" or "entr" (case
		// ignored), returns before any file is created. "bs" pins entropy to 0.4 and keeps every
		// bag size; "entr" pins bag size to 10 and keeps every entropy.
		if(args.length == 1){
			if(args[0].compareToIgnoreCase(_prueba[0]) == 0){
				_entr = new double[1];
				_entr[0] = 0.4;
			}
			else if(args[0].compareToIgnoreCase(_prueba[1]) == 0){
				_mi = new int[1];
				_mi[0] = 10;
			}
			else 
				return;

			

			try {
				fichero = new FileWriter(_path + "lanzador_faltan_" + args[0] + ".sh");
				pw = new PrintWriter(fichero);
				
				pw.println("# Script para encolar los procesos");
				pw.println("#!/bin/bash\n\n");
				
				for(int l = 0; l < _rep.length; l++){
					
					for (int m = 0; m < _learnModels.length; m++){

						for (int n = 0; n < _methods.length; n++){

							for (int o = 0; o < _mi.length; o++){

								for (int p = 0; p < _entr.length; p++){
									dir = _path + _rep[l] + "/";
									// Example: argument "entr", NPEM, TAN, bag size 10 and entropy
									// 0 give "entr_NPEM_TAN_10_0.0", because a double 0 prints as
									// 0.0.
									String nom = args[0] + "_" + _methods[n] + "_"	+ _learnModels[m] + "_" + _mi[o] + "_" + _entr[p];

									File f = new File(dir + nom + ".resout");

									// Only absent outputs become commands, so the script reruns
									// just the work that has not produced a result.
									if (!f.exists()){
										
										pw.println("java -jar SelneVo.jar -m " + _learnModels[m] + " -mt " + _methods[n] + " -mi " + _mi[o] + " -e " + _entr[p] + " -i dataset_size_100_1.arff -p " + dir + " -o " + nom + ".resout");
										System.out.println("FALTA: " + _rep[l] + nom);
									}// if

								}// for p

							}// for o

						}// for n

					}// for m
					
				}// for l
				
			}
			catch (Exception e) {
				System.out.println(e);
			} finally {
				try {
					// nuevamente aprovechamos el finally para 
					// asegurarnos que se cierra el fichero.
					if (null != fichero)
						fichero.close();
				} catch (Exception e2) {
					System.out.println(e2);
				}
			}
		}
		
	}
}
