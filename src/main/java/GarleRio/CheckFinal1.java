/*
 * Builds a resubmission script like the simpler checker, but a run also counts as missing when its
 * .resout file lacks a line starting with "[--]". Paths in the script go through two shell
 * variables, one for a local root and one for this data root. For each repetition folder with any
 * missing run, the dataset is copied once, and then the per-run job scripts (ending in b.sh) are
 * copied and submitted. The optional argument narrows the grid exactly as in the simpler checker.
 */
package GarleRio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CheckFinal1
{
  static String[] _genModels = {"NB", "TAN", "KDB"};
  static String[] _learnModels = {"NB", "TAN", "KDB"};
  static String[] _methods={"PEM", "NPEM", "MCEM"};
  static int[] _card={2, 3};
  static int[] _m = {100, 1000, 5000};
  static int[] _mi={3, 7, 15, 30, 50};
  static int[] _rep = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
  static double[] _entr={0, 0.25, 0.5, 0.75};
  /**
   * Has no trailing slash; every use adds the separator itself.
   */
  static String _path = "/mnt/KaliDataD/researcher/110602";
	
	public static void main(String[] args) throws IOException
	{
		int i, j, k, l, m, n, o, p;
		String dir, dir2;
    String nom;
    String dataset;
    boolean copyData;
	
		// Fichero de salida
		FileWriter fichero = null;
		PrintWriter pw = null;
    String baseDir = "";
    
    // Parsing matches CheckFinal: a path such as TAN_1000_3/4 fixes generator, size, cardinality
    // and repetition, and a third part fixes learner, method, mi and entropy.
    if (args.length == 1 && !args[0].equals("./"))
    {
      if (args[0].lastIndexOf("/") == args[0].length()-1)
      { baseDir = args[0].substring(0, args[0].length()-1); }
      else
      { baseDir = args[0]; }
      if (baseDir.indexOf("./") == 0)
      { baseDir = baseDir.substring(2); }
      String[] dirs = baseDir.split("/");
      String[] vals = dirs[0].split("_");
      _genModels = new String[1];
      _genModels[0] = vals[0];
      _m = new int[1];
      _m[0] = Integer.parseInt(vals[1]);
      _card = new int[1];
      _card[0] = Integer.parseInt(vals[2]);
      if (dirs.length > 1)
      {
        _rep = new int[1];
        _rep[0] = Integer.parseInt(dirs[1]);
      }
      if (dirs.length == 3)
      {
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
      for (i = 0; i < dirs.length; i++)
      { System.out.print(dirs[i]+ " "); }
      System.out.println();
    }

		try
		{
			// The b suffix keeps this script apart from the one the plain checker writes for the
			// same argument.
			fichero = new FileWriter(_path + "/lanzador_faltan_" + baseDir.replaceAll("/", "_") + "b.sh");
			pw = new PrintWriter(fichero);
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash");
      // Defines sclc and sckd so the emitted commands can name each folder relative to either
      // root.
      pw.println("sclc=/home/researcher");
      pw.println("sckd=" + _path + "\n\n");
			
			for (i = 0; i < _genModels.length; i++)
			{
        for (j = 0; j < _m.length; j++)
				{
          for (k = 0; k < _card.length; k++)
				  {
            for (l = 0; l < _rep.length; l++)
				    {
              // Relative folder of one repetition, reused under both roots.
              dir = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + _rep[l] + "/";
              // Each repetition folder holds one dataset whose name carries the sample size, e.g.
              // dataset_size_1000_1.arff.
              dataset = "dataset_size_" + _m[j] + "_1.arff";
              // Reset per repetition folder, so the dataset copy is emitted at most once per
              // folder, and only if some run in it is missing.
              copyData = false;
              for (m = 0; m < _learnModels.length; m++)
          		{
                for (n = 0; n < _methods.length; n++)
                {
                  for (o = 0; o < _mi.length; o++)
                  {
                    // Same rule as the generators: mi above 15 is kept only for MCEM, assuming
                    // _mi is ascending.
                    if (_mi[o] > 15 && !_methods[n].equals("MCEM"))
                    { break; }
                    for (p = 0; p < _entr.length; p++)
                    {
                      dir2 = dir + _learnModels[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + "/";
                      nom = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" +  _rep[l] + "_" + _learnModels[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p];
                      // The first test skips opening absent files; incompleto alone would also
                      // report them as incomplete.
                      if (!(new File(_path + "/" + dir2 + nom + ".resout")).exists() || incompleto(_path + "/" + dir2 + nom + ".resout"))
                      { 
                        if (!copyData)
                        {
                          pw.println("mkdir -p $sclc/" + dir + "\n");
                          pw.println("cp $sckd/" + dir + dataset + " $sclc/" + dir + "\n");
                          copyData = true;
                        }
                        pw.println("mkdir -p $sclc/" + dir2 + "\n");
                        // Copies the job script from the data root into the matching local folder,
                        // then submits it by its full local path.
                        pw.println("cp $sckd/" + dir2 + nom + "b.sh $sclc/" + dir2 + "\n");
                        pw.println("qsub $sclc/" + dir2 + nom + "b.sh\n");
                        System.out.println("FALTA: " + dir2); 
                      }
                    }
                  }
                }
              }
            }
          }
				}
			}
		} 
		catch (Exception e)
		{ System.out.println(e); }
		finally
		{
			// Nos aseguramos que se cierra el fichero. 
			try
			{ if (null != fichero) 
				{ fichero.close(); } 
			}
			catch (Exception e2)
			{ System.out.println(e2); }
		}
	}

/*****************************************************************************************************************************************************************/
// Metodo que comprueba si el resultado esta incompleto o no
/*****************************************************************************************************************************************************************/

  private static boolean incompleto(String name) throws FileNotFoundException, IOException
  {
    // Returns true when the file is missing, empty, or has no line whose first four characters are
    // "[--]". The first such line ends the scan with false. Lines shorter than four characters are
    // skipped, and the finally block closes the reader on every path.
    File archivo = new File(name);
    if (!archivo.exists())
    { return true; }
    FileReader fr = new FileReader (archivo);
    BufferedReader br = new BufferedReader(fr);
    String linea;
    try
    {
      while ((linea = br.readLine()) != null)
      {
        if (linea.length() >= 4 && linea.substring(0, 4).compareToIgnoreCase("[--]") == 0)
        { return false; }
      }
    }
    finally
    { br.close(); }
    // Reached only after every line was read without finding the marker.
    return true;
  }
}
