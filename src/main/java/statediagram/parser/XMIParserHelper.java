package statediagram.parser;

import java.util.List;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class XMIParserHelper
{
	/**
	 * Contains the namespace of the Elemente
	 */
	Namespace xmi = null;

	/**
	 * The namespace is used to read the xmi:id and xmi:type attributes during the searches.
	 */
	XMIParserHelper(Namespace xmi)
	{
		this.xmi = xmi;
	}

	/**
	 * Find the node by id (passed as argument) in subtreeContainingIdPart
	 * 
	 * @param subtreeContainingIdPart
	 * @param idPart
	 * @return The node which is found in subtree
	 * @throws IllegalArgumentException
	 */
	public Element findTag(final Element subtreeContainingIdPart, final String idPart) throws IllegalArgumentException
	{
		// Depth-first pre-order search that returns the first element in document order whose
		// xmi:id equals idPart. The subtree root itself is not checked, and null is returned if
		// nothing matches.
		Element foundElement = null;

		if (subtreeContainingIdPart == null)
		{
			throw new IllegalArgumentException("Internal error. Element==null in findTag(). Please submit a bug report.");
		}

		List<Element> listElements = subtreeContainingIdPart.getChildren();
		// Iterate through immediate children
		for (Element objElement : listElements)
		{
			String value = objElement.getAttributeValue("id", xmi);
			if (value != null)
			{
				// A null idPart never matches, so null is returned.
				if (value.equals(idPart))
				{
					foundElement = objElement;
					break;
				}
			}
			try
			{

				// Do a recursive search in current element

				Element result = findTag(objElement, idPart);

				if (result != null)
				{
					return result;
				}
			}
			catch (IllegalArgumentException e)
			{
				// NO-OP, continue with the next child
			}
		}
		return foundElement;
	}

	/**
	 * This function traverses the xml tree recursively and lists the elements with the given type and name.
	 * 
	 * @param xmlSubTree is the currently parsed tree
	 * @param xmiType is the xmi type expected
	 * @param nodeName is the jdom specific node name e.g. Node.getName.compareTo(string)
	 * @param listOfFoundElements list of elements with the type/name combination
	 * @throws IllegalArgumentException in case of error
	 */
	public void findElement(final Element xmlSubTree, final String xmiType, final String nodeName,
		List<Element> listOfFoundElements) throws IllegalArgumentException
	{

		// Appends to listOfFoundElements without clearing it. Matches are all descendants,
		// excluding xmlSubTree itself, whose xmi:type equals xmiType and whose local name equals
		// nodeName, in document order.
		if (xmlSubTree == null)
		{
			throw new IllegalArgumentException("Internal error. Element==null in findElement(). Please submit a bug report.");
		}
		if (xmiType == null || xmiType.isEmpty())
		{
			throw new IllegalArgumentException(
				"Illegal parameter value xmiType in findElement(). Please submit a bug report.");
		}
		List<Element> listElements = xmlSubTree.getChildren();
		// Iterate through immediate children
		for (Element objElement : listElements)
		{
			String type = objElement.getAttributeValue("type", xmi);
			String name = objElement.getName();
			if (type != null)
			{
				if (type.equals(xmiType))
				{
					if (name.equals(nodeName))
					{
						listOfFoundElements.add(objElement);
					}
				}
			}

			// search in subtree
			findElement(objElement, xmiType, nodeName, listOfFoundElements);

		}
	}
}
