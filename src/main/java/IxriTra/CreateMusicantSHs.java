/*
 * Generates two shell scripts of `java -jar` command lines from nested loops over the static
 * parameter arrays: the first with model and method flags, the second without. Each script is
 * written in its own try block, and the same two local writer variables are reused for both.
 * Failures are printed rather than thrown, so a failed first script does not stop the second.
 */
package IxriTra;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes two shell scripts that launch one SelneVo.jar run per parameter combination. Each run is on
 * its own line, followed by a blank line.
 */
public class CreateMusicantSHs {

	static String[] _models = {"NB","TAN","KDB"};
	static String[] _methods = {"PEM","NPEM","MCEM"};
	static String[] _datasets = {"ionosphere","dermatology","bcw"};
	/**
	 * Each entry is the -c value for the dataset at the same index in _datasets, so the two arrays
	 * must stay aligned and the same length.
	 */
	static int[] _cIndex = {34, 34, 10};
	static int[] _mi = {3, 7, 15, 30, 50};
	static double[] _e = {0.0, 0.25, 0.5, 0.75};
	static String _SelneVo = "SelneVo.jar";
	
	public static void main(String[] args) throws IOException {
		FileWriter fichero = null;
        PrintWriter pw = null;
        try
        {
            fichero = new FileWriter("/Users/jdoe/Desktop/comparaciones/musicantStructEMb/lanzador_mios.sh");
            pw = new PrintWriter(fichero);
            
            pw.println("# Script para encolar los procesos");
            pw.println("#!/bin/bash\n\n");
            String params;
            for (int d=0;d<_datasets.length;d++) {
            	for (int m=0; m<_models.length;m++) {
            		for (int n=0; n<_methods.length;n++) {
            			// The break below relies on _mi being ascending: once a value above 15 is
            			// reached for a method other than MCEM, every later value is skipped too.
            			// Per dataset and model this gives 12 lines for PEM, 12 for NPEM and 20
            			// for MCEM.
            			for (int o=0; o<_mi.length;o++) {
            				// solo MCEM usa valores de mi mayores que 15
            				if (_mi[o] > 15 && n != 2) break;
            				for (int p=0; p<_e.length; p++) {
            					// For example "-m NB -mt PEM -mi 3 -e 0.0 -i ionosphere -c 34";
            					// the -e value uses Java's double-to-string form, so 0 appears as
            					// 0.0.
            					params = "-m "+_models[m]+" -mt "+_methods[n]+" -mi "+_mi[o]+" -e "+_e[p]+" -i "+_datasets[d]+" -c "+_cIndex[d];
            					pw.println("java -jar "+_SelneVo+" "+params+"\n");
            				}
            			}
            		}
            	}
            }
            
        } catch (Exception e) {
            System.out.println(e);
        } finally {
           try {
           if (null != fichero)
              fichero.close();
           } catch (Exception e2) {
              System.out.println(e2);
           }
        }
        
        try
        {
            fichero = new FileWriter("/Users/jdoe/Desktop/comparaciones/musicantStructEMb/lanzador_musi.sh");
            pw = new PrintWriter(fichero);
            
            pw.println("# Script para encolar los procesos");
            pw.println("#!/bin/bash\n\n");
            String params;
            for (int d=0;d<_datasets.length;d++) {
            		for (int o=0; o<_mi.length;o++) {
            			for (int p=0; p<_e.length; p++) {
            				// No -m or -mt flag here, giving 3 datasets x 5 mi x 4 e = 60 lines;
            				// the leading space puts two spaces after the jar name.
            				params = " -mi "+_mi[o]+" -e "+_e[p]+" -i "+_datasets[d]+" -c "+_cIndex[d];
            				pw.println("java -jar "+_SelneVo+" "+params+"\n");
            			}
            		}
            	}
            }
            
         catch (Exception e) {
            System.out.println(e);
        } finally {
           try {
           if (null != fichero)
              fichero.close();
           } catch (Exception e2) {
              System.out.println(e2);
           }
        }

	}

}
