/*
 * Writes a bash script that re-queues only the experiment runs whose .resout file is missing or
 * has no "[--]" line. The static arrays span the grid of generator models, sizes, cardinalities,
 * repetitions, learners, methods, mi values and entropies. An optional path argument narrows each
 * dimension it names to one value before the nested loops walk the grid. For each gap, main prints
 * mkdir, cp and qsub commands and a "FALTA" line, using incompleto to inspect existing files.
 */
package PriteNix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CheckFinal {
	static String [] _genModels={"NB","TAN","KDB"};
	static String [] _learnModels={"NB","TAN","KDB"};
	//PEM, NPEM,  MCEM
	static String [] _methods={"PEM","NPEM","MCEM"};
	static int [] _card={2,3};
	static int [] _m={100,500,1000,5000};
	static int [] _mi={3,7,15,30,50};
	static int [] _rep= {0,1,2,3,4,5,6,7,8,9};
	static double [] _entr={0,0.25,0.5,0.75};
	static String _path="/mnt/KaliDataD/exampleuser/111104";
	  
	public static void main(String[] args) throws IOException {
		FileWriter fichero = null;
		PrintWriter pw = null;
		
		// Si el directorio se pasa por parametro
		String baseDir="";
		// One argument other than "./" is read as a path like "NB_100_2/3/TAN_PEM_7_0.25/". The
		// trailing slash and a leading "./" are stripped, so dirs becomes [NB_100_2, 3,
		// TAN_PEM_7_0.25].
		if (args.length==1 && !args[0].equals("./")){
			if (args[0].lastIndexOf("/")==(args[0].length()-1))
				baseDir=args[0].substring(0,args[0].length()-1);
			else
				baseDir=args[0];
			if (baseDir.indexOf("./")==0)
				baseDir=baseDir.substring(2);
			String dirs[] = baseDir.split("/");
			String [] vals = dirs[0].split("_");
			_genModels = new String[1]; _genModels[0]=vals[0];
			_m = new int[1]; _m[0]=Integer.parseInt(vals[1]);
			_card = new int[1]; _card[0]=Integer.parseInt(vals[2]);
			// With two segments only the repetition is narrowed, and the learner, method, mi and
			// entropy grids stay whole.
			if (dirs.length>1){
				_rep = new int[1]; _rep[0] = Integer.parseInt(dirs[1]);
			}
			if (dirs.length==3){
				vals = dirs[2].split("_");
				_learnModels = new String[1]; _learnModels[0]=vals[0];
				_methods = new String[1]; _methods[0] = vals[1];
				_mi = new int[1]; _mi[0] = Integer.parseInt(vals[2]);
				_entr = new double[1]; _entr[0] = Double.parseDouble(vals[3]);			
			}
			for (int i=0; i< dirs.length;i++){
				System.out.print(dirs[i]+" ");
			}
			System.out.println();
		}
		
		try{
			// Apertura del fichero de salida
			fichero = new FileWriter("./lanzador_faltan_"+baseDir.replaceAll("/", "_")+".sh");
			pw = new PrintWriter(fichero);
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash");
			pw.println("sclc=/home/exampleuser");
			pw.println("sckd="+_path+"\n\n");

			for (int i=0; i<_genModels.length;i++)
				for (int j=0; j<_m.length;j++)
					for (int k=0; k<_card.length;k++)
						for (int l=0; l<_rep.length;l++){
							String dir=_genModels[i]+"_"+_m[j]+"_"+_card[k]+"/"+_rep[l]+"/";
							String dataset="dataset_size_"+_m[j]+"_1.arff";
							// The dataset's mkdir and cp are emitted at most once per repetition
							// directory, and only when some run in it is missing.
							boolean copyData = false;
							for (int m=0; m<_learnModels.length;m++)
								for (int n=0; n<_methods.length;n++)
									for (int o=0; o<_mi.length && (_mi[o]<=15 || _methods[n].equals("MCEM"));o++)
										for (int p=0; p<_entr.length;p++){
											// Entropy is concatenated as a double, so 0 appears as
											// "0.0" in paths and names.
											String dir2=dir+_learnModels[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
											String nom=_genModels[i]+"_"+_m[j]+"_"+_card[k]+"_"+_rep[l]+"_"+_learnModels[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p];
											if (!(new File(_path+"/"+dir2+nom+".resout").exists()) || incompleto(_path+"/"+dir2+nom+".resout")){
												if (!copyData){
													// Se crea el directorio y se copia el dataset
													pw.println("mkdir -p $sclc/"+dir+"\n");
													pw.println("cp $sckd/"+dir+dataset+" $sclc/"+dir+"\n");													
													copyData=true;
												}
												// Se crea el directorio y se copia el .sh
												pw.println("mkdir -p $sclc/"+dir2+"\n");
												pw.println("cp $sckd/"+dir2+nom+".sh $sclc/"+dir2+"\n");
												// Se encola
												pw.println("qsub $sclc/"+dir2+nom+".sh\n");
												System.out.println("FALTA: "+dir2);
											}
										}		
						}
			
		
	    }	    
		catch(Exception e){
			System.out.println(e);
		}finally{
			try{
				if( null != fichero )
					fichero.close();
			}catch (Exception e2){
				System.out.println(e2);
			}
		}
	}
	
	/**
	 * Returns true when the file is absent or holds no line beginning with "[--]" in any case. A
	 * line shorter than four characters does not match.
	 */
	private static boolean incompleto(String name) throws FileNotFoundException, IOException {
		File archivo = new File(name);
		if (!archivo.exists())
			return true;
		FileReader fr = new FileReader (archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea;
		while((linea=br.readLine())!=null){
			if (linea.regionMatches(true, 0, "[--]", 0, 4)) {
				br.close();
				return false;
			}
		}
		br.close();
		return true;
	}

}
