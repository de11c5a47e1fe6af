/*
 * Builds a CSV with one row per repetition. It covers every combination of cardinality, generating
 * model, mi, entropy, sample size, repetition (0 to 19) and learning model. Each row has one cell
 * per method: the first field of the last "[--]" line in that method's result file, or "?" when
 * there is none. A row is written only if at least one method gave a value; otherwise its label is
 * printed to the console. The private statistics helpers are not called from main.
 */
package TeldaTor;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CreateCVSTestsSEMs {
    /**
     * The cross product of these axes with 20 repetitions gives up to 2 × 4 × 4 × 4 × 3 × 20 × 3 =
     * 23040 rows.
     */
    static String[] _leaModels = {"NB","TAN","KDB"};
    static String[] _genModels = {"NB","TAN","KDB","MB"};
    static String[] _methods = {"PEM","NPEM","MCEM","PMEM"};
    static int[] _card = {2,3};
    static int[] _m = {100,500,1000};
    static int[] _mi = {3,7,15,20};
    static double[] _entr = {0,0.25,0.5,0.75};
    static String _path = "/Users/jdoe/Desktop/130108/";

    public static void main(String[] args) {
        FileWriter fichero = null;
        int n,m,i,j, k, l, o,p;
        
        try {
            // Truncates any existing table at this path.
            fichero = new FileWriter(_path+"table_test_SEMs.csv");
            PrintWriter pw = new PrintWriter(fichero);

            pw.print("Dataset");
            for (i = 0; i < _methods.length; i++) {
                pw.print(","+_methods[i]);
            }
            pw.println();         

            // A '.' separator keeps cells free of commas in any locale, and the pattern keeps at
            // most three fraction digits (0.123456 becomes 0.123).
            DecimalFormatSymbols simbolo=new DecimalFormatSymbols();
            simbolo.setDecimalSeparator('.');
            DecimalFormat form = new DecimalFormat("###.###",simbolo);   
            
            // The repetition index sits between size and learning model, so the three
            // learning-model rows of one repetition come out next to each other.
            for (k = 0; k < _card.length; k++) { // para cada cardinalidad
                for (i = 0; i < _genModels.length; i++) { // para cada modelo
                    
                    for (o = 0; o < _mi.length; o++) {
                        for (p = 0; p < _entr.length; p++) {
                            
                        for (j = 0; j < _m.length; j++) {                            
                            for (l = 0; l < 20; l++) {
                                for (m = 0; m < _leaModels.length; m++) {
                                    // aux and modi reset for each row. modi records whether any of
                                    // the four methods yielded a value.
                                    String aux = "";     
                                    boolean modi=false;
                                    for (n = 0; n < _methods.length; n++) {

                                        
                                        // Example: TAN, m=500, card 3, l=7, NB, MCEM, mi 15,
                                        // entropy 0.5 reads
                                        // TAN_500_3/7/TAN_500_3_7_NB_MCEM_15_0.5.resout.
                                        String dir = _path + _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
                                        String nom = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _leaModels[m] + "_" + _methods[n] + "_" + _mi[o]+"_"+_entr[p]+".resout";

                                        // 2.- Leer el archivo _path/algorithm/resout
                                        File results = new File(dir + nom);
                                        // "?" stays in the cell when the file is missing or has no
                                        // tagged line, so the columns stay aligned under the
                                        // header.
                                        String val = "?";
                                        if (results.exists()) {
                                            FileInputStream fstream = new FileInputStream(dir + nom);
                                            DataInputStream in = new DataInputStream(fstream);
                                            BufferedReader br = new BufferedReader(new InputStreamReader(in));
                                            String strLine;
                                            while ((strLine = br.readLine()) != null) {
                                                // Each tagged line overwrites val, so the last one
                                                // wins. Lines "[--]0.5|x" then "[--]0.7|y" give 0.7.
                                                if (strLine.startsWith("[--]")) {
                                                    strLine = strLine.substring(4);

                                                    // 3.- Coger la informacion relativa al SEMs
                                                    String[] split = strLine.split("\\|");
                                                    // Takes the text before the first pipe, after the
                                                    // 4-character tag. A non-numeric field throws and
                                                    // ends the whole run through the outer catch.
                                                    val = form.format(Double.parseDouble(split[0]));
                                                    modi = true;

                                                }
                                            }
                                            in.close();
                                        }
                                        // Every method appends exactly one cell, whether it found
                                        // a value or not, so each row has four cells.
                                        aux = aux + "," + val;
                                    }
                                    // A row where all four cells would be "?" is reported on the
                                    // console instead of being written.
                                    if(modi)
                                        pw.println(_genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _leaModels[m]+"_" + _mi[o]+"_"+_entr[p] + aux);
                                    else
                                        System.out.println("Atencion: NO EXISTE "+_genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _leaModels[m]+"_" + _mi[o]+"_"+_entr[p]);
                                }
                            }
                        }
                        }
                    }
                }
            }


        } catch (Exception e) {
            // Rows written before an exception remain; the finally block closes and flushes the
            // writer.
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

//--------------------- FUNCIONES PRIVADAS ---------------------
    // Calculo la media
    private static double mean(double[] r) {
        // Averages only entries >= 0, treating negatives as missing. For example {1, -1, 3} gives
        // 2, while no such entry gives NaN.
        double res = 0.0;
        int i, k = 0;

        for (i = 0; i < r.length; i++) {
            if (r[i] >= 0) {
                res += r[i];
                k++;
            }
        }
        return res / k;
    }

    // Calculo la desviacion estandar
    private static double stddev(double[] r) {
        // Population deviation over the non-negative entries around their own mean. For example
        // {1, -1, 3} gives sqrt((1 + 1)/2) = 1.
        double mean = mean(r);
        double res = 0.0;
        int i, k = 0;

        for (i = 0; i < r.length; i++) {
            if (r[i] >= 0) {
                res += (r[i] - mean) * (r[i] - mean);
                k++;
            }
        }
        return Math.sqrt(res / k);
    }
    
    // STDDev de la media
    private static double meanStddev(double[] r) {
        // Root mean square of every entry; {3, 4} gives about 3.54.
        double res = 0.0;
        int i;

        for (i = 0; i < r.length; i++) {            
            res += (Math.pow(r[i], 2));
        }
        return Math.sqrt(res / r.length);
    }
}
