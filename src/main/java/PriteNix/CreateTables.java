/*
 * Turns the .resout results into six LaTeX tables, one file per class cardinality and generator
 * model. All writers are opened and given their headers first. They are then filled block by
 * block: mi, then entr, then one row per method, then one cell per size and learner model. Finally
 * each table is closed with a caption and label. A cell is the mean, over ten runs, of the first
 * field of a "[--]" line; runs lacking a file or such a line are left out, and a cell with no runs
 * prints --.
 */
package PriteNix;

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

	static String []_models={"NB","TAN","KDB"};
	static String []_methods={"PEM","NPEM","MCEM"};
	static int []_card={2,3};
	static int []_m={100,500,1000,5000};	
	static int []_mi={3,7,15,30,50};
	static double []_entr={0.0,0.25,0.5,0.75};		
	
	static String _path="/Users/researcher/Desktop/111114/";
	
	public static void main(String[] args) throws IOException {
		
		// There is one writer per (cardinality, generator model) pair, stored at index
		// card*3+model; for example, cardinality 3 with KDB is 1*3+2 = 5.
		FileWriter[] flwriter = new FileWriter[_models.length*_card.length];
		PrintWriter[] pw = new PrintWriter[_models.length*_card.length];
		
		try {
			/////////////////////////////////////////////////////////////
			////////////////////// CREACION TABLAS //////////////////////
			/////////////////////////////////////////////////////////////
			
			for (int i=0; i<_card.length; i++)
				for (int j=0; j<_models.length; j++) {
					flwriter[i*_models.length+j] = new FileWriter(_path+"table_"+_card[i]+"_"+
								_models[j]+".tex");
					pw[i*_models.length+j] = new PrintWriter(flwriter[i*_models.length+j]);
					pw[i*_models.length+j].println("\\begin{table}[!hbt]");
					pw[i*_models.length+j].println("\\begin{center}");
					// Fourteen columns: mi, method, then four sizes times three learner models,
					// matching the two header rows and the cells printed per data row.
					pw[i*_models.length+j].println("\\begin{tabular}{| c | c | c | c | c | c | c | c | c | c | c | c | c | c |}");
					pw[i*_models.length+j].println("\\hline");
					pw[i*_models.length+j].println("\\multirow{2}{*}{$m_i$} & \\multirow{2}{*}{MLH} & " +
							"\\multicolumn{3}{c|}{100}  & \\multicolumn{3}{c|}{500} & " +
							"\\multicolumn{3}{c|}{1000} & \\multicolumn{3}{c|}{5000} \\\\");
					pw[i*_models.length+j].println("\\cline{3-14}");
					pw[i*_models.length+j].println(" & & NB & TAN & 2DB & NB & TAN & 2DB & NB & TAN & 2DB & NB & TAN & 2DB \\\\");
					pw[i*_models.length+j].println("\\hline");
				}
			
			DecimalFormatSymbols symb=new DecimalFormatSymbols();
			symb.setDecimalSeparator('.');
			// The '.' separator is set explicitly so output does not depend on locale. The pattern
			// keeps at most two decimals, so 0.25 prints as 0.25, 0.0 as 0, and 85.456 as 85.46.
			DecimalFormat df=new DecimalFormat("###.##",symb); 
			
			for (int k=0; k<_card.length; k++)
				for (int i=0; i<_models.length; i++)
					for (int o=0; o<_mi.length; o++) {
						// The mi cell spans 12 rows: four entr values times three methods.
						String cell1="\\multirow{12}{*}{"+_mi[o]+"}";
						for (int p=0; p<_entr.length; p++) {
							System.out.println("linea_"+_card[k]+"_"+_models[i]+"_"+
									_mi[o]+"_"+_entr[p]);					
							// A partial rule separates entr groups inside one mi block but is not
							// drawn above the first group.
							if (p>0) pw[k*_models.length+i].println("\\cline{2-14}");
							String cell2="\\multirow{3}{*}{"+df.format(_entr[p])+"}";						
							for (int n=0; n<_methods.length; n++) {
								pw[k*_models.length+i].print(cell1+" & "+cell2);
								// Both cells are cleared after the first row, so only the opening
								// row of each block carries the multirow text and later rows start
								// with empty cells.
								cell1="";
								cell2="";
								// PEM and NPEM have no runs for mi above 15, so their row gets
								// twelve dashes, one per size and learner column.
								if (_mi[o]>15 && n!=2) pw[k*_models.length+i].
									println(" & -- & -- & -- & -- & -- & -- & -- & -- & -- & -- & -- & -- \\\\");
								else {
									for (int j=0; j<_m.length; j++) {																					
										for (int m=0; m<_models.length; m++) {															
											double []cvs=new double[10];
											double []cvs_stddev=new double[10];
											for (int l=0; l<10; l++) {
												String dir=_path+_models[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/";
												dir+=_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
												String nom=_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_";
												nom+=_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
												File results=new File(dir+nom);											
												if (results.exists()) {
													// -1 marks the run as missing until a "[--]" line is
													// read; when a file has several such lines, the
													// values from the last one are kept.
													cvs[l]=-1;
													cvs_stddev[l]=-1;
													FileInputStream fstream = new FileInputStream(dir+nom);
													DataInputStream entrada = new DataInputStream(fstream);
													BufferedReader buffer = new BufferedReader(new InputStreamReader(entrada));
													String strLine;			
													while ((strLine = buffer.readLine()) != null)   {	
														if (strLine.startsWith("[--]")) {
															strLine=strLine.substring(4);
															String row[]=strLine.split("\\|");
															cvs[l]=Double.parseDouble(row[0]);
															cvs_stddev[l]=Double.parseDouble(row[1]);
														}
													}	
													entrada.close();
												}
												else {
													System.out.println("Atencion: NO EXISTE "+dir+nom);
													cvs[l]=-1;
													cvs_stddev[l]=-1;
												}
											}
											// mean skips -1 entries, so missing runs drop out; if
											// all ten are missing, it returns 0/0 = NaN and the
											// cell prints --.
											double meanCVS=mean(cvs);
											double stddevCVS=stddev(cvs);
											
											if (!Double.isNaN(meanCVS))
												pw[k*_models.length+i].print(" & $"+df.format(meanCVS)+"$");
											else pw[k*_models.length+i].print(" & --");
											
										}
									}
									pw[k*_models.length+i].println(" \\\\");
								}
							}
						}
						// A full rule closes each mi block of 12 rows.
						pw[k*_models.length+i].println("\\hline");
					}
			
			for (int i=0; i<_card.length; i++)
				for (int j=0; j<_models.length; j++) {
					pw[i*_models.length+j].println("\\end{tabular}");
					pw[i*_models.length+j].println("\\end{center}");
					pw[i*_models.length+j].println("\\caption{");
					pw[i*_models.length+j].println("\\label{tabC"+_card[i]+"E"+_models[j]+"}");
					pw[i*_models.length+j].println("Table with mean results for Class Cardinality="+_card[i]+
							" and generator model "+_models[j]+". ");
					pw[i*_models.length+j].println("}");
					pw[i*_models.length+j].println("\\end{table}");			
				}
			
		} 
		catch (Exception e) {System.out.println(e);}
		finally {
			try {
				// Closing each FileWriter also ends its table file; the check on slot 0 covers the
				// case where opening the first file failed.
				if (null != flwriter && null != flwriter[0]) {
					for (int i=0; i<_card.length; i++)
						for (int j=0; j<_models.length; j++)
							flwriter[i*_models.length+j].close();
				}
			} catch (Exception e2) {System.out.println(e2);}
		}
	}
	
	/**
	 * Mean of the non-negative entries only: {80, -1, 90} gives 170/2 = 85.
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
	 * Population standard deviation of the non-negative entries around mean(a): {80, 90} gives
	 * sqrt(50/2) = 5.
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
	 * Root mean square over the full array length, with negative entries included.
	 */
	private static double meanStddev(double[] a) {		
		double sum=0.0;
		for (int i=0; i<a.length; i++)
			sum+=Math.pow(a[i],2);		
		return Math.sqrt(sum/a.length);
	}

}
