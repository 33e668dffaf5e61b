package statediagram.coverage.loopDetector;

import codegen.Configuration;

import java.util.ArrayList;
import java.util.List;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Transition;

/**
 * Finds loops in a state diagram by multiplying a transition matrix with itself. Element (i,j)
 * holds the transition paths from state i to state j, and a non-empty diagonal element is a loop.
 */
public class LoopDetector {

	public List<MatrixElement> detect(Model aModel) {
		List<MatrixElement> loops = null;

		TransitionMatrix matrix = createMatrix(aModel);

		int matrixSize = matrix.length();

		loops = detectWorker(Configuration.getInstance().getLoopLength(), matrix);
		return loops;
	}

	public List<MatrixElement> detect(TransitionMatrix aMatrix) {
		List<MatrixElement> loops = null;

		loops = detectWorker(Configuration.getInstance().getLoopLength(), aMatrix);
		return loops;
	}

	private List<MatrixElement> detectWorker(int aLoopLength,
			TransitionMatrix aMatrix) {
		// No more multiplication steps than states are run. The cap tests the configured value,
		// which both callers pass in as aLoopLength.
		if (Configuration.getInstance().getLoopLength() > aMatrix.length()) {
			aLoopLength = aMatrix.length();
		}

		TransitionMatrix matrixPow = detectLoopStep(aMatrix);
		TransitionMatrix matrixStep = matrixPow;
		// Loops of length one are the diagonal of the plain matrix; only the longer ones use the
		// step matrix.
		List<MatrixElement> detectedLoops = hasLoops(aMatrix);
		for (int i = 0; i < aLoopLength; i++) {
			// detect loops with length i+2
			// multiply two times with detected loop step matrix
			matrixPow = multiply(matrixPow, matrixStep);

			List<MatrixElement> newLoops = hasLoops(matrixPow);
			// Repeats are collapsed first, so the segment check in the next step compares
			// collapsed paths.
			removeDoubleTransitions(newLoops);
			// Paths that only repeat an already detected loop are dropped. An element left with no
			// paths is still added.
			removeDoubleLoopSegment(detectedLoops, newLoops);
			detectedLoops.addAll(newLoops);
		}

		return detectedLoops;
	}

	/**
	 * Some transition could be selected twice at an state because the state is
	 * used already in a loop and is used by a larger loop too, which goes
	 * through the state two times
	 * 
	 * @param aNewLoops
	 *            List<MatrixElement> - check on double transitions
	 */
	private void removeDoubleTransitions(List<MatrixElement> aNewLoops) {
		// Only neighbouring duplicates are merged, so [t1,t1,t2,t2,t1] becomes [t1,t2,t1].
		for (MatrixElement curMatrix : aNewLoops) {
			for (ArrayList<Transition> transitionsAtElement : curMatrix
					.getConnections()) {
				if (transitionsAtElement.size() == 2) {
					if (transitionsAtElement.get(0).equals(transitionsAtElement.get(1))) {
						transitionsAtElement.remove(1);
					}
				} else if (transitionsAtElement.size() > 2) {
					ArrayList<Transition> tmpTransitionsAtElement = new ArrayList<Transition>();
					Transition lastTransition = transitionsAtElement.get(0);
					tmpTransitionsAtElement.add(lastTransition);
					for (int i = 1; i < transitionsAtElement.size(); i++) {
						if (!transitionsAtElement.get(i).equals(lastTransition)) {
							tmpTransitionsAtElement.add(transitionsAtElement
									.get(i));
							lastTransition = transitionsAtElement.get(i);
						}
					}

					// The list is refilled in place because the MatrixElement holds this same list
					// object.
					transitionsAtElement.clear();
					transitionsAtElement.addAll(tmpTransitionsAtElement);
				}
			}
		}
	}

	private void removeDoubleLoopSegment(List<MatrixElement> aAllLoops,
			List<MatrixElement> aNewLoops) {
		for (MatrixElement curMatrix : aNewLoops) {
			// Removal is deferred so the connections list is not changed while it is being
			// iterated.
			ArrayList<ArrayList<Transition>> aToRemove = new ArrayList<ArrayList<Transition>>();
			for (ArrayList<Transition> transitionsAtElement : curMatrix
					.getConnections()) {
				if (isApposition(aAllLoops, transitionsAtElement)) {
					aToRemove.add(transitionsAtElement);
				}
			}

			// removeAll compares lists by content, so every path equal to a marked one is removed.
			curMatrix.getConnections().removeAll(aToRemove);
		}
	}
	
	/**
	 * Helper function to remove loops which have been 
	 * seen in smaller loops already
	 * @param aAllLoops the already known loops
	 * @param aLoopVictim another loop
	 * @return true if another loop is contained in an already known loop
	 */
	public boolean isApposition(List<MatrixElement> aAllLoops,
			List<Transition> aLoopVictim) {
		boolean isInside = false;
		for (MatrixElement wholeLoop : aAllLoops) {
			boolean isInsideTmp = isAppositionHelper(aLoopVictim, wholeLoop);
			if (isInsideTmp) {
				isInside = isInsideTmp; 
				break;
			}
		}

		return isInside;
	}
	
	/**
	 * True when aLoopVictim is a known path repeated a whole number of times. For example, known
	 * [a,b] and victim [a,b,a,b] match in two segments with nothing left over.
	 */
	private boolean isAppositionHelper(List<Transition> aLoopVictim,
			MatrixElement wholeLoop) {
		// check if the loop is known
		versions:
		for (ArrayList<Transition> loopVersion : wholeLoop.getConnections()) {
			int numberOfTransitions = aLoopVictim.size();
			int sizeOfLoop = loopVersion.size();
			// check begin of loop
			int slopeIdx = 0;
			// A victim shorter than the path, or a trailing part shorter than it, is not compared
			// here and fails the remainder check below.
			while (numberOfTransitions - slopeIdx >= sizeOfLoop) {
				List<Transition> victimLoopSlop = aLoopVictim.subList(slopeIdx,
						slopeIdx + sizeOfLoop);
				for (int i = 0; i < sizeOfLoop; i++) {
					if (!loopVersion.get(i).equals(victimLoopSlop.get(i))) {
						// A mismatching segment ends the check of this version; the next version
						// of wholeLoop is tried.
						continue versions;
					}
				}
				slopeIdx += sizeOfLoop;
			}
			if (numberOfTransitions - slopeIdx == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Create transition matrix from aModel
	 * 
	 * @param aModel
	 *            Model - use this model to detect transitions
	 * 
	 * @return return matrix with transitions
	 */
	private TransitionMatrix createMatrix(Model aModel) {
		// Matrix index i stands for states.get(i), and only leaf states get a row and column.
		List<IState> states = aModel.getTree().getLeaveNodes();
		TransitionMatrix matrix = new TransitionMatrix(states.size());
		for (int i = 0; i < states.size(); i++) {
			for (int j = 0; j < states.size(); j++) {
				List<Transition> transitions = getTransitionsFromItoJ(aModel,
						states, i, j);
				if (transitions.isEmpty()) {
					matrix.set(i, j, new MatrixElement());
				} else {
					// only the first transition is taken
					matrix.set(i, j, new MatrixElement(transitions.get(0)));
				}
			}
		}
		return matrix;
	}

	/**
	 * Get transitions from state state[i] to state[j]
	 * 
	 * @param states
	 *            List<IState> - get transition between all states
	 * @param i
	 *            int - from index
	 * @param j
	 *            int - to index
	 * @return List<Transition> - transitions leading from state[i] to state[j]
	 */
	private List<Transition> getTransitionsFromItoJ(Model aModel,
			List<IState> states, int i, int j) {
		IState startState = states.get(i);
		IState endState = states.get(j);

		// This is recomputed for every (i,j) pair, so n*n times for n leaf states.
		List<Transition> allTransitions = aModel.getCombinationOfEventGuard(aModel
				.getTransitions().getReadOnly(),
				Model.TYPE_OF_ESCAPING.ESCAPE_QUOTATiON_MARKS,
				Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES, false);

		List<Transition> result = new ArrayList<Transition>();
		List<Transition> startTransitions = aModel
				.getTransitionsStartingFromState(startState, allTransitions,
						null);
		List<Transition> endTransitions = aModel
				.getTransitionsEnteringToState(endState, allTransitions);

		// A transition counts only if it both leaves state i and enters state j; contains uses
		// equals.
		for (Transition curTran : endTransitions) {
			if (startTransitions.contains(curTran)) {
				result.add(curTran);
			}
		}
		return result;
	}

	/**
	 * Multiply two matrices (needed for loop detection)
	 * 
	 * @param a
	 *            TransitionMatrix - matrix A
	 * @param b
	 *            TransitionMatrix - matrix B
	 * @return TransitionMatrix - AB
	 */
	public TransitionMatrix multiply(TransitionMatrix a, TransitionMatrix b) {
		// c[i][j] gathers, for each k, the paths of a[i][k] followed by the paths of b[k][j]. All
		// three elements are copied because add and mul change their receiver, and on the first
		// loop step a and b are the same matrix.
		int size = a.length();
		TransitionMatrix c = new TransitionMatrix(size);
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				for (int k = 0; k < a.length(); k++) {
					// sum_k(a[i][k]*b[k][j])
					MatrixElement aik = new MatrixElement(a.get(i, k));
					MatrixElement bkj = new MatrixElement(b.get(k, j));
					MatrixElement cij = new MatrixElement(c.get(i, j));
					if(i==k && aik.getConnections().size() == 0) {
						// empty diagonal element: take b[k][j] unchanged
						cij = cij.add(bkj);
					} else {
						cij = cij.add(aik.mul(bkj));
					}
					c.set(i, j, cij);
				}
			}
		}

		return c;
	}
	
	/**
	 * Generate the matrix by which loops could be deduced
	 */
	public TransitionMatrix detectLoopStep(TransitionMatrix aMatrix) {
		// Rows whose state has a self-loop get that loop put in front of every other transition. A
		// self-loop s on state 0 and a transition t from 0 to 1 give [[s,t]] at (0,1). Rows
		// without a self-loop stay as in aMatrix.
		int matrixSize = aMatrix.length();
		
		TransitionMatrix tmpMatrix = new TransitionMatrix(aMatrix);
		for(int i=0; i<matrixSize; i++) {
			MatrixElement tmp = aMatrix.get(i, i);
			for(int j=0; j< matrixSize; j++) {
				if(j==i) {
					tmpMatrix.set(i, j, new MatrixElement(tmp));
				} else {
					if(tmp.getConnections().isEmpty()) {
						continue;
					} 
					// tmp is copied because mul changes its receiver and tmp is reused across the
					// row.
					MatrixElement tmpResult = new MatrixElement(tmp).mul(aMatrix.get(i, j));
					tmpMatrix.set(i, j, tmpResult);
				}
			}
		}
		
		return tmpMatrix;
	}

	/**
	 * Returns the diagonal elements themselves, not copies, so later edits to their paths also
	 * change aMatrix.
	 */
	public List<MatrixElement> hasLoops(TransitionMatrix aMatrix) {
		int matrixSize = aMatrix.length();
		ArrayList<MatrixElement> loops = new ArrayList<MatrixElement>();
		for (int i = 0; i < matrixSize; i++) {
			MatrixElement element = aMatrix.get(i, i);
			if (element.getConnections().size() > 0) {
				loops.add(element);
			}
		}
		return loops;
	}
	
}
