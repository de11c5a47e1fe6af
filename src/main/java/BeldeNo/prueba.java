/*
 * Prints every distinct arrangement of a multiset in lexicographic order, counts them, and prints
 * a multinomial coefficient built from the value counts to check against that count.
 */
package BeldeNo;

import java.util.Arrays;

public class prueba{
	public static void main(String[] args){
		// dist holds how often each value occurs, so both printed numbers should be 6!/(3!·1!·2!)
		// = 60.
		int[] values = { 1, 1, 1, 2, 3, 3 };
		int[] dist = {3,1,2};
		final int N = values.length;
		System.out.println("\nIterative permutations: ");
		int h=0;
        do
        {
        	h++;
            for (int k = 0; k < N; ++k)
                System.out.printf("%d ", values[k]);
            System.out.println();
        }
        while (next_permutation(values));
        System.out.println(h);
        System.out.println(multinomialCoefficient(dist));
	}
	
	/**
	 * Steps nums in place to the next lexicographic arrangement. Strict comparisons skip repeated
	 * arrangements of equal values, and false means the array was already non-increasing.
	 */
	static boolean next_permutation(final int[] nums)
    {
        final int n = nums.length;

        int i;
        for (i = n - 2; i >= 0; --i) if (nums[i] < nums[i + 1])
            break;
        if (i == -1)
            return false;

        int x = nums[i];
        int j;
        for (j = n - 1; j > i; --j) if (nums[j] > x)
            break;

        nums[i] = nums[j];
        nums[j] = x;

        Arrays.sort(nums, i + 1, n);
        return true;
    }
	
	public static void recurs(final int[] vals, final int pos, final int h)
	{
		if (pos == vals.length)
		{
			vals[pos -1] = h;
			System.out.println(multinomialCoefficient(vals));
		}
		else
			for (int j = 0; j <= h; ++j)
			{
				vals[pos -1] = j;
				recurs(vals, pos + 1, h - j);
			}
	}
	
	public double entropy(int[] dist, int tot)
	{
		double res = 0, p;
		for(int i=0; i<dist.length;i++){
			p = dist[i] / (double) tot;
			if(p != 0)
				res -= p * Math.log10(p);
		}
		return res;
	}
	
	/**
	 * Multiplies binomials over a running total: for {3,1,2}, C(4,1) = 4 and then C(6,2) = 15 give
	 * 60.
	 */
	public static int multinomialCoefficient(final int[] dist)
	{
		int total = dist[0];
		int nPerm = 1, aux;
		for(int i=1;i<dist.length;i++){
			aux = dist[i];
			if(aux != 0){
				total += aux;
				nPerm *= binomialCoefficient(total, aux);
			}
		}
		return nPerm;
	}
	
	/**
	 * Builds row n of Pascal's triangle in one array, updating right to left so that b[j-1] still
	 * holds the previous row.
	 */
	public static int binomialCoefficient(final int n, final int k )
	{
		int b[] = new int[n+1];
		b[0] = 1;
		for (int i = 1; i <= n; ++i) {
			b[i] = 1;
			for (int j = i - 1; j > 0; --j)
				b[j] += b[j - 1];
		}
		return b[k];
	}
}
