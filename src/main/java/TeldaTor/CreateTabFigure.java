/*
 * Collects results of finished runs into a LaTeX-style text table, TAN_KDB_table_3.txt. For each
 * cardinality, generating model, sample size, iteration cap and entropy, it writes one row: a key,
 * then one "& $ mean \pm sd $" cell per learned model and method. Each cell pools the values of up
 * to 20 replica .resout files into a 200-slot array, where -1 marks an empty slot. mean and stddev
 * then skip those slots.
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
import java.util.Arrays;

public class CreateTabFigure{

   static String[] _leaModels={"TAN"}; 
   static String[] _genModels={"KDB"}; 
   static String[] _methods={"PEM","NPEM","MCEM","PMEM"}; 
   static int[] _card={3};
   static int[] _m={100,500,1000}; //data samples
   static int[] _mi={3,7,15,20,30,40,50}; //max. iterations
   static double[] _entr={0.0,0.25,0.5,0.75}; //entr.
   static String _path="/Users/jdoe/Desktop/130108/";

   public static void main(String[] args){

      FileWriter fichero = null;
      PrintWriter pw = null;   
      String aux="";     

      try{

         fichero = new FileWriter(_path+"TAN_KDB_table_3.txt");
         pw = new PrintWriter(fichero);

         DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
		 simbolo.setDecimalSeparator('.');
		 // Up to three decimals with '.' as separator whatever the locale, e.g. 12.3456 prints as
		 // "12.346".
		 DecimalFormat form = new DecimalFormat("###.###",simbolo);


		// For each experiment...
         for(int k=0;k<_card.length;k++)
			for(int i=0;i<_genModels.length;i++)
					for(int j=0;j<_m.length;j++){
						for(int o=0;o<_mi.length;o++)
							for(int p=0;p<_entr.length;p++){
								// aux collects one row's cells and is reset for each cap and
								// entropy pair.
								aux="";

								for(int m=0;m<_leaModels.length;m++)
									for(int n=0;n<_methods.length;n++) { 
										// PEM and NPEM have no runs above 20 iterations, so their
										// cells are filled with "-1 \pm -1" placeholders.
										if(n<2&&_mi[o]>20) aux=aux+"& $ -1 \\pm -1 $ ";
										else{

											// Replica l owns slots 10*l to 10*l+9 (replica 3 fills
											// 30..39), so each file may hold at most 10 value
											// lines before "[--]".
											double[] res=new double[200]; //La precision
											Arrays.fill(res,-1);

													for(int l=0;l<20;l++){ //replicas
														String dir = _path+_genModels[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/";
														String nom = _genModels[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_leaModels[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
														File results = new File(dir+nom);
														// Missing replica files are skipped silently and
														// their slots stay -1.
														if(results.exists()){
															FileInputStream fstream = new FileInputStream(dir+nom);
															// Get the object of DataInputStream
															DataInputStream in = new DataInputStream(fstream);
															BufferedReader br = new BufferedReader(new InputStreamReader(in));
															String strLine;
															int cont=0;
													   		//Read File Line By Line until the "[--]" line

															while ((strLine = br.readLine()) != null && !strLine.startsWith("[--]")){
																// Lines shorter than the 4-character prefix are
																// skipped without using a slot.
																if (strLine.length()<4) continue;
																strLine = strLine.substring(4); 
																String[] split = strLine.split("\\|");
																// The value is the text before the first '|' after
																// the prefix is dropped, and it must be non-negative
																// or mean and stddev ignore it.
																res[10*l+cont++]=Double.parseDouble(split[0]);
															}
															in.close();
														}
													}
												// With no values found, both mean and stddev divide
												// by a zero count, so the cell shows the format's
												// NaN text.
												aux=aux+"& $ "+form.format(mean(res))+" \\pm "+form.format(stddev(res))+" $ ";
											}
										}
									// Row key, e.g. "KDB_500_3_15_0.25", followed by that row's
									// cells.
									pw.println(_genModels[i]+"_"+_m[j]+"_"+_card[k]+"_"+_mi[o]+"_"+_entr[p]+aux);
								}
							}
						} catch (Exception e) {
							System.out.println(e);
						} finally {
							try {           
								if (null != fichero) fichero.close();
							} catch (Exception e2) {
								System.out.println(e2);
							}
						}
					}

					/**
					 * Averages only non-negative entries, because -1 marks an empty slot; with
					 * none the result is 0/0, i.e. NaN.
					 */
					private static double mean(double[] r){
						double res=0;
						int count=0;
						for(int i=0;i<r.length;i++) if(r[i]>=0){
							res+=r[i];
							count++;
						}
						return res/count;
					}

					/**
					 * Population standard deviation over the non-negative entries, dividing by
					 * count: values 1 and 3 give mean 2 and deviation 1.
					 */
					private static double stddev(double[] r){
						double mean = mean(r);
						double res=0;
						int count=0;
						for(int i=0;i<r.length;i++) if(r[i]>=0){
							res+=(r[i]-mean)*(r[i]-mean);
							count++;
						}
						return Math.sqrt(res/count);
					}

					/**
					 * Root mean square over every entry, -1 slots included: {3, 4} gives
					 * sqrt(12.5), about 3.54.
					 */
					private static double meanStddev(double[] r){
						double res=0;
						for(int i=0;i<r.length;i++){
							res += Math.pow(r[i],2);
						}
						return Math.sqrt(res/r.length);
					}
				}
