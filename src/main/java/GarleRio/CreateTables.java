/*
 * Turns the .resout result files of the experiment jobs into six LaTeX tables, one per class
 * cardinality and generator model, saved as table_<card>_<model>.tex under _path. main first opens
 * every table and writes its header. It then fills each table with m_i, entropy and method as rows
 * and dataset size and learned model as columns, averaging the summary accuracy of ten repetitions
 * into each cell. Finally it writes every footer. All three phases share writer arrays indexed by
 * _models.length * cardinality index + model index.
 */
package GarleRio;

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

public class CreateTables {

    /**
     * File and directory names built from these lists must match those the jobs wrote.
     */
    static String[] _models = {"NB", "TAN", "KDB"};
    static String[] _methods = {"PEM", "NPEM", "MCEM"};
    /**
     * LaTeX macros for the last column, in the same order as _methods.
     */
    static String[] _textMethods = {"\\Probc", "\\Noprobc", "\\MCEMc"};
    static int[] _card = {2, 3};
    static int[] _m = {100, 1000, 5000};
    static int[] _mi = {3, 7, 15, 30, 50};
    static double[] _entr = {0, 0.25, 0.5, 0.75};
    static String _path = "/Users/jdoe/Desktop/110702/";

    public static void main(String[] args) throws IOException {
        // One slot per cardinality and generator model at index 3*i+j, so cardinality 3 with KDB
        // is slot 3*1+2 = 5. Changing _card or _models means resizing these arrays.
        FileWriter[] fichero = new FileWriter[6];
        PrintWriter[] pw = new PrintWriter[6];
        try {
            // Crear fichero de salida
            for (int i = 0; i < _card.length; i++) {
                for (int j = 0; j < _models.length; j++) {
                    fichero[_models.length * i + j] = new FileWriter(_path + "table_" + _card[i] + "_" + _models[j] + ".tex");
                    pw[_models.length * i + j] = new PrintWriter(fichero[_models.length * i + j]);
                    pw[_models.length * i + j].println("\\begin{table}[!hbt]");
                    pw[_models.length * i + j].println("\\begin{center}");
                    pw[_models.length * i + j].println("\\begin{tabular}{| c | c || c | c | c || c | c | c || c | c | c || c |}");
                    pw[_models.length * i + j].println("\\hline");
                    // The column headers are fixed text, so they must follow the order of _m and
                    // _models: three sizes of three learned-model columns each, 12 columns in all.
                    pw[_models.length * i + j].println("\\multirow{2}{*}{$m_i$} & \\multirow{2}{*}{Entr.} & \\multicolumn{3}{c||}{100} & \\multicolumn{3}{c||}{1000} & \\multicolumn{3}{c||}{5000} & \\multirow{2}{*}{Method} \\\\");
                    pw[_models.length * i + j].println("\\cline{3-11}");
                    pw[_models.length * i + j].println(" & & NB & TAN & 2DB & NB & TAN & 2DB & NB & TAN & 2DB & \\\\");
                    pw[_models.length * i + j].println("\\hline");
                }
            }
            DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
            // The decimal point is set explicitly so output does not follow the default locale.
            // "###.##" keeps at most two decimals, e.g. 0 prints "0" and 87.456 prints "87.46".
            simbolo.setDecimalSeparator('.');
            DecimalFormat form = new DecimalFormat("###.##", simbolo);
            String cell1;
            String cell2;
            for (int k = 0; k < _card.length; k++) {
                for (int i = 0; i < _models.length; i++) {
                    for (int o = 0; o < _mi.length; o++) {
                        // For m_i up to 15, each m_i spans 4 entropies × 3 methods = 12 rows, and
                        // each entropy spans 3 rows. cell1 and cell2 are printed only by the first
                        // row that uses them and are then cleared.
                        cell1 = "\\multirow{12}{*}{" + _mi[o] + "}";
                        for (int p = 0; p < _entr.length; p++) {
                            System.out.println("linea_" + _card[k] + "_" + _models[i] + "_" + _mi[o] + "_" + _entr[p]);
                            if (p > 0) {
                                // The rule between entropy groups starts at column 2, so the
                                // merged m_i cell stays unbroken.
                                pw[_models.length * k + i].println("\\cline{2-12}");
                            }
                            cell2 = "\\multirow{3}{*}{" + form.format(_entr[p]) + "}";
                            for (int n = 0; n < _methods.length; n++) {
                                // Values of m_i above 15 only have MCEM results
                                if (_mi[o] > 15 && n != 2) {
                                    if (p == 0) {
                                        cell1 = "\\multirow{4}{*}{" + _mi[o] + "}";
                                    }
                                    cell2 = form.format(_entr[p]) + "";
                                    continue;
                                }

                                pw[_models.length * k + i].print(cell1 + " & " + cell2);
                                cell1 = "";
                                cell2 = "";

                                // Columns run dataset size outer and learned model inner, matching
                                // the header.
                                for (int j = 0; j < _m.length; j++) {
                                    for (int m = 0; m < _models.length; m++) {
                                        double[] res = new double[10];
                                        double[] std = new double[10];

                                        for (int l = 0; l < 10; l++) {
                                            // Names mirror the job layout with entropy written as
                                            // a double, e.g.
                                            // ".../NB_1000_2/4/TAN_PEM_7_0.5/NB_1000_2_4_TAN_PEM_7_0.5.resout",
                                            // and "0.0" for entropy 0.
                                            String dir = _path + _models[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/" + _models[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + "/";
                                            String nom = _models[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _models[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + ".resout";

                                            File results = new File(dir + nom);
                                            if (results.exists()) {
                                                // Starts at -1, so a file without a "[--]" line
                                                // counts as missing. If there are several such
                                                // lines, the last one wins.
                                                res[l] = -1;
                                                std[l] = -1;
                                                FileInputStream fstream = new FileInputStream(dir + nom);
                                                DataInputStream in = new DataInputStream(fstream);
                                                BufferedReader br = new BufferedReader(new InputStreamReader(in));

                                                String strLine;
                                                while ((strLine = br.readLine()) != null) {
                                                    // Only the summary line with the "[--]" prefix is
                                                    // used; it holds mean|std|time mean|time std as
                                                    // written by MILlpPrueba.
                                                    if (strLine.startsWith("[--]")) {
                                                        // Strips the four-character "[--]" marker. split
                                                        // takes a regular expression, so the bar is escaped.
                                                        strLine = strLine.substring(4);
                                                        String[] split = strLine.split("\\|");
                                                        res[l] = Double.parseDouble(split[0]);
                                                        std[l] = Double.parseDouble(split[1]);
                                                    }
                                                }
                                                // Closing the DataInputStream also closes the
                                                // FileInputStream beneath it.
                                                in.close();
                                            } else {
                                                System.out.println("Atencion: NO EXISTE " + dir + nom);
                                                res[l] = -1;
                                                std[l] = -1;
                                            }
                                        }

                                        // mean skips the -1 markers. If all ten runs are missing
                                        // it divides 0 by 0, returns NaN, and the cell prints
                                        // "--".
                                        double me = mean(res);
                                        double std1 = stddev(res);
                                        if (!Double.isNaN(me)) {
                                            pw[_models.length * k + i].print(" & $" + form.format(me) + "$");
                                        } else {
                                            pw[_models.length * k + i].print(" & --");
                                        }
                                    }
                                }
                                pw[_models.length * k + i].println(" & " + _textMethods[n] + " \\\\");
                            }
                        }
                        pw[_models.length * k + i].println("\\hline");
                    }                    
                }
            }
            // Footers are written only after all rows are done; the label reads e.g. tabC2ENB.
            for (int i = 0; i < _card.length; i++) {
                for (int j = 0; j < _models.length; j++) {
                    pw[_models.length * i + j].println("\\end{tabular}");
                    pw[_models.length * i + j].println("\\end{center}");
                    pw[_models.length * i + j].println("\\caption{");
                    pw[_models.length * i + j].println("\\label{tabC" + _card[i] + "E" + _models[j] + "}");
                    pw[_models.length * i + j].println("Table with mean results for Class Cardinality=" + _card[i] + " and generator model " + _models[j] + ". ");
                    pw[_models.length * i + j].println("}");
                    pw[_models.length * i + j].println("\\end{table}");
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            try {
                if (null != fichero && null != fichero[0]) {
                    for (int i = 0; i < _card.length; i++) {
                        for (int j = 0; j < _models.length; j++) {
                            fichero[_models.length * i + j].close();
                        }
                    }
                }
            } catch (Exception e2) {
                System.out.println(e2);
            }
        }
    }

    /**
     * Averages only the non-negative entries, so the -1 markers are excluded: {80, -1, 90} gives
     * 85. With no such entries count is 0 and the result is NaN.
     */
    private static double mean(double[] r) {
        double res = 0;
        int count = 0;
        for (int i = 0; i < r.length; i++) {
            if (r[i] >= 0) {
                res += r[i];
                count++;
            }
        }
        return res / count;
    }

    /**
     * Population standard deviation (dividing by count, not count - 1) over the same non-negative
     * entries: {80, -1, 90} gives 5.
     */
    private static double stddev(double[] r) {
        double mean = mean(r);
        double res = 0;
        int count = 0;

        for (int i = 0; i < r.length; i++) {
            if (r[i] >= 0) {
                res += (r[i] - mean) * (r[i] - mean);
                count++;
            }
        }
        return Math.sqrt(res / count);
    }

    /**
     * Root mean square of every entry, -1 markers included, e.g. {3, 4} gives sqrt(12.5) ≈ 3.54.
     */
    private static double meanStddev(double[] r) {
        double res = 0;
        for (int i = 0; i < r.length; i++) {
            res += Math.pow(r[i], 2);
        }
        return Math.sqrt(res / r.length);
    }
}
