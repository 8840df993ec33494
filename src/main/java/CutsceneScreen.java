/*
 * Plays a three-stage cutscene on top of GameScreen, reading and writing that screen's fields.
 * loadImages picks the images for a stage code, and drawPanel paints a static background into the
 * game's back buffer. Each frame, one of paintScene, paintFlash or paintDialogue copies that
 * buffer to the screen and then layers sprites chosen by game.idleTick. Progress is handed back to
 * the game through pendingState plus changePending or transitioning: paintScene asks for 84 at
 * tick 11, and paintFlash asks for 85 at tick 10. paintDialogue sets finished when its reveal
 * completes, and onKey needs that flag before any key acts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CutsceneScreen {
    /**
     * Owning screen; it supplies the back buffer, midX/midY geometry, the tick counter, the
     * soft-key labels and the pending-state fields this class drives.
     */
    GameScreen game;
    
    Image mainImage;
    
    /**
     * Stage 85 keeps a strip at row 0 that is revealed left to right, and moving pieces at row 15.
     */
    Image spriteSheet;
    
    /**
     * Loaded only for stage 85; two frames sit side by side at x 0 and x 23 and alternate as the
     * image bobs.
     */
    Image buttonImage;
    
    Image figureSheet;
    
    /**
     * Loaded only for stage 85; passed to drawNumberRight when maxMoves is drawn.
     */
    Image fontImage;
    
    /**
     * Set when paintDialogue reaches tick 28 of its 29-tick cycle and cleared only in
     * loadImages(85); it gates onKey and freezes the reveal in its completed form.
     */
    boolean finished;
    
    CutsceneScreen(GameScreen game) {
        this.game = game;
    }

    /**
     * Loads image resources for the specified stage
     * @param stage Stage identifier (83, 84, 85)
     */
    void loadImages(int stage) {
        // Clearing all five first drops the previous stage's images, so any image the new stage
        // does not load stays null.
        mainImage = null;
        spriteSheet = null;
        buttonImage = null;
        figureSheet = null;
        fontImage = null;
        
        // A failed load is swallowed, leaving that image and every later one in the same branch
        // null while earlier ones keep their new values; a stage code other than 83, 84 or 85
        // leaves all five null.
        try {
            if (stage == 83) {
                mainImage = Image.createImage("/en1.png");
                spriteSheet = Image.createImage("/en2.png");
            } else if (stage == 84) {
                mainImage = Image.createImage("/en9.png");
            } else if (stage == 85) {
                mainImage = Image.createImage("/en10.png");
                spriteSheet = Image.createImage("/en11.png");
                buttonImage = Image.createImage("/en12.png");
                figureSheet = Image.createImage("/en13.png");
                fontImage = Image.createImage("/fo0.png");
                // Reached only if all five loads succeed, because an exception skips it; stages 83
                // and 84 never touch finished.
                finished = false;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws static background panels for non-animated scenes
     * @param panel Panel identifier (1, 2, 3)
     */
    void drawPanel(int panel) {
        // Every panel draws into game.backGraphics, not onto the screen, and each paint method
        // starts by copying that buffer. Any exception abandons the rest of the panel silently,
        // and other panel numbers draw nothing.
        try {
            if (panel == 1) {
                game.backGraphics.setColor(0);
                game.backGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                // The 120x83 region is offset by half its size, 60 and 41, to centre it. en0 is
                // anchored top-right at midX + 60, so it shares the region's right and top edges.
                game.drawClipped(0, 0, 120, 83, game.midX - 60, game.midY - 41, Image.createImage("/in0.png"), game.backGraphics);
                game.drawImageFile(game.backGraphics, "/en0.png", game.midX + 60, game.midY - 41, Graphics.TOP | Graphics.RIGHT);
            } else if (panel == 2) {
                // This origin, midX - 88 and midY - 100, is the one paintFlash offsets its
                // blinking overlay from.
                game.drawImageFile(game.backGraphics, "/en8.png", game.midX - 88, game.midY - 100, Graphics.TOP | Graphics.LEFT);
            } else if (panel == 3) {
                // Wrapping the background separately lets the icon and soft-key bar below still be
                // drawn if this image fails to load.
                try {
                    Image image = Image.createImage("/in0.png");
                    game.backGraphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // The 120-pixel-wide image is tiled a second time only on wider screens, so it
                    // covers at most 240 pixels. Anything below row 143 is filled with a solid
                    // colour instead. For example, on a 176x208 screen the second copy starts at x
                    // 120 and the band is 208 - 143 = 65 rows tall.
                    if (game.screenWidth > 120) {
                        game.backGraphics.drawImage(image, 120, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    if (game.screenHeight > 143) {
                        game.backGraphics.setColor(9471);
                        game.backGraphics.fillRect(0, 143, game.screenWidth, game.screenHeight - 143);
                    }
                } catch (Exception ex) {
                }
                // The 7x5 icon's top sits at screenHeight - fontHeight - 10 and its bottom at
                // screenHeight - fontHeight - 5. That leaves 3 pixels above the bar, whose top is
                // at screenHeight - fontHeight - 2.
                game.drawClipped(144, 15, 7, 5, game.screenWidth - 9, game.screenHeight - game.fontHeight - 10, Image.createImage("/sW.png"), game.backGraphics);
                game.backGraphics.setColor(15132390);
                // The soft-key bar is fontHeight + 2 pixels tall at the bottom. Both labels sit 1
                // pixel below its top edge.
                game.backGraphics.fillRect(0, game.screenHeight - (game.fontHeight + 2), game.screenWidth, game.fontHeight + 2);
                game.backGraphics.setColor(0);
                // menuLabels[3] is left-aligned and menuLabels[4] right-aligned, each inset 1
                // pixel from its screen edge.
                game.backGraphics.drawString(game.menuLabels[3], 1, game.screenHeight - (game.fontHeight + 1), Graphics.TOP | Graphics.LEFT);
                game.backGraphics.drawString(game.menuLabels[4], game.screenWidth - 1, game.screenHeight - (game.fontHeight + 1), Graphics.TOP | Graphics.RIGHT);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Paints main cutscene animation for stage 83
     * @param graphics Graphics context for rendering
     */
    void paintScene(Graphics graphics) {
        // Copying the panel first erases every sprite from the previous frame, so only what this
        // tick draws is visible.
        graphics.drawImage(game.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // The first drawFrame argument alternates 0 and 1 with the tick parity, at the same
        // centred 120x83 position panel 1 uses.
        if (game.idleTick % 2 == 0) {
            game.drawFrame(0, 0, 120, 83, game.midX - 60, game.midY - 41, mainImage, graphics);
        } else {
            game.drawFrame(1, 0, 120, 83, game.midX - 60, game.midY - 41, mainImage, graphics);
        }
        
        // Ticks 0 to 4 jitter a cluster of six sprites by a pixel between even and odd ticks.
        // Ticks 5 to 9 each show one image, placed with equal x and y offsets from the centre.
        // Tick 10 and every tick after 11 add nothing over the base frames.
        if (game.idleTick < 5) {
            if (game.idleTick % 2 == 0) {
                game.drawClipped(54, 0, 10, 10, game.midX + 1, game.midY + 8, spriteSheet, graphics);
                game.drawClipped(54, 0, 10, 10, game.midX + 6, game.midY - 1, spriteSheet, graphics);
                game.drawClipped(33, 0, 21, 21, game.midX - 7, game.midY - 7, spriteSheet, graphics);
                game.drawClipped(0, 0, 33, 33, game.midX - 21, game.midY - 22, spriteSheet, graphics);
                game.drawClipped(54, 18, 15, 15, game.midX - 14, game.midY + 4, spriteSheet, graphics);
                game.drawClipped(54, 18, 15, 15, game.midX + 6, game.midY - 12, spriteSheet, graphics);
            } else {
                game.drawClipped(54, 0, 10, 10, game.midX + 0, game.midY + 7, spriteSheet, graphics);
                game.drawClipped(54, 0, 10, 10, game.midX + 7, game.midY + 0, spriteSheet, graphics);
                game.drawClipped(33, 0, 21, 21, game.midX - 7, game.midY - 7, spriteSheet, graphics);
                game.drawClipped(0, 0, 33, 33, game.midX - 22, game.midY - 22, spriteSheet, graphics);
                game.drawClipped(54, 18, 15, 15, game.midX - 13, game.midY + 5, spriteSheet, graphics);
                game.drawClipped(54, 18, 15, 15, game.midX + 5, game.midY - 13, spriteSheet, graphics);
            }
        } else if (game.idleTick == 5) {
            game.drawImageFile(graphics, "/en3.png", game.midX - 16, game.midY - 16, Graphics.TOP | Graphics.LEFT);
        } else if (game.idleTick == 6) {
            game.drawImageFile(graphics, "/en4.png", game.midX - 9, game.midY - 9, Graphics.TOP | Graphics.LEFT);
        } else if (game.idleTick == 7) {
            // This runs on every repaint during tick 7, so the check keeps sound 17 from being
            // queued again once savedSound already holds it.
            if (game.savedSound != 17) {
                game.pendingSound = 17;
            }
            game.drawImageFile(graphics, "/en5.png", game.midX - 15, game.midY - 15, Graphics.TOP | Graphics.LEFT);
        } else if (game.idleTick == 8) {
            game.drawImageFile(graphics, "/en6.png", game.midX - 20, game.midY - 20, Graphics.TOP | Graphics.LEFT);
        } else if (game.idleTick == 9) {
            game.drawImageFile(graphics, "/en7.png", game.midX - 24, game.midY - 24, Graphics.TOP | Graphics.LEFT);
        } else if (game.idleTick == 11) {
            // Requests state 84 through the same changePending and pendingState pair that onKey
            // uses.
            game.changePending = true;
            game.pendingState = 84;
        }
    }

    /**
     * Paints transition effect animation
     * @param graphics Graphics context for rendering
     */
    void paintFlash(Graphics graphics) {
        graphics.drawImage(game.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The overlay blinks, appearing only on even ticks, at offset (39, 95) from panel 2's
        // origin. With midX 88 and midY 104 it lands at (39, 99).
        if (game.idleTick % 2 == 0) {
            graphics.drawImage(mainImage, (game.midX - 88) + 39, (game.midY - 100) + 95, Graphics.TOP | Graphics.LEFT);
        }
        // Unlike the other requests, this one raises transitioning and resets game.frame rather
        // than setting changePending. paintDialogue reads transitioning to keep its text table
        // hidden.
        if (game.idleTick == 10) {
            game.frame = 0;
            game.transitioning = true;
            game.pendingState = 85;
        }
    }

    /**
     * Paints dialogue and character animations for final scene
     * @param graphics Graphics context for rendering
     */
    void paintDialogue(Graphics graphics) {
        graphics.drawImage(game.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The score table appears only after tick 10 while no transition is running, or at any
        // time once finished. For example, row 2 is drawn at midY - 68 + 32 = midY - 36, centred
        // on midX.
        if ((!game.transitioning && game.idleTick > 10) || finished) {
            // Rows are 16 pixels apart starting 68 above the centre, one per entry in textLines,
            // so an empty array draws nothing.
            graphics.setColor(16777215);

            for (int i = 0; i < game.textLines.length; i++) {
                graphics.drawString(game.textLines[i], game.midX, (game.midY - 68) + (16 * i), Graphics.TOP | Graphics.HCENTER);
            }
        }

        // Ticks with idleTick % 5 of 0 to 2 draw at rest using the button frame at x 0. Ticks with
        // 3 or 4 draw the image 1 pixel lower and the frame at x 23, 1 pixel further right.
        if (game.idleTick % 5 < 3) {
            graphics.drawImage(mainImage, game.midX - 57, game.midY - 18, Graphics.TOP | Graphics.LEFT);
            game.drawClipped(0, 0, 23, 22, (game.midX - 57) - 1, (game.midY - 18) + 23, buttonImage, graphics);
        } else {
            graphics.drawImage(mainImage, game.midX - 57, (game.midY - 18) + 1, Graphics.TOP | Graphics.LEFT);
            game.drawClipped(23, 0, 22, 22, game.midX - 57, ((game.midY - 18) + 1) + 23, buttonImage, graphics);
        }

        // An 8-tick cycle of figure pieces that drift up and left. For example, the 16x16 piece at
        // (0, 0) climbs from midY - 39 at step 3 to midY - 76 at step 7, where it is the only
        // piece drawn.
        if (game.idleTick % 8 == 0) {
            game.drawClipped(16, 12, 37, 80, game.midX - 24, game.midY + 10, figureSheet, graphics);
        } else if (game.idleTick % 8 == 1) {
            game.drawClipped(16, 12, 37, 80, game.midX - 18, game.midY + 3, figureSheet, graphics);
            game.drawClipped(27, 0, 8, 8, game.midX - 25, game.midY - 10, figureSheet, graphics);
        } else if (game.idleTick % 8 == 2) {
            game.drawClipped(16, 12, 37, 80, game.midX - 21, game.midY + 9, figureSheet, graphics);
            game.drawClipped(16, 12, 37, 80, game.midX - 26, game.midY + 3, figureSheet, graphics);
            game.drawClipped(27, 0, 8, 8, game.midX - 15, game.midY - 5, figureSheet, graphics);
            game.drawClipped(16, 0, 11, 11, game.midX - 32, game.midY - 18, figureSheet, graphics);
        } else if (game.idleTick % 8 == 3) {
            game.drawClipped(0, 0, 16, 16, game.midX - 44, game.midY - 39, figureSheet, graphics);
            game.drawClipped(16, 0, 11, 11, game.midX - 10, game.midY - 31, figureSheet, graphics);
            game.drawClipped(27, 0, 8, 8, game.midX - 25, game.midY - 14, figureSheet, graphics);
            game.drawClipped(16, 12, 4, 4, game.midX - 30, game.midY + 1, figureSheet, graphics);
        } else if (game.idleTick % 8 == 4) {
            game.drawClipped(0, 0, 16, 16, game.midX - 50, game.midY - 51, figureSheet, graphics);
            game.drawClipped(16, 0, 11, 11, game.midX - 10, game.midY - 34, figureSheet, graphics);
            game.drawClipped(27, 0, 8, 8, game.midX - 36, game.midY - 25, figureSheet, graphics);
            game.drawClipped(16, 12, 4, 4, game.midX - 16, game.midY - 14, figureSheet, graphics);
            game.drawClipped(16, 12, 4, 4, game.midX - 34, game.midY - 3, figureSheet, graphics);
        } else if (game.idleTick % 8 == 5) {
            game.drawClipped(0, 0, 16, 16, game.midX - 56, game.midY - 67, figureSheet, graphics);
            game.drawClipped(16, 0, 11, 11, game.midX - 18, game.midY - 50, figureSheet, graphics);
            game.drawClipped(27, 0, 8, 8, game.midX - 27, game.midY - 43, figureSheet, graphics);
        } else if (game.idleTick % 8 == 6) {
            game.drawClipped(0, 0, 16, 16, game.midX - 54, game.midY - 71, figureSheet, graphics);
            game.drawClipped(16, 0, 11, 11, game.midX - 8, game.midY - 49, figureSheet, graphics);
        } else if (game.idleTick % 8 == 7) {
            game.drawClipped(0, 0, 16, 16, game.midX - 42, game.midY - 76, figureSheet, graphics);
        }

        // Before finished, ticks 0 to 16 of each 29-tick cycle draw nothing here. From tick 17,
        // pieces from row 15 enter at midY + 1 and rise 5 pixels per tick to midY - 19. From tick
        // 22 a growing prefix of the row-0 strip covers that top row, with widths 14, 27, 46, 59,
        // 79, 93 and 106. Once finished is set, only the full 117-pixel strip is drawn and the
        // wave stops.
        if (finished) {
            game.drawClipped(0, 0, 117, 15, game.midX - 58, game.midY - 19, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 17) {
            game.drawClipped(0, 15, 14, 15, game.midX - 58, game.midY + 1, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 18) {
            game.drawClipped(0, 15, 14, 15, game.midX - 56, game.midY - 4, spriteSheet, graphics);
            game.drawClipped(15, 15, 12, 15, game.midX - 43, game.midY + 1, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 19) {
            game.drawClipped(0, 15, 14, 15, game.midX - 58, game.midY - 9, spriteSheet, graphics);
            game.drawClipped(15, 15, 12, 15, game.midX - 41, game.midY - 4, spriteSheet, graphics);
            game.drawClipped(28, 15, 18, 15, game.midX - 30, game.midY + 1, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 20) {
            game.drawClipped(0, 15, 14, 15, game.midX - 60, game.midY - 14, spriteSheet, graphics);
            game.drawClipped(15, 15, 12, 15, game.midX - 43, game.midY - 9, spriteSheet, graphics);
            game.drawClipped(28, 15, 18, 15, game.midX - 28, game.midY - 4, spriteSheet, graphics);
            game.drawClipped(47, 15, 14, 15, game.midX - 11, game.midY + 1, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 21) {
            game.drawClipped(0, 15, 14, 15, game.midX - 58, game.midY - 19, spriteSheet, graphics);
            game.drawClipped(15, 15, 12, 15, game.midX - 45, game.midY - 14, spriteSheet, graphics);
            game.drawClipped(28, 15, 18, 15, game.midX - 30, game.midY - 9, spriteSheet, graphics);
            game.drawClipped(47, 15, 12, 15, game.midX - 9, game.midY - 4, spriteSheet, graphics);
            game.drawClipped(64, 15, 15, 15, game.midX + 6, game.midY + 1, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 22) {
            game.drawClipped(15, 15, 12, 15, game.midX - 43, game.midY - 19, spriteSheet, graphics);
            game.drawClipped(28, 15, 18, 15, game.midX - 32, game.midY - 14, spriteSheet, graphics);
            game.drawClipped(47, 15, 12, 15, game.midX - 11, game.midY - 9, spriteSheet, graphics);
            game.drawClipped(64, 15, 15, 15, game.midX + 8, game.midY - 4, spriteSheet, graphics);
            game.drawClipped(80, 15, 13, 15, game.midX + 22, game.midY + 1, spriteSheet, graphics);
            game.drawClipped(0, 0, 14, 15, game.midX - 58, game.midY - 19, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 23) {
            game.drawClipped(28, 15, 18, 15, game.midX - 30, game.midY - 19, spriteSheet, graphics);
            game.drawClipped(47, 15, 12, 15, game.midX - 13, game.midY - 14, spriteSheet, graphics);
            game.drawClipped(64, 15, 15, 15, game.midX + 6, game.midY - 9, spriteSheet, graphics);
            game.drawClipped(80, 15, 13, 15, game.midX + 24, game.midY - 4, spriteSheet, graphics);
            game.drawClipped(94, 15, 12, 15, game.midX + 36, game.midY + 1, spriteSheet, graphics);
            game.drawClipped(0, 0, 27, 15, game.midX - 58, game.midY - 19, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 24) {
            game.drawClipped(47, 15, 12, 15, game.midX - 11, game.midY - 19, spriteSheet, graphics);
            game.drawClipped(64, 15, 15, 15, game.midX + 4, game.midY - 14, spriteSheet, graphics);
            game.drawClipped(80, 15, 13, 15, game.midX + 22, game.midY - 9, spriteSheet, graphics);
            game.drawClipped(94, 15, 12, 15, game.midX + 38, game.midY - 4, spriteSheet, graphics);
            game.drawClipped(107, 15, 10, 15, game.midX + 49, game.midY + 1, spriteSheet, graphics);
            game.drawClipped(0, 0, 46, 15, game.midX - 58, game.midY - 19, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 25) {
            game.drawClipped(64, 15, 15, 15, game.midX + 6, game.midY - 19, spriteSheet, graphics);
            game.drawClipped(80, 15, 13, 15, game.midX + 20, game.midY - 14, spriteSheet, graphics);
            game.drawClipped(94, 15, 12, 15, game.midX + 36, game.midY - 9, spriteSheet, graphics);
            game.drawClipped(107, 15, 10, 15, game.midX + 51, game.midY - 4, spriteSheet, graphics);
            game.drawClipped(0, 0, 59, 15, game.midX - 58, game.midY - 19, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 26) {
            game.drawClipped(80, 15, 13, 15, game.midX + 22, game.midY - 19, spriteSheet, graphics);
            game.drawClipped(94, 15, 12, 15, game.midX + 34, game.midY - 14, spriteSheet, graphics);
            game.drawClipped(107, 15, 10, 15, game.midX + 49, game.midY - 9, spriteSheet, graphics);
            game.drawClipped(0, 0, 79, 15, game.midX - 58, game.midY - 19, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 27) {
            game.drawClipped(94, 15, 12, 15, game.midX + 36, game.midY - 19, spriteSheet, graphics);
            game.drawClipped(107, 15, 10, 15, game.midX + 47, game.midY - 14, spriteSheet, graphics);
            game.drawClipped(0, 0, 93, 15, game.midX - 58, game.midY - 19, spriteSheet, graphics);
        } else if (game.idleTick % 29 == 28) {
            game.drawClipped(107, 15, 14, 15, game.midX + 49, game.midY - 19, spriteSheet, graphics);
            game.drawClipped(0, 0, 106, 15, game.midX - 58, game.midY - 19, spriteSheet, graphics);
            // The full strip first appears on the next repaint. From then on the text table also
            // shows whatever transitioning is.
            finished = true;
        }

        // The move count blinks on even ticks, right-aligned 17 pixels from the screen edge and 12
        // pixels above the font line.
        if (game.idleTick % 2 == 0) {
            game.drawNumberRight(Integer.toString(game.maxMoves), game.screenWidth - 17, (game.screenHeight - game.fontHeight) - 12, 6, 7, graphics, fontImage);
        }
    }

    /**
     * Handles keyboard input on final scene
     * @param key Key code pressed
     */
    void onKey(int key) {
        // Keys are ignored until the reveal has finished. Keys 20 and 21 request state 20, '#' and
        // 22 request state 50, and any other key does nothing.
        if (finished) {
            // Keys only set changePending and pendingState and leave finished true, so each later
            // key press sets the request again.
            if (key != 20 && key != 21) {
                if (key == Canvas.KEY_POUND || key == 22) {
                    game.changePending = true;
                    game.pendingState = 50;
                }
            } else {
                game.changePending = true;
                game.pendingState = 20;
            }
        }
    }
}
