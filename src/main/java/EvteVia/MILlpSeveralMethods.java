/*
 * Runs repeated k-fold cross-validation of one learning-from-label-proportions method on a bagged
 * dataset and writes accuracy and time per repetition. main first reads option/value pairs into
 * the static settings, then loads the data, builds the Bayesian classifier and the EM variant
 * wrapped around it, and applies deletions and discretization listed in a side format file. Each
 * repetition builds fresh folds and an evaluator, times it and logs "[NN]accuracy|time". A final
 * "[--]" line holds means and standard deviations; that line is what the table builder reads back.
 * error prints usage and ends the process, so invalid options never reach the experiment.
 */
package EvteVia;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpMCEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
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

/*
 * Main class: runs r times k-fold CV of a MILlp method and writes accuracy and time results
 */

public class MILlpSeveralMethods {

    /**
     * Loaded once from the .arff file; attribute removal changes it in place, and every repetition
     * builds its folds from it.
     */
    static ICDataMILlp _data;

    // Bayesian classifier:
    static String[] _models = {"NB", "TAN" , "KDB"};
    /**
     * The order must match the -mt values 0 to 2 set in main, since printDates names the method by
     * indexing this array with _method.
     */
    static String[] _methods = {"NPEM", "PEM", "MCEM"};

    // Path:
    static String _path = "./";

    static String _dataset = "";
    static String _format = "";
    static String _out = "output.txt";

    // Datos:
    static int _model = 0,
               _method = 1,
               _k = 2,                        // tan-kdb
               _mi = 10;
    /**
     * Must lie in [0,1]; main rejects anything else.
     */
    static double _entropy = 0.25;



    /**
     * One-element array passed to the data loader; -c overwrites only element 0.
     */
    static int[] _cindex = {30};

    // Validation:
    static int _kCV = 5,
               _rep = 10;

    // Convergence:
    static int _burnIn = 100,
               _samples = 1000,
               _maxIt = 200,
               _maxParamIt = 200;
    /**
     * Must lie in [0,1]; passed to every EM variant together with the two iteration limits.
     */
    static double _threshold = 0.001;


    /**
     * Each option expects its value in the next argument, so the argument count must be even;
     * error never returns, so a bad value stops parsing at once.
     */
    public static void main(String[] args) throws  ICParserException, ICParameterException {



        if(args.length == 0){
            error("");
        }else if(args.length%2 > 0){
            error("Wrong parameters.");
        }else{
            // Every recognised option advances i once more to take its value; because the count is
            // even, that index always exists.
            for(int i = 0; i < args.length; i++){
                if(args[i].compareToIgnoreCase("-md") == 0){
                    i++;
                    if(args[i].compareToIgnoreCase("nb") == 0){
                        _model = 0;
                    }else if(args[i].compareToIgnoreCase("tan") == 0){
                         _model = 1;
                    }else if(args[i].compareToIgnoreCase("kdb") == 0){
                         _model = 2;
                    }else{
                        error("Invalid Bayesian classifier.");
                    }
                }else if(args[i].compareToIgnoreCase("-mt") == 0){
                    i++;
                    if(args[i].compareToIgnoreCase("npem") == 0){
                        _method = 0;
                    }else if(args[i].compareToIgnoreCase("pem") == 0){
                        _method = 1;
                    }else if(args[i].compareToIgnoreCase("mcem") == 0){
                         _method = 2;
                    }else{
                        error("Unknown method.");
                    }
                }else if(args[i].compareToIgnoreCase("-mi") == 0){
                    i++;
                    _mi = Integer.parseInt(args[i]);
                    if(_mi<2){
                        error("Invalid number of bag size.");
                    }
                }else if(args[i].compareToIgnoreCase("-ent") == 0){
                    i++;
                    _entropy = Double.parseDouble(args[i]);
                    if(_entropy<0 || _entropy>1){
                        error("Invalid entropy.");
                    }
                }else if(args[i].compareToIgnoreCase("-c") == 0){
                    _cindex[0] = Integer.parseInt(args[++i]);
                    if(_cindex[0]< 0){
                        error("Invalid class index.");
                    }
                }else if(args[i].compareToIgnoreCase("-in") == 0){
                    // One name sets both files: "-in iris" reads iris.arff and looks for iris.frmt
                    // for the delete and discretize lists.
                    _dataset = (args[++i] + ".arff");
                    _format = (args[i] + ".frmt");
                }else if(args[i].compareToIgnoreCase("-out") == 0){
                    _out = args[++i];
                }else if(args[i].compareToIgnoreCase("-path") == 0){
                    _path = args[++i];
                }else if(args[i].compareToIgnoreCase("-k") == 0){
                    _kCV = Integer.parseInt(args[++i]);
                    if(_kCV< 0){
                        error("Invalid number of folds (k) for CV.");
                    }
                }else if(args[i].compareToIgnoreCase("-r") == 0){
                    _rep = Integer.parseInt(args[++i]);
                    if(_rep< 0){
                        error("Invalid number of repetitions.");
                    }
                }else if(args[i].compareToIgnoreCase("-maxItS") == 0){
                    _maxIt = Integer.parseInt(args[++i]);
                    if(_maxIt < 0){
                        error("Invalid maximum number of iterations for Structural convergence.");
                    }
                }else if(args[i].compareToIgnoreCase("-maxItP") == 0){
                    _maxParamIt = Integer.parseInt(args[++i]);
                    if(_maxParamIt  < 0){
                        error("Invalid maximum number of iterations for Parametric convergence.");
                    }
                }else if(args[i].compareToIgnoreCase("-th") == 0){
                    _threshold = Double.parseDouble(args[++i]);
                    if(_threshold < 0 || _threshold>1){
                        error("Invalid threshold for parametric convergence.");
                    }
                }else if(args[i].compareToIgnoreCase("-burnin") == 0){
                    _burnIn = Integer.parseInt(args[++i]);
                    if(_burnIn  < 0){
                        error("Invalid burn-in for MCMC.");
                    }
                }else if(args[i].compareToIgnoreCase("-samples") == 0){
                    _samples = Integer.parseInt(args[++i]);
                    if(_samples  < 0){
                        error("Invalid number of samples for MCMC.");
                    }
                }else{
                    // Exits via error, so an unknown option also stops the run.
                    error("Unknown parameter: " + args[i]);
                }
            }
        }


        //Escribiendo en el fichero
        FileWriter fichero = null;
        PrintWriter pw = null;
        // Start time for the summary, taken before the output file is opened and the data loaded.
        Date act =  new Date(System.currentTimeMillis());

        try{

        	// The output file is created, and any earlier one truncated, before the dataset is
        	// read, so a failed load still leaves an empty file.
        	fichero = new FileWriter(_path + _out);
                pw = new PrintWriter(fichero);

                // Lecture of data
                _data = new ICDataMILlp(_path + _dataset, _cindex);

                // Initialization
                ICBNC classifier;
                    // Any _model other than 0 or 1 falls to kDB with the fixed _k of 2.
                    if(_model == 0){
                        classifier = new ICNaiveBayes();
                    }else if(_model == 1){
                        classifier = new ICTAN();
                    }else{
                        classifier = new ICkDB(_k);
                    }

                // NPEM is built first as the default and replaced for _method 1 or 2, so em is
                // never null.
                ICMILlpEM em = new ICMILlpNPEM(classifier, _threshold,_maxIt,_maxParamIt);

                if(_method == 1){
                    em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
                }else if(_method == 2){
                     em = new ICMILlpMCEM(classifier,  _threshold,  _maxIt,  _maxParamIt,  _burnIn,  _samples);
                }

                // Bag splitter set up with the bag size from -mi and the entropy from -ent.
                ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy);

                // Attributes are removed before the discretizer is built over _data, so the
                // discretizer sees the reduced dataset.
                int[] toDel = getVarsTo(_path+_format, "[delet]");
                    if(toDel != null){
                        _data.removeAttributes(  toDel);
                    }

                ICFreqDiscretizer discr = null;
                // A discretizer is made only if the format file lists "[discr]" variables; discr
                // being null later picks the evaluator without discretization.
                int[] toDiscr = getVarsTo(_path+_format, "[discr]");
                    if(toDiscr != null){
                        discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
                    }

                // One slot per repetition; the mean and deviation helpers divide by this length.
                double[] res = new double[_rep];
                long[] times = new long[_rep];
                // For each of the _rep-KFold
                // GENERATING KFOLDS:
                printDates();
                // Printed after the settings summary, so a run that fails while loading shows
                // neither.
                System.out.println(" - Init: "+act.toString());
                System.out.println(" - Results: ");
                System.out.println("   [IT]Accuracy|Time(in miliseconds)");
                // Each repetition reshuffles folds, so results differ between repetitions even
                // with the same settings.
                for(int r = 0; r < _rep ; r++){

                    long IniTime = System.currentTimeMillis();

                    // A new ICDataMILlp is built from _data for each repetition, and the folds
                    // come from it.
                    ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
                    ICClassifierEvaluator eval=null;

                    // The evaluator is chosen by whether discretization was requested; both
                    // receive the same folds, method and splitter.
                    if(discr==null){
                        eval = new ICMILlpSDClassifierEvaluator(kfold.getData(), em, kfold, split, 0);
                    }else{
                        eval = new ICMILlpSDContVarsClassifierEvaluator(kfold.getData(), em, kfold, discr, split, 0);
                    }
                    eval.evaluate();

                    // Accuracy is scaled to a percentage, e.g. 0.852 becomes 85.2.
                    res[r]=eval.accuracy()*100;

                    // Wall-clock time covers fold construction and evaluation, in milliseconds.
                    times[r]=System.currentTimeMillis()-IniTime;

                    String aux="";
                    // Zero-pads single-digit labels: r=2 gives "[03]", r=9 gives "[10]".
                    if(r<9){
                        aux=aux+"[0"+(r+1)+"]";
                    }else{
                        aux=aux+"["+(r+1)+"]";
                    }
                    // E.g. "[03]85.2|1234"; the same line goes to the console and to the file.
                    aux=aux+res[r]+"|"+times[r];
                    System.out.println("   "+aux);
                    pw.println(aux);

                }
                System.out.println();
                System.out.println("   [--]Mean accuracy|Std.Deviation (Accuracy)|Mean time(in miliseconds)|Std.Deviation (Time)");
                // Fields are mean accuracy, its deviation, mean time and its deviation, split by
                // "|"; readers take field 0 as the accuracy.
                String aux = "[--]"+mean(res)+"|"+stddev(res)+"|"+mean(times)+"|"+stddev(times);
                System.out.println("   "+aux);
                pw.println(aux);

                act =  new Date(System.currentTimeMillis());
                System.out.println(" - End: "+act.toString());

        }catch(Exception e){
            // Any failure, including a malformed format file, is only printed; the finally block
            // still closes the output.
            System.out.println(e);
        }finally{
           // Cierra los fichero.
           try{
              // pw writes through fichero, so closing fichero ends the output file.
              if( null != fichero ) {
                 fichero.close();
              }
           }catch (Exception e2){
              System.out.println(e2);
           }
        }

	}

    /**
     * Plain average over all entries; with _rep 0 this is 0.0/0, i.e. NaN.
     */
    private static double mean(double[] r){
        double res=0;
        for (int i=0; i<r.length; i++){
            res+=r[i];
        }
        return res/r.length;
    }

    /**
     * Population deviation, dividing by n, not n-1: {80, 90} gives mean 85 and sqrt(50/2) = 5.
     */
    private static double stddev(double[] r){
        double mean=mean(r)     ;
        double res=0;
        for (int i=0; i<r.length; i++){
            res+=(r[i]-mean)*(r[i]-mean);
        }
        return Math.sqrt(res/r.length);
    }

    /**
     * Integer average truncates, e.g. {100, 201} gives 150; an empty array throws
     * ArithmeticException from the division by zero.
     */
    private static long mean(long[] r){
        long res=0;
        for (int i=0; i<r.length; i++){
            res+=r[i];
        }
        return res/r.length;
    }

    /**
     * The sum of squares is divided in integer arithmetic before the root, and the root is
     * truncated: {100, 200} gives sqrt(5000/2) = 50.
     */
    private static long stddev(long[] r){
        long mean=mean(r);
        long res=0;
        for (int i=0; i<r.length; i++){
            res+=(r[i]-mean)*(r[i]-mean);
        }
        return (long)Math.sqrt(res/r.length);
    }

    /**
     * Echoes every setting with its default next to it; the MCEM block is shown only when that
     * method is chosen.
     */
    private static void printDates(){

        System.out.println();
        System.out.println(" ----------------- SUMMARY -----------------");
        System.out.println();
        System.out.println("* Files:");
        System.out.println();
        // Strips the five characters of the ".arff" suffix that -in appended, showing the name as
        // typed.
        System.out.println(" -in   : "+_dataset.substring(0,_dataset.length()-5)+" (default: dataset)");
        System.out.println();
        System.out.println(" -out  : "+_out+" (default: output.txt)");
        System.out.println();
        System.out.println(" -path : "+_path+" (default: ./)");
        System.out.println();
        System.out.println(" -c    : "+_cindex[0]+" (default: 30)");
        System.out.println();
        System.out.println();
        System.out.println("* Method: ");
        System.out.println();
        System.out.println(" -mt  : "+_methods[_method]+" (default: PEM)");
        System.out.println();
        System.out.println(" -md  : "+_models[_model]+" (default: NB)");
        System.out.println();
        System.out.println(" -mi  : "+_mi+" (default: 10)");
        System.out.println();
        System.out.println(" -ent : "+_entropy+" (default: 0.25)");
        System.out.println();
        System.out.println();
        System.out.println("* Structural EM convergence:");
        System.out.println();
        System.out.println(" -maxItS : "+_maxIt+" (default: 200)");
        System.out.println();
        System.out.println(" -maxItP : "+_maxParamIt+" (default: 200)");
        System.out.println();
        System.out.println(" -th     : "+_threshold+" (default: 0.001)");
        System.out.println();
        System.out.println();
        System.out.println("* Validation, r times k-fold CV:");
        System.out.println();
        System.out.println(" -k : "+_kCV+" (default: 5)");
        System.out.println();
        System.out.println(" -r : "+_rep+" (default 10)");
        System.out.println();

        if(_method==2){
            System.out.println();
            System.out.println("* Parameters of MCEM:");
            System.out.println();
            System.out.println(" -burnin  : "+_burnIn+" (default 100)");
            System.out.println();
            System.out.println(" -samples : "+_samples+" (default 1000)");
        }



        System.out.println();

        System.out.println(" -----------------------------------------");

        System.out.println();

    }

    /**
     * An empty message prints the plain usage header, used when no arguments are given; otherwise
     * the message is shown under an error header.
     */
    private static void error(String errorMsg){
        System.out.println();
        if(!errorMsg.equals("")){
            System.out.println(" ----------------- ERROR -----------------");
            System.out.println();
            System.out.println("Message: "+errorMsg);
            System.out.println();
        }else{
            System.out.println(" ------------------ USE ------------------");
            System.out.println();
        }
	System.out.println("How to use: ");
	System.out.println();
	System.out.println(" > java -jar PEMmillp.jar [options] -in dataset -c 30");
	System.out.println();
	System.out.println("Options:");
	System.out.println();
	System.out.println("* Files:");
	System.out.println();
	System.out.println(" -in   : File name of the input dataset. Eg. usage: -in dataset");
	System.out.println();
	System.out.println(" -out  : Output file name. Eg. usage: -out output.txt");
	System.out.println();
	System.out.println(" -path : Path to the input file. Eg. usage: -path /home/example/experiments/");
	System.out.println();
	System.out.println(" -c    : Class index (integer). Index of the class variable (index of the first variable: 0). Eg. usage: -c 15");
	System.out.println();

        System.out.println();
	System.out.println("* Method: ");
	System.out.println();
	System.out.println(" -mt  : Version of the method. Eg. usage: -mt PEM");
	System.out.println("        PEM  : Probabilistic version.");
	System.out.println("        NPEM : Non probabilistic version.");
	System.out.println("        MCEM : MCMC-based version.");
	System.out.println();
	System.out.println(" -md  : Bayesian Network model or classifier. Eg. usage: -md NB");
	System.out.println("        NB  : Naive Bayes classifier");
	System.out.println("        TAN : Tree-augmented naive Bayes classifier");
	System.out.println("        KDB : k-dependence Bayesian classifier (k=2)");
	System.out.println();
	System.out.println(" -mi  : Bag size (integer). Number of instances per bag. Eg. usage: -mi 10");
	System.out.println();
	System.out.println(" -ent : Entropy (real [0,1]). Measure of the distribution of labels in the bags. Eg. usage: -ent 0.25");
	System.out.println();

        System.out.println();
	System.out.println("* Structural EM convergence:");
	System.out.println();
	System.out.println(" -maxItS : Maximum number of iterations for Structural convergence (integer). Eg. usage: -maxItS 200");
	System.out.println();
	System.out.println(" -maxItP : Maximum number of iterations for Parametric convergence (integer). Eg. usage: -maxItP 200");
	System.out.println();
	System.out.println(" -th     : Entropy (real [0,1]). threshold for parametric convergence. Eg. usage: -th 0.001");
	System.out.println();

        System.out.println();
	System.out.println("* Validation, r times k-fold CV:");
	System.out.println();
	System.out.println(" -k : Number of folds for Cross Validation (integer). Eg. usage: -k 5");
	System.out.println();
	System.out.println(" -r : Number of repetitions of k-fold Cross Validation (integer). Eg. usage: -r 10");
	System.out.println();

        System.out.println();
	System.out.println("* Parameters of MCEM:");
	System.out.println();
	System.out.println(" -burnin  : Number of samples for burn-in in MCMC (integer). Eg. usage: -burnin 100");
	System.out.println();
	System.out.println(" -samples : Number of samples for missing data estimation in MCMC (integer). Eg. usage: -samples 1000");

	System.out.println();

        System.out.println(" -----------------------------------------");

        System.out.println();

        // Ends the process with status 0 even on errors, so callers cannot tell a bad option from
        // a usage request by the exit code.
        System.exit(0);
    }

    /**
     * Returns the comma-separated integers on the first line whose first seven characters equal
     * clave, ignoring case, e.g. "[delet]3,5" gives {3, 5}. Returns null if the file is missing or
     * no line matches.
     */
    private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException{

        File archivo = new File (file);
        
        // A missing format file is allowed and means nothing to delete or discretize.
        if(!archivo.exists()){
            return null;
        }

        FileReader fr = new FileReader (archivo);
        BufferedReader br = new BufferedReader(fr);

        String linea;
        String[] lista;
        int[] res=null;

        while((linea=br.readLine())!=null)
            if (linea.length()>=7 && linea.substring(0,7).compareToIgnoreCase(clave)==0){
                // The values must be plain integers with no spaces, since Integer.parseInt throws
                // on " 5".
                lista=linea.substring(7).split(",");
                res=new int[lista.length];
                for (int i=0; i<res.length; i++)
                    res[i]=Integer.parseInt(lista[i]);
            // Only the first matching line is used; later lines with the same key are ignored.
            break;
            }

        fr.close();

        return res;
    }





}
