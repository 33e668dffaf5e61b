package statediagram.parser;

import codegen.Configuration;

import java.util.List;

public class Operation {
	
	/**
	 * Defines the visibility of an operation;
	 * 
	 *
	 */
	public enum OPERATION_VISIBILTY {
		PUBLIC,
		PROTECTED,
		PRIVATE
	}
	
	
	String name=null;
	List<OwnedAttribute> parameters=null;
	String returnType= null;
	OPERATION_VISIBILTY visibility = null;
	String body = null;
	
	/**
	 *  Constructor for an operation. Creates a new operation and sets its properties.
	 *  A null body defines that an operation does not have a body
	 * @param name
	 * @param visibility
	 * @param returnType
	 * @param parameters
	 * @param body
	 */
	Operation(String name, String visibility, String returnType, List<OwnedAttribute> parameters, String body) {
		this.name = name;
		this.returnType = returnType;
		this.body = body;
		// Only a null visibility falls back to PUBLIC. The match is case-sensitive, so any other
		// text such as "Public" or "package" leaves the field null.
		if(visibility!=null) {
			if(visibility.equals("protected")) {
				this.visibility = OPERATION_VISIBILTY.PROTECTED;
			}
			if(visibility.equals("private")) {
				this.visibility = OPERATION_VISIBILTY.PRIVATE;
			}
			if(visibility.equals("public")) {
				this.visibility = OPERATION_VISIBILTY.PUBLIC;
			}
		} else {
			if(Configuration.getInstance().isDebug())
				System.out.println("Visibility of method " + name + " not set. Set to default=public");
			this.visibility = OPERATION_VISIBILTY.PUBLIC;
		}
		
		this.parameters = parameters;			
	}

	public String getName() {
		return name;
	}

	public String getReturnType() {
		return returnType;
	}
	
	/**
	 * Returns the list of parameters
	 * @return
	 */
	public List<OwnedAttribute> getParameter(){
		return parameters;
	}

	public String getBody() {
		return body;
	}
	
	/**
	 * Returns true if a body exists.
	 * @return
	 */
	public boolean hasBody() {
		// A null body means the operation has no body. An empty string still counts as a body.
		if(body==null)
			return false;
		else
			return true;
	}

}
