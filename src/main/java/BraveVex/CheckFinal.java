/*
 * Scans a results folder for missing experiment outputs and writes a shell script that re-launches
 * each missing run. The single argument must match one of the three dataset names, ignoring case,
 * and picks the subfolder; any other argument, or any other argument count, ends the program
 * without writing anything. For every combination of model, method, bag size and entropy value it
 * builds a name such as KDB_MCEM_5_25. When the matching .resout file is absent, it writes a java
 * -jar command with those options to the script and prints the name to the console.
 */
package BraveVex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CheckFinal {
    /** Nombres de los conjuntos de datos */
    static String[] _prueba = {"WBC","ionosphere","dermatology"};
    static String[] _learnModels = {"NB","TAN","KDB"};
    static String[] _methods = {"PEM","NPEM","MCEM"};
    static int[] _mi = {2,5,10,20};
    static int[] _rep = {0,1,2,3,4,5,6,7,8,9};
    static int[] _entr = {0,25,50,100,200,500,2000};
    
    
    /**
     * Always ends with a separator, so the dataset name and file names can be appended directly.
     */
    static String _path = "/Users/user/Desktop/comparaciones/musicant/";
    
 
    public static void main(String[] args) throws IOException {
	FileWriter fichero = null;
	PrintWriter pw = null;
	String baseDir = "";

	if(args.length == 1){
	    if(args[0].compareToIgnoreCase(_prueba[0]) == 0)
		_path = _path + _prueba[0] + "/";
	    else if(args[0].compareToIgnoreCase(_prueba[1]) == 0)
		_path = _path + _prueba[1] + "/";
	    else if(args[0].compareToIgnoreCase(_prueba[2]) == 0)
		_path = _path + _prueba[2] + "/";
	    else return;

	    try {
		
		// The script is written inside the dataset folder and is named after the argument as
		// typed, not after the matched entry of _prueba.
		fichero = new FileWriter(_path + "lanzador_faltan_" + args[0] + ".sh");
		pw = new PrintWriter(fichero);
		pw.println("# Script para encolar los procesos");
		pw.println("#!/bin/bash\n\n");

		for(int m = 0; m < _learnModels.length; m++)
		    for(int n = 0; n < _methods.length; n++)
			for(int o = 0; o < _mi.length; o++){
			    // Los bags de mas de 15 solo se prueban con MCEM
			    if(_mi[o] > 15 && n != 2){
				break;
			    }
			    for(int p = 0; p < _entr.length; p++){
				//MCEM_5_25
				String nom = _learnModels[m] + "_" + _methods[n] +
				    "_" + _mi[o] + "_" + _entr[p];
				
				File fe = new File(_path + nom + ".resout");
				// Comprobamos que el archivo existe

				if(fe.exists()== false){
				    //java -jar SelneVo.jar -m KDB -mt MCEM -mi 2 -e 0
				    pw.println("java -jar SelneVo.jar"
					       + " -m " + _learnModels[m]
					       + " -mt " + _methods[n]
					       + " -mi " + _mi[o]
					       + " -e " + _entr[p]);
				    System.out.println("FALTA: " + nom);
				}
			    }
			}
	    } catch (Exception e) {
		System.out.println(e);
	    } finally {
		try {
		    if( null != fichero ) fichero.close();
		} catch (Exception e2) {
		    System.out.println(e2);
		}
	    }
	}

    }

    
}
