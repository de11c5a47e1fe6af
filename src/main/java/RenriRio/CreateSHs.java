/*
 * Writes a shell script with one java -jar command and one echo of its parameters for every
 * combination of dataset, model, method, iteration count and -e value. Only PMEM is listed, so
 * every dataset gets all five iteration counts: 3 datasets × 3 models × 5 × 4 gives 180 commands.
 */
package RenriRio;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHs {

    static String[] _models = new String[]{"NB", "TAN", "KDB"};
    static String[] _methods = new String[]{"PMEM"};
    static String[] _datasets = new String[]{"ionosphere", "dermatology", "bcw"};
    /**
     * _cIndex[d] is the -c value for _datasets[d]; the two arrays share index and order.
     */
    static int[] _cIndex = new int[]{34, 34, 10};
    static int[] _mi = new int[]{3, 7, 15, 30, 50};
    static double[] _e = new double[]{0.0, 0.25, 0.5, 0.75};
    static String _SelneVo = "SelneVo.jar";

    public static void main(String[] args) throws IOException {

        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            fichero = new FileWriter("/Users/researcher/Desktop/structEM/lanzador_PMEM.sh");
            pw = new PrintWriter(fichero);

            pw.println("# Script para encolar los procesos");
            pw.println("#!/bin/bash\n\n");

            for (int d = 0; d < _datasets.length; d++) {
                for (int m = 0; m < _models.length; m++) {
                    for (int n = 0; n < _methods.length; n++) {
                        for (int o = 0; o < _mi.length; o++) {
                            // PMEM runs every iteration count; any other method stops after 15.
                            if (_mi[o] > 15 && !"PMEM".equals(_methods[n])) {
                                break;
                            }
                            for (int p = 0; p < _e.length; p++) {

                                // For bcw, KDB, PMEM, 50 iterations and e 0.75 this gives "-m KDB
                                // -mt PMEM -mi 50 -e 0.75 -i bcw -c 10", which is both run and
                                // echoed.
                                String params = "-m " + _models[m] + " -mt " + _methods[n] + " -mi " + String.valueOf(_mi[o])
                                        + " -e " + _e[p] + " -i " + _datasets[d] + " -c " + String.valueOf(_cIndex[d]);
                                pw.println("\njava -jar -Xmx1024m SelneVo.jar " + params);
                                pw.println("echo " + params);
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
}
