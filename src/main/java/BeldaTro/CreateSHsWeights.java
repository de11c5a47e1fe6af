/*
 * Writes a launcher shell script and per-job scripts for runs of the weighted jar, for each
 * dataset, _imp value, _cons value and repetition. Every combination queues two jobs on the same
 * annotation file, one plain and one with -cons, so the values shown give 1 × 2 × 5 × 10 × 2 = 200
 * scripts. The script and output name (nom) differs from the annotation name (annot), so main
 * builds the full argument string and passes annot, nom and that string to writeSH.
 */
package BeldaTro;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHsWeights {
	
	static String[] _datasets = new String[]{ "emotions" };
	static String[] _imp = new String[]{ "max", "joint" };
	static int[] _cons = new int[]{ 2, 3, 4, 5, 6 };
	 
	static int _rep = 10;  
	
	static String _SelneVo = "SelneVoWei.jar";
	static String _pathCrea = "/Users/exampleuser/Desktop/MLdatasets/";
	static String _path = "/home/exampleuser/130408/";
	static String _JVM = "/usr/bin/java";

	public static void main(String[] args) throws IOException 
	{
		FileWriter fichero = null;
    PrintWriter pw = null;
    
    try{
  		fichero = new FileWriter(_pathCrea + "lanzador_weights_" + _datasets[0] + ".sh");
  		pw = new PrintWriter(fichero);
  		
  		// Cabecera.
  		pw.println("# Script para encolar los procesos");
  		pw.println("#!/bin/bash\n\n");
  		pw.println("sclc=" + _path);
  		
  		// Loop para generar los ficheros de cada dataset, los bash y los lanzadores.
  		for (int d = 0; d < _datasets.length; d++) 
        for (int im = 0; im < _imp.length; im++)
    			for (int co = 0; co < _cons.length; co++) 
    					for (int r = 0; r < _rep; r++) {
    						// All runs use the fixed _annot_controlado_0.2_ pattern; the first
    						// gives emotions_annot_controlado_0.2_2_0.
    						String annot = _datasets[d] +"_annot_controlado_0.2_" + _cons[co] + "_" + r; 
  							// For example emotions_annot_controlado_0.2_2_0_max_nocons; it names
  							// the script and, through -o, the result file.
  							String nom = annot + "_" + _imp[im] + "_nocons";
  							
  							String param = " -w -imp " + _imp[im] + " -i " + _datasets[d] + " -a " + annot + 
  								" -o " + nom + " -p ./ ";
  								
   						// Creando el bash para lanzar la ejecucion.
  							pw.println("qsub $sclc/" + _datasets[d] + "/scripts/" + nom + ".sh\n");
  						
  							// Generando el bash que se va a lanzar.
  							writeSH( _datasets[d], annot, nom, param ); 
  							
  							// Repeat here with the cons methods.
  							nom = annot + "_" + _imp[im] + "_cons";
  							// Same annotation, with -cons added and nom reassigned to the _cons
  							// suffix, so the second script does not overwrite the first.
  							param = " -cons -w -imp " + _imp[im] + " -i " + _datasets[d] + " -a " + annot + 
  								" -o " + nom + " -p ./ ";
   						// Creando el bash para lanzar la ejecucion.
  							pw.println("qsub $sclc/" + _datasets[d] + "/scripts/" + nom + ".sh\n");
  						
  							// Generando el bash que se va a lanzar.
  							writeSH( _datasets[d], annot, nom, param ); 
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
	 * annot picks the annotation .arff to copy, nom names both the script and the .resout moved
	 * back, and param is appended verbatim after the jar name.
	 */
	private static void writeSH( String dataset, String annot, String nom, String param )
	{
		FileWriter fichero = null;
    PrintWriter pw = null;
    // 2G
    String mem = "-Xmx2048m ";

    try{
    	fichero = new FileWriter(_pathCrea + "/" + dataset + "/scripts/" + nom + ".sh");
     	pw = new PrintWriter(fichero);
     			
     	// Generan el bash que se ejecuta en la maquina.	
     	pw.println("#!/bin/bash\n");
     	pw.println("#$ -S /bin/bash");
     	pw.println("#$ -cwd");
     	pw.println("#$ -j y");
     	// Uses slow.q, and the 2G request matches the -Xmx2048m heap below.
     	pw.println("#$ -q slow.q");
     	pw.println("#  Request of RAM memory for the execution");
     	pw.println("#$ -l vf=2G");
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
     	// param starts with a space, so it stays separated from the jar name.
     	pw.println("$BIN -jar " + mem + _SelneVo + param + " \n");
     	// Relies on the -o nom in param to make the run write <nom>.resout.
     	pw.println("mv " + nom + ".resout $sclc/" + dataset + "/results/");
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
