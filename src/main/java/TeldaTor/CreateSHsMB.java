/*
 * Writes lanzador.sh, which runs SelneVo one after another for each combination of generating
 * model, size, cardinality, mi, learning model, entropy, method and 50 repetitions. It passes each
 * repetition directory through -path instead of staging files in scratch. With the single-valued
 * axes this gives 4 × 3 × 50 = 600 runs. writeSH can produce an SGE job script for one run with a
 * caller-supplied heap flag, but main does not call it.
 */
package TeldaTor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHsMB {

    static String[] _genModels = {"NB", "TAN", "KDB", "MB"};
    static String[] _leaModels = {"PCMB","RPC","RPCb"};
    static String[] _methods = {"PMEM"};
    static int[] _card = {2};
    static int[] _m = {1000};
    static int[] _mi = {15};
    static double[] _entr = {0.5};
    static int _nDatasets = 50;
    /**
     * Used only by writeSH; the commands main writes call plain "java".
     */
    static String _JVM = "/opt/jre-6u18/jre1.6.0_18/bin/java";
    static String _SelneVo = "SelneVo.jar";
    static String _path = "/Users/jdoe/Desktop/121221/";

    public static void main(String[] args) throws IOException {
        int i, j, k, l, m,  n,o,p;
        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            // Overwrites any existing launcher at the root.
            fichero = new FileWriter(_path + "/lanzador.sh");
            pw = new PrintWriter(fichero);

            pw.println("# Script para encolar los procesos");
            pw.println("#!/bin/bash");

            for (i = 0; i < _genModels.length; i++) {
                for (j = 0; j < _m.length; j++) {
                    
                    // The dataset name depends only on the size, so every repetition directory
                    // must contain a file with this same name.
                    String dataset = "dataset_size_" + _m[j] + "_1.arff";
                    
                    for (k = 0; k < _card.length; k++) {
                        for (o = 0; o < _mi.length; o++) {
                            for (m = 0; m < _leaModels.length; m++) {
                                for (p = 0; p < _entr.length; p++) {
                                    for (n = 0; n < _methods.length; n++) {
                                        // Repetitions are innermost, so the 50 runs of one
                                        // configuration are consecutive in the launcher.
                                        for (l = 0; l < _nDatasets; l++) {  
                                            
                                            String dir = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
                                            String nom = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _leaModels[m] + "_" + _methods[n] + "_" + _mi[o]+"_"+_entr[p];
                                            // dir is relative, for example NB_1000_2/0/. It is
                                            // passed with -path while -in and -out stay bare file
                                            // names.
                                            String params = "-path "+dir+" -md " + _leaModels[m] + " -mt " + _methods[n] + " -mi " + _mi[o] + " -ent " + _entr[p] + " -in " + dataset + " -out " + nom + ".resout";
                                            pw.println("java -jar "+_SelneVo+" "+params);
                                            // Echoes the result path after each run as a progress
                                            // trace.
                                            pw.println("echo "+dir+nom + ".resout \n");
                                        }
                                    }
                                }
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
     * Writes one SGE job script. dir1 is where the dataset is copied from, and dir2 is both where
     * the script is written and where the result is moved back. memory is inserted verbatim before
     * the jar name, so it needs its trailing space.
     */
    private static void writeSH(String dir1, String dir2, String dataset, String nom, String params, String memory) {

        // 1 . Create SH.
        FileWriter fichero = null;
        PrintWriter pw = null;

        try {
            fichero = new FileWriter(_path + "/" + dir2 + nom + ".sh");
            pw = new PrintWriter(fichero);

            pw.println("#!/bin/bash\n");
            pw.println("#$ -S /bin/bash");
            pw.println("#$ -cwd");
            pw.println("#$ -j y");
            pw.println("#$ -q all.q,slow.q");
            pw.println("#  Request of RAM memory for the execution");
            // Requests 1.5G for any flag other than exactly "-Xmx256m " with its trailing space.
            // For example, "-Xmx256m" without the space still triggers the request.
            if (!memory.equals("-Xmx256m ")) {
                pw.println("#$ -l vf=1.5G");
            }
            pw.println("#$ -o /dev/null");
            // The scratch directory is keyed by user and job id, so parallel jobs stay apart.
            pw.println("scrt=/var/tmp/$USER/$JOB_ID");
            pw.println("mkdir -p $scrt\n");

            // The cluster root here is a fixed home directory rather than _path.
            pw.println("sclc=/home/jdoe");
            pw.println("cp $sclc/" + dir1 + dataset + " $scrt");
            pw.println("cp $sclc/" + _SelneVo + " $scrt\n");

            pw.println("cd $scrt\n");
            pw.println("BIN=" + _JVM);

            // Runs after cd $scrt, so the bare dataset and output names resolve inside scratch.
            pw.println("$BIN -jar " + memory + _SelneVo + " " + params + "\n");
            // Must run before the scratch directory is removed, otherwise the result is lost.
            pw.println("mv " + nom + ".resout $sclc/" + dir2);

            pw.println("cd $SGE_O_WORKINGDIR");
            pw.println("rm -rf $scrt\n");


        } catch (Exception e) {
            // On a write failure the method prints the exception and returns without a script.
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
