/*
 * Prepares a cluster batch: a master script, lanzador.sh, that copies and submits one job script
 * per run, plus every job script, which writeSH writes into that run's own folder. The loops cross
 * the generating model, sample size, cardinality and ten repetitions with the learned model,
 * method, bag size and entropy. The folders must already exist, since FileWriter does not create
 * them.
 */
package BelleNia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHs {
	static String[] _models = {"NB", "TAN", "KDB"};
	static String[] _methods = {"PEM", "NPEM", "MCEM"};
	static int[] _card = {2, 3};
	static int[] _m = {100, 1000, 5000};
	static int[] _mi = {3, 7, 15, 30, 50};
	static double[] _entr = {0, 0.25, 0.5, 0.75};

	static String _JVM = "/opt/jre-6u18/jre1.6.0_18/bin/java";
	static String _SelneVo = "SelneVo.jar";

	static String _path = "/mnt/KaliDataD/researcher/110602/";

	public static void main(String args[]) throws IOException {
		FileWriter fichero = null;
		PrintWriter pw = null;

		try {

			fichero = new FileWriter(_path + "lanzador.sh");
			pw = new PrintWriter(fichero);
			
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash\n\n");

			for (int i = 0; i < _models.length; i++){

				for (int j = 0; j < _m.length; j++){
					// Only sample size 5000, at index 2, gets the 1536 MB heap; writeSH tests this
					// exact string, trailing space included.
					String memory = "-Xmx256m ";
					if( j == 2)
						memory = "-Xmx1536m ";

					for (int k = 0; k < _card.length; k++){

						for (int l = 0; l < 10; l++){
							// learn model
							String dir = _path + _models[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
							String dataset = "dataset_size_" + _m[j] + "_1.arff";

							for (int m = 0; m < _models.length; m++){

								// The bag-size condition ends the loop instead of skipping a
								// value, so it depends on _mi being ascending: PEM and NPEM get 3,
								// 7 and 15, and MCEM gets all five. That is 3 × (2×3 + 5) × 4 =
								// 132 jobs per data folder, 23760 in all.
								for (int n = 0; n < _methods.length; n++){

									//bag sizes above 15 only for the MCEM method
									for (int o = 0; o < _mi.length && ((_mi[o] <= 15) || (n == 2)); o++){

										for (int p = 0; p < _entr.length; p++){
											String dir2 = dir + _models[m] + "_" + _methods[n] + "_" +_mi[o] + "_"	+ _entr[p] + "/";
											// Example: NB, 100, 2, repetition 0, TAN, PEM, 3 and
											// 0.25 give "NB_100_2_0_TAN_PEM_3_0.25", which names
											// both the job script and its result file.
											String nom = _models[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" +_models[m] + "_" + _methods[n] + "_" +_mi[o] + "_" + _entr[p];

											// The copy lands in the submission folder, and the job
											// deletes that copy when it ends.
											pw.println("cp " + dir2 + nom + ".sh ./");
											pw.println("qsub " + nom + ".sh\n");
											
											String params = "-m " + _models[m] + " -mt " + _methods[n] + " -mi " + _mi[o] + " -e " +	_entr[p] + " -i " + dataset + " -o " + nom + ".resout";

											writeSH(dir, dir2, dataset, nom, params, memory);

										}// for p

									}// for o

								}// for n

							}// for m

						}// for l

					}// for k
					
				}// for j

			}// for i


		} catch (Exception e) {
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

	/**
	 * Writes one Grid Engine job that works in a scratch folder keyed by the job id. The job
	 * copies the dataset from dir1 and the jar from the submission folder, then runs the jar. It
	 * moves the result to dir2 before it deletes the scratch folder, so the result survives
	 * cleanup. Errors are printed and swallowed, so the caller's loop goes on.
	 */
	private static void writeSH(String dir1, String dir2, String dataset, String nom, String params, String memory){
		FileWriter fichero = null;
		PrintWriter pw = null;
		
		try {

			fichero = new FileWriter(dir2 + nom + ".sh");
			pw = new PrintWriter(fichero);
			
			pw.println("#!/bin/bash\n");
			pw.println("#$ -S /bin/bash");
			pw.println("#$ -cwd");
			pw.println("#$ -j y");
			pw.println("#$ -q all.q");
			pw.println("#  Request of RAM memory for the execution");
			// Any heap other than the 256 MB default also asks the scheduler for 1.5 GB, to fit
			// -Xmx1536m.
			if(!memory.equals("-Xmx256m ")){
				pw.println("#$ -l vf=1.5G");
			}
			
			pw.println("#$ -o /dev/null");
			pw.println("scrt=/var/tmp/$USER/$JOB_ID");
			pw.println("mkdir -p $scrt\n");
			
			pw.println("cp " + dir1 + dataset + " $scrt");
			pw.println("cp " + _SelneVo + " $scrt\n");

			pw.println("cd $scrt\n");
			
			pw.println("BIN=" + _JVM);
			pw.println("$BIN -jar " + memory + _SelneVo + " " + params + "\n");
			
			pw.println("mv " + nom + ".resout " + dir2);
			pw.println("cd $SGE_O_WORKINGDIR");
			pw.println("rm -rf $scrt\n");
			pw.println("rm " + nom + ".sh");
			
		} catch (Exception e) {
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
