/*
 * Builds a shell script that queues, through qsub, each experiment whose result file is missing or
 * has no line starting with "[--]". main can first narrow the static parameter arrays from one
 * directory argument. It then walks every combination of generating model, sample size,
 * cardinality, repetition, learning model, method, mi value and entropy value, and asks incompleto
 * whether the matching .resout file is finished. Each unfinished run adds a qsub line to the
 * script and a numbered line on standard output.
 */
package TeldaTor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CheckFinal {
	static String [] _genModels = {"NB","TAN","KDB","MB"};
	static String [] _learnModels = {"NB","TAN","KDB","MB"};
	static String [] _methods = {"PEM","NPEM","MCEM","PMEM"};
	static int [] _card = {2,3};
	static int [] _m = {100,500,1000,5000};
	static int [] _mi = {3,7,15,25,30,40,50};
	static int [] _rep = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49};
	static double [] _entr = {0,0.25,0.5,0.75};
	static String _path = "/home/user/130108";

	public static void main(String[] args) throws IOException {
		FileWriter fichero = null;
		PrintWriter pw = null;
		String aux = "";
		String dir = "";
		int cont = 0;
		String [] dirs;

		// Accepted forms are GEN_M_CARD, GEN_M_CARD/REP or GEN_M_CARD/FIRST/LAST. For example,
		// "./NB_100_2/3/7/" loses its trailing slash and its leading "./", then splits into
		// NB_100_2, 3 and 7, giving _rep = {3,4,5,6,7}. With no argument, or with "./", dir stays
		// empty and every default array is used. A parse error here is thrown out of main, because
		// it happens before the try block.
		if(args.length==1){
			if(!args[0].equals("./")){
				if(args[0].lastIndexOf("/")==(args[0].length()-1))
					dir = args[0].substring(0,args[0].length()-1);
				else
					dir = args[0];

				if(dir.indexOf("./")==0)
					dir = dir.substring(2);

				dirs = dir.split("/");
				String [] vals = dirs[0].split("_");
				_genModels = new String [1];
				_genModels[0] = vals[0];
				_m = new int [1];
				_m[0] = Integer.parseInt(vals[1]);
				_card = new int [1];
				_card[0] = Integer.parseInt(vals[2]);
				if(dirs.length==2){
					_rep = new int [1];
					_rep[0] = Integer.parseInt(dirs[1]);
				}
				else if(dirs.length==3){
					int aux1 = Integer.parseInt(dirs[1]);
					int aux2 = Integer.parseInt(dirs[2]);
					int tot = aux2-aux1+1;
					_rep = new int [tot];
					for(int i=0;i<tot;i++)
						_rep[i] = aux1++;
				}

				for(int z=0;z<dirs.length;z++)
					System.out.print(dirs[z] + " ");
				System.out.println();

			}
		}

		try
		{
			// The script name is built before the loops because they reuse dir. With no argument
			// the name ends in "lanzador_faltan_b.sh".
			fichero = new FileWriter(_path + "/lanzador_faltan_" + dir.replaceAll("/", "_") + "b.sh");
			pw = new PrintWriter(fichero);
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash");
			// Each qsub line refers to $sclc, so jobs are found under the root set here.
			pw.println("sclc=" + _path + "\n\n");

			for(int i=0;i<_genModels.length;i++)
				for(int j=0;j<_m.length;j++)
					for(int k=0;k<_card.length;k++)
						for(int l=0;l<_rep.length;l++){
							// Holds the directory of the result file relative to _path. The same
							// string is used for the script folder in the qsub line.
							dir = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "/" + _rep[l] + "/";
							for(int m=0;m<_learnModels.length;m++)
								for(int n=0;n<_methods.length;n++)
									for(int o=0;o<_mi.length;o++){
										// Applies to PEM and NPEM only, where mi values above 25
										// are skipped. Because _mi is ascending, break ends the mi
										// loop at the first such value.
										if(_mi[o]>25 && n<2)
											break;
										for(int p=0;p<_entr.length;p++){
											aux  = _genModels[i] + "_" + _m[j] + "_" + _card[k] + "_" + _rep[l] + "_" + _learnModels[m] + "_" + _methods[n] + "_" + _mi[o] + "_" + _entr[p];
											if(!(new File(_path + "/" + dir + aux + ".resout")).exists() || incompleto(_path + "/" + dir + aux + ".resout")){
												// The extra "\n" leaves a blank line between
												// commands.
												pw.println("qsub $sclc/" + dir + "scripts/" + aux +".sh\n");
												System.out.println(++cont + " - FALTA: " + aux);
											}

										}
									}


						}

		} catch (Exception e) {
			System.out.println(e);
		}finally{
			// pw writes straight into fichero, so closing fichero alone also flushes the script.
			try {
				if( null != fichero )
					fichero.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}

	}

	/**
	 * Devuelve si No existe el archivo o si NO tiene la fila del resultado final.
	 */
	private static boolean incompleto(String name) throws FileNotFoundException, IOException {
		File archivo = new File(name);
		FileReader fr;
		BufferedReader br;
		String linea;

		// A result file that does not exist counts as unfinished.
		if(!archivo.exists())
			return true;

		fr = new FileReader (archivo);
		br = new BufferedReader(fr);

		while( (linea=br.readLine())!=null){
			// A result file counts as finished as soon as any line starts with "[--]". A line
			// shorter than 4 characters does not match.
			if(linea.length()>=4 && linea.substring(0, 4).compareToIgnoreCase("[--]")==0){
				br.close();
				return false;
			}
		}
		br.close();
		// If the end of the file is reached without a "[--]" line, the run did not finish.
		return true;
	}

}
