/*
 * Builds table_test_mean.csv with one row per generator model, cardinality, mi, entropy and size,
 * and one column per method. Each cell averages every "[--]" value found across the three learners
 * and ten repetitions of that method, so up to thirty files feed one number. Each value is the
 * text between the marker and the first "|".
 */
package PriteNix;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class CreateCVSTestsMean {
	static String [] _models={"NB","TAN","KDB"};
	//PEM, NPEM,  MCEM
	static String [] _methods={"PEM","NPEM","MCEM"};
	static int [] _card={2,3};
	static int [] _m={100,1000,5000};
	static int [] _mi={3,7,15};
	static double [] _entr={0,0.25,0.5,0.75};
	static String _path="/Users/exampleuser/Desktop/111114/";
	  
	public static void main(String[] args) {
		FileWriter fichero = null;
		try{
			// Apertura del fichero 
			fichero = new FileWriter(_path+"table_test_mean.csv");
			PrintWriter pw = new PrintWriter(fichero);
			pw.print("Dataset");
			for (int i=0; i<_methods.length;i++)
					pw.print(","+_methods[i]);
			pw.println();
			
			for  (int k=0; k<_card.length;k++)
				for (int i=0; i<_models.length;i++)
					for (int o=0; o<_mi.length;o++)
						for (int p=0; p<_entr.length;p++)
							for (int j=0; j<_m.length;j++){
								String aux="";
								for (int n=0; n<_methods.length;n++){
									// sum and ind restart for each method, so a column never mixes
									// two methods' values.
									int ind=0;
									double sum = 0;
									for (int m=0; m<_models.length;m++){
										for (int l=0; l<10;l++){
											String dir=_path+_models[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/"+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
											String nom=_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
											File results=new File(dir+nom);
											if (results.exists()){
												FileInputStream fstream = new FileInputStream(dir+nom);
												DataInputStream in = new DataInputStream(fstream);
												BufferedReader br = new BufferedReader(new InputStreamReader(in));
												String strLine;
												while ((strLine = br.readLine()) != null)   {
													// A line under four characters is skipped like any
													// other line without the marker.
													if (strLine.startsWith("[--]")){
														strLine = strLine.substring(4);
														String split[] = strLine.split("\\|");
														sum += Double.parseDouble(split[0]);
														ind++;
													}
												}
												in.close();
											}
										}
									}
									// With no marker values, ind stays 0 and 0.0/0 writes NaN. A
									// file with several marker lines counts each one, so it weighs
									// more than a file with one.
									aux += ","+(sum/ind);
								}
								if (!aux.equals("")){
									pw.println(_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+_mi[o]+"_"+_entr[p]+aux);
									System.out.println("Bien: "+_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+_mi[o]+"_"+_entr[p]);
								}else{
									System.out.println("Atencion: NO EXISTE "+_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+_mi[o]+"_"+_entr[p]);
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
	 * Averages the non-negative entries only, and returns NaN when no entry qualifies.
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
	 * Population standard deviation of the non-negative entries, taken around the mean computed
	 * over the same entries.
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
	 * Root mean square over all entries, for example {3, 4} → sqrt(12.5) ≈ 3.54; an empty array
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
