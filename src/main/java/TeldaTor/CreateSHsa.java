/*
 * Generates grid-engine job scripts for an experiment grid, plus a launcher script that submits
 * each one with qsub. main can first narrow the generating model, sample size, cardinality and
 * replicas from a path-like first argument, and can pick the queue from a second argument. It then
 * loops over every combination, creates the scripts directory, appends a qsub line to the launcher
 * and calls writeSH to write the matching job script. The static arrays are shared state: main
 * overwrites some of them before looping, and writeSH reads _cola, _path, _pathCrea, _JVM and
 * _SelneVo.
 */
package TeldaTor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHsa{


	// -genModel
	//-card 
	//-m
	//REP
	//-leaModel
	//-tlMethods
	//-mi
	//ent
	static String[] _genModels={"NB","TAN","KDB","MB"}; 
	static String[] _leaModels={"NB","TAN","KDB","MB"}; 
	static String[] _methods={"PEM","NPEM","MCEM","PMEM"}; 
	static int[] _card={2,3};
	static int[] _m={100,500,1000,5000}; //data samples
	static int[] _mi={3,7,15,20,30,40,50}; //max. iterations
	/**
	 * Default replica ids 0 to 49, replaced when the first argument names one replica or a range.
	 */
	static int[] _rep={0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49};
	static double[] _entr={0.0,0.25,0.5,0.75}; //entr.
	static String _JVM = "/usr/bin/java";
	static String _SelneVo = "SelneVo.jar";
	static String _pathCrea="/home/jdoe/130108";
	/**
	 * _pathCrea is where scripts are written and _path is the $sclc prefix the scripts use; both
	 * hold the same value here.
	 */
	static String _path = "/home/jdoe/130108";
	/**
	 * Queue choice for writeSH: 0 gives all.q, 1 gives slow.q, any other value gives both.
	 */
	static int _cola = 2;

	public static void main(String[] args) throws IOException{


		FileWriter fichero = null;
		PrintWriter pw = null;   
		String aux = "";

		//Argumentos - directorio - rep
        if(!args[0].equals("./")){ //En caso de que se indique un directorio como argumento
        // args[0] is read without a length check, so at least one argument is required. Example:
        // "./KDB_500_3/4/9/" loses its trailing slash here.
        if(args[0].lastIndexOf("/")==args[0].length()-1) //Quita la barra del final
        	aux = args[0].substring(0,args[0].length()-1);
        else aux=args[0];

        // After the leading "./" is stripped the example becomes "KDB_500_3/4/9".
        if(aux.indexOf("./")==0) //Quita las barras y puntos del inicio
			aux = aux.substring(2);

		String[] dirs = aux.split("/");

		// The first segment must be model_samples_cardinality: "KDB_500_3" yields _genModels
		// {"KDB"}, _m {500}, _card {3}.
		String[] vals = dirs[0].split("_");
		_genModels = new String[1];
		_genModels[0] = vals[0];
		
		_m = new int[1];
		_m[0] = Integer.parseInt(vals[1]);

		_card = new int[1];
		_card[0] = Integer.parseInt(vals[2]);

		// Two segments select one replica; three select an inclusive range, so "4/9" gives tot 6
		// and _rep {4..9}. The end must not be below the start. Any other count keeps the default
		// replicas.
		if(dirs.length==2){ //Solo una repetición
			_rep = new int[1];
			_rep[0] = Integer.parseInt(dirs[1]);
		}else if(dirs.length==3){ //Si hay un intervalo las siguientes repeticiones
			int aux1 = Integer.parseInt(dirs[1]);
			int aux2 = Integer.parseInt(dirs[2]);
			int tot = aux2-aux1+1;

			_rep = new int[tot];
			for(int i=0;i<tot;i++)
				_rep[i]=aux1++;
		}

		for(int i=0;i<dirs.length;i++)
			System.out.print(dirs[i]+" ");
		System.out.println();
		}
		// An optional second argument overrides the queue selector _cola.
		if(args.length==2){
			_cola = Integer.parseInt(args[1]);
		}

		try{

			// Slashes in the raw argument become underscores: "./KDB_500_3/4/9/" gives
			// "creaSHs._KDB_500_3_4_9_.sh".
			fichero = new FileWriter(_pathCrea+"/creaSHs"+args[0].replaceAll("/","_")+".sh");
			pw = new PrintWriter(fichero);


         pw.println("# Script para encolar los procesos");
         pw.println("#!/bin/bash");
         // Defines sclc in the launcher so each qsub line resolves to the script path under _path.
         pw.println("sclc="+_path);

		// For each experiment...
		for(int i=0;i<_genModels.length;i++)
			for(int j=0;j<_m.length;j++) {
				// Large datasets need more heap
				boolean largeMem=false;
				// Only 5000-sample datasets get the larger heap and the 1.5G memory request in
				// writeSH.
				if(_m[j]==5000) largeMem=true;

				// This k loop has no braces, so its body is the whole replica loop below.
				for(int k=0;k<_card.length;k++)

				for(int l=0;l<_rep.length;l++){
					String dir = _genModels[i]+"_"+_m[j]+"_"+_card[k]+"/"+_rep[l]+"/";
					// mkdirs also returns false when the directory already exists, so a rerun
					// prints the failure message but still writes the scripts.
					File directorio = new File(_pathCrea+"/"+dir+"scripts/");
			        if (directorio.mkdirs())
			            System.out.println("Se ha creado directorio en "+dir);
			        else
			            System.out.println("No se ha podido crear el directorio en "+dir);
					
					// Create Dataset name
					String dataset ="dataset_size_"+_m[j]+"_1.arff";

					///////////////////////LEARN
					for(int m=0;m<_leaModels.length;m++)
						for(int n=0;n<_methods.length;n++)
							// PEM and NPEM stop at the first iteration limit above 20
							for(int o=0;o<_mi.length && (_mi[o]<=20 || n>=2);o++)
								for(int p=0;p<_entr.length;p++){

										// E.g. "KDB_500_3_4_TAN_MCEM_15_0.25". The name is shared
										// by the job script, the qsub line and the .resout file.
										String nom = _genModels[i]+"_"+_m[j]+"_"+_card[k]+"_"+_rep[l]+"_"+_leaModels[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p];
										// The qsub line names a script that writeSH creates just
										// after, so the launcher is usable only once main has
										// finished.
										pw.println("qsub $sclc/"+dir+"scripts/"+nom+".sh\n");

										// No -path option is passed, because the job runs inside
										// its scratch directory, where the dataset is copied.
										String params = 
												"-md "+_leaModels[m]+" "+
												"-mt "+_methods[n]+" "+
												"-mi "+_mi[o]+" "+
												"-ent "+_entr[p]+" "+
												"-in "+dataset+" "+
												"-out "+nom+".resout";
										// Per replica: PEM and NPEM keep 4 caps, MCEM and PMEM
										// keep 7, so (4+4+7+7) × 4 entropies × 4 learned models
										// gives 352 scripts.
										writeSH(dir, dataset, nom, params,largeMem);
									
								}
					}
				}			

			} catch (Exception e) {
				System.out.println(e);
			} finally {
				try {           
					if (null != fichero) fichero.close();
				} catch (Exception e2) {
					System.out.println(e2);
				}
			}
		}

		/**
		 * Writes the job script for one run into dir's scripts folder; memory true selects the
		 * 1536 MB heap and the scheduler memory request.
		 */
		private static void writeSH(String dir, String dataset,String nom,String params, boolean memory) {

			FileWriter fichero = null;
			PrintWriter pw = null;        
			String mem="-Xmx256m ";
			if(memory) mem = "-Xmx1536m ";
			try{
				fichero = new FileWriter(_pathCrea+"/"+dir+"scripts/"+nom+".sh");
				pw = new PrintWriter(fichero);
				pw.println("#!/bin/bash\n");
				pw.println("#$ -S /bin/bash");
				pw.println("#$ -cwd"); 
				// Join output and error streams into a single file
				pw.println("#$ -j y");
				if(_cola==0)
					pw.println("#$ -q all.q");
				else if(_cola==1)
					pw.println("#$ -q slow.q");
				else pw.println("#$ -q all.q,slow.q");
				pw.println("#  Request of RAM memory for the execution");
				if(memory) pw.println("#$ -l vf=1.5G");
				pw.println("#$ -o /dev/null"); 
				pw.println("scrt=/var/tmp/$USER/$JOB_ID");
				// Creates scrt/lib so that ssj.jar can be copied into it below.
				pw.println("mkdir -p $scrt/lib\n");
				pw.println("sclc="+_path);
				pw.println("cp $sclc/"+dir+dataset+" $scrt");
				pw.println("cp $sclc/"+_SelneVo+" $scrt\n");
				pw.println("cp $sclc/lib/ssj.jar $scrt/lib\n");
				pw.println("cd $scrt\n");
				pw.println("BIN="+_JVM);
				pw.println("$BIN -jar "+mem+_SelneVo+" "+params+"\n");
				// The result goes back to the replica directory under _path, next to the dataset.
				pw.println("mv "+nom+".resout $sclc/"+dir);
				pw.println("cd $SGE_O_WORKINGDIR");
				// Scratch is removed only after the result has been moved out.
				pw.println("rm -rf $scrt\n");

			} catch (Exception e) {
				System.out.println(e);
			} finally {
				try {           
					if (null != fichero) fichero.close();
				} catch (Exception e2) {
					System.out.println(e2);
				}
			}
		}
	}
