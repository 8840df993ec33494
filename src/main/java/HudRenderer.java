/*
 * Draws an animated title screen each time draw is called. The constructor loads five images, and
 * any load failure is swallowed, which leaves that field null. draw paints the background, then
 * sprites that drift with GameScreen.idleTick, then the side image, then a seven-tick animation
 * over it, and finally a blinking label.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HudRenderer {
	GameScreen	game;
	Image bgImage, sideImage, spriteSheet, progressImage, labelImage;

	
	HudRenderer(GameScreen g) {
		game = g;
		// Loading stops at the first failing image, so every image after it also stays null.
		try {
			bgImage = Image.createImage("/in0.png");
			sideImage = Image.createImage("/in1.png");
			spriteSheet = Image.createImage("/in2.png");
			progressImage = Image.createImage("/pr.png");
			labelImage = Image.createImage("/in3.png");
		} catch( Exception e) {}
	}
	
	void draw(Graphics g) {
		g.drawImage(bgImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		// The background is drawn a second time at x 120 to cover screens wider than 120 pixels,
		// and the area below y 143 is filled with a solid colour.
		if( GameScreen.screenWidth > 120)
			g.drawImage(bgImage, 120, 0, Graphics.TOP|Graphics.LEFT);
		if( GameScreen.screenHeight > 143) {
			g.setColor(0x24FF);
			g.fillRect(0, 143, GameScreen.screenWidth, GameScreen.screenHeight-143);
		}
	
		// x and y are equal, so each sprite moves right and up along a diagonal by 0 to 147 pixels
		// in steps of 3. For example, idleTick 17 gives 51, and at tick 50 the value wraps back to
		// 0.
		int x = GameScreen.idleTick%50*3;
		int y = GameScreen.idleTick%50*3;
		GameScreen.drawClipped(23, 39, 28, 29, GameScreen.midX - 50 - 28 + x, GameScreen.midY - 40 - y, spriteSheet, g);

		
		GameScreen.drawClipped(0, 39, 23, 25, GameScreen.midX + x, GameScreen.midY - 26 - y, spriteSheet, g);
		
		GameScreen.drawClipped(51, 39, 25, 25, GameScreen.midX - 42 + x, GameScreen.midY + 41 - y, spriteSheet, g);
		
		GameScreen.drawClipped(23, 39, 28, 29, GameScreen.midX - 100 + x, GameScreen.midY + 12 - y, spriteSheet, g);
		
		GameScreen.drawClipped(51, 39, 25, 25, GameScreen.midX - 120 + x, GameScreen.midY + 89 - y, spriteSheet, g);

		// Even and odd ticks alternate between two slightly shifted positions for the same two
		// sprites, which makes them jitter.
		if( GameScreen.idleTick%2 == 0) {
			GameScreen.drawClipped( 99, 39, 15, 11, GameScreen.midX-25-14, GameScreen.midY+1-22, spriteSheet, g);
			GameScreen.drawClipped( 114, 39, 16, 16, GameScreen.midX-25-5, GameScreen.midY+1+22, spriteSheet, g);
		} else {
			GameScreen.drawClipped( 99, 39, 15, 11, GameScreen.midX-25-12, GameScreen.midY+1-25, spriteSheet, g);
			GameScreen.drawClipped( 114, 39, 16, 16, GameScreen.midX-25-7, GameScreen.midY+1+24, spriteSheet, g);
		}
		
		
		
		g.drawImage(sideImage, GameScreen.midX - 50 - 38, GameScreen.midY - 100, Graphics.TOP|Graphics.LEFT);
	

		// idleTick%7 gives seven phases: 0 to 3 show the 40x39 frame at source x 40 with an 18x18
		// piece, while 4, 5 and 6 show the frames at x 0, 80 and 120 with a 23x23 piece.
		if( GameScreen.idleTick%7 < 4) {
			GameScreen.drawClipped( 40, 0, 40, 39, GameScreen.midX-25-2, GameScreen.midY+1-17, spriteSheet, g);
			GameScreen.drawClipped( 130, 39, 18, 18, GameScreen.midX-25+3, GameScreen.midY+1-3, spriteSheet, g);
		} else if( GameScreen.idleTick%7 == 4) {
			GameScreen.drawClipped( 0, 0, 40, 39, GameScreen.midX-25-2, GameScreen.midY+1-17, spriteSheet, g);
			GameScreen.drawClipped( 76, 39, 23, 23, GameScreen.midX-25-1, GameScreen.midY+1-2, spriteSheet, g);
		} else if( GameScreen.idleTick%7 == 5) {
			GameScreen.drawClipped( 80, 0, 40, 39, GameScreen.midX-25-2, GameScreen.midY+1-17, spriteSheet, g);
			GameScreen.drawClipped( 76, 39, 23, 23, GameScreen.midX-25-1, GameScreen.midY+1-2, spriteSheet, g);
		} else if( GameScreen.idleTick%7 == 6) {
			GameScreen.drawClipped( 120, 0, 40, 39, GameScreen.midX-25-2, GameScreen.midY+1-17, spriteSheet, g);
			GameScreen.drawClipped( 76, 39, 23, 23, GameScreen.midX-25-1, GameScreen.midY+1-2, spriteSheet, g);
		}
		// The label alternates between white and red on every tick, and it is centred two font
		// heights plus 3 pixels above the bottom edge.
		if( GameScreen.idleTick%2 == 0)
			g.setColor(0xFFFFFF);
		else
			g.setColor(0xFF0000);
			
		g.drawString( GameScreen.menuLabels[5], GameScreen.midX, GameScreen.screenHeight-GameScreen.fontHeight*2-3, Graphics.TOP|Graphics.HCENTER);
	}
}
