/*
 * Summarises run times from result files into four plain-text files. Two studies are read: "bs"
 * varies the bag size with entropy fixed at 0.4, and "entr" varies entropy with bag size fixed at
 * 10. For each method, model and setting, it reads ten run directories. It takes the mean time
 * from each summary line and the per-repetition times from the other lines. It writes
 * "mean,deviation" in whole units to the study's file and to its "b" file respectively.
 */
package BelleNia;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class CreateTablesTimeConsuming {

	/**
	 * Study names are the prefixes of both the outputs (bs.txt, bsb.txt, entr.txt, entrb.txt) and
	 * the result files read.
	 */
	static String[] _study={"bs","entr"};
	static String[] _models={"NB","TAN","KDB"};
	static String[] _methods={"PEM","NPEM","MCEM"};
	static int[]    _mi={3,7,10,15,20};
	static double[] _entr={0.0,0.2,0.4,0.6,0.8};
	static String _path="/Users/user/Desktop/time_consuming/";
	
	
	public static void main(String[] args) throws IOException {
	
		FileWriter[] fichero = new FileWriter[4];
	    PrintWriter[] pw = new PrintWriter[4];
	    
	    try	    {
	    	fichero[0] = new FileWriter (_path+_study[0]+".txt");
	    	pw[0] = new PrintWriter(fichero[0]);
	    	fichero[1] = new FileWriter (_path+_study[0]+"b.txt");
	    	pw[1] = new PrintWriter(fichero[1]);
	    	
	    	fichero[2] = new FileWriter (_path+_study[1]+".txt");
	    	pw[2] = new PrintWriter(fichero[2]);	    	
	    	fichero[3] = new FileWriter (_path+_study[1]+"b.txt");
	    	pw[3] = new PrintWriter(fichero[3]);
	    	
	    	for(int k=0;k<_study.length;k++){
	    		int[] mi;
	    		double[] entr;
	    		if(k==0){
	    			mi=_mi;
	    			entr=new double[1];
	    			entr[0]=0.4;
	    		}else{
	    			entr=_entr;
	    			mi=new int[1];
	    			mi[0]=10;
	    		}		    		
	    		for(int n=0;n<_methods.length;n++)
	    			for(int i=0;i<_models.length;i++){
	    				// Study k writes to slot k*2 for per-run summary times and to slot k*2+1
	    				// for per-repetition times, so entr uses slots 2 and 3.
	    				pw[k*2].println(_methods[n]+" "+_models[i]+": ");
	    				pw[k*2+1].println(_methods[n]+" "+_models[i]+": ");
	    				for(int o=0;o<mi.length;o++)
	    					for(int p=0;p<entr.length;p++){	    					
	    						long[] res=new long [10];
	    						// Holds ten repetitions for each of ten runs; run l fills slots
	    						// l*10 through l*10+9.
	    						long[] resb=new long [100];
	    						long[] std=new long [10];
	    						for(int l=0;l<10;l++){
	    							String dir=_path+l+"/";
	    							// For study bs, PEM, NB, bag size 3 and entropy 0.4, this
	    							// reads <run>/bs_PEM_NB_3_0.4.resout. The entropy uses Java's
	    							// double text, so 0.0 appears as "0.0".
	    							String nom=_study[k]+"_"+_methods[n]+"_"+_models[i]+"_"+mi[o]+"_"+entr[p]+
	    							".resout";
	    							File results = new File(dir+nom);
	    							if(results.exists()){
	    								FileInputStream fstream = new FileInputStream(dir+nom);
	    								DataInputStream in = new DataInputStream(fstream);
	    							 	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    							 	String strLine;
	    							 	int index=0;
	    							 	res[l]=-1;
	    							 	std[l]=-1;
	    							 	while ((strLine = br.readLine()) != null)   {
	    							 		// Lines shorter than four characters are skipped,
	    							 		// which keeps substring(0,4) below in range.
	    							 		if(strLine.length()<4) continue;
	    							 		// Lines without the "[--]" tag are repetition lines of
	    							 		// the form "[NN]accuracy|time", so split[1] is the
	    							 		// time. The summary line carries the mean time in
	    							 		// split[2] and its deviation in split[3].
	    							 		if(strLine.substring(0,4).compareTo("[--]")!=0){
	    							 			strLine=strLine.substring(4);
		    							 		String[] split = strLine.split("\\|");
	    							 			resb[l*10+index]=Long.parseLong(split[1]);
	    							 			index++;
	    							 		}else{
	    							 			strLine=strLine.substring(4);
	    							 			String[] split = strLine.split("\\|");
	    		    							res[l]=Long.parseLong(split[2]);
	    		    							std[l]=Long.parseLong(split[3]);
	    							 		}
	    							 	}
	    							 	// Warns when a file gave something other than ten
	    							 	// repetition lines.
	    							 	if(index!=10) System.out.println("EY!! Que no llegamos a diez!! "+l+": "+nom);
	    							 	in.close();	    							 	
	    							}else{
	    								System.out.println("Atencion: NO EXISTE "+dir+nom);
	    								// Marks all ten repetition slots of a missing run as -1,
	    								// so the helpers skip them.
	    								for(int index=0;index<10;index++) resb[l*10+index]=-1;
	    								res[l]=-1;
	    								std[l]=-1;
	    							}
	    						}
	    						double me=mean(res);
	    						long sd=stddev(res);
	    						if(!Double.isNaN(me))
	    							pw[k*2].println((long)me+","+sd);
	    						else pw[k*2].println("--");
	    						me=mean(resb);
	    						sd=stddev(resb);
	    						if(!Double.isNaN(me))
	    							pw[k*2+1].println((long)me+","+sd);
	    						else pw[k*2+1].println("--");
	    					}		    				
	    			}		    				  	
	    	}

	    }catch (Exception e) {
	    	System.out.println(e);
	    }finally {
	    	try {
	    		if (null != fichero && null != fichero[0])
	    			for(int i=0;i<fichero.length;i++)
	    				fichero[i].close();
	    		} catch (Exception e2) {
				System.out.println(e2);
			}
	    }
	}
	
    /**
     * Mean of non-negative entries, e.g. {3, 4} gives 3.5 (callers truncate to 3); NaN when none.
     */
    private static double mean(long[] r) {
    	long res=0;
    	int count=0;
    	for(int i=0;i<r.length;i++)
    		if(r[i]>=0){
    			res+=r[i];
    			count++;
    		}
    	return (double)res/count;
    }

    /**
     * Gives the deviation in whole units, skipping negatives. The mean is truncated first, and so
     * is the square root. For example, {3, 4} has truncated mean 3, squares 0 and 1, 1/2 = 0.5 and
     * sqrt 0.707, which becomes 0.
     */
    private static long stddev(long[] r) {
    	long mean=(long)mean(r);
    	long res=0;
    	int count=0;
    	for(int i=0;i<r.length;i++)
    		if(r[i]>=0){
    			res+=(r[i]-mean)*(r[i]-mean);
    			count++;
    		}
    	return (long)(Math.sqrt((double)res/count));
    }

    /**
     * Returns the root mean square of all entries, dividing by the full length.
     */
    private static double meanStddev(double[] r) {
    	double res=0;
    	for(int i=0;i<r.length;i++)
    		res+=Math.pow(r[i],2);
    	return  Math.sqrt(res/r.length);
    }
	
}
