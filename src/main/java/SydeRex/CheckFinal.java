package SydeRex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Lists the result files that are still missing for one dataset and writes a shell script that
 * would produce them.
 */
public class CheckFinal 
{
	// Array con los nombre de las carpetas/prueba
	static String [] _prueba = {"WBC", "ionosphere", "dermatology"};
	// Array con los nombre de los algoritmos
	static String [] _learnModels = {"NB", "TAN", "KDB"};
	// Array con los nombre de los metodos
	static String [] _methods = {"PEM", "NPEM", "MCEM"};
	// Array con los tamanyos de bag
	static int [] _mi = {2, 5, 10, 20};
	// Array con las repeticiones para cada lanzamiento
	static int [] _rep = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	// Array con las entropias para cada lanzamiento
	static int [] _entr = {0, 25, 50, 100, 200, 500, 2000};
	// Directorio raiz
	static String _path = "/Users/usuario/Desktop/comparaciones/musicant/";
	
	/**
	 * Expects exactly one argument naming a dataset folder, matched without regard to case. Any
	 * other argument count or name writes nothing.
	 */
	public static void main(String[] args) throws IOException 
	{
		FileWriter fichero = null;
		PrintWriter pw = null;
		String cab = "";
		String nom;
		
		// Comprobamos que el argumento existe
		if ( args.length == 1 )
		{
			// segun la entrada (primer indice del array que le indiquemos) sera el directorio
			if ( args[0].compareToIgnoreCase(_prueba[0]) == 0 )
				_path += _prueba[0] + "/"; 
			else if ( args[0].compareToIgnoreCase(_prueba[1]) == 0 )
				_path += _prueba[1] + "/";
			else if ( args[0].compareToIgnoreCase(_prueba[2]) == 0 )
				_path += _prueba[2] + "/";
			else
				return;
			
			try
			{
				// The script goes inside the dataset folder and is named after the argument as
				// typed, for example "lanzador_faltan_WBC.sh".
				fichero = new FileWriter(_path + "lanzador_faltan_" + args[0] + ".sh");
				pw = new PrintWriter(fichero);
				// escribimos la cabecera del script
				pw.println("# Script para encolar los procesos");
				// The println adds one more line break after the two in the string, so the script
				// commands start after blank lines.
				pw.println("#!/bin/bash\n\n");
				
				// para cada algoritmo
				for ( int m = 0; m < _learnModels.length; m++ )
				{
					// para cada metodo
					for ( int n = 0; n < _methods.length; n++ )
					{
						// para cada tamanyo de bag, hasta el primero que supere 15 (salvo para MCEM)
						for ( int o = 0; o < _mi.length && ( _mi[o] <= 15 || n == 2 ); o++ )
						{
							// para cada entropia 
							for ( int p = 0; p < _entr.length; p++ )
							{
								// Builds the same name the experiment programs give their output,
								// for example "NB_PEM_5_25". Bag sizes above 15 are only checked
								// for MCEM.
								nom = _learnModels[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p];
								// An existing ".resout" file counts as done, whatever it contains.
								if ( !new File(_path+nom+".resout").exists() )
								{
									// The command has no "-p" option, so the run writes into its
									// own working directory.
									pw.println("java -jar SelneVo.jar -m " + _learnModels[m] + " -mt " + _methods[n] + " -mi " + _mi[o] + " -e " + _entr[p]);
									System.out.println("FALTA: " + nom);
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
			finally
			{
				// pw writes straight into fichero, so closing fichero also keeps what pw printed.
				try
				{
					// cerramos el fichero
					if ( null != fichero )
						fichero.close();
				}
				catch (Exception e2)
				{
					System.out.println(e2);
				}
			}		
		}
	}
}
