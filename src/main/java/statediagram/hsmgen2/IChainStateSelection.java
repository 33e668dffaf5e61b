/*
 * Contract for language back ends that return, as Strings, the target code for a chain of state
 * checks.
 */
package statediagram.hsmgen2;

/** Provides possibility for chain of states */
public interface IChainStateSelection
{
	public String getSelection(String name, String state, int indentError, int num);
	public String getStart(String instance, String stateName);
	public String getElseIf(String state, String name);
	public String getElseIfEnd();
}
