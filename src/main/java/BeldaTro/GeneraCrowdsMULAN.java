/*
 * Simulates crowd annotators by training seven MULAN multi-label learners on the whole dataset and
 * recording each learner's 0/1 prediction for every label of every instance. The predictions fill
 * a matrix with one row per instance and one block of label columns per learner. The remaining
 * attributes of the original data are cloned once per learner to describe those columns, and the
 * result is saved as an ARFF file.
 */
package BeldaTro;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.parsers.ICArffParser;

import java.io.FileWriter;
import java.util.ArrayList;

import mulan.classifier.MultiLabelLearnerBase;
import mulan.classifier.MultiLabelOutput;
import mulan.classifier.lazy.MLkNN;
import mulan.classifier.meta.ClusteringBased;
import mulan.classifier.meta.RAkEL;
import mulan.classifier.meta.SubsetLearner;
import mulan.classifier.meta.thresholding.RCut;
import mulan.classifier.neural.BPMLL;
import mulan.classifier.neural.MMPLearner;
import mulan.classifier.transformation.AdaBoostMH;
import mulan.classifier.transformation.LabelPowerset;
import mulan.data.MultiLabelInstances;

import weka.classifiers.trees.J48;
import weka.core.Instance;

public class GeneraCrowdsMULAN {
    
    static ICData _data;
    static String _path = "/Users/user/Desktop/MLdatasets/emotions/";
    static String _dataset = "emotions.arff";
    static String _dataxml = "emotions.xml";
    static String _annotators = "emotions_annotators_MULAN.arff";
    
    static int _nPred = 72;	//emotions

    static int[] _cindex = {72,73,74,75,76,77};
    static int _nannot = 7;

    public static void main(String args[]){
        try{
            MultiLabelLearnerBase[] learners = new MultiLabelLearnerBase[_nannot];
            learners[0] = new MLkNN();
            learners[1] = new RAkEL(new LabelPowerset(new J48()));
            learners[2] = new AdaBoostMH();
            learners[3] = new BPMLL();
            learners[4] = new RCut(new MMPLearner());
            learners[5] = new ClusteringBased();
            learners[6] = new SubsetLearner();

            MultiLabelInstances dataset = new MultiLabelInstances(_path+_dataset, _path+_dataxml);

            // Learner j's label k goes to column _cindex.length*j+k, e.g. with 6 labels learner
            // 2's label 3 is column 15.
            double[][] into = new double[dataset.getNumInstances()][_cindex.length*_nannot];

            for(int j=0; j<_nannot; j++)
                learners[j].build(dataset);

            // Predictions are made on the same instances the learners were trained on.
            for(int i=0; i<dataset.getNumInstances(); i++){
                Instance instance = dataset.getDataSet().instance(i);

                for(int j=0; j<_nannot; j++){
                    MultiLabelOutput pred = learners[j].makePrediction(instance);
                    boolean[] bipart = pred.getBipartition();

                    // Takes the first _cindex.length entries of each bipartition in order; the
                    // index values in _cindex are not used here.
                    for(int k=0; k<_cindex.length; k++){
                        into[i][_cindex.length*j+k] = bipart[k]?1.:0.;
                    }
                }
            }
                _data = new ICData(_path+_dataset);                
                
                ArrayList<Integer> classesb = new ArrayList<Integer>();
                _data.setClassIndexes(classesb);
                
                // Deletes the first _nPred attributes from the highest index down, so the indexes
                // still to be deleted stay valid, leaving only the attributes after them.
                for(int i=_nPred-1; i>=0; i--)
                    _data.removeAttribute(i);

                ArrayList<ICAttribute> attList = _data.getAttList();
                ArrayList<ICAttribute> newAttList = new ArrayList<ICAttribute>();
                // Copies of the remaining attributes, repeated once per learner in learner order,
                // match the column blocks of into.
                for(int i=0; i<_nannot;i++)
                    for(int j=0; j<attList.size(); j++)
                        newAttList.add(new ICAttribute(attList.get(j)));

                ICData dat = new ICData(into,newAttList,null);

                ICArffParser.save(dat,new FileWriter(_path+_annotators));
              
        }catch (Exception e){
            System.out.println(e);
        }
    }
}
