/*
 * Generates Grid Engine job scripts and a launcher for them. For each run, main writes launcher
 * lines that move the dataset from the $sckd tree to $sclc, create each experiment folder there,
 * copy its job script and submit it with qsub. writeSH writes that job script into the _path tree,
 * whose folders must already exist; otherwise the FileWriter throws and only the message is
 * printed. Each job runs SelneVo.jar in a scratch folder and moves its .resout back.
 */
package PriteNix;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CreateSHs {

	static String []_models={"NB","TAN","KDB"};
	static String []_methods={"PEM","NPEM","MCEM"};
	static int []_card={2,3};
	static int []_m={500};
	static int []_mi={3,7,15,30,50};
	static double []_entr={0.0,0.25,0.5,0.75};
	static String _JVM="/opt/jre-6u18/jre1.6.0_18/bin/java";
	static String _SelneVo="SelneVo.jar";
	static String _path="/mnt/KaliDataD/researcher/111104";
	
	public static void main(String[] args) throws IOException {
		FileWriter flwriter = null;
		PrintWriter pw = null;
		try {
		
			//////////////////// CREACION SCRIPTS BATCH ///////////////////////
	
			flwriter = new FileWriter(_path+"/lanzador.sh");
			pw = new PrintWriter(flwriter);
			pw.println("# Script para encolar los procesos");
			pw.println("#!/bin/bash");	
			// $sckd holds the same path as _path, which is where writeSH puts the scripts that the
			// cp lines read from.
			pw.println("sckd=/mnt/KaliDataD/researcher/111104");
			pw.println("sclc=/home/researcher");
		
			for (int i=0; i<_models.length; i++)
				for (int j=0; j<_m.length; j++) {
					String memory="-Xmx256m ";
					// Only size 5000 gets the larger heap; with _m = {500}, every job uses
					// -Xmx256m.
					if (_m[j]==5000) memory="-Xmx1536m ";
					for (int k=0; k<_card.length; k++)
						for (int l=0; l<10; l++) { //datasets por experimentos
							String dir=_models[i]+"_"+_m[j]+"_"+_card[k]+'/'+l+'/';
							String dataset="dataset_size_"+_m[j]+"_1.arff";
							// b makes the dataset staging lines appear once per run directory,
							// before that run's first experiment.
							boolean b=false;
							for (int m=0; m<_models.length; m++)
								for (int n=0; n<_methods.length; n++)								
									for (int o=0; o<_mi.length && (_mi[o]<=15 || n==2); o++) {									
										for (int p=0; p<_entr.length; p++) {
											if (!b){
												pw.println("mkdir -p $sclc/"+dir+"\n");
												// mv happens once; later cp calls copy job scripts
												// from $sckd to $sclc, where the job reads them.
												pw.println("mv $sckd/"+dir+dataset+" $sclc/"+dir+"\n");
												b=true;
											}
											String dir2=dir+_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+'/';
											String nom=_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_models[m]+"_"+_methods[n]+"_"+
											_mi[o]+"_"+_entr[p];
											pw.println("mkdir -p $sclc/"+dir2+"\n");
											pw.println("cp $sckd/"+dir2+nom+".sh $sclc/"+dir2+"\n");
											pw.println("qsub $sclc/"+dir2+nom+".sh\n");
											// Arguments for SelneVo.jar; the -o name is the same
											// nom.resout that the job script later moves back to
											// $sclc/dir2.
											String par="-m "+_models[m]+" -mt "+_methods[n]+" -mi "+_mi[o]+" -e "+_entr[p]+
													" -i "+dataset+" -o "+nom+".resout";
											writeSH(dir,dir2,dataset,nom,par,memory);	
										}																												
									}														
						}
				}
			
		} catch (Exception e) {
			System.out.println(e);
		} 
		finally {
			try {
				if (null != flwriter) {
					flwriter.close();
				}
			} catch (Exception e2) {System.out.println(e2);}
		}
	}
	
	/**
	 * Writes one job script to _path/dir2/nom.sh. dir1 locates the staged dataset under $sclc, and
	 * dir2 is where the result is returned.
	 */
	private static void writeSH(String dir1, String dir2, String dataset, String nom, 
			String parameters, String memory) {
		FileWriter flwriter1 = null;
		PrintWriter pw1 = null;
		try {
			flwriter1 = new FileWriter(_path+"/"+dir2+nom+".sh");
			pw1 = new PrintWriter(flwriter1);
			
			pw1.println("#!/bin/bash\n");			
			pw1.println("#$ -S /bin/bash");
			pw1.println("#$ -cwd");
			pw1.println("#$ -j y");
			pw1.println("#$ -q all.q");
			pw1.println("#  Request of RAM memory for the execution");
			// Any heap other than the default string adds a 1.5G memory request, matching the
			// -Xmx1536m chosen for size 5000.
			if (!memory.equals("-Xmx256m ")) pw1.println("#$ -l vf=1.5G");
			pw1.println("#$ -o /dev/null");			
			// The scratch folder is keyed by user and job id, so concurrent jobs never share one;
			// the script removes it at the end.
			pw1.println("scrt=/var/tmp/$USER/$JOB_ID");
			pw1.println("mkdir -p $scrt\n");
			pw1.println("sclc=/home/researcher");			
			pw1.println("cp $sclc/"+dir1+dataset+" $scrt");
			pw1.println("cp $sclc/"+_SelneVo+" $scrt\n");
			pw1.println("cd $scrt\n");
			pw1.println("BIN="+_JVM);
			pw1.println("$BIN -jar "+memory+_SelneVo+" "+parameters+"\n");	
			pw1.println("mv "+nom+".resout $sclc/"+dir2);
			pw1.println("cd $SGE_O_WORKINGDIR");
			pw1.println("rm -rf $scrt\n");
			
		} catch (Exception e) {System.out.println(e);} 
		finally {
			try {
				if (null != flwriter1) {
					flwriter1.close();
				}
			} catch (Exception e2) {System.out.println(e2);}
		}
	}

}
