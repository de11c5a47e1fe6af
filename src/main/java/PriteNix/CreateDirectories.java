/*
 * Builds the empty directory tree that job scripts and result files use. Under each generator
 * model, size, cardinality and run, it makes one folder per learner model, method, mi and entr.
 */
package PriteNix;

import java.io.File;
import java.io.IOException;

public class CreateDirectories {

	static String []_models={"NB","TAN","KDB"};
	static String []_methods={"PEM","NPEM","MCEM"};
	static int []_card={2,3};
	static int []_m={500};
	static int []_mi={3,7,15,30,50};
	static double []_entr={0.0,0.25,0.5,0.75};
	static String _path="/mnt/KaliDataD/researcher/111104/";
	
	public static void main(String[] args) throws IOException {
		
		////////////////////// CREACION DIRECTORIOS ////////////////////////
		for (int i=0; i<_models.length; i++)
			for (int j=0; j<_m.length; j++)
				for (int k=0; k<_card.length; k++)
					for (int l=0; l<10; l++) { //datasets por experimentos
						String dir=_path+_models[i]+"_"+_m[j]+"_"+_card[k]+'/'+l+'/';
																	
						for (int m=0; m<_models.length; m++)
							for (int n=0; n<_methods.length; n++)								
								for (int o=0; o<_mi.length && (_mi[o]<=15 || n==2); o++) {									
									for (int p=0; p<_entr.length; p++) {
										File d1 = new File(dir+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+'/');
										if (d1.mkdirs()) 
											System.out.println("Se ha creado directorio "+dir);						
										else System.out.println("No se ha podido crear el directorio "+dir);
									}
								}
					}		
	}

}
