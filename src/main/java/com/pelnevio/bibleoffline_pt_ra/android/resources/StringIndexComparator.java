/*
 * Sorts the positions of a String array by the strings they point to: createIndexArray yields
 * 0..n-1, and compare orders two such Integer indexes by natural String order.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import java.util.Comparator;

public class StringIndexComparator implements Comparator
{
    private final String[] values;

	@Override
	public int compare(Object obj1, Object obj2)
	{
			// Arguments that are not Integer throw ClassCastException.
			return compareByValue((Integer) obj1, ((Integer) obj2));
	}
		
        public StringIndexComparator(String[] values){
		this.values = values;
        }

        public Integer[] createIndexArray(){
		Integer[] indexes = new Integer[values.length];		
		for (int i = 0; i < values.length; i++)		
			indexes[i] = i;
		return indexes;
        }

    public int compareByValue(Integer index1, Integer index2){
        return values[index1].compareTo(values[index2]);
    }
}
