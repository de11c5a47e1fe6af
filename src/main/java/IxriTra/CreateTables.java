/*
 * Builds one LaTeX file per dataset, each holding two tabular tables of results read from .resout
 * files under _path. All writers are opened and given the first header, then each dataset's rows
 * are written method by method. After the first table is ended in every file, the static _methods
 * and _mi arrays are replaced and the same row loops write the second table for the larger mi
 * values. Each cell comes from one result file: a missing file prints a warning and shows "--",
 * otherwise the parsed number is shown with at most two decimals.
 */
package IxriTra;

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
	 * Index k into this array also selects the writer pw[k] and the subfolder and name prefix of
	 * the result files.
	 */
	static String[] _prueba = {"bcw","ionosphere","dermatology"};
	static String[] _models = {"NB","TAN","KDB"};
	/**
	 * DT must stay last: the row loop treats the first three entries as per-model blocks and any
	 * later entry as a single row without a model.
	 */
	static String[] _methods = {"PEM","NPEM","MCEM","DT"};
	/**
	 * These values are also hard-coded in the first table's header, so both must change together.
	 */
	static int[] _mi = {3, 7, 15};
	/**
	 * Four entropy columns per mi value: 3 x 4 = 12 data columns plus two label columns make the
	 * 14 columns that \cline{2-14} spans.
	 */
	static double[] _entr = {0.0,0.25,0.5,0.75};
	
	/**
	 * Must end with a separator, since file names are appended to it directly.
	 */
	static String _path = "/Users/jdoe/Desktop/comparaciones/musicantStructEMb/";

	public static void main(String[] args) throws IOException {
		FileWriter[] fichero = new FileWriter[_prueba.length];
        PrintWriter[] pw = new PrintWriter[_prueba.length];
        try
        {
        	//primera tabla
        	for (int i=0;i<_prueba.length;i++){
        		fichero[i] = new FileWriter(_path + "tabular_"+_prueba[i]+".tex");
        		pw[i] = new PrintWriter(fichero[i]);
        		pw[i].println("\\begin{tabular}{| l | l | c c c c | c c c c | c c c c |}");
        		pw[i].println("\\hline");
        		pw[i].println("\\multicolumn{2}{|l|}{\\bst} & \\multicolumn{4}{|c|}{$3$}  & \\multicolumn{4}{|c|}{$7$}  & \\multicolumn{4}{|c|}{$15$} \\\\");
        		pw[i].println("\\hline");
        		pw[i].println("\\multicolumn{2}{|l|}{MLH} & $0.0$ & $0.25$ & $0.5$ & $0.75$ & $0.0$ & $0.25$ & $0.5$ & $0.75$ & $0.0$ & $0.25$ & $0.5$ & $0.75$ \\\\");
        		pw[i].println("\\hline");
        	}
        	DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
            simbolo.setDecimalSeparator('.');
            // The pattern "###.##" keeps at most two fraction digits and drops trailing zeros, so
            // 87.456 prints as 87.46, 0.5 as 0.5 and 0.0 as 0. Forcing '.' as the separator keeps
            // the output independent of the default locale.
            DecimalFormat form = new DecimalFormat("###.##", simbolo);
            String nom;
            FileInputStream fstream;
            DataInputStream in;
            BufferedReader br;
            String strLine;
            for (int k=0;k<_prueba.length;k++) {
            	for (int n=0;n<_methods.length;n++) {
            		if (n < 3) {
            			// The row span of 3 matches the three entries in _models, one row each.
            			pw[k].print("\\multirow{3}{*}{\\verttext{"+_methods[n]+"}}");
            			for (int i=0;i<_models.length;i++) {
            				// A partial rule separates the model rows inside a method block; the
            				// first row needs none because an \hline comes before it.
            				if (i>0) pw[k].println("\\cline{2-14}");
            				pw[k].print(" & "+_models[i]);
            				for (int o=0; o<_mi.length;o++) {
            					for (int p=0; p<_entr.length; p++) {
            						// For example _path + "bcw/bcw_NB_PEM_3_0.0.resout"; the
            						// entropy part uses Java's double-to-string form, so 0.25
            						// appears as "0.25" and 0 as "0.0".
            						nom = _path+_prueba[k]+"/"+_prueba[k]+"_"+_models[i]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
            						File results = new File(nom);
            						// NaN, which is set below only for a missing file, is the
            						// marker that later prints "--".
            						Double me = 0.0;
            						if (results.exists()) {
            							fstream = new FileInputStream(nom);
            							in = new DataInputStream(fstream);
            							br = new BufferedReader(new InputStreamReader(in));
            							while ((strLine = br.readLine()) != null) {
            								// Only lines starting with "[--]" carry a result. The
            								// value is the field before the first '|'. When
            								// several such lines exist, the last one wins. An
            								// existing file with no such line gives 0.0, not "--".
            								// A line shorter than 4 characters is skipped.
            								if (!strLine.startsWith("[--]")) continue;
            								strLine = strLine.substring(4);
            								// For example, a line "[--]87.5|x" becomes "87.5|x"
            								// and then "87.5". A first field that is not a number
            								// throws NumberFormatException; the outer catch prints
            								// it, and no further table output is written.
            								String[] split = strLine.split("\\|");
            								me = Double.parseDouble(split[0]);
            							}
            							in.close();
            						}
            						else {
            							System.out.println("Atencion: NO EXISTE "+nom);
            							me = Double.NaN;
            						}
            						if (!Double.isNaN(me)) pw[k].print(" & $"+form.format(me)+"$");
        							else pw[k].print(" & --");
            					}
            				}
            				// Ends one model's row after all 12 of its cells.
            				pw[k].println(" \\\\");
            			}
            		}
            		else{
            			// DT spans both label columns because its files have no model part in the
            			// name, as in "bcw/bcw_DT_3_0.0.resout".
            			pw[k].print("\\multicolumn{2}{|l|}{"+_methods[n]+"}");
            			for (int o=0; o<_mi.length;o++) {
        					for (int p=0; p<_entr.length; p++) {
        						nom = _path+_prueba[k]+"/"+_prueba[k]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
        						File results = new File(nom);
        						Double me = 0.0;
        						if (results.exists()) {
        							fstream = new FileInputStream(nom);
        							in = new DataInputStream(fstream);
        							br = new BufferedReader(new InputStreamReader(in));
        							while ((strLine = br.readLine()) != null) {
        								if (!strLine.startsWith("[--]")) continue;
        								strLine = strLine.substring(4);
        								String[] split = strLine.split("\\|");
        								me = Double.parseDouble(split[0]);
        							}
        							in.close();
        						}
        						else {
        							System.out.println("Atencion: NO EXISTE "+nom);
        							me = Double.NaN;
        						}
        						if (!Double.isNaN(me)) pw[k].print(" & $"+form.format(me)+"$");
    							else pw[k].print(" & --");
        					}
        				}
            			pw[k].println(" \\\\");
            		}
            		// A full rule follows every method block, including the last one before
            		// \end{tabular}.
            		pw[k].println("\\hline");
            	}
            }
            
            // Each first table is ended before the second begins, so both tables sit one after the
            // other in the same file.
            for (int i=0;i<_prueba.length;i++){
        		pw[i].println("\\end{tabular}");
            }
            
            for (int i=0;i<_prueba.length;i++){
        		// Two mi groups of four entropy columns give 10 columns, matching \cline{2-10}
        		// below.
        		pw[i].println("\\begin{tabular}{| l | l | c c c c | c c c c |}");
        		pw[i].println("\\hline");
        		pw[i].println("\\multicolumn{2}{|l|}{\\bst} & \\multicolumn{4}{|c|}{$30$}  & \\multicolumn{4}{|c|}{$50$} \\\\");
        		pw[i].println("\\hline");
        		pw[i].println("\\multicolumn{2}{|l|}{MLH} & $0.0$ & $0.25$ & $0.5$ & $0.75$ & $0.0$ & $0.25$ & $0.5$ & $0.75$ \\\\");
        		pw[i].println("\\hline");
        	}
            
            // The static arrays are replaced, so the second pass sees only MCEM and DT and only mi
            // 30 and 50, values also hard-coded in the header above. The change stays in these
            // fields for any later use.
            _methods = new String[2];
            _methods[0] = "MCEM";
            _methods[1] = "DT";
            _mi = new int[2];
            _mi[0] = 30;
            _mi[1] = 50;
            
            for (int k=0;k<_prueba.length;k++) {
            	for (int n=0;n<_methods.length;n++) {
            		// Only MCEM, now the first entry, gets per-model rows; DT again gets a single
            		// row.
            		if (n < 1) {
            			pw[k].print("\\multirow{3}{*}{\\verttext{"+_methods[n]+"}}");
            			for (int i=0;i<_models.length;i++) {
            				if (i>0) pw[k].println("\\cline{2-10}");
            				pw[k].print(" & "+_models[i]);
            				for (int o=0; o<_mi.length;o++) {
            					for (int p=0; p<_entr.length; p++) {
            						nom = _path+_prueba[k]+"/"+_prueba[k]+"_"+_models[i]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
            						File results = new File(nom);
            						Double me = 0.0;
            						if (results.exists()) {
            							fstream = new FileInputStream(nom);
            							in = new DataInputStream(fstream);
            							br = new BufferedReader(new InputStreamReader(in));
            							while ((strLine = br.readLine()) != null) {
            								if (!strLine.startsWith("[--]")) continue;
            								strLine = strLine.substring(4);
            								String[] split = strLine.split("\\|");
            								me = Double.parseDouble(split[0]);
            							}
            							in.close();
            						}
            						else {
            							System.out.println("Atencion: NO EXISTE "+nom);
            							me = Double.NaN;
            						}
            						if (!Double.isNaN(me)) pw[k].print(" & $"+form.format(me)+"$");
        							else pw[k].print(" & --");
            					}
            				}
            				pw[k].println(" \\\\");
            			}
            		}
            		else{
            			pw[k].print("\\multicolumn{2}{|l|}{"+_methods[n]+"}");
            			for (int o=0; o<_mi.length;o++) {
        					for (int p=0; p<_entr.length; p++) {
        						nom = _path+_prueba[k]+"/"+_prueba[k]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
        						File results = new File(nom);
        						Double me = 0.0;
        						if (results.exists()) {
        							fstream = new FileInputStream(nom);
        							in = new DataInputStream(fstream);
        							br = new BufferedReader(new InputStreamReader(in));
        							while ((strLine = br.readLine()) != null) {
        								if (!strLine.startsWith("[--]")) continue;
        								strLine = strLine.substring(4);
        								String[] split = strLine.split("\\|");
        								me = Double.parseDouble(split[0]);
        							}
        							in.close();
        						}
        						else {
        							System.out.println("Atencion: NO EXISTE "+nom);
        							me = Double.NaN;
        						}
        						if (!Double.isNaN(me)) pw[k].print(" & $"+form.format(me)+"$");
    							else pw[k].print(" & --");
        					}
        				}
            			pw[k].println(" \\\\");
            		}
            		pw[k].println("\\hline");
            	}
            }
            
            for (int i=0;i<_prueba.length;i++){
        		pw[i].println("\\end{tabular}");
            }
            
        } catch (Exception e) {
            // Any exception, such as a failed open or a bad number, is printed and ends all
            // remaining output for every file.
            System.out.println(e);
        } finally {
           try {
           // Closing each FileWriter writes out the text sent through its PrintWriter.
           if (null != fichero && null != fichero[0]) {
        	   for (int i=0;i<_prueba.length;i++) fichero[i].close();
           }
           } catch (Exception e2) {
              System.out.println(e2);
           }
        }

	}

}
