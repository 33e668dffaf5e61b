/*
 * Holds a tree of SimpleState nodes under a fixed head and prints it as indented text, one line
 * per edge naming source, event and target; node names come from the model through each node's id.
 */
package statediagram.coverage.Binder;

import statediagram.model.Model;

public class SimpleGraph {
    private Model model = null;
    private SimpleState head = null;
    /**
     * Running line counter for printed output; it is not reset, so a second print continues the
     * numbering.
     */
    int lineNumber = 0;

    public SimpleGraph(SimpleState head, Model model) {
        this.head = head;
        this.model = model;
    }

    public SimpleState getHead() {
        return head;
    }

    public void addLeaf(SimpleState anchor, SimpleState newLeaf) {
        anchor.children.add(newLeaf);
    }

    public void print() {
        System.out.println(lineNumber++ + ": " + indent(0) + head.toString(model));
        printChildren(head, 1);
    }

    private void printChildren(SimpleState p, int level) {
        for (SimpleState child : p.children) {
            System.out.println(lineNumber++ + ": " + indent(level) + "From '" + p.toString(model) + "' taking event " + child.getEvent() + " ending in '" + child.toString(model) + "'");
            if (!child.children.isEmpty()) {
                printChildren(child, level + 1);
            }
        }
    }

    private String indent(int level) {
        String s = "";
        for (int i = 0; i < level; i++) {
            s += "  ";
        }
        return s;
    }
}
