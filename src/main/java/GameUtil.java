/*
 * Static helpers: logging, image loading counted in Midlet.imageCount, anchored text with a
 * one-pixel shadow, record store checks, bounded random ints, and loading of the two string
 * tables. Each text helper resets the clip to the full 176x208 screen before drawing, so a clip
 * left behind by Sprite.draw does not cut the text.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameUtil implements Constants {
  public static final ByteArrayOutputStream buffer = new ByteArrayOutputStream(1000);
  public static final DataOutputStream dataOut = new DataOutputStream(buffer);
  public static String[] text1;
  public static String[] text2;
  public static String[] strings;

  public static void log(String msg) {
    System.out.println(msg);
  }

  
  /**
   * Returns null when the resource can't be read; the count grows only on success, and the yield
   * gives other threads a turn between loads.
   */
  public static Image loadImage(String resourceName) {
    Image img = null;
    try {
      log("loading image: " + resourceName);
      img = Image.createImage(resourceName);
      Midlet.imageCount++;
      Thread.yield();
    } catch (IOException ex) {
      log(ex.toString());
      ex.printStackTrace();
    }
    return img;
  }
 
  public static void resetGraphics(Graphics g) {
    g.setClip(0, 0, 176, 208);
  }


  public static void setClip(Graphics g, Bounds b) {
    g.setClip(b.x, b.y, b.width(), b.height());
  }


  // anchor bit 0 centres, bit 1 aligns to the far edge; vertical bits are passed shifted by 2
  public static int alignOffset(int anchor, int dim) {
    int offs;
    // Bit 0 is tested first, so anchor 3 centres rather than far-aligns; with dim 40, anchor 1
    // gives -20 and anchor 2 gives -40.
    if ( (anchor & 1) != 0)
    	offs = -dim / 2;
    else if ( (anchor & 2) != 0)
    	 offs = -dim;
    else
    	 offs = 0;
    return offs;
  }


  public static void drawText(String str, Graphics g, int x, int y, int anchor, int color) {
    Font f = g.getFont();
    // compute the area of the text
    int w = f.stringWidth(str);
    int h = f.getHeight();
    // With anchor 5 and a 60x14 string at (88,104), the x offset is -30 and the shifted anchor 1
    // gives -7, so xt is 58 and yt is 97.
    int xt = x + alignOffset(anchor, w);
    int yt = y + alignOffset(anchor >> 2, h);
    // draw the text
    resetGraphics(g);
    g.setColor(0x00000000);
    // Anchor 0 is passed because xt and yt already hold the top-left corner; the black copy goes
    // first so the coloured text lies over it.
    g.drawString(str, xt + 1, yt + 1, 0); // drop shadow
    g.setColor(color);
    g.drawString(str, xt, yt, 0);
  }

  
  public static void drawTitle(String title, Graphics g) {
    g.setFont(fontSmallBold);
    // x 88 is half the 176-pixel width, and anchor 1 centres the title there.
    drawText(title, g, 88, 2, 1, 0x00ffffff);
  }


  public static void drawHint(String text, Graphics g) {
    g.setFont(fontSmallBold);
    resetGraphics(g);
    drawText(text, g, 5, 183, 0, 0xffffffff);
  }


  public static void drawFooter(String text, Graphics g) {
    g.setFont(fontSmallBold);
    resetGraphics(g);
    // Anchor 2 puts the text's right edge at 171, five pixels in from the edge, on the same row as
    // drawHint.
    drawText(text, g, 171, 183, 2, 0xffffffff);
  }


  public static void drawMessage(String text, Graphics g) {
    g.setFont(fontMediumBold);
    // Anchor 5 sets bit 0 for horizontal centring and bit 2 for vertical centring, so the message
    // centres on (88,104), the middle of the screen.
    drawText(text, g, 88, 104, 5, 0x00b0b0ff);
  }


  public static void deleteRecordStore(String fileName) {
    log("deleteRS(" + fileName + ")");
    try {
      // The check keeps a missing store from raising an exception; other RecordStoreExceptions,
      // such as for a store still open, are logged.
      if (hasRecordStore(fileName))
        RecordStore.deleteRecordStore(fileName);
    } catch (RecordStoreException ex) {
      log(ex.toString());
      ex.printStackTrace();
    }
  }


  public static boolean hasRecordStore(String fileName) {
    log("hasRS(" + fileName + ")");
    boolean hasRS = false;
    try {
      // listRecordStores returns null when the suite owns no stores, hence the null test; any
      // exception leaves the result false.
      String[] list = RecordStore.listRecordStores();
      if (list != null) {
        for (int i = 0; i < list.length; i++) {
          if (list[i].equals(fileName)) {
            hasRS = true;
            break;
          }
        }
      }
    } catch (Exception ex) {
      log(ex.toString());
      ex.printStackTrace();
    }
    log("hasRS() return " + hasRS);
    return hasRS;
  }


  private static Random random = new Random(System.currentTimeMillis());

  // returns a value from 0 to max inclusive
  public static int randomInt(int max) {

    if (max <= 0) {
      return 0;
    } else {
      // The mask clears the sign bit so the remainder is never negative; with max 3, a masked
      // value of 10 gives 10 % 4 = 2. With max at Integer.MAX_VALUE, max + 1 wraps to
      // Integer.MIN_VALUE and the remainder is the masked value itself, still in range.
      return (random.nextInt() & 0x7fffffff) % (max + 1);
    }
  }
  
  /**
   * Each file is an unsigned short count followed by that many readUTF strings. A missing resource
   * makes the first read throw. strings ends up pointing at text1.
   */
  public static void loadTexts(Object owner) throws IOException {
      InputStream inputstream = owner.getClass().getResourceAsStream("/text1.txt");
      DataInputStream datainputstream = new DataInputStream(inputstream);
      // A count of 0 gives an empty array. Streams close only after every read succeeds; if a read
      // throws, text1 may already hold a new, partly filled array while strings keeps its old one.
      int text1_count = datainputstream.readUnsignedShort();
      System.out.println("1====="+text1_count);
      text1 = new String[text1_count];	
      for (int i = 0; i < text1_count; i++)
          text1[i] = datainputstream.readUTF();
      datainputstream.close();
      inputstream = owner.getClass().getResourceAsStream("/text2.txt");
      datainputstream = new DataInputStream(inputstream);
      int text2_count = datainputstream.readUnsignedShort();
      System.out.println("2====="+text2_count);
      text2 = new String[text2_count];
      for (int i = 0; i < text2_count; i++)
          text2[i] = datainputstream.readUTF();
      datainputstream.close();

      strings = text1;		 
  }    
}

// end of class GameUtil
