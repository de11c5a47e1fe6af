/*
 * Writes two shell scripts of java -jar commands into _path, one line per experiment, using the
 * -m, -mt, -mi, -e, -i and -o flags. The first script varies the entropy with bag size fixed at
 * 10, and the second varies the bag size with entropy fixed at 0.4. Both repeat every model and
 * method pair over dataset folders 0 to 9, giving 450 and 540 commands respectively.
 */
package VelviVia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHs {

	//Ficheros de entrada y salida de datos:
	static String[] _models = new String[] {"NB","TAN","KDB"};
	static String[] _methods = new String[] {"PEM","NPEM","MCEM"};
	static int[] _mi = new int[] {3,5,7,10,15,20};
	static double[] _entr = new double[] {0.0,0.2,0.4,0.6,0.8};
	
	static String _SelneVo = "SelneVo.jar";
	static String _path = "/Users/user/Desktop/time_consuming/";
	
	public static void main(String[] args) throws IOException {
	    
		FileWriter fichero = null;
        PrintWriter pw = null;
	    try
	    {
	        // Creates the script, or truncates it if it already exists.
	        fichero = new FileWriter(_path+ "lanzador_entr.sh");
	        pw = new PrintWriter(fichero);

	        pw.println("# Script para encolar los procesos");
	        pw.println("#!/bin/bash\n\n");
	        
			for (int p=0; p<_entr.length; p++) {	   
				for (int l=0; l<10; l++) {
					// Dataset and output paths are relative to a numbered folder, and no -p flag
					// is written.
					String dataset = l+"/dataset_size_100_1.arff";
				
			        for (int m=0; m<_models.length; m++)
				        for (int n=0; n<_methods.length; n++) {	        	
				        	// Result names join model, method and the entropy as Java prints a
				        	// double, e.g. "entr_NB_PEM_0.4", written to
				        	// "3/entr_NB_PEM_0.4.resout" for folder 3; CreateTables rebuilds the
				        	// same names to read them.
				        	String nom = "entr_" + _models[m] + "_" + _methods[n] + 
				        						"_" + _entr[p];
					        String params = "-m " + _models[m] + " -mt " + _methods[n] + 
					        								" -mi " + 10 + " -e " + _entr[p] +
					        								" -i " + dataset +" -o " + l+"/"+ nom + ".resout";
					        // The extra "\n" plus println leaves a blank line between commands;
					        // -Xmx256m caps each JVM's heap.
					        pw.println("java -jar -Xmx256m " + _SelneVo + " " + params + "\n");

					    }
				}						    
			}		        
	    }
	    catch(Exception e){
	        System.out.println(e);
	    }
	    finally{
	       try{                   
	          if (null != fichero)
	             fichero.close();
	       }catch (Exception e2){ 
	          System.out.println(e2);
	       }
	    }
				
	    // The second script reuses the same writer variables; the first file has already been
	    // closed in the preceding finally.
	    try
	    {
	        fichero = new FileWriter(_path+ "lanzador_mi.sh");
	        pw = new PrintWriter(fichero);

	        pw.println("# Script para encolar los procesos");
	        pw.println("#!/bin/bash\n\n");
	        for (int l=0; l<10; l++) {
				String dataset = l+"/dataset_size_100_1.arff";
	        	
		        for (int m=0; m<_models.length; m++)
			        for (int n=0; n<_methods.length; n++)	        
				        for (int o=0; o<_mi.length; o++) {
				        	String nom = "mi_" + _models[m] + "_" + _methods[n] + 
				        						"_" + _mi[o];
					        // Entropy is fixed at 0.4 here, the same value CreateTables uses for
					        // the "mi" study.
					        String params = "-m " + _models[m] + " -mt " + _methods[n] + 
					        								" -mi " + _mi[o] + " -e " + 0.4 +
					        								" -i " + dataset +" -o " + l+"/"+ nom + ".resout";
					        pw.println("java -jar -Xmx256m " + _SelneVo + " " + params + "\n");

					    }
			}
	    }
	    catch(Exception e){
	        System.out.println(e);
	    }
	    finally{
	       try{                   
	          if (null != fichero)
	             fichero.close();
	       }catch (Exception e2){ 
	          System.out.println(e2);
	       }
	    }
	}

}
