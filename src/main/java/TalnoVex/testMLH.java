/*
 * Scratch driver with four steps. It prints shell rm commands for a grid of directories, then
 * enumerates every split of 20 into three non-negative counts with its multinomial coefficient.
 * Next it prints partition counts from coeff. Finally it prints the entropy of a bag of 180 class
 * values built against a loaded dataset's class attribute.
 */
package TalnoVex;

import selnevo.core.ICBagMILlp;
import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.util.ArrayList;

public class testMLH {

	
	//Data
	static ICDataMILlp _data;
	static int[] _classIndex = new int[] {30};
	
	public static void main(String[] args) 
	   throws ICParameterException, ICParserException {	
		
		String[] sizes = new String[] {"100", "1000"};
		String[] classes = new String[] {"2", "3"};

		for (int i=0; i<sizes.length; i++)
			for (int j=0; j<classes.length; j++)
				for (int l=0; l<10; l++) 
					System.out.println("rm ./KDB_" + sizes[i] + "_" + classes[j] + "/" + l + "/*.sh");
			
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		int len = 20;
		for (int i=0; i<3; i++)
			list.add(0);
		long max = 0;
		// k = 20 - i - j, so every triple sums to 20; the loops visit all 231 such triples.
		for (int i=0; i<=len; i++) {
			list.set(0,i);
			for (int j=len-i; j>=0; j--) {
				list.set(1,j);
				int k = len-i-j;
				list.set(2,k);
				long mult = multinomialCoefficient(list);
				// Using >= also marks ties; the factorial expression printed beside the marker
				// recomputes the same value, and 20! still fits in a long.
				if (mult >= max) {
					System.out.print("MAXIMUM  ----> " + (factorial(len)/(factorial(i)*factorial(j)*factorial(k))) + " ");
					max = mult;
				}
				System.out.println(i+ " "+j+ " "+k);
				System.out.println(mult);
			}			
		}	
		
		for (int j=0; j<10; j++)
			System.out.println(coeff(4,j));
				
		_data = new ICDataMILlp("/Users/user/Desktop/110702/KDB_100_2/1/dataset_size_100_1.arff", _classIndex);

		ArrayList<Double> val = new ArrayList<Double>();
		// 100 values of 0.0 followed by 80 of 1.0.
		for (int i=0; i<100; i++)
			val.add(0.0);
		for (int i=0; i<80; i++)
			val.add(1.0);

		ICBagMILlp bag = new ICBagMILlp(val, 0, _data.attribute(_classIndex[0]));		
		System.out.print(" " + bag.entropy());
	}
	
	/**
	 * Multiplies binomials over a running total: for [2, 1, 1] it computes C(3,1) × C(4,1) = 3 × 4
	 * = 12, which equals 4!/(2!1!1!). Zero counts are skipped because they would contribute C(n,0)
	 * = 1.
	 */
	protected static long multinomialCoefficient(ArrayList<Integer> k) {
		int total=k.get(0);
		long coeff=1;
		
		for (int i=1; i<k.size(); i++)	{
			int aux=k.get(i);
			if (aux!=0) {
				total+=aux;
				coeff*=binomialCoefficient(total,aux);
			}
		}
		return coeff;
	}
	
	/**
	 * Builds row n of Pascal's triangle in one array, updating right to left so b[j-1] still holds
	 * the previous row; for n = 4 the row is 1 4 6 4 1 and k = 2 returns 6. A k outside 0..n
	 * throws.
	 */
	protected static long binomialCoefficient(int n, int k) {
		long[] b = new long[n+1];
		b[0] = 1;
		for (int i=1; i<=n; i++) {
			b[i]=1;
			for (int j=i-1; j>0; j--)
				b[j]+=b[j-1];
		}
		return b[k];
	}

	/**
	 * The result overflows the long range for n above 20.
	 */
	protected static long factorial(int n) {
		if (n==0) return 1;
		long res = 1;
		for (int i=n; i>0; i--)
			res*=i;
		return res;
	}
	
	/**
	 * For C ≥ 2, counts the partitions of N into parts no larger than C by choosing j copies of C
	 * and recursing on the rest; coeff(3,4) = coeff(2,4) + coeff(2,1) = 3 + 1 = 4.
	 */
	protected static int coeff (int C, int N) {
	
		// Base cases:
		if (C < 2 || N < 0) return 0;
		// Parts of size 1 and 2 only: N = 5 gives 3 (five 1s, one 2 with three 1s, two 2s with one
		// 1).
		if (C == 2) return (int)Math.floor(N/2)+1;
		
		// Induction:
		int tot=(int)Math.floor(N/C);
		int res=0;
		for (int j=0; j<=tot; j++) {
			res+=coeff(C-1,N-j*C);
		}
		return res;

	}

}
