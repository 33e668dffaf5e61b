/*
 * Turns a Graphviz layout held in the public fields into pixel rectangles for the drawn objects.
 * postProcessGraphviz derives the scale from dpi and reads the whole graph's bounding box. It then
 * converts each object's box, or its center and size, into top-left and bottom-right corners with
 * y flipped downward, and adds them to the caller's list. The image height from the graph box must
 * be known before any object is converted.
 */
package statediagram.simulator.json;

import java.util.List;
import java.util.Scanner;

public class GraphvizJsonParser {

	public String name;
	
	public String bb;
	public String dpi;
	
	public float dpiVal;
	public List<StateObject> objects;
	
	public Rect imageRect;
	
	/**
	 * Pixels per Graphviz point, set by postProcessGraphviz; offset is added to every coordinate
	 * before scaling.
	 */
	float scaleFactor;
	int offset = 4;
	int pixelsPerInch = 72; // Graphviz fixed value

	private Rect scanBB(String bb, boolean generate) {
		Rect parsedRect = new Rect();
		// scan string like 695.94,535.38,695.94,535.38 as llx lly urx ury
	    Scanner sc = new Scanner(bb);
        sc.useDelimiter(",");
        float x1 = Float.parseFloat(sc.next());
        // Zero coordinates stay zero and do not get the offset. Example at dpi 96, where the scale
        // is 1.333: x 100 gives (100+4)*1.333, about 138.7.
        if (x1 != 0) // initially the value is zero
        	parsedRect.llx = (x1+offset)*scaleFactor;
        float y1 = Float.parseFloat(sc.next()); 
        if (y1 != 0) // initially the value is zero
        	parsedRect.lly = (y1+offset)*scaleFactor;
        float x2 = Float.parseFloat(sc.next());
        if (x2 != 0) // initially the value is zero
        	parsedRect.urx = (x2+offset)*scaleFactor;
        float y2 = Float.parseFloat(sc.next());
        if (y2 != 0) // initially the value is zero
        	parsedRect.ury = (y2+offset)*scaleFactor;
        sc.close();
        // For the graph box the upper-right corner also becomes x2 and y2, so imageRect.y2 holds
        // the image height used to flip object y values.
        if (generate) {
        	parsedRect.y2 = parsedRect.ury;
        	parsedRect.x2 = parsedRect.urx;
        }
        return parsedRect;
	}
	private Rect scanPHW(String pos, String height, String width) {
		Rect parsedRect = new Rect();
		// scan position string like 695.94,535.38 as x y
	    Scanner sc = new Scanner(pos);
        sc.useDelimiter(",");
        parsedRect.posX = (Float.parseFloat(sc.next())+offset)*scaleFactor;
        parsedRect.posY = (Float.parseFloat(sc.next())+offset)*scaleFactor;
        // Width and height arrive in inches and are turned into pixels: 0.75 inch at dpi 96 gives
        // 0.75*72*1.333, which is 72 pixels.
        parsedRect.width = (Float.parseFloat(width))*pixelsPerInch*scaleFactor;
        parsedRect.height = (Float.parseFloat(height))*pixelsPerInch*scaleFactor; 
        sc.close();
        
        return parsedRect;
	}
	public void postProcessGraphviz(List<StateWithCoordinates> xyData) {
		
		if (dpi != null)
			dpiVal = Float.parseFloat(dpi);
		else
		    dpiVal = 96.0f; // default when no dpi is given
		// Without a dpi value 96 is assumed, so the scale is 96/72 = 1.333; a dpi of 72 gives
		// scale 1.
		scaleFactor = dpiVal/72.0f;
		
		imageRect = scanBB(bb,true); 
		
		postProcessStates();
		if (objects == null)
			return;
	
		// Objects are appended when the graph name starts with cluster and are otherwise inserted
		// at the front, which reverses their order. A first-match search over the list depends on
		// this order.
		for (StateObject obj : objects) {
			if (name.startsWith("cluster"))
			   xyData.add(new StateWithCoordinates(obj.name,obj.rect));
			else
			   xyData.add(0,new StateWithCoordinates(obj.name,obj.rect));
		}
		
	}
	private void postProcessStates() {
		if (objects == null)
			return;
		for (StateObject obj : objects) {
			
			// A bounding box is used first, then a center position with size, and otherwise an
			// all-zero rectangle.
			if (obj.bb != null) {
				obj.rect = scanBB(obj.bb,false);
				// Boxed objects get corners only if their name starts with cluster; other boxed
				// objects keep x and y at zero and an error is printed.
				if (obj.name.startsWith("cluster"))
					obj.rect.convertLLUR2XY(imageRect.y2);
				else 
					System.err.println("Error - object with bounding box but no cluster\n");
			}
			else
				if (obj.pos != null) {
					obj.rect = scanPHW(obj.pos,obj.height,obj.width);
					obj.rect.convertMidWH(imageRect.y2);
				}
				else {
					// objects without bounding box and position get an empty rectangle
					obj.rect = new Rect();
					obj.rect.x1 = 0;
					obj.rect.x2 = 0;
					obj.rect.y1 = 0;
					obj.rect.y2 = 0;
				}
				
		}

	}
	@Override
	public String toString() {
	    String s = "";
	    for (StateObject obj : objects) {
	    	s += obj.name + " " + obj.toString() + "\n";
	    }
		return name + "\n" + dpi + "\n" + imageRect + "\n" + s;
	}

}
