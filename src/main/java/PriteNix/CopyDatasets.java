/*
 * Writes lanzador.sh, a bash script of cp commands that copy dataset_size_<m>_1.arff between two
 * trees for each model, size, cardinality and repetition 0 to 9. That comes to 3×3×2×10 = 180
 * copies.
 */
package PriteNix;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CopyDatasets {
	static String [] _models={"NB","TAN","KDB"};
	static int [] _card={2,3};
	static int [] _m={100,1000,5000};
	  
	public static void main(String[] args) throws IOException {
		FileWriter fichero = null;
		PrintWriter pw = null;
		
		try{
			// Apertura del fichero de salida
			fichero = new FileWriter("./lanzador.sh");
			pw = new PrintWriter(fichero);
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash");
			pw.println("sckd=/mnt/KaliDataD/exampleuser/110602");
			pw.println("sclc=/mnt/KaliDataD/exampleuser/111104");
			for (int i=0; i<_models.length;i++)
				for (int j=0; j<_m.length;j++)
					for (int k=0; k<_card.length;k++)
						for (int l=0; l<10;l++){
							// No mkdir is emitted, so the destination directories must already
							// exist when the script runs.
							String dir=_models[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/";
							String dataset="dataset_size_"+_m[j]+"_1.arff";
							pw.println("cp $sckd/"+dir+dataset+" $sclc/"+dir+"\n");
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
}
