package statediagram.hsmgen2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Transition;

/**
 * Ordered states a transition passes through, from the source up to the common parent and then
 * down to the target. The route is its own iterator and iterator() returns this, so it can be
 * walked only once.
 */
public class Route implements Iterator<IState>, Iterable<IState>
{
	/** Order in which states are visited, i.e. route between states in hierarchy */
	private List<IState> route; 

	/** Last state visited */
	private int position = -1; 

	/** Most common parent state in route */
	private IState mostCommonParentState; 

	/** Position of most common parent state in route */
	private int mostCommonParentStatePosition; 

	/** Whether the most common parent state has been reached */
	private boolean hasReachedMostCommenParent = false; 

	/**
	 * The route is null when no path was found, and these accessors then throw
	 * NullPointerException.
	 */
	IState getFirst()
	{
		return route.get(0);
	}

	IState getLast()
	{
		return route.get(route.size() - 1);
	}

	IState get(int index) throws IndexOutOfBoundsException
	{
		return route.get(index);
	}

	int size()
	{
		return route.size();
	}
	
	
	/**
	 * Both ends are looked up by id. The route stays null when no common state was found or the
	 * search ran past the end of a path.
	 */
	public Route(Transition transition, Model model)
	{
		route = findRouteBetweteenNodes(model.getStateFromId(transition.getFromId()), model.getStateFromId(transition.getToId()));
	} 

	@Override
	public String toString()
	{
		return route.toString(); 
	}

	// Walk up from the given state to root,
	// adding each state on the way including root
	private void searchUp(IState node, List<IState> stack)
	{
	   	IState current = node; 

		// Stops at the state named root and adds it last. For A under B under root the result is
		// [A, B, root].
		while (current.getName().compareTo("root") != 0)
		{
			stack.add(current);
			
			current = current.getParent();
		}

		stack.add(current);
	}

	// Search recursively down through the children of the states on the stack

	private void searchDown(Stack<IState> stack, List<IState> path, String target, String source)
	{
		while (stack.empty() == false)
		{
			IState pop = stack.pop();

			System.out.println(pop.getName()); 

			for (IState child : pop.getChildren()) 
			{
	        		stack.push(child);
			}

			searchDown(stack, path, target, source); 
		}
	}

	/**
	 * True only when the source is a strict ancestor of the target.
	 */
	private boolean transitionStartsAtParentOfTarget(IState source, IState target)
	{
	   	List<IState> stack = new ArrayList<IState>();

		// Handle special case e.g. leaf node transitioning on itself

		if (source == target) 
			return false; 

		searchUp(target.getParent(), stack);
		
		if (stack.contains(source) == true) 
			return true; 

		return false; 
	}

	/**
	 * True only when the target is a strict ancestor of the source.
	 */
	private boolean transitionStartsAtChildOfTarget(IState source, IState target)
	{
	   List<IState> stack = new ArrayList<IState>();

		// Handle special case e.g. leaf node transitioning on itself

		if (source.equals(target)) 
			return false; 

		searchUp(source, stack);
		
		if (stack.contains(target) == true) 
			return true; 

		return false; 
	}

	private boolean isSelfTransition(IState source, IState target)
	{
		if (source.equals(target) == true)
			return true;

		return false;
	}

	private List<IState> findRouteBetweteenNodes(IState source, IState target)
	{
		List<IState> targetPath = new ArrayList<IState>();
		List<IState> sourcePath = new ArrayList<IState>();
		List<IState> route = new ArrayList<IState>();

		try
		{
			boolean reverse = transitionStartsAtParentOfTarget(source, target);
			boolean topState = transitionStartsAtChildOfTarget(source, target);
			boolean selfTransition = isSelfTransition(source, target); 
			
			// Source and target lie in different branches, so the route goes up to the shared
			// ancestor and back down.
			if ((topState == false) && (reverse == false) && (selfTransition == false))
			{
	   			searchUp(source, sourcePath);
	   			searchUp(target, targetPath);
			
				// Search for common parent for target and source states

				for (IState sS : sourcePath)
				{
					route.add(sS);

					for (int i = 0; i < targetPath.size(); i++)
					{
						// States are matched by name, not identity, so two different states with
						// the same name are taken as the common parent.
						if (targetPath.get(i).getName().compareTo(sS.getName()) == 0)
						{
							// Example: A and B both under P give source path [A, P, root] and
							// target path [B, P, root]. The route is [A, P, B], with P at position
							// 1.
							mostCommonParentState = targetPath.get(i);

							// Add all parents of the target until but not including parent state

							for (int j = i - 1; j >= 0; j--)
								route.add(targetPath.get(j));

							// Get the top nodes position

							mostCommonParentStatePosition = route.indexOf(mostCommonParentState); 
							
							return route; 
						}
					}
				}
			
				// Return null if there are no route

				return null;
			} 
			else
			{
	   			searchUp(source, sourcePath);
	   			searchUp(target, targetPath);

				for (IState sS : sourcePath)
				{
					route.add(sS);

					for (int i = 0; i < targetPath.size(); i++)
					{
						if (targetPath.get(i).getName().compareTo(sS.getName()) == 0)
						{
							// The parent of the matching state becomes the common parent

							i = i + 1; 

							// Self, ancestor and descendant transitions go one level above the
							// matching state. For A under P transitioning to itself, the route is
							// [A, P, A]. When the match is root, i + 1 runs past the list and the
							// catch below returns null.
							route.add(targetPath.get(i));

							mostCommonParentState = targetPath.get(i);

							// Add the target path from the matching state down to the target

							for (int j = i - 1; j >= 0; j--)
								route.add(targetPath.get(j));

							// Get the top nodes position

							mostCommonParentStatePosition = route.indexOf(mostCommonParentState); 

							return route; 
						}
					}
				}
				
				// Return null if there are no route

				return null;
			}
		} catch (IndexOutOfBoundsException e)
		{
			System.out.println("Internal error during searching the route between source state and target state of transition. Please submit a bug report."); 

			return null; 
		}
	} 

	/**
	 * Indicates whether end of route is reached. 
	 *
	 * @return true if end of route is reached, false otherwise. 
	 */
	public boolean isLast()
	{
		// True only after next() has returned the final state.
		return (position == route.size() - 1);
	}

	/**
	 * Indicates whether first of route is reached. 
	 *
	 * @return true if first of route is reached, false otherwise. 
	 */
	public boolean isFirst()
	{
		return (position == 0);
	}

	/**
	 * Indicates whether most common parent is reached or not. 
	 *
	 * @return true if most common parent is reached, false otherwise. 
	 */
	public boolean commonParentReached()
	{
		// Requires next() to have been called first, because position -1 makes get throw. Once
		// true, the result stays true.
		if ((hasReachedMostCommenParent == false) && (route.get(position).equals(mostCommonParentState))) 
		{
			hasReachedMostCommenParent = true; 
		}

		return hasReachedMostCommenParent; 
	} 

	/**
	 * Indicates whether current state is top state. 
	 *
	 * @return true if current state is top state, false otherwise. 
	 */
	public boolean isTopState()
	{
		// The position comes from indexOf, so it is the first occurrence of the common parent in
		// the route.
		if (position == mostCommonParentStatePosition)
		{
			return true;
		}

		return false;
	} 

	/**
	 * Returns most common parent state. 
	 *
	 * @return Most common parent state. 
	 */
	public IState getMostCommonParentState()
	{
		return mostCommonParentState; 
	} 

	// Iterable interface

	/**
	 * Returns this iterator to route. 
	 *
	 * @return Iterator
	 */
	@Override
	public Iterator<IState> iterator()
	{
		return this;
	}

	// Iterator interface

	/**
	 * Indicates whether there is more elements on route or not. 
	 *
 	 * @return True if there is more states, otherwise false. 
	 */
	@Override
	public boolean hasNext()
	{
		return position + 1 < route.size(); 
	}

	/**
	 * Returns the next route element. 
	 *
	 * @return Next route element
	 */
	@Override
	public IState next()
	{
		// Advances the shared position used by isFirst, isLast, isTopState and
		// commonParentReached.
		if (hasNext())
		{
			return route.get(++position);
		}

		throw new NoSuchElementException("No more elements"); 
	}

	/**
	 * Removes the current route element. 
	 */
	@Override
	public void remove()
	{
     		throw new UnsupportedOperationException("Operation is not supported");
	}
}
