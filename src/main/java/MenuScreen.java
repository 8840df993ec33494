/*
 * Draws and drives a game's menu screens: a main menu with sub-menus, a ranking table, an options
 * screen, several paged text views and a scrolling story sequence. drawScene paints static content
 * for a screen into GameScreen.backGraphics. Every method that takes a Graphics starts by copying
 * GameScreen.backBuffer onto it and then overlays cursors, highlighted rows and animated sprites
 * for one frame. Text comes from the shared GameScreen.textLines table, and images are loaded per
 * screen state by loadImages. handleKey changes cursor and page fields and requests a screen
 * change through GameScreen.pendingState and changePending, while the paged views apply a page
 * step queued in pendingMove only after they have drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
{

    /**
     * Owning screen, used for rankIndex, hasSavedGame, midlet and dispatchEvent. All other shared
     * values are read as statics on GameScreen.
     */
    GameScreen game;

    /**
     * drawStoryScroll counts this from 0 down to -16. It serves as both the vertical text offset
     * in pixels and the fade step.
     */
    int fadeTick;
    /**
     * Number of pages set by setItemsPerPage, rounded up. It is the upper bound, as pageCount - 1,
     * for every change to pageIndex in applyPendingMove and in state 70 of handleKey.
     */
    int pageCount;
    /**
     * In the paged views this is the number of table entries per page. drawStoryScroll reuses it
     * as the table index of the top scrolling line, and there it can be negative.
     */
    int itemsPerPage;
    /**
     * drawStoryScroll reuses bgOffset, selectedIndex and pageIndex as the x positions of three
     * drifting sprites. That screen therefore overwrites any cursor or page held in them.
     */
    int bgOffset;
    /**
     * Cursor row in the sub-menus: 0..1 in states 21 and 40, 0..4 in state 30. Several draw
     * methods also use it directly as a textLines index for the highlighted row.
     */
    int selectedIndex;
    /**
     * Current page in the paged views, kept within 0..pageCount - 1 by cycleValue.
     * drawNumberedIcon and drawStagePage also build image file names from it.
     */
    int pageIndex;
    /**
     * Queued page step: 1 or 2 calls cycleValue with its last flag true or false, and 0 means no
     * step. The paged draw methods apply it after drawing, so the new page first appears on the
     * following frame. handleKey sets only 2.
     */
    byte pendingMove;

    /**
     * The four image slots hold different files depending on the state that loaded them. For
     * example, cursorImage holds /he2.png after states 20, 21 and 30 but /bg1.png after state 22,
     * and draw methods clip fixed regions from whichever file is present.
     */
    Image spriteSheet;
    Image cursorImage;
    Image altSheet;
    Image extraSheet;

    MenuScreen(GameScreen game)
    {
        // Only the owner is stored here. Images and counters stay null or zero until loadImages,
        // reset or setItemsPerPage set them.
        this.game = game;
    }

    /**
     * Clears the page, paging and scroll counters before a screen is reused. selectedIndex,
     * pendingMove and the image slots keep their values, so a cursor row carries over unless
     * handleKey or drawStoryScroll changes it.
     */
    void reset()
    {
        this.pageIndex = 0;
        this.bgOffset = 0;
        this.fadeTick = 0;
        this.pageCount = 0;
        this.itemsPerPage = 0;
    }

    /**
     * Derives pageCount as the rounded-up quotient of the table length by count. For example, 13
     * lines with count 4 gives 13 / 4 = 3 and a remainder of 1, so there are 4 pages. count must
     * not be zero, because the modulo would throw ArithmeticException.
     */
    void setItemsPerPage(int count)
    {
        this.itemsPerPage = count;

        // An exact multiple needs no extra page. Any remainder adds one partly filled last page,
        // whose missing rows the draw methods skip with their bounds check.
        if (GameScreen.textLines.length % count == 0)
        {
            this.pageCount = GameScreen.textLines.length / count;
        }
        else
        {
            this.pageCount = GameScreen.textLines.length / count + 1;
        }
    }

    void releaseImages()
    {
        // Dropping all four references before System.gc lets the image memory be reclaimed before
        // the next screen loads its own set. System.gc is only a hint to the runtime.
        this.spriteSheet = null;
        this.cursorImage = null;
        this.altSheet = null;
        this.extraSheet = null;
        System.gc();
    }

    /**
     * Fills the image slots for a screen state. States 20, 22, 30, 40 and 70 release everything
     * first. States 21, 32, 33 and 35 load on top of what is already there, so for example state
     * 32 replaces only altSheet and keeps the cursorImage loaded by state 30. Any other state
     * leaves all slots as they are. A failed load is swallowed: the slots loaded before it stay
     * set, and the rest stay as they were or null after a release.
     */
    void loadImages(int state)
    {
        try
        {
            if (state == 20)
            {
                this.releaseImages();
                this.cursorImage = Image.createImage("/he2.png");
            }
            else if (state == 21)
            {
                // No release here, so spriteSheet, altSheet and extraSheet keep whatever the
                // previous state left in them.
                this.cursorImage = Image.createImage("/he2.png");
            }
            else if (state == 22)
            {
                this.releaseImages();
                this.spriteSheet = Image.createImage("/st0.png");
                this.cursorImage = Image.createImage("/bg1.png");
                this.altSheet = Image.createImage("/st1.png");
                // Starting top index for drawStoryScroll. With -4, table entry 0 first appears
                // on row 4 of the six visible rows, and the text rolls up from there.
                this.itemsPerPage = -4;
            }
            else if (state == 40)
            {
                this.releaseImages();
                this.spriteSheet = Image.createImage("/ar.png");
            }
            else if (state == 30)
            {
                this.releaseImages();
                this.cursorImage = Image.createImage("/he2.png");
            }
            else if (state == 32)
            {
                // States 32, 33 and 35 only add sheets. cursorImage from state 30 stays loaded, so
                // returning to state 30 can still draw its cursor.
                this.altSheet = Image.createImage("/he3.png");
            }
            else if (state == 33)
            {
                this.altSheet = Image.createImage("/bl0.png");
                this.extraSheet = Image.createImage("/bl1.png");
            }
            else if (state == 35)
            {
                this.altSheet = Image.createImage("/ga0.png");
                this.extraSheet = Image.createImage("/sW.png");
            }
            else if (state == 70)
            {
                this.releaseImages();
                this.spriteSheet = Image.createImage("/tu1.png");
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Paints a bottom bar fontHeight + 2 pixels tall, then the soft-key labels on it. Mode 0 draws
     * the left label, mode 1 the right label, mode 2 both. Any other mode leaves the bar empty.
     * Each label sits 1 pixel in from its edge.
     */
    void drawSoftKeys(int mode)
    {
        GameScreen.backGraphics.setColor(15132390);
        // The bar's top edge is at screenHeight - (fontHeight + 2), and labels start 1 pixel below
        // it at screenHeight - (fontHeight + 1). With fontHeight 12 on a 208-pixel screen, the bar
        // starts at y 194 and the labels at y 195.
        GameScreen.backGraphics.fillRect(0, GameScreen.screenHeight - (GameScreen.fontHeight + 2), GameScreen.screenWidth, GameScreen.fontHeight + 2);
        GameScreen.backGraphics.setColor(0);

        if (mode == 0)
        {
            // menuLabels[3] always takes the left corner and menuLabels[2] the right, whichever
            // mode shows them.
            GameScreen.backGraphics.drawString(GameScreen.menuLabels[3], 1, GameScreen.screenHeight - (GameScreen.fontHeight + 1), Graphics.TOP | Graphics.LEFT);
        }
        else if (mode == 1)
        {
            GameScreen.backGraphics.drawString(GameScreen.menuLabels[2], GameScreen.screenWidth - 1, GameScreen.screenHeight - (GameScreen.fontHeight + 1), Graphics.TOP | Graphics.RIGHT);
        }
        else if (mode == 2)
        {
            GameScreen.backGraphics.drawString(GameScreen.menuLabels[3], 1, GameScreen.screenHeight - (GameScreen.fontHeight + 1), Graphics.TOP | Graphics.LEFT);
            GameScreen.backGraphics.drawString(GameScreen.menuLabels[2], GameScreen.screenWidth - 1, GameScreen.screenHeight - (GameScreen.fontHeight + 1), Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Paints the static part of a screen into GameScreen.backGraphics, keyed by scene number.
     * Unlisted numbers paint nothing. Several scenes create images from resources on every call
     * rather than keeping them in a slot. Any exception, such as a missing resource or a too-short
     * textLines, is swallowed and ends painting at that point, so later steps such as the soft
     * keys may not be drawn.
     */
    void drawScene(int scene)
    {
        try
        {
            if (scene == 0)
            {
                GameScreen.drawImageFile(GameScreen.backGraphics, "/me4.png", GameScreen.screenWidth - 6, GameScreen.screenHeight - 36, Graphics.BOTTOM | Graphics.RIGHT);
                GameScreen.backGraphics.setColor(0);

                // Rows sit at y = 13 + (fontHeight + 2) * line. drawMenuCursor, drawItemCursor and
                // drawListCursor redraw the selected row at the same y, so the highlighted copy
                // lands exactly over this text. With fontHeight 12, row 3 is at y 55.
                for (int line = 0; line < GameScreen.textLines.length; ++line)
                {
                    GameScreen.backGraphics.drawString(GameScreen.textLines[line], 20, 13 + (GameScreen.fontHeight + 2) * line, Graphics.TOP | Graphics.LEFT);
                }

                this.drawSoftKeys(0);
            }
            else if (scene == 1)
            {
                // The logo's top-left corner is 54 pixels left of centre and one text row plus 33
                // pixels above the vertical centre.
                GameScreen.drawImageFile(GameScreen.backGraphics, "/logo.png", GameScreen.midX - 54, GameScreen.midY - 33 - (GameScreen.fontHeight + 2), Graphics.TOP | Graphics.LEFT);
                GameScreen.backGraphics.setColor(16777215);
                // Three centred lines stacked up from the bottom edge at 5, 4 and 3 font heights.
                // The first two are raised by 2 more pixels.
                GameScreen.backGraphics.drawString("gamehelp@publisher.example", GameScreen.midX, GameScreen.screenHeight - GameScreen.fontHeight * 5 - 2, Graphics.TOP | Graphics.HCENTER);
                GameScreen.backGraphics.drawString("www.publisher.example", GameScreen.midX, GameScreen.screenHeight - GameScreen.fontHeight * 4 - 2, Graphics.TOP | Graphics.HCENTER);
                GameScreen.backGraphics.drawString("电话:4000000000", GameScreen.midX, GameScreen.screenHeight - GameScreen.fontHeight * 3, Graphics.TOP | Graphics.HCENTER);
                this.drawSoftKeys(1);
            }
            else
            {
                if (scene == 2)
                {
                    GameScreen.backGraphics.setColor(0);
                    // The two option labels sit 30 pixels apart, starting at midY - 30.
                    // drawOptions uses the same x and y to redraw the selected label and to place
                    // each value at midX + 10 on the same row.
                    GameScreen.backGraphics.drawString(GameScreen.textLines[0], GameScreen.midX - 39, GameScreen.midY - 30, Graphics.TOP | Graphics.LEFT);
                    GameScreen.backGraphics.drawString(GameScreen.textLines[1], GameScreen.midX - 39, GameScreen.midY - 30 + 30, Graphics.TOP | Graphics.LEFT);
                    this.drawSoftKeys(2);
                }
                else if (scene == 3)
                {
                    GameScreen.drawImageFile(GameScreen.backGraphics, "/me4.png", GameScreen.screenWidth - 6, GameScreen.screenHeight - 36, Graphics.BOTTOM | Graphics.RIGHT);
                    GameScreen.backGraphics.setColor(0);

                    // Exactly five rows are drawn, so textLines needs at least five entries. With
                    // fewer, the exception is swallowed and the soft keys are not painted.
                    for (int line = 0; line < 5; ++line)
                    {
                        GameScreen.backGraphics.drawString(GameScreen.textLines[line], 20, 13 + (GameScreen.fontHeight + 2) * line, Graphics.TOP | Graphics.LEFT);
                    }

                    this.drawSoftKeys(2);
                }
                else if (scene == 10)
                {
                    GameScreen.backGraphics.setColor(7190271);
                    // The screen is split into two bands at y 120, and /bg3.png is laid over the
                    // border from y 92.
                    GameScreen.backGraphics.fillRect(0, 0, GameScreen.screenWidth, 120);
                    GameScreen.backGraphics.setColor(2387455);
                    GameScreen.backGraphics.fillRect(0, 120, GameScreen.screenWidth, GameScreen.screenHeight - 120);
                    GameScreen.drawImageFile(GameScreen.backGraphics, "/bg3.png", 0, 92, Graphics.TOP | Graphics.LEFT);

                    // The second copy at x 120 is drawn only on screens at least 120 pixels wide.
                    if (GameScreen.screenWidth > 119)
                    {
                        GameScreen.drawImageFile(GameScreen.backGraphics, "/bg3.png", 120, 92, Graphics.TOP | Graphics.LEFT);
                    }
                }
                else if (scene == 11)
                {
                    GameScreen.drawImageFile(GameScreen.backGraphics, "/bg4.png", GameScreen.screenWidth - 5, 2, Graphics.TOP | Graphics.RIGHT);
                    // These two bg1.png regions, (0,0,38,27) and (0,27,29,20), are the same ones
                    // drawStoryScroll clips from cursorImage after state 22 loads /bg1.png into
                    // it.
                    GameScreen.drawClipped(0, 0, 38, 27, 8, 40, Image.createImage("/bg1.png"), GameScreen.backGraphics);
                    GameScreen.drawImageFile(GameScreen.backGraphics, "/me0.png", GameScreen.screenWidth, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                }
                else if (scene == 12)
                {
                    // The same two /bg1.png regions as scene 11, at fixed positions near the top
                    // left.
                    GameScreen.drawClipped(0, 0, 38, 27, 7, 7, Image.createImage("/bg1.png"), GameScreen.backGraphics);
                    GameScreen.drawClipped(0, 27, 29, 20, 83, 9, Image.createImage("/bg1.png"), GameScreen.backGraphics);
                }
                else if (scene == 13)
                {
                    // Three bands: top 23 pixels, then a middle band, then the bottom 11 pixels.
                    // The middle fill is taller than the space left and runs past the screen edge.
                    // The bottom band is painted after it, so the bottom 11 pixels show the last
                    // colour, and reordering these fills would change that.
                    GameScreen.backGraphics.setColor(7190271);
                    GameScreen.backGraphics.fillRect(0, 0, GameScreen.screenWidth, 23);
                    GameScreen.backGraphics.setColor(18859);
                    GameScreen.backGraphics.fillRect(0, 23, GameScreen.screenWidth, GameScreen.screenHeight - 11);
                    GameScreen.backGraphics.setColor(2387455);
                    GameScreen.backGraphics.fillRect(0, GameScreen.screenHeight - 11, GameScreen.screenWidth, 11);
                    GameScreen.drawClipped(0, 0, 38, 27, 7, 7, Image.createImage("/bg1.png"), GameScreen.backGraphics);
                    GameScreen.drawClipped(0, 27, 29, 20, 83, 9, Image.createImage("/bg1.png"), GameScreen.backGraphics);
                    Image strip = Image.createImage("/he5.png");
                    // Row 0..10 of the strip sits just under the top band at y 23. The block from
                    // strip row 12, 39 pixels tall, is placed at screenHeight - 51, so it ends 12
                    // pixels above the bottom edge.
                    GameScreen.drawClipped(0, 0, 120, 11, 0, 23, strip, GameScreen.backGraphics);
                    GameScreen.drawClipped(0, 12, 120, 39, 0, GameScreen.screenHeight - 51, strip, GameScreen.backGraphics);

                    if (GameScreen.screenWidth > 119)
                    {
                        GameScreen.drawClipped(0, 12, 120, 39, 120, GameScreen.screenHeight - 51, strip, GameScreen.backGraphics);
                    }

                    this.drawSoftKeys(2);
                }
                else if (scene == 14)
                {
                    GameScreen.drawImageFile(GameScreen.backGraphics, "/me4.png", GameScreen.screenWidth - 6, GameScreen.screenHeight - 36, Graphics.BOTTOM | Graphics.RIGHT);
                    GameScreen.backGraphics.setColor(0);

                    for (int line = 0; line < GameScreen.textLines.length; ++line)
                    {
                        GameScreen.backGraphics.drawString(GameScreen.textLines[line], 20, 13 + (GameScreen.fontHeight + 2) * line, Graphics.TOP | Graphics.LEFT);
                    }

                    this.drawSoftKeys(2);
                }
                else if (scene == 15)
                {
                    GameScreen.drawImageFile(GameScreen.backGraphics, "/tu0.png", GameScreen.screenWidth - 6, GameScreen.screenHeight - 36, Graphics.BOTTOM | Graphics.RIGHT);
                    this.drawSoftKeys(2);
                }
                else if (scene == 16)
                {
                    // Seven copies of the tile in one column, 68 pixels in from the right edge,
                    // with tops at y 2, 18, ... 98.
                    Image tile = Image.createImage("/st3.png");

                    for (int row = 0; row < 7; ++row)
                    {
                        GameScreen.backGraphics.drawImage(tile, GameScreen.screenWidth - 68, 2 + row * 16, Graphics.TOP | Graphics.LEFT);
                    }

                    GameScreen.drawImageFile(GameScreen.backGraphics, "/st2.png", 0, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    this.drawSoftKeys(0);
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Overlays a five-row ranking table. Each row i shows textLines[7], the rank number i + 1,
     * textLines[8] right-aligned at midX + 50 and the entry textLines[i] right-aligned at midX +
     * 40, so entries come from textLines[0..4] and labels from [5..8]. Rows start two rows above
     * midY, and the headings one row higher, less 2 pixels.
     */
    void drawRanking(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(65535);
        // midX >> 1 halves midX. With midX 88, the two headings are centred at x 44 and x 132.
        graphics.drawString(GameScreen.textLines[5], GameScreen.midX >> 1, GameScreen.midY - (GameScreen.fontHeight + 2) * 3 - 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(GameScreen.textLines[6], GameScreen.midX + (GameScreen.midX >> 1), GameScreen.midY - (GameScreen.fontHeight + 2) * 3 - 2, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);

        for (int i = 0; i < 5; ++i)
        {
            graphics.drawString(GameScreen.textLines[7], (GameScreen.midX >> 1) - 10, GameScreen.midY - (GameScreen.fontHeight + 2) * 2 + (GameScreen.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);
            // The rank number sits glyphWidth + 5 pixels right of the label's centre. With
            // glyphWidth 6 and midX 88, that is x 34 + 11 = 45.
            graphics.drawString(Integer.toString(i + 1), (GameScreen.midX >> 1) - 10 + (GameScreen.glyphWidth + 5), GameScreen.midY - (GameScreen.fontHeight + 2) * 2 + (GameScreen.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(GameScreen.textLines[8], GameScreen.midX + 50, GameScreen.midY - (GameScreen.fontHeight + 2) * 2 + (GameScreen.fontHeight + 2) * i, Graphics.TOP | Graphics.RIGHT);

            // The row at game.rankIndex is left out here and drawn only on even idleTick values in
            // the highlight colour, so that entry blinks. A rankIndex of 5 or more highlights no
            // row and all five rows draw normally.
            if (i != game.rankIndex)
            {
                graphics.drawString(GameScreen.textLines[i], GameScreen.midX + 40, GameScreen.midY - (GameScreen.fontHeight + 2) * 2 + (GameScreen.fontHeight + 2) * i, Graphics.TOP | Graphics.RIGHT);
            }
        }

        if (game.rankIndex < 5 && GameScreen.idleTick % 2 == 0)
        {
            graphics.setColor(16711680);
            graphics.drawString(GameScreen.textLines[game.rankIndex], GameScreen.midX + 40, GameScreen.midY - (GameScreen.fontHeight + 2) * 2 + (GameScreen.fontHeight + 2) * game.rankIndex, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Overlays the main-menu cursor image at x 2, one pixel below the text row, and repaints the
     * row at menuCursor in the highlight colour over the background copy painted by drawScene.
     */
    void drawMenuCursor(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(cursorImage, 2, 14 + (GameScreen.fontHeight + 2) * GameScreen.menuCursor, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16711680);
        // menuCursor indexes textLines directly, so the table must be longer than the largest
        // cursor value. handleKey passes 0..6 as the cursor bounds.
        graphics.drawString(GameScreen.textLines[GameScreen.menuCursor], 20, 13 + (GameScreen.fontHeight + 2) * GameScreen.menuCursor, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same overlay as drawMenuCursor, but driven by selectedIndex, with the cursor image at x 4.
     */
    void drawItemCursor(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(cursorImage, 4, 14 + (GameScreen.fontHeight + 2) * selectedIndex, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16711680);
        graphics.drawString(GameScreen.textLines[selectedIndex], 20, 13 + (GameScreen.fontHeight + 2) * selectedIndex, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Advances the story sequence by one frame. Three copies of /bg1.png regions drift right one
     * pixel per call and wrap, and up to six text rows 16 pixels apart scroll upward. When the
     * scroll index reaches the end of textLines, the method requests state 80 itself.
     */
    void drawStoryScroll(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        ++selectedIndex;
        ++pageIndex;
        ++bgOffset;

        // Each counter resets once its sprite x has passed the right edge, and each reset puts the
        // sprite well off the left edge. selectedIndex -20 gives x -40, bgOffset -50 gives x -100
        // and pageIndex -100 gives x -200, so the three re-enter after different delays.
        if (selectedIndex - 20 > GameScreen.screenWidth)
        {
            selectedIndex = -20;
        }

        if (bgOffset - 50 > GameScreen.screenWidth)
        {
            bgOffset = -50;
        }

        if (pageIndex - 100 > GameScreen.screenWidth)
        {
            pageIndex = -100;
        }

        GameScreen.drawClipped(0, 0, 38, 27, selectedIndex - 20, 7, cursorImage, graphics);
        GameScreen.drawClipped(0, 27, 29, 20, bgOffset - 50, 30, cursorImage, graphics);
        GameScreen.drawClipped(0, 0, 38, 27, pageIndex - 100, 15, cursorImage, graphics);

        // fadeTick runs 0, -1, ... -16, which is 17 frames per row. On the frame after -16 it
        // returns to 0 and the top index advances, so the text climbs 16 pixels, one row pitch,
        // and then continues one row further on without a jump.
        if (fadeTick == -16)
        {
            fadeTick = 0;
            ++itemsPerPage;
        }
        else
        {
            --fadeTick;
        }

        if (!GameScreen.transitioning)
        {
            // Six slots starting at the top index. Slots outside 0..length - 1 are skipped, so
            // with the starting index -4 the first four slots are blank.
            for (int i = itemsPerPage; i < itemsPerPage + 6; ++i)
            {
                if (i >= 0 && i < GameScreen.textLines.length)
                {
                    // The top row's grey level is -fadeTick * 10, rising from 0 to 160 over a
                    // cycle. The bottom row's is 160 + fadeTick * 10, falling from 160 to 0. With
                    // fadeTick -8, both are 80.
                    if (i == itemsPerPage)
                    {
                        graphics.setColor(-fadeTick * 10, -fadeTick * 10, -fadeTick * 10);
                    }
                    else if (i == itemsPerPage + 5)
                    {
                        graphics.setColor(160 + fadeTick * 10, 160 + fadeTick * 10, 160 + fadeTick * 10);
                    }
                    else
                    {
                        graphics.setColor(0);
                    }

                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX - 26, 8 + (i - itemsPerPage) * 16 + fadeTick, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Reached once every line has scrolled past. transitioning then blocks this whole
            // block, so the state request is made once. handleKey in state 22 makes the same
            // request with frame -1 instead of 0.
            if (itemsPerPage == GameScreen.textLines.length)
            {
                GameScreen.frame = 0;
                GameScreen.transitioning = true;
                GameScreen.pendingState = 80;
            }
        }

        // altSheet and spriteSheet are drawn after the text, so they cover any text under them.
        graphics.drawImage(altSheet, -10, GameScreen.screenHeight - 77, Graphics.BOTTOM | Graphics.LEFT);

        // A new random choice each frame picks one of two spriteSheet regions: 37 pixels wide at x
        // -10, or 33 pixels wide from source x 37 at x -6. Both are 43 tall with their bottom 38
        // pixels above the screen edge.
        if (GameScreen.randomRange(0, 1) == 1)
        {
            GameScreen.drawClipped(0, 0, 37, 43, -10, GameScreen.screenHeight - 38 - 43, spriteSheet, graphics);
        }
        else
        {
            GameScreen.drawClipped(37, 0, 33, 43, -6, GameScreen.screenHeight - 38 - 43, spriteSheet, graphics);
        }
    }

    /**
     * Overlays the options screen. The selected label is repainted in the highlight colour, and
     * the current values for its two rows are drawn beside the labels. The values are drawn after
     * setColor, so they also appear in the highlight colour.
     */
    void drawOptions(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16711680);
        graphics.drawString(GameScreen.textLines[selectedIndex], GameScreen.midX - 39, GameScreen.midY - 30 + selectedIndex * 30, Graphics.TOP | Graphics.LEFT);

        // The arrow frames from spriteSheet move 2 pixels outward on odd idleTick values, which
        // gives a small pulse around the selected row.
        if (GameScreen.idleTick % 2 == 0)
        {
            GameScreen.drawFrame(0, 0, 8, 12, GameScreen.midX - 52, GameScreen.midY - 30 + selectedIndex * 30, spriteSheet, graphics);
            GameScreen.drawFrame(1, 0, 8, 12, GameScreen.midX + 44, GameScreen.midY - 30 + selectedIndex * 30, spriteSheet, graphics);
        }
        else
        {
            GameScreen.drawFrame(0, 0, 8, 12, GameScreen.midX - 52 - 2, GameScreen.midY - 30 + selectedIndex * 30, spriteSheet, graphics);
            GameScreen.drawFrame(1, 0, 8, 12, GameScreen.midX + 44 + 2, GameScreen.midY - 30 + selectedIndex * 30, spriteSheet, graphics);
        }

        if (GameScreen.soundLevel == 0)
        {
            graphics.drawString(GameScreen.textLines[2], GameScreen.midX + 10, GameScreen.midY - 30, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            graphics.drawString(GameScreen.textLines[3], GameScreen.midX + 10, GameScreen.midY - 30, Graphics.TOP | Graphics.LEFT);
        }

        // Only sleepMs values of 30, 50 and 100 have a label. Any other value leaves the second
        // row's value blank.
        if (GameScreen.sleepMs == 30)
        {
            graphics.drawString(GameScreen.textLines[4], GameScreen.midX + 10, GameScreen.midY - 30 + 30, Graphics.TOP | Graphics.LEFT);
        }
        else if (GameScreen.sleepMs == 50)
        {
            graphics.drawString(GameScreen.textLines[5], GameScreen.midX + 10, GameScreen.midY - 30 + 30, Graphics.TOP | Graphics.LEFT);
        }
        else if (GameScreen.sleepMs == 100)
        {
            graphics.drawString(GameScreen.textLines[6], GameScreen.midX + 10, GameScreen.midY - 30 + 30, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Used where nothing changes per frame: it shows the pre-painted background as it is.
     */
    void drawBackground(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    void applyPendingMove()
    {
        // Any value other than 1 or 2 changes no page but is still cleared below.
        switch (this.pendingMove)
        {
            case 1:
                this.pageIndex = GameScreen.cycleValue(this.pageIndex, 1, 0, this.pageCount - 1, true);
                break;
            case 2:
                this.pageIndex = GameScreen.cycleValue(this.pageIndex, 1, 0, this.pageCount - 1, false);
        }

        this.pendingMove = 0;
    }

    /**
     * Same overlay as drawItemCursor, but with the cursor image at x 6 and level with the text row
     * at y 13 rather than one pixel lower.
     */
    void drawListCursor(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(cursorImage, 6, 13 + (GameScreen.fontHeight + 2) * selectedIndex, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16711680);
        graphics.drawString(GameScreen.textLines[selectedIndex], 20, 13 + (GameScreen.fontHeight + 2) * selectedIndex, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows the page's entries from itemsPerPage * pageIndex up to the next page start, as rows
     * starting three rows above midY. For example, with itemsPerPage 4 and pageIndex 2, entries
     * 8..11 fill rows 0..3. On a short last page, indices past the table are skipped.
     */
    void drawPagedText(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16777215);

        for (int i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
        {
            if (i < GameScreen.textLines.length)
            {
                graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 4, GameScreen.midY - (GameScreen.fontHeight + 2) * 3 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
            }
        }

        // The queued step is applied after drawing, so this frame still shows the old page.
        if (pendingMove != 0)
        {
            applyPendingMove();
        }
    }

    /**
     * Same layout as drawPagedText, but certain entries are coloured by their absolute table
     * index. On page 0, entries 0, 2 and 3 are highlighted. On page 1, entries 6 and 8 are, which
     * with itemsPerPage 6 are that page's first and third rows. Later pages are all in one colour.
     */
    void drawColoredPage(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        int i;

        if (pageIndex == 0)
        {
            for (i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
            {
                if (i == 0 || i == 2 || i == 3)
                {
                    graphics.setColor(16711680);
                }
                else
                {
                    graphics.setColor(16777215);
                }

                if (i < GameScreen.textLines.length)
                {
                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 4, GameScreen.midY - (GameScreen.fontHeight + 2) * 3 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        else if (pageIndex == 1)
        {
            for (i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
            {
                if (i == 6 || i == 8)
                {
                    graphics.setColor(16711680);
                }
                else
                {
                    graphics.setColor(16777215);
                }

                if (i < GameScreen.textLines.length)
                {
                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 4, GameScreen.midY - (GameScreen.fontHeight + 2) * 3 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        else
        {
            graphics.setColor(16777215);

            for (i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
            {
                if (i < GameScreen.textLines.length)
                {
                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 4, GameScreen.midY - (GameScreen.fontHeight + 2) * 3 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (pendingMove != 0)
        {
            applyPendingMove();
        }
    }

    /**
     * Draws a per-page picture 46 pixels above midY and then the page's text. Pages 0 and 1 take
     * frames from extraSheet, and pages 2..7 from altSheet. Many frames alternate with idleTick %
     * 2 for a two-frame animation. Pages above 7 show no picture.
     */
    void drawIconPage(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (pageIndex == 0)
        {
            GameScreen.drawFrame(0, 0, GameScreen.TILE_SIZE, GameScreen.TILE_SIZE, GameScreen.midX - 12, GameScreen.midY - 46, extraSheet, graphics);
        }
        else if (pageIndex == 1)
        {
            // Three animated tiles 24 pixels apart, centred on midX.
            GameScreen.drawFrame(1 + GameScreen.idleTick % 2, 0, GameScreen.TILE_SIZE, GameScreen.TILE_SIZE, GameScreen.midX - 36, GameScreen.midY - 46, extraSheet, graphics);
            GameScreen.drawFrame(3 + GameScreen.idleTick % 2, 0, GameScreen.TILE_SIZE, GameScreen.TILE_SIZE, GameScreen.midX - 12, GameScreen.midY - 46, extraSheet, graphics);
            GameScreen.drawFrame(5 + GameScreen.idleTick % 2, 0, GameScreen.TILE_SIZE, GameScreen.TILE_SIZE, GameScreen.midX + 12, GameScreen.midY - 46, extraSheet, graphics);
        }
        else if (pageIndex == 2)
        {
            // A 96-pixel-wide region, centred by starting 48 pixels left of midX.
            GameScreen.drawClipped(72, 0, 96, 24, GameScreen.midX - 48, GameScreen.midY - 46, altSheet, graphics);
        }
        else if (pageIndex == 3)
        {
            GameScreen.drawFrame(7 + GameScreen.idleTick % 2, 0, GameScreen.TILE_SIZE, GameScreen.TILE_SIZE, GameScreen.midX - 24, GameScreen.midY - 46, altSheet, graphics);
            GameScreen.drawFrame(9 + GameScreen.idleTick % 2, 0, GameScreen.TILE_SIZE, GameScreen.TILE_SIZE, GameScreen.midX, GameScreen.midY - 46, altSheet, graphics);
        }
        else if (pageIndex == 4)
        {
            GameScreen.drawFrame(GameScreen.idleTick % 2, 0, GameScreen.TILE_SIZE, GameScreen.TILE_SIZE, GameScreen.midX - 12, GameScreen.midY - 46, altSheet, graphics);
        }
        else if (pageIndex == 5)
        {
            GameScreen.drawFrame(11 + GameScreen.idleTick % 2, 0, GameScreen.TILE_SIZE, GameScreen.TILE_SIZE, GameScreen.midX - 12, GameScreen.midY - 46, altSheet, graphics);
        }
        else if (pageIndex == 6 || pageIndex == 7)
        {
            GameScreen.drawFrame(2, 0, GameScreen.TILE_SIZE, GameScreen.TILE_SIZE, GameScreen.midX - 12, GameScreen.midY - 46, altSheet, graphics);
        }

        // Each page begins at a multiple of itemsPerPage, so i % itemsPerPage == 0 picks the
        // page's first entry. It is drawn centred in the highlight colour as a heading, and the
        // rest are left-aligned four glyphs left of centre, starting 21 pixels above midY.
        for (int i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
        {
            if (i % itemsPerPage == 0)
            {
                graphics.setColor(16711680);

                if (i < GameScreen.textLines.length)
                {
                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX, GameScreen.midY - 21 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.HCENTER);
                }
            }
            else
            {
                graphics.setColor(16777215);

                if (i < GameScreen.textLines.length)
                {
                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 4, GameScreen.midY - 21 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (pendingMove != 0)
        {
            applyPendingMove();
        }
    }

    /**
     * Same text layout as drawIconPage, but the picture is a file named from the page number and
     * loaded on each call. Page 3 draws "/it3.png".
     */
    void drawNumberedIcon(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        GameScreen.drawImageFile(graphics, "/it" + pageIndex + ".png", GameScreen.midX - 6, GameScreen.midY - 42, Graphics.TOP | Graphics.LEFT);

        for (int i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
        {
            if (i % itemsPerPage == 0)
            {
                graphics.setColor(16711680);

                if (i < GameScreen.textLines.length)
                {
                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX, GameScreen.midY - 21 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.HCENTER);
                }
            }
            else
            {
                graphics.setColor(16777215);

                if (i < GameScreen.textLines.length)
                {
                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 4, GameScreen.midY - 21 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (pendingMove != 0)
        {
            applyPendingMove();
        }
    }

    /**
     * Page 0 is plain text laid out like drawPagedText. Page 1 adds extraSheet and an altSheet
     * frame, with its text starting 14 pixels above midY. Pages 2 and up load "/pt" + (pageIndex -
     * 2) + ".png", so page 2 uses /pt0.png, and use the heading layout of drawIconPage.
     */
    void drawStagePage(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        int i;

        if (pageIndex == 0)
        {
            graphics.setColor(16777215);

            for (i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
            {
                if (i < GameScreen.textLines.length)
                {
                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 4, GameScreen.midY - (GameScreen.fontHeight + 2) * 3 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        else if (pageIndex == 1)
        {
            graphics.drawImage(extraSheet, 1, GameScreen.midY - 44, Graphics.TOP | Graphics.LEFT);
            GameScreen.drawFrame(0, 1, 36, 6, 18, GameScreen.midY - 41, altSheet, graphics);
            graphics.setColor(16777215);

            for (i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
            {
                if (i < GameScreen.textLines.length)
                {
                    graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 4, GameScreen.midY - 14 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        else
        {
            GameScreen.drawImageFile(graphics, "/pt" + (pageIndex - 2) + ".png", GameScreen.midX - 8, GameScreen.midY - 42, Graphics.TOP | Graphics.LEFT);

            for (i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
            {
                if (i % itemsPerPage == 0)
                {
                    graphics.setColor(16711680);

                    if (i < GameScreen.textLines.length)
                    {
                        graphics.drawString(GameScreen.textLines[i], GameScreen.midX, GameScreen.midY - 21 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.HCENTER);
                    }
                }
                else
                {
                    graphics.setColor(16777215);

                    if (i < GameScreen.textLines.length)
                    {
                        graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 4, GameScreen.midY - 21 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        if (pendingMove != 0)
        {
            applyPendingMove();
        }
    }

    /**
     * The spriteSheet image is shown only on even idleTick values, so it blinks. Text rows are
     * measured from the bottom: the first row is six row heights above the bottom edge, which is
     * 84 pixels with fontHeight 12. This view never applies pendingMove, so its page changes only
     * through pageIndex set elsewhere.
     */
    void drawBlinkingPage(Graphics graphics)
    {
        graphics.drawImage(GameScreen.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (GameScreen.idleTick % 2 == 0)
        {
            graphics.drawImage(spriteSheet, GameScreen.screenWidth - 6 - 13, GameScreen.screenHeight - 36 - 20, Graphics.BOTTOM | Graphics.RIGHT);
        }

        graphics.setColor(0);

        for (int i = 0 + itemsPerPage * pageIndex; i < itemsPerPage + itemsPerPage * pageIndex; ++i)
        {
            if (i < GameScreen.textLines.length)
            {
                graphics.drawString(GameScreen.textLines[i], GameScreen.midX - GameScreen.glyphWidth * 5, GameScreen.screenHeight - (GameScreen.fontHeight + 2) * 6 + (GameScreen.fontHeight + 2) * (i - itemsPerPage * pageIndex), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Handles a key for the current GameScreen.screenState. The keypad keys '1' to '7' act as
     * shortcuts. States with no branch here, such as 50, ignore keys. A screen change is requested
     * through pendingState plus changePending.
     */
    void handleKey(int key)
    {
        // Main menu: keys 1 and 6 step menuCursor within 0..6 in opposite directions, and key 20
        // or 21 confirms the row under the cursor.
        if (GameScreen.screenState == 20)
        {
            if (key == 1)
            {
                GameScreen.menuCursor = GameScreen.cycleValue(GameScreen.menuCursor, 1, 0, 6, true);
            }
            else if (key == 6)
            {
                GameScreen.menuCursor = GameScreen.cycleValue(GameScreen.menuCursor, 1, 0, 6, false);
            }
            else if (key == 20 || key == 21)
            {
                if (GameScreen.menuCursor == 0)
                {
                    GameScreen.pendingState = 21;
                }
                else if (GameScreen.menuCursor == 1)
                {
                    GameScreen.pendingState = 80;
                    game.hasSavedGame = true;
                }
                else if (GameScreen.menuCursor == 2)
                {
                    GameScreen.pendingState = 30;
                }
                else if (GameScreen.menuCursor == 3)
                {
                    GameScreen.pendingState = 40;
                }
                else if (GameScreen.menuCursor == 4)
                {
                    GameScreen.pendingState = 50;
                }
                else if (GameScreen.menuCursor == 5)
                {
                    GameScreen.pendingState = 60;
                }
                else if (GameScreen.menuCursor == 6)
                {
                    // destroyApp runs the MIDlet's own cleanup before notifyDestroyed tells the
                    // platform it has ended, because the platform does not call destroyApp after
                    // notifyDestroyed.
                    game.midlet.destroyApp(false);
                    game.midlet.notifyDestroyed();
                }

                // Set for every confirm, including the quit row. pendingState is whatever the
                // chosen branch set.
                GameScreen.changePending = true;
            }
            else if (key == Canvas.KEY_NUM1)
            {
                GameScreen.pendingState = 21;
                GameScreen.changePending = true;
            }
            else if (key == Canvas.KEY_NUM2)
            {
                GameScreen.pendingState = 80;
                game.hasSavedGame = true;
                GameScreen.changePending = true;
            }
            else if (key == Canvas.KEY_NUM3)
            {
                // Shortcuts '3', '4' and '6' also move menuCursor to their row. Shortcuts '1', '2'
                // and '5' leave it where it was.
                GameScreen.menuCursor = 2;
                GameScreen.pendingState = 30;
                GameScreen.changePending = true;
            }
            else if (key == Canvas.KEY_NUM4)
            {
                GameScreen.menuCursor = 3;
                GameScreen.pendingState = 40;
                GameScreen.changePending = true;
            }
            else if (key == Canvas.KEY_NUM5)
            {
                GameScreen.pendingState = 50;
                GameScreen.changePending = true;
            }
            else if (key == Canvas.KEY_NUM6)
            {
                GameScreen.menuCursor = 5;
                GameScreen.pendingState = 60;
                GameScreen.changePending = true;
            }
            else if (key == Canvas.KEY_NUM7)
            {
                game.midlet.destroyApp(false);
                game.midlet.notifyDestroyed();
            }
        }
        else if (GameScreen.screenState == 21)
        {
            // Two-row sub-menu. Row 0 requests state 22 and clears hasSavedGame, and row 1
            // requests state 70. The keypad keys '1' and '2' do the same directly.
            if (key == 1)
            {
                selectedIndex = GameScreen.cycleValue(selectedIndex, 1, 0, 1, true);
            }
            else if (key == 6)
            {
                selectedIndex = GameScreen.cycleValue(selectedIndex, 1, 0, 1, false);
            }
            else if (key == 20 || key == 21)
            {
                if (selectedIndex == 0)
                {
                    GameScreen.pendingState = 22;
                    game.hasSavedGame = false;
                }
                else if (selectedIndex == 1)
                {
                    GameScreen.pendingState = 70;
                }

                GameScreen.changePending = true;
            }
            else if (key != -8 && key != 22)
            {
                if (key == Canvas.KEY_NUM1)
                {
                    GameScreen.pendingState = 22;
                    game.hasSavedGame = false;
                    GameScreen.changePending = true;
                }
                else if (key == Canvas.KEY_NUM2)
                {
                    GameScreen.pendingState = 70;
                    GameScreen.changePending = true;
                }
            }
            else
            {
                GameScreen.pendingState = 20;
                GameScreen.changePending = true;
            }
        }
        else if (GameScreen.screenState == 22)
        {
            // Skips the story scroll with the same request drawStoryScroll makes at its end, but
            // with frame -1. The transitioning check stops repeated presses from restarting the
            // transition.
            if ((key == 20 || key == 21) && !GameScreen.transitioning)
            {
                GameScreen.frame = -1;
                GameScreen.transitioning = true;
                GameScreen.pendingState = 80;
            }
        }
        else if (GameScreen.screenState == 30)
        {
            // Five-row list. Confirming requests state 31 + selectedIndex, so row 4 leads to state
            // 35.
            if (key == 1)
            {
                selectedIndex = GameScreen.cycleValue(selectedIndex, 1, 0, 4, true);
            }
            else if (key == 6)
            {
                selectedIndex = GameScreen.cycleValue(selectedIndex, 1, 0, 4, false);
            }
            else if (key == 20 || key == 21)
            {
                GameScreen.changePending = true;
                GameScreen.pendingState = (byte)(selectedIndex + 31);
            }
            else if (key != -8 && key != 22)
            {
                if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM5)
                {
                    GameScreen.changePending = true;
                    // The keypad path gives the same pair as the cursor path: key '3' gives state
                    // 33 and selectedIndex 2.
                    GameScreen.pendingState = (byte)(key - Canvas.KEY_NUM1 + 31);
                    selectedIndex = key - Canvas.KEY_NUM1;
                }
            }
            else
            {
                GameScreen.changePending = true;
                GameScreen.pendingState = 20;
            }
        }
        else if (GameScreen.screenState >= 31 && GameScreen.screenState <= 35)
        {
            // Inside the five sub-screens, key 22 returns to the list in state 30, and confirm
            // queues page step 2. The draw method applies that step after its next frame.
            if (key == 22)
            {
                GameScreen.changePending = true;
                GameScreen.pendingState = 30;
            }
            else if (key == 21 || key == 20)
            {
                pendingMove = 2;
            }
        }
        else if (GameScreen.screenState == 40)
        {
            // Confirm changes the value on the selected row. Row 0 toggles soundLevel between 0
            // and 1 and calls dispatchEvent(7). Row 1 cycles sleepMs 30 -> 50 -> 100 -> 30, and
            // any other sleepMs value is left unchanged. Key 22 or -8 returns to state 20.
            if (key != 22 && key != -8)
            {
                if (key != 20 && key != 21)
                {
                    if (key == 1)
                    {
                        selectedIndex = GameScreen.cycleValue(selectedIndex, 1, 0, 1, true);
                    }
                    else if (key == 6)
                    {
                        selectedIndex = GameScreen.cycleValue(selectedIndex, 1, 0, 1, false);
                    }
                }
                else if (selectedIndex == 0)
                {
                    GameScreen.soundLevel = (byte)GameScreen.cycleValue(GameScreen.soundLevel, 1, 0, 1, true);
                    game.dispatchEvent(7);
                }
                else if (selectedIndex == 1)
                {
                    if (GameScreen.sleepMs == 30)
                    {
                        GameScreen.sleepMs = 50;
                    }
                    else if (GameScreen.sleepMs == 50)
                    {
                        GameScreen.sleepMs = 100;
                    }
                    else if (GameScreen.sleepMs == 100)
                    {
                        GameScreen.sleepMs = 30;
                    }
                }
            }
            else
            {
                GameScreen.pendingState = 20;
                GameScreen.changePending = true;
            }
        }
        else if (GameScreen.screenState == 60)
        {
            // Every key sets pendingState to 20, but only keys 20, 22 and -8 set changePending.
            // Other keys, including 21, change nothing visible.
            if (key == 20 || key == 22 || key == -8)
            {
                GameScreen.changePending = true;
            }

            GameScreen.pendingState = 20;
        }
        else if (GameScreen.screenState == 70)
        {
            // Confirm steps pageIndex with cycleValue while pageIndex is below the last page. On
            // the last page it requests state 71 instead. With pageCount 3, the third confirm from
            // page 0 leaves. Key -8 or 22 returns to state 21.
            if (key != -8 && key != 22)
            {
                if (key == 20 || key == 21)
                {
                    if (pageIndex < pageCount - 1)
                    {
                        // The guard means this step is taken only while pageIndex < pageCount - 1.
                        // The last page is handled by the branch below rather than by cycleValue's
                        // bounds.
                        pageIndex = GameScreen.cycleValue(pageIndex, 1, 0, pageCount - 1, false);
                    }
                    else
                    {
                        GameScreen.changePending = true;
                        GameScreen.pendingState = 71;
                    }
                }
            }
            else
            {
                GameScreen.changePending = true;
                GameScreen.pendingState = 21;
            }
        }
    }
}
