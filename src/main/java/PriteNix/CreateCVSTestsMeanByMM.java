/*
 * Collects the mean of the first "[--]" field from .resout result files into one CSV table. Each
 * row is a generator setting (model, size, cardinality, mi, entr), and each column is a
 * method+model pair. A cell averages the matched lines across ten numbered run directories,
 * reading only the files that exist. Output goes through a PrintWriter on a FileWriter that the
 * finally block closes, and any exception is printed rather than thrown.
 */
package PriteNix;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class CreateCVSTestsMeanByMM {
	
	/**
	 * Parameter grids that every loop below walks; each value is spliced as text into directory
	 * and file names, so _entr values appear as 0.0, 0.25 and so on.
	 */
	static String []_models={"NB","TAN","KDB"};
	static String []_methods={"PEM","NPEM","MCEM"};
	static int []_card={2,3};
	static int []_m={100,1000,5000};	
	static int []_mi={3,7,15};
	static double []_entr={0.0,0.25,0.5,0.75};		
	
	static String _path="/Users/researcher/Desktop/111114/";
	
	public static void main(String[] args) {
		FileWriter flwriter = null;
		try {
		
			flwriter = new FileWriter(_path+ "table_test_meanMM.csv");
			PrintWriter pw = new PrintWriter(flwriter);
			
			// Header columns run methods outer and models inner (PEM+NB, PEM+TAN, PEM+KDB,
			// NPEM+NB, ...), the same nesting as the cell loop below, so each cell lines up with
			// its header.
			pw.print("Dataset");
			for (int n=0; n<_methods.length; n++)
				for (int m=0; m<_models.length; m++) {
					pw.print(","+_methods[n]+"+"+_models[m]);
				}
			pw.println();
						
			for (int k=0; k<_card.length; k++)
				for (int i=0; i<_models.length; i++)
					for (int o=0; o<_mi.length; o++)
						for (int p=0; p<_entr.length; p++) {				
							for (int j=0; j<_m.length; j++) {
								String linea="";
								for (int n=0; n<_methods.length; n++)
									for (int m=0; m<_models.length; m++) {															
										// count counts matched "[--]" lines across all 10 runs, not
										// runs, so a file with several such lines weighs more.
										int count=0;
										double meanCVS=0.0;
										for (int l=0; l<10; l++) {
											// For NB, size 100, cardinality 2, run 0, learner TAN,
											// PEM, mi 3 and entr 0.0, this gives
											// .../NB_100_2/0/TAN_PEM_3_0.0/ and the name
											// NB_100_2_0_TAN_PEM_3_0.0.resout.
											String dir=_path+_models[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/";
											dir+=_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
											String nom=_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_";
											nom+=_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
											File results=new File(dir+nom);											
											if (results.exists()) {
												FileInputStream fstream = new FileInputStream(dir+nom);
												DataInputStream entrada = new DataInputStream(fstream);
												BufferedReader buffer = new BufferedReader(new InputStreamReader(entrada));
												String strLine;			
												while ((strLine = buffer.readLine()) != null)   {	
													// startsWith also accepts a line shorter than four
													// characters, which simply does not match and is
													// skipped.
													if (strLine.startsWith("[--]")) {
														strLine=strLine.substring(4);
														// The text after the marker is split on '|' and only
														// the first field is summed, so "[--]0.85|0.02" adds
														// 0.85.
														String row[]=strLine.split("\\|");
														meanCVS+=Double.parseDouble(row[0]);														
														count++;
													}
												}	
												entrada.close();
											}
										}
										// With no file found, count is 0 and 0.0/0 gives NaN, which
										// is written into the cell as "NaN".
										meanCVS/=count;
										linea+=","+meanCVS;
									}
								if (!linea.equals("")) {
									// The row label orders the keys as model, size, cardinality,
									// mi, entr, which differs from the nesting order of the loops.
									pw.println(_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+_mi[o]+"_"+_entr[p]+linea);						
									System.out.println("Bien: "+_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+_mi[o]+"_"+_entr[p]);
								}
								else System.out.println("Atencion: NO EXISTE "+_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+_mi[o]+"_"+_entr[p]);
							}
						}
		} catch (Exception e) {System.out.println(e);}
		finally {
			try {
				if (null != flwriter) {
					flwriter.close();
				}
			} catch (Exception e2) {System.out.println(e2);}
		}
	}
	
	/**
	 * Averages only the non-negative entries: {0.8, -1, 0.6} gives 1.4/2 = 0.7, and an array with
	 * no such entries gives 0/0 = NaN.
	 */
	private static double mean(double[] a) {		
		double sum=0.0;
		int n=0;
		for (int i=0; i<a.length; i++)
			if (a[i]>=0.0){ 
				sum+=a[i];
				n++;
			}		
		return sum/n;
	}
	
	/**
	 * Population standard deviation of the non-negative entries around mean(a), dividing by their
	 * count rather than the count minus one.
	 */
	private static double stddev(double[] a) {		
		double mean=mean(a);
		double sum=0.0;
		int n=0;		
		for (int i=0; i<a.length; i++)
			if (a[i]>=0.0){
				sum+=(a[i]-mean)*(a[i]-mean);
				n++;
			}
		return Math.sqrt(sum/n);
	}
	
	/**
	 * Square root of the mean of squares over the full array length with negatives included, so
	 * {3, 4} gives sqrt(12.5), about 3.54.
	 */
	private static double meanStddev(double[] a) {		
		double sum=0.0;
		for (int i=0; i<a.length; i++)
			sum+=Math.pow(a[i],2);		
		return Math.sqrt(sum/a.length);
	}

}
