package statediagram.hsmgen2.gentools;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides functions to calculate and manage hamming code
 *
 */
public class Hamming implements Iterable<Integer> {
	
	private ArrayList<Integer> codes = new ArrayList<Integer>();
	
	/**
	 * Constructor which generated the code of the indicated size and the indicated hamming distance
	 * @param size - code size
	 * @param distance - hamming distance
	 */
	public Hamming(int size, int distance) {
		
		// The argument order is swapped here: createHammingCodes takes distance first.
		this.createHammingCodes(distance, size);		
	}

	/**
	 * Provides the hamming distance (number of bit flips) of two numbers
	 * @param number1 - first number
	 * @param number2 - second number
	 * @return hamming distance (bit flips) of number1 and number2
	 */
	public int getHammingDistance(int number1, int number2) {
		// XOR leaves a 1 in every differing bit; the loop counts them: 5 ^ 3 = 110 binary,
		// distance 2.
		int result = number1 ^ number2;
		int distance = 0;
		while(result > 0) {
			distance += result & 1;
			result = result >> 1;
		}		
		return distance;
	}
	
	/**
	 * Checks if the number has the indicated hamming distance to all existing numbers
	 * @param number 
	 * @param distance
	 * @return
	 */
	private boolean hasDistanceToAllExistingCodes(int number, int distance) {
		for(int i=0,l=codes.size();i<l;i++) {
			if(getHammingDistance(number,codes.get(i)) < distance)
				return false;
		}
		return true;
	}
	
	/**
	 * Creates the hamming codes
	 * @param distance
	 * @param size
	 */
	private void createHammingCodes(int distance, int size) {
	
		//Always add first hamming code starting at 0
		int number = 0;
		// 0 is always the first code, so even a size of 0 or 1 yields exactly one code.
		this.codes.add(0);
		
		for(int i=1; i < size; i++) {
			
			// Greedy search; number is never reset, so codes come out ascending. Distance 2, size
			// 4 gives 0, 3, 5, 6. With distance 0 every candidate passes at once and all codes are
			// 0.
			while(!this.hasDistanceToAllExistingCodes(number, distance)) {
				number++;
			}						
			this.codes.add(number);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<Integer> iterator() {
		return this.codes.iterator();
	}
	
	/**
	 * Get the hamming code at the indicated index
	 * @param size
	 * @return hamming code at the indicated index
	 * @throws Exception
	 */
	public int getCode(int size) throws Exception {
		// Indices past the end raise a checked Exception; a negative index passes this check and
		// fails inside ArrayList.get.
		if(size <= this.codes.size()-1) {
			return this.codes.get(size);
		} else {
			throw new Exception("Request hamming code with index out of bounds");
		}
	}
	
	/**
	 * Provides the length of the current list of hamming codes
	 * @return length of current list
	 */
	public int length() {
		return this.codes.size();
	}		
}
