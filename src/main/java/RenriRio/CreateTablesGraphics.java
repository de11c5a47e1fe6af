/*
 * Writes one comma-separated text file per dataset, with a row for every pair of iteration count
 * and _entr value, each holding the mean and standard deviation read from five result files. The
 * loops run iteration count, then value, then dataset, so every file gets its 20 rows in the same
 * order, labelled like "3_0.0". Method tags already carry the model prefix, so file names are
 * built from the tag alone, e.g. bcw/bcw_KDB_PEM_3_0.0.resout and bcw/bcw_DT_3_0.0.resout.
 */
package RenriRio;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CreateTablesGraphics {

    static String[] _prueba = new String[]{"bcw", "ionosphere", "dermatology"};
    static String[] _models = new String[]{"KDB"};
    static String[] _methods = new String[]{"KDB_PEM", "KDB_NPEM", "KDB_MCEM", "KDB_PMEM", "DT"};
    static int[] _mi = new int[]{3, 7, 15, 30, 50};
    static double[] _entr = new double[]{0.0, 0.25, 0.5, 0.75};
    static String _path = "/Users/researcher/Desktop/structEM/";

    public static void main(String[] args) throws IOException {

        FileWriter[] fichero = new FileWriter[_prueba.length];
        PrintWriter[] pw = new PrintWriter[_prueba.length];

        try {

            for (int i = 0; i < _prueba.length; i++) {
                fichero[i] = new FileWriter(_path + "tab_" + _prueba[i] + ".txt");
                pw[i] = new PrintWriter(fichero[i]);
            }

            DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
            simbolo.setDecimalSeparator('.');
            // '.' is forced as the decimal separator, so no decimal comma can appear whatever the
            // default locale, since one would clash with the field separator; ###.## keeps at most
            // two decimals.
            DecimalFormat form = new DecimalFormat("###.##", simbolo);
            for (int o = 0; o < _mi.length; o++) {
                for (int p = 0; p < _entr.length; p++) {
                    for (int k = 0; k < _prueba.length; k++) {
                        pw[k].print(_mi[o] + "_" + _entr[p]);
                        for (int n = 0; n < _methods.length; n++) {

                            String nom = _path + _prueba[k] + "/" + _prueba[k] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + ".resout";
                            File results = new File(nom);

                            FileInputStream fstream;
                            DataInputStream in;
                            BufferedReader br;
                            String strLine;
                            String[] split;
                            // me starts as NaN here, so a file with no summary line is written as
                            // -1,-1 just like a missing one.
                            Double me = Double.NaN;
                            Double sd = 0.0;

                            if (results.exists()) {
                                fstream = new FileInputStream(nom);
                                in = new DataInputStream(fstream);
                                br = new BufferedReader(new InputStreamReader(in));

                                while ((strLine = br.readLine()) != null) {
                                    if (!strLine.startsWith("[--]")) {
                                        continue;
                                    }
                                    //Leer media y desviacion tipica en resumen
                                    strLine = strLine.substring(4);
                                    //[--] 94.78|3.23
                                    split = strLine.split("\\|");

                                    me = Double.parseDouble(split[0]);
                                    sd = Double.parseDouble(split[1]);
                                }
                                in.close();
                            } else {
                                System.out.println("Atencion: NO EXISTE " + nom);
                                me = Double.NaN;
                            }
                            if (!Double.isNaN(me)) {
                                // Each method adds two fields, so a row is the label plus 10
                                // values, e.g. "3_0.0,94.78, 3.23" for the first method; the space
                                // after the second comma is part of the format.
                                pw[k].print("," + form.format(me) + ", " + form.format(sd));
                            } else {
                                // -1 fills both fields for a missing or summary-less file, keeping
                                // every row at 10 values after the label.
                                pw[k].print(",-1,-1");
                            }
                        }
                        pw[k].println();
                    }
                }
            }

        } catch (Exception e) {
            // Any exception ends every file at the row being written; the finally block still
            // closes the writers.
            System.out.println(e);
        } finally {
            try {
                if ((null != fichero) && (null != fichero[0])) {
                    for (int i = 0; i < _prueba.length; i++) {
                        fichero[i].close();
                    }
                }
            } catch (Exception e2) {
                System.out.println(e2);
            }
        }

    }
}
