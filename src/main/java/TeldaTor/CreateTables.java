/*
 * Builds two text tables under _path from the run results: table_acc.txt with accuracy mean ± sd
 * and table_times.txt with mean time. Each row starts with the iteration cap, followed by one " |
 * " cell per method. Each cell reads up to 50 replica .resout files from per-configuration
 * subdirectories. Every file is read line by line until the "[--]" line, which carries the time.
 * Absent or invalid data is marked -1 and is left out by the mean and stddev helpers.
 */
package TeldaTor;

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
import java.util.Arrays;

public class CreateTables{

   static String[] _models={"TAN"}; //models of the data
   static String[] _methods={"PEM","NPEM","MCEM","PMEM"}; 
   static int[] _card={2};
   static int[] _m={1000}; //data samples
   static int[] _mi={3,7,10,15,20,25,30,40,50}; //max. iterations
   static double[] _entr={0.5}; //entr.
   static String _path="/Users/jdoe/Desktop/121221/";

   public static void main(String[] args) throws IOException{

      FileWriter fichero = null;
      PrintWriter pw = null;        
      FileWriter ficherob = null;
      PrintWriter pwb = null;        

      try{

         fichero = new FileWriter(_path+"table_acc.txt");
         pw = new PrintWriter(fichero);
         ficherob = new FileWriter(_path+"table_times.txt");
         pwb = new PrintWriter(ficherob);

         DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
		 simbolo.setDecimalSeparator('.');
		 // Two decimals with '.' as separator, e.g. 0.8312 prints as ".83" since the pattern needs
		 // no integer digit.
		 DecimalFormat form = new DecimalFormat("###.##",simbolo);


		// For each experiment...
         for(int k=0;k<_card.length;k++)
			for(int i=0;i<_models.length;i++)
				for(int o=0;o<_mi.length;o++)
					for(int p=0;p<_entr.length;p++)
						for(int j=0;j<_m.length;j++) {
							for(int m=0;m<_models.length;m++){
								pw.print(_mi[o]);
								pwb.print(_mi[o]);
								for(int n=0;n<_methods.length;n++){ 

									// PEM and NPEM cells for caps above 25 are placeholders and no
									// files are read for them.
									if(_mi[o]>25&&n<2) {
										pw.print(" | xx.xx +- x.xx");
										pwb.print(" | xx");
									}else{
										// 50 replicas × 10 slots; replica l owns 10*l to 10*l+9,
										// so each file may hold at most 10 value lines.
										double[] res=new double[500]; //La precision
										Arrays.fill(res,-1);
										// Every tem slot is set to -1 or a parsed time before use,
										// whether or not the file exists.
										long[] tem=new long[50]; //El tiempo

										for(int l=0;l<50;l++){ //replicas
											String dir = _path+_models[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/"+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
											String nom = _models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
											File results = new File(dir+nom);
											if(results.exists()){
												FileInputStream fstream = new FileInputStream(dir+nom);
												DataInputStream in = new DataInputStream(fstream);
												BufferedReader br = new BufferedReader(new InputStreamReader(in));
												String strLine;
												int v=0;
												// Stays -1 if the file has no "[--]" line, so that
												// replica is left out of the time mean.
												tem[l]=-1;
											
										   		//Read File Line By Line up to the time line
												while ((strLine = br.readLine()) != null){
													if (strLine.length()<4) continue;
													// The first 4 characters are a tag; all other tags
													// mark a value line whose whole remainder is parsed
													// as a double.
													String intro = strLine.substring(0,4); 
													strLine = strLine.substring(4); 
													if(intro.compareTo("[--]") != 0){
														res[10*l+v++]=Double.parseDouble(strLine);
													}else{
														// Tiempo
														String[] split = strLine.split("\\|");
														// Time is the third '|' field after the tag: a
														// remainder "x|y|1234" gives 1234.
														tem[l]=Long.parseLong(split[2]);
														// Lines after the time line are never read.
														break;
													}
												}
												in.close();
											}
											else{
												// Missing runs are reported on standard output and
												// leave that replica's slots marked absent.
												System.out.println("Atencion: NO EXISTE "+dir+nom);
												Arrays.fill(res,10*l,10*l+10,-1);
												tem[l]=-1;
											}
										}
										double me = mean(res);
										// Integer mean of the valid times, truncated: 10 and 15
										// give 12; -1 if no replica reported a time.
										long te = mean(tem);
										double sd = stddev(res);

										// NaN means no replica gave an accuracy value, so both
										// tables get a placeholder; with accuracies but no times
										// the time cell shows -1.
										if(!Double.isNaN(me)) {
											pw.print(" | "+form.format(me)+" +- "+form.format(sd));
											pwb.print(" | "+te);
										}
										else{
											pw.print(" | xx.xx +- x.xx");
											pwb.print(" | xx");
										}
									}
								}
								pw.println();
								pwb.println();

						}
					}
				}
				catch (Exception e) {
					System.out.println(e);
				} finally {
					try {           
						if (null != fichero) fichero.close();
						if (null != ficherob) ficherob.close();

					} catch (Exception e2) {
						System.out.println(e2);
					}
				}
			}

			/**
			 * Averages only non-negative entries, because -1 marks absence; with none it returns
			 * NaN.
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

			// Returns -1 when there is no valid value
			private static long mean(long[] r){
				long res=0;
				int count=0;
				for(int i=0;i<r.length;i++) if(r[i]>=0){
					res+=r[i];
					count++;
				}
				if(count==0) return -1;
				return res/count;
			}

			/**
			 * Population standard deviation over the non-negative entries, dividing by count, not
			 * count-1.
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
			 * Root mean square over all entries, -1 markers included.
			 */
			private static double meanStddev(double[] r){
				double res=0;
				for(int i=0;i<r.length;i++){
					res += Math.pow(r[i],2);
				}
				return Math.sqrt(res/r.length);
			}
		}
