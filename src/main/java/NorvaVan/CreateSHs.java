package NorvaVan;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
* Creates the .sh (bash) files to run an experiment. 
* In this case the experiment is intended to be run in the cluster:
* it creates one for the whole experiment and then one for each configuration.
*/
//TODO: review it when it's going to be used.
public class CreateSHs {
	
	/**
	 * Each combination of these arrays gives one job script per sample, so 1 x 1 x 1 x 4 x 4
	 * settings times 50 samples gives 800 scripts.
	 */
	static String[] _genModels = {"TAN"};
	static String[] _models             = { "TAN"};
	static String[] _methods            = { "PMEM"};
	static int[]    _card = { 3 };                                           
	static int[]    _m    = {1000};
	static int[]    _mi    = { 3, 15, 30, 50};
	
	static double[] _entr	 			= {0.0, 0.25, 0.5, 0.75};
	 
	static String _SelneVo = "SelneVoSemiLLP.jar"; // Name of the jar file to be run
	static String _JVM = "/usr/bin/java";

	static String _path = "/home/user/130108";//Path in the cluster
	public static void main(String[] args) throws IOException {
		FileWriter fichero = null;
		PrintWriter pw = null;
		try
	    {
	        // Master script that queues every job with qsub; it is written while the individual
	        // scripts are generated.
	        fichero = new FileWriter(_path+"/lanzador_1000.sh");
	        pw = new PrintWriter(fichero);
	        
	        pw.println("# Script para encolar los procesos");
	        pw.println("#!/bin/bash\n\n");
	        
	        for (int j=0; j<_m.length; j++) {
		        for (int g=0; g<_genModels.length; g++) {
			        for (int k=0; k<_card.length; k++) {	        
				        // The 50 here must match _nDatasets in CreateTablesvsSemi, which reads
				        // directories 0 to 49 back.
				        for (int l=0; l<50; l++) {
					        // Relative to _path, for example "TAN_1000_3/7/", holding the sample's
					        // dataset and receiving its result file.
					        String dir = _genModels[g] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
						    String dataset = "dataset_size_"+_m[j]+"_1.arff";
					        for (int m=0; m<_models.length; m++) {
						        for (int n=0; n<_methods.length; n++) {
							        for (int o=0; o<_mi.length; o++) {
										for (int p=0; p<_entr.length; p++) {
											// The result file is nom + ".resout" with no sample
											// index, so the sample is told apart only by its
											// directory.
											String nom = "semivsmillp_" +  _models[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p];
											String params = "-m " +  _models[m] + " -mt " + _methods[n] + " -mi " + _mi[o]+ " -e "+_entr[p]+
															" -p ./ -i " + dataset + " -o " + nom + ".resout";
											// This path must stay identical to the one writeSH
											// creates, or qsub points at a missing file.
											pw.println("qsub " + _path+"/scriptsSemi/" +nom+"_" + l+".sh");
											// Always true, so every job gets the larger heap and
											// the 1.5G memory request.
											writeSH(dir, dataset, nom, l, params, true);   
										}
									}
								}
							}
						}										
					}
				}
			}
		}      	
		catch(Exception e) {
			System.out.println(e);	
		}
		finally {
		    try {           
		    	if (null != fichero)
		            fichero.close();
		    }
		    catch (Exception e2) {
		    	System.out.println(e2);
		    }
		}	
	}
			
	/**
	 * Method that writes a new .sh to be executed by the cluster
	 * @param dir	Directory within _path holding the dataset and receiving the result file
	 * @param dataset	Name of the input file.
	 * @param nom	Name of the .sh and also of the resulting file.
	 * @param l	Number of execution
	 * @param params	Parameters to call the program
	 * @param memory	Whether the process requires high memory to be executed (>1gb) or not. 
	 */
	private static void writeSH(String dir, String dataset, String nom, int l, String params, boolean memory) {
		FileWriter fichero = null;
		PrintWriter pw = null;
		// The heap size and the vf request below are kept together: -Xmx1536m pairs with vf=1.5G.
		String mem = "-Xmx256m ";
		if (memory) mem = "-Xmx1536m ";
		try
	    {
	        fichero = new FileWriter(_path+"/scriptsSemi/" +nom+"_" + l+".sh");
	        pw = new PrintWriter(fichero);
	        
	        pw.println("#!/bin/bash\n");
			pw.println("#$ -S /bin/bash");
			pw.println("#$ -cwd");
			pw.println("#$ -j y");
			pw.println("#$ -q all.q");
			pw.println("#  Request of RAM memory for the execution");
			// Written only when memory is true, so small jobs get the queue's default memory.
			if (memory) pw.println("#$ -l vf=1.5G");
			pw.println("#$ -o /dev/null");

			// Each job works in its own scratch directory keyed by JOB_ID, so concurrent jobs on
			// one node do not overwrite each other's copies.
			pw.println("scrt=/var/tmp/$USER/$JOB_ID");

			pw.println("mkdir -p $scrt/lib\n");

			pw.println("sclc=" + _path);
			// The dataset, the jar and its library are copied to scratch before the run, because
			// the jar is started from there.
			pw.println("cp $sclc/"+dir+dataset+" $scrt");
			pw.println("cp $sclc/"+_SelneVo+" $scrt\n");
			pw.println("cp $sclc/lib/ssj.jar $scrt/lib\n");
			pw.println("cd $scrt\n");

			pw.println("BIN="+_JVM);
			pw.println("$BIN -jar " + mem + _SelneVo + " " + params+"\n");
			
			// Only the result file is moved back into the sample directory; the scratch directory
			// is then removed.
			pw.println("mv "+nom+".resout $sclc/"+dir);

			pw.println("cd $SGE_O_WORKINGDIR");
			pw.println("rm -rf $scrt\n");

	    }	
		catch(Exception e) {
			System.out.println(e);	
		}
		finally {
		    try {           
		    	if (null != fichero)
		            fichero.close();
		    }
		    catch (Exception e2) {
		    	System.out.println(e2);
		    }
		}	
	}
}
