/*
 * Generates cluster job scripts for the learning experiments. For each generating model, size,
 * cardinality and dataset repetition it creates a scripts directory under a local root. For each
 * learning model, method, mi and entropy it then writes one job script through writeSH and adds a
 * matching qsub line to creaSHs.sh. Paths are built relative to the experiment root, so the local
 * tree and the cluster tree under $sclc must share the same layout. Each job writes a .resout file
 * named after the configuration; the CSV builders read these files back.
 */
package TeldaTor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHs {

    static String[] _genModels = {"NB", "TAN", "KDB", "MB"};
    static String[] _leaModels = {"NB", "TAN", "KDB", "MB"};
    static String[] _methods = {"PEM", "NPEM", "MCEM", "PMEM"};
    static int[] _card = {2, 3};
    static int[] _m = {100,1000};
    static int[] _mi = {3,7,15,20,30,40,50};
    static int _nDatasets = 20;
    static double[] _entr = {0.0, 0.25, 0.5, 0.75};
    /**
     * Java binary path used inside each job script on the cluster.
     */
    static String _JVM = "/usr/bin/java";
    static String _SelneVo = "SelneVo.jar";
    /**
     * Local root where the launcher and the job scripts are written.
     */
    static String _pathCrea = "/Users/jdoe/Desktop/121221/";
    /**
     * Cluster root, emitted as $sclc in the launcher and in every job script.
     */
    static String _path = "/home/jdoe/130108";

    public static void main(String[] args) throws IOException {
        int i, j, k, l, m, n,o,p;
        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            fichero = new FileWriter(_pathCrea + "/creaSHs.sh");
            pw = new PrintWriter(fichero);

            pw.println("# Script para encolar los procesos");
            pw.println("#!/bin/bash");
            pw.println("sclc=" + _path);

            for (i = 0; i < _genModels.length; i++) {
                for (j = 0; j < _m.length; j++) {
                    // largeMem is true only for size 5000. Neither listed size is 5000, so with
                    // these values every job gets the 256 MB heap and no memory request.
                    boolean largeMem = false;
                    if (_m[j] == 5000) {
                        largeMem = true;
                    }
                    for (k = 0; k < _card.length; k++) {
                        for (l = 0; l < _nDatasets; l++) {

                            String dir = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";

                            // 1 .- Crear el directorio donde se va a guardar todo
                            // path: _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/scripts/
                            File directorio = new File(_pathCrea + "/" + dir + "scripts/");
                            if (directorio.mkdirs()) {
                                System.out.println("Se ha creado directorio en " + dir);
                            } else {
                                System.out.println("No se ha podido crear el directorio en " + dir);
                            }

                            // 2 .- Nombre del dataset a usar
                            String dataset = "dataset_size_" + _m[j] + "_1.arff";

                            for (m = 0; m < _leaModels.length; m++) {
                                for (n = 0; n < _methods.length; n++) {
                                    for (o = 0; o < _mi.length; o++) {                                        
                                        // Leaves the mi loop because _mi is ascending: PEM and
                                        // NPEM (n 0 and 1) stop after mi 20, while MCEM and PMEM
                                        // use all seven values. That gives 2×4×4 + 2×7×4 = 88 jobs
                                        // per learning model and repetition.
                                        if(_mi[o]>20 && n<2)
                                            break;
                                        for (p = 0; p < _entr.length; p++) {

                                            String nom = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _leaModels[m] + "_" + _methods[n] + "_" + _mi[o]+"_"+_entr[p];

                                            // 4 .- Encolar el script en el lanzador
                                            pw.println("qsub $sclc/" + dir + "scripts/" + nom + ".sh\n");

                                            // 5 .- Generate the SH file
                                            String params = "-md " + _leaModels[m] + " -mt " + _methods[n] + " -mi " + _mi[o] + " -ent " + _entr[p] + " -in " + dataset + " -out " + nom + ".resout";
                                            writeSH(dir, dataset, nom, params, largeMem);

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
     * Writes one SGE job script. It runs SelneVo in a per-job scratch directory and copies the
     * result back into the repetition directory under $sclc. When memory is true, the script uses
     * a larger heap and requests memory from the scheduler.
     */
    private static void writeSH(String dir, String dataset, String nom, String params, boolean memory) {

        // 1 . Create SH.
        FileWriter fichero = null;
        PrintWriter pw = null;
        // The trailing space keeps the flag separated from the jar name when it is concatenated
        // below.
        String mem = "-Xmx256m ";
        if (memory) {
            mem = "-Xmx1536m ";
        }

        try {
            fichero = new FileWriter(_pathCrea + "/" + dir + "scripts/" + nom + ".sh");
            pw = new PrintWriter(fichero);

            // Scheduler directives: bash shell, run in the submit directory, stderr merged into
            // stdout, fixed queue. Output is discarded by the -o /dev/null line below.
            pw.println("#!/bin/bash\n");
            pw.println("#$ -S /bin/bash");
            pw.println("#$ -cwd");
            pw.println("#$ -j y");
            pw.println("#$ -q all.q");
            pw.println("#  Request of RAM memory for the execution");
            if (memory) {
                pw.println("#$ -l vf=1.5G");
            }
            pw.println("#$ -o /dev/null");
            // The scratch path includes $USER and $JOB_ID, so concurrent jobs do not share a
            // working directory.
            pw.println("scrt=/var/tmp/$USER/$JOB_ID");
            pw.println("mkdir -p $scrt/lib\n");

            pw.println("sclc=" + _path);
            // The jar runs from scratch with the ssj library in lib next to it, so all three
            // copies must happen before the run.
            pw.println("cp $sclc/" + dir + dataset + " $scrt");
            pw.println("cp $sclc/" + _SelneVo + " $scrt\n");
            pw.println("cp $sclc/lib/ssj.jar $scrt/lib\n");

            pw.println("cd $scrt\n");
            pw.println("BIN=" + _JVM);

            // -in and -out are bare names, so the cd into scratch above is needed for them to
            // resolve.
            pw.println("$BIN -jar " + mem + _SelneVo + " " + params + "\n");
            // The result is moved out before the rm -rf below, which would otherwise delete it
            // together with scratch.
            pw.println("mv " + nom + ".resout $sclc/" + dir);

            pw.println("cd $SGE_O_WORKINGDIR");
            pw.println("rm -rf $scrt\n");

        } catch (Exception e) {
            // A write failure is printed and the method returns. main carries on, so the launcher
            // may still queue a script that was not written.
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
