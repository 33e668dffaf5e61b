/*
 * Callback for DepthFirst; a true result lets the walk go deeper.
 */
package statediagram.algorithms;

import codegen.CodegenException;

import statediagram.model.IState;
import statediagram.model.Model;

public interface IDFSVisitor {
    boolean visit(IState state, Model model) throws CodegenException;
}
