/*
 * Writes one shell script, lanzador.sh under _path, that runs SelneVo.jar once for each
 * combination of the static parameter arrays and each of 50 replicas. main nests loops over data
 * model, sample size, cardinality, iteration cap, learned model, entropy and method. From each
 * combination it builds a replica directory, a run name and a command line, then writes a run
 * line, a move line and an echo line. writeSH builds a separate grid-engine job script for one run
 * from the same pieces.
 */
package TeldaTor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHsTime{

   static String[] _models={"TAN"}; //models of the data
   static String[] _methods={"MCEM","NPEM"}; //method for parameter learning
   static int[] _card={2};
   static int[] _m={1000}; //data samples
   static int[] _mi={25}; //max. iterations
   static double[] _entr={0.5}; //entr.
   /**
    * Absolute launcher path that writeSH writes into job scripts; the lines main writes call plain
    * java.
    */
   static String _JVM = "/opt/jre-6u18/jre1.6.0_18/bin/java";
   static String _SelneVo = "SelneVo.jar";
   static String _path="/Users/jdoe/Desktop/121221/";

   public static void main(String[] args) throws IOException{

      FileWriter fichero = null;
      PrintWriter pw = null;        

      try{

         fichero = new FileWriter(_path+"/lanzador.sh");
         pw = new PrintWriter(fichero);

         pw.println("# Script para encolar los procesos");
         pw.println("#!/bin/bash");

		// For each experiment...
		for(int i=0;i<_models.length;i++)
			for(int j=0;j<_m.length;j++) {
				// Select the heap size
				String memory = "-Xmx256m ";
				// Only 5000 samples get a 1536 MB heap; with _m holding 1000 every run gets
				// -Xmx256m.
				if(_m[j]==5000) memory = "-Xmx1536m ";
				// Create Dataset name
				String dataset = "dataset_size_"+_m[j]+"_1";
				for(int k=0;k<_card.length;k++)
					for(int o=0;o<_mi.length;o++)
						for(int m=0;m<_models.length;m++)
							for(int p=0;p<_entr.length;p++)
								for(int n=0;n<_methods.length;n++)
									for(int l=0;l<50;l++){ //replicas
										// For TAN, 1000 samples, cardinality 2 and replica 3 this
										// gives "TAN_1000_2/3/", and dir2 appends e.g.
										// "TAN_MCEM_25_0.5/".
										String dir = _models[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/";
										String dir2 = dir+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
										// Unique run name, e.g. "TAN_1000_2_3_TAN_MCEM_25_0.5",
										// used for the result file "-out" and the move line.
										String nom = _models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p];
										String params = 
												"-path "+dir+ " "+
												"-md "+_models[m]+" "+
												"-mt "+_methods[n]+" "+
												"-mi "+_mi[o]+" "+
												"-ent "+_entr[p]+" "+
												"-in "+dataset+" "+
												"-out "+nom+".resout";
										pw.println("java -jar "+memory+_SelneVo+" "+params);
										// Moves the result from the replica directory into its
										// per-configuration subdirectory, relative to where the
										// script runs.
										pw.println("mv "+dir+nom+".resout "+dir2);
										// The embedded newline plus println leaves a blank line
										// after each run's echo.
										pw.println("echo "+dir+nom+".resout \n");
									}
			}

	} catch (Exception e) {
		// Errors are only printed, so a failed write leaves a partial script and main still
		// returns normally.
		System.out.println(e);
	} finally {
		try {           
			if (null != fichero) fichero.close();
		} catch (Exception e2) {
			System.out.println(e2);
		}
	}
}

private static void writeSH(String dir1,String dir2, String dataset,String nom,String params, String memory) {

	FileWriter fichero = null;
	PrintWriter pw = null;        
	try{
		// The job script goes into _path/dir2 and must exist beforehand, since FileWriter does not
		// create directories.
		fichero = new FileWriter(_path+"/"+dir2+nom+".sh");
		pw = new PrintWriter(fichero);
		pw.println("#!/bin/bash\n");
		pw.println("#$ -S /bin/bash");
		pw.println("#$ -cwd"); 
		// Join output and error streams into a single file
		pw.println("#$ -j y");
		pw.println("#$ -q all.q,slow.q");
		pw.println("#  Request of RAM memory for the execution");
		// Exact string comparison, trailing space included: any heap other than "-Xmx256m " also
		// requests 1.5G from the scheduler.
		if(!memory.equals("-Xmx256m ")) pw.println("#$ -l vf=1.5G");
		// With -j y merging the error stream into output, both are discarded.
		pw.println("#$ -o /dev/null"); 
		// Each job works in its own scratch directory named after user and job id, so parallel
		// jobs do not collide.
		pw.println("scrt=/var/tmp/$USER/$JOB_ID");
		pw.println("mkdir -p $scrt\n");
		pw.println("sclc=/home/jdoe");
		pw.println("cp $sclc/"+dir1+dataset+" $scrt");
		pw.println("cp $sclc/"+_SelneVo+" $scrt\n");
		pw.println("cd $scrt\n");
		pw.println("BIN="+_JVM);
		pw.println("$BIN -jar "+memory+_SelneVo+" "+params+"\n");
		pw.println("mv "+nom+".resout $sclc/"+dir2);
		pw.println("cd $SGE_O_WORKINGDIR");
		// The scratch directory is removed only after the result has been moved back.
		pw.println("rm -rf $scrt\n");

	} catch (Exception e) {
		System.out.println(e);
	} finally {
		try {           
			if (null != fichero) fichero.close();
		} catch (Exception e2) {
			System.out.println(e2);
		}
	}
}
}
