/*
 * Reads summary lines from experiment result files and writes, for each dataset in _prueba, a
 * LaTeX file holding two tabular environments of mean ± standard deviation cells. The first table
 * covers iteration counts 3, 7 and 15 for PEM, NPEM, MCEM, PMEM and DT. The second reuses the same
 * writers after main reassigns the static _methods and _mi fields to MCEM, PMEM, DT and 30, 50, so
 * the two passes must run in this order. Each cell comes from one .resout file named after
 * dataset, model, method, iteration count and _entr value; the DT row uses a name without a model.
 * Writers are shared by index k across all phases and closed only at the end.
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

public class CreateTables {

    /**
     * _prueba fixes both the output file and the subfolder the result files are read from; pw[k]
     * and fichero[k] belong to _prueba[k].
     */
    static String[] _prueba = new String[]{"bcw", "ionosphere", "dermatology"};
    static String[] _models = new String[]{"NB", "TAN", "KDB"};
    static String[] _methods = new String[]{"PEM", "NPEM", "MCEM", "PMEM", "DT"};
    /**
     * _mi and _methods are overwritten in main before the second table, so the values here apply
     * only to the first table.
     */
    static int[] _mi = new int[]{3, 7, 15};
    static double[] _entr = new double[]{0.0, 0.25, 0.5, 0.75};
    static String _path = "/Users/researcher/Desktop/structEM/";

    public static void main(String[] args) throws IOException {

        FileWriter[] fichero = new FileWriter[_prueba.length];
        PrintWriter[] pw = new PrintWriter[_prueba.length];

        try {
            //////////////headers mi <= 15
            for (int i = 0; i < _prueba.length; i++) {
                fichero[i] = new FileWriter(_path + "tabular_" + _prueba[i] + ".tex");
                pw[i] = new PrintWriter(fichero[i]);

                // Two label columns plus three groups of four, one group per _mi value and one
                // column per _entr value, 14 columns in all. The header rows hard-code 3, 7, 15
                // and the four values, so they must match _mi and _entr.
                pw[i].println("\\begin{tabular}{| l | l | c c c c | c c c c | c c c c |}");
                pw[i].println("\\hline");
                pw[i].println("\\multicolumn{2}{|l|}{\\bst} & \\multicolumn{4}{|c|}{$3$}  & \\multicolumn{4}{|c|}{$7$}  & \\multicolumn{4}{|c|}{$15$} \\\\");
                pw[i].println("\\hline");
                pw[i].println("\\multicolumn{2}{|l|}{MLH} & $0.0$ & $0.25$ & $0.5$ & $0.75$ & $0.0$ & $0.25$ & $0.5$ & $0.75$ & $0.0$ & $0.25$ & $0.5$ & $0.75$ \\\\");
                pw[i].println("\\hline");
            }

            //////////////start mi <= 15
            DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
            // Forcing '.' keeps the decimal separator independent of the default locale. Pattern
            // ###.## keeps at most two decimals and drops trailing zeros: 3.236 shows as 3.24,
            // 94.50 as 94.5, 3.0 as 3.
            simbolo.setDecimalSeparator('.');
            DecimalFormat form = new DecimalFormat("###.##", simbolo);
            for (int k = 0; k < _prueba.length; k++) {
                for (int n = 0; n < _methods.length; n++) {
                    // Indexes 0 to 3 are per-model methods. Each gets a block of rows, one per
                    // model, under a rotated \multirow label spanning 3 rows, which equals
                    // _models.length. Index 4, DT, gets a single row whose name spans both label
                    // columns.
                    if (n < 4) {
                        pw[k].print("\\multirow{3}{*}{\\verttext{" + _methods[n] + "}}");
                        for (int i = 0; i < _models.length; i++) {
                            if (i > 0) {
                                // \cline{2-14} rules off model rows inside a method block while
                                // leaving the \multirow column uncut; 14 is this table's last
                                // column.
                                pw[k].println("\\cline{2-14}");
                            }
                            pw[k].print(" & " + _models[i]);
                            for (int o = 0; o < _mi.length; o++) {
                                for (int p = 0; p < _entr.length; p++) {

                                    // E.g. k=0, i=1, n=2, o=0, p=2 reads
                                    // bcw/bcw_TAN_MCEM_3_0.5.resout under _path.
                                    String nom = _path + _prueba[k] + "/" + _prueba[k] + "_" + _models[i] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + ".resout";
                                    File results = new File(nom);

                                    FileInputStream fstream;
                                    DataInputStream in;
                                    BufferedReader br;
                                    String strLine;
                                    String[] split;
                                    // me and sd start at 0.0, so an existing file without any
                                    // summary line prints as $0 \pm 0$; only a missing file sets
                                    // NaN and gets the dash cell.
                                    Double me = 0.0;
                                    Double sd = 0.0;

                                    if (results.exists()) {
                                        fstream = new FileInputStream(nom);
                                        in = new DataInputStream(fstream);
                                        br = new BufferedReader(new InputStreamReader(in));

                                        while ((strLine = br.readLine()) != null) {
                                            // Only "[--]" summary lines are parsed. A line shorter
                                            // than 4 characters is skipped like any other line. If
                                            // several summary
                                            // lines appear, the last one wins.
                                            if (!strLine.startsWith("[--]")) {
                                                continue;
                                            }
                                            //Leer media y desviacion tipica en resumen
                                            strLine = strLine.substring(4);
                                            // Dropping the 4-character prefix and splitting on a
                                            // literal bar (escaped because split takes a regex)
                                            // turns "[--] 94.78|3.23" into " 94.78" and "3.23";
                                            // parseDouble ignores the leading space. A summary
                                            // line without a bar throws here, and the outer catch
                                            // then stops all further output.
                                            split = strLine.split("\\|");

                                            me = Double.parseDouble(split[0]);
                                            sd = Double.parseDouble(split[1]);
                                        }
                                        // Closing the DataInputStream also closes the
                                        // FileInputStream beneath it.
                                        in.close();
                                    } else {
                                        System.out.println("Atencion: NO EXISTE " + nom);
                                        me = Double.NaN;
                                    }
                                    if (!Double.isNaN(me)) {
                                        pw[k].print(" & $" + form.format(me) + " \\pm " + form.format(sd) + "$");
                                    } else {
                                        pw[k].print(" & -- $\\pm$ --");
                                    }
                                }
                            }
                            // Ends one model row after its 12 cells, 3 iteration counts × 4
                            // values.
                            pw[k].println(" \\\\");
                        }
                    } else {
                        // DT's label takes both the method and model columns, keeping its 12 data
                        // cells aligned with the rows above.
                        pw[k].print("\\multicolumn{2}{|l|}{" + _methods[n] + "}");

                        for (int o = 0; o < _mi.length; o++) {
                            for (int p = 0; p < _entr.length; p++) {

                                // DT result files carry no model in their name, e.g.
                                // bcw/bcw_DT_7_0.25.resout, so one row serves all models.
                                String nom = _path + _prueba[k] + "/" + _prueba[k] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + ".resout";
                                File results = new File(nom);

                                FileInputStream fstream;
                                DataInputStream in;
                                BufferedReader br;
                                String strLine;
                                String[] split;
                                Double me = 0.0;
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
                                    pw[k].print(" & $" + form.format(me) + " \\pm " + form.format(sd) + "$");
                                } else {
                                    pw[k].print(" & -- $\\pm$ --");
                                }
                            }
                        }
                        pw[k].println(" \\\\");

                    }
                    // Every method block, including the DT row, ends with a full horizontal rule.
                    pw[k].println("\\hline");
                }
            }

            //////////////end mi <= 15
            for (int i = 0; i < _prueba.length; i++) {
                // Closes the first table in every file before the second begins, so each file
                // holds two tabulars one after the other.
                pw[i].println("\\end{tabular}");
            }

            //////////////headers mi > 15
            for (int i = 0; i < _prueba.length; i++) {
                // The second table has two label columns and two groups of four, 10 columns,
                // matching the 30 and 50 iteration counts set below.
                pw[i].println("\\begin{tabular}{| l | l | c c c c | c c c c |}");
                pw[i].println("\\hline");
                pw[i].println("\\multicolumn{2}{|l|}{\\bst} & \\multicolumn{4}{|c|}{$30$}  & \\multicolumn{4}{|c|}{$50$} \\\\");
                pw[i].println("\\hline");
                pw[i].println("\\multicolumn{2}{|l|}{MLH} & $0.0$ & $0.25$ & $0.5$ & $0.75$ & $0.0$ & $0.25$ & $0.5$ & $0.75$ \\\\");
                pw[i].println("\\hline");
            }

            //////////////start mi > 15
            _methods = new String[3];
            _methods[0] = "MCEM";
            _methods[1] = "PMEM";
            _methods[2] = "DT";

            _mi = new int[2];
            _mi[0] = 30;
            _mi[1] = 50;

            for (int k = 0; k < _prueba.length; k++) {
                for (int n = 0; n < _methods.length; n++) {
                    // Same split as the first table but with DT at index 2; each per-model block
                    // still spans 3 rows for the three models.
                    if (n < 2) {
                        pw[k].print("\\multirow{3}{*}{\\verttext{" + _methods[n] + "}}");
                        for (int i = 0; i < _models.length; i++) {
                            if (i > 0) {
                                // Rules stop at column 10, the last column of this narrower table.
                                pw[k].println("\\cline{2-10}");
                            }
                            pw[k].print(" & " + _models[i]);
                            for (int o = 0; o < _mi.length; o++) {
                                for (int p = 0; p < _entr.length; p++) {

                                    // E.g. dermatology, KDB, PMEM, 30, 0.0 reads
                                    // dermatology/dermatology_KDB_PMEM_30_0.0.resout.
                                    String nom = _path + _prueba[k] + "/" + _prueba[k] + "_" + _models[i] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + ".resout";
                                    File results = new File(nom);

                                    FileInputStream fstream;
                                    DataInputStream in;
                                    BufferedReader br;
                                    String strLine;
                                    String[] split;
                                    Double me = 0.0;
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
                                        pw[k].print(" & $" + form.format(me) + " \\pm " + form.format(sd) + "$");
                                    } else {
                                        pw[k].print(" & -- $\\pm$ --");
                                    }
                                }
                            }
                            // Ends the model row after 8 cells, 2 iteration counts × 4 values.
                            pw[k].println(" \\\\");
                        }
                    } else {
                        // DT row for 30 and 50 iterations, again read from files with no model in
                        // their name.
                        pw[k].print("\\multicolumn{2}{|l|}{" + _methods[n] + "}");

                        for (int o = 0; o < _mi.length; o++) {
                            for (int p = 0; p < _entr.length; p++) {

                                String nom = _path + _prueba[k] + "/" + _prueba[k] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + ".resout";
                                File results = new File(nom);

                                FileInputStream fstream;
                                DataInputStream in;
                                BufferedReader br;
                                String strLine;
                                String[] split;
                                Double me = 0.0;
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
                                    pw[k].print(" & $" + form.format(me) + " \\pm " + form.format(sd) + "$");
                                } else {
                                    pw[k].print(" & -- $\\pm$ --");
                                }
                            }
                        }
                        pw[k].println(" \\\\");

                    }
                    pw[k].println("\\hline");
                }
            }

            //////////////end mi > 15
            for (int i = 0; i < _prueba.length; i++) {
                // Closes the second table; nothing follows it in the files.
                pw[i].println("\\end{tabular}");
            }

        } catch (Exception e) {
            // Any exception, such as a malformed summary line or an unwritable output path, is
            // printed and ends both tables early; the finally block still runs.
            System.out.println(e);
        } finally {
            try {
                // Closing is attempted only when fichero[0] was opened, and any error while
                // closing is printed rather than thrown.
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
