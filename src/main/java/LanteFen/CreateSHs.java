/*
 * Generates batch job scripts for a parameter sweep of SelneVoCompare.jar runs, plus a master
 * script shcompare.sh that submits each one with qsub. main walks nested loops over the static
 * parameter arrays, and for every combination it appends a qsub line to shcompare.sh and calls
 * writeSH to write the matching job script under labels/. The static fields are the only shared
 * state: the arrays fix the sweep, _pathCrea is where files are written locally, and _path is the
 * root the scripts use when they run.
 */
package LanteFen;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class is in charge of creating a SH script to carry out an experiment to compare LLPs with several instances
 */
public class CreateSHs {

	
	// SelneVo
	static String[] _genModels = {"TAN"};
	static String[] _leaModels = {"NB", "TAN", "KDB"};
	static int[] _card = {2, 3};
	/**
	 * Sample size, used in both the folder name and the dataset file name
	 * "dataset_size_<m>_1.arff"; only a value of 5000 switches a job to the larger heap.
	 */
	static int[] _m = {1000};
	static int[] _mi = {3, 7, 15};
	/**
	 * Each configuration folder holds dataset subfolders 0 to 49; with the arrays as shown the
	 * sweep yields 1*1*2*50*3*3*4 = 3600 job scripts.
	 */
	static int _nDatasets = 50;
	static double[] _entr = {0, 0.25, 0.5, 0.75};
	
	// JAVA
	static String _JVM = "/usr/bin/java";
	static String _SelneVo = "SelneVoCompare.jar";
	
	// PATHS
	static String _pathCrea = "/home/user/130108";
	/**
	 * Written into every script as sclc, so jobs read data, jar and lib from here and move results
	 * back here, while _pathCrea only decides where this program writes.
	 */
	static String _path = "/home/user/130108";
	
	public static void main(String[] args) throws IOException {
		
		/**
		 * SHCOMPARE
		 */
		FileWriter fichero = null;
        PrintWriter pw = null;
        try{
			
			// Overwrites any existing shcompare.sh.
			fichero = new FileWriter(_pathCrea + "/shcompare.sh");
            pw = new PrintWriter(fichero);
            
            
            // LABELS
            pw.println("# Script para encolar los procesos");
            pw.println("#!/bin/bash");
            pw.println("sclc=" + _path);
            // -------------------------------------------------------------------------------------------------
            // SelneVo
            for (int i = 0; i < _genModels.length; i++)
            for (int j = 0; j < _m.length; j++) {
            	boolean largeMem = false;
            	if(_m[j] == 5000)largeMem = true;
			for (int k = 0; k < _card.length; k++)
			for (int l = 0; l < _nDatasets; l++) {
				
				// For TAN, 1000, card 2 and dataset 0 this gives "TAN_1000_2/0/".
				String dir = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
				String dataset = "dataset_size_" + _m[j] + "_1.arff";
				
				for (int m = 0; m < _leaModels.length; m++)
				for (int o = 0; o < _mi.length; o++)
				for (int p = 0; p < _entr.length; p++)
				{
					// The same name is used for the qsub line, the job script file and the .resout
					// output; with NB, mi 3 and entropy 0 it ends "_0_NB_3_0.0" because doubles
					// print with a decimal.
					String nom = "compare_PEM_MCEM" + _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _leaModels[m] + "_" + _mi[o] + "_" + _entr[p];
					pw.println("qsub $sclc/labels/" + nom + ".sh\n");
					
					// "-p ./" works because the job script copies the dataset into its scratch
					// directory and changes into it before running the jar.
					String params = "-md " + _leaModels[m] + " -mi " + _mi[o] + " -e " + _entr[p] + " -p ./ -i " + dataset + " -o " + nom + ".resout";
					writeSH(dir, dataset, nom, params, largeMem);
				}
				
				
			} // end models SelneVo
            
            }
           
        } catch (Exception e) {
          // Failures inside writeSH are caught there, so only errors opening or writing
          // shcompare.sh reach this handler; they are printed, not rethrown.
          System.out.println(e); 
       } finally{
       // Nos aseguramos que se cierra el fichero.
          try {
             if (null != fichero) fichero.close();                  
          } catch (Exception e2) {
             System.out.println(e2); 
          }
	   }
        
	}
	
	private static void writeSH(String dir, String dataset, String nom, String params, boolean memory) {
		FileWriter fichero = null;
        PrintWriter pw = null;
        
        String mem = "-Xmx256m ";
        if(memory)mem = "-Xmx1536m ";
        			
		try{
			// The labels directory must already exist under _pathCrea, or FileWriter throws; the
			// error is printed and that job script is missing while its qsub line stays in
			// shcompare.sh.
			fichero = new FileWriter(_pathCrea + "/labels/" + nom + ".sh");
            pw = new PrintWriter(fichero);
            
            pw.println("#!/bin/bash\n");
            pw.println("#$ -S /bin/bash");
            pw.println("#$ -cwd");
            pw.println("#$ -j y");
            pw.println("#$ -q all.q");
            
            pw.println("#  Request of RAM memory for the execution");
            pw.println("#$ -l vf=1.5G");
            
            pw.println("#$ -o /dev/null");
            // Scratch is keyed by user and job id, so concurrent jobs on one node get separate
            // directories.
            pw.println("scrt=/var/tmp/$USER/$JOB_ID");
            pw.println("mkdir -p $scrt/lib\n");
            
            pw.println("sclc=" + _path);
            pw.println("cp $sclc/" + dir + dataset + " $scrt");
            pw.println("cp $sclc/" + _SelneVo + " $scrt\n");
            pw.println("cp $sclc/lib/ssj.jar $scrt/lib\n");
            pw.println("cd $scrt\n");
            
            pw.println("BIN=" + _JVM);
            pw.println("$BIN -jar " + mem + _SelneVo + " " + params + "\n");
            
            // The result lands in the same folder the dataset was copied from, before the scratch
            // directory is removed.
            pw.println("mv " + nom + ".resout $sclc/" + dir);
            pw.println("cd $SGE_O_WORKINGDIR");
            pw.println("rm -rf $scrt\n");
            
		} catch (Exception e) {
          System.out.println(e); 
       } finally{
       // Nos aseguramos que se cierra el fichero.
          try {
             if (null != fichero) fichero.close();                  
          } catch (Exception e2) {
             System.out.println(e2); 
          }
	   }
	}
}
