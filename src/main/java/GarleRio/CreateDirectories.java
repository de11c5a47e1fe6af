/*
 * Creates one leaf folder per run under each generator, size, cardinality and repetition folder.
 * It also writes generaDatasets.sh, which for every repetition folder runs a structure generator
 * and then a sampler to produce that folder's network and dataset. The checkers and the job-script
 * writer read and write this same folder layout.
 */
package GarleRio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateDirectories 
{
	static String[] _models = {"NB", "TAN", "KDB"};
	static String[] _methods = {"PEM", "NPEM", "MCEM"};
  static int[] _card = {2, 3};	
  static int[] _m = {100, 1000, 5000};
	static int[] _mi={3, 7, 15, 30, 50};
	static double[] _entr={0, 0.25, 0.5, 0.75};
	
  static String _JVM = "java";
	static String _structure = "StructureGenerator.jar";
	static String _dataset = "bnet.generator.sampler.jar";
	
  static String _path = "/Users/researcher/Desktop/110712/";
	
	public static void main(String[] args) throws IOException 
	{
		int i, j, k, l, m, n, o, p;
    String nom;
		String dir;
	
		// Fichero de salida
		FileWriter fichero = null;
		PrintWriter pw = null;
		
		try 
		{
			fichero = new FileWriter(_path + "generaDatasets.sh");
			pw = new PrintWriter(fichero);
			pw.println("#!/bin/bash\n\n");
			
			for (i = 0; i < _models.length; i++)
			{
        for (j = 0; j < _m.length; j++)
				{
          for (k = 0; k < _card.length; k++)
				  {
            // Ten repetitions, numbered 0 to 9, as in the _rep arrays of the checkers.
            for (l = 0; l < 10; l++)
				    {
              dir = _path + _models[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
              for (m = 0; m < _models.length; m++)
          		{
                for (n = 0; n < _methods.length; n++)
                {
                  for (o = 0; o < _mi.length; o++)
                  {
                    // Index 2 is MCEM in _methods, so only that method gets the mi values above
                    // 15; this depends on the array order and on _mi being ascending.
                    if (_mi[o] > 15 && n != 2)
                    { break; }
                    for (p = 0; p < _entr.length; p++)
                    {
                      File directorio = new File(dir + _models[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + "/");
                      // mkdirs also builds missing parent folders and returns false when the leaf
                      // already exists, so a rerun reports failure for each existing folder.
                      if (directorio.mkdirs())
                      { System.out.println("Se ha creado directorio " + dir); }
                      else
                      { System.out.println("No se ha podido crear el directorio " + dir); }
                    }
                  }
                }
              }
              nom = "dataset";
	            // Emitted once per repetition folder, after its leaf folders. The structure
	            // generator is told to write under the name dataset, and the sampler reads
	            // dataset.dot from the same folder to draw one dataset of the folder's sample
	            // size.
	            pw.println("echo generando " + dir);
	            pw.println(_JVM + " -jar " + _structure + " -m " + _models[i] + " -n 30 -k 2 -ca " + _card[k] + " -p " + dir + " -o " + nom);
	            pw.println(_JVM + " -jar " + _dataset + " -str " + dir + nom + ".dot -att " + dir + nom + ".arff -o " + dir + nom + " -sizes " + _m[j] + " -nDatasets 1");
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
