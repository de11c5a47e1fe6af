/*
 * Evaluates a Bayesian network classifier trained with ICMILlpMCEM on one dataset and writes
 * accuracy and timing to a .resout file. main sets defaults, reads flag/value pairs and loads the
 * data. It then removes and discretizes the attributes that the .frmt file lists (read via
 * getVarsTo), picks a bag splitter from _mi, and runs _rep repetitions of _kCV-fold
 * cross-validation. Each repetition writes one "[nn]accuracy|millis" line, and a final "[--]" line
 * holds the mean and population deviation of both, the format CreateTablesMusicant parses.
 */
package BraveVex;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.bagsplit.ICBagSplitterQBin;
import selnevo.bagsplit.ICBagSplitterQMatrixFreq;
import selnevo.bagsplit.ICBagSplitterQTriA;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.evaluation.supervised.ICClassifierEvaluator;
import selnevo.evaluation.supervised.ICMILlpSDClassifierEvaluator;
import selnevo.evaluation.supervised.ICMILlpSDContVarsClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.filtering.discretization.ICFreqDiscretizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class MILlpQuadrianto {
	static String _models[] = { "NB", "TAN", "KDB" };
	static String _mis[] = { "2", "3A", "3B", "2O", "3O" };

	static int _model = 0;
	static int _mi = 0;

	static int _kCV = 10;
	static int _k = 2;
	static int _rep = 10;
	static int _bin = 100;
	static int _samp = 1000;
	static ICDataMILlp _data;

	static String _path = "/Users/user/Desktop/comparaciones/quadrianto/";
	static String _dataset;
	static String _format;
	static String _out;
	static int _cindex[] = { 10 };

	static int _maxIt = 200;
	static int _maxParamIt = 200;
	static double _threshold = 1e-4;

	public static void main(String args[]) throws ICParserException,
			ICParameterException {
		// An odd count is only reported; parsing still runs, and a flag at the end with no value
		// throws ArrayIndexOutOfBoundsException out of main.
		if (args.length % 2 > 0) {
			System.err.println("Error: wrong parameters.");
		}

		// These defaults override the static initializers: dataset splice, class index 60, 10000
		// burn-in and samples, KDB, and strategy "2O".
		String nom = "splice";
		_path = _path + nom + "/";
		_dataset = nom + ".arff";
		_format = nom + ".frmt";
		_cindex[0] = 60;
		_bin = 10000;
		_samp = 10000;
		_model = 2;
		_mi = 3;

		for (int i = 0; i < args.length; i++) {
			// Each recognized flag consumes the next argument. Invalid values only print an error:
			// an unknown name keeps the previous choice, and a -bin or -samp below 100 or a
			// negative -c is still stored.
			if (args[i].compareToIgnoreCase("-m") == 0) {
				i++;
				if (args[i].compareToIgnoreCase("nb") == 0) {
					_model = 0;
				} else if (args[i].compareToIgnoreCase("tan") == 0) {
					_model = 1;
				} else if (args[i].compareToIgnoreCase("kdb") == 0) {
					_model = 2;
				} else {
					System.err.println("Error: unknown Bayesian classifier.");
				}
			}

			else if (args[i].compareToIgnoreCase("-mi") == 0) {
				i++;
				if (args[i].compareToIgnoreCase("2") == 0) {
					_mi = 0;
				} else if (args[i].compareToIgnoreCase("3A") == 0) {
					_mi = 1;
				} else if (args[i].compareToIgnoreCase("3B") == 0) {
					_mi = 2;
				} else if (args[i].compareToIgnoreCase("2O") == 0) {
					_mi = 3;
				} else if (args[i].compareToIgnoreCase("3O") == 0) {
					_mi = 4;
				} else {
					System.err.println("Error: division strategy.");
				}
			}

			else if (args[i].compareToIgnoreCase("-bin") == 0) {
				i++;
				_bin = Integer.parseInt(args[i]);
				if (_bin < 100) {
					System.err.println("Error: invalid burn-in value.");
				}
			}

			else if (args[i].compareToIgnoreCase("-samp") == 0) {
				i++;
				_samp = Integer.parseInt(args[i]);
				if (_samp < 100) {
					System.err.println("Error: invalid number of samples.");
				}
			}

			else if (args[i].compareToIgnoreCase("-d") == 0) {
				_dataset = new StringBuilder().append(args[++i]).append(".arff")
						.toString();
				_format = args[i] + ".frmt";
				// Replaces the last directory of _path with the dataset name, e.g. "-d bcw" turns
				// ".../quadrianto/splice/" into ".../quadrianto/bcw/", since File drops the
				// trailing slash before getParent.
				_path = new File(_path).getParent() + "/" + args[i] + "/";
			}

			else if (args[i].compareToIgnoreCase("-c") == 0) {
				_cindex[0] = Integer.parseInt(args[++i]);
				if (_cindex[0] < 0)
					System.err.println("Error: invalid class index.");
			}

			else {
				System.err.println("Error: wrong parameters.");
			}
		}
		// With the defaults this is "KDB_2O.resout" in the dataset directory.
		_out = _models[_model] + "_" + _mis[_mi] + ".resout";
		FileWriter fichero = null;
		PrintWriter pw = null;

		try {
			fichero = new FileWriter(_path + _out);
			pw = new PrintWriter(fichero);
			System.out.println(_path + _dataset);
			System.out.println(" ------> MILlp " + _models[_model] + "_"
					+ _mis[_mi]);
			_data = new ICDataMILlp((_path + _dataset), _cindex);

			ICBNC classifier;
			if (_model == 0) {
				classifier = new ICNaiveBayes();
			} else if (_model == 1) {
				classifier = new ICTAN();
			} else {
				classifier = new ICkDB(_k);
			}

			ICMILlpEM em = new ICMILlpMCEM(classifier, _threshold, _maxIt,
					_maxParamIt, _bin, _samp);

			// Attributes are removed from _data before the discretizer is built on it below.
			int toDel[] = getVarsTo(_path + _format, "[delet]");
			if (toDel != null) {
				_data.removeAttributes(toDel);
			}

			ICFreqDiscretizer discr = null;
			int toDiscr[] = getVarsTo(_path + _format, "[discr]");
			if (toDiscr != null) {
				discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
			}

			ICBagSplitter split = null;
			if (_mi == 0) {
				split = new ICBagSplitterQBin(0.0);
			} else if (_mi == 1) {
				double[] vals = { 0, 1, 2 };
				split = new ICBagSplitterQTriA(vals);
			} else if (_mi == 2) {
				double[] vals = { 0, 1, 2 };
				double freqs[][] = { { 0.4, 0.1, 0.5 }, { 0.2, 0.2, 0.6 },
						{ 0.2, 0.1, 0.7 } };
				split = new ICBagSplitterQMatrixFreq(vals, freqs, 3);
			} else if (_mi == 3) {
				double[] vals = { 0, 1 };
				double freqs[][] = {
						{ 0.25, 0.15, 0.05, 0.05, 0.05, 0.05, 0.05, 0.35 },
						{ 0.1, 0.1, 0.2, 0.1, 0, 0.05, 0.15, 0.3 } };
				split = new ICBagSplitterQMatrixFreq(vals, freqs, 8);
			} else if (_mi == 4) {
				double[] vals = { 0, 1, 2 };
				double freqs[][] = { { 0.3, 0.1, 0.05, 0.05, 0, 0.5 },
						{ 0.1, 0.1, 0, 0.2, 0.05, 0.55 },
						{ 0, 0.2, 0.05, 0.05, 0.1, 0.6 } };
				split = new ICBagSplitterQMatrixFreq(vals, freqs, 6);
			}

			double res[] = new double[_rep];
			long times[] = new long[_rep];
			for (int i = 0; i < _rep; i++) {
				long IniTime = System.currentTimeMillis();

				ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true,
						new ICDataMILlp(_data));
				ICClassifierEvaluator eval = null;
				// The ContVars evaluator, which also receives the discretizer, is used only when
				// the .frmt file has a [discr] line.
				if (discr == null) {
					eval = new ICMILlpSDClassifierEvaluator(kfold.getData(),
							em, kfold, split, 0);
				} else {
					eval = new ICMILlpSDContVarsClassifierEvaluator(
							kfold.getData(), em, kfold, discr, split, 0);
				}
				eval.evaluate();
				res[i] = eval.accuracy() * 100;
				times[i] = System.currentTimeMillis() - IniTime;

				// Labels are zero-padded to two digits: i = 0 gives "[01]", i = 9 gives "[10]".
				if (i < 9) {
					pw.print("[0" + (i + 1) + "]");
				} else {
					pw.print("[" + (i + 1) + "]");
				}
				pw.println(res[i] + "|" + times[i]);
			}
			pw.println("[--]" + mean(res) + "|" + stddev(res) + "|"
					+ mean(times) + "|" + stddev(times));
			Date act = new Date(System.currentTimeMillis());
			System.out.println(" - " + _dataset + " - " + _out + " : "
					+ act.toString());
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				if (null != fichero)
					fichero.close();
			} catch (Exception e2) {
				System.out.println(e2);
			}
		}
	}

	/**
	 * Returns the comma-separated integers after the first line whose first seven characters match
	 * clave ignoring case, e.g. "[discr]0,3,5" gives {0, 3, 5}. It returns null when the file or
	 * such a line is absent. Both keys used are exactly seven characters, and spaces in the list
	 * make parseInt throw.
	 */
	private static int[] getVarsTo(String file, String clave)
			throws FileNotFoundException, IOException {
		File archivo = new File(file);
		if (!archivo.exists())
			return null;

		FileReader fr = new FileReader(archivo);
		BufferedReader br = new BufferedReader(fr);
		String linea;
		int res[] = null;
		while ((linea = br.readLine()) != null) {
			if (linea.length() >= 7
					&& linea.substring(0, 7).compareToIgnoreCase(clave) == 0) {
				String lista[] = linea.substring(7).split(",");
				res = new int[lista.length];
				for (int i = 0; i < res.length; i++) {
					res[i] = Integer.parseInt(lista[i]);
				}
				break;
			}
		}
		fr.close();
		return res;
	}

	private static double mean(double[] r) {
		double res = 0.0;
		for (int i = 0; i < r.length; i++) {
			res += r[i];
		}

		// An empty array gives NaN (0.0 / 0).
		return res / r.length;
	}

	private static double stddev(double[] r) {
		double mean = mean(r);
		double res = 0.0;
		for (int i = 0; i < r.length; i++) {
			res += (r[i] - mean) * (r[i] - mean);
		}

		// Population deviation: divides by n, not n - 1.
		return Math.sqrt(res / r.length);
	}

	private static long mean(long[] r) {
		long res = 0;
		for (int i = 0; i < r.length; i++) {
			res += r[i];
		}

		// Integer division truncates, e.g. {3, 4} gives 3; an empty array throws
		// ArithmeticException.
		return res / r.length;
	}

	private static long stddev(long[] r) {
		long mean = mean(r);
		long res = 0;
		for (int i = 0; i < r.length; i++) {
			res += (r[i] - mean) * (r[i] - mean);
		}

		// res / r.length is integer division before the square root. For {3, 4} the mean is 3, the
		// squares sum to 1, 1 / 2 = 0, and the deviation is 0.
		return (long) Math.sqrt(res / r.length);
	}
}
