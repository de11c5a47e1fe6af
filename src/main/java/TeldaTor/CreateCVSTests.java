/*
 * Builds a CSV table with one row per cardinality, generating model, mi value, entropy value, size
 * and repetition from 0 to 19. Each row has one column per method and learning-model pair, in
 * header order. A cell holds the first "|"-separated field of the last "[--]" line in the matching
 * .resout file, or "?" when the file is missing. A row where no file gave a value is not written
 * and is reported on standard output instead. mean, stddev and meanStddev summarise arrays in
 * which negative entries mark missing values.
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

public class CreateCVSTests {
	static String [] _leaModels = {"NB","TAN","KDB"};
	static String [] _genModels = {"NB","TAN","KDB","MB"};
	static String [] _methods = {"PEM","NPEM","MCEM","PMEM"};
	static int [] _card = {2,3};
	static int [] _m = {100,500,1000};
	static int [] _mi = {3,7,15,20};
	static double [] _entr = {0.0,0.25,0.5,0.75};
	static String _path = "/Users/user/Desktop/130108/";

	public static void main(String[] args) {
		FileWriter fichero = null;
		PrintWriter pw;
		String val;
		String aux;
		String dir;
		String nom;
		boolean modi;

		try
		{
			fichero = new FileWriter(_path + "table_test.csv");
			pw = new PrintWriter(fichero);

			pw.print("Dataset");
			// The header puts methods outer and learning models inner. This must match the loop
			// order at the cell loops below, or the columns will be mislabelled.
			for(int i=0;i<_methods.length;i++)
				for(int j=0;j<_leaModels.length;j++)
					pw.print("," + _methods[i] + "+" + _leaModels[j]);

			pw.println();

			DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
			simbolo.setDecimalSeparator('.');
			// A fixed '.' separator keeps output independent of the locale and avoids commas
			// inside CSV cells. Up to three decimals are kept, so 0.85714 becomes "0.857" and 0.5
			// becomes "0.5".
			DecimalFormat form = new DecimalFormat("###.###",simbolo);
			FileInputStream fstream;
			DataInputStream in;
			BufferedReader br;
			String strLine;
			String[] split;
			File results;

			for(int k=0;k<_card.length;k++)
				for(int i=0;i<_genModels.length;i++)
					for(int o=0;o<_mi.length;o++)
						for(int p=0;p<_entr.length;p++)
							for(int j=0;j<_m.length;j++)
								for(int l=0;l<20;l++){
									aux = "";
									modi = false;
									for(int n=0;n<_methods.length;n++)
										for(int m=0;m<_leaModels.length;m++){
											dir = _path + _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
											nom = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _leaModels[m] + "_" + _methods[n] + "_" + _mi[o] + "_" +_entr[p] + ".resout";
											results = new File(dir + nom);
											val = "?";
											if(results.exists()){
												fstream = new FileInputStream(dir + nom);
												in = new DataInputStream(fstream);
												br = new BufferedReader(new InputStreamReader(in));

												// Every "[--]" line overwrites val, so the last one
												// wins.
												while ((strLine=br.readLine())!=null)
													if(strLine.startsWith("[--]")){ //Buscamos las lineas con resultados.
														strLine = strLine.substring(4);
														// The pipe is escaped because split takes a regular
														// expression.
														split = strLine.split("\\|");
														val = form.format(Double.parseDouble(split[0]));
														// modi records that at least one cell in this row
														// holds a real value.
														modi = true;
													}
												in.close();
											}
											aux += "," + val;
										}

									if(modi)
										pw.println(_genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _mi[o] + "_" +_entr[p] + aux);
									else
										System.out.println("Atencion: NO EXISTE " + _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _mi[o] + "_" +_entr[p]);

								}

		} catch (Exception e) {
			System.out.println(e);
		}finally{
			try {
				if( null != fichero )
					fichero.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}

	}

	/**
	 * Negative entries are skipped. If every entry is negative, or the array is empty, the result
	 * is 0/0 = NaN.
	 */
	private static double mean(double [] r){
		double res = 0;
		int count = 0;
		for(int i=0;i<r.length;i++)
			if(r[i]>=0){
				res += r[i];
				count ++;
			}

		return res/count;
	}

	/**
	 * Gives the population deviation, dividing by count rather than count-1. Negative entries are
	 * excluded both here and in the mean.
	 */
	private static double stddev(double [] r){
		double mean = mean(r);
		double res = 0;
		int count = 0;

		for(int i=0;i<r.length;i++)
			if(r[i]>=0){
				res += (r[i]-mean)*(r[i]-mean);
				count++;
			}
		return Math.sqrt(res/count);
	}

	/**
	 * Gives the root mean square of all entries, negatives included. For {3,4} it is
	 * sqrt((9+16)/2), about 3.54. An empty array gives NaN.
	 */
	private static double meanStddev(double [] r){
		double res = 0;
		for(int i=0;i<r.length;i++)
			res += Math.pow(r[i], 2);

		return Math.sqrt(res/r.length);
	}

}
