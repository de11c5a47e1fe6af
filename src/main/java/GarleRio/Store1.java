/*
 * Generates a shell script that moves finished result files from a home tree into a storage tree
 * and deletes their working directories. The static arrays hold every value of each experiment
 * dimension, and a single command-line argument naming a result directory narrows some of them to
 * one value parsed from that path. main walks every combination in nested loops, builds the
 * directory and file name for each, and emits mv and rm lines only when incompleto finds the
 * file's summary line.
 */
package GarleRio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a script that moves the complete result files to the storage path.
 */
public class Store1 {
  
  static String []_genModels = {"NB", "TAN", "KDB"};
  static String []_learnModels = {"NB", "TAN", "KDB"};
  static String []_methods = {"PEM", "NPEM", "MCEM"};
  static int []_card = {2,3};
  static int []_m = {100,1000,5000};
  static int []_mi = {3,7,15,30,50};
  static int []_rep = {0,1,2,3,4,5,6,7,8,9};
  static double []_entr = {0.0,0.25,0.5,0.75};
  /**
   * _path and _home become the sckd and sclc shell variables, and every generated command refers
   * to those variables.
   */
  static String _path = "/mnt/KaliDataD/user/110602" ;
  static String _home = "/home/user" ;
  
  public static void main(String[] args) throws IOException {
    
    
    FileWriter fichero = null;
    PrintWriter pw = null; 
    
    
    String dir, dir2, nom, baseDir = "";
    
    // Without exactly one argument, or with ./, the full grid is used and baseDir stays empty.
    if (args.length==1) {
      if (!args[0].equals("./")) {
        if (args[0].lastIndexOf("/")==args[0].length()-1) {
          baseDir = args[0].substring(0, args[0].length()-1) ;
        } else {
          baseDir = args[0] ;
        }
        if (baseDir.indexOf("./")==0) {
          baseDir = baseDir.substring(2) ;
        }
        // The first component must be GEN_M_CARD: ./KDB_100_3/1/NB_PEM_7_0.25/ gives dirs
        // [KDB_100_3, 1, NB_PEM_7_0.25], fixing _genModels {KDB}, _m {100}, _card {3}, _rep {1},
        // _learnModels {NB}, _methods {PEM}, _mi {7}, _entr {0.25}.
        String []dirs = baseDir.split("/");
        String []vals = dirs[0].split("_");
        _genModels = new String[1];
        _genModels[0] = vals[0] ;
        _m = new int[1];
        _m[0] = Integer.parseInt(vals[1]) ;
        _card = new int[1];
        _card[0] = Integer.parseInt(vals[2]) ;
        // Two components fix only the repetition; a third also fixes learner, method, bag size and
        // entropy.
        if (dirs.length > 1) {
          _rep = new int[1];
          _rep[0] = Integer.parseInt(dirs[1]) ;
        }
        if (dirs.length==3) {
          vals = dirs[2].split("_");
          _learnModels = new String[1];
          _learnModels[0] = vals[0] ;
          _methods = new String[1];
          _methods[0] = vals[1] ;
          _mi = new int[1];
          _mi[0] = Integer.parseInt(vals[2]) ;
          _entr = new double[1];
          _entr[0] = Double.parseDouble(vals[3]) ;
        }
        for (int i=0; i<dirs.length; i++) {
          System.out.print(dirs[i]+" ");
        }System.out.println();
      }
    }
    try
    {
      // For the example above the script is ./store_KDB_100_3_1_NB_PEM_7_0.25b.sh; with no
      // narrowing argument it is ./store_b.sh.
      fichero = new FileWriter("./store_"+baseDir.replaceAll("/", "_")+"b.sh");
      pw = new PrintWriter(fichero);
      
      pw.println("# Script para encolar los procesos") ;
      pw.println("#!/bin/bash") ;
      pw.println("sclc="+_home) ;
      pw.println("sckd="+_path+"\n\n") ;
      
      for (int i=0; i<_genModels.length; i++) {
        for (int j=0; j<_m.length; j++) {
          for (int k=0; k<_card.length; k++) {
            for (int l=0; l<_rep.length; l++) {
              for (int m=0; m<_learnModels.length; m++) {
                for (int n=0; n<_methods.length; n++) {
                  for (int o=0; o<_mi.length; o++) {
                    // bag sizes above 15 are only used with MCEM
                    if (!_methods[n].equals("MCEM") && _mi[o]>15) {
                      // break skips every remaining bag size for this method, which relies on _mi
                      // being in ascending order.
                      break;
                    }
                    for (int p=0; p<_entr.length; p++) {

                      // The entropy appears in Double's string form (0.0, 0.25), which has to
                      // match how the result folders are named.
                      dir = _genModels[i]+"_"+_m[j]+"_"+
                              _card[k]+"/"+_rep[l]+"/" ;
                      dir2 = dir +_learnModels[m]+"_"+
                        _methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
                      nom = _genModels[i]+"_"+_m[j]+"_"+
                        _card[k]+"_"+_rep[l]+"_"+_learnModels[m]+"_"+
                        _methods[n]+"_"+_mi[o]+"_"+_entr[p];
                      
                      if ((new File(_home+"/"+dir2+nom+".resout")).exists() &&
                          !incompleto(_home+"/"+dir2+nom+".resout")) {
                        pw.println("mv $sclc/"+dir2+nom+".resout $sckd/"+dir2+"\n");
                        pw.println("rm -R $sclc/"+dir2+"\n");
                        System.out.println("Guarda: "+dir2+nom);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
       
          
    } catch (Exception e) {
      System.out.println(e);
    } finally {
      // Close the file whatever happened.
      try {
        if (null != fichero)
          fichero.close();
      } catch (Exception e2) {
        System.out.println(e2);
      }
    }
  }

  /**
   * Returns false only when some line begins with [--], the summary line written after all
   * repetitions; a missing file or one without that line counts as incomplete.
   */
  private static boolean incompleto(String name) 
          throws FileNotFoundException, IOException {
    File archivo = new File(name);
    
    if (!archivo.exists()) {
      return true ;
    }
    
    FileReader fr =  new FileReader (archivo);
    try (BufferedReader br = new BufferedReader(fr)) {
      String linea;
      while((linea=br.readLine())!=null) {
        // The length check keeps substring from throwing on lines shorter than four characters.
        if (linea.length()>=4 && linea.substring(0,4).compareToIgnoreCase("[--]")==0) {
          return false;
        }
      }
      return true;
    }
  }
}
