/*
 * Reads an ArgoUML XMI tree into the inherited state Tree and transition list, then attaches notes
 * and event names. parse splits the configured colon path, checks its first item against the Model
 * name, and walks the middle items to a package. It then looks for the state machine in one of two
 * layouts. It reads states recursively, then top-level transitions. Finally it resolves each
 * transition's trigger idref to a SignalEvent name. The fields are filled in that order and read
 * by later steps, so the search methods must run in the order parse calls them. Several inherited
 * hooks are left empty here.
 */
package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jdom2.Element;
import org.jdom2.Namespace;

import statediagram.model.Choice;
import statediagram.model.Junction;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

public class ArgoUMLParser extends XMIParser{
    /**
     * Item 0 names the model, the last item names the class or state machine, and the items
     * between name packages, outermost first.
     */
    private String []pathItems;
    /**
     * Resolved from the root's "UML" prefix in parse; every namespaced child lookup below depends
     * on it.
     */
    private Namespace uml;
    
    /**
     * Filled during parse: finalPackage by the path walk, namespace and classElement by the class
     * search, and ownedClassElement by whichever search finds the state machine.
     */
    private Element xmiElement, modelElement,classElement=null, namespace=null,
            ownedClassElement,finalPackage=null;
    
    /**
     * Stays true unless the state machine is found directly in the namespace; it then decides
     * whether notes are read from one element or two.
     */
    private boolean is0_30_2 = true;
    
    @Override
    protected final void getPathInXMI() throws CodegenException{
        final String sTree = Configuration.getInstance().getXmiPath();
        // example string:
        // Model_Management:CompositeStates:Pattern_CompositeStates:leaf.root.branch1.leaf1
        final Pattern pattern = Pattern.compile(":");
        // For the example path this yields four items, "Model_Management", "CompositeStates",
        // "Pattern_CompositeStates" and "leaf.root.branch1.leaf1"; dots are not split.
        this.pathItems = pattern.split(sTree);
    }

	@Override
	protected List<Transition> getTransitionsFromIdRef(String id){
       // Linear scan over every parsed transition, including inner ones, collecting those whose
       // trigger idref equals id; the result is empty, never null, when none match.
       final List<Transition> tt = new ArrayList<Transition>();
       for(Transition t: transitions){
           if((t.getTrigger()!=null) && (t.getTrigger().compareTo(id)==0))
           {
        	   tt.add(t);
           }
       }
       return tt;
	}
    
    /**
     * Searches the owned elements of the given element for the one
     * with the given name.
     * @param instruction
     * @param elementName
     * @return The matching element, or null if none was found.
     */
    final Element getChildWithName(Element instruction, 
    					String elementName){
        // Precondition: the element has a Namespace.ownedElement child. Owned elements without a
        // name attribute are skipped. Only the first element with the name is returned.
        final List<Element> l = instruction.getChild("Namespace.ownedElement", 
                this.uml).getChildren();
        for(Element e : l){
            if(elementName.equals(e.getAttributeValue("name"))){
                return e;
            }
        }
        return null;
    }
    
	@Override
	public void parse(Element elementXMI) throws CodegenException {
		// A fresh tree on each call; parseState fills it and the later post-processing steps read
		// it.
		this.rootTree = new Tree();
		// Lets the getChild calls below match elements written with the UML prefix.
		this.uml = elementXMI.getNamespace("UML");
		
	    this.xmiElement= elementXMI.getChild("XMI.content");
		
	    // Must run before pathItems is read on the next line.
	    getPathInXMI();
	    
	    /* The first item in the path connects the XMI model to the model */
	    final String searchedModel = this.pathItems[0];
	    this.modelElement = this.xmiElement.getChild("Model", this.uml);
	    String modelName = this.modelElement.getAttributeValue("name");
	    // finalPackage starts at the model itself, so a two-item path searches the model's own
	    // owned elements for the class.
	    this.finalPackage = this.modelElement;
	    // The model name must match the first path item exactly, case included, or parsing stops.
	    if(modelName.equals(searchedModel)){
	    } else {
	    	throw new CodegenException("Sorry, "
	    			+ "could not find " + searchedModel);
	    }
	    
	    /* 
	     * Get reference to package or leaf that contains the class for which
	     * the state machine should be created. The first item of
	     * this.pathItems has been consumed above!
	     */
	    Element pathItemAsElement = this.modelElement;
	    // Each middle item is looked up under the previous item, and the last one found becomes
	    // finalPackage. For four items, i runs over 1 and 2. A name that is not found leaves
	    // finalPackage null, which makes both searches return null.
	    for(int i = 1; i<this.pathItems.length-1;i++){
	    	if(Configuration.getInstance().isDebug()){
                System.out.println(this.pathItems[i]);
	    	}
	        pathItemAsElement = getChildWithName(pathItemAsElement, 
	        					this.pathItems[i]);
	        this.finalPackage = pathItemAsElement;
	        if(pathItemAsElement == null || i==this.pathItems.length - 2){
	            break;
	        }
	    }
	    
        // The class-owned layout is tried first; this call also sets namespace, which the fallback
        // search reads, so the order of these two calls matters.
        Element stateMachine = this.findStateMachine0302();
        if(stateMachine == null){
        	// The fallback accepts a StateMachine element placed directly in the package, named by
        	// the last path item.
        	stateMachine = this.findStateMachine032Onwards();
        }
	    
	    if(stateMachine == null){
	    	throw new CodegenException("The class/package does not contain a "
    				+ "state machine. Check the tree '-t ....' you provided on "
    				+ "the commandline.");
	    }
		
		/* Find top state in state machine */ 
	    final Element top = stateMachine.getChild("StateMachine.top", 
				this.uml);
		// The state hierarchy must sit at StateMachine.top, then CompositeState, then
		// CompositeState.subvertex; each missing level aborts with its own message.
		if(top==null){
			throw new CodegenException("The class/namespace does not contain "
					+ "a state machine. Check your statediagram.model!");
		}
		final Element composite = top.getChild("CompositeState", 
					this.uml);
		if(composite==null){
			throw new CodegenException("The class does not contain a state "
					+ "machine. Check your statediagram.model!");
		}
		final Element subVertex = composite
		.getChild("CompositeState.subvertex", this.uml);
		if(subVertex==null){
			throw new CodegenException("The class does not contain "
					+ "a state machine. Check your statediagram.model!");
		}
		/* Traverse states of state machine */
		parseState(subVertex, this.rootTree.getRoot(),false);// false--> no nested states

		/* Traverse transitions of state machine */
		final Element trans = stateMachine.getChild("StateMachine.transitions", 
				this.uml);
		// A state machine with no transitions element yields none here instead of failing. Inner
		// transitions from parseState are already in the list, ahead of these.
		final List<Element> tt = (trans == null) ? new ArrayList<Element>()
				: trans.getChildren();
        for(Element e : tt){
			// Every transition is stored with only the trigger idref; event names are filled in
			// later by parseUmlTrigger.
			final Transition t = parseOneTransition(e);
			this.transitions.add(t);
		}

		// Notes in ArgoUML are stored in the element owning the state machine
		parseUMLComments(this.ownedClassElement);	    	
		// In the class-owned layout notes can sit under both the class and its package, so both
		// are read. With the fallback layout ownedClassElement already is the namespace, and a
		// second pass would add each note twice.
		if(this.is0_30_2){
			parseUMLComments(this.namespace);
		}
		
		// finalPackage is non-null here, because a null one makes both searches return null and
		// parse throw above. Signal events are read from that package, not from the class.
		final List<Element> signalEvents = this.finalPackage
            	.getChild("Namespace.ownedElement", this.uml)
            	.getChildren("SignalEvent", this.uml);
		/* decorate the transitions of the class with event names */
		parseUmlTrigger(signalEvents);
		
        // Overridden below as a no-op, so choices stay as parseState recorded them.
        postProcessChoices(this.rootTree);
				
		parseComment();
		postprocessHistory(this.rootTree);
		
		if(Configuration.getInstance().isDebug()){
			this.rootTree.printTree();
			
			System.out.println();
	
			for(Transition trs:this.transitions){
				trs.printTransition();
				System.out.println("------------------");
			}
		}
	}
    
    /**
     * Find the state machine owned by the class named by the last path item.
     * @return Null if no state machine was found, the Element else.
     * @throws CodegenException 
     */
    private Element findStateMachine0302() throws CodegenException{
    	Element stm = null;
        
		// A failed path walk leaves finalPackage null; returning before namespace is set also
		// makes the fallback search return null.
		if(this.finalPackage==null){
            return null;
        }
		
	    final Element leaf = this.finalPackage;			
		// Kept in a field because the fallback search and the notes step reuse it.
		this.namespace = leaf.getChild("Namespace.ownedElement", 
					 this.uml);
		if(this.namespace==null){
			return null;
		}
		
		/* ArgoUML: The Class is encoded as element "Class" */			
		final List<Element> classes = this.namespace.getChildren("Class", 
					this.uml);
		/* Serach for the Class that contains the state machine */
		for(Element aClass:classes){
		    final String name = aClass.getAttributeValue("name");						
			// A class without a name is skipped, so a later class may still match.
			if(name==null){
				continue;
			}
			// Class names compare case-sensitively and the first match wins, unlike the fallback's
			// case-insensitive state machine match.
			if(name.equals(this.pathItems[this.pathItems.length-1])){
			    this.classElement = aClass;
				// The selected class id is recorded only in this layout; the fallback layout
				// leaves it as it was.
				this.selectedClassId = this.classElement
			            .getAttributeValue("xmi.id");
				break;
			}
		}
		if(this.classElement==null){
		    return null;
		}

		// A class without owned elements gives null here, and parse then tries the fallback
		// search.
		this.ownedClassElement = this.classElement.getChild(
				"Namespace.ownedElement", this.uml);
		if(this.ownedClassElement==null){
			return null;
		}
		
		// Only the first StateMachine under the class is used; any others are ignored.
		stm = this.ownedClassElement
				.getChild("StateMachine", this.uml);
		return stm;
    }
    
    /**
     * Find the state machine inside an Argo UML XMI model. Argo UML does
     * export to XMI in a slightly different format than the other UML
     * editors.
     * @return Null if no state machine was found, the Element else.
     * @throws CodegenException 
     */
    private Element findStateMachine032Onwards() throws CodegenException{
        // Relies on namespace set by findStateMachine0302; if that search stopped before setting
        // it, nothing is searched.
        if(this.namespace == null){
            return null;
        }
        
        // getChildren() ignores namespace, and getName() is the local name, so matching is on
        // "StateMachine" whatever its prefix.
        final List<Element> ownedElements = this.namespace.getChildren();
        for(final Element ownedElement : ownedElements){
            if(!ownedElement.getName().equals("StateMachine")){
                continue;
            }

            final String stmName = ownedElement.getAttributeValue("name");
            if(stmName == null){
                System.out.println("The state machine has no name. Read "
                        + "the manual on how to specify the path to a "
                        + "statemachine for ArgoUml > V0.32");
                continue;
            }
            
            // Compared without case, so a path ending in "Leaf" matches a machine named "leaf".
            if(!stmName.equalsIgnoreCase(this.pathItems[this.pathItems.length - 1])){
                continue;
            }

            // The namespace then stands in for the class's owned elements, and clearing is0_30_2
            // stops parse reading the same notes twice.
            this.ownedClassElement = this.namespace;
            this.is0_30_2 = false;
            return ownedElement;
        }            
        
        return null;     
    }
    
    /**
     * Find UML comments in the 'ownedClassElement' and add them to
     * the comments list.
     * @param ownedClassElement
     */
    protected final void parseUMLComments(Element ownedClassElement) {           
         // The element must not be null; parse calls this only after a search succeeded, and both
         // searches set ownedClassElement before returning a machine.
         final List<Element> mixIdComm = ownedClassElement.getChildren(
                "Comment", this.uml);
         for(Element aComment:mixIdComm){
             final Comment comment = new Comment();	
             // body and xmi.id stay null when those attributes are absent; the comment is still
             // added.
             comment.text = aComment.getAttributeValue("body");
             comment.id = aComment.getAttributeValue("xmi.id");
             final Element annotatedElement = aComment
                     .getChild("Comment.annotatedElement", 
                     this.uml);
             if(annotatedElement != null) {
                 // Only the first annotated element is linked, so a note attached to several
                 // elements keeps just the first idref.
                 final Element ownedElement = 
                 annotatedElement.getChildren().get(0);
                 comment.idRef = ownedElement.getAttributeValue("xmi.idref");
             }
             this.comments.add(comment);				
		}
    }
    
	@Override
	protected final void parseUmlTrigger(List<Element> signalEvents) 
			throws CodegenException {
		for(Element signalEvent:signalEvents){
			// Each signal event's xmi.id is compared with the trigger idrefs stored by
			// parseOneTransition, so this must run after all transitions are parsed.
			final String idTrigger = signalEvent.getAttributeValue("xmi.id");
			String nameTrigger = signalEvent.getAttributeValue("name");
			final List<Transition> trs = getTransitionsFromIdRef(idTrigger);
			/* If there is no event for this transition, 
			 * this is an indicator for a design error */
			if(trs.isEmpty()) {
				System.out.println("Given trigger id is not linked to a " +
						"transition: " +nameTrigger);
				System.out.println("There seems to be not used transitions " +
						"defined. Check design!\n");
			} else {
				
				for(Transition aTransition:trs){
					// A null, empty or blank name leaves the event unset; the message appears only
					// in verbose mode.
					if(nameTrigger == null || nameTrigger.length()==0 
							|| nameTrigger.trim().length()==0 ){
						if(Configuration.getInstance().isVerbose()){
							System.out.println("Info: There is an event without event name!");
							System.out.println("This is ok for transitions outgoing " +
									"from choices.");
							System.out.println("Ensure all other transitions have" +
									" a trigger defined.");	
						}
					}else{
						// A leading '#' marks a condition: "#ready" sets the event to "ready" and
						// flags the transition, while "ready" is set as it stands.
						if(!(nameTrigger.charAt(0)=='#')){
							aTransition.setEvent(nameTrigger);
						}else{
							aTransition.setEvent(nameTrigger.substring(1));
							aTransition.setIsCondtion();
						}
					}
					
				}
				
			}
		}
	}	

	
    private Transition parseOneTransition(Element eToTranslate) throws CodegenException {
        // Children of the transition element are handled by local name; others are ignored, and a
        // missing child leaves its field unset.
        final String tId = eToTranslate.getAttributeValue("xmi.id");
        final Transition transition = new Transition(tId);

        final List<Element>components = eToTranslate.getChildren();
        for(Element e : components){
            final String name = e.getName();

            if(name.equals("Transition.guard")){
                // A Transition.guard must contain a Guard element; only a missing Guard.expression
                // is reported, as a warning, and the guard stays unset.
                final Element guard = e.getChild("Guard", 
                				this.uml);
                final Element expression = guard.getChild("Guard.expression", 
                        this.uml);
                if(expression != null){
                    /* If there is a guard */
                    final Element booleanExpression = expression.getChild(
                            "BooleanExpression", this.uml);
                    transition.setGuard(
                            booleanExpression.getAttributeValue("body"));
                }else{
                    System.out.println("XMI ActivityParser Warning: For the "
                    		+ "transition " + tId + 
                    		" no guard expression was found.");
                }
            }
            
            else if(name.equals("Transition.effect")){
                /* If there is an action */
                Element action = e.getChild("UninterpretedAction", 
                							this.uml);
                // UninterpretedAction is preferred and CallAction is the fallback; neither aborts
                // parsing.
                if(action == null){
                    action = e.getChild("CallAction", 
                            this.uml);
                }
                if(action == null){
                	throw new CodegenException("A transition action "
                		+ " was neither defined as"
                		+ " CallAction nor as UninterpretedAction");
                }
                final Element actionScript = action.getChild("Action.script",
                        this.uml);
                if(actionScript == null){
                	throw new CodegenException("A transition effect"
                		+ " was neither defined as"
                		+ " CallAction nor as UninterpretedAction ");
                }
                // The action text is the body attribute of Action.script's ActionExpression.
                final Element actionExpression = actionScript
                    .getChild("ActionExpression", this.uml);
                transition.setAction(
                    actionExpression.getAttributeValue("body"));
            }
            
            else if(name.equals("Transition.trigger")){
                /* If there is an event */
                final Element signalEvent = 
                    e.getChild("SignalEvent", this.uml);
                if(signalEvent == null){
                	throw new CodegenException("Only signal events "
                		+ "are supported as transition triggers."
                		+ " Check your design!");
                }
                // Only the SignalEvent's idref is stored as the trigger; parseUmlTrigger later
                // maps it to the event's name.
                transition.setTrigger(
                    signalEvent.getAttributeValue("xmi.idref"));
            }
            
            else if(name.equals("Transition.source")){
                final Element ownedElement = 
                    e.getChildren().get(0);
                if(ownedElement == null){
                	throw new CodegenException("Transition source"
                		+ " is not defined. Check your design!");
                }
                // The first child's xmi.idref names the source vertex, which may be a state or a
                // pseudostate id.
                transition.setFromStateId(
                    ownedElement.getAttributeValue("xmi.idref"));
            }
            
            else if(name.equals("Transition.target")){
                final Element ownedElement = 
                    e.getChildren().get(0);
                if(ownedElement == null){
                	throw new CodegenException("Transition target"
                		+ " is not defined. Check your design!");
                }
                // As with the source, only the first child's xmi.idref is read, here as the target
                // vertex.
                transition.setToStateId(
                    ownedElement.getAttributeValue("xmi.idref"));
            }
        }

        return transition;
    }
    
    /**
     * States are parsed recursively, because there might be nested parts.
     * @param eToTranslate
     * @param parent
     * @throws CodegenException
     */
    protected final State parseState(final Element eToTranslate, 
    							State parent, boolean isNested) 
        throws CodegenException{
        // Walks one subvertex container; recursion through CompositeState.subvertex builds the
        // nested levels. Always returns null, and results go into rootTree, parent and the
        // transition list.
        final List<Element>cc = eToTranslate.getChildren();
        
        for(Element e: cc){
            // Simple and composite states are handled the same; only a composite normally carries
            // a subvertex to recurse into.
            if(e.getName().equals("SimpleState")
                    || e.getName().equals("CompositeState")){
                final State newState = new State();
                newState.setId(e.getAttributeValue("xmi.id"));
            	final String name = e.getAttributeValue("name");
                // Every state needs a name; an unnamed one aborts parsing, and the message shows
                // its xmi.id.
                if(name == null){
                	throw new CodegenException(
                			"State name is null " + e.getAttributeValue("xmi.id"));
                }
                newState.setName(name);
                final List<Element>l = e.getChildren();
                /* Parse actions and transitions of the state */
                for(Element e2:l){
                    if(e2.getName().equals("State.entry")){
                        // Entry, exit and do actions share one lookup: UninterpretedAction or else
                        // CallAction, then the body of Action.script's ActionExpression.
                        Element action = e2.getChild("UninterpretedAction",
                                this.uml);
                        if(action == null){
                            action = e2.getChild("CallAction", 
                                    this.uml);
                        }
                        Element actionExpression = 
                            action.getChild("Action.script", 
                                    this.uml);
                        actionExpression = 
                            actionExpression.getChild("ActionExpression",
                                    this.uml);
                        newState.setOnEntry(
                                actionExpression.getAttributeValue("body"));
                    }
                    
                    else if(e2.getName().equals("State.exit")){
                        Element action = e2.getChild("UninterpretedAction",
                                this.uml);
                        if(action == null){
                            action = e2.getChild("CallAction", 
                                    this.uml);
                        }
                        Element actionExpression = 
                            action.getChild("Action.script", 
                                    this.uml);
                        actionExpression = 
                            actionExpression.getChild("ActionExpression",
                                    this.uml);
                        newState.setOnExit(
                                actionExpression.getAttributeValue("body"));
                    }
                    
                    else if(e2.getName().equals("State.internalTransition")){
                    	// Only Transition children are parsed. Each is flagged inner and added to
                    	// the shared list, so parseUmlTrigger later names its event too.
                    	final List<Element> transList = e2.getChildren();
                    	for(final Element internalElement : transList){
                    		if(!internalElement.getName().equals("Transition"))
                    			continue;
                    			
                            final Transition tFromParse = parseOneTransition(internalElement);
                            tFromParse.setInner(true);
                            this.transitions.add(tFromParse);
                    	}
                    }
                    
                    else if(e2.getName().equals("State.doActivity")) {
                        Element action = e2.getChild("UninterpretedAction",
                                this.uml);
                        if(action == null){
                            action = e2.getChild("CallAction", 
                                    this.uml);
                        }
                        Element actionExpression = 
                            action.getChild("Action.script", 
                                    this.uml);
                        actionExpression = 
                            actionExpression.getChild("ActionExpression",
                                    this.uml);
                        newState.setAction(
                                actionExpression.getAttributeValue("body"));
                    } 
                    /* Parse nested parts of the state */
                    else if(e2.getName().equals("CompositeState.subvertex")){
                    	// Recursing before newState is added means nested states enter the tree
                    	// before their parent.
                    	parseState(e2, newState,true);
                    }                    
                }
                /* Now handling of the base-level state that has been parsed */
                if(isNested){
                    parent.addChild(newState);
                    this.rootTree.addState(newState);
                }else{
                    this.rootTree.addRootState(newState);
                }
            }
            else if(e.getName().equals("Pseudostate")){
                /* Parse the initial state */
                if(e.getAttributeValue("kind").equals("initial")){
                	// An initial pseudostate becomes an unnamed state flagged as initial and is
                	// placed like any other state.
                	final State newState = new State();
                	newState.setId(e.getAttributeValue("xmi.id"));	
                    newState.setAsInitial();
                    if(isNested){
                        this.rootTree.addState(newState);
                        parent.addChild(newState);	
                    }else{
                        this.rootTree.addRootState(newState);	
                    }
                }else if(e.getAttributeValue("kind").equals("shallowHistory")){
                	final State newState = new State();
                	newState.setId(e.getAttributeValue("xmi.id"));
                    // History pseudostates add no node; they only flag the enclosing state. At top
                    // level that is the tree's root, the state passed in by parse.
                    parent.setHistoryFlag();            	
                }else if(e.getAttributeValue("kind").equals("deepHistory")){
                	final State newState = new State();
                	newState.setId(e.getAttributeValue("xmi.id"));
                    parent.setHistoryFlag();
                    // Deep history sets both the history flag and the deep flag.
                    parent.setHasDeepHistory();
                }else if(e.getAttributeValue("kind").equals("choice")){
                	// Choices keep only the idrefs of their incoming and outgoing transitions and
                	// go to the tree's choice list, at any depth.
                	final Choice newChoice = new Choice();
                	newChoice.setId(e.getAttributeValue("xmi.id"));
                	
                    final Element outgoing = e.getChild("StateVertex.outgoing", this.uml);
                    if(outgoing != null){
                        for(final Element child:outgoing.getChildren()){
                        	newChoice.addOutgoingTransition(child.getAttributeValue("xmi.idref"));
                        }
                    }
                    final Element incoming = e.getChild("StateVertex.incoming", this.uml);                    
                    if(incoming != null){
                        for(final Element child:incoming.getChildren()){
                        	newChoice.addIncomingTransition(child.getAttributeValue("xmi.idref"));
                        }
                    }
                    this.rootTree.getChoices().add(newChoice);                    
                }else if(e.getAttributeValue("kind").equals("junction")){
                	// Junctions are recorded like choices, in the tree's junction list, at any
                	// depth.
                	final Junction newJunction = new Junction();
                	newJunction.setId(e.getAttributeValue("xmi.id"));
                	
                    final Element outgoing = e.getChild("StateVertex.outgoing", this.uml);
                    if(outgoing != null){
                        for(final Element child:outgoing.getChildren()){
                        	newJunction.addOutgoingTransition(child.getAttributeValue("xmi.idref"));
                        }
                    }
                    
                    final Element incoming = e.getChild("StateVertex.incoming", this.uml);
                    if(incoming != null){
                        for(final Element child:incoming.getChildren()){
                        	newJunction.addIncomingTransition(child.getAttributeValue("xmi.idref"));
                        }
                    }
                    this.rootTree.getJunctions().add(newJunction);                    
                }
            } else if(e.getName().equals("FinalState")) { 
            	final State finalState = new State();
           		finalState.setAsFinal();
            	finalState.setId(e.getAttributeValue("xmi.id"));
            	final String name = e.getAttributeValue("name");
            	if(name == null){
            		// A final state with no or empty name is named "FINAL_" plus
            		// getFinalNamePostfix(), so each unnamed one takes whatever that method
            		// returns.
            		finalState.setName("FINAL_" + getFinalNamePostfix());
            	} else if(name.length() == 0){
            		finalState.setName("FINAL_" + getFinalNamePostfix());
            	} else{
            		finalState.setName(name);
            	}
            	
            	// Final states are placed like other states: linked to the parent when nested,
            	// otherwise added as roots.
            	if(isNested){
            		parent.addChild(finalState);
            		this.rootTree.addState(finalState);
            	} else{
            		this.rootTree.addRootState(finalState);
            	}
            }
        }
        return null;
    }

	/**
	 * Left empty: parseState reads do-activity, entry and exit actions inline.
	 */
	@Override
	void parseDo(Element eToTranslate, State state) {
		
	}

	@Override
	protected void parseTransitionDetails(Element e, Transition newTransition) {
		
	}

	@Override
	void parseEntry(Element eToTranslate, State state, String id) {
		
	}

	@Override
	void parseExit(Element eToTranslate, State state) {
		
	}

	/**
	 * Comments pass through unchanged.
	 */
	@Override
	List<Comment> postProcessComment(List<Comment> comments) {
		return comments;
	}

	/**
	 * Left empty, like the next two hooks: parse does its own path walk and state machine search.
	 */
	@Override
	protected void parsePackageWithClassOfInterest(List<Element> packages,
			List<Element> classes, Element stateStorage, String pkgId) throws CodegenException {
	}

    @Override
    void preGetStateMachinesInClass(Element xmiElement,
            PreInfo preInfo) {
        
    }

    @Override
    void createNamespace(Element xmiElement) {
        
    }    

	/**
	 * A no-op, so the call in parse has no effect.
	 */
	@Override
	protected void postProcessChoices(Tree rootTree) throws CodegenException{
	} 

	@Override
	public void postProcessJunctions(Tree rootTree) throws CodegenException{
		// Always throws; junctions are recorded by parseState, but post-processing them fails with
		// this parser.
		throw new CodegenException("Junctions not supported for the selected statediagram.parser!");
	}
}
