package SydeRex;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Builds one LaTeX tabular file per dataset from the ".resout" summary lines. Each row is method,
 * model and bag size, and each column is one entropy value.
 */
public class CreateTables 
{
	// Array con los nombre de las carpetas/prueba
	static String [] _prueba = {"bcw", "ionosphere", "dermatology"};
	// Array con los nombre de los algoritmos
	static String [] _models = {"NB", "TAN", "KDB"};
	// Array con los nombre de los metodos
	static String [] _methods = {"PEM", "NPEM", "MCEM"};
	// Array con los tamanyos de bag
	static int [] _mi = {2, 5, 10, 20};
	// Array con las repeticiones para cada lanzamiento
	static int [] _rep = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	// Array con las entropias para cada lanzamiento
	static int [] _entr = {0, 25, 50, 100, 200, 500, 2000};
	// Directorio raiz
	static String _path = "/Users/usuario/Desktop/comparaciones/musicantStructEM/";
	
	
	public static void main(String[] args) throws IOException 
	{
		// One writer per entry of _prueba, indexed the same way.
		FileWriter[] fichero = new FileWriter[_prueba.length];
		PrintWriter[] pw = new PrintWriter[_prueba.length];
		
			try 
			{
				for ( int i = 0; i < _prueba.length; i++ )
				{
					fichero[i] = new FileWriter(_path + "tabular_"+_prueba[i]+".tex");
					pw[i] = new PrintWriter(fichero[i]);
					// escribimos la cabecera de la tabla
					pw[i].println("\\begin{tabular}{l | l | c | c c c c c c c |}");
					pw[i].println("\\hline");
					// The seven entropy headings must stay in the same order and count as _entr.
					pw[i].println(" & & $m_i \\backslash r$ & 0 & 25 & 50 & 100 & 200 & 500 & 2000 \\\\");
					pw[i].println("\\hline");
				}
				
				String nom;
				String cell1, cell2; 
				FileInputStream fstream;
				DataInputStream in;
				BufferedReader br;
				File results;
				String strLine;
				
				DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
				simbolo.setDecimalSeparator('.');
				// Always uses '.' as the decimal separator, whatever the locale. It keeps at most
				// two decimals, so 0.8734 prints as "0.87".
				DecimalFormat form = new DecimalFormat("###.##", simbolo);
				
				// para cada prueba
				for ( int k = 0; k < _prueba.length; k++ )
				{
					// para cada metodo
					for ( int n = 0; n < _methods.length; n++ )
					{
						// The method label is printed only on the first row of its block, because
						// cell1 is cleared after use.
						cell1 = "\\multirow{8}{*}{\\verttext{" + _methods[n] + "}}";
						// para cada algoritmo
						for ( int i = 0; i < _models.length; i++ )
						{
							cell2 = "\\multirow{4}{*}{\\verttext{" + _models[i] + "}}";
							
							// Draws a partial rule between model blocks, but not before the first
							// model of a method.
							if ( i > 0 ) pw[k].println("\\cline{2-10}");
							// para cada tamanyo de bag
							for ( int o = 0; o < _mi.length; o++ )
							{
								pw[k].print(cell1 + " & " + cell2);
								// Clearing both labels leaves later rows empty in those columns,
								// under the multirow text.
								cell1 = ""; cell2 = "";
								
								pw[k].print(" & " + _mi[o]);
								
								// Bag sizes above 15 have no results except for MCEM. The seven
								// dashes fill the seven entropy columns.
								if ( _mi[o] > 15 && n != 2 )
									// No se puede crear el problema con esta mi
									pw[k].println(" & -- & -- & -- & -- & -- & -- & -- \\\\");
								else
								{
									// para cada entropia 
									for ( int p = 0; p < _entr.length; p++ )
									{
										// For example "<path>bcw/bcw_NB_PEM_2_0.resout".
										nom = _path+_prueba[k]+"/"+_prueba[k]+"_"+_models[i]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
										results = new File(nom);
										// If the file has no line starting with "[--]", the value
										// stays 0 and is printed as 0.
										Double me1 = (double) 0;
										if ( results.exists() )
										{
											fstream = new FileInputStream(nom);
											in = new DataInputStream(fstream);
											br = new BufferedReader(new InputStreamReader(in));
											
											// A line shorter than four characters does not match.
											while ((strLine = br.readLine()) != null)
											{
												//Compruebo si el texto coincide
												if (strLine.startsWith("[--]"))
												{
													strLine = strLine.substring(4);
													String[] split = strLine.split("\\|");
													// The first field is mean accuracy in percent, so
													// 87.34 becomes 0.8734. If several "[--]" lines
													// exist, the last one wins.
													me1 = Double.parseDouble(split[0])/100.0;
												}
											}
											// Closing the outermost stream also closes the file
											// stream under it.
											in.close();
										}
										else
										{
											System.out.println("Atencion: NO EXISTE " + nom);
											// NaN marks a missing file, which is printed as "--"
											// instead of a number.
											me1 = Double.NaN;
										}
										
										if ( !Double.isNaN(me1) )
										{
											pw[k].print(" & $"+form.format(me1)+"$");
										}
										else
										{
											pw[k].print(" & --");
										}
									}
									pw[k].println(" \\\\");
								}
							}
						}
						
						// A full rule closes each method block.
						pw[k].println("\\hline");
					}
				}
				
				// ponemos el resto para cerrar la tabla
				for ( int i = 0; i < _prueba.length; i++ )
					pw[i].println("\\end{tabular}");
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
			finally
			{
				// Only checks that the first writer was created before closing all three.
				try
				{
					// cerramos el fichero
					if ( null != fichero &&  null != fichero[0] )
						for ( int i = 0; i < _prueba.length; i++ )
							fichero[i].close();
				}
				catch (Exception e2)
				{
					System.out.println(e2);
				}
			}
		
		
	}
}
