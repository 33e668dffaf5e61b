/*
 * A square grid of MatrixElement cells used as the operand of the loop detector's matrix products;
 * both constructors fill every cell with an element.
 */
package statediagram.coverage.loopDetector;

public class TransitionMatrix {
	private MatrixElement[][] matrix = null;
	
	public int length() {
		return matrix.length;
	}
	
	
	public TransitionMatrix(int aSize) {
		this.matrix = new MatrixElement[aSize][aSize];
		
		for(int i=0; i< aSize; i++) {
			for (int j = 0; j < aSize; j++) {
				matrix[i][j] = new MatrixElement();
			}
		}
	}
	
	/**
	 * Deep copies each cell through the MatrixElement copy constructor, so paths in the copy can
	 * be changed independently.
	 */
	public TransitionMatrix(TransitionMatrix aMatrix) {
		int size = aMatrix.length();
		this.matrix = new MatrixElement[size][size];
		for(int i = 0; i<size; i++) {
			for(int j = 0; j<size; j++) {
				this.set(i, j, new MatrixElement(aMatrix.get(i, j)));
			}
		}
	}
	
	/**
	 * Only the upper bound is checked; a negative index reaches the array access, which throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void set(int i, int j, MatrixElement aElement) {
		if(((i< matrix.length) && (j< matrix.length))) {
			matrix[i][j] = aElement;	
		} else {
			throw new IndexOutOfBoundsException("Try to set matrix element but index is out of range.");
		}
	}
	
	public final MatrixElement get(int i, int j) {
		if(((i< matrix.length) && (j< matrix.length))) {
			return matrix[i][j];
		}
		throw new IndexOutOfBoundsException("Try to read matrix element but index is out of range.");
	}
}
