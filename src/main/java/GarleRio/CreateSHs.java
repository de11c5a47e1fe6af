/*
 * Writes one batch job script per run into that run's leaf folder, plus a master lanzador.sh that
 * copies each job script to the current folder and submits it. main walks the same grid as the
 * folder creator, building each run's folder, name and SelneVo argument string, then hands them to
 * writeSH. The leaf folders must already exist, since writeSH only opens files in them.
 */
package GarleRio;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHs 
{
	static String[] _models = {"NB", "TAN", "KDB"};
	static String[] _methods = {"PEM", "NPEM", "MCEM"};
  static int[] _card = {2, 3};	
  static int[] _m = {100, 1000, 5000};
	static int[] _mi={3, 7, 15, 30, 50};
	static double[] _entr={0, 0.25, 0.5, 0.75};
	
  /**
   * This path is written into the job scripts and resolved on the machine where they run.
   */
  static String _JVM = "/opt/jre-6u18/jre1.6.0_18/bin/java";
	static String _SelneVo = "SelneVo.jar";
	
  // Direccion del directorio donde se encuentran los modelos.
  static String _path = "/mnt/KaliDataD/researcher/110602/";
	
	public static void main(String[] args) throws IOException 
	{
		int i, j, k, l, m, n, o, p;
    String nom;
		String dir, dir2;
    String dataset;
    String params;
    String memory;
	
		// Fichero de salida
		FileWriter fichero = null;
		PrintWriter pw = null;
		
		try 
		{
			fichero = new FileWriter(_path + "lanzador.sh");
			pw = new PrintWriter(fichero);
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash\n\n");
			
			for (i = 0; i < _models.length; i++)
			{
        for (j = 0; j < _m.length; j++)
        {
          // Sample size 5000 (index 2 of _m) gets a 1536 MB heap and the others 256 MB. writeSH
          // compares against the exact small string, trailing space included, to choose the memory
          // request.
          memory = "-Xmx256m ";
          if (j == 2)
          { memory = "-Xmx1536m "; }
          for (k = 0; k < _card.length; k++)
          {
            for (l = 0; l < 10; l++)
            {
              dir = _path + _models[i] + "_" + _m[j] + "_" + _card[k] + "/" + l + "/";
              dataset = "dataset_size_" + _m[j] + "_1.arff";
              for (m = 0; m < _models.length; m++)
              {
                for (n = 0; n < _methods.length; n++)
                {
                  for (o = 0; o < _mi.length; o++)
                  {
                    // Keeps mi above 15 only for index 2, MCEM, relying on _mi being ascending.
                    if (_mi[o] > 15 && n != 2)
                    { break; }
                    for (p = 0; p < _entr.length; p++)
                    {
                      dir2 = dir + _models[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p] + "/";
                      nom = _models[i] + "_" + _m[j] + "_" + _card[k] + "_" + l + "_" + _models[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p];
                      pw.println("cp " + dir2 + nom + ".sh ./");
                      pw.println("qsub " + nom + ".sh\n");
                      // Example: learner KDB, MCEM, mi 30 and entropy 0.5 in a size-1000 folder
                      // give "-m KDB -mt MCEM -mi 30 -e 0.5 -i dataset_size_1000_1.arff -o
                      // <name>.resout". The name is the run's eight settings joined by
                      // underscores.
                      params = "-m " + _models[m] + " -mt " + _methods[n] + " -mi " + _mi[o] + " -e " + _entr[p] + " -i " + dataset + " -o " + nom + ".resout";
                      writeSH(dir, dir2, dataset, nom, params, memory);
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
// Metodo que escribe los ficheros .sh que se encolan.
/*****************************************************************************************************************************************************************/

	private static void writeSH(String dir1, String dir2, String dataset, String nom, String params, String memory)
	{
		FileWriter fichero = null;
		PrintWriter pw = null;
		
		try 
		{ 
			// The leaf folder must exist; otherwise the exception is printed and that run gets no
			// script, while lanzador.sh still lists it.
			fichero = new FileWriter(dir2 + nom + ".sh");
			pw = new PrintWriter(fichero);
			// PARAMETROS PROPIOS DEL PROCESO.
			pw.println("#!/bin/bash\n");
			// Lines starting with #$ are read by Grid Engine as job options: bash shell, start in
			// the submission folder, merged output discarded, queue all.q.
			pw.println("#$ -S /bin/bash");
			pw.println("#$ -cwd");
			pw.println("#$ -j y");
			pw.println("#$ -q all.q");
			pw.println("#  Request of RAM memory for the execution");
      // Only the large heap asks the scheduler for 1.5G, matching the 1536 MB heap.
      if (!memory.equals("-Xmx256m "))
      { pw.println("#$ -l vf=1.5G"); }
			pw.println("#$ -o /dev/null");
      // Each job works in its own scratch folder keyed by user and job id, so parallel jobs that
      // share a dataset do not clash.
      pw.println("scrt=/var/tmp/$USER/$JOB_ID");
      pw.println("mkdir -p $scrt\n");

      pw.println("cp " + dir1 + dataset + " $scrt");
      // SelneVo.jar is copied by relative path, so the job must start in the folder that holds the
      // jar.
      pw.println("cp " + _SelneVo + " $scrt\n");
      pw.println("cd $scrt\n");

			// Ejecucion del SelneVo
      pw.println("BIN=" + _JVM);
			pw.println("$BIN -jar " + memory + _SelneVo + " " + params + "\n");
      // The result is written in scratch under the run's name and must be moved back to the leaf
      // folder before scratch is removed.
      pw.println("mv " + nom + ".resout " + dir2);
      pw.println("cd $SGE_O_WORKINGDIR");
      pw.println("rm -rf $scrt\n");
			// Deletes the job script from the submission folder, where lanzador.sh copied it; the
			// copy in the leaf folder remains.
			pw.println("rm " + nom + ".sh");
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
