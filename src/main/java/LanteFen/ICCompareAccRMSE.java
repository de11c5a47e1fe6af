package LanteFen;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.classification.ICClassifier;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.core.ICInstance;
import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;
import selnevo.filtering.bags.ICFilterBags;

import java.util.ArrayList;

/**
 * Esta clase evalua la prediccion de los modelos sobre un clasificador original
 * verdadero.
 * Devuelve en un mismo "double" todos los resultados: Para cada modelo, RMSEcomp,
 * RMSEorig, Acc and RMSELabComp. El modelo "original" no tiene valor de RMSELab.  
 *
 */
public class ICCompareAccRMSE {

	protected double _nInstTrain;
	protected double _nInstTest;
	protected ICTraintTestPartitionGenerator _ttGen;
	protected ICClassifier[] _models;
	protected ICBagSplitter _splitter;
	protected ICData _data;
	
    public ICCompareAccRMSE(
	    		ICData 							data, 
    			ICClassifier[] 					model, 
    			ICTraintTestPartitionGenerator 	ttGen,  
    			ICBagSplitter					split) 
             throws ICParameterException {
    	// A null class index list or one holding more than one entry is rejected; an empty list
    	// passes here but fails later in evaluate.
    	if (data.getClassIndexes() == null || data.getClassIndexes().size() > 1) {
            throw new ICParameterException("There cannot be more than one class variable");
        }
    	_data=data;
    	_models=model;
    	_ttGen=ttGen;
    	_splitter=split;
    	_nInstTrain = 0;
    	_nInstTest  = 0;
    }
    
    public double[] evaluate() throws ICParameterException {
        // Obtener indices de la clase
        int classIndex;
        classIndex = _data.getClassIndexes().get(0);
        
		// Chequeo de tipo de atributos: No puede ser numerico
        if (_data.attribute(classIndex).getType() == ICAttribute.ICAttType.numeric) {
            throw new ICParameterException("Some of the class variables are numerical!!!");
        }
		// Train and test counts accumulate over all folds, and every metric is divided by those
		// totals at the end.
		int _kCV = _ttGen.getNumberOfPartitions();
		int nClassLabels=_data.attribute(classIndex).getAttCardinality();
		
		// BEGIN: reservo memoria	
		ICData[]   train    = new ICData[_models.length];   // Datos de entrenamiento para los modelos
		double[]   acc 		= new double[_models.length];   // Acierto predicción de los modelos
		// Index 0 is the true labelling, indices 1..n the learned models, and the last slot the
		// initial labelling.
		double[]   rmseLab  = new double[_models.length+1]; // RMSEcomp para etiquetado (incluyendo el orig)
		double[]   rmse     = new double[_models.length];   // RMSEcomp para predicción de los modelos
		// END: reservo memoria	
		
		/* Loop over the folds */
		for (int k=0; k<_kCV; k++){
			// Separacion en bags
			ICDataFilter filter = new ICFilterBags(_ttGen.getTrain(k));
			ICData inidata=filter.filter(_data);
			inidata=_splitter.split((ICDataMILlp)inidata);
			/*** Learning ***/
			Object[] labels= new Object[_models.length+1];
			// The first model must be an ICMILlpEM; its initialization becomes the last entry of
			// labels.
			labels[_models.length]	=((ICMILlpEM)_models[0]).
										getInitialization(inidata);
			for (int i=0; i<_models.length; i++){
				// Each model learns on its own copy of the split data so one model's learning does
				// not alter the data another sees.
				train[i]=		new ICDataMILlp((ICDataMILlp) inidata);
				_models[i].learn(train[i]);
				labels[i]=		((ICMILlpEM) _models[i]).getUnlabeledData();
			}
			// Only the first model's unlabeled count feeds the normalizer, so all models are
			// assumed to see the same instances.
			_nInstTrain +=		((ICMILlpEM) _models[0]).getNUnlabeledInstances();
			
			/*** Obtencion (normalizacion implicita) del RMSE de las etiquetas de los innstances ***/
			for (int i=1; i<labels.length; i++)
				rmseLab[i] +=	diffRMSE((ArrayList<ArrayList<ICInstance>>)labels[0], 
										(ArrayList<ArrayList<ICInstance>>)labels[i]);

			double rmselab=0;
			// pa is sized by the class cardinality, so a list longer than nClassLabels throws.
			for (int i=inidata.numInstances()-1; i>=0; i--){
				ArrayList<ICInstance> iA=
						((ArrayList<ArrayList<ICInstance>>)labels[0]).get(i);
				if ((iA!= null) && 
					(iA.isEmpty()==false)){
					double[] pa=new double[nClassLabels];
					for (int j=0; j<iA.size(); j++)
						pa[j]=iA.get(j).weight();
					int actIndex=(int) inidata.getInstances().get(i).getAttValue(classIndex);
					double[] pb=new double[nClassLabels];
					pb[actIndex]=1.;
					rmselab+=norm(pa,pb);
				}
			}
			rmseLab[0]+=rmselab;
			
			// Test
			filter = new ICFilterBags(_ttGen.getTest(k));
			ICData test= filter.filter(_data);
			int nInstTest=test.numInstances();
			_nInstTest+=nInstTest;
			for (int i=0;i<nInstTest; i++){
				int actIndex = (int) test.instance(i).getAttValue(classIndex);
				double[][] pDist = new double[_models.length+1][];
				pDist[_models.length] = new double[nClassLabels];
				// La fila _models.length contiene el original
				pDist[_models.length][actIndex]=1.;

				// aux points to the one-hot truth row only for the first model; from the second
				// model on every model is compared with model 0's distribution.
				int aux=_models.length;
				for (int j=0; j<_models.length; j++){
					pDist[j] = _models[j].classDistribution(test.instance(i));
					if (actIndex==indexMax(pDist[j]))
						acc[j]+=1;
					rmse[j] +=norm(pDist[aux], pDist[j]);
					aux=0;
				}
			}
		}
		// Normalizo las medidas
		for (int i=0; i<_models.length; i++){
			// Slot i here covers the truth and models 0..n-2; the last model's label error is not
			// divided by _nInstTrain.
			rmseLab[i]/=_nInstTrain;
			acc[i]   /=_nInstTest;
			rmse[i]  /=_nInstTest;
		}
		// RMSE del original al original es 0, asi que no se calcula.
		rmseLab [_models.length]/=_nInstTrain;
		
		//Guardo todo en un vector: primero los RMSE, luego los aciertos y al final los RMSElab
		double[] res = new double[_models.length*3+1];
		System.arraycopy(rmse, 0, res, 0, rmse.length);
		System.arraycopy(acc, 0, res, _models.length, acc.length);
		System.arraycopy(rmseLab, 0, res, _models.length*2, rmseLab.length);
		
		return res;
	
	}// evaluate
	
	/**
	 * Devuelve el indice para el que el vector es maximo
	 */
	protected int indexMax(double[] vals){
		// Ties keep the lowest index, since only a strictly greater value moves the maximum.
		int maxIndex=0;
		for (int i=0; i<vals.length; i++)
			if (vals[i]>vals[maxIndex])
				maxIndex=i;
		return maxIndex;
	}
	
	/**
	 * Euclidean distance divided by sqrt(2), so two distinct one-hot vectors give 1. Example:
	 * (1,0) and (0,1) give sqrt(2/2)=1.
	 */
	protected double norm(double[] p1, double[] p2){
		double sum=0.;
		for (int i=0; i<p1.length; i++)
			sum+=(p1[i]-p2[i])*(p1[i]-p2[i]);
		return Math.sqrt(sum/2.);
	}
	
	/**
	 * Sums per-instance distances without dividing by n; evaluate later divides by the train
	 * total. b must hold at least as many weights as a at every non-empty index.
	 */
	protected double diffRMSE (ArrayList<ArrayList<ICInstance>> a, ArrayList<ArrayList<ICInstance>> b){
		double res = 0.;
		int    n = 0;
		for (int i=0; i<a.size(); i++){
			if ((a.get(i) != null) && 
				(a.get(i).isEmpty()==false)){
				n++;
				ArrayList<ICInstance> iA = a.get(i);
				ArrayList<ICInstance> iB = b.get(i);
				double[] pa=new double[iA.size()];
				double[] pb=new double[iA.size()];
				for (int j=0; j<iA.size(); j++){
					pa[j]=iA.get(j).weight();
					pb[j]=iB.get(j).weight();
				}
				res+=norm(pa,pb);
			}
		}
		return res;
	}
	
}
