/*
 * Contract for language back ends that return, as Strings, target code for selecting an event and
 * prefixes for guard and action texts.
 */
package statediagram.hsmgen2;

/** Provides possibility for event selection */
public interface IEventSelection
{
	public String getEventSelection(String eventName, int activeStates, int id, boolean firstEvent, boolean lastEvent);
	public String getCodeForEventSelection(String eventName, boolean addCriticalSemantic, String errorString); 
	public String getPrefixGuard(String guard);
	public String getPrefixAction(String event);
}
