/*
 * Searches for an axis-aligned rectangle inside a square of side _space, learning only from bags
 * of random points that reveal how many of their points fall inside the hidden rectangle _P.
 * Candidate rectangles live in _pes, paired index for index with _points, which holds the points
 * each candidate must keep inside; entries are added to and removed from both lists together. main
 * draws bags, and testBorder checks each candidate against a bag's count. A candidate is kept,
 * dropped, or replaced by narrower ones from getNewPes. Drawing ends when stopCondition finds
 * enough candidates close to _P, or none left.
 */
package DorriZa;

import java.util.ArrayList;

public class Prueba {

	static double _space = 20;
	/**
	 * _e is the allowed area difference as a fraction of _space squared, and _d is the share of
	 * candidates allowed to miss it; stopCondition reads both.
	 */
	static double _e = 0.05, _d = 0.10;
	/**
	 * Frames are {left x, lower y, right x, upper y}, and a point is inside only when it lies
	 * strictly between both pairs, so _P covers x in (3,15) and y in (9,18).
	 */
	static double[] _P = {3, 9, 15, 18};
	static ArrayList<double[]> _pes;
	static ArrayList<ArrayList<double[]>> _points;
	
	/**
	 * Points drawn per bag; the -mi option overrides it.
	 */
	static int _mi = 5;
	
	
	public static void main(String[] args) {
		
		for(int i = 0; i<args.length; i++)
			if(args[i].compareToIgnoreCase("-mi") == 0) {
				i++;
				_mi = Integer.parseInt(args[i]);
				if(_mi<2)
					System.err.println("Error: invalid number of bag size.");
			}

		int num=0;

		// Unbounded starting frame: any comparison with NaN is false, so membership never rejects
		// a point on a NaN bound.
		double[] fr = new double[]{Double.NaN, Double.NaN, Double.NaN, Double.NaN};
		_pes = new ArrayList<double[]>();
		_points = new ArrayList<ArrayList<double[]>>();
		_pes.add(fr);
		_points.add(new ArrayList<double[]>());
		
		int aux = 0;
		ArrayList<double[]> sample = new ArrayList<double[]>();
		ArrayList<double[]> neg = new ArrayList<double[]>();

		// A bag with no point in _P cannot seed candidates, so draws repeat until one has a
		// positive; the empty bags are pooled in neg to prune candidates afterwards.
		while(aux == 0) {
			sample = getSample(_mi);
			aux = numPositives(sample);
			System.out.println(aux);
			if(aux == 0)
				neg.addAll(sample);
		}

		// Seeds _pes with the frames split from the unbounded one; as in the main loop, the seed
		// stays when it holds exactly the sample's positives and is removed otherwise.
		ArrayList<double[]> first = testBorder(_pes.get(0), _points.get(0), sample, aux);
		if(first == null) {
			_pes.remove(0);
			_points.remove(0);
		}
		else
			_points.get(0).addAll(first);
		// Each candidate is checked against the pooled negatives with zero positives. One holding
		// none of them gets an empty non-null result and stays, while one holding some is split
		// and replaced by children. Walking from the top index down means removing index i never
		// shifts entries still to visit, and children appended at the end are not revisited in
		// this pass.
		for(int i = _pes.size()-1; i>=0; i--) {
			System.out.println(i);
			ArrayList<double[]> pPoints = testBorder(_pes.get(i), _points.get(i), neg, 0);
			if(pPoints == null) {
				_pes.remove(i);
				_points.remove(i);
			}
		}


		// Same descending pass as the pruning, now with the bag's true positive count; each
		// surviving candidate adds that bag's inside points to its required set.
		while(stopCondition()) {
			sample = getSample(_mi);
			int nPos = numPositives(sample);
			System.out.println(nPos);
			for(int i = _pes.size()-1; i>=0; i--) {
				ArrayList<double[]> pPoints = testBorder(_pes.get(i), _points.get(i), sample, nPos);
				if(pPoints == null) {
					_pes.remove(i);
					_points.remove(i);
				}
				else {
					_points.get(i).addAll(pPoints);
				}
			}
			
			System.out.println(num + " - Numero de posibles separaciones: " + _pes.size());
			num++;
			System.out.println(stopCondition());
			System.out.println();
		}
	
		System.out.println("FIN");
	}
	
	// Returns false once at least a (1 - _d) fraction of the candidate frames
	// differ from _P by less than _e of the total area, or once no candidate is left
	private static boolean stopCondition() {
		if(_pes.isEmpty())
			return false;
		int aux = 0;
		for(int i = 0; i<_pes.size(); i++) {
			// Each term is an edge gap times the candidate's extent along that edge, e.g.
			// {2,9,15,18} gives 1*9 = 9, and 9/400 = 0.0225 < 0.05 counts as close; any NaN bound
			// makes superf NaN, which never counts.
			double superf = 0, pes[] = _pes.get(i);
			superf+=Math.abs((_P[0]-pes[0])*(pes[3]-pes[1]));
			superf+=Math.abs((pes[2]-pes[0])*(_P[1]-pes[1]));
			superf+=Math.abs((pes[2]-_P[2])*(pes[3]-pes[1]));
			superf+=Math.abs((pes[2]-pes[0])*(pes[3]-_P[3]));
			if((superf/(_space*_space))<_e)
				aux++;
		}
		// For example, 19 close candidates out of 20 gives 0.95, which reaches 0.9 and stops the
		// search.
		if((1-_d) <= ((double)aux/_pes.size()))
				return false;
		return true;
	}

	private static ArrayList<double[]> getSample(int size) {
		ArrayList<double[]> res = new ArrayList<double[]>();
		for(int i = 0; i<size; i++) {
			// Each coordinate is uniform in [0, _space).
			double[] aux = new double[]{Math.random()*_space, Math.random()*_space};
			res.add(aux);
		}
		return res;
	}
	
	/**
	 * Returns the sample points inside frame when their count equals positives, otherwise null. A
	 * frame that loses any point of prevs, or holds too few sample points, is rejected. When it
	 * holds too many, each getNewPes child is tested recursively against just the inside points,
	 * and exact matches not already in _pes are appended with prevs plus their matched points. The
	 * parent still returns null, so its caller removes it. Recursion ends because each child
	 * excludes the point it was cut at.
	 */
	private static ArrayList<double[]> testBorder(double[] frame, ArrayList<double[]> prevs, ArrayList<double[]> sample, int positives) {
		int aux = 0;
		for(int j = 0; j<prevs.size(); j++)
			aux+=membership(frame, prevs.get(j));
		if(aux != prevs.size())
			return null;

		ArrayList<double[]> pos = new ArrayList<double[]>(), neg = new ArrayList<double[]>();
		for(int i = 0; i<sample.size(); i++) {
			if(membership(frame, sample.get(i)) == 1)
				pos.add(sample.get(i));
			else
				neg.add(sample.get(i));
		}
		
		if(pos.size() < positives)
			return null;
		if(pos.size() == positives)
			return pos;

		ArrayList<double[]> newPes = getNewPes(pos, frame);
		for(int i = newPes.size()-1; i>=0; i--) {
			ArrayList<double[]> pPoints = testBorder(newPes.get(i), prevs, pos, positives);
			if(pPoints != null && newValidP(newPes.get(i))) {
				_pes.add(newPes.get(i));
				_points.add(new ArrayList<double[]>());
				_points.get(_points.size()-1).addAll(prevs);
				_points.get(_points.size()-1).addAll(pPoints);
			}
		}
		return null;
	}

	/**
	 * Compares all four bounds exactly; a NaN bound equals nothing, so a frame with one never
	 * counts as a duplicate.
	 */
	private static boolean newValidP(double[] np) {
		for(int i = 0; i<_pes.size(); i++) {
			double[] ac = _pes.get(i);
			if(np[0] == ac[0] && np[1] == ac[1] && np[2] == ac[2] && np[3] == ac[3])
				return false;
		}
		return true;
	}

	/**
	 * The count of points inside _P is the only label a bag reveals.
	 */
	private static int numPositives(ArrayList<double[]> points) {
		int res = 0;
		for(int i = 0; i<points.size(); i++) {
			double[] aux = points.get(i);
			res+=membership(_P, aux);

		}
		return res;
	}

	private static int membership(double[] frame, double[] point) {
		if(frame[0] != Double.NaN && point[0]<=frame[0]) return 0;
		if(frame[1] != Double.NaN && point[1]<=frame[1]) return 0;
		if(frame[2] != Double.NaN && point[0]>=frame[2]) return 0;
		if(frame[3] != Double.NaN && point[1]>=frame[3]) return 0;
		return 1;
	}
	
	/**
	 * For each point, makes six copies of frame with the left, lower, right or upper bound, or the
	 * lower-left or upper-right corner, moved onto the point. Because membership is strict, each
	 * copy excludes that point, and n points yield 6n frames. For example, point (5,10) in the
	 * unbounded frame gives {5,NaN,NaN,NaN}, which keeps only x > 5.
	 */
	private static ArrayList<double[]> getNewPes(ArrayList<double[]> sample, double[] frame) {
		ArrayList<double[]> res = new ArrayList<double[]>();
		for(int i = 0; i<sample.size(); i++) {
			double[] samp = sample.get(i), nframe;
			nframe = new double[4];
			System.arraycopy(frame, 0, nframe, 0, frame.length);
			nframe[0] = samp[0];
			res.add(nframe);
			nframe = new double[4];
			System.arraycopy(frame, 0, nframe, 0, frame.length);
			nframe[1] = samp[1];
			res.add(nframe);
			nframe = new double[4];
			System.arraycopy(frame, 0, nframe, 0, frame.length);
			nframe[2] = samp[0];
			res.add(nframe);
			nframe = new double[4];
			System.arraycopy(frame, 0, nframe, 0, frame.length);
			nframe[3] = samp[1];
			res.add(nframe);
			nframe = new double[4];
			System.arraycopy(frame, 0, nframe, 0, frame.length);
			nframe[0] = samp[0];
			nframe[1] = samp[1];
			res.add(nframe);
			nframe = new double[4];
			System.arraycopy(frame, 0, nframe, 0, frame.length);
			nframe[2] = samp[0];
			nframe[3] = samp[1];
			res.add(nframe);
		}
		return res;
	}
}
