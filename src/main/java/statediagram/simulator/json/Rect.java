/*
 * Holds one object's rectangle in three forms: Graphviz lower-left and upper-right corners, a
 * center with width and height, and the top-left x1,y1 to bottom-right x2,y2 corners used for hit
 * testing. The convert methods fill the last form from either of the first two.
 */
package statediagram.simulator.json;

public class Rect {
	public float x1;
	public float y1;
	public float x2;
	public float y2;
	float llx;
	float lly;
	float urx;
	float ury;
	
	float posX;
	float posY;
	float width;
	float height;
	
	void setXY(float x1, float y1,float x2,float y2) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}
	void setLLUR(float llx, float lly,float urx,float ury) {
		this.llx = llx;
		this.lly = lly;
		this.urx = urx;
		this.ury = ury;
	}
	
	/**
	 * Flips y from bottom-up to top-down using the image height: with height 500, lly 100 and ury
	 * 200, y1 becomes 300 and y2 becomes 400.
	 */
	public void convertLLUR2XY(float iHeight) {
		x1 = llx;
		x2 = urx;
		y1 = iHeight-ury;
		y2 = iHeight-lly;
		

	}
	/**
	 * Each corner is clamped at zero. Example: posX 50, width 20, posY 400, height 40 and image
	 * height 500 give x from 40 to 60 and y from 80 to 120.
	 */
	public void convertMidWH(float iHeight) {

	x1 = posX-width/2;
	if(x1<0)
		x1=0;
	y1 = iHeight-posY-height/2;
	if(y1<0)
		y1=0;
	x2 = posX+width/2;
	if(x2<0)
		x2=0;
	y2 = iHeight-posY+height/2;
	if(y2<0)
		y2=0;
}

	
	Rect() {
		
		x1 = 0;
		y1 = 0;
		x2 = 0;
		y2 = 0;
		llx = 0;
		lly = 0;
		urx = 0;
		ury = 0;
		posX = 0;
		posY = 0;
		width = 0;
		height = 0;
		
	}
	@Override
	public String toString() {
	    String s = "";
	    s = "x1=" + x1 + " y1=" + y1 + " x2=" + x2 + " y2=" + y2;
	    s += "       llx=" + llx + " lly=" + lly + " urx" + urx + " ury=" + ury;
	    s += "\n";
	    return s;
	}
}
