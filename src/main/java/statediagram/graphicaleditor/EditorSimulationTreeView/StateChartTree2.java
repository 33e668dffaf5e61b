/*
 * Presents the editor's state-machine model as a Swing tree and turns popup-menu, Delete-key and
 * selection events into model edits. init builds the popup and registers the listeners. Each time
 * the popup opens, only the entries that fit the selected node's type are enabled, and
 * actionPerformed then dispatches on the chosen entry's command string. Most edits change the
 * model held by the shared DataStore, mirror the change in the tree model owned by MainView, and
 * report it through MainView.signalModelChange. Cut, copy and paste move SCXML text through the
 * system clipboard, and the copyState and exportState fields record whether something was placed
 * there so that Paste can be offered.
 */
package statediagram.graphicaleditor.EditorSimulationTreeView;

import codegen.CodegenException;
import codegen.Configuration;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;

import statediagram.drawers.Drawer;
import statediagram.graphicaleditor.CreateAndEditRegionPanel;
import statediagram.graphicaleditor.CreateAndEditStatePanel;
import statediagram.graphicaleditor.CreateAndEditTransitionPanel;
import statediagram.graphicaleditor.CreateCopyOfDocument;
import statediagram.graphicaleditor.DataStore;
import statediagram.graphicaleditor.MainView;
import statediagram.hsmgen.scxmlgen.ScXmlGen;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.parser.SCXMLImportParser;

/**
 * Single-selection JTree that is also the ActionListener of its own popup entries, so every menu
 * click arrives in actionPerformed and acts on the currently selected node rather than on the node
 * under the mouse.
 */
public class StateChartTree2 extends JTree implements ActionListener{

	private static final long serialVersionUID = -7223053778325437886L;

	MainView getMainView(){
		return mainView;
	}
	
	/**
	 * Lets other components report a change under the given description; it is forwarded unchanged
	 * to the main view, the same path the menu actions use.
	 */
	public void modelChanged(String id){
		mainView.signalModelChange(id);
	}
	
	/**
	 * Builds the names C0, C1, C2 and so on and returns the first one no choice uses, checking the
	 * root model's choices and those of every region in the root model. Example: with C0 and C1
	 * taken, the loop tests C0, then C1, then C2, and returns C2.
	 */
	public String getFreeChoiceName(){
		String candidate = "";
		int counter = 0;
		// The region choices are appended to the list obtained here, so one contains-check covers
		// the top level and all regions.
		List<String> usedChoiceNames = dataStore.getSinelaboreRootModel().getChoices();
		for(Region r: dataStore.getSinelaboreRootModel().getRegions()){
			usedChoiceNames.addAll(r.getChoices());
		}
		do{
			candidate = "C" + counter++;
		}while(usedChoiceNames.contains(candidate));
		return candidate;
	}
	
	/**
	 * Same scheme for final states: tries Final0, Final1 and so on until the root model finds no
	 * state with that name. insert_final_state uses the result as both the name and the id of the
	 * new final state.
	 */
	public String getFreeFinalName(){
		String candidate = "";
		int counter = 0;
		do{
			candidate = "Final" + counter++;
		}while(dataStore.getSinelaboreRootModel().getStateFromName(candidate) != null);
		return candidate;
	}

	/**
	 * Entries of the single popup menu built in init. The region-related entries stay null unless
	 * the configuration enables regions, and the popup code guards every use of them with that
	 * configuration check or a null check.
	 */
	JPopupMenu popup;
	JMenuItem miInsertState;
	JMenuItem miInsertTransition;
	JMenuItem miRemove;
	JMenuItem miInsertInitState;
	JMenuItem miInsertFinal;
	JMenuItem miInsertChoice;
	JMenuItem miFoldUnfold;
	JMenuItem miEditState;
	JMenuItem miEditTransition;
	JMenuItem miEditNotes;
	JMenuItem miInsertRegion;
	JMenuItem miEditRegion;
	JMenuItem miConvertToRegion;
	JMenuItem miConvertToStateWithCildren;
	JMenuItem miExportState; // Cut to clipboard
	JMenuItem miPasteState; // Paste clipboard
	JMenuItem miCopyState; // Copy to clipboard
	/**
	 * Reflects the selected region's drawInSeparateDiagram flag each time the popup opens on a
	 * region node.
	 */
	JCheckBoxMenuItem regionInSeparateTab;
	
	
	MainView mainView;
	DataStore dataStore;
	/**
	 * Created in init and pointed at a new data store by reInit, so reInit needs init to have run
	 * first.
	 */
	private StateChartTreeRenderer renderer;
	
	static int stateIdPostfix = 1;
	/**
	 * Numbers the regions created by convert_to_region: the first conversion names its region
	 * NewRegion1 and leaves the counter at 2.
	 */
	int newRegionCounter = 1;
	/**
	 * True after unfoldTree has expanded everything; fold_unfold reads it to choose between
	 * expanding and collapsing, and resets it after collapsing.
	 */
	boolean foldUnfold = false;
	
	enum CopyState{
		Nothing,
		Copied;
	}
	
	enum ExportState{
		Nothing,
		Exported;
	}
	
	/**
	 * Set to Copied by copy_state and to Exported by export_state. Either value enables Paste in
	 * the popup; a paste, or opening the popup on a final state, sets both back to Nothing. The
	 * clipboard content itself is not inspected until a paste runs.
	 */
	CopyState copyState = CopyState.Nothing;
	ExportState exportState = ExportState.Nothing;
	
	/**
	 * Points only the renderer at the given data store; the tree's own dataStore field keeps the
	 * value given to the constructor, and the menu actions keep reading that one.
	 */
	public void reInit(DataStore dataStore){
		renderer.setMainView(dataStore);
	}
	
	/**
	 * Only stores the collaborators; no renderer, menu, listeners or transfer handler exist until
	 * init is called.
	 */
	public StateChartTree2(MainView mainView, DataStore dataStore){
		this.dataStore = dataStore;
		this.mainView = mainView;
	}
	
	/**
	 * Must run after construction: it creates the renderer, registers the tree for tooltips,
	 * builds the popup entries with their action commands, installs the drag-and-drop transfer
	 * handler and attaches the key, mouse and selection listeners. Calling it again would attach a
	 * second set of listeners.
	 */
	public void init(){
		renderer = new StateChartTreeRenderer();
		renderer.setMainView(dataStore);
		
		ToolTipManager.sharedInstance().registerComponent( this );
		setCellRenderer( renderer );
			
		// Single selection matters because every handler acts on getLastSelectedPathComponent, the
		// one selected node.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION );
		
		// Create popup menu
		popup = new JPopupMenu();

		// Each entry's action command string is what actionPerformed compares against, so a
		// renamed command has to be changed in both places.
		miInsertState = new JMenuItem("Insert State");
		miInsertState.addActionListener(this);
		miInsertState.setActionCommand("insert_state");
		// Icons are loaded as classpath resources under statediagram/simulator/images; only the
		// insert entries and Remove carry one.
		miInsertState.setIcon(new ImageIcon(getClass().getResource("/statediagram/simulator/images/SimpleState.gif")));
		popup.add(miInsertState);
		
		
		miEditState = new JMenuItem("Edit State");
		miEditState.addActionListener(this);
		miEditState.setActionCommand("edit_state");
		popup.add(miEditState);
		
		
		miExportState = new JMenuItem("Cut State to Clipboard");
		miExportState.addActionListener(this);
		miExportState.setActionCommand("export_state");
		popup.add(miExportState);
		
		miCopyState = new JMenuItem("Copy State to Clipboard");
		miCopyState.addActionListener(this);
		miCopyState.setActionCommand("copy_state");
		popup.add(miCopyState);		
		
		miPasteState = new JMenuItem("Paste State from Clipboard");
		miPasteState.addActionListener(this);
		miPasteState.setActionCommand("paste_state");
		popup.add(miPasteState);
		
		popup.addSeparator();
		miInsertTransition = new JMenuItem("Insert Transition");
		miInsertTransition.addActionListener(this);
		miInsertTransition.setActionCommand("insert_transition");
		miInsertTransition.setIcon(new ImageIcon(getClass().getResource("/statediagram/simulator/images/Transition.gif"))); 
		popup.add(miInsertTransition);
		
		miEditTransition = new JMenuItem("Edit Transition");
		miEditTransition.addActionListener(this);
		miEditTransition.setActionCommand("edit_transition");
		popup.add(miEditTransition);
		
		// The region entries are built only when the configuration allows regions in the editor;
		// otherwise their fields stay null.
		if(Configuration.getInstance().supportRegionsInEditor()){
			popup.addSeparator();
			miInsertRegion = new JMenuItem("Insert Region");
			miInsertRegion.addActionListener(this);
			miInsertRegion.setActionCommand("insert_region");
			miInsertRegion.setIcon(new ImageIcon(getClass().getResource("/statediagram/simulator/images/Region.gif")));
			popup.add(miInsertRegion);
			
			
			miEditRegion = new JMenuItem("Edit Region");
			miEditRegion.addActionListener(this);
			miEditRegion.setActionCommand("edit_region");
			popup.add(miEditRegion);
			

			miConvertToRegion = new JMenuItem("Move Children into new Region");
			miConvertToRegion.addActionListener(this);
			miConvertToRegion.setActionCommand("convert_to_region");
			popup.add(miConvertToRegion);
			
			miConvertToStateWithCildren = new JMenuItem("Convert to State with Children");
			miConvertToStateWithCildren.addActionListener(this);
			miConvertToStateWithCildren.setActionCommand("convert_to_state_with_children");
			popup.add(miConvertToStateWithCildren);
			
			regionInSeparateTab = new JCheckBoxMenuItem("Display Region in separate Tab");
			regionInSeparateTab.addActionListener(this);
			regionInSeparateTab.setActionCommand("region_in_separate_tab");
			popup.add(regionInSeparateTab);
			
			
			popup.addSeparator();
		}
		
		

		miInsertInitState = new JMenuItem("Insert Initstate");
		miInsertInitState.addActionListener(this);
		miInsertInitState.setActionCommand("insert_init_state");
		miInsertInitState.setIcon(new ImageIcon(getClass().getResource("/statediagram/simulator/images/Initial.gif")));
		popup.add(miInsertInitState);
		miInsertFinal = new JMenuItem("Insert FinalState");
		miInsertFinal.addActionListener(this);
		miInsertFinal.setActionCommand("insert_final_state");
		miInsertFinal.setIcon(new ImageIcon(getClass().getResource("/statediagram/simulator/images/FinalState.gif")));
		popup.add(miInsertFinal);
		miInsertChoice = new JMenuItem("Insert Choice");
		miInsertChoice.addActionListener(this);
		miInsertChoice.setActionCommand("insert_choice_state");
		miInsertChoice.setIcon(new ImageIcon(getClass().getResource("/statediagram/simulator/images/Decision.gif")));
		popup.add(miInsertChoice);
		popup.addSeparator();
		
		miEditNotes = new JMenuItem("Edit Notes");
		miEditNotes.addActionListener(this);
		miEditNotes.setActionCommand("edit_notes");
		popup.add(miEditNotes);
		
		popup.addSeparator();
		
		
		miRemove = new JMenuItem("Remove");
		miRemove.addActionListener(this);
		miRemove.setActionCommand("remove");
		
		miRemove.setIcon(new ImageIcon(getClass().getResource("/statediagram/simulator/images/delete.png")));
		popup.add(miRemove);
		
		popup.addSeparator();
		miFoldUnfold = new JMenuItem("Fold/Unfold");
		miFoldUnfold.addActionListener(this);
		miFoldUnfold.setActionCommand("fold_unfold");
		popup.add(miFoldUnfold);
		
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		// Drops land on existing nodes; the transfer handler receives the main view's tree model,
		// the data store and the main view.
		setDropMode(DropMode.ON);
		setDragEnabled(true);
		setTransferHandler(new StateChartTreeTransferHandler(mainView.getStateChartTreeModel(), dataStore, mainView));
		
		
		// The Delete key removes the selected node with the same call and model-change signal as
		// the Remove entry; the root is skipped.
		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				DefaultMutableTreeNode node = 
						(DefaultMutableTreeNode)getLastSelectedPathComponent();
				if (node == null) return; // No node is available
				if (!node.isRoot()){
					// Node is not the root
					StateChartTreeNode user_obj = (StateChartTreeNode)node.getUserObject();
					// Now check which key was pressed (if no root node)
					if(e.getKeyCode() == KeyEvent.VK_DELETE){
						handle_remove_tree_item(user_obj, node, true, true, null);
					}
				}
			}
		});
		
		// Right-button presses and platform popup triggers on release both open the menu through
		// processPopUpEntries.
		addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent e){
				if (e.isPopupTrigger()){
					processPopUpEntries(e);
				}
			}

			@Override
			public void mousePressed(MouseEvent e){
				if (SwingUtilities.isRightMouseButton(e)){
					processPopUpEntries(e);
				}
			}
			
			// Configures and shows the popup for the selected node, not for the node under the
			// cursor; with no selection nothing is shown. The clipboard entries and the region
			// checkbox start disabled, and each node-type branch then switches on what that type
			// allows before popup.show places the menu at the mouse position.
			private void processPopUpEntries(MouseEvent e){
				DefaultMutableTreeNode node = 
						(DefaultMutableTreeNode)getLastSelectedPathComponent();
				if (node == null) return;
				// The checkbox exists only with region support, hence the null check; it is reset
				// here and set again only for region nodes.
				if (regionInSeparateTab != null){
					regionInSeparateTab.setEnabled(false);
					regionInSeparateTab.setState(false);
				}
				// Disable the clipboard entries by default
				miExportState.setEnabled(false);
				miPasteState.setEnabled(false);
				miCopyState.setEnabled(false);
				
				// Remove is offered for any non-root node; the root branch further down turns it
				// off.
				if (!node.isRoot()){
					miRemove.setEnabled(true);
					StateChartTreeNode user_obj = 
							(StateChartTreeNode)node.getUserObject();
					// Now check what was selected
					if (user_obj.getNodeType() == StateChartTreeNode.NodeType.CHOICE){
						// You can not edit states at this position
						miEditState.setEnabled(false);
						
						// A choice only accepts new outgoing transitions; every other insert and
						// edit entry is off, and the clipboard entries keep the disabled state set
						// above.
						miInsertTransition.setEnabled(true);
						miInsertState.setEnabled(false);
						miInsertInitState.setEnabled(false);
						miInsertFinal.setEnabled(false);
						miInsertChoice.setEnabled(false);
						miEditTransition.setEnabled(false);
						miEditNotes.setEnabled(false); 
						if (Configuration.getInstance().supportRegionsInEditor()){
							miInsertRegion.setEnabled(false);
							miEditRegion.setEnabled(false);
							miConvertToRegion.setEnabled(false);
							miConvertToStateWithCildren.setEnabled(false);
						}
					}else if (user_obj.getNodeType() == StateChartTreeNode.NodeType.REGION){
						// Regions accept new states, init and final states and choices, but no
						// transitions; the tab checkbox mirrors the region's drawInSeparateDiagram
						// flag.
						Region region = ((StateChartTreeNode)node.getUserObject()).getRegion();
						miEditState.setEnabled(false);
						
						miInsertTransition.setEnabled(false);
						miInsertState.setEnabled(true);
						miInsertInitState.setEnabled(true);
						miInsertFinal.setEnabled(true);
						miInsertChoice.setEnabled(true);
						miEditTransition.setEnabled(false);
						miEditNotes.setEnabled(false); 
						if (Configuration.getInstance().supportRegionsInEditor()){
							miConvertToRegion.setEnabled(false);
							miConvertToStateWithCildren.setEnabled(true);
						
							if(region.getDrawInSeparateDiagram()){
								regionInSeparateTab.setEnabled(true);
								regionInSeparateTab.setState(true);
							}else{
								regionInSeparateTab.setEnabled(true);
								regionInSeparateTab.setState(false);
							}
						
						
							miInsertRegion.setEnabled(false);
							miEditRegion.setEnabled(true);
							// This check settles the convert entry, replacing the enable made a
							// few lines above: it stays on only when the region is the only region
							// of its parent state. Example: a parent with two regions leaves it
							// disabled.
							if(region.getParent().getRegions().size() == 1){
								// The last region can be converted to a state with children
								miConvertToStateWithCildren.setEnabled(true);
							}else{
								// The region is not the only child, for that reason it can not be
								// converted to a parent state with its children
								miConvertToStateWithCildren.setEnabled(false);
							}
						}
					}else if (user_obj.getNodeType() == StateChartTreeNode.NodeType.STATE){
						// General State, find out its type:
						IState state = user_obj.getState();

						// Final states can be cut, copied and given notes, but nothing can be
						// inserted into or drawn from them.
						if (state.isFinal()){
							// A final state
							miCopyState.setEnabled(true);
							miExportState.setEnabled(true);
							 // Opening the menu on a final state clears both clipboard flags, so
							 // Paste stays off until the next cut or copy.
							 copyState = CopyState.Nothing;
							 exportState = ExportState.Nothing;
							
							
							//final cannot have children
							miEditState.setEnabled(false);	
							miInsertTransition.setEnabled(false);
							miInsertState.setEnabled(false);
							miInsertInitState.setEnabled(false);
							miInsertFinal.setEnabled(false);
							miInsertChoice.setEnabled(false);
							miEditTransition.setEnabled(false);
							miEditNotes.setEnabled(true);
							
							if (Configuration.getInstance().supportRegionsInEditor()){
								miInsertRegion.setEnabled(false);
								miEditRegion.setEnabled(false);
								miConvertToRegion.setEnabled(false);
								miConvertToStateWithCildren.setEnabled(false);
							}
						}else if (state.isInitial()){
							// It is an initial state
							miEditState.setEnabled(false);
							// An initial state only offers new transitions and notes;
							// insert_transition later turns off the conditional option for
							// transitions leaving it.
							miInsertTransition.setEnabled(true);
							miInsertState.setEnabled(false);
							miInsertInitState.setEnabled(false);
							miInsertFinal.setEnabled(false);
							miInsertChoice.setEnabled(false);
							miEditTransition.setEnabled(false);
							miEditNotes.setEnabled(true); 
							if (Configuration.getInstance().supportRegionsInEditor()){
								miInsertRegion.setEnabled(false);
								miEditRegion.setEnabled(false);
								miConvertToRegion.setEnabled(false);
								miConvertToStateWithCildren.setEnabled(false);
							}
						}else {
							// Now enable appropriate creation events
							miInsertTransition.setEnabled(true);
							
							// You can edit
							miEditState.setEnabled(true);
	
							miExportState.setEnabled(true);
							miCopyState.setEnabled(true);
							
							miEditNotes.setEnabled(true);
							// If a state was cut or copied before, it can be pasted here
							if(exportState == ExportState.Exported || copyState == CopyState.Copied){
								miPasteState.setEnabled(true);
							}
							if(state.hasRegions()){
								// If the state contains regions, then further substates or init/final states can not be introduced.
								// Only regions can be introdued
								miInsertState.setEnabled(false);
								miInsertInitState.setEnabled(false);
								miInsertFinal.setEnabled(false);
							}else{
								// depthOfStateInTree is compared with getMaxDepthModel: with a
								// maximum of 3, a state at depth 3 gets no Insert State while one
								// at depth 2 still does. Init and final states are offered
								// regardless of depth.
								if (dataStore.getSinelaboreModel(state.getId()).depthOfStateInTree(state) >= Configuration.getInstance().getMaxDepthModel()){
									miInsertState.setEnabled(false);
								}else{
									miInsertState.setEnabled(true);
								}
								// If the state has no regions, then additional states can be introduced recursively
								miInsertInitState.setEnabled(true);
								miInsertFinal.setEnabled(true);
							}
							// Always a choice can be introduced
							miInsertChoice.setEnabled(true);
							miEditTransition.setEnabled(false);
							// After these settings Edit Region is off for every plain state, and
							// Insert Region is offered only when the state has no substates; a
							// state with substates can instead move them into a new region.
							if (Configuration.getInstance().supportRegionsInEditor()){
								if (dataStore.getSinelaboreModel(state.getId()).isRegion()){
									miInsertRegion.setEnabled(false);
									miEditRegion.setEnabled(false);
								}else{
									miEditRegion.setEnabled(false);
								}
								
								miConvertToStateWithCildren.setEnabled(false);
								
								if(state.hasSubstate()){
									miConvertToRegion.setEnabled(true);
									miInsertRegion.setEnabled(false);
								}else{
									miConvertToRegion.setEnabled(false);
									miInsertRegion.setEnabled(true);
								}
								
							}
						}
					} else if (user_obj.getNodeType() == StateChartTreeNode.NodeType.TRANSITION){
						// A transition node only offers editing itself and Remove.
						miEditState.setEnabled(false);
						miInsertTransition.setEnabled(false);
						miInsertState.setEnabled(false);
						miInsertInitState.setEnabled(false);
						miInsertFinal.setEnabled(false);
						miInsertChoice.setEnabled(false);
						miEditTransition.setEnabled(true);
						miEditNotes.setEnabled(false);
						if (Configuration.getInstance().supportRegionsInEditor()){
							miInsertRegion.setEnabled(false);
							miEditRegion.setEnabled(false);
							miConvertToRegion.setEnabled(false);
							miConvertToStateWithCildren.setEnabled(false);
						}
					}
					popup.show((JComponent)e.getSource(), e.getX(),e.getY());
				}else{
					// The root accepts new states, init and final states and choices, and can take
					// a paste, but it can neither be removed nor be the source of a transition.
					if(exportState == ExportState.Exported || copyState == CopyState.Copied){
						miPasteState.setEnabled(true);
					}
					miEditState.setEnabled(false);
					miInsertTransition.setEnabled(false);
					miInsertState.setEnabled(true);
					miInsertInitState.setEnabled(true);
					miInsertFinal.setEnabled(true);
					miInsertChoice.setEnabled(true);
					miRemove.setEnabled(false);
					miEditTransition.setEnabled(false);
					if (Configuration.getInstance().supportRegionsInEditor()){
						miInsertRegion.setEnabled(false);
						miEditRegion.setEnabled(false);
						miConvertToRegion.setEnabled(false);
						miConvertToStateWithCildren.setEnabled(false);
					}
					
					popup.show((JComponent)e.getSource(), e.getX(),e.getY());
				}
			}
		});
		
		// Selecting a node shows its details in the main view and, for states and regions,
		// switches the diagram tab: a state whose model is a Region shows that region's tab, any
		// other state the tab named Main, and a region node its own tab. Nodes without a user
		// object are ignored.
		addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent tse) {
				DefaultMutableTreeNode node = 
						(DefaultMutableTreeNode)getLastSelectedPathComponent();
				if (node == null) return; // No node is available
				// Now check if I want to display details of the state
				if(!node.isRoot()){
					StateChartTreeNode user_obj = (StateChartTreeNode)node.getUserObject();
					if (user_obj == null) return;
					if (user_obj.getNodeType() == StateChartTreeNode.NodeType.CHOICE){
						// Display choice details
						Choice choice = user_obj.getChoice();
						mainView.displaySelectedChoiceDetails(choice, true);
					}else if (user_obj.getNodeType() == StateChartTreeNode.NodeType.STATE){
						// Display state details
						// The state, which should be selected (or which I clicked on)
						IState selectedState = user_obj.getState();
						mainView.displaySelectedStateDetails(selectedState, true);
						
						// Show the tab of the model the state belongs to
						Model model = dataStore.getSinelaboreModel(selectedState.getId());
						// The tab is chosen from the model that owns the state, not from the
						// state's position in the tree.
						if (model instanceof Region){
							mainView.setTabOfTabbedImagePane(((Region)model).getName());
						}else{
							mainView.setTabOfTabbedImagePane("Main");
						}
					}else if (user_obj.getNodeType() == StateChartTreeNode.NodeType.TRANSITION){
						// Pressed on a transition, I want to display this
						Transition transition = user_obj.getTransition();
						mainView.displaySelectedTransitionDetails(transition);
					}else if (user_obj.getNodeType() == StateChartTreeNode.NodeType.REGION){
						// Display region details
						Region region =  user_obj.getRegion();
						mainView.displaySelectedRegionDetails(region);
						mainView.setTabOfTabbedImagePane(region.getName());
					}
				}
			}
		});
	}
   
	/**
	 * Dispatches on the popup entry's action command; the commands are distinct strings, so at
	 * most one branch below runs, always on the node that was selected when the entry was chosen.
	 * Nothing happens without a selection.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Called by the specific actions of the popup menu
		DefaultMutableTreeNode node = 
				(DefaultMutableTreeNode)getLastSelectedPathComponent();
		if (node == null)return; // No node is available (thus no action was executed)
		
		StateChartTreeNode user_obj = (StateChartTreeNode)node.getUserObject();
		if (e.getActionCommand().equals("convert_to_state_with_children")){
			try{
				// Order matters here: the region's contents are exported to an SCXML document
				// before the region is removed, because the removal deletes them from the model;
				// the document is then imported into the region's parent state. The removal runs
				// without its own signal, so the conversion is reported once, after the tree is
				// rebuilt from the root model.
				ScXmlGen scxmlgen = new ScXmlGen();
				List<Choice>  dummyParam   = new ArrayList<Choice>();
				Region region              = user_obj.getRegion();
				IState regionParentState = region.getParent();
				// The parent's model is looked up while the region still exists, because the
				// import after the removal needs it.
				Model    regionParentModel = dataStore.getSinelaboreModel(regionParentState.getId());
				
				// Copy the content of the region for later import to the state
				Document regionContent = scxmlgen.exportStatesFromRegion(region,dummyParam);
				
				// Remove the region from the model and from tree.
				handle_remove_tree_item(user_obj, node, false, true, null);
				
				// Add the content of the region as new contents of the state
				SCXMLImportParser parser = new SCXMLImportParser();
				Model currentModel = regionParentModel;
				// The parent's model is passed both as the current model and as the target model,
				// and the parent itself becomes the receiving state.
				parser.importIntoState(regionContent, currentModel, regionParentModel, (State)regionParentState);
				
				Model mainModelToUpdate = dataStore.getSinelaboreRootModel();
				mainView.updateJTreeAndRedraw(mainModelToUpdate);
				
				mainView.signalModelChange("Converted region to states");
			}catch(Exception ex){
				System.out.println("Error in converting a region to a state with children. Something went wrong.");
				return;
			}
			
		}else if (e.getActionCommand().equals("region_in_separate_tab")){
			// Toggles whether the region gets its own diagram tab, adding or removing the tab to
			// match, then redraws with default highlighting.
			Region region = user_obj.getRegion();
			if(region.getDrawInSeparateDiagram()){
				regionInSeparateTab.setState(false);
				region.setDrawInSeparateDiagram(false);
				mainView.removeTab(region);
			}else{
				regionInSeparateTab.setState(false);
				region.setDrawInSeparateDiagram(true);
				mainView.addTab(region);
			}
			mainView.updateDrawing(Drawer.HighlightMode.DEFAULT);
		}else if (e.getActionCommand().equals("convert_to_region")){
			
			Choice choiceToRemove = null;
			try{
				IState state = user_obj.getState();
				Model model = dataStore.getSinelaboreModel(state.getId());
				ScXmlGen scxmlgen = new ScXmlGen();
				List<Choice>  removedChoices = new ArrayList<Choice>();
				// Exports only the children of the state; choices exported with them are collected
				// in removedChoices.
				Document stateAsContent = scxmlgen.exportChildrenFromState(model, state, removedChoices);
				
				// First delete the children of the state, they are imported into the new region afterwards
				handle_remove_tree_item(user_obj, node, false, false, null);
				
				// Now remove all choices (they must be regenerated by the import).
				for(Choice choice: removedChoices){
					// Those choices are removed from their own models after the children are gone,
					// so the import below can recreate them inside the region.
					dataStore.getSinelaboreModel(choice.getId()).removeChoiceAndTransitions(choice);
				}
				
				// Now create the region inside the state!!!
				state = (State)user_obj.getState();
				// The state is read again from the tree node after its children were removed; the
				// new region gets the next NewRegion name, is appended under the node, and then
				// receives the exported children.
				Region newRegion = createNewRegionForUser(node, (State)state, "NewRegion" + newRegionCounter++, "Created by conversion");
				
				SCXMLImportParser parser = new SCXMLImportParser();
				// importIntoRegion receives the state's original model, the exported children and
				// the new region.
				parser.importIntoRegion(model, stateAsContent, newRegion);
				
				Model mainModelToUpdate = dataStore.getSinelaboreRootModel();
				mainView.updateJTreeAndRedraw(mainModelToUpdate);
				mainView.signalModelChange("Converted region");
			}catch(Exception ex){
				System.out.println("Error in converting states to region. Something went wrong.");
				return;
			}
		}else if (e.getActionCommand().equals("insert_state") && (user_obj.getNodeType() == StateChartTreeNode.NodeType.STATE || user_obj.getNodeType() == StateChartTreeNode.NodeType.REGION)){
			// Ok, a new state should be introduced inside an existing state.
			// Note: The state might be also the main state id
			
			// The state, to which I want to add the substate
			IState targetState = getSelectedState(node);
			// The parent state of the selection (falls back to the selection itself)
			IState parent = targetState.getParent();
			// A target without a parent supplies its own children as the sibling list.
			if (parent == null) parent = targetState;
			List<String> substates = new ArrayList<String>();
			
			// Initial states, the selected state and states with regions are not added to this list
			for(IState sub: parent.getChildren()){
				// The names collected here are the target's siblings minus initial states, the
				// target itself and states that own regions; they reach the dialog together with
				// the target's rank.
				if (sub.isInitial() || sub.equals(targetState) || sub.hasRegions()) continue;
				substates.add(sub.getName());
			}
			
			
			// Every state name of the root model, requested with the true flag, plus all region
			// names, is passed to the dialog as a second list.
			List<String> extsubstates = dataStore.getSinelaboreRootModel().getStateNames(true);
			// Also add the region name in order to check correctness
			extsubstates.addAll(dataStore.getSinelaboreRootModel().getRegionNames());
			
			CreateAndEditStatePanel dlg = 
					new CreateAndEditStatePanel(mainView, true, substates, targetState.getRank(), extsubstates);
			dlg.setLocationRelativeTo( mainView );
			dlg.setSelectedColor(targetState.getColor());
			dlg.setTitle("Create new state");
			dlg.setLanuage(mainView);
			dlg.setVisible(true);
			
			String stateName = dlg.getStateName();
			
			// Nothing is created when the dialog is cancelled. The new state gets a random UUID id
			// and takes its name, note, code, rank and color from the dialog; an empty color falls
			// back to the configured state fill color.
			if (!dlg.wasCancelled()){
				try{
					// STEP 1: Create a new normal state
					State newState = new State();
					// Just create a new state with a unique id  
					newState.setId(UUID.randomUUID().toString());
					newState.setName(stateName);
					newState.setNote(dlg.getNote());
					newState.setAction(dlg.getActionCode());
					newState.setOnEntry(dlg.getEntryCode());
					newState.setOnExit(dlg.getExitCode());
					newState.setRank(dlg.getRank());
					String color= dlg.getSelectedColor();
					if(color.isEmpty()){
						color = Configuration.getInstance().getStateFillColor();
					}
					newState.setColor(color);
					
					// 2: deep history, 1: history
					if (dlg.getHistory() == 2){
						newState.setHasDeepHistory();
					}else if (dlg.getHistory() == 1){
						newState.setHistoryFlag();
					}
					
					// Only if this is not already there (support toggle)
					Model model = dataStore.getSinelaboreModel(targetState.getId());
					// The initial pseudostate is inserted first, so a target that had no children
					// ends up with the initial state followed by the new state, both in the model
					// and as child nodes.
					if (!model.hasInitialPseudostate(targetState)){
						// Introduce an Initial state for this state (must have because a new CHILD is introduced)
						State initialState = new State();
						initialState.setAsInitial();
						// Create an ID for the state
						initialState.setId(UUID.randomUUID().toString());
						targetState.addChild(initialState);
						
						// Each new state is recorded twice in the model, as a child of its parent
						// and in the model tree, before its tree node is added.
						model.getTree().addState(initialState);
						
						StateChartTreeNode tree_node = new StateChartTreeNode(targetState, initialState, dataStore);
						DefaultMutableTreeNode tree_child = new DefaultMutableTreeNode(tree_node);
						
						mainView.editorDefaultTreeModel().insertNodeInto(tree_child, node, node.getChildCount());
					}
					
					targetState.addChild(newState);
					
					model.getTree().addState(newState);
					
					StateChartTreeNode tree_new_state_node = new StateChartTreeNode(targetState, newState, dataStore);
					DefaultMutableTreeNode tree_new_state_child = new DefaultMutableTreeNode(tree_new_state_node);
					
					mainView.editorDefaultTreeModel().insertNodeInto(tree_new_state_child, node, node.getChildCount());
					scrollPathToVisible(new TreePath(tree_new_state_child.getPath()));
					// Signal model changed
					mainView.signalModelChange(newState, "New State");
				}catch (CodegenException cd){
					System.out.println("Could not add state!");
				}
			}
		}
		
		// Region names must be unique among states and regions: the name is checked against the
		// states of the selected state's model, searching through regions from the root model, and
		// against all region names of the root model. A clash shows an error and creates nothing.
		if (e.getActionCommand().equals("insert_region")){
			State state = (State)user_obj.getState();
			CreateAndEditRegionPanel dlg = 
					new CreateAndEditRegionPanel(mainView, true, null, "");
			dlg.setLocationRelativeTo( mainView );
			dlg.setTitle("Create new region");
			dlg.setVisible(true);
			
			if (!dlg.wasCancelled()){
				String regionName = dlg.getRegionName();
				String note       = dlg.getNote();
				
				IState candidate = dataStore.getSinelaboreModel(state.getId()).
						getStateFromNameConsideringRegions(regionName,dataStore.getSinelaboreRootModel()) ;
				Region candidateRegion = dataStore.getSinelaboreRootModel().isRegionNameUsed(regionName);
				
				if ( candidate == null  && candidateRegion == null){
					createNewRegionForUser(node, state, regionName, note);
					// Inform the user
					mainView.signalModelChange("Insert region " + regionName);
				}else{
					JOptionPane.showMessageDialog(this,
							"The given region name is not unique (other state or region uses this name already). Use a different name.",
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		if (e.getActionCommand().equals("edit_region")){
			
			Region region = user_obj.getRegion();
			CreateAndEditRegionPanel dlg = 
					new CreateAndEditRegionPanel(mainView, true, region.getName(), region.getNote());
			dlg.setLocationRelativeTo( mainView );
			dlg.setTitle("Edit region");
			dlg.setVisible(true);
			
			if (!dlg.wasCancelled()){
				IState candidate = dataStore.getSinelaboreRootModel().
						getStateFromNameConsideringRegions(dlg.getRegionName(),dataStore.getSinelaboreRootModel()) ;
				Region candidateRegion = dataStore.getSinelaboreRootModel().isRegionNameUsed(dlg.getRegionName());
				
				// A rename is accepted when no state has the name and the only region with it, if
				// any, is the region being edited, so keeping the old name passes the check.
				if (candidate  == null  && (candidateRegion == null || candidateRegion.equals(region) )){
					
					region.setNote(dlg.getNote());
					region.setName(dlg.getRegionName());
					
					scrollPathToVisible(new TreePath(node.getPath()));
					
					// inform the user
					mainView.signalModelChange("Edit region" + region.getName());
					// signalNodeChange lets the tree redraw the renamed node, and the details
					// panel is refreshed with the new values.
					mainView.signalNodeChange(node);
					mainView.displaySelectedRegionDetails(region);
				}else{
					JOptionPane.showMessageDialog(this,
							"The given region name is not unique (other state or region uses this name already). Use a different name.",
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		if (e.getActionCommand().equals("edit_notes")){
			// Call a dialog to edit the notes for the selected state
			IState state = user_obj.getState();
			// editNotes reports whether the notes were changed; only then is a model change
			// signalled.
			if (mainView.editNotes(state)) {
				mainView.signalModelChange(state, "Edit Notes");
			}
		}
		
		if (e.getActionCommand().equals("edit_state")){
			// Call an edit state dailog in order to edit the state raw data
			IState state = user_obj.getState();
			// editState likewise reports a change; the node is then refreshed as well, because its
			// label comes from the state.
			if (mainView.editState(state)){
				// The state was edited.
				mainView.signalModelChange(state, "Edit State");
				// The node name might also have to be changed
				mainView.signalNodeChange(node);
			}
		}
		
		if (e.getActionCommand().equals("export_state")){
			// Cut the state: export it to the clipboard and remove it from the model
			try{
				IState state = user_obj.getState();
				ScXmlGen scxmlgen = new ScXmlGen();
				List<Choice> dummyParam = new ArrayList<Choice>();
				Model model = dataStore.getSinelaboreModel(state.getId());
				// The SCXML text is produced before the state is removed, since the export reads
				// the state from the model.
				Document doc = scxmlgen.exportFromState( model, state,dummyParam);
				String exportedState = scxmlgen.getXMLStringFromDocument(doc);
				if(Configuration.getInstance().isDebug()){
					System.out.println("Exported State Data:");
					System.out.println(exportedState);
				}
				// Cut removes the node and its subtree, signalling with the given explanation; the
				// clipboard is filled only afterwards, and exportState is set only if every step
				// succeeded.
				handle_remove_tree_item(user_obj, node, true, true, "Export and Delete State");
				// Place the state on the clipboard
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(exportedState), null);
				
				exportState = ExportState.Exported;
			}catch(Exception exc){
				System.err.println("Export of state to clipboard failed.");
			}
		}
		
		if (e.getActionCommand().equals("import_state") || e.getActionCommand().equals("paste_state")){
			// Import the state stored on the clipboard into the selected state
			try{
				DataFlavor stringFlavor = DataFlavor.stringFlavor;
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				// Only string clipboard content is used; missing or empty text leaves the model
				// untouched, while the cut and copy flags are still cleared below.
				if(clipboard.isDataFlavorAvailable(stringFlavor)){
					String content = (String)clipboard.getData(stringFlavor);
					if(content != null && !content.isEmpty()){
						// Now import the content
						State state = (State)user_obj.getState();
						
						// Update at the correct place
						Model model = dataStore.getSinelaboreModel(state.getId());
						// do the import
						SAXBuilder docBuilder = new SAXBuilder();
						// Clipboard content is untrusted: reject DOCTYPE declarations and external entities
						docBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						docBuilder.setExpandEntities(false);
						Document d = docBuilder.build(new StringReader(content));
						SCXMLImportParser parser = new SCXMLImportParser();
						// The parsed document is imported below the selected state, with the root
						// model as the overall model and the state's own model as the target; the
						// whole tree is then rebuilt from the root model and the tabs are
						// reinitialised.
						parser.importIntoState(d, dataStore.getSinelaboreRootModel(), model, state);
						// Redraw tree
						mainView.updateJTreeAndRedraw(dataStore.getSinelaboreRootModel());
						mainView.reinitTab();
						// Inform the user
						mainView.signalModelChange(state, "Import/Paste State");
					}
				}
			}catch(Exception exc){
				System.err.println("Import of state to clipboard failed.");
			}
			// Clearing both flags here means Paste is offered once per cut or copy, whether or not
			// the paste succeeded.
			exportState = ExportState.Nothing;
			copyState = CopyState.Nothing;
		}
		
		if (e.getActionCommand().equals("copy_state")){
			// Copy the state to the clipboard with renamed states
			try{
				IState state = user_obj.getState();
				ScXmlGen scxmlgen = new ScXmlGen();
				List<Choice> dummyParam = new ArrayList<Choice>();
				Model model = dataStore.getSinelaboreModel(state.getId());
				Document doc = scxmlgen.exportFromState( model, state,dummyParam);
				
				CreateCopyOfDocument copy = new CreateCopyOfDocument();
				// Unlike cut, copy leaves the model untouched: the exported document is changed in
				// memory with the prefix entered in the dialog, which is prefilled with the prefix
				// CreateCopyOfDocument reports, and only that changed text goes to the clipboard.
				String prefix_params = copy.getRenamingPrefix(); //Stores the old prefix
				// Get the input (insert prefix for the modified states to modify the names consistently throughout all references)
				String prefix=(String)JOptionPane.showInputDialog(this, "Specify prefix for inserted states", "", JOptionPane.PLAIN_MESSAGE, null, null, prefix_params);
				// Create a copy with a different prefix
				copy.createCopyOfElements(doc.getRootElement(), prefix);
				
				
				
				
				
				String exportedState = scxmlgen.getXMLStringFromDocument(doc);
				if(Configuration.getInstance().isDebug()){
					System.out.println("Copied State Data:");
					System.out.println(exportedState);
				}
				// Place the state on the clipboard
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(exportedState), null);
				// Set only after the clipboard write, so Paste stays off when an earlier step
				// threw.
				copyState = CopyState.Copied;
			}catch(Exception exc){
				System.err.println("Copy of state to clipboard failed.");
			}
		}
		
		// Should an init state be added , to the selected node???
		if (e.getActionCommand().equals("insert_init_state") && (user_obj.getNodeType() == StateChartTreeNode.NodeType.STATE || user_obj.getNodeType() == StateChartTreeNode.NodeType.REGION)){
			try{
				// Selected state (to which I want to add an initial state)
				IState targetState = getSelectedState(node);
				// Only if this is not already there (support toggle)
				Model model = dataStore.getSinelaboreModel(targetState.getId());
				// At most one initial pseudostate per level: if the model already has one for the
				// target, an error is shown and nothing changes.
				if (model.getInitialPseudostate(targetState) != null){
					JOptionPane.showMessageDialog(this, 
							"There is already an init state on this level.", "Error", JOptionPane.ERROR_MESSAGE);
				}else{
					State initialState = new State();
					initialState.setId(UUID.randomUUID().toString());
					initialState.setAsInitial();
					// On the root node the initial state becomes a root state of the model tree
					// instead of a child of the target.
					if (node.isRoot()){
						// Only insert state on top level of the tree
						model.getTree().addRootState(initialState);
					}else{
						// Elsewhere the initial state is both a child of the target and a member
						// of the model tree.
						targetState.addChild(initialState);
						model.getTree().addState(initialState);
					}
					
					StateChartTreeNode tree_node = new StateChartTreeNode(targetState, initialState, dataStore);
					DefaultMutableTreeNode tree_child = new DefaultMutableTreeNode(tree_node);
					mainView.editorDefaultTreeModel().insertNodeInto(tree_child, node, node.getChildCount());
					scrollPathToVisible(new TreePath(tree_child.getPath()));
					
					// Signal model changed
					mainView.signalModelChange("New Init State");
				}
			}catch (CodegenException cd){
				System.out.println("Could not add init state due to internal error.");
			}
		}
		
		// Is a final state selected?
		if (e.getActionCommand().equals("insert_final_state") && (user_obj.getNodeType() == StateChartTreeNode.NodeType.STATE || user_obj.getNodeType() == StateChartTreeNode.NodeType.REGION)){
			
			try{
				IState state = getSelectedState(node);
				
				// Introduce a final state for this state
				State finalState = new State();
				// The free name doubles as the id, so a final state's id is of the form FinalN
				// rather than a UUID.
				String freeFinalName = getFreeFinalName();
				finalState.setName(freeFinalName);
				finalState.setId(freeFinalName);
				finalState.setAsFinal();
				
				state.addChild(finalState);

				Model model = dataStore.getSinelaboreModel(state.getId());
				// The final state joins the model tree of the model that owns the selected state.
				model.getTree().addState(finalState);

				StateChartTreeNode tree_node = new StateChartTreeNode(state, finalState, dataStore);
				DefaultMutableTreeNode tree_child = new DefaultMutableTreeNode(tree_node);
				mainView.editorDefaultTreeModel().insertNodeInto(tree_child, node, node.getChildCount());
				scrollPathToVisible(new TreePath(tree_child.getPath()));
				
				// Signal model changed
				mainView.signalModelChange("New Final State");
				
			}catch(CodegenException  cd){
				System.out.println("Could not add final state due to internal error.");
			}
		}
		
		// Insert a choice state to the "state" in the tree
		// Note: If the state is the root state, then a choice at the top level is inserted
		if (e.getActionCommand().equals("insert_choice_state") &&
				(user_obj.getNodeType() == StateChartTreeNode.NodeType.STATE || user_obj.getNodeType() == StateChartTreeNode.NodeType.REGION)){
			try{
				// The target is looked up by the node's state id in the model that owns that id;
				// the choice gets a UUID id and the next free C name, is registered with that
				// model, and is appended as the node's last child. Any exception shows an error
				// dialog instead of a console message.
				String stateId = ((StateChartTreeNode)node.getUserObject()).getStateId();
				IState targetState = dataStore.getSinelaboreModel(stateId).getStateFromId(stateId);
				Choice choice = new Choice();
				choice.setId(UUID.randomUUID().toString());
				choice.setName(getFreeChoiceName());
				dataStore.getSinelaboreModel(stateId).addChoice(choice);
				
				StateChartTreeNode tree_node = new StateChartTreeNode(targetState, choice, dataStore);
				DefaultMutableTreeNode tree_choice_node = new DefaultMutableTreeNode(tree_node);
				
				mainView.editorDefaultTreeModel().insertNodeInto(tree_choice_node, node, node.getChildCount());
				scrollPathToVisible(new TreePath(tree_choice_node.getPath()));
				// Signal model changed
				mainView.signalModelChange("New Choice");
			}catch(Exception ex){
				JOptionPane.showMessageDialog(this,
						"Internal error: Could not add the choice state. Submit a bug report.",
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		
		// Remove a state
		if (e.getActionCommand().equals("remove")){
			// Guard for the menu entry; the Delete-key path skips the root on its own.
			if (node.isRoot()) return; // The root node can never be removed.
			handle_remove_tree_item(user_obj, node, true, true, null);
		}
		
		
		// Edit an existing transition
		if (e.getActionCommand().equals("edit_transition")){
			// For a transition node the choice names of the model are always appended to the state
			// names offered as targets.
			List<String> stateNames = getTargetStateNameSelection(user_obj);
			
			Model model = dataStore.getSinelaboreModel(user_obj.getId());
			// The dialog receives the transition looked up by the node's id from the model's
			// transitions; the checks below read its current from and to ids.
			Transition t = model.getTransitions().getTransitionFromIdReadWrite(user_obj.getId());
			
			
			// If the source is a choice or an initial state, the conditional checkbox is deactivated
			boolean conditionalDeactivated = false;
			boolean isInitialState = false;
			
			// A transition node's parent node is its source: a choice parent, or an initial source
			// state, turns off the conditional option in the dialog.
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
			StateChartTreeNode parentTreeNode = (StateChartTreeNode)parentNode.getUserObject();
			
			if (parentTreeNode.getNodeType() == StateChartTreeNode.NodeType.CHOICE){
				conditionalDeactivated = true;
			}else{
				IState state = model.getStateFromId(t.getFromId());
				if (state!=null && state.isInitial()){
					isInitialState = true;
				}
			}
			
			// Preselects the current target in the dialog: the index of its name in the list, or 0
			// when the target is not found. Example: names A, B, C with target B give index 1.
			int index=0;
			IState state = model.getStateFromId(t.getToId());
			if (state != null){
				for(int i=0;i<stateNames.size();i++){
					if (stateNames.get(i).equals(state.getName())){
						index = i;
					}
				}
			}
			String oldId = t.getToId();
			
			// Both flags are combined with a non-short-circuit OR; either one turns off the
			// conditional option.
			if (mainView.editTransition(t, stateNames,conditionalDeactivated | isInitialState, t.getIsExternallyDefined(),
					index)){
				String newId = t.getToId();
				// After a confirmed edit the incoming lists of choices are updated: the id is
				// removed from the old target if that was a choice and added to the new target if
				// that is a choice. With an unchanged choice target it is removed and added again.
				IState oldChoice = model.getStateFromId(oldId);
				if (oldChoice instanceof Choice){
					((Choice)oldChoice).removeIncomingTransition(t.getId());
				}
				oldChoice = model.getStateFromId(newId);
				if (oldChoice instanceof Choice){
					((Choice)oldChoice).addIncomingTransition(t.getId());
				}
				// The change is reported with the transition, and the node is refreshed because
				// its label may depend on the edited fields.
				mainView.signalModelChange(t, "Transition Change");
				mainView.signalNodeChange(node);
			}
		}

		if (e.getActionCommand().equals("insert_transition")){
			List<String> stateNames = new ArrayList<String>();
			
			// The source is the selected node: a choice, or otherwise the node's state; a choice
			// or initial source turns off the conditional option.
			boolean conditionalDeactivated = false;
			String id;
			IState stateSource;
			// This node contains the id (i.e., for the moment the id of the source node
			if (((StateChartTreeNode)node.getUserObject()).getNodeType() == StateChartTreeNode.NodeType.CHOICE){
				// Id of choice
				conditionalDeactivated = true;
				id = ((StateChartTreeNode)node.getUserObject()).getChoiceId();
				// Choice sources are looked up among the model's choices, state sources in the
				// model tree, both by the node's id.
				stateSource = dataStore.getSinelaboreModel(id).getChoiceWithId(id);
			}else{
				// Id of Simple State
				id = ((StateChartTreeNode)node.getUserObject()).getState().getId();
				stateSource = dataStore.getSinelaboreModel(id).getTree().getStateFromId(id);
				if (stateSource.isInitial()){
					conditionalDeactivated = true;
				}
			}
			// An initial source may only point at its non-initial siblings or at the choices of
			// its model; any other source gets the general list from getTargetStateNameSelection.
			if (stateSource.isInitial()){
				// Always choose the siblings of the initial state and the choices as target nodes
				for(IState s: stateSource.getParent().getChildren()){
					if (s.isInitial())continue;
					stateNames.add(s.getName());
				}
				stateNames.addAll(dataStore.getSinelaboreModel(id).getChoices());
			}else{
				stateNames = getTargetStateNameSelection(user_obj);
			}
			CreateAndEditTransitionPanel dlg = 
					new CreateAndEditTransitionPanel(mainView, true, stateNames, conditionalDeactivated);
			dlg.setLocationRelativeTo( mainView );
			dlg.setMainView(mainView);
			dlg.setTitle("Create transition");
			dlg.setVisible(true);
            
			// A transition is created only when the dialog was confirmed with a non-empty target
			// name; the target id is then found by looking that name up in the source's model.
			String toStateName = dlg.getToStateName();
			// A transition needs a target state
			if (!dlg.wasCancelled() && toStateName != null && toStateName.length() > 0 ){
				// Create the transition and then insert it into the data model
				Transition transition = new Transition(UUID.randomUUID().toString()); 

				// The id of the state, to which the transition origins
				transition.setFromStateId(id);
				
				transition.setEvent(dlg.getEventTextArea());
				transition.setAction(dlg.getActionTextArea());
				transition.setGuard(dlg.getGuardTextArea());
				// Event, action, guard and the conditional and inner flags are taken from the
				// dialog as they are.
				transition.setCondition(dlg.getConditionalCheckBox());
				transition.setInner(dlg.getInnerEventCheckBox());
				
				// Now read from dlg the from and to hints and set to the new transition
				String fromLayoutHint = dlg.getFromLayoutHint();
				String toLayoutHint = dlg.getToLayoutHint();
				// The dialog value Auto is stored as an empty layout hint; any other value is
				// stored as given.
				if (fromLayoutHint.equals("Auto")){
					transition.setFromLayoutHint("");
				}else{
					transition.setFromLayoutHint(fromLayoutHint);
				}
				if (toLayoutHint.equals("Auto")){
					transition.setToLayoutHint("");
				}else{
					transition.setToLayoutHint(toLayoutHint);
				}
				
				// The id of the state, to which the transition goes
				transition.setToStateId(dataStore.getSinelaboreModel(id).
						getStateFromName(toStateName).getId());
							
				// A choice source lists the new transition as outgoing and a choice target lists
				// it as incoming, before the transition is added to the model's transitions.
				if (((StateChartTreeNode)node.getUserObject()).getNodeType() == StateChartTreeNode.NodeType.CHOICE){
					// Set the outgoing transition
					dataStore.getSinelaboreModel(id).getChoiceWithId(
						((StateChartTreeNode)node.getUserObject()).getChoiceId()).addOutgoingTransition(transition.getId());
				}
				
				// If the target is a choice, then add the transition as incoming transition for that choice
				IState newId = dataStore.getSinelaboreModel(id). getStateFromName(toStateName);
				
				if (newId != null && newId instanceof Choice){
					((Choice)newId).addIncomingTransition(transition.getId());
				}

				// Add the new transition to the data store.
				dataStore.getSinelaboreModel(id).getTransitions().addTransition(transition);
				// Now introduce the transition in the tree
				StateChartTreeNode tree_node = new StateChartTreeNode(stateSource, transition, dataStore);
				DefaultMutableTreeNode tree_child = new DefaultMutableTreeNode(tree_node);
				// Transitions are inserted as the first child of the source node, while states,
				// choices and regions are appended at the end.
				mainView.editorDefaultTreeModel().insertNodeInto(tree_child, node, 0);
				scrollPathToVisible(new TreePath(tree_child.getPath()));
				
				
				// Inform the user
				mainView.signalModelChange("New Transition / Transition Changes");
				// updateUI re-applies the look and feel to the tree after the insertion.
				updateUI();
			}
		}
		
		// Fold or unfold the whole tree
		if (e.getActionCommand().equals("fold_unfold")){
			// Toggles between a fully expanded and a collapsed tree; after collapsing, the root is
			// expanded again so its direct children stay visible.
			if(foldUnfold == false){
				unfoldTree();
			}else{
				TreeNode root = (TreeNode)getModel().getRoot();
				collapseAll(this, new TreePath(root)); 
				// Force to expand the root node always
				expandPath(new TreePath(root));
				// Reset so that the next fold_unfold expands again.
				foldUnfold = false;
			}
		}
	}
	
	/**
	 * Creates a region under the given state, registers it with both the state and the root model,
	 * and appends its node under the given tree node; convert_to_region uses the returned region
	 * as the import target.
	 */
	private Region createNewRegionForUser(DefaultMutableTreeNode node, State state, String regionName, String explanation){
		// The region is built with its parent state and the root model, then gets a UUID id and
		// the given name and note.
		Region newRegion = new Region(state, dataStore.getSinelaboreRootModel());
		newRegion.setName(regionName);
		newRegion.setId(UUID.randomUUID().toString());
		newRegion.setNote(explanation );
		newRegion.setRootModel(dataStore.getSinelaboreRootModel());
		
		// Finally add the region to the model.
		state.addRegion(newRegion);
		dataStore.getSinelaboreRootModel().addRegion(newRegion);
		
		// Now introduce the region in the tree
		StateChartTreeNode tree_node = new StateChartTreeNode(state, newRegion, dataStore);
		DefaultMutableTreeNode tree_child = new DefaultMutableTreeNode(tree_node);
		mainView.editorDefaultTreeModel().insertNodeInto(tree_child, node, node.getChildCount());
		scrollPathToVisible(new TreePath(tree_child.getPath()));
		return newRegion;
	}
	
	/**
	 * Expands every node and records this in foldUnfold, so the next fold_unfold collapses.
	 */
	public void unfoldTree(){
		TreeNode root = (TreeNode)getModel().getRoot();
		expandAll(this, new TreePath(root));
		foldUnfold = true;
	}
	
	/**
	 * Resolves the selected node's id to a state in the model that owns that id; when no state has
	 * that id, the model tree's root state is used.
	 */
	private IState getSelectedState(DefaultMutableTreeNode node){
		StateChartTreeNode user_obj = (StateChartTreeNode)node.getUserObject();
		
		Model model = dataStore.getSinelaboreModel(user_obj.getId());
		
		IState state = model.getStateFromId(user_obj.getId());
		
		// Fall back to the root state if the id is not a state
		if(state == null){
			state = model.getTree().getRoot();
		}
		return state;
	}
	
	/**
	 * Removes a choice, state, transition or region node from its model and from the tree.
	 * withSignaling controls whether a model change is reported, using explanation for states when
	 * it is not null; removeThisNode applies only to states and, when false, keeps the state and
	 * removes just its descendants, as convert_to_region needs.
	 */
	public void handle_remove_tree_item(StateChartTreeNode user_obj, DefaultMutableTreeNode node, boolean withSignaling, boolean removeThisNode, String explanation){
		Model model;
		if (user_obj.getNodeType() == StateChartTreeNode.NodeType.CHOICE){
			// Remove choice
			Choice choice = ((StateChartTreeNode)node.getUserObject()).getChoice();
			// Choices are removed together with their transitions by the model that owns the
			// choice id.
			model = dataStore.getSinelaboreModel(choice.getId());
			model.removeChoiceAndTransitions(choice);
			mainView.editorDefaultTreeModel().removeNodeFromParent(node);
			if (withSignaling){
				mainView.signalModelChange("Remove Choice");
			}
		}else if (user_obj.getNodeType() == StateChartTreeNode.NodeType.STATE){
			// Remove state
			IState state = ((StateChartTreeNode)node.getUserObject()).getState();
			model = dataStore.getSinelaboreModel(state.getId());
			// The model removes the state's subtree, and the state itself only when removeThisNode
			// is true; the tree is then trimmed to match.
			model.removeDownwardsStatesAndTransitions(state,removeThisNode);
			// Either remove the node itself or only its children
			if(removeThisNode){   
				mainView.editorDefaultTreeModel().removeNodeFromParent(node);
			}else{
				node.removeAllChildren();
			}
			
			if(withSignaling){
				if (explanation == null){
					mainView.signalModelChange("Remove State");
				}else{
					mainView.signalModelChange(explanation);
				}
			}
			// The diagram tabs are reinitialised after every state removal, whether or not it was
			// signalled.
			mainView.reinitTab();
		}else if (user_obj.getNodeType() == StateChartTreeNode.NodeType.TRANSITION){
			// Remove transition
			Transition transition = ((StateChartTreeNode)node.getUserObject()).getTransition();
			if (transition !=null ){
				// The owning model is found through the transition's id; a node without a
				// transition is still removed from the tree.
				Model modelTest = dataStore.getSinelaboreModel(transition.getId());
				modelTest.removeTransition(transition.getId());
			}
			mainView.editorDefaultTreeModel().removeNodeFromParent(node);
			if (withSignaling){
				mainView.signalModelChange("Remove Transition");
			}
		}else if (user_obj.getNodeType() == StateChartTreeNode.NodeType.REGION){
			try{
				// Remove region
				Region region = ((StateChartTreeNode)node.getUserObject()).getRegion();
				if (region !=null ){
					State parent = region.getParent();
					// The model owning the parent state removes the region; the region's separate
					// tab, if it had one, is closed afterwards.
					Model parentModel = dataStore.getSinelaboreRootModel().findModelStateBelongsTo(parent);
					parentModel.removeRegion(parent, region);
					mainView.editorDefaultTreeModel().removeNodeFromParent(node);
					
					if (withSignaling){
						mainView.signalModelChange("Remove region " +region.getName());
					}
					
					// Remove the tab of the region if it is drawn in a separate diagram
					if (region.getDrawInSeparateDiagram()){
						mainView.removeTab(region);
					}
				}
			}catch(CodegenException cd){
				System.out.println("Error in removing the region. Submit a bug remport with a minimal example please.");
			}
		}else{
			System.out.println("Internal errror: Tried to remove unknown type of tree node!!!");
		}
	}
	
	
	/**
	 * Collapses all nodes below the given path.
	 */
	private void collapseAll(JTree tree, TreePath parent) {
        // Walks the subtree depth first and collapses each child before its parent, so every level
        // below the given path ends up collapsed.
        TreeNode node = (TreeNode)parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements(); ) {
                TreeNode n = (TreeNode)e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                collapseAll(tree, path);
            }
        }
        // The starting path itself is collapsed last.
        tree.collapsePath(parent);
    }
	
	/**
	 * Expands all nodes below the given path.
	 */	
	private void expandAll(JTree tree, TreePath parent) {
        // Depth-first expansion, children before their parent; expandPath has no effect on leaf
        // paths, so only nodes with children open.
        TreeNode node = (TreeNode)parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements(); ) {
                TreeNode n = (TreeNode)e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path);
            }
        }
        tree.expandPath(parent);
    }

	/**
	 * Returns the state names of the node's model, with the model's choice names appended unless
	 * the node itself is a choice.
	 */
	private List<String> getTargetStateNameSelection(StateChartTreeNode node){
		Model model = dataStore.getSinelaboreModel(node.getId());
		List<String> stateNames = model.getStateNameArray();
		if (node.getNodeType() != StateChartTreeNode.NodeType.CHOICE){
			stateNames.addAll(dataStore.getSinelaboreModel(node.getId()).getChoices());
		}
		return stateNames;
	}
	
}
