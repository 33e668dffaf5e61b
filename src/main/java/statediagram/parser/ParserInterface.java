package statediagram.parser;

import codegen.CodegenException;

import java.util.List;

import org.jdom2.Element;

import statediagram.hsmgen.GeneratorFlags;
import statediagram.model.Transition;
import statediagram.model.Tree;

/**
 * Interface to through which all statediagram.parsers are to be addressed. Only the statediagram.model.StateModel can be addressed through this class.
 * 
 *
 */
public interface ParserInterface {

	/**
	 * Parses the given root element and stores the result in a tree.
	 */
	public void parse(Element root) throws CodegenException;

	/**
	 * Parses the inputFile and stores the result in a tree.
	 */
	public void parse(final String inputFile) throws CodegenException;

	/**
	 * Returns the tree of the statediagram.model parsed from the input file.
	 * @return
	 */
	public Tree getTree();

	/**
	 * Returns a list with all transitions. Can be used by transformation to
	 * other statediagram.parsers.
	 * @return
	 */
	public List<Transition> getTransitions();

	/**
	 * Returns the string with the action(s) which shall be executed after each transition
	 * @return
	 */
	public String getPostAction();

	/**
	 * Returns the string with the action(s)
	 * @return
	 */
	public String getAction();
	
	
	
	/**
	 * Returns the generator flags.
	 * @return
	 */
	public GeneratorFlags getGeneratorFlags();

	/**
	 * Returns the C++ header information, if they are available. Otherwise a 
	 * null is returned.
	 * @return
	 */
	public String getCppStateHeader();
	

	/** 
	 * Returns the unknown state handler already as a string.
	 * @return
	 */
	public String getUnknownStateHandler();
	
	
	
}
