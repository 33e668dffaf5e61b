/*
 * Holds a tree of SimpleState2 nodes keyed by integer id, grown by attaching each new node under
 * the nodes whose id matches a given hash code. It prints the tree as indented text, one line per
 * edge, or as a Graphviz digraph with a record node per configuration and an event-labelled edge
 * per parent-child link.
 */
package statediagram.coverage.Binder;

import java.util.ArrayList;
import java.util.List;

public class SimpleGraph2 {
    private SimpleState2 head = null;
    /**
     * Not reset between print calls, so numbering continues.
     */
    int lineNumber = 0;
    /**
     * Every node ever added, head first; addLeaf searches it for parents.
     */
    List<SimpleState2> listOfAllStates = new ArrayList<SimpleState2>();

    public SimpleGraph2(SimpleState2 head) {
        this.head = head;
        listOfAllStates.add(head);
    }

    public SimpleState2 getHead() {
        return head;
    }

    /**
     * Attaches newLeaf under every node with a matching id, so duplicate ids give it several
     * parents, and no match leaves it only in the list, unreachable from head.
     */
    public void addLeaf(int hashcode, SimpleState2 newLeaf) {
        for (SimpleState2 parent : listOfAllStates) {
          if  (parent.getId() == hashcode){
              parent.addChild(newLeaf);
          }
        }
        listOfAllStates.add(newLeaf);
    }

    public void print() {
        System.out.println(lineNumber++ + ": " + indent(0) + head.toString());
        printChildren(head, 1);
    }

    private String printChildren(SimpleState2 p, int level) {
        String ret = "";
        for (SimpleState2 child : p.getChildren()) {
            System.out.print(lineNumber++ + ": " + indent(level) + "From '" + p.toString() + "' taking event " + child.getEvent() + " ending in '" + child.toString() + "'\n");
            if (!child.getChildren().isEmpty()) {
                printChildren(child, level + 1);

            }
        }
        return ret;
    }

    private String indent(int level) {
        String s = "";
        for (int i = 0; i < level; i++) {
            s += "  ";
        }
        return s;
    }


    public void printDot() {
        StringBuffer sb = new StringBuffer();
        String indent = "\t";

        sb.append("digraph G{\n");
        sb.append(indent + "style=\"rounded\";\n");
        // The head is written separately because printDotChildren only emits the children of the
        // node it is given.
        printDotNode(sb, head);
        printDotChildren(sb, head);
        sb.append("}");
        System.out.println(sb.toString());
    }

    private void printDotNode(StringBuffer sb, SimpleState2 p) {
        String id = p.getId() + "";
        sb.append(id + "[bgcolor=transparent, shape=record, style=rounded, label=<{" + p.getInnermostActiveStates() + "| }>];\n");
    }

    private void printDotChildren(StringBuffer sb, SimpleState2 p) {
        for (SimpleState2 child : p.getChildren()) {
            printDotNode(sb, child);
            String from = p.getId() + "";
            String to = child.getId() + "";
            sb.append(from + "->" + to + " [label=\"" + child.getEvent() + "\"];\n");
            if (!child.getChildren().isEmpty()) {
                printDotChildren(sb, child);
            }
        }
    }


}
