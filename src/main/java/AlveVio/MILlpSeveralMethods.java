/*
 * Runs a command-line experiment for multiple-instance learning from label proportions. It parses
 * options into static fields, loads a dataset, and builds a Bayesian classifier wrapped in one of
 * three EM variants. Attributes named in a companion format file may be deleted or discretized
 * before evaluation. It then repeats k-fold cross validation r times and writes each repetition's
 * accuracy, plus their mean and standard deviation, to the console and to an output file. The
 * static fields are shared state: argument parsing must finish before anything reads them, and
 * error() ends the process.
 */
package AlveVio;

import selnevo.bagsplit.ICBagSplitterConstantEntropy;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.classification.millp.ICMILlpNPEM;
import selnevo.classification.millp.ICMILlpPEM;
import selnevo.classification.millp.ICMILlpPpMCEM;
import selnevo.classification.supervised.ICBNC;
import selnevo.classification.supervised.ICNaiveBayes;
import selnevo.classification.supervised.ICTAN;
import selnevo.classification.supervised.ICkDB;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.evaluation.supervised.ICMILlpSDClassifierEvaluator;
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

public class MILlpSeveralMethods 
{
    /**
     * Dataset loaded once in main; each repetition builds its own ICDataMILlp from it rather than
     * handing this object to the folds.
     */
    static ICDataMILlp _data;
    
    /**
     * Display names indexed by _model and _method, read only by printDates; their order must match
     * the numeric codes set during parsing.
     */
    static String[] _models = {"NB", "TAN", "KDB"};
    static String[] _methods = {"NPEM", "PEM", "MCEM"};
    /**
     * Joined to file names by plain concatenation, so it must end with a separator: with -path
     * /tmp/exp/ and -in d, the dataset read is /tmp/exp/d.arff.
     */
    static String _path = "/Users/user1/Work/Estudios/Doctorado/Articulos/2012_MIL-LP/111114/KDB_1000_2/0/";
    static String _dataset = "dataset_size_1000_1.arff";
    static String _format = "dataset_size_1000_1.frmt";
    static String _out = "output.txt";
    
    static int _model = 0; //0->NB 1->TAN 2->KDB
    static int _method = 2; //0->NPEM 1->PEM 2->MCEM
    /**
     * Dependence parameter passed to ICkDB; no option sets it, because -k sets the number of folds
     * instead.
     */
    static int _k = 2;
    
    /**
     * Bag size handed to the bag splitter; parsing rejects values below 2.
     */
    static int _mi = 20;
    static double _entropy = 0.7;
    /**
     * One-element array because ICDataMILlp takes an array of class indices; -c overwrites element
     * 0 only.
     */
    static int[] _cindex = {30};
    static int _kCV = 5;
    static int _rep = 10;
    
    /**
     * Burn-in and sample counts reach only the MCEM variant and are ignored by NPEM and PEM.
     */
    static int _burnIn = 1000;
    static int _samples = 10000;
    
    /**
     * Structural and parametric iteration limits and the convergence threshold go to every EM
     * variant.
     */
    static int _maxIt = 200;
    static int _maxParamIt = 200;
    static double _threshold = 0.001;
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws ICParserException, ICParameterException 
    {
        //para guardar el fichero
        FileWriter fichero = null;
        PrintWriter pw = null;
        
        double resLLP[];
        
        // Each option consumes the following token through i++, so values are read in pairs; a
        // non-numeric value makes parseInt or parseDouble throw outside the try block, and that
        // exception leaves main.
        for(int i=0; i<args.length; i++)
        {
            // compareToIgnoreCase returning 0 means a case-insensitive match, so -MD and -md
            // behave the same.
            if(args[i].compareToIgnoreCase("-md")==0)
            {
                i++;
                
                if(args[i].compareToIgnoreCase("nb")==0)
                    _model=0;
                else if(args[i].compareToIgnoreCase("tan") == 0)
                    _model=1;
                else if(args[i].compareToIgnoreCase("kdb") == 0)
                    _model=2;
                else
                    error("Invalid Bayesian classifier.");
            }
            else if(args[i].compareToIgnoreCase("-mt")==0)
            {
                i++;
                
                if(args[i].compareToIgnoreCase("npem")==0)
                    _method = 0;
                else if(args[i].compareToIgnoreCase("pem")==0)
                    _method = 1;
                else if(args[i].compareToIgnoreCase("mcem")==0)
                    _method = 2;
                else
                    error("Unknown method.");
                
            }
            else if(args[i].compareToIgnoreCase("-mi")==0)
            {
                i++;
                _mi = Integer.parseInt(args[i]);
                
                if(_mi<2)
                {
                    // error() prints the usage text and exits, so an invalid value stops the run
                    // before any file is opened.
                    error("Invalid number of bag size.");
                }
            }
            else if(args[i].compareToIgnoreCase("-ent")==0)
            {
                i++;
                _entropy = Double.parseDouble(args[i]);
                
                if(_entropy<0 || _entropy>1)
                {
                    error("Invalid entropy.");
                }
            }
            else if(args[i].compareToIgnoreCase("-c")==0)
            {
                i++;
                _cindex[0] = Integer.parseInt(args[i]);
                
                if(_cindex[0]<0)
                {
                    error("Invalid class index.");
                }
            }
            else if(args[i].compareToIgnoreCase("-in")==0)
            {
                i++;
                // -in takes a base name from which both the data file and the format file are
                // derived; for example, -in d gives d.arff and d.frmt.
                _dataset = args[i]+".arff";
                
                _format = args[i]+".frmt";
            }
            else if(args[i].compareToIgnoreCase("-out")==0)
            {
                i++;
                _out = args[i];
            }
            else if(args[i].compareToIgnoreCase("-path")==0)
            {
                i++;
                _path = args[i];
            }
            else if(args[i].compareToIgnoreCase("-k")==0)
            {
                i++;
                _kCV = Integer.parseInt(args[i]);
                
                // Only negative values are rejected, so zero folds passes this check.
                if(_kCV<0)
                {
                    error("Invalid number of folds (k) for CV.");
                }
            }
            else if(args[i].compareToIgnoreCase("-r")==0)
            {
                i++;
                _rep = Integer.parseInt(args[i]);
                
                if(_rep<0)
                {
                    error("Invalid number of repetitions.");
                }
            }
            else if(args[i].compareToIgnoreCase("-maxItS")==0)
            {
                i++;
                _maxIt = Integer.parseInt(args[i]);
                
                if(_maxIt<0)
                {
                    error("Invalid maximum number of iterations for Structural convergence.");
                }
            }
            else if(args[i].compareToIgnoreCase("-maxItP")==0)
            {
                i++;
                _maxParamIt = Integer.parseInt(args[i]);
                
                if(_maxParamIt<0)
                {
                    error("Invalid maximum number of iterations for Parametric convergence.");
                }
            }
            else if(args[i].compareToIgnoreCase("-th")==0)
            {
                i++;
                _threshold = Double.parseDouble(args[i]);
                
                if(_threshold<0 || _threshold>1)
                {
                    error("Invalid threshold for parametric convergence.");
                }
            }
            else if(args[i].compareToIgnoreCase("-burnin")==0)
            {
                i++;
                _burnIn = Integer.parseInt(args[i]);
                
                if(_burnIn<0)
                {
                    error("Invalid burn-in for MCMC.");
                }
            }
            else if(args[i].compareToIgnoreCase("-samples")==0)
            {
                i++;
                _samples = Integer.parseInt(args[i]);
                
                if(_samples<0)
                {
                    error("Invalid number of samples for MCMC.");
                }
            }
            else
            {
                error("Unknown parameter: "+args[i]);
            }
        }

        // Start time, printed as Init and later subtracted from the current time to get the total
        // run time in milliseconds.
        Date act = new Date(System.currentTimeMillis());

        try
        {
            // The output file is opened first; FileWriter truncates an existing file of the same
            // name.
            fichero = new FileWriter(_path + _out);
            pw = new PrintWriter(fichero);
            
            _data = new ICDataMILlp(_path + _dataset, _cindex);
            ICBNC classifier;
            // Any code other than 0 or 1 selects kDB; parsing only ever produces 0, 1 or 2.
            if(_model==0)
            {
                classifier = new ICNaiveBayes();
            }
            else if(_model==1)
            {
                classifier = new ICTAN();
            }
            else
            {
                classifier = new ICkDB(_k);
            }
            // NPEM is the default and is replaced when the method code is 1 or 2; every variant
            // receives the same classifier instance.
            ICMILlpEM em = new ICMILlpNPEM(classifier, _threshold, _maxIt, _maxParamIt);
            if(_method==1)
            {
                em = new ICMILlpPEM(classifier, _threshold, _maxIt, _maxParamIt);
            }
            else if(_method==2)
            {
                em = new ICMILlpPpMCEM(classifier, _threshold, _maxIt, _maxParamIt, _burnIn, _samples, 1);
            }
            
            // Bags are formed with the chosen bag size and entropy; the same splitter is reused in
            // every repetition.
            ICBagSplitterConstantEntropy split = new ICBagSplitterConstantEntropy(0, _mi, _entropy); 
            
            // A missing format file or a missing [delet] line gives null, and no attributes are
            // removed; deletion runs on _data before any repetition copies it.
            int[] toDel = getVarsTo(_path+_format, "[delet]");                
            if(toDel!=null)
            {
                _data.removeAttributes(toDel);
            }
                
            ICFreqDiscretizer discr=null;
            // The discretizer is built only when the format file has a [discr] line listing
            // attribute indices.
            int[] toDiscr = getVarsTo(_path+_format, "[discr]");
            if(toDiscr!=null)
            {
                discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);
            }
            
            // One accuracy slot per repetition; with r = 0 the array is empty and the summary
            // statistics come out as NaN.
            resLLP = new double[_rep];
            
            // The summary of the parsed settings is printed before any result lines.
            printDates();
            System.out.println(" - Init: "+act.toString());
            System.out.println(" - Results: ");
            System.out.println("   [IT]Accuracy");
            
            // Every repetition creates a new ICDataMILlp from _data and a new KFold over it, so
            // each repetition starts from the same loaded dataset.
            for(int r=0; r<_rep; r++)
            {
                //hacemos la validacion cruzada
                ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
                
                //realizamos el experimento
                ICMILlpSDClassifierEvaluator eval = new ICMILlpSDClassifierEvaluator(kfold.getData(), em, kfold, split, 0);
                // evaluate() must run before accuracy() is read; the returned value is multiplied
                // by 100 for a percentage.
                eval.evaluate();
                resLLP[r] = eval.accuracy()*100;

                
                String aux = "";
                // Zero-pads the one-based repetition number to two digits: r=0 prints [01], and
                // r=9 prints [10].
                if(r<9)
                {
                    aux += "["+"0"+(r+1)+"]";
                }
                else
                {
                    aux += "["+(r+1)+"]";
                }
                aux += resLLP[r];
                System.out.println("   "+aux);
                pw.println(aux);
                
            }
            
            
            System.out.println();
            System.out.println("   [--]Mean accuracy|Std.Deviation");
            // Mean and population standard deviation of the per-repetition percentages, written in
            // the same bracketed style with [--] as the tag.
            String aux = "[--]"+mean(resLLP)+"|"+stddev(resLLP);
            System.out.println("   "+aux);
            pw.println(aux);
            
            long temps = System.currentTimeMillis() - act.getTime();
            act = new Date(System.currentTimeMillis());
            System.out.println(" - End: "+act.toString()+" -- Total: "+temps);

        }catch(Exception e){
            System.out.println(e);
        }finally{
            try{                    
                // fichero stays null only if opening <path><out> failed.
                if( null != fichero ){
                    fichero.close();
                }    
            }catch (Exception e2){ 
                System.out.println(e2);
            }
        }
    }
    
    /**
     * Sums the values and divides by their count; an empty array gives 0.0/0.0, which is NaN.
     */
    private static double mean(double[] r)
    {
        double res = 0;
        
        for(int i=0; i<r.length; i++)
        {
            res+=r[i];
        }
        res /= r.length;
        
        return res;
    }
    
    /**
     * Population standard deviation, dividing by n rather than n-1; for example, {80, 90} has mean
     * 85, squared deviations 25 + 25 = 50, 50/2 = 25, and sqrt gives 5.
     */
    private static double stddev(double[] r)
    {
        double res = 0;
        
        double mean = mean(r);
        
        for(int i=0; i<r.length; i++)
        {
            res+=(r[i]-mean)*(r[i]-mean);
        }
        res /= r.length;
        res = Math.sqrt(res);
        
        return res;
    }
    
    /**
     * Integer version: the division truncates, so {1, 2} gives 1, and an empty array throws
     * ArithmeticException from division by zero.
     */
    private static long mean(long[] r)
    {
        long res = 0;
        
        for(int i=0; i<r.length; i++)
        {
            res+=r[i];
        }
        res /= r.length;
        
        return res;
    }
    
    /**
     * Uses the truncated integer mean, sums the squared deviations in long arithmetic, and
     * truncates the square root back to long.
     */
    private static long stddev(long[] r)
    {
        long res = 0;
        
        long mean = mean(r);
        
        for(int i=0; i<r.length; i++)
        {
            res+=(r[i]-mean)*(r[i]-mean);
        }
        res /= r.length;
        res = (long)Math.sqrt(res);
        
        return res;
    }
    
     /**
      * Reads the static fields after parsing, so it shows the values actually used for the run.
      */
     private static void printDates()
    {
        System.out.println();
        System.out.println(" ----------------- SUMMARY -----------------");
        System.out.println();
        System.out.println("* Files:");
        System.out.println();
        // Strips the last five characters, the ".arff" suffix added by -in or present in the
        // default name, to show the base name.
        System.out.println(" -in   : "+_dataset.substring(0, _dataset.length()-5)+" (default: dataset)");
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
         // The MCMC section appears only when MCEM (code 2) is selected, since only that variant
         // uses these values.
         if(_method==2)
        {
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
     * Prints an ERROR header with the message, or a USE header when the message is empty, followed
     * by the full option list, and then exits with status 0 in both cases.
     */
    private static void error(String errorMsg)
    {
        System.out.println();
        if(!errorMsg.equals(""))
        {
            System.out.println(" ----------------- ERROR -----------------");
            System.out.println();
            System.out.println("Message: "+errorMsg);
            System.out.println();
        }
        else
        {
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
        System.exit(0);
    }
    
    /**
     * Returns the integer list from the first line of the file that starts with the given
     * seven-character key, or null when the file is absent or no line matches.
     */
    private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException
    {
        String linea;
        File archivo = new File(file);
        if(!archivo.exists())
        {
            return null;
        }
        
        //leemos el fichero
        FileReader fr = new FileReader(archivo);
        BufferedReader br = new BufferedReader(fr);
        
        int[] res = null;
        
        while((linea=br.readLine())!=null)
        {
            // The length check keeps substring from throwing on lines shorter than seven
            // characters; both keys used, [delet] and [discr], are exactly seven characters long.
            if(linea.length()>=7 && linea.substring(0, 7).compareToIgnoreCase(clave)==0)
            {
                // Everything after the key is split on commas: "[delet]3,5" yields {3, 5}, while
                // "3, 5" makes parseInt throw on the space.
                String[] lista = linea.substring(7).split(",");
                
                res = new int[lista.length];
                for(int i=0; i<res.length; i++)
                {
                    res[i] = Integer.parseInt(lista[i]);
                }
                
                // Stops at the first matching line, so a later line with the same key is never
                // read.
                break;
            }
        }
        fr.close();
        
        return res;
    }
}
