package activitydiagram.agen;

import activitydiagram.model.Action;
import activitydiagram.model.Activity;
import activitydiagram.model.ActivityModel;
import activitydiagram.model.ConditionalNode;
import activitydiagram.model.DecisionNode;
import activitydiagram.model.Edge;
import activitydiagram.model.FinalNode;
import activitydiagram.model.InitialNode;
import activitydiagram.model.LoopNode;
import activitydiagram.model.MergeNode;
import activitydiagram.model.Node;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import statediagram.hsmgen2.ISceleton;
import statediagram.hsmgen2.LanguageFactory;

import tools.Writer;

/**
 * Emits the body of a generated activity function as a loop over a switch on id; each case assigns
 * the next node id until id becomes __END__.
 */
public class ActivityGen {
  LanguageFactory langFactory = new LanguageFactory();

  /**
   * Template method. This copyright header is used in both the header and the
   * implementation file.
   */
  public void generateCopyright(Writer writer, IActivitySceleton sceleton) {
    if (Configuration.getInstance().isDemoMode()) {
      writer.write(sceleton.commentBegin()
          + " (c) Alex Sample, 2014 - All rights reserved. Reproduction, modification,\n");
      writer.write(sceleton.commentMultiline() + "  use or disclosure to third parties without express\n");
      writer.write(sceleton.commentMultiline() + "  authority is forbidden. Generator running in demo mode!\n");
      writer.write(sceleton.commentMultiline() + "  Please purchase a license if you want to use this software in projects.\n");
      writer.write(sceleton.commentEnd() + "\n\n");
    } else {
      writer.write(Configuration.getInstance().getPropertyObject().getProperty("Copyright"));
    }
    // Write the command line options into the output
    writer.writeln(sceleton.commentBegin() + " Command line options: " + Configuration.getInstance().getCommandLine() + " " + sceleton.commentEnd());
  }

  /**
   * Indent starts at level 1 inside the function body. Each opening brace raises i and each
   * closing brace lowers it, so the two final braces land back at level 1.
   */
  protected void generate(Writer writer, ActivityModel model, Activity activity, String language) throws CodegenException {
    int i = 1;
    ISceleton sceleton = langFactory.getSceleton(language);
    writer.writeln("while(id != __END__) { ", i);
    i++;
    writer.writeln("switch(id) {", i);
    i++;
    // Decision, initial and merge nodes get no case of their own. Their routing is folded into the
    // previous node's id assignment, and the initial target is assigned before this method runs.
    for (Node node : activity.getNodes()) {
      if (node instanceof DecisionNode)
        continue;
      if (node instanceof InitialNode)
        continue;
      if (node instanceof MergeNode)
        continue;
      String unique = model.getUniqeName(node.getNodeId());
      if (node.getMergedFromNodes().length() != 0) {
        writer.writeln("/* Merged from nodes: " + node.getMergedFromNodes() + " */", i);
      }
      writer.writeln("case " + unique + ":", i);
      i++;
      // Every case ends with a break, also for a node without outgoing edges.
      generateContent(node, model, i, writer, sceleton);
      writer.writeln("break;", i);
      i--;
      writer.writeln("");
    }
    /*
     * Print out all activity nodes which call other submachines
     */
    for (Activity a : activity.getActivities()) {
      // Each sub-activity becomes a case that calls its function and then follows the edges
      // leaving the activity node itself.
      writer.writeln("case " + model.getUniqeName(a.getActivityId()) + ":", i);
      i++;
      // Call the subfunction
      writer.writeln(a.getName() + "(" + Configuration.getInstance().getActivitySubfunctionCallingParameter() + ");", i);
      // Once the subfunction has returned, we generate the following code
      generateContent(a, model, i, writer, sceleton);
      writer.writeln("break;", i);
      i--;
      writer.writeln("");
    }

    writer.writeln("default:", i);
    // append dead code to avoid a warning from PC Lint for an empty section
    writer.writeln("break;", i + 1);
    writer.writeln("");
    i--;
    writer.writeln("}", i);
    i--;
    writer.writeln("}", i);

  }

  /**
   * Template method to generate the content of outgoing edges of an Activity
   * node
   * 
   * @throws CodegenException
   */
  boolean generateContent(Node node, ActivityModel model, int i, Writer writer, ISceleton sceleton) throws CodegenException {
    /*
     * End the statemachine if an end node ist reached
     */
    if (node instanceof FinalNode) {
      // A final node ends the outer while loop, so no successor is assigned.
      writer.writeln("id= __END__;", i);
      return false;
    }
    /*
     * Use this for special nodes, like LoopNodes...
     */
    if (node instanceof LoopNode) {
      // Loop and conditional nodes write their inline code first. Control then falls through to
      // the edge handling below, so id still advances.
      generateLoopNode((LoopNode) node, model, writer, i, sceleton);
    } else if (node instanceof ConditionalNode) {
      generateConditionalNode((ConditionalNode) node, model, writer, i, sceleton);
    }
    /*
     * If node has multiple target transitions, then this node is probably to be
     * treated as a decision node. if-then-else...
     */
    if (node.hasMultipleOutgoingEdges()) {
      // When a node has several outgoing edges, every edge needs a guard, and an Action's effect
      // is not written on this path.
      generateIfThenElse(node, model, writer, i);
    } else {
      if (node instanceof Action) {
        Action a = (Action) node;
        if (a.hasEffect()) {
          String effect = a.getEffect().trim();
          writer.writeln(writer.indent(effect, i, true), i);
        }
      }
      /*
       * For each activity node there is (for practical purposes) just ONE target
       * edge. We get the VERY FIRST!!!! target edge from the node.
       */
      Node targetNodeFromFirstEdge = model.getTargetNodeFromFirstEdge(model, node);
      // A missing successor is reported on stderr and as a comment in the output. Generation
      // continues without an exception.
      if (targetNodeFromFirstEdge == null) {
        System.err.println("Error: No outgoing edges for node " + node);
        writer.writeln(sceleton.commentBegin() + " Error: No outgoing edges for " + node + sceleton.commentEnd(), i);
        return true;
      }
      /*
       * Treat DecisionNodes and MergeNodes in a special way
       */
      if (targetNodeFromFirstEdge instanceof DecisionNode) {
        // A decision target is inlined as an if/else chain that picks the next id.
        generateIfThenElse(targetNodeFromFirstEdge, model, writer, i);
      } else if (targetNodeFromFirstEdge instanceof MergeNode) {
        // Merge nodes have no case, so the jump goes straight to the first successor of the merge.
        writer.writeln(sceleton.commentBegin() + " Target is the outgoing edge of the merge node " + sceleton.commentEnd(), i);
        writeJump(targetNodeFromFirstEdge, model, writer, i);
      } else {
        writer.writeln("id=" + model.getUniqeName(targetNodeFromFirstEdge.getNodeId()) + ";", i);
      }
    }
    return false;
  }

  /**
   * The last edge in sorted order always becomes the plain else branch, so its guard text is never
   * written.
   */
  protected void generateIfThenElse(Node node, ActivityModel mode, Writer writer, int i) throws CodegenException {
    Iterator<Edge> it = sortEdgesElseLast(node, mode).iterator();
    boolean firstRun = true;
    while (it.hasNext()) {
      Edge edge = it.next();
      String target = edge.getTarget();
      if (firstRun) {
        writer.writeln("if(" + edge.getGuard() + "){", i);
        writeJump(mode.getNodeFromId(target), mode, writer, i + 1);
        firstRun = false;
      } else {
        if (it.hasNext()) {
          writer.writeln("}else if(" + edge.getGuard() + "){", i);
          writeJump(mode.getNodeFromId(target), mode, writer, i + 1);
        } else {
          writer.writeln("}else{", i);
          writeJump(mode.getNodeFromId(target), mode, writer, i + 1);
          writer.writeln("}", i);
        }
      }
    }
    writer.write("");
  }

  /** Writes the jump to target: merge nodes are passed through, a decision becomes an if/else chain. */
  protected void writeJump(Node target, ActivityModel model, Writer writer, int i) throws CodegenException {
    while (target instanceof MergeNode)
      target = model.getTargetNodeFromFirstEdge(model, target);
    if (target instanceof DecisionNode)
      generateIfThenElse(target, model, writer, i);
    else
      writer.writeln("id = " + model.getUniqeName(target.getNodeId()) + ";", i);
  }

  /**
   * Returns a list of edges which are added to the return list in such a way,
   * that all edges with an "else" guard will be put to the end of the list. This
   * ensures that the the else branch will be printed out last in the if-else
   * statement.
   * 
   * @throws CodegenException if an edge has no guard
   */
  private List<Edge> sortEdgesElseLast(Node node, ActivityModel model) throws CodegenException {
    List<Edge> retList = new ArrayList<Edge>();
    List<Edge> edges = model.getOutgoingEdgesFromNode(node);
    for (Edge edge : edges) {
      String guard = edge.getGuard();
      // Every outgoing edge must have a non-empty guard; a null or empty guard aborts generation.
      if (guard == null || guard.length() == 0) {
        throw new CodegenException("Node with multipe outgoing edges needs a guard!");
      }
      if (guard.equals("else")) {
        retList.add(edge);
      } else {
        // Non-else edges are inserted at the front, which reverses their order, while else edges
        // keep their order at the end. Example: A, else, B becomes B, A, else.
        retList.add(0, edge);
      }
    }
    return retList;
  }

  /**
   * Setup code runs once before the loop. isTestedFirst picks while(test){body}, where the body
   * can run zero times, or do{body}while(test);, where it runs at least once.
   */
  protected void generateLoopNode(LoopNode node, ActivityModel model, Writer writer, int i, ISceleton sceleton) throws CodegenException {
    if (node.hasSetUpAction()) {
      writer.writeln(sceleton.commentBegin() + " Loop setup code " + sceleton.commentEnd(), i);
      writer.writeln(writer.indent(node.getSetupAction(), i, true), i);
    }
    writer.writeCR();

    if (node.isTestedFirst()) {
      writer.writeln("while(" + node.getTestAction() + "){", i);
    } else {
      writer.writeln("do{", i);
    }
    if (node.hasBodyAction()) {
      writer.writeln(sceleton.commentBegin() + " Loop body code " + sceleton.commentEnd(), i + 1);
      writer.writeln(writer.indent(node.getBodyAction(), i + 1, true), i + 1);
    }

    if (node.isTestedFirst()) {
      writer.writeln("}", i);
    } else {
      writer.writeln("}while(" + node.getTestAction() + ");", i);
    }
    writer.writeCR();
  }

  /**
   * Clauses become an if chain in list order, and a later clause with an empty test becomes else.
   * The first clause is always written as an if. With no clauses nothing is written.
   */
  protected void generateConditionalNode(ConditionalNode node, ActivityModel model, Writer writer, int i, ISceleton sceleton) throws CodegenException {
    boolean firstRun = true;
    if (node.getClauses().size() == 0)
      return;
    for (ConditionalNode.Clause clause : node.getClauses()) {
      if (firstRun) {
        firstRun = false;
        writer.writeln("if(" + clause.test + "){", i);
        writer.writeln(writer.indent(clause.body, i + 1, true), i + 1);
      } else if (clause.test.length() == 0) {
        writer.writeln("}else{", i);
        writer.writeln(writer.indent(clause.body, i + 1, true), i + 1);
      } else {
        writer.writeln("}else if(" + clause.test + "){", i);
        writer.writeln(writer.indent(clause.body, i + 1, true), i + 1);
      }
    }
    writer.writeln("}", i);
  }

}
