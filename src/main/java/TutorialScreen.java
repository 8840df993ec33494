/*
 * Runs a staged tutorial on GameScreen's static board, player and text state. onKey turns key
 * presses into page turns, task input or a request to leave, and it sets pendingAdvance when a
 * text stage is finished. render is called each frame and consumes that flag first: it increments
 * step and prepares the next stage by loading text, placing board cells or resetting the player.
 * It then advances the game simulation, checks whether the current task is complete, and draws the
 * board, player, gauges and text panel. Even steps show paged text and odd steps 1 to 7 are
 * hands-on tasks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TutorialScreen {
	GameScreen game;
	/**
	 * step is the current stage, pageIndex is the page shown, and choice counts the icons already
	 * hit in step 1.
	 */
	int step, pageCount, linesPerPage, pageBase, pageIndex, choice;
	/**
	 * pendingAdvance is set by onKey or by render's completion checks, and it takes effect at the
	 * start of the next render.
	 */
	boolean pendingAdvance, showText;
	Image panelImage, arrowImage, iconImage;

	TutorialScreen(GameScreen g) {
		game = g;
		showText = true;
		
		try{
			panelImage = Image.createImage("/tu0.png");
			arrowImage = Image.createImage("/tu1.png");
			iconImage = Image.createImage("/tu3.png");
		} catch(Exception e) {}
	}
	
	/**
	 * Rounds up the page count: 10 lines at 4 per page gives 10%4 = 2, so 10/4 + 1 = 3 pages,
	 * while 8 lines gives 2 pages and no lines gives 0.
	 */
	void setLinesPerPage(int linesPerPage_) {
		linesPerPage = linesPerPage_;
		if( GameScreen.textLines.length%linesPerPage_ == 0)
			pageCount = GameScreen.textLines.length/linesPerPage_;
		else
			pageCount = GameScreen.textLines.length/linesPerPage_ + 1;
	}
			
	/**
	 * Step 0 fills every board row with 1. Steps 5 and 7 write fixed cell codes into columns
	 * playerCol-1 to playerCol+1 of the rows just below the player, and any other step leaves the
	 * board unchanged. render sets row 10 and column 3 first, so step 7 writes rows 11 to 13 and
	 * columns 2 to 4.
	 */
	void setupStage(int step) {
		if( step == 0) {
			for(int i = 0; i < GameScreen.board.length; i++)
				GameScreen.fillRow(i, 1);
			return;
		}
		
		if( step == 5) {
			GameScreen.board[GameScreen.playerRow+1][GameScreen.playerCol] = 7;
			GameScreen.board[GameScreen.playerRow+1][GameScreen.playerCol-1] = 9;
			GameScreen.board[GameScreen.playerRow+2][GameScreen.playerCol-1] = 9;
			GameScreen.board[GameScreen.playerRow+2][GameScreen.playerCol] = 7;
			GameScreen.board[GameScreen.playerRow+2][GameScreen.playerCol+1] = 9;
		} else if( step == 7) {
			GameScreen.board[GameScreen.playerRow+1][GameScreen.playerCol] = 3;
			GameScreen.board[GameScreen.playerRow+1][GameScreen.playerCol-1] = 4;
			GameScreen.board[GameScreen.playerRow+2][GameScreen.playerCol-1] = 5;
			GameScreen.board[GameScreen.playerRow+2][GameScreen.playerCol] = 6;
			GameScreen.board[GameScreen.playerRow+2][GameScreen.playerCol+1] = 4;
			
			GameScreen.board[GameScreen.playerRow+3][GameScreen.playerCol-1] = 3;
			GameScreen.board[GameScreen.playerRow+3][GameScreen.playerCol] = 6;
			GameScreen.board[GameScreen.playerRow+3][GameScreen.playerCol+1] = 4;
		}
	}
	
	/**
	 * Draws nothing while a step is pending or under way. n from 0 to 7 picks one of eight
	 * spots around the centre; any other n draws nothing.
	 */
	void drawIcon(Graphics g, int n) {
		if( (GameScreen.stepPending) || (GameScreen.stepping))
			return;

		if( n == 0) {
			// Icons are 13x13 cells of iconImage: n 0 to 3 take cells 0 to 3 of the top row and n
			// 4 to 7 take those of the second row, and each is offset around centerPixelX+5.
			GameScreen.drawFrame( 0, 0, 13, 13, GameScreen.centerPixelX+5-6, GameScreen.centerPixelY+14, iconImage, g);
		} else if( n == 1) {
			GameScreen.drawFrame( 1, 0, 13, 13, GameScreen.centerPixelX+5+7, GameScreen.centerPixelY+8, iconImage, g);
		} else if( n == 2) {
			GameScreen.drawFrame( 2, 0, 13, 13, GameScreen.centerPixelX+5+13, GameScreen.centerPixelY-5, iconImage, g);
		} else if( n == 3) {
			GameScreen.drawFrame( 3, 0, 13, 13, GameScreen.centerPixelX+5+7, GameScreen.centerPixelY-18, iconImage, g);
		} else if( n == 4) {
			GameScreen.drawFrame( 0, 1, 13, 13, GameScreen.centerPixelX+5-6, GameScreen.centerPixelY-25, iconImage, g);
		} else if( n == 5) {
			GameScreen.drawFrame( 1, 1, 13, 13, GameScreen.centerPixelX+5-19, GameScreen.centerPixelY-18, iconImage, g);
		} else if( n == 6) {
			GameScreen.drawFrame( 2, 1, 13, 13, GameScreen.centerPixelX+5-26, GameScreen.centerPixelY-5, iconImage, g);
		} else if( n == 7) {
			GameScreen.drawFrame( 3, 1, 13, 13, GameScreen.centerPixelX+5-19, GameScreen.centerPixelY+8, iconImage, g);
		}
		
	}
	
	void render(Graphics g){
		// Only one step is taken per frame, because the flag is cleared once the new stage has
		// been set up.
		if( pendingAdvance) {
			step++;
			// Step 1 hides the text and restarts the count of icons hit.
			if( step == 1) {
				showText = false;
				choice = 0;
			}
			else if( step == 2) {
				showText = true;
				game.loadText( "/tu2.txt");
				// reset comes after loadText, so the page count is taken from textLines as it
				// stands after loading.
				reset();
			}
			else if( step == 3) {
				showText = false;
			}
			else if( step == 4) {
				showText = true;
				game.loadText( "/tu3.txt");
				reset();
			}
			else if( (step == 5)  || (step == 7)) {
				showText = false;
				GameScreen.playerCol = 3;
				GameScreen.moves = 10;
				GameScreen.playerRow = 10;
				setupStage( step);
			}
			else if( step == 6) {
				showText = true;
				game.loadText( "/tu4.txt");
				reset();
			}
			else if( step == 8) {
				showText = true;
				game.loadText( "/tu5.txt");
				reset();
			}
			pendingAdvance = false;
		}
		// The simulation runs on every frame whatever the step, and the draw offsets are zeroed
		// whenever no turn is active.
		GameScreen.tickMovement();
		GameScreen.checkRotation();
		if( GameScreen.turnActive) {
			GameScreen.movePlayer();
		} else {
			GameScreen.offsetX = 0;
			GameScreen.offsetY = 0;
		}
		
		g.drawImage( GameScreen.backBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		GameScreen.drawBoard(g);	
		// Energy and the time bar are pinned at 108 on every frame, so neither gauge runs down
		// during the tutorial.
		GameScreen.energy = 108;
		GameScreen.timeBar = 108;
		if( step == 1) {
			drawIcon( g, choice);
			// Step 1 is complete once all eight icons, choices 0 to 7, have been hit and difficulty
			// is 1.
			if( (choice == 8) && (GameScreen.difficulty == 1))
				pendingAdvance = true;
		} else if (step == 3) {
			// Position and moves are reset on every frame, which keeps the player at row 10,
			// column 3. The stage completes once bubbleCount reaches 3.
			GameScreen.moves = 10;
			GameScreen.playerRow = 10;
			GameScreen.playerCol = 3;
			drawIcon( g, 1);
			drawIcon( g, 3);
			drawIcon( g, 5);
			drawIcon( g, 7);
			if(  GameScreen.bubbleCount == 3) {
				pendingAdvance = true;
			}
		} else if( step == 5) {
			// Reaching 13 moves completes step 5, or 14 for step 7. Falling to 6 or fewer puts the
			// player back at the start with 10 moves and stops any slide or pending step, so the
			// attempt starts over.
			if( GameScreen.moves >= 13)
				pendingAdvance = true;
			if( GameScreen.moves <= 6){
				GameScreen.playerCol = 3;
				GameScreen.moves = 10;
				GameScreen.playerRow = 10;
				GameScreen.sliding = false;
				GameScreen.stepPending = false;
			}
		} else if( step == 7) {
			if( GameScreen.moves >= 14)
				pendingAdvance = true;
			if( GameScreen.moves <= 6){
				GameScreen.playerCol = 3;
				GameScreen.moves = 10;
				GameScreen.playerRow = 10;
				GameScreen.sliding = false;
				GameScreen.stepPending = false;
			}
		}
		GameScreen.drawPlayer(g);
		GameScreen.updateGauges();
		// The move count is shown right-aligned only when it is not negative.
		if( GameScreen.moves > -1)
			GameScreen.drawNumberRight( Integer.toString(GameScreen.moves), GameScreen.screenWidth-37, 16, 6, 7, g, GameScreen.digitFont);

		if( showText) {
			g.setColor( 0xFFFFFF);
			// The panel holds four rows of fontHeight+2 pixels and ends one row above the bottom.
			// For example, fontHeight 12 gives a panel from screenHeight-70 that is 56 pixels
			// tall.
			g.fillRect( 0, GameScreen.screenHeight-(GameScreen.fontHeight+2)-(GameScreen.fontHeight+2)*4, GameScreen.screenWidth, (GameScreen.fontHeight+2)*4 );
			g.setColor( 0);
			for( int i = 0 + linesPerPage*pageIndex; i < linesPerPage+linesPerPage*pageIndex; i++) {
				if( i < GameScreen.textLines.length)
				g.drawString( GameScreen.textLines[i],GameScreen.midX-GameScreen.glyphWidth*4, GameScreen.screenHeight-(GameScreen.fontHeight+2)-(GameScreen.fontHeight+2)*4+1 + (GameScreen.fontHeight+2)*(i-linesPerPage*pageIndex), Graphics.TOP|Graphics.LEFT);
			}
			g.setColor(0);
			g.drawLine( 0, GameScreen.screenHeight-(GameScreen.fontHeight+2)-(GameScreen.fontHeight+2)*4-1, GameScreen.screenWidth, GameScreen.screenHeight-(GameScreen.fontHeight+2)-(GameScreen.fontHeight+2)*4-1);
			g.drawLine( 0, GameScreen.screenHeight-(GameScreen.fontHeight+2)-1, GameScreen.screenWidth, GameScreen.screenHeight-(GameScreen.fontHeight+2)-1);
			// The source height simplifies to 38, so a 20x38 panel piece sits at the right edge,
			// and the arrow over it blinks on even ticks.
			GameScreen.drawFrame( 0, 0, 20, GameScreen.screenHeight-(GameScreen.fontHeight+2)-(GameScreen.screenHeight-(GameScreen.fontHeight+2)-38), GameScreen.screenWidth-20, GameScreen.screenHeight-(GameScreen.fontHeight+2)-38, panelImage, g);
			if( GameScreen.idleTick%2 == 0)
				g.drawImage( arrowImage, GameScreen.screenWidth-20+3, GameScreen.screenHeight-(GameScreen.fontHeight+2)-38+17, Graphics.TOP|Graphics.LEFT);
		}
	}	
	
	/**
	 * Returns to the first page and recomputes pageCount from the current textLines at 4 lines per
	 * page.
	 */
	void reset(){
		pageBase = 0;
		pageIndex = 0;
		choice = 0;
		setLinesPerPage(4);		
	}
			
	void onKey(int keyCode){
		// These two key codes leave the tutorial from any step by requesting state 21.
		if( (keyCode == -8) || (keyCode == 22) ) {
			GameScreen.changePending = true;
			GameScreen.pendingState = 21;
			return;
		}
		if( (step == 1) || (step == 3) || (step == 5) || (step == 7)){
			// map number keys onto the direction/fire key codes
			if( keyCode == '5')
				keyCode = 20;
			else if( keyCode == '2')
				keyCode = 1;
			else if( keyCode == '4')
				keyCode = 2;
			else if( keyCode == '6')
				keyCode = 5;	
			else if( keyCode == '8')
				keyCode = 6;
			// In task steps the key, after mapping, is handed to GameScreen as lastKey, and keys
			// that are not mapped pass through unchanged.
			GameScreen.lastKey = keyCode;
		}
		if( step == 0){
			if( (keyCode == 20) || (keyCode == 21)) {
				// In step 0 the fire keys do not move past page 1: there only '1' (request state
				// 30) or '2' (next page) continue. Pressing fire on the last page advances the
				// step.
				if( pageIndex < pageCount-1){
					if( pageIndex != 1)
						pageIndex = GameScreen.cycleValue( pageIndex, 1, 0, pageCount-1, false);
				} else {
					pendingAdvance = true;
				}
			} else if( (keyCode == '1') && (pageIndex == 1)){
				GameScreen.changePending = true;
				GameScreen.pendingState = 30;				
			} else if( (keyCode == '2') && (pageIndex == 1)){
				pageIndex = GameScreen.cycleValue( pageIndex, 1, 0, pageCount-1, false);				
			}

		} else if( step == 1) {
			if( keyCode == 20) {
				// A press counts only while pose is 32 to 37 and the current frame matches the
				// next expected icon. When mirrored, the frame is compared as 8-frameIndex, so
				// frameIndex 7 matches choice 1. choice stops at 8.
				if( (choice < 8) && (GameScreen.pose > 31) && (GameScreen.pose < 38)) {
					if( GameScreen.mirrored) {
						if( choice == (8-GameScreen.frameIndex)) {
							GameScreen.stepPending = true;
							GameScreen.lastKey = 0;
							choice++;
						}
					} else {
						if( choice == GameScreen.frameIndex) {
							GameScreen.stepPending = true;
							GameScreen.lastKey = 0;
							choice++;
						}
					}
				}
			}
		} else if( step == 2) {
			// Text steps turn to the next page, or finish the step on the last page.
			if( (keyCode == 20) || (keyCode == 21)) {
				if( pageIndex < pageCount-1) {
					pageIndex = GameScreen.cycleValue( pageIndex, 1, 0, pageCount-1, false);
				} else {
					pendingAdvance = true;
				}
			}
		} else if( step == 3) {
			if( keyCode == 20) {
				// Fire starts a step only while pose is between 32 and 37, and it clears lastKey
				// so that the key is not acted on again.
				if(  (GameScreen.pose > 31) && (GameScreen.pose < 38)) {
					GameScreen.stepPending = true;
					GameScreen.lastKey = 0;
				}
			}
		} else if( (step == 4) || (step == 6)) {
			if( (keyCode == 20) || (keyCode == 21)) {
				if( pageIndex < pageCount-1) {
					pageIndex = GameScreen.cycleValue( pageIndex, 1, 0, pageCount-1, false);
				} else {
					pendingAdvance = true;
				}
			}			
		} else if( (step == 5) || (step == 7)) {
			if( keyCode == 20) {
				if(  (GameScreen.pose > 31) && (GameScreen.pose < 38)) {
					GameScreen.stepPending = true;
					GameScreen.lastKey = 0;
				}
			}
		} else if( step == 8) {
			// On its last page, step 8 ends the tutorial by requesting state 21 instead of
			// advancing.
			if( (keyCode == 20) || (keyCode == 21)) {
				if( pageIndex < pageCount-1) {
					pageIndex = GameScreen.cycleValue( pageIndex, 1, 0, pageCount-1, false);
				} else {
					GameScreen.changePending = true;
					GameScreen.pendingState = 21;
				}
			}
		}
	}
}
