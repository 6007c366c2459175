/*
 * Loads eleven PNG resources into static fields and cuts them into Sprite frames. The constructor
 * only calls the static load, and each call replaces every array and sprite. energy, lineHigh and
 * menuSlim keep no reference to their images. A failed image comes back from loadImage as null
 * rather than as an exception, so its sprites are still built around null.
 */
import javax.microedition.lcdui.Image;

public final  class SpriteSheets {
  
	private static Image bikeBoomImage;
	public static Sprite[] bikeBoom;
	
	private static Image flashImage;
	public static Sprite[] flash;
	
	private static Image gasImage;
	private static Image signImage;
	public static Sprite[] gas;
	public static Sprite[] sign;
	
	private static Image facesImage;
	public static Sprite[] faces;
 
	private static Image menuImage;
	public static Sprite menuItem;
	public static Sprite[] menuItems;
	
	public static Image  dashboardImage;
	public static Sprite dashboard;
	public static Sprite fuelBar;

	public static Sprite energy;
	
	public static Sprite lineHigh;
	
	private static Image sisterImage;
	public static Sprite[] sister;
	
	public static Sprite menuSlim;
	
	public SpriteSheets() {
		load();
	}
	
	public static void load() {
		try {
			bikeBoomImage = GameUtil.loadImage("/bike_boom.png");
			bikeBoom = new Sprite[5];
			// Frames sit side by side, each x being the previous x plus its width: 0, 39, 76, 115,
			// 154; flash and faces follow the same packing.
			bikeBoom[0] = new Sprite(bikeBoomImage, 0, 0, 39, 36);
			bikeBoom[1] = new Sprite(bikeBoomImage, 39, 0, 37, 45);
			bikeBoom[2] = new Sprite(bikeBoomImage, 76, 0, 39, 43);
			bikeBoom[3] = new Sprite(bikeBoomImage, 115, 0, 39, 36);
			bikeBoom[4] = new Sprite(bikeBoomImage, 154, 0, 41, 45);
			
			flashImage = GameUtil.loadImage("/flash.png");
			flash = new Sprite[3];
			flash[0] = new Sprite(flashImage, 0, 0, 31, 49);
			flash[1] = new Sprite(flashImage, 31, 0, 32, 49);
			flash[2] = new Sprite(flashImage, 63, 0, 31, 49);
			
			gasImage = GameUtil.loadImage("/Gas.png");
			signImage = GameUtil.loadImage("/Znak.png");
			gas = new Sprite[3];
			// gas[0] and gas[1] stack in the column at x 76, with heights 27 + 44 = 71, matching
			// gas[2] to their left.
			gas[0] = new Sprite(gasImage, 76, 0, 50, 27);
			gas[1] = new Sprite(gasImage, 76, 27, 50, 44);
			gas[2] = new Sprite(gasImage, 0, 0, 76, 71);
			sign = new Sprite[3];
			// sign[0] and sign[1] stack to 17 + 33 = 50, the height of sign[2].
			sign[0] = new Sprite(signImage, 35, 0, 16, 17);
			sign[1] = new Sprite(signImage, 31, 17, 24, 33);
			sign[2] = new Sprite(signImage, 0, 0, 32, 50);
			
			facesImage = GameUtil.loadImage("/faces.png");
			faces = new Sprite[3];
			faces[0] = new Sprite(facesImage, 0, 0, 34, 49);
			faces[1] = new Sprite(facesImage, 34, 0, 37, 49);
			faces[2] = new Sprite(facesImage, 71, 0, 48, 49);
			
			menuImage = GameUtil.loadImage("/menu1.png");
			menuItem = new Sprite(menuImage, 28, 0, 33, 19);
			menuItems = new Sprite[2];
			// menuItems[1] lies at x 0 and menuItems[0] at x 14, so index order runs opposite to
			// image order; sister follows the same pattern.
			menuItems[0] = new Sprite(menuImage, 14, 0, 14, 19);
			menuItems[1] = new Sprite(menuImage, 0, 0, 14, 19);
			
			dashboardImage = GameUtil.loadImage("/torpeda.png");
			dashboard = new Sprite(dashboardImage,0,0,176,60);
			// This lies inside the 176x60 dashboard frame of the same image.
			fuelBar = new Sprite(dashboardImage,40,12,105,10);
			energy = new Sprite(GameUtil.loadImage("/energy.png"),0,0,40,20);
			
			lineHigh = new Sprite(GameUtil.loadImage("/line_high.png"),0,0,161,2);
			
			sisterImage = GameUtil.loadImage("/sister.png");
			sister = new Sprite[2];
			sister[0] = new Sprite(sisterImage, 36, 0, 26, 50);
				sister[1] = new Sprite(sisterImage, 0, 0, 36, 50);
			menuSlim = new Sprite(GameUtil.loadImage("/MenySlim.png"),0,0,176,23);
			
		} catch (Exception e) {e.printStackTrace(); }	
	}
	
}
