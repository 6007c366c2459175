/*
 * Holds one run's counters, a car Node and 40 track Nodes. The constructor calls init, which fills
 * every slot, so reset can walk the array safely afterwards. save and load move five ints, three
 * of them Game statics, to and from a byte array.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameState {
  public final Bounds bounds = new Bounds();
  public int speedLevel = 0;
  public long timer;
  public boolean paused;
  public int score;
  public int distance = 0;
  public int stateId;
  public int difficulty;

  public final Node car = new Node();
  public final Node[] nodes = new Node[40];

  

  public GameState() {
    init();
  }


	  
	  public final void reset() {
		    // Only paused, car and nodes change here; speedLevel, timer, score and distance keep
		    // their values.
		    paused = false;
		    car.y = 88;
		    car.dist = 156;
		    Node node;
		    for (int i = 0; i < nodes.length; i++) {
		      // Each node gets x 0 and the same Integer.MAX_VALUE dist that init gives; y is left
		      // unchanged.
		      node = nodes[i];  node.x = 0;  node.dist = Integer.MAX_VALUE;}
		  }

	  
  /**
   * Each call allocates 40 new Nodes, dropping the old ones, and sets speedLevel to 8 instead of
   * the field's 0.
   */
  public final void init() {
    speedLevel = 8;
    timer = 0;
    score = 0;
    distance = 0;
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = new Node();
      nodes[i].dist = Integer.MAX_VALUE;
    }
  }


  /**
   * Reads in save's order, four bytes per int. If data is shorter than 20 bytes, the read throws
   * EOFException, which is logged, and the fields read before it keep their new values.
   */
  public void load(byte[] data) {
    try {
      ByteArrayInputStream bIn = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bIn);     

      Game.level = in.readInt();    
      Game.stage = in.readInt();
      Game.health = in.readInt();
      score = in.readInt();
      distance = in.readInt();

    } catch (IOException ex) {
      GameUtil.log(ex.toString());
      ex.printStackTrace();
    }
  }


  /**
   * A successful call returns 20 bytes; on IOException it returns null.
   */
  public byte[] save() {
    byte[] out = null;
    try {
      ByteArrayOutputStream bOut = new ByteArrayOutputStream(1000);
      DataOutputStream dOut = new DataOutputStream(bOut);      
      dOut.writeInt(Game.level);
      dOut.writeInt(Game.stage);
      dOut.writeInt(Game.health);
      dOut.writeInt(score);
      dOut.writeInt(distance);
      out = bOut.toByteArray();
    } catch (IOException ex) {
      GameUtil.log(ex.toString());
      ex.printStackTrace();
    }

    return out;
  }
}
