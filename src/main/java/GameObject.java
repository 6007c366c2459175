/**
 * Public fields and no methods; only horizon gets a start value, Game.horizonY read at
 * construction, so a later change to Game.horizonY does not reach existing objects.
 */
public final class GameObject {


  public int x;
  public int y;
  public int horizon = Game.horizonY;
  public int z;
  public int vx;

  public int vy;
  public boolean visible;
  public int state;
  public int timer;

  public int type;
  public int frame;
  public int duration;
  public int phase;

  public int hp;
  public int damage;
  public int pushForce;
  public int width;
  public int attackWidth;
  public int offsetX;
  public int status;
  public int ticks;
  public boolean active;
} // end of class GameObject
