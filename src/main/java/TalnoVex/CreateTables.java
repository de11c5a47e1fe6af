/*
 * Builds result tables from the .resout files of every experiment. For each cardinality and size
 * pair it opens a res_ and a resB_ file, then for each method, model, mi and entropy value reads
 * that combination's file from run directories 0–9. Summary lines starting with [--] fill one slot
 * per run, other lines fill up to ten slots per run, and -1 marks a run whose file is absent. mean
 * and stddev skip those negative markers, and each combination becomes one line of four
 * comma-separated numbers in each table, or --,-- where nothing was found.
 */
package TalnoVex;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class CreateTables {

	static String[] _models = {"NB","TAN","KDB"};
	static String[] _methods = {"PEM"};
	static int _c[] = {2,3};
	static int _m[] = {100,1000};
	
	static int _mi[] = {3,15};
	static double _entr[] = {0.25,0.75};
	
	static String _path = "/Users/researcher/Desktop/semivsmillp/";
		
	public static void main(String[] args) throws IOException {
		FileWriter fichero = null;
        PrintWriter pw = null;
        FileWriter ficherob = null;
        PrintWriter pwb = null;
        
        try {
	        for (int c=0; c<_c.length; c++) {
		        for (int m=0; m<_m.length; m++) {
		        	//Ficheros de salida
		        	fichero = new FileWriter(_path + "res_KDB_" + _m[m] + "_" + _c[c] + ".txt");
		        	pw = new PrintWriter(fichero);
		        	
		        	ficherob = new FileWriter(_path + "resB_KDB_" + _m[m] + "_" + _c[c] + ".txt");
		        	pwb = new PrintWriter(ficherob);
		    		
					for (int n=0; n<_methods.length; n++){
						for (int i=0; i<_models.length; i++){
							
			    			pw.println(_methods[n] + " " + _models[i] + ": ");
			    			pwb.println(_methods[n] + " " + _models[i] + ": ");
			    			
			    			for (int o=0; o<_mi.length; o++) {
		    					for (int p=0; p<_entr.length; p++) {
			    			
					    			// Per-run slots for the summary values are indexed by run l;
					    			// the b arrays hold ten per-instance values per run, ten runs
					    			// giving 100 slots.
					    			double resMILlp[] = new double[10];
					    			double resSemi[] = new double[10];
					    			double resMILlpb[] = new double[100];
					    			double resSemib[] = new double[100];
					    			
					    			double stdMILlp[] = new double[10];
					    			double stdSemi[] = new double[10];
					    			
						    		for (int l=0; l<10; l++){
						    			
						    			String dir = _path + "KDB_" + _m[m] + "_" + _c[c] + "/" + l + "/";
										String nom = _models[i] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + ".resout";
										
										File results = new File(dir + nom);
										
										if (results.exists()) {
										
											FileInputStream fstream = new FileInputStream(dir + nom);
											DataInputStream in = new DataInputStream(fstream);
											BufferedReader br = new BufferedReader(new InputStreamReader(in));
											// Stay -1 (missing) unless a "[--]" line is found.
											resMILlp[l] = -1; stdMILlp[l] = -1; resSemi[l] = -1; stdSemi[l] = -1;

											String[] split;
											String strLine;
											int index = 0;
											while ((strLine = br.readLine()) != null)   {
												// Lines without the "[--]" prefix are per-instance
												// lines; lines shorter than 4 characters are skipped.
												if (strLine.length() < 4) continue;
												// Per-instance lines go to slot l*10+index, so run
												// 3's fourth such line lands in slot 33.
												if (strLine.substring(0, 4).compareTo("[--]") != 0) {
													//Coger MILlp
													strLine = strLine.substring(4);
													// split takes a regular expression, hence the
													// escaped bar.
													split = strLine.split("\\|");
													resMILlpb[l*10+index] = Double.parseDouble(split[0]);
													resSemib[l*10+index] = Double.parseDouble(split[1]);
													index++;
												}
												else {
													strLine = strLine.substring(4);
													split = strLine.split("\\|");
													// A [--] line carries four bar-separated fields: the
													// first and third become the run's values, the
													// second and fourth its deviations; a later [--]
													// line overwrites an earlier one.
													resMILlp[l] = Double.parseDouble(split[0]);
													stdMILlp[l] = Double.parseDouble(split[1]);
													resSemi[l] = Double.parseDouble(split[2]);
													stdSemi[l] = Double.parseDouble(split[3]);
												}
											}
											
											// A file with fewer than ten per-instance lines only
											// triggers this warning; its unfilled slots keep the
											// array's initial 0.0, which mean counts as a value.
											if (index != 10) {
												System.out.println("EY!! Que no llegamos a diez!! " + l + ": " + nom);
											}
											in.close();
										}
										else {
											System.out.println("Atencion: NO EXISTE " + dir + nom);
											// A missing file marks all ten of the run's
											// per-instance slots and its summary slots as missing.
											for(int index=0; index<10; index++) {
												resMILlpb[l*10+index] = -1;
												resSemib[l*10+index] = -1;
											}
											resMILlp[l] = -1;
											stdMILlp[l] = -1;
											resSemi[l] = -1;
											stdSemi[l] = -1;
										}
						    		}
						    		
						       		//Vamos con los resultados de MILlp
					    			
					    			double meMILlp = mean(resMILlp);
					    			// Each aggregate covers only entries that are not negative; a
					    			// table cell pair is written as mean then deviation.
					    			double sdMILlp = stddev(resMILlp);
					    			double meSemi = mean(resSemi);
					    			double sdSemi = stddev(resSemi);
					    			
									// NaN arises only when no entry had a value, since mean then
									// divides 0 by 0.
									if (!Double.isNaN(meMILlp))	pw.print(meMILlp + "," + sdMILlp);
						    		else pw.print("--,--");
						    		
						    		pw.print(",");
						    		
						    		if (!Double.isNaN(meSemi))	pw.print(meSemi + "," + sdSemi);
						    		else pw.print("--,--");
						    		
						    		pw.println();
						    		
						    		
						    		//Ahora con los bajo el error de Bayes
					    			
						    		double meMILlpb = mean(resMILlpb);
					    			double sdMILlpb = stddev(resMILlpb);
					    			double meSemib = mean(resSemib);
					    			double sdSemib = stddev(resSemib);
					    			
									if (!Double.isNaN(meMILlpb))	pwb.print(meMILlpb + "," + sdMILlpb);
						    		else pwb.print("--,--");
						    		
						    		pwb.print(",");
						    		
						    		if (!Double.isNaN(meSemib))	pwb.print(meSemib + "," + sdSemib);
						    		else pwb.print("--,--");
						    		
						    		pwb.println();
		    					}
			    			}
						}
					}
	
					// Both tables are closed here, once per cardinality and size pair, before the
					// next pair reassigns the writers.
					try {           
						if (null != fichero) {
							fichero.close();
						}
						if (null != ficherob) {
							ficherob.close();
						}
					} 
					catch (Exception e2) {
						System.out.println(e2);
					}
		        }
	        }
        }
        catch (Exception e) {
           // Any exception, such as a malformed number, ends up here and stops all remaining
           // tables.
           System.out.println(e);
        }
    }

	/**
	 * Mean of the non-negative entries; negative values mark missing results.
	 */
	private static double mean(double[] r) {
		double res = 0;
		int count = 0;
		for (int i=0; i<r.length; i++) {
			if (r[i] >= 0) {
				res += r[i];
				count++;
			}
		}
		// With every entry negative, count is 0 and 0/0 gives NaN; {80, 90, -1} gives 170/2 = 85.
		return res/count;
	}
	
	/**
	 * Standard deviation of the non-negative entries.
	 */
	private static double stddev(double[] r) {
		double mean = mean(r);
		double res = 0;
		int count = 0;
		for (int i=0; i<r.length; i++) {
			if (r[i] >= 0) {
				res += (r[i]-mean)*(r[i]-mean);
				count++;
			}
		}
		// Divides by the count of kept entries, not count − 1: {80, 90, -1} gives sqrt((25 +
		// 25)/2) = 5.
		return Math.sqrt(res/count);
	}
	
	/**
	 * Root mean square of all entries.
	 */
	private static double meanStddev(double[] r) {
		double res = 0;
		for (int i=0; i<r.length; i++) {
			res += Math.pow(r[i],2);
		}
		// Divides by the full length, so -1 markers count like real values: {3, 4} gives
		// sqrt(12.5) ≈ 3.54.
		return Math.sqrt(res/r.length);
	}

}
