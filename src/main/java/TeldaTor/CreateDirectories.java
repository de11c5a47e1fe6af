/*
 * Prepares synthetic data generation by creating one directory per generating model, sample size,
 * cardinality and repetition. It also writes a bash script with commands for each directory: first
 * a structure generator, then a sampler, both working in that directory. Only the directories are
 * created now; the data is produced when the script runs. With these values that is 4 × 1 × 2 × 50
 * = 400 directories and 400 script entries.
 */
package TeldaTor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateDirectories {

    static String[] _models = {"NB", "TAN", "KDB", "MB"};
    static String[] _methods = {"PEM","NPEM","MCEM","PMEM"};
    static int _nDatasets = 50;
    static int[] _card = {2, 3};
    static int[] _m = {500};
    static int[] _mi = {3,7,15,20,30,40,50};
    static double[] _entr = {0.0,0.25,0.5,0.75};    
    static String _JVM = "java";
    static String _structure = "StructureGenerator.jar";
    static String _dataset = "bnet.generator.sampler.jar";
    static String _path = "/Users/jdoe/Desktop/121221/";

    public static void main(String[] args) throws IOException {
        int i, j, k, l;
        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            // Writes the script at the experiment root, overwriting any previous one.
            fichero = new FileWriter(_path+"generaDatasets.sh");
            pw = new PrintWriter(fichero);

            pw.println("#!/bin/bash\n\n");
            
            for (i = 0; i < _models.length; i++) {
                for (j = 0; j < _m.length; j++) {
                    for (k = 0; k < _card.length; k++) {
                        for (l = 0; l < _nDatasets; l++) {
                            String dir = _path + _models[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
                            File directorio = new File(dir);
                            // mkdirs returns false both when the directory already exists and when
                            // creation fails. Either way the script entry below is still written.
                            if (directorio.mkdirs()) {
                                System.out.println("Se ha creado directorio " + dir);
                            } else {
                                System.out.println("No se ha podido crear el directorio " + dir);
                            }
                            String nom = "dataset";

                            pw.println("echo generando " + dir);
                            // The sampler line below reads dataset.dot and dataset.arff from this
                            // same directory, so it must come after this line.
                            pw.println(_JVM + " -jar " + _structure + " -m " + _models[i] + " -n 30 -k 2 -ca " + _card[k] + " -p " + dir + " -o " + nom);
                            // The sample size goes in through -sizes, and one dataset is requested
                            // per directory.
                            pw.println(_JVM + " -jar " + _dataset + " -str " + dir + nom + ".dot -att " + dir + nom + ".arff -o " + dir + nom + " -sizes " + _m[j]+ " -nDatasets 1");
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            try {
                if (null != fichero) {
                    fichero.close();
                }
            } catch (Exception e2) {
                System.out.println(e2);
            }
        }
    }
}
