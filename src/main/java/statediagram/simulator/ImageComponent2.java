/*
 * Shows a rendered diagram image inside a scroll pane and turns mouse input on it into actions.
 * setImage stores the image, sizes the component to it and refreshes the pane, and painting,
 * getWidth and getHeight all read that stored image. A popup menu, opened by the platform's popup
 * trigger, copies the image to the system clipboard or passes this component to MainView with a
 * top-down or left-to-right layout request. A left click is matched against the named rectangles
 * in xyData; the first hit has its name prefix stripped and is sent to MainView.
 */
package statediagram.simulator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import statediagram.graphicaleditor.MainView;
import statediagram.simulator.json.StateWithCoordinates;

public class ImageComponent2 extends JComponent implements ActionListener {
   
	private static final long serialVersionUID = 43343433L;
	
	/**
	 * Named rectangles in image pixel coordinates, searched in order by the click handler. The
	 * setter stores the caller's list itself, so clearing empties that same list.
	 */
	List<StateWithCoordinates> xyData = new ArrayList<StateWithCoordinates>();

	/**
	 * Clipboard wrapper that offers its image under the image flavor only; asking for any other
	 * flavor throws UnsupportedFlavorException.
	 */
	public static class ImageSelection implements Transferable {
		private final Image image;

		public ImageSelection(Image image) {
			this.image = image;
		}

		// Returns supported flavors
		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		// Returns true if flavor is supported
		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		// Returns image
		@Override
		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			if (!DataFlavor.imageFlavor.equals(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return image;
		}
	}

	/* Draws the source image scaled to the size of the target image and returns the target. */
	private BufferedImage copy(BufferedImage source, BufferedImage target) {
		Graphics2D g = target.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		// Scale factors are target size over source size, so the image is stretched to fill the
		// target exactly: a 200x100 source drawn into a 100x100 target gives sx 0.5 and sy 1.0.
		double sx = (double) target.getWidth() / source.getWidth();
		double sy = (double) target.getHeight() / source.getHeight();

		g.drawRenderedImage(source, AffineTransform.getScaleInstance(sx, sy));
		g.dispose();
		return target;
	}

	/* Returns the default configuration of the default screen device. */
	private GraphicsConfiguration getDefaultConfiguration() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    GraphicsDevice gd = ge.getDefaultScreenDevice();
	    return gd.getDefaultConfiguration();
	}

	/* Returns a scaled image of the provided image. */
	private BufferedImage getScaledInstance(BufferedImage image, int width, int height,
			GraphicsConfiguration gc) {
 		// Without a configuration the default screen's is used. The new image keeps the source's
 		// transparency kind so alpha is not lost.
 		if (gc == null) {
			gc = getDefaultConfiguration();
		}
		return copy(image,
				gc.createCompatibleImage(width, height, image.getColorModel().getTransparency()));
	}
	

	/**
	 * Removes any child components and re-applies the unscaled image, which resets the preferred
	 * size and repaints.
	 */
	public void changeScale() {
		
		removeAll();
		
		setImage(unscaledImage);
	}

	private BufferedImage scaledImage;
	private BufferedImage unscaledImage;
	private final JScrollPane imagePane;
	private final MainView mainView;
	private final JPopupMenu popup;
	private final JMenuItem menuItem;
	private final JMenuItem menuItem2;
	private final JMenuItem menuItem3;
	
	
	public void setCoordinateInfoOfStatesInImage(List<StateWithCoordinates> xyData) {
		this.xyData = xyData;
	}
	public List<StateWithCoordinates> getCoordinateInfoOfStatesInImage() {
		return xyData;
	}
	public void clearCoordinateInfoOfStatesInImage() {
		xyData.clear();
	}
	public ImageComponent2(final JScrollPane imagePane, final MainView mainView) {
		this.imagePane = imagePane;
		this.mainView = mainView;
		popup = new JPopupMenu();
		menuItem = new JMenuItem("Copy image to clipboard");
		menuItem.setActionCommand("Copy");
		menuItem.addActionListener(this);
		
		menuItem2 = new JMenuItem("Set top to down layout");
		menuItem2.setActionCommand("TOP_DOWN_LAYOUT");
		menuItem2.addActionListener(this);
		
		menuItem3 = new JMenuItem("Set left to right layout");
		menuItem3.setActionCommand("LEFT_RIGHT_LAYOUT");
		menuItem3.addActionListener(this);
		
		popup.add(menuItem);
		popup.add(menuItem2);
		popup.add(menuItem3);
		addMouseListener(new PopupListener());
		
	}
	
	/**
	 * The image must not be null, because its width and height are read at once. The scaled image
	 * is the same object as the unscaled one, and the preferred size tells the scroll pane how far
	 * it can scroll.
	 */
	public void setImage(BufferedImage unscaledImage) {
		
		this.unscaledImage = unscaledImage;
		scaledImage = this.unscaledImage;

		// Set the new preferred size
		this.setPreferredSize(new Dimension(scaledImage.getWidth(), scaledImage.getHeight()));
		
		// Update the scrollpane
		imagePane.updateUI();
		
		// Repaint the actual
		this.repaint();
		this.invalidate();
		
	}

	/**
	 * Both sizes report the image's size rather than the component's bounds, so they throw a
	 * NullPointerException until setImage has run.
	 */
	@Override
	public int getWidth() {
		return scaledImage.getWidth();
	}

	@Override
	public int getHeight() {
		return scaledImage.getHeight();
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		if(this.scaledImage != null) {
			graphics.drawImage(this.scaledImage, 0, 0, this);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Copy")) {
			// TYPE_INT_RGB has no alpha, and drawing with a white background color fills
			// transparent pixels, so the copied image is opaque on white.
			BufferedImage bi = new BufferedImage(
					scaledImage.getWidth(),
					scaledImage.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			Graphics g = bi.createGraphics();
			// paint the background as white
			g.drawImage(scaledImage, 0, 0, Color.WHITE, null);
			g.dispose();

			ImageSelection imgSel = new ImageSelection(bi);
			// The clipboard owner is null, so no callback arrives when other content replaces this
			// image.
			Toolkit.getDefaultToolkit().getSystemClipboard()
					.setContents(imgSel, null);
			}
		else if (e.getActionCommand().equals("TOP_DOWN_LAYOUT")) {
			mainView.setTopDownLayout(this);
		}
		else if (e.getActionCommand().equals("LEFT_RIGHT_LAYOUT")) {
			mainView.setLeftRightLayout(this);
		}
	}

	/**
	 * Platforms differ in whether the popup trigger comes with the press or with the release, so
	 * both events are checked.
	 */
	class PopupListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			popup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			popup(e);
		}

		private void popup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1) {
                int x = e.getX();
                int y = e.getY();
                for (StateWithCoordinates st : xyData) {
                	// Edges are inclusive, so with x1 10 and x2 50 a click at x 50 hits. The loop
                	// stops at the first hit, so for overlapping rectangles, such as a cluster and
                	// a state inside it, list order decides which name is reported.
                	if (x >= st.rect.x1 && x <= st.rect.x2 && y >= st.rect.y1 && y <= st.rect.y2) {
                		String stateName = "";
               	        // The leading marker is cut off: clusterIdle and structIdle both become
               	        // Idle. A name with neither prefix is sent as an empty string.
               	        if (st.name.startsWith("struct")) {
               	        	stateName = st.name.substring(6);
               	        }
               	        else
               	        if (st.name.startsWith("cluster")) {
               	        	stateName = st.name.substring(7);
               	        }
                		mainView.displayClickedStateInfo(stateName);
                		break;
                		
                	}
                }

			} else if (e.getButton() == MouseEvent.BUTTON2 ||
					   e.getButton() == MouseEvent.BUTTON3) {
			}
		}
	}
}
