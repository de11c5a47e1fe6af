/*
 * Collects the .resout files produced for the two studies and writes summary tables of means and
 * standard deviations across the ten dataset folders, one line per method, model and grid value.
 * For each grid point it reads every folder's file, keeping the first two fields of the "[--]" row
 * and each repetition row. A missing file is marked with -1 so the averaging helpers leave it out.
 * The "mi" study varies bag size at entropy 0.4 and the "entr" study varies entropy at bag size
 * 10, matching the scripts from CreateSHs.
 */
package VelviVia;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class CreateTables {

	//Ficheros de entrada y salida de datos:
	static String[] _study = new String[] {"mi","entr"};
	static String[] _models = new String[] {"NB","TAN","KDB"};
	static String[] _methods = new String[] {"PEM","NPEM","MCEM"};
	static int[] _mi = new int[] {3,5,7,10,15,20};
	static double[] _entr = new double[] {0.0,0.2,0.4,0.6,0.8};

	static String _path = "/Users/user/Desktop/time_consuming/";
	
	public static void main(String[] args) throws IOException {
	   
		int[] mi;
		double[] entr;
		// Writer 2k takes the table built from each folder's summary row, and writer 2k+1 the
		// table built from the individual repetition rows, e.g. study k = 1 uses pw[2] (entr.txt)
		// and pw[3] (entrb.txt).
		FileWriter[] fichero = new FileWriter[4];
        PrintWriter[] pw = new PrintWriter[4];
	    try
	    {
	    	//Create the output files depending on the study
	        fichero[0] = new FileWriter(_path+ _study[0] + ".txt");
	        pw[0] = new PrintWriter(fichero[0]);
	        fichero[1] = new FileWriter(_path+ _study[0] + "b.txt");
	        pw[1] = new PrintWriter(fichero[1]);
	        fichero[2] = new FileWriter(_path+ _study[1] + ".txt");
	        pw[2] = new PrintWriter(fichero[2]);
	        fichero[3] = new FileWriter(_path+ _study[1] + "b.txt");
	        pw[3] = new PrintWriter(fichero[3]);

	       for (int k=0; k<_study.length; k++) {
	        // One-element arrays turn the fixed parameter into a single loop pass, so only the
	        // studied parameter varies across the o and p loops.
	        if (k==0) {
	        	mi = _mi;
	        	entr = new double[1]; entr[0] = 0.4;
	        }
	        else {
	        	entr = _entr;
	        	mi = new int[1]; mi[0] = 10;
	        }
	        
	        for (int n=0; n<_methods.length; n++)	      
			    for (int i=0; i<_models.length; i++) {
			        // Heading written once per method/model pair; one result line per grid value
			        // follows it.
			        pw[k*2].println(_methods[n] + " "+ _models[i] + ": ");
			        pw[k*2+1].println(_methods[n] + " "+ _models[i] + ": ");
			        
			        for (int o=0; o<mi.length; o++)
				        for (int p=0; p<entr.length; p++) {
				        	// res and std hold one value per folder; resb holds 10 folders × 10
				        	// repetition rows, with row index of folder l stored at l*10+index.
				        	long res[] = new long[10];
				        	long resb[] = new long[100];
				        	long std[] = new long[10];
					        for (int l=0; l<10; l++) {
						        String dir = _path + l + "/";
					        	String nom;
					        	 // Names mirror CreateSHs, e.g. "mi_TAN_MCEM_15.resout", or
					        	 // "entr_TAN_MCEM_0.6.resout" for the double 0.6.
					        	 if (k==0) 
					        		 nom = _study[k] +"_"+_models[i] + "_" + _methods[n] + "_" + 
		        						mi[o] + ".resout";
					        	 else
					        		 nom = _study[k] +"_"+_models[i] + "_" + _methods[n] + "_" + 
 						        		entr[p] + ".resout";					        		
						        File results = new File(dir+nom);
						        if (results.exists()) {
							        FileInputStream fstream = new FileInputStream(dir+nom);
									 DataInputStream in = new DataInputStream(fstream);
									 BufferedReader br = new BufferedReader(new InputStreamReader(in));
									 String strLine;
									 int index=0;
									 // Stays -1 unless a "[--]" row is found, so a file without a
									 // summary row is excluded from the folder averages.
									 res[l] = -1;
									 std[l] = -1;
									
									 while ((strLine = br.readLine()) != null) {
										 // A line shorter than 4 characters is skipped.
										 if (strLine.length()<4) continue;
										 // Any other line of at least four characters counts as a
										 // repetition row; its text after the four-character
										 // prefix is parsed.
										 if (strLine.substring(0,4).compareTo("[--]")!=0) {
											 resb[l*10+index] = Long.parseLong(strLine.substring(4));
											 index++;
										 }							 
										 else {
											 	strLine = strLine.substring(4);
											    // The pipe is escaped because split takes a regular
											    // expression.
											    String[] split = strLine.split("\\|");
											    res[l] = Long.parseLong(split[0]);
											    std[l] = Long.parseLong(split[1]);
										 }
									 }			
									 // Warns when a file holds a number of repetition rows other
									 // than ten, but keeps what was read.
									 if (index!=10) System.out.println("EY!! Que no llegamos a diez!! " + l +": "+nom);
									
								    // Closing the outer stream also closes the FileInputStream it
								    // wraps.
								    in.close();					        	
						        } else {
						        	System.out.println("Atencion: NO EXISTE " + dir+nom);
						        	// A missing file sets all ten repetition slots and both
						        	// summary values to -1, so every average skips that folder.
						        	for (int index=0;index<10;index++) resb[l*10+index]=-1;
						        	res[l] = -1;
							        std[l] = -1;
						        }
					        }
					        // mean returns -1 only when no folder produced a value, and that case
					        // is printed as "--".
					        long me = mean(res);
					        long sd = stddev(res);
					        if (me >= 0)
					        	pw[k*2].println(me+","+sd);					        
					        else pw[k*2].println("--");
					        
					        // Same aggregation over the up to 100 repetition values.
					        me = mean(resb);
					        sd = stddev(resb);
					        if (me >= 0)
					        	 pw[k*2+1].println(me+","+sd);					        
					        else pw[k*2+1].println("--");
				        }			       
			    }
	        }
	    } 
	    catch(Exception e) {
	        	System.out.println(e);
	    }
	    finally{
	       try{                   
	          // The null check covers only element 0; any exception while closing is printed.
	          if (null != fichero && null != fichero[0]) {
	        	  for (int i=0;i<fichero.length;i++) fichero[i].close();
	          }
	       }catch (Exception e2){ 
	          System.out.println(e2);
	       }
	    }		
	   				    
	}
	
	// Mean of the non-negative entries; -1 if there are none
	private static long mean(long[] r) {
		long res = 0;
		int count = 0;
		for (int i=0; i<r.length; i++) {
			if (r[i]>=0) {
			    res+=r[i];
			    count++;
			}
		}
		if (count == 0) return -1;
		// E.g. {80, -1, 90} gives 170 / 2 = 85; integer division truncates.
		return res/count;
	}
	
	/**
	 * Population standard deviation over the non-negative entries only, around their mean; the
	 * variance is truncated to a long before the square root, so {80, -1, 90} gives 50 / 2 = 25
	 * and then 5.
	 */
	private static long stddev(long[] r) {
		long mean = mean(r);
		long res = 0;
		int count = 0;
		for (int i=0; i<r.length; i++) {
			if (r[i]>=0) {
			res+=(r[i]-mean)*(r[i]-mean);	
			count++;
			}
		}		
		if (count == 0) return -1;
		return (long)Math.sqrt(res/count);
	}
	
	/**
	 * Root mean square of the entries: {3, 4} gives sqrt((9 + 16) / 2) ≈ 3.54; an empty array
	 * yields NaN.
	 */
	private static double meanStddev(double[] r) {
		double res = 0;
		for (int i=0; i<r.length; i++)
			res+=r[i]*r[i];
		return Math.sqrt(res/r.length);
	}

}
