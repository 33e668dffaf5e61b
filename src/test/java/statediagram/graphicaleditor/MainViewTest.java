/*
 * Opens the main window as an editor on a copied model and an empty settings file, then makes
 * edits the way a user would. States are inserted and edited through the tree's own actions and
 * the modal create dialog, saved through the menu, undone through the toolbar button, and selected
 * by clicking the rendered diagram. Modal dialogs are opened with invokeLater so the test thread
 * is not blocked, then found among the visible windows and answered on the Swing thread. State
 * lookups walk the editor tree model depth first, and the window is disposed after each test.
 */
package statediagram.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static statediagram.graphicaleditor.MainViewStarter.find;
import static statediagram.graphicaleditor.MainViewStarter.onEdt;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenProcess;
import statediagram.graphicaleditor.EditorSimulationTreeView.StateChartTree2;
import statediagram.graphicaleditor.EditorSimulationTreeView.StateChartTreeNode;
import statediagram.simulator.ImageComponent2;
import statediagram.simulator.json.StateWithCoordinates;

/**
 * The main window as an editor, opened through Main.startGui as codegen.Main does (runs under
 * xvfb-run).
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class MainViewTest {

	@TempDir
	File dir;

	File model;
	MainView view;

	@BeforeEach
	void openWindow() throws Exception {
		model = CodegenProcess.resource("models/gui_editor.xml", dir);
		File cfg = new File(dir, "test.cfg");
		Files.writeString(cfg.toPath(), "");
		view = MainViewStarter.start("-E", "-p", "SSC", "-U", cfg.getPath(), model.getPath());
	}

	@AfterEach
	void closeWindow() throws Exception {
		onEdt(() -> {
			view.dispose();
			return null;
		});
	}

	/** Inserts a state below the first tree row through the tree's own action and its create dialog. */
	private void insertState(String name) throws Exception {
		// The predicate accepts any tree, so this is the first StateChartTree2 in depth-first
		// order.
		StateChartTree2 tree = find(view, StateChartTree2.class, t -> true);
		onEdt(() -> {
			// The insert action works on the current selection, so row 0 has to be selected before
			// the action runs.
			tree.setSelectionRow(0);
			return null;
		});
		// The tree's own action opens the modal create dialog; answer it like a user.
		SwingUtilities.invokeLater(() -> tree.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "insert_state")));
		// The dialog appears later on the Swing thread, so it is polled for; after 10 s the test
		// fails with this message.
		assertTrue(MainViewStarter.waitFor(() -> createDialog() != null, 10000), "no create state dialog");
		onEdt(() -> {
			CreateAndEditStatePanel dlg = createDialog();
			// The first text field found in the dialog is taken to be the name field.
			find(dlg, JTextField.class, f -> true).setText(name);
			find(dlg, JButton.class, b -> "OK".equals(b.getText())).doClick();
			return null;
		});
		// The tree changes only after OK is handled, so the new state is waited for rather than
		// checked once.
		assertTrue(MainViewStarter.waitFor(() -> treeHasState(name), 10000), "the new state is not in the tree");
	}

	@Test
	void aStateAddedInTheTreeIsSavedAndUndone() throws Exception {
		insertState("Waiting");

		onEdt(() -> {
			MainViewStarter.menuItem(view, "Save").doClick();
			return null;
		});
		// ISO-8859-1 maps every byte to a character, so reading the saved file can't fail on a
		// decoding error.
		String saved = Files.readString(model.toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(saved.contains("Name=\"Waiting\""), saved);
		assertTrue(saved.contains("Dimensions"), saved);

		onEdt(() -> {
			JButton undo = find(view, JButton.class, b -> "Undo".equals(b.getText()));
			// The undo button's tooltip names the step it would undo, here the state insertion.
			assertEquals("New State", undo.getToolTipText());
			undo.doClick();
			return null;
		});
		assertFalse(onEdt(() -> treeHasState("Waiting")));
		onEdt(() -> {
			MainViewStarter.menuItem(view, "Save").doClick();
			return null;
		});
		saved = Files.readString(model.toPath(), StandardCharsets.ISO_8859_1);
		assertFalse(saved.contains("Name=\"Waiting\""), saved);
		// Busy comes from the model file and must survive the undo; only the inserted state is
		// dropped.
		assertTrue(saved.contains("Name=\"Busy\""), saved);
	}

	@Test
	void anEditAfterUndoDropsTheUndoneStep() throws Exception {
		// Each round inserts a state and undoes it at once: insert Waiting, undo, insert Other,
		// undo.
		for (String name : new String[] { "Waiting", "Other" }) {
			insertState(name);
			onEdt(() -> {
				find(view, JButton.class, b -> "Undo".equals(b.getText())).doClick();
				return null;
			});
		}
		// Undoing the second edit returns to the model before it, which never had Waiting.
		assertFalse(onEdt(() -> treeHasState("Waiting")));
		assertFalse(onEdt(() -> treeHasState("Other")));
		// Busy, loaded from the file, must still be in the tree after both undos.
		assertTrue(onEdt(() -> treeHasState("Busy")));
	}

	@Test
	void editingAStateReplacesItsCode() throws Exception {
		StateChartTree2 tree = find(view, StateChartTree2.class, t -> true);
		onEdt(() -> {
			// The edit action works on the selection, so Busy's node path is selected first.
			tree.setSelectionPath(new TreePath(stateNode("Busy").getPath()));
			return null;
		});
		SwingUtilities.invokeLater(() -> tree.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "edit_state")));
		assertTrue(MainViewStarter.waitFor(() -> createDialog() != null, 10000), "no edit state dialog");
		onEdt(() -> {
			CreateAndEditStatePanel dlg = createDialog();
			// The entry code area is found by its current text start(), so the model must give
			// Busy exactly that entry code.
			find(dlg, RSyntaxTextArea.class, a -> "start();".equals(a.getText())).setText("begin();");
			find(dlg, JButton.class, b -> "OK".equals(b.getText())).doClick();
			return null;
		});
		// Waiting for the dialog to close makes sure OK has been handled before the model is read.
		assertTrue(MainViewStarter.waitFor(() -> createDialog() == null, 10000), "the dialog stays open");
		assertEquals("begin();", onEdt(() -> ((StateChartTreeNode) stateNode("Busy").getUserObject()).getState().getOnEntry()));
	}

	@Test
	void aClickOnAStateInTheDiagramSelectsItInTheTree() throws Exception {
		ImageComponent2 image = onEdt(() -> {
			// First the tabbed pane with a tab titled Main is found, then the ImageComponent2
			// inside that tab.
			JTabbedPane tabs = find(view, JTabbedPane.class, t -> t.indexOfTab("Main") >= 0);
			return find(tabs.getComponentAt(tabs.indexOfTab("Main")), ImageComponent2.class, i -> true);
		});
		StateWithCoordinates busy = onEdt(() -> {
			for (StateWithCoordinates s : image.getCoordinateInfoOfStatesInImage()) {
				// States in the click map carry a struct prefix, so Busy appears there as
				// structBusy.
				if (s.name.equals("structBusy"))
					return s;
			}
			return null;
		});
		assertNotNull(busy, "Busy is not in the click map of the diagram");

		onEdt(() -> {
			// The click goes to the centre of Busy's rectangle; for example, x1=10 and x2=50 give
			// x=30.
			int x = (int) ((busy.rect.x1 + busy.rect.x2) / 2);
			int y = (int) ((busy.rect.y1 + busy.rect.y2) / 2);
			// A single button-1 click is dispatched straight to the image component, with no real
			// mouse involved.
			image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1,
					false, MouseEvent.BUTTON1));
			return null;
		});
		String selected = onEdt(() -> {
			StateChartTree2 tree = find(view, StateChartTree2.class, t -> true);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			return ((StateChartTreeNode) node.getUserObject()).getState().getName();
		});
		assertEquals("Busy", selected);
	}

	/**
	 * Returns the visible CreateAndEditStatePanel if there is one, otherwise null; callers poll
	 * this to wait for the dialog to open or close.
	 */
	private static CreateAndEditStatePanel createDialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof CreateAndEditStatePanel && w.isVisible())
				return (CreateAndEditStatePanel) w;
		}
		return null;
	}

	private boolean treeHasState(String name) {
		return stateNode(name) != null;
	}

	private DefaultMutableTreeNode stateNode(String name) {
		// Walks the whole tree depth first; only STATE nodes that have a state are compared by
		// name, and the first match wins.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) view.editorDefaultTreeModel().getRoot();
		Enumeration<?> nodes = root.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) nodes.nextElement();
			StateChartTreeNode node = (StateChartTreeNode) treeNode.getUserObject();
			if (node.getNodeType() == StateChartTreeNode.NodeType.STATE && node.getState() != null
					&& name.equals(node.getState().getName()))
				return treeNode;
		}
		return null;
	}
}
