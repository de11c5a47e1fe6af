/*
 * Writes a shell script that queues only the experiment runs whose result file is missing or has
 * no summary line. It walks every combination of dataset, learning model, method, iteration count
 * and -e value. From the same indices it builds both the command-line parameters and the expected
 * .resout path, then asks incompleto whether that file is finished. Each unfinished run adds a
 * java -jar line and an echo of its result path to the script, and is counted on the console.
 */
package RenriRio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CheckFinal {

    static String[] _learnModels = new String[]{"NB", "TAN", "KDB", "MB"};
    static String[] _methods = new String[]{"PEM", "NPEM", "MCEM", "PMEM"};
    static String[] _datasets = new String[]{"ionosphere", "dermatology", "bcw"};
    /**
     * _cIndex is indexed by the same d as _datasets, so ionosphere gets -c 34 and bcw gets -c 10;
     * both arrays must keep the same length and order.
     */
    static int[] _cIndex = new int[]{34, 34, 10};
    static int[] _mi = new int[]{3, 7, 15, 30, 50};
    static double[] _e = new double[]{0.0, 0.25, 0.5, 0.75};
    static String _path = "/Users/researcher/Desktop/structEM";

    public static void main(String[] args) throws IOException {

        FileWriter fichero = null;
        PrintWriter pw = null;
        String nom = "";
        try {
            fichero = new FileWriter(_path + "/lanzador_faltan.sh");
            pw = new PrintWriter(fichero);

            pw.println("# Script para encolar los procesos");
            pw.println("#!/bin/bash");

            int cont = 0;
            for (int d = 0; d < _datasets.length; d++) {
                for (int m = 0; m < _learnModels.length; m++) {
                    for (int n = 0; n < _methods.length; n++) {
                        for (int o = 0; o < _mi.length; o++) {
                            // PEM and NPEM (indexes 0 and 1) stop after 15 iterations, and since
                            // _mi is ascending the break also skips 50. That gives 12 runs each
                            // for them and 20 each for MCEM and PMEM, so 768 checks in all.
                            if (_mi[o] > 15 && n < 2) {
                                break;
                            }
                            for (int p = 0; p < _e.length; p++) {

                                // With d=0, m=0, n=0, o=0, p=1 this yields "-m NB -mt PEM -mi 3 -e
                                // 0.25 -i ionosphere -c 34" and nom
                                // "ionosphere/ionosphere_NB_PEM_3_0.25.resout"; the double prints
                                // as 0.0 or 0.25 in both.
                                String params = "-m " + _learnModels[m] + " -mt " + _methods[n] + " -mi " + String.valueOf(_mi[o])
                                        + " -e " + _e[p] + " -i " + _datasets[d] + " -c " + String.valueOf(_cIndex[d]);
                                nom = _datasets[d] + "/" + _datasets[d] + "_" + _learnModels[m] + "_" + _methods[n]
                                        + "_" + String.valueOf(_mi[o]) + "_" + String.valueOf(_e[p]) + ".resout";
                                // incompleto also returns true for a missing file, so the exists()
                                // check is redundant. Short lines simply do not match the summary
                                // prefix.
                                if (new File(_path + "/" + nom).exists() && !incompleto(_path + "/" + nom)) {
                                    continue;
                                }

                                pw.println("\njava -jar -Xmx2048m SelneVo.jar " + params);
                                pw.println("echo " + nom);
                                cont++;
                                System.out.println(cont + " - FALTA: " + nom);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including an I/O error raised inside incompleto, ends the whole walk,
            // and the script keeps only the commands written before it.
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
     * Returns false as soon as any line starts with "[--]" in any case. A line shorter than 4
     * characters, including an empty one, does not match and is skipped. The reader is not closed.
     */
    private static boolean incompleto(String nom) throws FileNotFoundException, IOException {
        File archivo = new File(nom);
        // A missing file counts as unfinished, so main queues every run that produced no output.
        if (!archivo.exists()) {
            return true;
        }
        FileReader fr = new FileReader(archivo);
        BufferedReader br = new BufferedReader(fr);
        String linea;
        while ((linea = br.readLine()) != null) {
            if (linea.regionMatches(true, 0, "[--]", 0, 4)) {
                br.close();
                return false;
            }
        }
        br.close();
        return true;
    }
}
