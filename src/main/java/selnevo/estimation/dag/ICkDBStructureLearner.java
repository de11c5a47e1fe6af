package selnevo.estimation.dag;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.math.statistics.ICInfoTheory;
import selnevo.utils.comparators.ICIndexValuePairComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Creates the structrue of the kDB classifier.
 */
public class ICkDBStructureLearner implements ICDAGStructureLearner {
	
	private int _k;
	
	public ICkDBStructureLearner(int k) {	_k = k; }

	/** 
	 * Learns the structure of a kDB model from a labeled dataset.
	 * It is assumed that the class attribute (there is only one class attribute)
	 * information of the dataset has been informed using {@link selnevo.core.ICData#setClassIndexes}. 
	 * @param dataset The data from which the structure has to be learnt.
	 * @return The generated structure of the model.
	 * @throws ICParameterException If links cannot be added to the model
	 */		
	public ICDAG learnStructure(ICData dataset) throws ICParameterException {					
		
		int classIndex = dataset.getClassIndexes().get(0);
		
		ICDAG dag = new ICDAG();
		
		if (dataset.numAttributes() > 2) {
			ICInfoTheory it = new ICInfoTheory(dataset, classIndex, 2.0);			
			double[] mutualInformation = it.mutualInformation();
			// MIN_VALUE is the smallest positive double, not a negative, so the class sorts just
			// above any zero or negative score.
			mutualInformation[classIndex] = Double.MIN_VALUE;
			 
			double[][] condtionalMuatualInformation = new double[dataset.numAttributes()][dataset.numAttributes()];			
            
			for(int a = 0; a < condtionalMuatualInformation.length; a++){
				it = new ICInfoTheory(dataset, a, 2.0);
				
				if (a != classIndex){
					double[] cmi = it.conditionalMutualInformation(classIndex);
					for(int ap = 0; ap < cmi.length; ap++)
						if ((ap != a) && (ap != classIndex) && (ap != a)){
							condtionalMuatualInformation[a][ap] = cmi[ap];
							condtionalMuatualInformation[a][ap] = cmi[ap];
						} else
							condtionalMuatualInformation[a][ap] = Double.MIN_VALUE; 
						//conditioning features to themselves and class is of no use
				} else
					for(int ap = 0; ap < condtionalMuatualInformation[a].length; ap++)
						condtionalMuatualInformation[a][ap] = condtionalMuatualInformation[a][ap] = Double.MIN_VALUE;
			}
			
			// add all the attributes as nodes
			for(int a = 0; a < dataset.numAttributes(); a++)
				dag.addNode(dataset.attribute(a));
			
			ArrayList<Integer> addedNodes = new ArrayList<Integer>();
			addedNodes.add(classIndex);
			
			// Features are added in descending order of mutual information with the class.
			int[] sortedAttributes = sort(mutualInformation);
			
			for(int a = 0; a < dataset.numAttributes(); a++){
				int currentAtt = sortedAttributes[a];
				if (currentAtt != classIndex) {
					addedNodes.add(currentAtt);
					// add class link
					dag.addLink(classIndex, currentAtt);
					// add feature links
					int added = 0;
					int p = 0;
					// Each feature takes at most _k feature parents, and only from features added
					// earlier; addedNodes holds the class plus those features plus the current
					// one, hence the minus 2.
					while (added < Math.min(addedNodes.size() - 2, _k)) {
						// Parent candidates are tried in descending conditional mutual
						// information; p walks that order until enough earlier-added features are
						// found.
						int[] sortedParents = sort(condtionalMuatualInformation[currentAtt]);
						if (addedNodes.contains(sortedParents[p])){
							if ((sortedParents[p] != classIndex) && (sortedParents[p] != currentAtt)){
								dag.addLink(sortedParents[p], currentAtt);
								added++;
							} 
						}
						p++;
					}
				}
			}			
		} else {
			dag.addNode(dataset.attribute(0));
			if (dataset.numAttributes() == 2) {
				dag.addNode(dataset.attribute(1));
				if (classIndex == 0)
					dag.addLink(0, 1);
				else
					dag.addLink(1,0);
			} 
		}
		
		return dag;
	}	
	
	/**
	 * Returns indexes ordered by descending score, e.g. scores {0.2,0.9,0.5} give {1,2,0}.
	 */
	private int[] sort(double[] scores){
		ArrayList<double[]> indexScorePairs = new ArrayList<double[]>();
		int[] sorted = new int[scores.length];
		
		for(int i = 0; i < scores.length; i++){
			double[] pair = new double[2];
			pair[0] = i;
			pair[1] = scores[i];
			indexScorePairs.add(pair);
		}
		
		Collections.sort(indexScorePairs, new ICIndexValuePairComparator(1, false));
		
		for(int i = 0; i < sorted.length; i++)
			sorted[i] = (int)indexScorePairs.get(i)[0];		
		
		return sorted;		
	}
}
