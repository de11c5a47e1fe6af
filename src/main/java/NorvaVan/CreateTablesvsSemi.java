/*
 * Reads result files from a per-configuration directory tree under _path and writes two text
 * tables, one of accuracy and one of time, with one row per mi and entropy setting and one "mean
 * +- deviation" cell per method column. For each setting it visits the _nDatasets run directories,
 * uses incompleto to skip files without the [--] end mark, and parses the rest into arrays
 * pre-filled with -1. The mean and stddev overloads skip negative slots, so runs that are missing
 * or not parsed do not count. Both output writers are opened together and closed in the finally
 * block.
 */
package NorvaVan;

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
import java.util.Arrays;

/**
* Parses the .resout files and transform them in a tabled formated format accuracy. 
* The parameters are to be modified every time the params of the experiment changes.
*/
//TODO: review it when it's going to be used.
public class CreateTablesvsSemi {
	
	/**
	 * These arrays build both the directory names and the result file names, so they must hold the
	 * same values that were used when the runs were produced.
	 */
	static String[] _genModels = {"TAN"};
	static String[] _leaModels = {"TAN"};
	static String[] _methods            = {"PMEM"};
	static int[]    _card = { 3};                                          	        
	static int[]    _m    = {1000};
	static int[]    _mi    = { 3, 15, 30, 50};
	/**
	 * Each run owns ten slots in the result arrays, so every array holds 500 entries.
	 */
	static int      _nDatasets    = 50; // Number of samples for each case

	static double[] _entr = {0.0, 0.25, 0.5, 0.75};
	
	/**
	 * Paths are built by plain concatenation, so this prefix must end with a separator.
	 */
	static String _path = "/Users/user/Desktop/";
		
	public static void main(String[] args) throws IOException {
		FileWriter fichero = null;
		PrintWriter pw = null;
		FileWriter ficherob = null;
		PrintWriter pwb = null;
		
		try
	    {
	        fichero = new FileWriter(_path+"table_vs_semi_acc_1000_3.txt");
	        pw = new PrintWriter(fichero);
	        
	        ficherob = new FileWriter(_path+"table_vs_semi_time_1000_3.txt");
	        pwb = new PrintWriter(ficherob);
	        
	        
	        // The separator is forced to '.' whatever the locale, and "###.##" keeps at most two
	        // decimals, so 87.456 prints as "87.46" and 87.5 as "87.5".
	        DecimalFormatSymbols simbolo=new DecimalFormatSymbols();
	        simbolo.setDecimalSeparator('.');
	        DecimalFormat form = new DecimalFormat("###.##", simbolo);
	        
			pw.println(" Conf. |  LLPa  |  LLPb |  SemiA | SemiB");
			pwb.println(" Conf. |  LLPa  |  LLPb |  SemiA | SemiB");
			for (int k=0; k<_card.length; k++) {
				for (int i=0; i<_genModels.length; i++) {
	        		for (int j=0; j<_m.length; j++) {
	        			for (int n=0; n<_methods.length; n++) {
		        			for (int m=0; m<_leaModels.length; m++) {
		        				for (int o=0; o<_mi.length; o++) {
			        				for (int p=0; p<_entr.length; p++) {
				        				// The row label joins mi and entropy, for example
				        				// "15_0.25" or "3_0.0", because a double prints with its
				        				// decimal part.
				        				pw.print(_mi[o]+"_"+_entr[p]);
				        				pwb.print(_mi[o]+"_"+_entr[p]);
						        	
						        		// Run l fills slots 10*l to 10*l+9; the -1 fill marks
						        		// empty slots that the mean and stddev overloads ignore.
						        		double resLLPa[] = new double[_nDatasets*10];
						        		Arrays.fill(resLLPa,-1.0);
						        		double resLLPb[] = new double[_nDatasets*10];
						        		Arrays.fill(resLLPb,-1.0);
						        		double resSemiA[] = new double[_nDatasets*10];
						        		Arrays.fill(resSemiA,-1.0);
						        		double resSemiB[] = new double[_nDatasets*10];
						        		Arrays.fill(resSemiB,-1.0);
						        		long tLLPa[] = new long[_nDatasets*10];
						        		Arrays.fill(tLLPa,-1);
						        		long tLLPb[] = new long[_nDatasets*10];
						        		Arrays.fill(tLLPb,-1);
						        		long tSemiA[] = new long[_nDatasets*10];
						        		Arrays.fill(tSemiA,-1);
						        		long tSemiB[] = new long[_nDatasets*10];
						        		Arrays.fill(tSemiB,-1);
						         		
						        		for (int l=0; l<_nDatasets; l++) {
						        			// For run 7 this gives
						        			// "/Users/user/Desktop/TAN_1000_3/7/".
						        			String dir = _path +  _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
						        			String nom = "semivsmillp_" +  _leaModels[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + ".resout";
							        			
						        			// incompleto is true when the file is missing or has
						        			// no [--] line, so only finished files are opened.
						        			if (!incompleto(dir+nom)) {
											      // Open the file 
											      FileInputStream fstream = new FileInputStream(dir+nom);
											      // Get the object of DataInputStream
											      DataInputStream in = new DataInputStream(fstream);
											      BufferedReader br = new BufferedReader(new InputStreamReader(in));
											      String strLine;
											      
											      //Read File Line By Line
											      int v = 0;
											      while ((strLine = br.readLine()) != null)   {
											    	  // Every line starts with a 4-character tag, and the
											    	  // rest holds '|'-separated fields: accuracy in field
											    	  // 0, its time in field 1, fields 4 and 5 for the
											    	  // Semi pair. Shorter lines are skipped.
											    	  if (strLine.length() < 4) continue;
											    	  // The tag is cut off before splitting, so field
											    	  // indices count from the first character after it.
											    	  String intro = strLine.substring(0,4);
											    	  strLine = strLine.substring(4);
											    	  if (!(intro.compareTo("[--]")==0)){
													      String[] vals = strLine.split("\\|");
													      resLLPa[10*l+v] = Double.parseDouble(vals[0]);
													      resSemiA[10*l+v] = Double.parseDouble(vals[4]);
													      
													      tLLPa[10*l+v] = Long.parseLong(vals[1]);
													      // v is post-incremented in this last store, so the
													      // check below reads the same slot with v-1.
													      tSemiA[10*l+v++] = Long.parseLong(vals[5]);													    	  
													      
													      // Prints the file name and its four times when any
													      // time is above 2000000; slots that are never filled
													      // hold -1 and never pass this test.
													      if (tLLPa[10*l+v-1]>2000000 || tLLPb[10*l+v-1]>2000000 || tSemiA[10*l+v-1]>2000000 || tSemiB[10*l+v-1]>2000000) {
													    	  System.out.println(dir+nom+": "+tLLPa[10*l+v-1]+" || "+tLLPb[10*l+v-1]+" || "+tSemiA[10*l+v-1]+" || "+tSemiB[10*l+v-1]);
													      }
											    	  }
											    	  else break; // the [--] mark ends the results
											      }
											      
											      //Close the input stream
											      in.close();
						        			} else {
						        				// The slots of this run stay at -1 and are left out
						        				// of the statistics.
						        				System.out.println("Atencion: NO EXISTE "+dir+nom);
						        			}
						        		}
						        		
						        		// If every slot is still -1, mean returns NaN and the
						        		// placeholder cell is printed instead of numbers.
						        		double acme = mean(resLLPa);
						        		double acsd = stddev(resLLPa);
						        		// The time mean is a truncated long, so the time cell
						        		// shows whole units only.
						        		long tme = mean(tLLPa);
						        		double tsd = stddev(tLLPa);
						        		if (!Double.isNaN(acme)) {
						        			pw.print(" | " + form.format(acme)+ " +- " + form.format(acsd));
						        			pwb.print(" | " + form.format(tme)+ " +- " + form.format(tsd));
						        		}
						        		else {
						        			pw.print(" | " + "xx.xx +- x.xx");
						        			pwb.print(" | " + "xx.xx +- x.xx");
						        		}
						        		acme = mean(resLLPb);
						        		acsd = stddev(resLLPb);
						        		tme = mean(tLLPb);
						        		tsd = stddev(tLLPb);
						        		if (!Double.isNaN(acme)) {
						        			pw.print(" | " + form.format(acme)+ " +- " + form.format(acsd));
						        			pwb.print(" | " + form.format(tme)+ " +- " + form.format(tsd));
						        		}
						        		else {
						        			pw.print(" | " + "xx.xx +- x.xx");
						        			pwb.print(" | " + "xx.xx +- x.xx");
						        		}
						        		acme = mean(resSemiA);
						        		acsd = stddev(resSemiA);
						        		tme = mean(tSemiA);
						        		tsd = stddev(tSemiA);
						        		if (!Double.isNaN(acme)) {
						        			pw.print(" | " + form.format(acme)+ " +- " + form.format(acsd));
						        			pwb.print(" | " + form.format(tme)+ " +- " + form.format(tsd));
						        		}
						        		else {
						        			pw.print(" | " + "xx.xx +- x.xx");
						        			pwb.print(" | " + "xx.xx +- x.xx");
						        		}
						        		acme = mean(resSemiB);
						        		acsd = stddev(resSemiB);
						        		tme = mean(tSemiB);
						        		tsd = stddev(tSemiB);
						        		if (!Double.isNaN(acme)) {
						        			pw.print(" | " + form.format(acme)+ " +- " + form.format(acsd));
						        			pwb.print(" | " + form.format(tme)+ " +- " + form.format(tsd));
						        		}
						        		else {
						        			pw.print(" | " + "xx.xx +- x.xx");
						        			pwb.print(" | " + "xx.xx +- x.xx");
						        		}
						        		pw.println();
						        		pwb.println();
						        	}
			        			}
		        			}
		        		}
					}
				}
			}
	    }
		catch(Exception e) {
			// Any exception, such as a bad number in a field, is printed and ends the tables at
			// that point; the finally block still runs.
			System.out.println(e);	
		}
		finally {
		    try {           
		    	// Both writers are closed only when the first one was created.
		    	if (null != fichero) {
		            fichero.close();
		            ficherob.close();
		    	}
		    }
		    catch (Exception e2) {
		    	System.out.println(e2);
		    }
		}
	}
	
	/**
	 * Calculates the mean of an array of double, ignoring values <0.0
	 * @param r	array of double
	 * @return	mean of the array
	 */
	private static double mean(double[] r) {
		// Only non-negative values are summed, so {0.8, 0.9, -1} gives 1.7/2 = 0.85; with no such
		// value the result is NaN.
		double res = 0.0;
		int count = 0;
		for (int i=0; i<r.length; i++) {
			if (r[i]>=0) {
				res += r[i]; 
				count++;
			}
		}
		if (count==0) return Double.NaN;
		else return res/count;
	}

	/**
	 * Calculates the standard deviation of an array of doubles, ignoring values <0.0
	 * @param r	array of doubles
	 * @return	std deviation of the array
	 */
	private static double stddev(double[] r) {
		// Population deviation, dividing by count rather than count-1: for {0.8, 0.9} the mean is
		// 0.85, each squared deviation is 0.0025, and sqrt(0.005/2) = 0.05.
		double mean = mean(r);
		double res = 0.0;
		int count = 0;
		for (int i=0; i<r.length; i++) {
			if (r[i]>=0) {res += (r[i]-mean)*(r[i]-mean); count++;}
		}
		if (count==0) return Double.NaN;
		else return Math.sqrt(res/count);
	}
	
	/**
	 * Integer division truncates, so {3, 4, -1} gives 7/2 = 3; with no value it returns 0 rather
	 * than NaN.
	 */
	private static long mean(long[] r) {
		long res = 0;
		int count = 0;
		for (int i=0; i<r.length; i++) {
			if (r[i]>=0) {
				res += r[i]; 
				count++;
			}
		}
		if (count==0) return 0;
		else return res/count;
	}

	private static double stddev(long[] r) {
		// Deviations are taken from the truncated mean and summed as long; only the final division
		// is done in double.
		long mean = mean(r);
		long res = 0;
		int count = 0;
		for (int i=0; i<r.length; i++) {
			if (r[i]>=0) {res += (r[i]-mean)*(r[i]-mean); count++;}
		}
		if (count==0) return 0;
		else return Math.sqrt((double) res/count);
	}
	
	/** Checks whether an expected .resout is completed or not
	 *   by verifying the mark [--]
	 * */
	private static boolean incompleto(String name) throws FileNotFoundException, IOException {
		// A missing file counts as incomplete, so main reports it instead of opening it.
		File archivo = new File(name);
		if (!archivo.exists()) return true;
		FileReader fr = new FileReader(archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea;
		while((linea=br.readLine())!=null){
			// Lines shorter than four characters are skipped before substring; the tag match
			// ignores case.
			if (linea.length() >= 4 && linea.substring(0, 4).compareToIgnoreCase("[--]")==0) { br.close(); return false; }
		}
		br.close();
		return true;
	}
}
