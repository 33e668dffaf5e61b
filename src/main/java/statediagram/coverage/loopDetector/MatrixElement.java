/*
 * Represents one cell of a transition matrix as a list of transition paths, where an empty list
 * acts as zero. add merges path lists like a sum, and mul extends each path like a product; both
 * change this element in place and return it.
 */
package statediagram.coverage.loopDetector;

import java.util.ArrayList;

import statediagram.model.Transition;

public class MatrixElement {
	/**
	 * Each inner list is one path of transitions; an empty outer list is the zero element, which
	 * mul treats as absorbing.
	 */
	ArrayList<ArrayList<Transition>> connections = null;

	public MatrixElement(Transition startTransition) {
		this.connections = new ArrayList<ArrayList<Transition>>();
		this.add(startTransition);
	}
	
	/**
	 * Stores aTransition itself as the single path without copying it, so a later mul on this
	 * element also changes the caller's list.
	 */
	public MatrixElement(ArrayList<Transition> aTransition) {
		this.connections = new ArrayList<ArrayList<Transition>>();
		this.connections.add(aTransition);
	}
	
	public MatrixElement() {
		this.connections = new ArrayList<ArrayList<Transition>>();
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(this.connections);
		return result.toString();
	}
	
	/**
	 * Copies the outer list and each inner path list, so a mul on the copy leaves the source
	 * unchanged; the Transition objects themselves are shared.
	 */
	public MatrixElement(MatrixElement aMatrixElement) {
		this.connections = new ArrayList<ArrayList<Transition>>();
		for(int i=0; i<aMatrixElement.connections.size() ; i++) {
			ArrayList<Transition> transitionList = new ArrayList<Transition>(aMatrixElement.connections.get(i));
			this.connections.add(transitionList);
		}
	}

	public ArrayList<ArrayList<Transition>> getConnections() {
		return connections;
	}
	
	public void add(Transition aTransition)	{
		ArrayList<Transition> newConnection = new ArrayList<Transition>();
		newConnection.add(aTransition);
		connections.add(newConnection);
	}
	
	/**
	 * Appends the other element's path lists by reference, acting as a matrix sum.
	 */
	public MatrixElement add(MatrixElement aMatrix) {
		this.connections.addAll(aMatrix.getConnections());
		return this;
	}

	/**
	 * Example: this [[a],[b]] times [[c]] gives [[a,c],[b,c]]; if either side is empty, this
	 * element becomes empty.
	 */
	public MatrixElement mul(MatrixElement aMatrix) {
		// this pattern matrix gets the additional transitions from aMatrixElement multiplied with
		boolean isPatternTransition = this.connections.isEmpty();
		boolean thisIsZeroTransition = aMatrix.connections.isEmpty();
		if(isPatternTransition || thisIsZeroTransition ) {
			this.connections.clear();
		} else {
			for(int i=0; i< this.connections.size(); i++) {
				// more than one connection in the multiplied element is reported
				if(aMatrix.connections.size() != 1) {
					System.out.println("Problem " + aMatrix.connections);
					System.out.println("Problem " + this.connections);
					System.out.println("");
				}
				for (int j = 0; j < aMatrix.connections.size(); j++) {
					this.connections.get(i).addAll(aMatrix.connections.get(j));
				}
			}
		}
		return this;
	}
}
