/*
 * Writes a bash script that moves finished experiment result files from a home tree to a storage
 * path. Nested loops walk every combination of the static parameter arrays and build the expected
 * directory and file name for each. mv and rm commands are emitted only when that file exists and
 * incompleto finds it finished. A single directory argument narrows the arrays to the values
 * encoded in that path.
 */
package TeldaTor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Store {

	/**
	 * Default grids swept by main; a path argument replaces some of them with one-element arrays
	 * parsed from its components.
	 */
	static String[] _genModels = {"NB","TAN","KDB","MB"};
	static String[] _learnModels = {"NB","TAN","KDB","MB"};
	static String[] _methods = {"PEM","NPEM","MCEM", "PMEM"};
	static int[] _card = {2,3};
	static int[] _m = {100,1000,5000};
	static int[] _mi = {3,7,10,15,20,25,30,40,50};
	/**
	 * Repetition directory numbers 0 to 49.
	 */
	static int[] _rep = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49};
	static double[] _entr = {0.00,0.25,0.50,0.75};
	
	/**
	 * Written into the script as sckd, the destination of each mv; _home becomes sclc, the source.
	 */
	static String _path = "/mnt/KaliDataD/user/130104";
	static String _home = "/home/user";
	
	public static void main(String args[]) throws IOException{
		FileWriter fichero = null;
    PrintWriter pw = null;
   
		String baseDir = "";
		// A path such as "./TAN_1000_2/12/" loses its trailing slash and leading "./", giving dirs
		// {"TAN_1000_2","12"}: generation model TAN, size 1000, cardinality 2 and repetition 12.
		if (args.length == 1 && !args[0].equals("./")){
			if (args[0].lastIndexOf("/") == args[0].length()-1) {
				baseDir = args[0].substring(0, args[0].length()-1);
			}
			else baseDir = args[0];
			
			if ( baseDir.indexOf("./")==0 )
				baseDir = baseDir.substring(2);
			
			String[] dirs = baseDir.split("/");
			
			// Generation
			String[] vals = dirs[0].split("_");
			_genModels = new String[1];
			_genModels[0] = vals[0];
			
			_m = new int[1];
			_m[0] = Integer.parseInt(vals[1]);
			
			_card = new int[1];
			_card[0] = Integer.parseInt(vals[2]);
			
			if (dirs.length>1){
				_rep = new int[1];
				_rep[0] = Integer.parseInt(dirs[1]);
			}
			
			// A third component such as "NB_PEM_10_0.25" fixes the learner, method, bag size and
			// entropy.
			if (dirs.length==3){
				vals = dirs[2].split("_");
				
				_learnModels = new String[1];
				_learnModels[0] = vals[0];
				
				_methods = new String[1];
				_methods[0] = vals[1];
				
				_mi = new int[1];
				_mi[0] = Integer.parseInt(vals[2]);
				
				_entr = new double[1];
				_entr[0] = Double.parseDouble(vals[3]);
				
			}
	
			for (int i=0; i<dirs.length; i++)
				System.out.print(dirs[i]+" ");
			System.out.println();
			
		}
			
		
		
		try {
						
			// The script name embeds baseDir with slashes turned into underscores, e.g.
			// store_TAN_1000_2_12.sh; with no narrowing argument it is store_.sh.
			fichero = new FileWriter("./store_"+baseDir.replaceAll("/","_")+".sh");
	    pw = new PrintWriter(fichero);
		  
	    pw.println("# Script para encolar los procesos");
	    pw.println("#!/bin/bash");
	    pw.println("sclc="+_home);
	    pw.println("sckd="+_path+"\n\n");
	    
	    int cont = 0;
	    // Generation
	    for (int i=0; i<_genModels.length; i++)
	    	for (int j=0; j<_m.length; j++)
	    		for (int k=0; k<_card.length; k++)
	    			for (int l=0; l<_rep.length; l++)
			    		// Learning
			    		for (int m=0; m<_learnModels.length; m++)
			    			for (int n=0; n<_methods.length; n++)
			    				for (int o=0; o<_mi.length && !(_mi[o]>25 && (_methods[n].equals("PEM") || _methods[n].equals("NPEM"))); o++)
			    					for (int p=0; p<_entr.length; p++){
			    						// For PEM and NPEM the bag-size loop stops at the first
			    						// value above 25, so with ascending _mi the values 30, 40
			    						// and 50 are skipped. Entropy is printed by
			    						// Double.toString, e.g. 0.5, which gives names like
			    						// PruebaMB's default output name.
			    						String dir = _genModels[i]+"_"+_m[j]+"_"+_card[k]+"/"+_rep[l]+"/";
			    						String dir2 = dir+_learnModels[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
			    						String nom = _genModels[i]+"_"+_m[j]+"_"+_card[k]+"_"+_rep[l]+"_"+_learnModels[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p];
			    						// Only files that exist and contain the summary line are
			    						// moved, and each move is followed by removing the whole
			    						// source directory.
			    						if ( new File(_home+"/"+dir2+nom+".resout").exists() && !incompleto(_home+"/"+dir2+nom+".resout")){
			    							pw.println("mv $sclc/"+dir2+nom+".resout $sckd/"+dir2+"\n");
			    							pw.println("rm -R $sclc/"+dir2+"\n");
			    							System.out.println(++cont+" - Guarda: "+dir2+nom);
			    						}
			    					}
	    					
	} catch (Exception e){
		System.out.println(e);
  } finally {
    try {
      if (null != fichero)
        fichero.close();
    } catch (Exception e2) {
    	System.out.println(e2);
    }
}
	}
	
	/**
	 * Returns true for a missing file or for one with no line starting with "[--]", the summary
	 * line PruebaMB writes after all repetitions.
	 */
	private static boolean incompleto(String name) throws FileNotFoundException, IOException{
		File archivo = new File (name);
		if (!archivo.exists()) {
			return true;
		}
		
		FileReader fr = new FileReader (archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea;
		while((linea=br.readLine())!=null)
			if (linea.length() >= 4 && linea.substring(0, 4).compareToIgnoreCase("[--]") == 0) {
				fr.close();
				return false;
			}
		
		fr.close();
		return true;
	}
}
