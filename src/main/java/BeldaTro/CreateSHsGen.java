/*
 * Writes a launcher shell script that queues one cluster job per combination of dataset, _cons
 * value, _cal value and repetition, and writes each job's script through writeSH. For each of the
 * 3 × 5 × 4 × 10 = 600 combinations, main appends a qsub line and calls writeSH with the same
 * name, so every queued path matches a written file. Files are written under _pathCrea, while the
 * scripts refer at run time to _path as sclc.
 */
package BeldaTro;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHsGen {
	
	static String[] _datasets = new String[]{ "emotions", "scene", "yeast" };
	static int[] _cons = new int[]{ 2, 3, 4, 5, 6 };
	static double[] _cal = new double[]{ 0.1, 0.2, 0.3, 0.4 };
	 
	static int _rep = 10;  
	
	static String _SelneVo = "SelneVo.jar";
	static String _pathCrea = "/Users/exampleuser/Desktop/MLdatasets/";
	static String _path = "/home/exampleuser/130408/";
	static String _JVM = "/usr/bin/java";

	public static void main(String[] args) throws IOException 
	{
		FileWriter fichero = null;
    PrintWriter pw = null;
    
    try{
  		// Named after _datasets[0] only, e.g. lanzador_emotions.sh, although it lists jobs for
  		// every dataset.
  		fichero = new FileWriter(_pathCrea + "lanzador_" + _datasets[0] + ".sh");
  		pw = new PrintWriter(fichero);
  		
  		// Cabecera.
  		pw.println("# Script para encolar los procesos");
  		pw.println("#!/bin/bash\n\n");
  		pw.println("sclc=" + _path);
  		
  		// Loop para generar los ficheros de cada dataset, los bash y los lanzadores.
  		for (int d = 0; d < _datasets.length; d++) 
  			for (int co = 0; co < _cons.length; co++) 
  				for (int ca = 0; ca < _cal.length; ca++) 
  					for (int r = 0; r < _rep; r++) {
  						// The first pass gives emotions_annot_2_0.1_0, used both as the script
  						// name and as the annotation .arff the job copies.
  						String annot = _datasets[d] +"_annot_" + _cons[co] + "_" + _cal[ca] + "_" + r; 
  							
 							// Creando el bash para lanzar la ejecucion.
  						pw.println("qsub $sclc/" + _datasets[d] + "/scripts/" + annot + ".sh\n");
  						
  						// Generando el bash que se va a lanzar.
  						writeSH( _datasets[d], annot );
					}
    } catch (Exception e) {
    	System.out.println(e);	                
    }finally{
    	try{                    
    		if( null != fichero )
    			fichero.close();
       } catch (Exception e2){ 
        System.out.println(e2);
       }
    }

	}
	
	/**
	 * The folder _pathCrea/<dataset>/scripts must already exist; otherwise FileWriter throws, the
	 * exception is printed, and the launcher still queues the unwritten script.
	 */
	private static void writeSH( String dataset, String annot )
	{
		FileWriter fichero = null;
    PrintWriter pw = null;
    // 4G
    String mem = "-Xmx4096m ";

    try{
    	fichero = new FileWriter(_pathCrea + "/" + dataset + "/scripts/" + annot + ".sh");
     	pw = new PrintWriter(fichero);
     			
     	// Generan el bash que se ejecuta en la maquina.	
     	pw.println("#!/bin/bash\n");
     	pw.println("#$ -S /bin/bash");
     	pw.println("#$ -cwd");
     	pw.println("#$ -j y");
     	pw.println("#$ -q all.q");
     	pw.println("#  Request of RAM memory for the execution");
     	// Matches the -Xmx4096m heap given to the JVM below; change both together.
     	pw.println("#$ -l vf=4G");
     	pw.println("#$ -o /dev/null");
     	pw.println("scrt=/var/tmp/$USER/$JOB_ID");
     	pw.println("mkdir -p $scrt/lib\n");
     	pw.println("sclc=" + _path);
     	pw.println("cp $sclc/" + dataset + "/" + dataset + ".arff $scrt");
     	pw.println("cp $sclc/" + dataset + "/" + dataset + ".frmt $scrt");
     	pw.println("cp $sclc/" + dataset + "/annots/" +annot + ".arff $scrt");
     	pw.println("cp $sclc/" + _SelneVo + " $scrt");
     	pw.println("cp $sclc/lib/ssj.jar $scrt/lib");
     	pw.println("cp $sclc/lib/colt.jar $scrt/lib\n");
     	pw.println("cd $scrt\n");
     	
     	pw.println("BIN=" + _JVM );
     	pw.println("$BIN -jar " + mem + _SelneVo + " -i " + dataset + " -a " + annot + " -p ./ \n");
     	// Moves the run's <annot>.resout out of scratch before the rm below deletes the whole
     	// scratch directory.
     	pw.println("mv " + annot + ".resout $sclc/" + dataset + "/results/");
     	pw.println("cd $SGE_O_WORKINGDIR");
     	pw.println("rm -rf $scrt\n");	
     		
 			} catch (Exception e) {
 				System.out.println(e); 				
			}finally{
				try{                    
					if( null != fichero )
						fichero.close();
       } catch (Exception e2){ 
        System.out.println(e2);
       }
    }
	}

}
