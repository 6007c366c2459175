/*
 * Shared screen rectangles and six system fonts, plain and bold in small, medium and large sizes;
 * GameUtil and Sprite implement this interface so they use these names without a prefix, as
 * drawTitle does with fontSmallBold.
 */
import javax.microedition.lcdui.Font;

public interface Constants {

  /**
   * The same 176x208 size as resetGraphics and the logo.
   */
  Bounds screenBounds = new Bounds(0, 0, 176, 208);

  Bounds bigScreen = new Bounds(0, 0, 208, 240);

  // Fonts
  Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  Font fontSmallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  Font fontMediumBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  Font fontLargeBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
}// end of class Constants
