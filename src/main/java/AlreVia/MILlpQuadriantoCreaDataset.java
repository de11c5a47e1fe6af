/*
 * Writes the train and test ARFF files for every cross-validation fold of one dataset. The dataset
 * name and class column come from the first two arguments. main loads the data, picks a bag
 * splitter from _mi, and applies the .frmt deletions and discretization found through getVarsTo.
 * For each fold it then filters out the train and test bags, discretizes both parts against the
 * train part, splits and converts the train part, and saves both.
 */
package AlreVia;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.bagsplit.ICBagSplitterQBin;
import selnevo.bagsplit.ICBagSplitterQMatrixFreq;
import selnevo.bagsplit.ICBagSplitterQTriA;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICMILlpKFold;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.filtering.ICDataFilter;
import selnevo.filtering.bags.ICFilterBags;
import selnevo.filtering.discretization.ICFreqDiscretizer;
import selnevo.parsers.ICArffParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class MILlpQuadriantoCreaDataset {
    static int _mi = 0;
    static int _kCV = 10;
    static ICDataMILlp _data;
    
    /**
     * main appends the dataset name, so each dataset's input and fold files share one folder.
     */
    static String _path = "/Users/user/Desktop/comparaciones/quadrianto/";
    static String _dataset;
    static String _format;
    static String _out;
    static int[] _cindex = {10};
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws ICParserException, ICParameterException {
        
        //parse arguments
        if (args.length%2>0) System.err.println("Error: wrong parameters.");
        
        // args[0] and args[1] are read directly, so fewer than two arguments throws
        // ArrayIndexOutOfBoundsException before the try block. Example: arguments wdbc 60 read
        // wdbc/wdbc.arff with class column 60.
        String nom = args[0];
        _path=_path+nom+"/";
        _dataset=nom+".arff";        
        _format=nom+".frmt";
        _out="data.arff";
        
        _cindex[0] = Integer.parseInt(args[1]);
        // Fixed at 0, so only the QBin branch runs. Values 1 to 4 select the other splitters, and
        // any other value leaves split null, which skips the split step.
        _mi = 0;
        //////Output files//////
        FileWriter fichtr = null;
        FileWriter fichte = null;
        try {             
              _data = new ICDataMILlp(_path + _dataset, _cindex);
              // Prints the two counts returned by numInstancesClass for values 0.0 and 1.0,
              // separated by two spaces.
              System.out.println(_data.numInstancesClass(0, 0.0)+"  "+_data.numInstancesClass(0, 1.0));
              ICBagSplitter split = null;
              if (_mi==0) { //Quadrianto constant size
                  split = new ICBagSplitterQBin(1.0);
              }
              else if (_mi==1) {
                  double[] vals = {0,1,2};
                  split = new ICBagSplitterQTriA(vals);
              }
              else if (_mi==2) {
                  double[] vals = {0,1,2};
                  // Each frequency row sums to 1 and has as many entries as the last constructor
                  // argument (3 here, 8 and 6 below), with one row per entry of vals.
                  double[][] freqs = {{0.4,0.1,0.5}, {0.2,0.2,0.6}, {0.2,0.1,0.7}};
                  split = new ICBagSplitterQMatrixFreq(vals, freqs, 3);
              }
              else if (_mi==3) {
                  double[] vals = {0,1};
                  double[][] freqs = {{0.25, 0.15, 0.05, 0.05, 0.05, 0.05, 0.05, 0.35}, {0.1, 0.1, 0.2, 0.1, 0.0, 0.05, 0.15, 0.3}};
                  split = new ICBagSplitterQMatrixFreq(vals, freqs, 8);
              }
              else if (_mi==4) {
                  double[] vals = {0,1,2};
                  double[][] freqs = {{0.3, 0.1, 0.05, 0.05, 0.0, 0.5}, {0.1, 0.1, 0.0, 0.2, 0.05, 0.55}, {0.0, 0.2, 0.05, 0.05, 0.1, 0.6}};
                  split = new ICBagSplitterQMatrixFreq(vals, freqs, 6);
              }
          
              //Attributes to remove
              int[] toDel = getVarsTo(_path + _format, "[delet]");
              // Deletion happens before the discretizer is built, so the discretizer is
              // constructed from the reduced data.
              if (toDel!=null) _data.removeAttributes(toDel);            
              
              //Discretizer
              ICFreqDiscretizer discr = null;
              int[] toDiscr = getVarsTo(_path + _format, "[discr]");
              if (toDiscr!=null) 
                  discr = new ICFreqDiscretizer(_data, toDiscr, 3, false);

              //Write the train and test files of each fold
              ICMILlpKFold kfold = new ICMILlpKFold(_kCV, true, new ICDataMILlp(_data));
              for (int p=0;p<_kCV;p++)
              {
                  // Fold p = 0 writes tr_0_data.arff and te_0_data.arff in the dataset folder,
                  // replacing any files of the same name.
                  fichtr = new FileWriter(_path + "tr_" + p + "_" + _out);
                  fichte = new FileWriter(_path + "te_" + p + "_" + _out);

                  ICDataFilter filter = new ICFilterBags(kfold.getTrain(p));
                  ICData train = filter.filter(kfold.getData());
                  if (discr!=null) {
                      // Order matters here: the reference data are set from this fold's train part
                      // before train is discretized, and test is then discretized with the same
                      // setting.
                      discr.setReferenceData(train);
                      train = discr.discretize(train, true);
                  }
                  // Only the train part is re-split into bags; the cast requires the filter to
                  // return ICDataMILlp.
                  if (split!=null) train = split.split((ICDataMILlp)train);
                  filter = new ICFilterBags(kfold.getTest(p));
                  ICData test = filter.filter(kfold.getData());
                  if (discr!=null) {
                      test = discr.discretize(test, true);
                  }
                  // Only the train part is converted with toSemiSupervised; test is saved exactly
                  // as filtered and discretized.
                  train = ((ICDataMILlp)train).toSemiSupervised();
                  ICArffParser.save(train, fichtr);
                  ICArffParser.save(test, fichte);

                  //Close this fold's files so their contents get written
                  fichtr.close();
                  fichte.close();
              }             
              
        } catch (Exception e) {
            System.out.println(e);                    
        } finally {
           try {                  
              // Closes the pair left open when an exception stops a fold midway. After a normal
              // finish it closes the last fold's writers again, which has no effect on an already
              // closed FileWriter.
              if (null != fichtr) fichtr.close();
              if (null != fichte) fichte.close();
           } catch (Exception e2) {
              System.out.println(e2);
           }
        }                
    }
    
    /**
     * Returns the comma-separated integers after the first line whose first seven characters equal
     * clave, ignoring case: [delet]2,5 gives {2, 5}. Returns null when the file is missing or no
     * line matches.
     */
    private static int[] getVarsTo(String file, String clave) throws FileNotFoundException, IOException {
        File archivo = new File (file);        
        if (archivo.exists()) {
            	FileReader fr = new FileReader (archivo);
        	BufferedReader br = new BufferedReader(fr);
        	String linea;
                String[] lista;
        	int[] res = null;
        	while((linea=br.readLine())!=null) {
                    if (linea.length()>=7 && linea.substring(0, 7).compareToIgnoreCase(clave)==0) {
                        lista = linea.substring(7).split(",");
                        res = new int[lista.length];                        
                        for (int i=0; i<res.length; i++) res[i] = Integer.parseInt(lista[i]);
                        break;                
                    }
                }
                fr.close();
                return res;
        }
        return null;
    }    
    
    /**
     * Population mean; an empty array gives NaN.
     */
    private static double mean(double[] r){
        double res = 0;
        for (int i=0; i<r.length;i++)
            res += r[i];
        return res/r.length;
    }

    /**
     * Divides by n: {80, 90} gives mean 85 and deviation 5.
     */
    private static double stddev(double[] r){
        double mean = mean(r);
        double res = 0;
        for (int i=0; i<r.length; i++)
            res+= (r[i]-mean)*(r[i]-mean);
        return Math.sqrt(res/r.length);
    }

    /**
     * Truncating integer mean: {10, 15} gives 12.
     */
    private static long mean(long[] r){
        long res = 0;
        for (int i=0; i<r.length;i++)
            res += r[i];
        return res/r.length;
    }

    /**
     * Integer steps throughout: {10, 15} gives 13/2 = 6, and sqrt(6) truncated to 2.
     */
    private static long stddev(long[] r){
        long mean = mean(r);
        long res = 0;
        for (int i=0; i<r.length; i++)
            res+= (r[i]-mean)*(r[i]-mean);
        return (long)Math.sqrt(res/r.length);
    }
}
