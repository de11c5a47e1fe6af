/*
 * Generates cluster batch jobs by walking every combination of dataset size, cardinality, run
 * directory 0–9, model, method, mi value and entropy value. For each combination main appends a
 * qsub line to lanzador.sh under _path and calls writeSH to write the matching job script into
 * that run's directory. Each job script copies the dataset and the jar into a per-job scratch
 * directory, runs the jar with the combination's flags, moves the .resout result back and cleans
 * up.
 */
package TalnoVex;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHs {

	/**
	 * Each array is one experiment axis; main takes their full cross product, so one extra value
	 * multiplies the number of scripts.
	 */
	static String[] _models = {"NB","TAN","KDB"};
	static String[] _methods = {"PEM"};
	static int _card[] = {2,3};
	static int _m[] = {100,1000};
	
	static int _mi[] = {3,15};
	static double _entr[] = {0.25,0.75};
	
	/**
	 * Written verbatim into the scripts; _path needs its trailing slash because file and directory
	 * names are appended directly.
	 */
	static String _JVM = "/opt/jre-6u18/jre1.6.0_18/bin/java";
	static String _SelneVo = "SelneVoSemiMILlp.jar";
	static String _path = "/home/researcher/";
		
	public static void main(String[] args) throws IOException {
		FileWriter fichero = null;
        PrintWriter pw = null;
        
        try{
        	fichero = new FileWriter( _path + "lanzador.sh" );
        	pw = new PrintWriter(fichero);
        	
        	pw.println("# Script para encolar los procesos");
        	pw.println("#!/bin/bash" + "\n\n");
    		
        	String dir;
    		String dataset;
    		String nom;
    		String params;
    		String memory;
    		
        	// With these arrays the loops produce 2 × 2 × 10 × 3 × 1 × 2 × 2 = 480 job scripts and
        	// as many qsub lines.
        	for (int j=0; j<_m.length; j++){
        		//Memoria
        		memory = "-Xmx256m ";
        		for (int k=0; k<_card.length; k++) {
	        		// The directory always carries the KDB_ prefix whatever model runs, and the
	        		// dataset name depends only on size.
	        		for (int l=0; l<10; l++){
	        			//Directori del experimento
	        			dir = _path + "semivsmillp/" + "KDB_" + _m[j] + "_" + _card[k] + "/" + l + "/";
	        			//Arxiu de dades
	        	    	dataset = "dataset_size_" + _m[j] + "_1.arff";
	        			for (int m=0; m<_models.length; m++){
		        			for (int n=0; n<_methods.length; n++){
		        				for (int o=0; o<_mi.length; o++) {
		        					for (int p=0; p<_entr.length; p++) {
			        					//Nom dels fitxers .sh i .resout
			        	    			nom = _models[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p];
			        	    			// Written before writeSH runs, and writeSH only prints its
			        	    			// errors, so a qsub line stays even if its script could
			        	    			// not be created.
			        	    			pw.println("qsub " + dir + nom +".sh" + "\n");
			        	    			//Parametros del experimento
										params =  "-m " + _models[m] + " -mt " + _methods[n] + " -mi " + _mi[o] + " -e " + _entr[p] + " -i " + dataset + " -o " + nom + ".resout";
				    		        	//Creamos el fichero
				    		        	writeSH(dir, dataset, nom, params, memory);
		        					}
		        				}
		        			}
	        			}
	        		}
        		}
        	}
        }
        catch (Exception e) {
           System.out.println(e);
        }
        finally {
           try {           
              if (null != fichero)
                 fichero.close();
           } catch (Exception e2) {
              System.out.println(e2);
           }
        }
      }

	/**
	 * Writes the queue script that runs one experiment.
	 */
	private static void writeSH(String dir, String dataset, String nom, String params, String memory) {
		FileWriter fichero = null;
        PrintWriter pw = null;
        
        try{
        	// The run directory must already exist; otherwise FileWriter throws and the catch
        	// below prints it.
        	fichero = new FileWriter( dir + nom + ".sh" );
        	pw = new PrintWriter(fichero);
        	
        	pw.println("#!/bin/bash" + "\n");
        	
    		pw.println("#$ -S /bin/bash");
    		pw.println("#$ -cwd");
    		pw.println("#$ -j y");
    		pw.println("#$ -q all.q");
    		pw.println("#  Request of RAM memory for the execution");
    		// Only a heap flag other than -Xmx256m adds the vf memory request.
    		if (!memory.equals("-Xmx256m ")) {
    			pw.println("#$ -l vf=1.5G");
    		}
    		pw.println("#$ -o /dev/null");
    		// Scratch is keyed by user and grid job id so concurrent jobs do not share files.
    		pw.println("scrt=/var/tmp/$USER/$JOB_ID");
    		pw.println("mkdir -p $scrt" + "\n");
	        
	        pw.println("cp " + dir + dataset + " $scrt");
	        pw.println("cp " + _path + _SelneVo + " $scrt" + "\n");
	        pw.println("cd $scrt"+ "\n");
	              
	        pw.println("BIN=" + _JVM);
	        
	        pw.println("$BIN -jar " + memory + _SelneVo + " " + params + "\n");
	        	
        	pw.println("mv " + nom + ".resout " + dir);
    		pw.println("cd $SGE_O_WORKINGDIR");
    		pw.println("rm -rf $scrt" + "\n");
    		
    		// The script removes itself after finishing, so resubmitting needs main to be run
    		// again.
    		pw.println("rm " + dir + nom + ".sh");
    		
     }
     catch (Exception e) {
        System.out.println(e);
     }
     finally {
        try {           
           if (null != fichero)
              fichero.close();
        } catch (Exception e2) {
           System.out.println(e2);
        }
     }
		
	}

}
