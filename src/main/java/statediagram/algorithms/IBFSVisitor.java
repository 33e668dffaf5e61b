/*
 * Callback that BreadthFirst calls for each state it reaches.
 */
package statediagram.algorithms;

import codegen.CodegenException;

import statediagram.model.IState;

public interface IBFSVisitor {
    boolean visit(IState state) throws CodegenException;
}
