/*
 * Builds one LaTeX tabular per dataset in _prueba from the .resout files produced by the jobs of
 * CreateMusicantSHs. Rows are grouped by method, then model, then mi, and the seven value columns
 * are the r values in _entr. Each cell averages, over repetitions 0 to 9, the first field of each
 * file's "[--]" line divided by 100. All writers are opened and given their header before the body
 * loops, and each receives its closing line at the end.
 */
package AlreVia;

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

public class CreateTablesMusicant {
	static String _prueba[] = { "bcw", "ionosphere","dermatology" };
	static String _models[] = { "NB", "TAN", "KDB" };
	static String _methods[] = { "PEM", "NPEM", "MCEM" };
	static int _mi[] = { 2, 5, 10, 20 };
	static int _entr[] = { 0, 25, 50, 100, 200, 500, 2000 };
	static String _path = "/Users/user/Desktop/comparaciones/musicantStructEM/";

	public static void main(String[] args) throws IOException {

		FileWriter[] fichero = new FileWriter[_prueba.length];
		PrintWriter[] pw = new PrintWriter[_prueba.length];

		try {
			for (int i = 0; i < _prueba.length; i++) {
				fichero[i] = new FileWriter(_path + "tabular_" + _prueba[i]
						+ ".tex");
				pw[i] = new PrintWriter(fichero[i]);
				pw[i]
						.println("\\begin{tabular}{l | l | c | c c c c c c c |}");
				pw[i].println("\\hline");
				pw[i]
						.println(" & & $m_i \\backslash r$ & 0 & 25 & 50 & 100 & 200 & 500 & 2000 \\\\");
				pw[i].println("\\hline");
			}

			DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
			simbolo.setDecimalSeparator(',');
			// Cells show at most two decimals, with a comma as the decimal separator.
			DecimalFormat form = new DecimalFormat("###.##", simbolo);
			for (int k = 0; k < _prueba.length; k++) {
				for (int n = 0; n < _methods.length; n++) {

					// cell1 and cell2 are blanked after the first row that prints them, so each
					// multirow label appears once per block and later rows start with empty cells.
					String cell1 = "\\multirow{8}{*}{\\verttext{"
							+ _methods[n] + "}}";
					for (int i = 0; i < _models.length; i++) {

						String cell2 = "\\multirow{4}{*}{\\verttext{"
								+ _models[i] + "}}";
						if (i > 0)
							pw[k].println("\\cline{2-10}");
						for (int o = 0; o < _mi.length; o++) {
							pw[k].print(cell1 + " & " + cell2);
							cell1=""; cell2="";
							pw[k].print(" & " + _mi[o]);
							// This matches the generator, which writes no PEM or NPEM jobs for mi
							// above 15, so these rows are all dashes.
							if (_mi[o] > 15 && n != 2)
								pw[k]
										.println(" & -- & -- & -- & -- & -- & -- & -- \\\\");
							else {
								for (int p = 0; p < _entr.length; p++) {
									// The cell is the mean over the ten repetitions l that CreateMusicantSHs
									// numbers; a repetition without a "[--]" line is left out.
									double sum = 0;
									int reps = 0;
									for (int l = 0; l < 10; l++) {
										String nom = _path + _prueba[k] + "/"
												+ _prueba[k] + "_" + _models[i]
												+ "_" + _methods[n] + "_" + _mi[o]
												+ "_" + _entr[p] + "_" + l + ".resout";
										File results = new File(nom);
										if (results.exists()) {
											FileInputStream fstream = new FileInputStream(
													nom);
											DataInputStream in = new DataInputStream(
													fstream);
											BufferedReader br = new BufferedReader(
													new InputStreamReader(in));
											String strLine;
											Double me = Double.NaN;

											while ((strLine = br.readLine()) != null) {
												// Lines shorter than 4 characters are skipped. If
												// there are several "[--]" lines, the last one wins.
												if (!strLine.startsWith("[--]"))
													continue;
												// For "[--]85.5|2.1|1200|30" this leaves
												// "85.5|2.1|1200|30"; split[0] is "85.5", giving
												// 0.855. The bar is escaped because split takes a
												// regular expression. A first field that doesn't
												// parse throws, and the outer catch then stops the
												// tables of every dataset.
												strLine = strLine.substring(4);
												String[] split = strLine
														.split("\\|");
												me = Double
														.parseDouble(split[0]) / 100;
											}
											in.close();
											if (!Double.isNaN(me)) {
												sum += me;
												reps++;
											}
										} else {
											// A missing file only warns; the mean uses the
											// repetitions that exist.
											System.out.println("Atencion: NO EXISTE "
													+ nom);
										}
									}
									// NaN marks a cell with no result and is printed as "--".
									Double me = reps > 0 ? sum / reps : Double.NaN;

									// With reps at 0, me is NaN and the cell prints as "--".
									if (!Double.isNaN(me)) {
										pw[k].print(" & $" + form.format(me)
												+ "$");
									} else {
										pw[k].print(" & --");
									}
								}

								pw[k].println(" \\\\");
							}
						}
					}
					pw[k].println("\\hline");
				}
			}

			for (int i = 0; i < _prueba.length; i++) {
				pw[i].println("\\end{tabular}");
			}

		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				if (null != fichero && null != fichero[0])
					for (int i = 0; i < _prueba.length; i++)
						fichero[i].close();
			} catch (Exception e2) {
				System.out.println(e2);
			}
		}
	}

}
