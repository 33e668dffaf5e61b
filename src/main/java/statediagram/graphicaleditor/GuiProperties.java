package statediagram.graphicaleditor;

import java.awt.Dimension;

/**
 * This class keeps track of the gui configuration parameters of the main window.
 * 
 *
 */
public class GuiProperties {
	public Dimension dimMainView; // size in pixel
	public int buttonArea;
	public int notOutput;
	public int treeView;
	public int dotWindow;

	public GuiProperties() {
	};

	public void setProperties(Dimension dimMainView, int buttonArea, int notOutput, int treeView, int dotWindow) {
		// Keeps the given Dimension object itself, so later changes to that object show up here.
		this.dimMainView = dimMainView;
		this.buttonArea = buttonArea;
		this.notOutput = notOutput;
		this.treeView = treeView;
		this.dotWindow = dotWindow;

	}
}
