/*
 * Draws one rectangular frame cut from a shared image. draw turns the anchor into a top-left
 * point, intersects the frame's screen rectangle with the caller's clip, clips to that overlap and
 * draws the whole image shifted so only the frame shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements Constants {
  private final Image image;
  private final Bounds screenArea = new Bounds();
  private final Bounds frame = new Bounds();
  private final int flags;

  public Sprite(Image img, int fx, int fy, int fw, int fh) {
    this(img, fx, fy, fw, fh, 0);
  }

  public Sprite(Image img, int fx, int fy, int fw, int fh, int flags) {
    image = img;
    frame.set(fx, fy, fw, fh);
    this.flags = flags;
  }

  public final int getWidth() {
    return frame.width();
  }

  public final int getHeight() {
    return frame.height();
  }
  
  private final void computeArea(int x, int y, int anchor, int mirrors, Bounds dest) {
	      dest.set(x + GameUtil.alignOffset(anchor, frame.width()),y + GameUtil.alignOffset(anchor >> 2, frame.height()), frame.width(),frame.height());
  }  	

  /**
   * Synchronized because screenArea is one shared scratch Bounds. For example, fuelBar's frame
   * (40,12,105,10) at (20,30) with anchor 0 draws the image at (-20,18), clipped to
   * (20,30,105,10). Nothing is drawn when intersect returns false, and the clip stays set
   * afterwards.
   */
  public synchronized void draw(Graphics g, int x, int y, int anchor, int mirrors, Bounds clip) {
	  int xDraw = x + GameUtil.alignOffset(anchor, frame.width());
	  int yDraw = y + GameUtil.alignOffset(anchor >> 2, frame.height());
	  
	  computeArea(x, y, anchor, mirrors, this.screenArea);
	  
	    if (Bounds.intersect(screenArea, clip, screenArea)) {  
	      g.setClip(screenArea.x, screenArea.y,screenArea.width(), screenArea.height());
	      
	      g.drawImage(image, xDraw - frame.x, yDraw - frame.y, 0);
	    } 
	    
	  } 

 }// end of class Sprite
