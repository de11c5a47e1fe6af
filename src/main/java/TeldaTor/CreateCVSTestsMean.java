/*
 * Builds a CSV table with one row per cardinality, generating model, mi value, entropy value and
 * size. Each column, one per method and learning-model pair, holds the average over repetitions 0
 * to 19 of the first "|"-separated field on "[--]" lines in the matching .resout files. Missing
 * files simply add nothing to the average. mean, stddev and meanStddev summarise arrays in which
 * negative entries mark missing values.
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

/**
 * Crea un CSV con la media de los resultados para cada condicion
 */
public class CreateCVSTestsMean {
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
		double tot;
		String val;
		String aux;
		String dir;
		String nom;
		int cont;

		try
		{
			fichero = new FileWriter(_path + "table_test_mean.csv");
			pw = new PrintWriter(fichero);

			pw.print("Dataset");
			// The header puts methods outer and learning models inner. This must match the loop
			// order that builds each row's cells.
			for(int i=0;i<_methods.length;i++)
				for(int j=0;j<_leaModels.length;j++)
					pw.print("," + _methods[i] + "+" + _leaModels[j]);

			pw.println();

			DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
			simbolo.setDecimalSeparator('.');
			// A '.' separator and at most three decimals keep cells locale independent. An average
			// of 0.66666 prints as "0.667".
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
							for(int j=0;j<_m.length;j++){
								aux = "";
								for(int n=0;n<_methods.length;n++)
									for(int m=0;m<_leaModels.length;m++){
										tot = 0.0;
										cont = 0;
										// The average runs over every "[--]" line found, not over
										// files. A file with two such lines adds two values and
										// weighs double. Example: values 0.8 and 0.9 from two
										// files give tot 1.7, cont 2 and a cell of 0.85.
										for(int l=0;l<20;l++){
											dir = _path + _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
											nom = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _leaModels[m] + "_" + _methods[n] + "_" + _mi[o] + "_" +_entr[p] + ".resout";
											results = new File(dir + nom);
											val = "?";
											if(results.exists()){
												fstream = new FileInputStream(dir + nom);
												in = new DataInputStream(fstream);
												br = new BufferedReader(new InputStreamReader(in));

												while ((strLine=br.readLine())!=null)
													if(strLine.startsWith("[--]")){ //Buscamos las lineas con resultados.
														strLine = strLine.substring(4);
														// The pipe is escaped because split takes a regular
														// expression.
														split = strLine.split("\\|");
														tot +=  Double.parseDouble(split[0]);
														cont++;
													}
												in.close();
											}
										}
										// When no line was found, cont is 0 and the cell gets the
										// formatted form of NaN.
										aux += "," + form.format(tot/cont);
									}

								if(!aux.equals(""))
									pw.println(_genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + _mi[o] + "_" +_entr[p] + aux);
								else
									System.out.println("Atencion: NO EXISTE " + _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + _mi[o] + "_" +_entr[p]);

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
	 * is NaN.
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
	 * Gives the population deviation, dividing by count. Negative entries are excluded both here
	 * and in the mean.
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
	 * Gives the root mean square over all entries, negatives included. For {1,1,1,1} it is 1. An
	 * empty array gives NaN.
	 */
	private static double meanStddev(double [] r){
		double res = 0;
		for(int i=0;i<r.length;i++)
			res += Math.pow(r[i], 2);

		return Math.sqrt(res/r.length);
	}

}
