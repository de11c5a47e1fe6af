/*
 * Generates one launcher shell script of qsub lines plus one cluster job script per experiment
 * run. There is a run for each combination of dataset, noise level, imputation method, consensus
 * value and repetition, and each run comes in two variants, without and with the -cons flag. main
 * walks the nested loops, prints the qsub line into the launcher and calls writeSH to write the
 * matching job script, so both must build the same nom. With the arrays shown there are 1×2×2×5×10
 * = 200 combinations, which gives 400 job scripts.
 */
package VelviNix;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHsWeights {
	
	/**
	 * These arrays and _rep span the experiment grid, and every combination yields two jobs, so
	 * each added value multiplies the job count.
	 */
	static String[] _datasets = {"emotions"};
	static String[] _imp = {"max", "joint"};
	static int[] _cons = {2, 3, 4, 5, 6};
	static double[] _nois = {0.1, 0.2};
	static int _rep = 10;
	
	
	static String _SelneVo = "SelneVoWei.jar";
	/**
	 * _pathCrea is where the scripts are written locally, while _path is the directory the
	 * generated scripts refer to through $sclc.
	 */
	static String _pathCrea = "/Users/researcher/Desktop/MLdatasets/";
	static String _path = "/home/researcher/130506/";
	static String _JVM = "/usr/bin/java";
	
	public static void main(String[] args) throws IOException{

		FileWriter fichero = null;
		PrintWriter pw = null;
		try {
			// Only the first dataset's name goes into the launcher file name, even though the
			// loops cover every entry of _datasets.
			fichero = new FileWriter(_pathCrea + "lanzador_weights_" + _datasets[0] + ".sh");
			pw = new PrintWriter(fichero);
			
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash\n\n");
			
        	pw.println("sclc=" + _path);
        	
        	for(int d = 0; d < _datasets.length; d++){
        		for(int no = 0; no < _nois.length; no++){
	        		for(int im = 0; im < _imp.length; im++){
	        			for(int co = 0; co < _cons.length; co++){
	        				for(int r = 0; r < _rep; r++){
		        				// Sin compensar el consenso
		        	    		String annot = _datasets[d] + "_annot_controlado_" + _nois[no] + "_" + _cons[co] + "_" + r;
		        	    		String nom = annot + "_" + _imp[im] + "_nocons";
		        	    		String param = " -w -imp " + _imp[im] + " -i " + _datasets[d] + " -a " + annot + " -o " + nom
		        	    				+ " -p ./ ";
		        	    		
		        	    		// The qsub path must mirror where writeSH writes the script
		        	    		// (dataset/scripts/nom.sh), so _path and _pathCrea need the same
		        	    		// layout.
		        	    		pw.println("qsub $sclc/" + _datasets[d] + "/scripts/" + nom + ".sh\n");
		        	    		writeSH(_datasets[d], annot, nom, param);
		
		        	    		// Compensando el consenso (-cons)
		        	    		nom = annot + "_" + _imp[im] + "_cons";
		        	    		param = " -cons -w -imp " + _imp[im] + " -i " + _datasets[d] + " -a " + annot + " -o " + nom
		        	    				+ " -p ./ ";
		        	    		
		        	    		pw.println("qsub $sclc/" + _datasets[d] + "/scripts/" + nom + ".sh\n");
		        	    		writeSH(_datasets[d], annot, nom, param);
	        				}
	        			}
	        		}
        		}
        	}
			
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				if (null != fichero) {
					fichero.close();
				}
			} catch (Exception e2) {
				System.out.println(e2);
			}
		}
	}
	
	
	/**
	 * Writes the cluster job script for one experiment.
	 */
	private static void writeSH(String dataset, String annot, String nom, String param){
		
		FileWriter fichero = null;
		PrintWriter pw = null;
		// The 2048 MB heap sits inside the 2G requested from the scheduler below.
		String mem = "-Xmx2048m ";
		
		try {
			// FileWriter does not create directories, so the dataset's scripts folder must already
			// exist; otherwise the exception is printed and no script is written.
			fichero = new FileWriter(_pathCrea + "/" + dataset + "/scripts/" + nom + ".sh");
			pw = new PrintWriter(fichero);
			
			pw.println("#!/bin/bash\n");

			// Lines starting with "#$" are scheduler directives: bash shell, current directory,
			// merged output streams, queue, memory request, output discarded.
			pw.println("#$ -S /bin/bash");
    		pw.println("#$ -cwd");
    		pw.println("#$ -j y");
    		pw.println("#$ -q slow.q");
    		pw.println("#  Request of RAM memory for the execution");
    		pw.println("#$ -l vf=2G");
    		pw.println("#$ -o /dev/null");

    		// A scratch directory keyed by user and job id keeps concurrent jobs apart, and it is
    		// removed at the end.
    		pw.println("scrt=/var/tmp/$USER/$JOB_ID");
    		pw.println("mkdir -p $scrt/lib\n");

    		pw.println("sclc=" + _path);
    		
    		// These copies supply exactly the files CrowdsPrueba reads from "-p ./": dataset.arff,
    		// dataset.frmt and the annotation arff.
    		pw.println("cp $sclc/" + dataset + "/" + dataset + ".arff $scrt");
    		pw.println("cp $sclc/" + dataset + "/" + dataset + ".frmt $scrt");
    		pw.println("cp $sclc/" + dataset + "/annots/" + annot + ".arff $scrt");

    		pw.println("cp $sclc/" + _SelneVo + " $scrt");

    		pw.println("cp $sclc/lib/ssj.jar $scrt/lib");
    		pw.println("cp $sclc/lib/colt.jar $scrt/lib\n");
    		pw.println("cd $scrt\n");

    		pw.println("BIN=" + _JVM);

    		pw.println("$BIN -jar " + mem + _SelneVo + param + " \n");

    		// CrowdsPrueba writes its output to nom + ".resout" because of "-o nom", and that file
    		// is moved out before the scratch directory is deleted.
    		pw.println("mv " + nom + ".resout $sclc/" + dataset + "/results/");

    		pw.println("cd $SGE_O_WORKINGDIR");
    		pw.println("rm -rf $scrt\n");
			
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				if (null != fichero) {
					fichero.close();
				}
			} catch (Exception e2) {
				System.out.println(e2);
			}
		}
	}
}
