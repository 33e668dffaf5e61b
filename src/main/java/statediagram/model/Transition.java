/*
 * Models one edge of a state diagram: source and target state ids, an event, guard and action, an
 * ordered list of trigger names, condition, inner and external flags, a note and two layout hints.
 * Callers fill it through setters after one of the two constructors. toString renders the label
 * "event[guard] / action", while equalsTo matches against the label without the action. The copy
 * constructor clones an existing transition under a fresh random id with a new trigger.
 */
package statediagram.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Contains attributes for one transiton.
 * 
 *
 */
public class Transition implements Serializable {
    /**
     * Fixed serial version; altering it makes previously serialized transitions fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 143332L;

    /**
     * Debug dump to standard output; the id, source and target ids, triggers and note are not
     * printed.
     */
    public void printTransition() {
        System.out.println("Transition:");
        System.out.println("Event: " + event);
        System.out.println("Guard: " + guard);
        System.out.println("Action: " + action);
        System.out.println("IsInner: " + isInner);
        System.out.println("IsCondition: " + condition);
    }

    /**
     * Copies event, guard, action, endpoints and the condition and inner flags from oldTrans but
     * draws a new random UUID, so the copy passes the duplicate-id check in Transitions. Only
     * newTriggerName becomes a trigger; oldTrans's triggers, note, layout hints and external flag
     * are not carried over. oldTrans must be non-null.
     */
    public Transition(Transition oldTrans, String newTriggerName) {
        setId(UUID.randomUUID().toString());
        setAction(oldTrans.getAction());
        setEvent(oldTrans.getEvent());
        setFromState(oldTrans.getFromId());
        setToState(oldTrans.getToId());
        setGuard(oldTrans.getGuard());
        setInner(oldTrans.isInner());
        setCondition(oldTrans.isCondition());
        setTrigger(newTriggerName);
    }

    /**
     * One-way switch: nothing in this class sets externallyDefined back to false.
     */
    public void setIsExternallyDefined() {
        this.externallyDefined = true;
    }

    public boolean getIsExternallyDefined() {
        return this.externallyDefined;
    }

    /**
     * Rejects a null id with NullPointerException and an empty one with IllegalArgumentException;
     * every other field keeps its declared default.
     */
    public Transition(String id) {
        if (id == null) {
            throw new NullPointerException("Transition Id must not be null");
        }
        if (id.isEmpty()) {
            throw new IllegalArgumentException("Transition Id must not be empty");
        }
        this.id = id;
    }

    public void setFromLayoutHint(String hint) {
        this.fromLayoutHint = hint;
    }

    public String getFromLayoutHint() {
        return this.fromLayoutHint;
    }

    /**
     * True only once a non-empty hint was set; the field starts as an empty string.
     */
    public boolean hasFromLayoutHint() {
        return (this.fromLayoutHint.length() != 0);
    }

    public void setToLayoutHint(String hint) {
        this.toLayoutHint = hint;
    }

    public String getToLayoutHint() {
        return this.toLayoutHint;
    }

    public boolean hasToLayoutHint() {
        return (this.toLayoutHint.length() != 0);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return this.event;
    }

    public void setGuard(String guard) {
        this.guard = guard;
    }

    public String getGuard() {
        return this.guard;
    }

    /**
     * A null argument leaves the current action untouched, while an empty one clears it to "".
     * Example: after setAction("a"), setAction(null) keeps "a" and setAction("") yields "".
     */
    public void setAction(String action) {
        if (action == null) {
            return;
        }
        if (action.isEmpty()) {
            this.action = "";
        } else {
            this.action = action;
        }
    }

    /**
     * Append an action as separate line.
     * @param action The action as string. Null or empty actions are ignored.
     */
    public void appendAction(String action) {
        if (action == null) {
            return;
        }
        if (action.isEmpty()) {
            return;
        }
        // A null action starts from an empty string so the first append gets no leading newline:
        // appending "x" then "y" gives "x\ny". An action already set to "" is not null, so
        // appending "y" to it gives "\ny".
        if (this.action == null) {
            this.action = "";
        } else {
            this.action += "\n"; // Append as separate line
        }
        this.action += action;
    }

    public String getAction() {
        return this.action;
    }

    /**
     * Writes the same field as setFromStateId; setToState and setToStateId likewise share
     * toStateId.
     */
    public void setFromState(String id) {
        fromStateId = id;
    }

    public void setToState(String id) {
        toStateId = id;
    }

    public String getFromId() {
        return fromStateId;
    }

    public String getToId() {
        return toStateId;
    }

    public void setCondition(boolean cond) {
        this.condition = cond;
    }

    public void setIsCondtion() {
        this.condition = true;
    }

    public void setIsNotCondition() {
        this.condition = false;
    }

    public boolean isCondition() {
        return this.condition;
    }

    public boolean isInner() {
        return isInner;
    }

    public void setInner(boolean isInner) {
        this.isInner = isInner;
    }

    /**
     * Returns the trigger at index 0, or null when none were added.
     */
    public String getTrigger() {
        if (triggers.size() != 0) {
            return triggers.get(0);
        } else {
            return null;
        }
    }

    /**
     * Indexes at or past the count yield null; a negative index passes the size test and makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public String getTrigger(int index) {
        if (triggers.size() > index) {
            return triggers.get(index);
        } else {
            return null;
        }
    }

    public int getTriggerCount() {
        return triggers.size();
    }

    /**
     * Appends rather than replaces: calling it twice leaves two triggers, and duplicates or null
     * are stored as given.
     */
    public void setTrigger(String name) {
        this.triggers.add(name);
    }

    /**
     * Package-private fields, so other classes in statediagram.model can read and write them
     * without the setters.
     */
    String fromStateId;
    String toStateId;
    String event = null;
    String guard;
    String action = null;
    private String id;
    private ArrayList<String> triggers = new ArrayList<String>();
    boolean condition = false;
    boolean isInner = false;
    /**
     * The note and both layout hints default to "" rather than null, so hasNote and the
     * layout-hint checks start out false.
     */
    private String note = "";
    private String fromLayoutHint = "";
    private String toLayoutHint = "";
    private boolean externallyDefined = false;

    public String getFromStateId() {
        return fromStateId;
    }

    public void setFromStateId(String fromStateId) {
        this.fromStateId = fromStateId;
    }

    public String getToStateId() {
        return toStateId;
    }

    public void setToStateId(String toStateId) {
        this.toStateId = toStateId;
    }

    /**
     * Null and empty both count as having no event; hasAction, hasNote and hasGuard apply the same
     * rule.
     */
    public boolean hasEvent() {
        if (event != null && event.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasAction() {
        if (action != null && action.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasNote() {
        if (note != null && note.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasGuard() {
        if (guard != null && guard.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds the label from the non-empty parts in fixed order. Example: event "ev", guard "g",
     * action "a" gives "ev[g] / a"; with only action "a" the result is " / a" with a leading
     * space; with nothing set it is "".
     */
    @Override
    public String toString() {
        String transStr = "";

        if (event != null && event.length() != 0) {
            transStr = transStr + event;
        }
        if (guard != null && guard.length() != 0) {
            transStr = transStr + "[" + guard + "]";
        }
        if (action != null && action.length() != 0) {
            transStr = transStr + " / " + action;
        }

        if (transStr.length() > 0) {
            return transStr;
        }
        return "";
    }

    /**
     * Same as toString without the action part: event "ev" and guard "g" give "ev[g]" whatever the
     * action holds.
     */
    public String toStringWithOutAction() {
        String transStr = "";

        if (event != null && event.length() != 0) {
            transStr = transStr + event;
        }
        if (guard != null && guard.length() != 0) {
            transStr = transStr + "[" + guard + "]";
        }

        if (transStr.length() > 0) {
            return transStr;
        }
        return "";
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * @param compText string to compare with
     * @return true if this transition's name ('Event [Guard]') is
     * equal to the given argument compText.
     */
    public boolean equalsTo(String compText) {
        // Compares exactly, so "ev [g]" with a space does not match "ev[g]"; a null compText gives
        // false.
        return toStringWithOutAction().equals(compText);
    }
}
