/**
 * A rectangle. x and y equal left and top; right and bottom are exclusive, so width() is right -
 * left.
 */
public final class Bounds {
  public int x;
  public int y;
  public int left;
  public int top;
  public int right;
  public int bottom;

  public Bounds() {
  }

  public Bounds(int x, int y, int width, int height) {
    set(x, y, width, height);
  }

  public final void set(int x, int y, int width, int height) {
    this.x = left = x;
    this.y = top = y;
    right = x + width;
    bottom = y + height;
  }

  public final int width() {
    return right - left;
  }

  public final int height() {
    return bottom - top;
  }

  /**
   * Writes the overlap of a and b into dest, which may be a or b. Returns false, leaving dest
   * unchanged, when they do not overlap.
   */
  public static boolean intersect(Bounds a, Bounds b, Bounds dest) {
    int l = Math.max(a.left, b.left);
    int t = Math.max(a.top, b.top);
    int r = Math.min(a.right, b.right);
    int btm = Math.min(a.bottom, b.bottom);
    if (l >= r || t >= btm) {
      return false;
    }
    dest.set(l, t, r - l, btm - t);
    return true;
  }
}
