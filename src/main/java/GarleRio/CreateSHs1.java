/*
 * Writes a bash driver script, lanzadorb.sh, that stages datasets and submits experiment jobs, and
 * writes one job script per configuration under _path. main walks generator model, dataset size,
 * class cardinality and ten repetitions to fix a dataset directory. It then walks learned model,
 * method, m_i and entropy to fix a job directory and name. For each job it appends mkdir, cp and
 * qsub lines to the driver and calls writeSH to write the script that those lines copy and submit.
 */
package GarleRio;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHs1 {
    /**
     * Used twice: as the generator model that names each dataset directory, and as the learned
     * model that names each job directory and its -m argument.
     */
    static String[] _models = {"NB", "TAN", "KDB"};
    static String[] _methods = {"PEM", "NPEM", "MCEM"};
    static int[] _card = {2, 3};
    static int[] _m = {5000};
    /**
     * Must stay ascending, because the break in main ends the m_i loop at the first value above
     * 15.
     */
    static int[] _mi = {3, 7, 15, 30, 50};
    static double[] _entr = {0, 0.25, 0.5, 0.75};
    static String _JVM = "/opt/jre-6u18/jre1.6.0_18/bin/java";
    static String _SelneVo = "SelneVo.jar";
    /**
     * Root for the driver script and for the job scripts' target folders, and the value the driver
     * assigns to $sckd.
     */
    static String _path = "/mnt/KaliDataD/jdoe/110602";

    public static void main(String[] args) throws IOException {
        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            fichero = new FileWriter(_path + "/lanzadorb.sh");
            pw = new PrintWriter(fichero);
            pw.println("# Script para encolar los procesos");
            pw.println("#!/bin/bash");
            pw.println("sclc=/home/jdoe");
            pw.println("sckd=" + _path + "\n\n");

            for (int i = 0; i < _models.length; i++) {
                for (int j = 0; j < _m.length; j++) {
                    // The heap size depends only on dataset size: 5000 gets -Xmx1536m and any
                    // other size gets -Xmx256m. writeSH compares this exact string, trailing space
                    // included, to decide on its memory request.
                    String memory = "-Xmx256m ";
                    if (_m[j] == 5000) {
                        memory = "-Xmx1536m ";
                    }
                    for (int k = 0; k < _card.length; k++) {
                        // Ten repetitions per combination, numbered 0 to 9, each with its own
                        // dataset directory, e.g. "NB_5000_2/3/".
                        for (int l = 0; l < 10; l++) {
                            String dir = _models[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
                            String dataset = "dataset_size_" + _m[j] + "_1.arff";
                            // Reset for each dataset directory, so its mkdir and mv lines are
                            // emitted once, just before the first job that needs the dataset.
                            boolean copyData = false;
                            for (int m = 0; m < _models.length; m++) {
                                for (int n = 0; n < _methods.length; n++) {
                                    // For each learned model this gives 3 m_i × 4 entropies for
                                    // PEM and again for NPEM, plus 5 × 4 for MCEM: 44 jobs. With
                                    // three learned models that is 132 jobs per dataset directory,
                                    // and 7920 over 3 generators, 2 cardinalities and 10
                                    // repetitions.
                                    for (int o = 0; o < _mi.length; o++) {
                                        // Values of m_i above 15 are only run with MCEM
                                        if (_mi[o] > 15 && n != 2) {
                                            // Because _mi is ascending, this break skips 30 and
                                            // 50, so PEM and NPEM run only with 3, 7 and 15.
                                            break;
                                        }
                                        for (int p = 0; p < _entr.length; p++) {
                                            if (!copyData) {
                                                pw.println("mkdir -p $sclc/" + dir + "\n");
                                                pw.println("mv $sckd/" + dir + dataset + " $sclc/" + dir + "\n");
                                                copyData = true;
                                            }

                                            // A double concatenates with a decimal point, so
                                            // entropy 0 becomes "0.0", e.g.
                                            // "NB_5000_2/3/TAN_MCEM_30_0.0/" with name
                                            // "NB_5000_2_3_TAN_MCEM_30_0.0".
                                            String dir2 = dir + _models[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + "/";
                                            String nom = _models[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_"
                                                    + _models[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p];

                                            pw.println("mkdir -p $sclc/" + dir2 + "\n");

                                            // The script copied here is the one writeSH writes
                                            // below, under _path/dir2 with the same nom + "b.sh"
                                            // name. The cp only runs when the driver itself is
                                            // executed.
                                            pw.println("cp $sckd/" + dir2 + nom + "b.sh $sclc/" + dir2 + "\n");
                                            pw.println("qsub $sclc/" + dir2 + nom + "b.sh\n");
                                            // The -o name must be nom + ".resout", because the job
                                            // script moves exactly that file back and CreateTables
                                            // looks it up by the same name.
                                            String params = "-m " + _models[m] + " -mt " + _methods[n] + " -mi " + _mi[o]
                                                    + " -e " + _entr[p] + " -i " + dataset + " -o " + nom + ".resout";
                                            writeSH(dir, dir2, dataset, nom, params, memory);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops generation at that point; it is printed and not rethrown.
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
     * FileWriter does not create dir2, so _path/dir2 must already exist. Otherwise the exception
     * is printed, that script is skipped and main carries on with the next job.
     */
    private static void writeSH(String dir1, String dir2, String dataset, String nom, String params, String memory) {
        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            fichero = new FileWriter(_path + "/" + dir2 + nom + "b.sh");
            pw = new PrintWriter(fichero);
            pw.println("#!/bin/bash\n");
            // Lines starting "#$" are directives read by qsub: the shell, running in the submit
            // directory, merging stderr into stdout, the queue, and sending that output to
            // /dev/null.
            pw.println("#$ -S /bin/bash");
            pw.println("#$ -cwd");
            pw.println("#$ -j y");
            pw.println("#$ -q all.q");
            pw.println("#  Request of RAM memory for the execution");
            // Only the larger -Xmx1536m heap adds the 1.5G memory request.
            if (!memory.equals("-Xmx256m ")) {
                pw.println("#$ -l vf=1.5G");
            }
            pw.println("#$ -o /dev/null");

            // Each job works in its own scratch directory, keyed by user and job id.
            pw.println("scrt=/var/tmp/$USER/$JOB_ID");
            pw.println("mkdir -p $scrt\n");

            pw.println("sclc=/home/jdoe");
            // The dataset is taken from dir1, where the driver's mv put it, while the result goes
            // back to the job directory dir2.
            pw.println("cp $sclc/" + dir1 + dataset + " $scrt");
            pw.println("cp $sclc/" + _SelneVo + " $scrt\n");

            pw.println("cd $scrt\n");

            pw.println("BIN=" + _JVM);
            // memory ends with a space, which separates the heap option from the jar name.
            pw.println("$BIN -jar " + memory + _SelneVo + " " + params + "\n");

            // The result is moved out before the scratch directory is removed; the file name
            // matches the -o value in params.
            pw.println("mv " + nom + ".resout $sclc/" + dir2);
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
