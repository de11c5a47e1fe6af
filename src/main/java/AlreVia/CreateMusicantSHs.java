/*
 * Generates cluster batch jobs: main writes one job script per combination of model, method, mi
 * value, r value and repetition, plus a launcher that submits each script with qsub. writeSH
 * writes each job script. The script copies the dataset files and the jar into a per-job scratch
 * directory, runs the jar with that combination's options, and moves the .resout result back next
 * to the inputs. CreateTablesMusicant reads the results back through the name pattern
 * name_model_method_mi_r_l.
 */
package AlreVia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateMusicantSHs {
	static String _models[] = { "NB", "TAN", "KDB" };
	static String _methods[] = { "PEM", "NPEM", "MCEM" };
	static int _mi[] = { 2, 5, 10, 20 };
	static int _r[] = { 0, 25, 50, 100, 200, 500, 2000 };
	static String _JVM = "/opt/jre-6u18/jre1.6.0_18/bin/java";
	static String _SelneVo = "SelneVo.jar";
	static String _path = "/home/user/";

	public static void main(String[] args) throws IOException {

		FileWriter fichero = null;
		PrintWriter pw = null;

		String name = "bcw";
		int cIndex = 30;
		String memory = "-Xmx256m ";

		try {
			fichero = new FileWriter(_path + name + "_lanzador.sh");
			pw = new PrintWriter(fichero);
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash\n\n");

			for (int l = 0; l < 10; l++) {
				for (int m = 0; m < _models.length; m++) {
					for (int n = 0; n < _methods.length; n++) {
						// The loop ends at the first mi above 15 unless n is 2 (MCEM), so it
						// relies on _mi being ascending. PEM and NPEM get 2, 5 and 10, and MCEM
						// gets all four. Each l and model therefore yields (3+3+4)×7 = 70 scripts,
						// 2100 in total.
						for (int o = 0; o < _mi.length
								&& (_mi[o] <= 15 || n == 2); o++) {
							for (int p = 0; p < _r.length; p++) {
								String dir = _path + name + "/";
								String nom = name + "_" + _models[m] + "_"
										+ _methods[n] + "_" + _mi[o] + "_"
										+ _r[p] + "_" + l;
								pw.println("qsub " + dir + nom + ".sh\n");
								// "-p ./" points at the scratch directory, because the job script
								// copies the .arff and .frmt files there and runs from it.
								String params = "-m " + _models[m]
										+ " -mt " + _methods[n]
										+ " -mi " + _mi[o]
										+ " -r " + _r[p]
										+ " -p ./"
										+ " -i " + name
										+ " -o " + nom + ".resout"
										+ " -c " + cIndex;
								writeSH(dir, nom, name, params, memory);
							}
						}
					}
				}
			}
		} catch (Exception e) {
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

	private static void writeSH(String dir, String nom, String problem,
			String params, String memory) {
		FileWriter fichero = null;
		PrintWriter pw = null;

		try {
			fichero = new FileWriter(dir + nom + ".sh");
			pw = new PrintWriter(fichero);
			pw.println("#!/bin/bash\n");
			pw.println("#$ -S /bin/bash");
			pw.println("#$ -cwd");
			pw.println("#$ -j y");
			pw.println("#$ -q all.q");
			pw.println("#  Request of RAM memory for the execution");
			// The comparison is exact, trailing space included; main always passes "-Xmx256m ", so
			// this RAM request line is never written.
			if (!memory.equals("-Xmx256m ")) {
				pw.println("#$ -l vf=1.5G");
			}
			pw.println("#$ -o /dev/null");
			// Scratch is keyed by user and job id, so concurrent jobs don't share files.
			pw.println("scrt=/var/tmp/$USER/$JOB_ID");
			pw.println("mkdir -p $scrt\n");
			pw.println("cp " + dir + problem + ".arff $scrt");
			pw.println("cp " + dir + problem + ".frmt $scrt");
			pw.println("cp " + _SelneVo + " $scrt\n");
			pw.println("cd $scrt\n");
			pw.println("BIN=" + _JVM);
			pw.println("$BIN -jar " + memory + _SelneVo + " " + params + "\n");
			pw.println("mv " + nom + ".resout " + dir);
			pw.println("cd $SGE_O_WORKINGDIR");
			pw.println("rm -rf $scrt\n");
			// The relative name resolves against the directory changed to just above.
			pw.println("rm " + nom + ".sh");
		} catch (Exception e) {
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
}
