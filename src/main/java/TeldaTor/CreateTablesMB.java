/*
 * Builds a plain-text summary table from result files that runs of MILlpSeveralMethods write. It
 * writes one row per class cardinality and generative model, and within a row one cell per
 * combination of bag size, entropy, sample size, method and learner. Each cell reads up to
 * _nDatasets files and collects every per-repetition value that appears before the "[--]" summary
 * line. The cell shows the mean +- standard deviation of those values. A missing or unfinished
 * file only prints a warning, and its values are left out of the mean.
 */
package TeldaTor;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;

public class CreateTablesMB {


	static String _genModels[]={"NB","TAN","KDB","MB"};
	static String _leaModels[]={"PCMB","RPC","RPCb"};
	static String _methods[]={"PMEM"};
	static int _card[]={2};
	static int _m[]={1000};
	static int _mi[]={15};

	static int _nDatasets=50;
	static double _entr[]={.5};
	static String _path="/Users/jdoe/Desktop/121221/";


	public static void main(String[] args) throws IOException {

		FileWriter fichero = null;
		PrintWriter pw = null;
		try
		{
			fichero = new FileWriter(_path+"table_mb.txt");
			pw = new PrintWriter(fichero);

			DecimalFormatSymbols simbolo=new DecimalFormatSymbols();
			simbolo.setDecimalSeparator('.');
			DecimalFormat form=new DecimalFormat("###.##",simbolo);

			pw.println(" Model |  PCMB  |  RPC  |  RPCb");

			for (int k=0;k<_card.length;k++){
				for (int i=0;i<_genModels.length;i++){
					pw.print(_genModels[i]);
					for (int o=0;o<_mi.length;o++){

						for (int p=0;p<_entr.length;p++){
							for (int j=0;j<_m.length;j++){
								for (int n=0;n<_methods.length;n++){
									for (int m=0;m<_leaModels.length;m++){

										// Each dataset l owns the ten slots 10*l to 10*l+9; for
										// example, l=3 fills slots 30 to 39. Every slot starts at
										// -1, so slots never written are skipped by mean and
										// stddev, which only count non-negative values.
										double[] res=new double[_nDatasets*10];
										Arrays.fill(res, -1);
										for (int l=0;l<_nDatasets;l++){

											String dir=_path+_genModels[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/";
											String nom=_genModels[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_leaModels[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";

											// incompleto returns false only when the file exists
											// and has a "[--]" line, so a partly written file is
											// never parsed.
											if (!incompleto(dir+nom)){
												FileInputStream fstream = new FileInputStream(dir+nom);
												DataInputStream in = new DataInputStream(fstream);
												BufferedReader br = new BufferedReader(new InputStreamReader(in));

												int v=0; String strLine;
												while ((strLine = br.readLine()) != null)   {
													// Every result line is assumed to start with a
													// 4-character tag such as "[01]" or "[--]". A line
													// shorter than 4 characters is skipped.
													if (strLine.length()<4) continue;
													String intro=strLine.substring(0, 4);
													strLine=strLine.substring(4);
													// The "[--]" line holds mean|sd|time text rather
													// than a single number, so reading stops there
													// instead of parsing it.
													if (intro.compareTo("[--]")!=0)
													res[10*l+(v++)]=Double.parseDouble(strLine);
													else break;
												}
												//Close the input stream
												in.close();
											}
											else
												System.out.println("Atencion: NO EXISTE "+dir+nom);


										}

										// When no file was read, mean divides 0 by a count of 0
										// and returns NaN, which selects the placeholder cell
										// below.
										double me=mean(res);
										double sd=stddev(res);
										if (!Double.isNaN(me))
											pw.print(" | "+form.format(me)+" +- "+form.format(sd));
										else
											pw.print(" | xx.xx +- x.xx");

									}
								}
							}
						}

					}
					pw.println();
				}
			}

		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		finally
		{
			try
			{
				if (null != fichero && null != fichero)
					fichero.close();
			}
			catch (Exception e2)
			{
				System.out.println(e2);
			}
		}

	}

	/*******************************************************************************/

	private static double mean(double[] r) {
		// Averages only entries >= 0, because -1 marks an empty slot; for example, {80, -1, 90}
		// gives 85.
		double res=0;
		int count=0;
		for (int i=0;i<r.length;i++)
			if (r[i]>=0){
				res+=r[i];
				count++;
			}
		return res/count;
	}

	private static double stddev(double[] r) {
		// This is the population deviation, dividing by the count rather than count-1; for
		// example, {80, 90} has mean 85 and gives sqrt((25+25)/2) = 5.
		double mean=mean(r);
		double res=0;
		int count=0;
		for (int i=0;i<r.length;i++)
			if (r[i]>=0){
				res+=(r[i]-mean)*(r[i]-mean);
				count++;
			}
		return Math.sqrt(res/count);
	}

	/*******************************************************************************/

	private static boolean incompleto(String name) throws FileNotFoundException, IOException {

		// Returns true (incomplete) for a missing file or one with no line whose first 4
		// characters equal "[--]", ignoring case.
		File archivo = new File(name);
		if (!archivo.exists())
			return true;

		FileReader fr = new FileReader (archivo);
		BufferedReader br = new BufferedReader(fr);

		String linea;
		// The first 4 characters of every line are compared; a shorter line does not match.
		while((linea=br.readLine())!=null)
			if (linea.length()>=4 && linea.substring(0, 4).compareToIgnoreCase("[--]")==0){
				fr.close();
				return false;
			}
		fr.close();
		return true;
	}


}
