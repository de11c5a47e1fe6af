/*
 * Turns the text tables written per dataset by CreateTablesConsCal into one LaTeX fragment. For
 * each measure, the line for consensus value _co is read from each dataset's table. Each mean/sd
 * pair is formatted as "$mean \pm sd$", or "$---$" when marked "?". All cells of one measure,
 * across datasets and calibration values, are joined with " & " into a single row ending in a
 * LaTeX line break.
 */
package BeldaTro;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CreateTablesConsCalLatex {

	static String[] _measures = { "microf1", "macrof1", "globalAcc", "meanAcc" };
	static int[] _cons = { 2, 3, 4, 5, 6 };
	/**
	 * This is the consensus value whose line is taken from every table, and it must be one of
	 * _cons.
	 */
	static int _co = 4;
	static double[] _cal = { 0.1, 0.2, 0.3, 0.4 };
	static String _path = "/Users/researcher/Desktop/MLdatasets/";
	static String[] _datasets = { "emotions", "scene", "yeast" };
	static int _card = 14;

	public static void main(String[] args) throws IOException {

		FileWriter fichero = null;
		PrintWriter pw = null;
		try {
			DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
			simbolo.setDecimalSeparator('.');
			// Rounds to at most two decimals with '.' and no trailing zeros, so 0.8567 becomes
			// "0.86" and 0.5 becomes "0.5".
			DecimalFormat form = new DecimalFormat("###.##", simbolo);
			fichero = new FileWriter(_path + "tableConsCal.tex");
			pw = new PrintWriter(fichero);

			for (int m = 0; m < _measures.length; m++) {
				// The separator is reset only per measure, so one row holds 3 datasets × 4
				// calibrations = 12 cells.
				String pri = "";
				for (int d = 0; d < _datasets.length; d++) {
					String file = _path + _datasets[d] + "/tableConsCal_" + _measures[m] + ".txt";
					FileInputStream fstream = new FileInputStream(file);
					// Get the object of DataInputStream
					DataInputStream in = new DataInputStream(fstream);
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					String strLine;
					int v = 0;
					// Skips _co - _cons[0] lines. With 2 and 4, two lines are skipped and the
					// consensus-4 line is read, because the input lines follow _cons order.
					for (int i = _cons[0]; i < _co; i++)
						br.readLine(); // quiero solo la línea de consensos del parámetro de interés							
					strLine=br.readLine();
					// Gives eight fields, where calibration i has its mean at 2i and its sd at
					// 2i+1.
					String[] vals = strLine.split(",");
					for (int i = 0; i < _cal.length; i++) {
						if (vals[i * 2].equals("?") || vals[i * 2 + 1].equals("?")) 
							pw.print(pri+"$---$"); // si hay error
						else{
							double mean = Double.parseDouble(vals[i * 2]);
							double sd = Double.parseDouble(vals[i * 2 + 1]);
							pw.print(pri + "$" + form.format(mean) + " \\pm " + form.format(sd) + "$");
						}
						pri = " & ";
					}				
					in.close();
				}
				// The Java literal prints two backslashes, which is the LaTeX row terminator.
				pw.println("\\\\"); 
			}
			fichero.close();
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				if (null != fichero) {
					if (null != fichero) {
						fichero.close();
					}
				}
			} catch (Exception e2) {
				System.out.println(e2);
			}
		}

	}

	/**
	 * Applies the same helper logic as CreateTablesConsCal: only entries >= 0 count, and NaN is
	 * returned when none do.
	 */
	private static double mean(double[] r) {
		double res = 0;
		int count = 0;
		for (int i = 0; i < r.length; i++)
			if (r[i] >= 0) {
				res += r[i];
				count++;
			}
		if (count == 0)
			return Double.NaN;
		return res / count;
	}

	private static double stddev(double[] r) {
		double mean = mean(r);
		double res = 0;
		int count = 0;
		for (int i = 0; i < r.length; i++)
			if (r[i] >= 0) {
				res += (r[i] - mean) * (r[i] - mean);
				count++;
			}
		if (count == 0)
			return Double.NaN;
		return Math.sqrt(res / count);
	}

	private static long mean(long[] r) {
		long res = 0;
		int count = 0;
		for (int i = 0; i < r.length; i++)
			if (r[i] >= 0) {
				res += r[i];
				count++;
			}
		if (count == 0)
			return 0;
		return res / count;
	}

	private static double stddev(long[] r) {
		long mean = mean(r);
		long res = 0;
		int count = 0;
		for (int i = 0; i < r.length; i++)
			if (r[i] >= 0) {
				res += (r[i] - mean) * (r[i] - mean);
				count++;
			}
		if (count == 0)
			return 0;
		return Math.sqrt((double) res / count);
	}

	/**
	 * Returns true when the file is missing or has no line starting with "[--]".
	 */
	private static boolean incompleto(String name) throws FileNotFoundException, IOException {
		File archivo = new File(name);
		if (!archivo.exists())
			return true;
		FileReader fr = new FileReader(archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea;
		while ((linea = br.readLine()) != null)
			if (linea.length() >= 4 && linea.substring(0, 4).compareToIgnoreCase("[--]") == 0) {
				br.close();
				return false;
			}
		br.close();
		return true;
	}

}
