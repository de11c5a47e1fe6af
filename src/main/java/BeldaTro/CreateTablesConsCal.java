/*
 * Builds plain-text summary tables from per-run result files for one dataset. For each consensus
 * value and each calibration value, up to ten result files (dataset index 0 to 9) are parsed.
 * Every data row before the first "[--]" line is stored in res, one row of res per measure or
 * class. Mean and standard deviation are then computed over all stored cells, skipping entries
 * below zero, and appended as "mean,sd" to that measure's or class's output file. One output line
 * is written per consensus value.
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

public class CreateTablesConsCal {

	/**
	 * Each name gives one output table and, in this order, the first four '|'-separated fields of
	 * every result row.
	 */
	static String			[] _mesures = {"microf1","macrof1","globalAcc","meanAcc"};
	static		int		[] _cons = {2,3,4,5,6};
	static		double	[] _cal = {0.1,0.2,0.3,0.4};
	static 		int		   _nDatasets = 10;
	static		String	   _path = "/Users/researcher/Desktop/MLdatasets/yeast/";
	static		String	   _dataset = "yeast";
	/**
	 * This is the number of per-class accuracy fields that follow the measures in each row, and
	 * the number of extra "accC" tables (accC0 to accC13).
	 */
	static		int		   _card = 14;

	public static void main(String[] args) throws IOException {

  		 // Slots 0 to 3 hold the measure tables and slots 4 to 17 the per-class tables, the same
  		 // indexing used for the rows of res.
  		 FileWriter[]   fichero = new FileWriter[_mesures.length+_card];
		 PrintWriter[]  pw = new PrintWriter[_mesures.length+_card];
		 
		 try
		 {
			 for (int i =0; i<_mesures.length; i++)
			 {
				 fichero[i] = new FileWriter(_path+"tableConsCal_"+_mesures[i]+".txt");
				 pw[i] = new PrintWriter(fichero[i]);
			 }
			 for (int i=0; i<_card;i++)
			 {
				 fichero[_mesures.length+i] = new FileWriter(_path+"tableConsCal_accC"+i+".txt");
				 pw[_mesures.length+i] = new PrintWriter(fichero[_mesures.length+i]);				 
			 }
			 for (int co=0;co<_cons.length;co++)
			 {
				 // The separator is empty before the first calibration and "," afterwards, so each
				 // output line reads mean,sd,mean,sd,... with four pairs.
				 String pri="";
				 for (int ca=0;ca<_cal.length;ca++)
				 {
					 // Each dataset index l owns 10 columns, and a cell sits at column 10*l+v. For
					 // example, l=3 and its third data row (v=2) give column 32. A file must
					 // therefore hold at most 10 data rows before its marker.
					 double res[][] = new double[_card+_mesures.length][_nDatasets*10];

					 for (int l=0;l<_nDatasets;l++)
					 {
						String file = _path+"results/"+_dataset+"_annot_"+_cons[co]+"_"+_cal[ca]+"_"+l+".resout";
						// comprovar els incompletes
						if (! incompleto(file))
						{
							FileInputStream fstream = new FileInputStream(file);	
							// Get the object of DataInputStream
							DataInputStream in = new DataInputStream(fstream);
							BufferedReader br = new BufferedReader(new InputStreamReader(in));
							String strLine;
							//Permutaciones
							int v=0;
							// Reading stops at the first "[--]" line, so nothing after the marker
							// is parsed here.
							while ((strLine = br.readLine()) != null) {
								// A line shorter than 4 characters is skipped.
								if (strLine.length() < 4) continue;
								// The first four characters are a tag, and the rest is the
								// '|'-separated payload.
								String intro = strLine.substring(0, 4);
								strLine = strLine.substring(4);
								if (intro.compareTo("[--]") != 0) // not to read worker precisions
								{								
									// Fields 0 to 3 are the measures and fields 4 to 17 are the
									// per-class accuracies.
									String[] vals = strLine.split("\\|");
									//microf1,macrof1,globalAcc,meanAcc,[AccClass]
									for (int i=0;i<_mesures.length;i++)
									{
										double val = Double.parseDouble(vals[i]);
										if (Double.isNaN(val)) // por si pasa algo raro
											val = -1;
										// A NaN is stored as -1, which mean and stddev skip
										// exactly like a missing run.
										res[i][10*l+v]=val;
									}
									for (int i=0;i<_card;i++)
									{
										double val = Double.parseDouble(vals[_mesures.length+i]);
										if (Double.isNaN(val)) // por si pasa algo raro
											val = -1;
										res[_mesures.length+i][10*l+v]=val;
									}
									v++;
								}
								else
									break;
							}
							in.close();
						}
						else
						{
							System.out.println("Atencion: NO EXISTE "+file);
							// All 10 columns of a skipped file become -1, so the file drops out of
							// the statistics rather than counting as zero.
							for (int i=0;i<res.length;i++) for (int v=0;v<10;v++) res[i][10*l+v]=-1;
						}
					 }
					 for (int i=0; i<_mesures.length;i++)
					 {
						 double mean = mean(res[i]);
						 double sd = stddev(res[i]);
						 // A NaN mean only appears when every cell is -1. It is written as "?,?",
						 // which CreateTablesConsCalLatex renders as $---$.
						 if (!Double.isNaN(mean)) 
							 pw[i].print(pri+mean+","+sd);
						 else
							 pw[i].print(pri+"?"+","+"?");
					 }
					 for (int i=0; i<_card;i++)
					 {
						 double mean = mean(res[_mesures.length+i]);
						 double sd = stddev(res[_mesures.length+i]);
						 if (!Double.isNaN(mean)) 
							 pw[_mesures.length+i].print(pri+mean+","+sd);
						 else
							 pw[_mesures.length+i].print(pri+"?"+","+"?");
					 }
					 pri = ",";
				 }
				 for (int i=0; i<_card+_mesures.length;i++)
				 {
					// Ends one line per consensus value, so every table has five lines in _cons
					// order.
					pw[i].println(); 
				 }
			 }
			 for (int i=0; i<_card+_mesures.length;i++)
			 {
				 fichero[i].close();
			 }
		 }
		 catch (Exception e) {
			 System.out.println(e);
		 }
		 finally {
			 try {
				 if (null != fichero) {
					 if (null != fichero) {
						 for (int i=0; i<_card+_mesures.length;i++)
						 {
							 fichero[i].close();
						 }
					 }
				 }
			 }
			 catch (Exception e2) {
				 System.out.println(e2);
			 }
		 }

	}

	/**
	 * Averages only non-negative entries, so the -1 of skipped files is left out. Example:
	 * {0.5, -1, 0.7} gives 0.6; all negative gives NaN.
	 */
	private static double mean(double[] r) {
		double res = 0;
		int count = 0;
		for (int i=0; i<r.length;i++)
			if (r[i]>=0)
			{
				res+=r[i];
				count++;
			}
		if (count==0)
			return Double.NaN;
		return res/count;
	}

	/**
	 * Computes the population standard deviation (dividing by count) of entries >= 0 around
	 * mean(). For example, {0.5, -1, 0.7} has mean 0.6, squared deviations 0.01 + 0.01, and result
	 * sqrt(0.01) = 0.1.
	 */
	private static double stddev(double[] r) {
		double mean = mean(r);
		double res = 0;
		int count = 0;
		for (int i=0; i<r.length;i++)
			if (r[i]>=0)
			{
				res+=(r[i]-mean)*(r[i]-mean);
				count++;
			}
		if (count==0)
			return Double.NaN;
		return Math.sqrt(res/count);
	}

	/**
	 * Integer division truncates, so {3, 4} gives 3. Returns 0 instead of NaN when no entry is
	 * non-negative.
	 */
	private static long mean(long[] r) {
		long res = 0;
		int count = 0;
		for (int i=0; i<r.length;i++)
			if (r[i]>=0)
			{
				res+=r[i];
				count++;
			}
		if (count==0)
			return 0;
		return res/count;
	}

	/**
	 * Squared deviations from the truncated long mean are summed as a long and divided as a
	 * double.
	 */
	private static double stddev(long[] r) {
		long mean = mean(r);
		long res = 0;
		int count = 0;
		for (int i=0; i<r.length;i++)
			if (r[i]>=0)
			{
				res+=(r[i]-mean)*(r[i]-mean);
				count++;
			}
		if (count==0)
			return 0;
		return Math.sqrt((double)res/count);
	}

	/**
	 * Returns true if the file is absent or no line starts with "[--]" (case ignored). Returns
	 * false at the first such line.
	 */
	private static boolean incompleto(String name) throws FileNotFoundException, IOException {
		File archivo = new File (name);
		if (!archivo.exists())
			return true;
		FileReader fr = new FileReader (archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea;
		while((linea=br.readLine())!=null)
			if (linea.length()>=4 && linea.substring(0, 4).compareToIgnoreCase("[--]")==0) {
				br.close();
				return false;
			}
		br.close();
		return true;
	}

}
