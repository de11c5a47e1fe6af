/*
 * Writes a shell script that moves finished experiment result files from a home tree into a
 * storage tree. The experiment grid spans generating model, sample size, cardinality, repetition,
 * learning model, method, bag size and entropy. An optional path argument narrows the leading
 * dimensions to single values. For each combination whose `.resout` file holds a `[--]` summary
 * line, the script gets an `mv` of that file and an `rm -R` of its experiment directory, and the
 * name is printed.
 */
package PriteNix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * It stores the results in the repository
 */
public class Store {

    static String[] _genModels = {"NB","TAN", "KDB"};
    static String[] _learnModels = {"NB","TAN", "KDB"};
    static String[] _methods = {"PEM", "NPEM", "MCEM"};
    /**
     * Cardinalities; together with `_m` and `_genModels` they form the first directory level, as
     * in "NB_1000_2".
     */
    static int[] _card = {2,3};
    static int[] _m = {100,500,1000,5000};
    static int[] _mi = {3,7,15,30,50};
    static int[] _rep = {0,1,2,3,4,5,6,7,8,9};
    static double[] _entr = {0., 0.25, 0.5, 0.75};
    /**
     * Destination tree, written into the script as `$sckd`.
     */
    static String _path = "/mnt/datastore/expuser/111104";
    /**
     * Source tree, written as `$sclc` and also used directly to check the result files.
     */
    static String _home = "/home/expuser";

    /**
     * Implements the main method.
     *     java Store Model_number_card <- Only this generating model, size and cardinality
     *     or
     *     java Store Model_number_card/rep/ <- Only this rep
     *     or
     *     java Store Model_number_card/rep/LearnModel_method_bagsize_entropy/ <- Only this experiment
     *     or java Store ./ <- General
     * @param args
     *            [path]
     * @throws IOException 
     */
    public static void main(String[] args) throws IOException {

        FileWriter fichero = null;
        PrintWriter pw = null;
        String baseDir = "";
        // With no argument, "./" or more than one argument, the full grid is kept and baseDir
        // stays empty, so the script is named "store_.sh".
        if (args.length == 1 && !args[0].equals("./")){
            if(args[0].lastIndexOf("/") == args[0].length()-1)
                baseDir = args[0].substring(0, args[0].length()-1);
            else
                baseDir = args[0];
            if(baseDir.indexOf("./")==0)
                baseDir = baseDir.substring(2);
            // "NB_1000_2/3/TAN_PEM_7_0.5" splits into three segments: the first sets model NB,
            // size 1000 and cardinality 2, in that order.
            String[] dirs = baseDir.split("/");
            String[] vals = dirs[0].split("_");
            _genModels = new String[1];
            _genModels[0] = vals[0];
            _m = new int[1];
            _m[0] = Integer.parseInt(vals[1]);
            _card = new int[1];
            _card[0] = Integer.parseInt(vals[2]);
            if( dirs.length > 1  ){
                _rep = new int[1];
                _rep[0] = Integer.parseInt(dirs[1]);
            }
            // Learning settings are narrowed only with exactly three segments; the entropy text
            // must read back to the same double, because directory names print it in Double form
            // such as "0.5".
            if ( dirs.length == 3){
                vals = dirs[2].split("_");
                _learnModels = new String[1];
                _learnModels[0] = vals[0];
                _methods = new String[1];
                _methods[0] = vals[1];
                _mi = new int[1];
                _mi[0] = Integer.parseInt(vals[2]);
                _entr = new double[1];
                _entr[0] = Double.parseDouble(vals[3]);
            }
            for (int i=0; i<dirs.length; i++)
                System.out.print(dirs[i]+" ");
            System.out.println();
        }
            try {

            // Slashes become underscores, so "NB_1000_2/3" yields "store_NB_1000_2_3.sh".
            fichero = new FileWriter("./store_"+baseDir.replaceAll("/", "_")+".sh");
            pw = new PrintWriter(fichero);
            pw.println("# Script para encolar los procesos");
            pw.println("#!/bin/bash");
            pw.println("sclc="+_home);
            pw.println("sckd="+_path+"\n\n");

            for ( int i=0; i<_genModels.length; i++)
                for ( int j=0; j<_m.length; j++)
                    for ( int k=0; k<_card.length; k++)
                        for ( int l=0; l<_rep.length; l++){
                                for ( int m=0; m<_learnModels.length; m++)
                                    for ( int n=0; n<_methods.length; n++)
                                        // bag sizes above 15 are only taken with MCEM
                                        for ( int o=0; o<_mi.length && (_mi[o] <= 15 || _methods[n].equals("MCEM")); o++) {
                                            for ( int p=0; p<_entr.length; p++){
                                                // For example, dir "NB_1000_2/3/", dir2
                                                // "NB_1000_2/3/TAN_PEM_7_0.5/" and nom
                                                // "NB_1000_2_3_TAN_PEM_7_0.5".
                                                String dir = _genModels[i]+"_"+_m[j] + "_"+ _card[k] +"/"+_rep[l]+"/";
                                                String dir2 = dir+_learnModels[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p] +"/";
                                                String nom =  _genModels[i]+"_"+ _m[j] + "_"+ _card[k] + "_" +_rep[l] 
                                                    + "_"+ _learnModels[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p];
                                                if ( ( new File(_home +"/" + dir2 + nom + ".resout") ).exists() 
                                                    && !incompleto( _home +"/" + dir2 + nom + ".resout")  ){
                                                    pw.println( "mv $sclc/"+ dir2 + nom +
                                                          ".resout $sckd/" + dir2 + "\n");
                                                    // The whole experiment directory is removed after
                                                    // its result file has been moved out.
                                                    pw.println( "rm -R $sclc/"+
                                                          dir2 + "\n");
                                                    System.out.println("Guarda: "+ dir2 + nom);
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
    }
    
    /**
     * Returns true when the file is missing or no line starts with "[--]", ignoring case, which is
     * the summary marker written last by MILlpSeveralMethods.
     */
    private static boolean incompleto(String name) throws FileNotFoundException,
    IOException {
      
        File archivo = new File (name);
        if (!archivo.exists())
            return true;
        FileReader fr = new FileReader (archivo);
        BufferedReader br = new BufferedReader(fr);
        try {
            String linea;
            while((linea=br.readLine())!=null){
                // The length guard keeps substring from throwing on lines shorter than four
                // characters.
                if( linea.length() >= 4 && linea.substring(0,4).compareToIgnoreCase("[--]") == 0 )
                    return false;
            } 
            return true;
        } finally {
            // Runs on the early return as well, so the reader is closed in every case.
            br.close();
        }
    }
    
}
