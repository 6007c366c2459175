/**
 * Plain x, y and dist holder; GameState resets dist to Integer.MAX_VALUE.
 */
public final class Node {
  public int x;
  public int y;
  public int dist;
  private long lastTime = Long.MIN_VALUE;
}
