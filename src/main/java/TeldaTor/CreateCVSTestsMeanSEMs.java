/*
 * Builds a CSV of averaged results from experiment result files. For every combination of
 * cardinality, generating model, mi, entropy, sample size and learning model it writes one row.
 * The row has one cell per method, and each cell averages the first field of every "[--]" line
 * over 20 repetition directories. The file names read here follow the dir/name pattern that the
 * job-script generators give to their .resout outputs. The private mean, stddev and meanStddev
 * helpers are never called from main.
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

public class CreateCVSTestsMeanSEMs {
    /**
     * Each array is one experiment axis, and main walks their full cross product: 2 × 4 × 4 × 4 ×
     * 3 × 3 = 1152 data rows.
     */
    static String[] _leaModels = {"NB","TAN","KDB"};
    static String[] _genModels = {"NB","TAN","KDB","MB"};
    static String[] _methods = {"PEM","NPEM","MCEM","PMEM"};
    static int[] _card = {2,3};
    static int[] _m = {100,500,1000};
    static int[] _mi = {3,7,15,20};
    /**
     * Values are concatenated as doubles, so 0 shows up as "0.0" in file names and row labels.
     */
    static double[] _entr = {0,0.25,0.5,0.75};
    static String _path = "/Users/jdoe/Desktop/130108/";

    public static void main(String[] args) {
        FileWriter fichero = null;
        int n,m,i,j,o, k, l, p;
        double tot;
        int cont;
        
        try {
            // Opening the writer truncates any existing table. If this fails, control jumps to the
            // catch and nothing is written.
            fichero = new FileWriter(_path+"table_test_mean_SEMs.csv");
            PrintWriter pw = new PrintWriter(fichero);

            // Header row is "Dataset,PEM,NPEM,MCEM,PMEM", in the same order in which the method
            // cells are appended below.
            pw.print("Dataset");
            for (i = 0; i < _methods.length; i++) {
                pw.print(","+_methods[i]);
            }
            pw.println();         

            // Forcing '.' as the decimal separator keeps the comma free as the CSV delimiter
            // whatever the default locale is. The pattern keeps at most three fraction digits, so
            // 12.34567 becomes 12.346.
            DecimalFormatSymbols simbolo=new DecimalFormatSymbols();
            simbolo.setDecimalSeparator('.');
            DecimalFormat form = new DecimalFormat("###.###",simbolo);   
            
            // This nesting fixes the row order: cardinality is outermost and the learning model
            // innermost.
            for (k = 0; k < _card.length; k++) { // para cada cardinalidad
                for (i = 0; i < _genModels.length; i++) { // para cada modelo

                    for (o = 0; o < _mi.length; o++) {
                        for (p = 0; p < _entr.length; p++) {

                            for (j = 0; j < _m.length; j++) {
                                for (m = 0; m < _leaModels.length; m++) {
                                    String aux = "";
                                    for (n = 0; n < _methods.length; n++) {
                                        // tot and cont restart for each method, so every cell
                                        // averages only that method's results.
                                        tot = 0;
                                        cont = 0;

                                        // Scans a fixed 20 repetitions. For NB, m=100, card 2,
                                        // l=5, KDB, PEM, mi 3, entropy 0 it reads
                                        // NB_100_2/5/NB_100_2_5_KDB_PEM_3_0.0.resout.
                                        for (l = 0; l < 20; l++) {

                                            String dir = _path + _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
                                            String nom = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _leaModels[m] + "_" + _methods[n] + "_" + _mi[o]+"_"+_entr[p]+".resout";

                                            // 2.- Leer el archivo _path/algorithm/resout
                                            File results = new File(dir + nom);
                                            String val = "?";
                                            // A missing file is skipped, so it reduces cont
                                            // instead of adding a zero.
                                            if (results.exists()) {
                                                FileInputStream fstream = new FileInputStream(dir + nom);
                                                DataInputStream in = new DataInputStream(fstream);
                                                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                                                String strLine;
                                                while ((strLine = br.readLine()) != null) {
                                                    // Every tagged line in a file counts, so a file with
                                                    // two tagged lines weighs twice in the mean.
                                                    if (strLine.startsWith("[--]")) {
                                                        strLine = strLine.substring(4);

                                                        // 3.- Coger la informacion relativa al SEMs
                                                        String[] split = strLine.split("\\|");
                                                        // Drops the 4-character tag and takes the text
                                                        // before the first pipe; the pipe is escaped because
                                                        // it is a regex metacharacter. For example
                                                        // "[--]0.42|0.1" adds 0.42. A non-numeric field
                                                        // throws and aborts the whole table through the
                                                        // outer catch.
                                                        tot += Double.parseDouble(split[0]);
                                                        cont++;

                                                    }
                                                }
                                                in.close();
                                            }
                                        }

                                        
                                        // Example: values 0.2 and 0.4 give tot 0.6 and cont 2, so
                                        // the cell is 0.3. With no tagged line found, cont is 0
                                        // and 0.0/0 is NaN, which is formatted as is.
                                        aux = aux + "," + form.format(tot / cont);
                                    }
                                    // The label omits the repetition index because the cells
                                    // already average over it.
                                    if(!aux.equals(""))
                                        pw.println(_genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + _leaModels[m]+"_" + _mi[o]+"_"+_entr[p] + aux);
                                    else
                                        System.out.println("Atencion: NO EXISTE "+_genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + _leaModels[m]+"_" + _mi[o]+"_"+_entr[p]);
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            // Any exception ends the run here, keeping the rows written so far. The finally block
            // still closes the writer, which flushes them to disk.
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
        // Averages only entries >= 0, so negative values act as missing markers. For example {2,
        // -1, 4} gives 6/2 = 3. With no such entry, k is 0 and the result is NaN.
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
        // Population deviation (dividing by k, not k-1) over the same non-negative entries around
        // the filtered mean. For example {2, -1, 4} gives sqrt((1 + 1)/2) = 1.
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
        // Root mean square of all entries, negatives included. For example {3, 4} gives sqrt(25/2)
        // ≈ 3.54, and an empty array gives NaN.
        double res = 0.0;
        int i;

        for (i = 0; i < r.length; i++) {            
            res += (Math.pow(r[i], 2));
        }
        return Math.sqrt(res / r.length);
    }
}
