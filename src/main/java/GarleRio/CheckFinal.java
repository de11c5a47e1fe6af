/*
 * Walks the grid of experiment settings (generator model, sample size, cardinality, repetition,
 * learner, method, mi, entropy) and checks each run's folder for its .resout result file. For each
 * run whose file is absent, it appends a cp and qsub pair to a resubmission script and prints the
 * folder. An optional single argument, a relative folder path, narrows the grid to one generator
 * setting, one repetition or one run before the loops start, by overwriting the static arrays in
 * place.
 */
package GarleRio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CheckFinal
{
  /**
   * Each array is one axis of the grid; main may replace any of them with a one-element array
   * taken from the argument.
   */
  static String[] _genModels = {"NB", "TAN", "KDB"};
  static String[] _learnModels = {"NB", "TAN", "KDB"};
  static String[] _methods={"PEM", "NPEM", "MCEM"};
  static int[] _card={2, 3};
  static int[] _m = {100, 1000, 5000};
  static int[] _mi={3, 7, 15, 30, 50};
  static int[] _rep = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
  static double[] _entr={0, 0.25, 0.5, 0.75};
  /**
   * Ends in a slash because folders and the output script name are appended to it directly.
   */
  static String _path = "/mnt/KaliDataD/researcher/110602/";
	
	public static void main(String[] args) throws IOException
	{
		int i, j, k, l, m, n, o, p;
		String dir;
    String nom;
	
		// Fichero de salida
		FileWriter fichero = null;
		PrintWriter pw = null;
    String baseDir = "";
    
    // Example: "./TAN_1000_3/4/KDB_MCEM_30_0.5/" loses its trailing slash and leading "./" and
    // splits into three parts. These fix generator TAN, size 1000, cardinality 3, repetition 4,
    // learner KDB, method MCEM, mi 30 and entropy 0.5. The first part must carry three underscore
    // fields and the third part four, or parsing throws before any file is written.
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
			// The argument's slashes become underscores, so the example writes
			// lanzador_faltan_TAN_1000_3_4_KDB_MCEM_30_0.5.sh; with no argument the name is
			// lanzador_faltan_.sh.
			fichero = new FileWriter(_path + "lanzador_faltan_" + baseDir.replaceAll("/", "_") + ".sh");
			pw = new PrintWriter(fichero);
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash\n\n");
			
			for (i = 0; i < _genModels.length; i++)
			{
        for (j = 0; j < _m.length; j++)
				{
          for (k = 0; k < _card.length; k++)
				  {
            for (l = 0; l < _rep.length; l++)
				    {
              for (m = 0; m < _learnModels.length; m++)
          		{
                for (n = 0; n < _methods.length; n++)
                {
                  for (o = 0; o < _mi.length; o++)
                  {
                    // Only MCEM runs with mi above 15; _mi is ascending, so break skips the rest.
                    if (_mi[o] > 15 && !_methods[n].equals("MCEM"))
                    { break; }
                    for (p = 0; p < _entr.length; p++)
                    {
                      // Doubles print in Java form, so entropy 0 yields "0.0" in folder and file
                      // names; these must match the names used when the runs were created.
                      dir = _path + _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + _rep[l] + "/" + _learnModels[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + "/";
                      nom = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" +  _rep[l] + "_" + _learnModels[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p];
                      if (!(new File(dir + nom + ".resout")).exists())
                      { 
                        // The script copies the job file into its working folder and submits it
                        // from there by bare name.
                        pw.println("cp " + dir + nom + ".sh ./");
                        pw.println("qsub " + nom + ".sh\n");
                        System.out.println("FALTA: " + dir); 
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
}
