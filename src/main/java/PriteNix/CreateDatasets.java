/*
 * Prepares synthetic data. For each generator model, sample size, class cardinality and each of
 * ten runs, it creates the run directory. It then appends two commands to a bash script: the first
 * builds a network structure, and the second samples a dataset of that size from it. This code
 * only writes the script; running it is a separate step.
 */
package PriteNix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateDatasets {

	static String []_models={"NB","TAN","KDB"};
	static String []_methods={"PEM","NPEM","MCEM"};
	static int []_card={2,3};
	static int []_m={500};
	static int []_mi={3,7,15,30,50};
	static double []_entr={0.0,0.25,0.5,0.75};
	static String _JVM="java";
	static String _structure="StructureGenerator.jar";	
	static String _dataset="bnet.generator.sampler.jar";
	static String _path="/Users/researcher/Desktop/111114/";
	
	public static void main(String[] args) throws IOException {
		FileWriter flwriter = null;
		PrintWriter pw = null;
		try {
			/////////////////////////////////////////////////////////////
			////////////////////// CREACION BATS ////////////////////////
			/////////////////////////////////////////////////////////////
			flwriter = new FileWriter(_path+ "generaDatasets.sh");
			pw = new PrintWriter(flwriter);
			pw.println("#!/bin/bash\n\n");
			
			for (int i=0; i<_models.length; i++)
				for (int j=0; j<_m.length; j++)
					for (int k=0; k<_card.length; k++) {
						for (int l=0; l<10; l++) { //datasets por experimentos
							// The directory key is model_size_cardinality/run/, for example
							// NB_500_2/0/.
							String dir=_path+_models[i]+"_"+_m[j]+"_"+_card[k]+'/'+l+'/';
							// se crea el directorio
							File d = new File(dir);
							// mkdirs returns false when the directory already exists, so a rerun
							// prints the failure message while the folder is still usable.
							if(d.mkdirs()) System.out.println("Se ha creado directorio "+dir);						
							else System.out.println("No se ha podido crear el directorio "+dir);
							//generar topologia
							pw.println("echo generando "+dir);
							// The structure command gets the output name dataset in dir, and the
							// sampler command after it reads dir/dataset.dot and dir/dataset.arff,
							// so these two lines must stay in this order.
							pw.println(_JVM+" -jar "+_structure+" -m "+_models[i]+" -n 30 -k 2 -ca "+
									_card[k]+" -p "+dir+" -o dataset");
							// generar dataset tamaño m en dicho directorio
							pw.println(_JVM+" -jar "+_dataset+" -str "+dir+"dataset.dot -att "+dir+"dataset.arff" +
									" -o "+dir+"dataset -sizes "+_m[j]+" -nDatasets 1");
						}
					}
		} catch (Exception e) {System.out.println(e);}
		finally {
			try {
				if (null != flwriter) {
					flwriter.close();
				}
			} catch (Exception e2) {System.out.println(e2);}
		}
	}
}
