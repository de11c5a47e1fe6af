/*
 * Builds plain-text result tables by reading per-dataset ".resout" files from a fixed directory
 * tree. main loops over cardinality, generating model and sample size, and opens one table for
 * each combination. For each learner, parameter and entropy combination it reads up to ten result
 * lines from each dataset directory into seven arrays prefilled with -1, then prints one row. mean
 * and stddev skip negative slots, so missing results are ignored, and a column with no values
 * prints a placeholder. incompleto decides whether a result file is read at all.
 */
package LanteFen;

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

/** 
 * Genera las tablas de resultados con todos los modelos. Solo para la comparativa de labels 
 */

public class CreateTablesLabelComp {
	static String[] _genModels = {"TAN"};
	static String[] _leaModels  = {"NB", "TAN", "KDB"};	
	static int[] _card = {2,3};
	static int[] _m = {1000};
	static int[] _mi = {3, 7, 15};
	/**
	 * Each dataset owns a block of 10 slots in every result array, so the arrays hold
	 * _nDatasets*10 entries.
	 */
	static int _nDatasets = 50;
	static double [] _entr = {0.0, 0.25, 0.5, 0.75};

	static String _path = "/Users/researcher/Desktop/130108/";	
	
	public static void main(String[] args) throws IOException{
		FileWriter fichero = null;
        PrintWriter pw = null;
		
		// Generation of tables with different distributions of classes and number of instances
        try{
        	
        	/*** Loop sobre la cardinalidad ***/
 	        for (int k=0; k<_card.length; k++){
 	    		/*** Loop sobre los clasificadores ***/
 	        	for (int i=0; i<_genModels.length; i++){
 	        		/*** Loop sobre los tamanios muestrales ***/
 	        		for (int j=0; j<_m.length;j++){
 	        			// The table name combines generating model, sample size and cardinality,
 	        			// so each outer combination writes its own file under _path.
 	        			fichero = new FileWriter(_path+"table_label_comp_"+
 	        						_genModels[i]+"_"+_m[j]+"_"+_card[k]+".txt");
 	        			pw = new PrintWriter(fichero);
 	        			pw.println(" Conf. |  RMSEcomp  |  RMSEorig |  ACCm1 | ACCm2 | RMSELABorig | RMSELABcomp | RMSELABini");
 	        			for (int m=0; m<_leaModels.length; m++){
 	        				for (int o=0; o<_mi.length; o++){
 	        					for (int p=0; p<_entr.length; p++){
		        					pw.print(_leaModels[m]+"_"+_mi[o]+"_"+_entr[p]);
		        					// Matriz para resultados de RMSEcomp
		        					double[] resRMSEcomp = new double[_nDatasets*10];
		        					// The -1 fill marks unused slots: mean and stddev only count
		        					// entries >= 0, so datasets with a missing file or fewer than
		        					// ten lines do not pull the averages down. A genuine negative
		        					// value would be ignored the same way.
		        					java.util.Arrays.fill(resRMSEcomp, -1.0);
		        					double[] resRMSEorig = new double[_nDatasets*10];
		        					java.util.Arrays.fill(resRMSEorig, -1.0);
		        					double[] resACCm1 = new double[_nDatasets*10];
		        					java.util.Arrays.fill(resACCm1, -1.0);
		        					double[] resACCm2 = new double[_nDatasets*10];
		        					java.util.Arrays.fill(resACCm2, -1.0);
		        					double[] resRMSELABorig = new double[_nDatasets*10];
		        					java.util.Arrays.fill(resRMSELABorig, -1.0);
		        					double[] resRMSELABcomp = new double[_nDatasets*10];
		        					java.util.Arrays.fill(resRMSELABcomp, -1.0);
		        					double[] resRMSELABini = new double[_nDatasets*10];
		        					java.util.Arrays.fill(resRMSELABini, -1.0);
		        					for (int l=0; l<_nDatasets;l++){
		        						String dir = _path+_genModels[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/";
		        						String nom = 
		        							"compare_PEM_MCEM"+_genModels[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+
		        							"_"+_leaModels[m]+"_"+_mi[o]+"_"+_entr[p]+".resout";
					
		        						// Only files that exist and contain a "[--]" marker line
		        						// are read; any other file is reported on the console and
		        						// leaves its ten slots at -1.
		        						if (incompleto(dir+nom)==false){
		        							FileInputStream fstream = new FileInputStream(dir+nom);
		        							/* Get the object of DataInputStream */
		        							DataInputStream in = new DataInputStream(fstream);
		        							BufferedReader br = new BufferedReader(new InputStreamReader(in));
		        							String strLine; int v=0;
		        							//Read File Line By Line
		        							while ((strLine = br.readLine()) != null)   {
		        								// A line shorter than four characters is skipped.
		        								if (strLine.length()<4) continue;
		        								// Every line begins with a four-character tag that
		        								// is cut off. The "[--]" tag ends reading, so only
		        								// the lines before the marker are collected.
		        								String intro=strLine.substring(0,4);
		        								strLine=strLine.substring(4);
		        								if (intro.compareTo("[--]")!=0){
		        									// After the tag, a line holds seven values separated
		        									// by "||", in the same order as the header columns.
		        									String[] vals = strLine.split("\\|\\|");
		        									resRMSEcomp[10*l+v]=Double.parseDouble(vals[0]);
		        									resRMSEorig[10*l+v]=Double.parseDouble(vals[1]);
		        									resACCm1[10*l+v]=Double.parseDouble(vals[2]);
		        									resACCm2[10*l+v]=Double.parseDouble(vals[3]);
		        									resRMSELABorig[10*l+v]=Double.parseDouble(vals[4]);
		        									resRMSELABcomp[10*l+v]=Double.parseDouble(vals[5]);
		        									// v advances only here, after all seven stores, so
		        									// the k-th data line of dataset l lands at index
		        									// 10*l+k; for example, dataset 3's second line goes
		        									// to slot 31.
		        									resRMSELABini[10*l+v++]=Double.parseDouble(vals[6]);
		        								}	
		        								else
		        									break;
		        							}
		        							//Close the input stream
		        							in.close();
		        						}
		        						else
		        							System.out.println("Atencion: NO EXISTE "+dir+nom);
		        					}///< loop sobre los datasets
		        					
		        					// acme is NaN only when no slot of this metric was filled, and
		        					// that case prints the placeholder instead of numbers.
		        					double acme=mean(resRMSEcomp);
		        					double acsd=stddev(resRMSEcomp);
		        					if (!Double.isNaN(acme))
		        						pw.print(" | "+acme+" +- "+acsd);
		        					else
		        						pw.print(" | "+"xx.xx"+" +- "+"x.xx");
		        					
		        					acme=mean(resRMSEorig);
		        					acsd=stddev(resRMSEorig);
		        					if (!Double.isNaN(acme))
		        						pw.print(" | "+acme+" +- "+acsd);
		        					else
		        						pw.print(" | "+"xx.xx"+" +- "+"x.xx");
		        					
		        					acme=mean(resACCm1);
		        					acsd=stddev(resACCm1);
		        					if (!Double.isNaN(acme))
		        						pw.print(" | "+acme+" +- "+acsd);
		        					else
		        						pw.print(" | "+"xx.xx"+" +- "+"x.xx");
		        					
		        					acme=mean(resACCm2);
		        					acsd=stddev(resACCm2);
		        					if (!Double.isNaN(acme))
		        						pw.print(" | "+acme+" +- "+acsd);
		        					else
		        						pw.print(" | "+"xx.xx"+" +- "+"x.xx");
		        					
		        					acme=mean(resRMSELABorig);
		        					acsd=stddev(resRMSELABorig);
		        					if (!Double.isNaN(acme))
		        						pw.print(" | "+acme+" +- "+acsd);
		        					else
		        						pw.print(" | "+"xx.xx"+" +- "+"x.xx");
		        					
		        					acme=mean(resRMSELABcomp);
		        					acsd=stddev(resRMSELABcomp);
		        					if (!Double.isNaN(acme))
		        						pw.print(" | "+acme+" +- "+acsd);
		        					else
		        						pw.print(" | "+"xx.xx"+" +- "+"x.xx");
		        					
		        					acme=mean(resRMSELABini);
		        					acsd=stddev(resRMSELABini);
		        					if (!Double.isNaN(acme))
		        						pw.print(" | "+acme+" +- "+acsd);
		        					else
		        						pw.print(" | "+"xx.xx"+" +- "+"x.xx");
		        					
		        					// Ends the row for one learner/parameter/entropy combination,
		        					// matching the header columns.
		        					pw.println();
 	        					}// Loop sobre los entropy
 	        				}// Loop sobre los tamanios muestrales de aprendizaje
		        		}// Loop sobre los clasificadores
 	        			// The table is closed only after every learner row has been written.
 	        			fichero.close();
 	        		}// Loop sobre tamanios muestrales
 	        	}// Loop sobre los clasificadores generadores
 	        }// Loop sobre las cardinalidades
        }catch (Exception e){
            // Any exception, such as a malformed number or a line with fewer than seven fields,
            // stops all remaining tables; it is only printed.
            System.out.println(e);
        }finally{
           // Nuevamente aprovechamos el finally para 
           // asegurarnos que se cierra el fichero.
           try{                    
              if (null != fichero && null != fichero)
              fichero.close();
           }catch (Exception e2){ 
              System.out.println(e2);
           }
        }
        
	}// main
	
	/**
	 * Averages only the entries >= 0, e.g. {0.2, -1, 0.4} gives 0.6/2 = 0.3. Returns NaN when no
	 * entry qualifies.
	 */
	private static double mean(double[] r){
		double res = 0;
		int  count = 0;
		for (int i = 0; i < r.length; i++) {
			if (r[i] >= 0){
				res += r[i];
				count++;
			}
		}
		if (count == 0){
			return Double.NaN;
		}else{
			return res/count;
		}
	}
	
	/**
	 * Population standard deviation (divides by count, not count-1) over the same non-negative
	 * entries; {0.2, 0.4} has mean 0.3 and gives sqrt((0.01+0.01)/2) = 0.1.
	 */
	private static double stddev (double[] r){
		double mean = mean(r);
		double res = 0;
		int  count = 0;
		for (int i = 0; i < r.length; i++) {
			if (r[i] >= 0){
				res += (r[i]-mean)*(r[i]-mean);
				count++;
			}
		}
		if (count == 0){
			return Double.NaN;
		}else{
			return Math.sqrt(res/count);
		}
	}
	
	private static long mean (long[] r){
		long res = 0;
		int  count = 0;
		for (int i = 0; i < r.length; i++) {
			if (r[i] >= 0){
				res += r[i];
				count++;
			}
		}
		if (count == 0){
			return 0;
		}else{
			return res/count;
		}
	}
	
	private static double stddev (long[] r){
		long mean = mean(r);
		long res = 0;
		int  count = 0;
		for (int i = 0; i < r.length; i++) {
			if (r[i] >= 0){
				res += (r[i]-mean)*(r[i]-mean);
				count++;
			}
		}
		if (count == 0){
			return 0.0;
		}else{
			return Math.sqrt(((double)res)/count);
		}
	}
	
	/**
	 * Returns true when the file is missing or has no line starting with "[--]" (any case).
	 * Returns false as soon as such a line is found. The parameter is reused to hold each line
	 * read.
	 */
	private static boolean incompleto(String linea) 
								throws	FileNotFoundException, IOException{
        File archivo = new File (linea);
		if (!archivo.exists())
			return true;
		FileReader fr = new FileReader (archivo);
        BufferedReader br = new BufferedReader(fr);
        while((linea=br.readLine())!=null) {
        	if (linea.length()>=4 && linea.substring(0, 4).compareToIgnoreCase("[--]")==0){
        		br.close();
        		return false;
        	}
    	}

        br.close();
    	return true;
	}

}
