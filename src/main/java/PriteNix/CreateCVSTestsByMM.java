/*
 * Builds table_test500MM.csv with one row per generator model, cardinality, mi, entropy, size and
 * repetition, and nine columns, one per method and learner pair. Both the header and the data
 * loops go method first, then learner, so each value lands under its header. Values come from the
 * "[--]" lines of each .resout file and are formatted to at most three decimals. Rows with no
 * value are reported on the console instead of written.
 */
package PriteNix;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CreateCVSTestsByMM {
	static String [] _models={"NB","TAN","KDB"};
	//PEM, NPEM,  MCEM
	static String [] _methods={"PEM","NPEM","MCEM"};
	static int [] _card={2,3};
	static int [] _m={100,500,1000};
	static int [] _mi={3,7,15};
	static double [] _entr={0,0.25,0.5,0.75};
	static String _path="/Users/exampleuser/Desktop/111114/";
	  
	public static void main(String[] args) {
		FileWriter fichero = null;
		try{
			// Apertura del fichero 
			fichero = new FileWriter(_path+"table_test500MM.csv");
			PrintWriter pw = new PrintWriter(fichero);
			pw.print("Dataset");
			for (int i=0; i<_methods.length;i++)
				for (int j=0; j<_models.length;j++)
					pw.print(","+_methods[i]+"+"+_models[j]);
			pw.println();
			
	        DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
	        simbolo.setDecimalSeparator('.');
	         
	        // Rounds half-even to at most three decimals with a point separator. Because the
	        // pattern requires no integer digit, 0.12345 prints as .123 and 2.5 as 2.5.
	        DecimalFormat form = new DecimalFormat("###.###", simbolo);
	         
			
			for  (int k=0; k<_card.length;k++)
				for (int i=0; i<_models.length;i++)
					for (int o=0; o<_mi.length;o++)
						for (int p=0; p<_entr.length;p++)
							for (int j=0; j<_m.length;j++)
								for (int l=0; l<10;l++){
									String aux="";
									for (int n=0; n<_methods.length;n++){
										// A missing learner's file leaves an empty column, so the
										// later values stay in line with the header.
										for (int m=0; m<_models.length;m++){
											String dir=_path+_models[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/"+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
											String nom=_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
											File results=new File(dir+nom);
											if (results.exists()){
												FileInputStream fstream = new FileInputStream(dir+nom);
												DataInputStream in = new DataInputStream(fstream);
												BufferedReader br = new BufferedReader(new InputStreamReader(in));
												String strLine;
												while ((strLine = br.readLine()) != null)   {
													// Only lines starting with the marker carry a value.
													if (strLine.startsWith("[--]")){
														strLine = strLine.substring(4);
														String split[] = strLine.split("\\|");
														// Each marker line adds its own column, so an
														// existing file supplies as many columns as it has
														// marker lines.
														aux += ","+form.format(Double.parseDouble(split[0]));
													}
												}
												in.close();
											}else{
												aux += ",";
											}
										}
									}
									if (!aux.replace(",","").equals("")){
										// The row key leaves out the learner, since learners are
										// spread across the columns, for example NB_100_2_0_3_0.0.
										pw.println(_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_mi[o]+"_"+_entr[p]+aux);
									}else{
										System.out.println("Atencion: NO EXISTE "+_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_mi[o]+"_"+_entr[p]);
									}
								}
			
		    }
		catch(Exception e){
			System.out.println(e);
		}finally{
			try{
				if( null != fichero )
					fichero.close();
			}catch (Exception e2){
				System.out.println(e2);
			}
		}
	}
	
	
	
	
	
	/**
	 * Averages only the non-negative entries; when none are present, 0/0 yields NaN.
	 */
	private static double mean(double [] r){
		double res=0;
		int count=0;
		for (int i=0; i<r.length;i++){
			if (r[i]>=0){
				res+=r[i];
				count++;
			}
		}
		return res/count;
	}
	/**
	 * Standard deviation over the non-negative entries, dividing the squared deviations by their
	 * count.
	 */
	private static double stddev(double [] r){
		double mean = mean(r);
		double res=0;
		int count=0;
		for (int i=0; i<r.length;i++){
			if (r[i]>=0){
				res+=(r[i]-mean)*(r[i]-mean);
				count++;
			}
		}
		return Math.sqrt(res/count);
	}
	/**
	 * Square root of the mean of all squared entries: {3, 4} gives about 3.54, and an empty array
	 * gives NaN.
	 */
	private static double meanStddev(double [] r){
		double res=0;
		for (int i=0; i<r.length;i++){
			res+=Math.pow(r[i], 2);
		}
		return Math.sqrt(res/r.length);
	}

}
