/*
 * Summarises runs at one fixed calibration _ca, grouping by consensus value and implementation
 * variant. Each result file yields metric rows before its "[--]" marker and, after it, one weight
 * row per annotator. Metric rows go into res as in CreateTablesConsCal. Weights go into
 * weights[annotator][class][dataset], are averaged over datasets, and are turned into a per-class
 * relevance ratio by relevance(). Per-measure, per-class and relevance tables each get one line
 * per consensus value, with four column groups per line.
 */
package BeldaTro;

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
import java.util.Arrays;

public class CreateTablesWeights {

	static String[]		_mesures 	= { "microf1", "macrof1", "globalAcc","meanAcc" };
	static int 			_nDatasets 	= 10;
	static String 		_path 		= "/Users/researcher/Desktop/MLdatasets/emotions/";
	static String 		_dataset 	= "emotions";
	/**
	 * Each variant forms one column group in every output line and is part of the result file
	 * name.
	 */
	static String[] 	_imp 		= {"max_cons","joint_cons","max_nocons","joint_nocons"};
	static int[] 		_cons 		= {2,3,4,5,6};
	static int 	 		_card 		= 6;
	/**
	 * This is the number of weight rows expected after the marker, which is also the first
	 * dimension of weights.
	 */
	static int          _nann = 10;
	static double       _ca = 0.1;
	
	//cal 0.1
	//anotadores 10
	//consensos 2 a 6
	//implementacion 4 opciones

	public static void main(String[] args) throws IOException {

		// Slots 0 to 3 are measures, 4 to 9 are classes, and slot 10 is the relevance table.
		FileWriter[] fichero = new FileWriter[_mesures.length + _card+1];
		PrintWriter[] pw = new PrintWriter[_mesures.length + _card+1];

		try {
			for (int i = 0; i < _mesures.length; i++) {
				// Concatenating the double puts it into the name, for example
				// "tableWei0.1_microf1.txt".
				fichero[i] = new FileWriter(_path + "tableWei"+_ca+ "_"+ _mesures[i] + ".txt");
				pw[i] = new PrintWriter(fichero[i]);
			}
			for (int i = 0; i < _card; i++) {
				fichero[_mesures.length + i] = new FileWriter(_path + "tableWei"+_ca+ "_accC" + i + ".txt");
				pw[_mesures.length + i] = new PrintWriter(fichero[_mesures.length + i]);
			}
			fichero[_mesures.length + _card] = new FileWriter(_path + "tableWei"+_ca+ "_Relevance.txt");
			pw[_mesures.length + _card] = new PrintWriter(fichero[_mesures.length + _card]);

			for (int co = 0; co < _cons.length; co++) {
				String pri = "";
				for (int im = 0; im < _imp.length; im++) {
					double res[][] = new double[_card + _mesures.length][_nDatasets * 10]; // cada fila es para un resultado de eso y cada coma es una permutación en un dataset
					double[][][] weights = new double[_nann][_card][_nDatasets];
					// weights: [anotador][clase][dataset]
					for (int l = 0; l < _nDatasets; l++) {
						// For example, co=0, l=3 and "max_cons" give
						// results/0.1/emotions_annot_controlado_0.1_2_3_max_cons.resout.
						String file = _path + "results/"+_ca+"/" + _dataset+ "_annot_controlado_"+_ca+"_" + _cons[co] + "_" + l+ "_" + _imp[im] + ".resout";
						// comprovar els incompletes
						if (!incompleto(file)) {
							FileInputStream fstream = new FileInputStream(file);
							// Get the object of DataInputStream
							DataInputStream in = new DataInputStream(fstream);
							BufferedReader br = new BufferedReader(new InputStreamReader(in));
							String strLine;
							int v = 0;
							while ((strLine = br.readLine()) != null) {
								if (strLine.length() < 4) continue;
								String intro = strLine.substring(0, 4);
								strLine = strLine.substring(4);
								if (intro.compareTo("[--]") != 0) // not to read worker precisions
								{
									String[] vals = strLine.split("\\|");
									// microf1,macrof1,globalAcc,meanAcc,[AccClass]
									for (int i = 0; i < _mesures.length; i++) {
										double val = Double.parseDouble(vals[i]);
										if (Double.isNaN(val)) 
											// por si pasa algo raro
											val = -1;
										res[i][10 * l + v] = val;
									}
									for (int i = 0; i < _card; i++) {
										double val = Double.parseDouble(vals[_mesures.length + i]);
										if (Double.isNaN(val)) 
											// por si pasa algo raro
											val = -1;
										res[_mesures.length + i][10 * l + v] = val;
									}
									v++;
								} else {
									// hay que sacar las weights
									br.readLine();
									// The line right after the marker is discarded. Each remaining
									// line is one annotator's weights, with v reused as the
									// annotator index, so at most _nann lines may follow.
									v = 0;
									while ((strLine = br.readLine()) != null) {
										// Drops the first character before splitting, then reads
										// _card fields.
										strLine = strLine.substring(1);
										String[] vals = strLine.split("\\|");
										for (int i = 0; i < _card; i++) {
											double val = Double.parseDouble(vals[i]);
											if (Double.isNaN(val)) {
												val = -1;
												System.out.println("aki"+v+" "+i+" "+l);
											}											
											weights[v][i][l]=val;
										}
										v++;
									}
									in.close();
									// Leaves the outer read loop, because everything after the
									// marker has now been consumed.
									break;
								}
							}
						} else {
							System.out.println("Atencion: NO EXISTE " + file);
							// Marks the same 10-column block [10*l, 10*l+10) that parsed rows
							// would fill.
							for (int i = 0; i < res.length; i++) Arrays.fill(res[i], 10 * l, 10 * l + 10, -1);
							// These -1 weights are skipped when meanWeights averages over
							// datasets.
							for (int a = 0; a < _nann; a++) for (int i = 0; i < _card; i++) weights[a][i][l] = -1;
						}
					}
					//durante el run, los workers tienen pesos distintos. hay que sacar la media
					//los calculo para calcular la relevancia
					double[] rel=relevance(weights,_cons[co]);
					// Computes mean and sd over the classes' relevance values, where negative
					// values are skipped as in the other statistics.
					double mean = mean(rel);
					double sd = stddev(rel);
					// Each group is "mean,sd," followed by Arrays.toString(rel), such as "[1.2,
					// 0.9, ...]", which contains commas of its own.
					pw[_mesures.length + _card].print(pri+mean+","+sd+","+Arrays.toString(rel));
					for (int i = 0; i < _mesures.length; i++) {
						mean = mean(res[i]);
						sd = stddev(res[i]);
						if (!Double.isNaN(mean)) 
							pw[i].print(pri+mean+","+sd);
						else
							pw[i].print(pri+"?"+","+"?");
					}
					for (int i = 0; i < _card; i++) {
						 mean = mean(res[_mesures.length+i]);
						 sd = stddev(res[_mesures.length+i]);
						if (!Double.isNaN(mean)) 
							pw[_mesures.length+i].print(pri+mean+","+sd);
						else
							pw[_mesures.length+i].print(pri+"?"+","+"?");
					}	
					pri = ",";
				}
				// The +1 covers the relevance table.
				for (int i = 0; i < _card + _mesures.length+1; i++) {
					pw[i].println();
				}
			}
			for (int i = 0; i < _card + _mesures.length+1; i++) {
				fichero[i].close();
			}
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				if (null != fichero) {
					if (null != fichero) {
						for (int i = 0; i < _card + _mesures.length+1; i++) {
							fichero[i].close();
						}
					}
				}
			} catch (Exception e2) {
				System.out.println(e2);
			}
		}

	}

	/**
	 * For each annotator and class, averages the weight over dataset indices, skipping -1 entries.
	 * The result is indexed [annotator][class].
	 */
	private static double[][] meanWeights(double[][][] we) {
		double[][] nwe= new double[we.length][we[0].length];
		for (int i=0; i<nwe.length;i++)
			for (int j=0; j<nwe[i].length;j++)				
				nwe[i][j]=mean(we[i][j]);
		return nwe;
	}

	/**
	 * For class j, the "positive" group is the cons annotators starting at index j, wrapping
	 * modulo the annotator count. Relevance is the ratio of that group's average mean weight to
	 * the average of the other annotators.
	 */
	private static double[] relevance(double[][][] enwe, int cons) {
		double[][] we = meanWeights(enwe);//durante el run, los workers tienen pesos distintos. hay que sacar la media
		double[] rel= new double[we[0].length];
		for (int j=0; j<we[0].length;j++)
		{
			//puedo supones que cada worker tiene un peso distinto inicialmente (porque sino mal)
			double tot=0;
			for (int i=0; i<we.length; i++)
				tot+=we[i][j];
			double pos=0;
			double neg=0;
			//si tengo que acertar..
			// caso de consenso maximo: habria que ver cuales son los que han acertado y cuales los negativos
			// caso de consenso por todos: habria que ver porque valor del consenso maximo se esta
			
			//usando los valores de la relevancia no normalizada que habia puesto...
			for (int i=j; i<j+cons; i++)
				pos+=we[i%we.length][j];
			neg=tot-pos;
			// Equals (pos/cons)/(neg/(n-cons)). With n=10, cons=2, pos=1.2 and tot=5.2, neg is 4.0
			// and rel is 1.2·8/(4.0·2) = 1.2.
			rel[j]=(pos*(we.length-cons))/(neg*cons);
		}
		return rel;
	}

	private static double mean(double[] r) {
		double res = 0;
		int count = 0;
		for (int i = 0; i < r.length; i++)
			if (r[i] >= 0) {
				res += r[i];
				count++;
			}
		if (count == 0)
			return Double.NaN;
		return res / count;
	}

	/**
	 * Computes the population standard deviation over entries >= 0 and returns NaN when there are
	 * none.
	 */
	private static double stddev(double[] r) {
		double mean = mean(r);
		double res = 0;
		int count = 0;
		for (int i = 0; i < r.length; i++)
			if (r[i] >= 0) {
				res += (r[i] - mean) * (r[i] - mean);
				count++;
			}
		if (count == 0)
			return Double.NaN;
		return Math.sqrt(res / count);
	}

	/**
	 * Uses truncating integer division and returns 0 when no entry is non-negative.
	 */
	private static long mean(long[] r) {
		long res = 0;
		int count = 0;
		for (int i = 0; i < r.length; i++)
			if (r[i] >= 0) {
				res += r[i];
				count++;
			}
		if (count == 0)
			return 0;
		return res / count;
	}

	/**
	 * Sums squared deviations from the truncated mean as a long, then divides as a double.
	 */
	private static double stddev(long[] r) {
		long mean = mean(r);
		long res = 0;
		int count = 0;
		for (int i = 0; i < r.length; i++)
			if (r[i] >= 0) {
				res += (r[i] - mean) * (r[i] - mean);
				count++;
			}
		if (count == 0)
			return 0;
		return Math.sqrt((double) res / count);
	}

	/**
	 * Returns false only for an existing file that has a line starting with "[--]", ignoring case.
	 */
	private static boolean incompleto(String name) throws FileNotFoundException, IOException {
		File archivo = new File(name);
		if (!archivo.exists())
			return true;
		FileReader fr = new FileReader(archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea;
		while ((linea = br.readLine()) != null)
			if (linea.length() >= 4 && linea.substring(0, 4).compareToIgnoreCase("[--]") == 0) {
				br.close();
				return false;
			}
		br.close();
		return true;
	}

}
