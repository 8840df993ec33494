/*
 * Runs a grid-stepping game on a full-screen MIDP canvas, with paint acting as the main loop: a
 * background thread repaints at a fixed pace, and each paint runs one frame of the screen named by
 * screenState. A screen change is requested through pendingState and changePending.
 * applyStateChange performs it at the end of a paint, freeing images, text and players, and
 * updateState does the new screen's setup at the start of the next paint. keyPressed only records
 * mapped keys and requests in static fields, and the play frame consumes them in the order
 * tickMovement, checkRotation, movePlayer, then draws the back buffer, board, player and gauges.
 * Board, gauges, rewards and timers are shared static state, and settings, progress and rankings
 * are kept as slash-separated records in three record stores.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen extends Canvas implements Runnable {

    /**
     * Label strings picked by index. Entries 0 and 1 label the left and right soft keys on the
     * play background, 2 and 3 replace them during the tutorial screen 71, and entry 1 is also the
     * text shown in the screen 91 box.
     */
    static final String[] menuLabels = {"\u83dc\u5355", "\u6682\u505c", "\u8fd4\u56de", "\u9009\u62e9",
        "\u6e38\u620f\u6392\u884c", "\u8bf7\u6309\u4e0b\u786e\u8ba4\u952e"};
    static final int TICK_INTERVAL = 100;
    static int screenWidth;
    static int screenHeight;
    static int midX;
    static int midY;
    /**
     * Height of the default font. The soft-key bar at the bottom is always fontHeight + 2 pixels
     * tall, and the board clip and the pause menu rows are sized from it.
     */
    static int fontHeight;
    /**
     * Pixel width of one sample character in the default font. The pause menu box is six of these
     * wide, and the screen 92 text starts four of them left of centre.
     */
    static int glyphWidth;
    /**
     * Owning MIDlet, used here only to shut the application down from the pause menu.
     */
    ToHeaven midlet;
    Thread thread;
    /**
     * Receives every nonzero pendingSound through dispatchEvent at the end of each paint.
     */
    static WorkerThread soundWorker;
    static Random random;
    /**
     * Timestamp shared by the start-up speed probe and isTimeReady. isTimeReady moves it forward
     * each time it reports an elapsed interval, so all periodic counters run from this one clock.
     */
    static long timeMark;
    /**
     * Pause in milliseconds between repaints in run. It is zero until loadData restores it from
     * the settings store, where it defaults to 30, and saveData writes it back.
     */
    static int sleepMs;
    /**
     * Paint counter cycling 0..999, advanced once at the top of every paint. Gauge drain rates use
     * its remainders and the blind transition uses it as a position. State 82 resets it to 0 to
     * time its own frames.
     */
    static int frame;
    /**
     * Lines read by loadText. The same array holds whatever the current screen needs, such as the
     * four pause menu rows, help text, or the five ranking values read and written by loadData and
     * saveData.
     */
    static String[] textLines;
    /**
     * Volume setting restored from the settings store; playTrack starts nothing while it is 0 or
     * below.
     */
    static byte soundLevel;
    static boolean musicOn;
    /**
     * Realized players built by playMusic; playTrack picks one by index. Closed and set to null on
     * every screen change.
     */
    static Player[] players;
    static Player currentPlayer;
    /**
     * Track number queued for playback. paint forwards it after every frame while it is nonzero,
     * and playTrack clears it to 0 on entry.
     */
    static byte pendingSound;
    /**
     * Last track number playTrack actually started. Leaving the pause screens replays it only when
     * it is one of the looping tracks 5, 6, 12 or 15.
     */
    static byte savedSound;
    /**
     * True while a looping track is marked active; while set, playTrack ignores every request
     * except tracks 14 and 16.
     */
    static boolean musicLoop;
    /**
     * Helper screens created on entry to their states and set to null when those states are left,
     * so the gc call in applyStateChange can reclaim them.
     */
    HudRenderer introScreen;
    MenuScreen textScreen;
    TutorialScreen stageScreen;
    CutsceneScreen endingScreen;
    /**
     * Place where the last ranking insert put maxMoves: 0..4 for a slot in the table, 5 when it
     * did not qualify.
     */
    int rankIndex;
    /**
     * Selects the alternate story text on screen 22 and a random ending text on screen 85.
     */
    boolean altStory;
    /**
     * When set, entering play restores progress from the play store instead of rolling a fresh
     * board.
     */
    boolean hasSavedGame;
    /**
     * True while the striped blind transition is drawn over the current screen;
     * drawFlashTransition clears it when the strips reach their end position.
     */
    static boolean transitioning;
    /**
     * Current screen number, on which paint and keyPressed branch. Most changes go through
     * pendingState and changePending. The play, fall, death and pause screens (80, 81, 82, 90, 91,
     * 92) also assign it directly, so images and the back buffer stay loaded.
     */
    static byte screenState;
    /**
     * Screen to switch to once applyStateChange sees changePending. During play and pause, values
     * 90 and 92 also act as requests that paint picks up directly.
     */
    static byte pendingState;
    /**
     * Set when a new screen becomes current, so the next updateState call performs that screen's
     * one-time setup and then clears it.
     */
    static boolean stateEntering;
    /**
     * Request flag consumed by applyStateChange at the end of paint; updateState also clears it
     * after a screen's setup.
     */
    static boolean changePending;
    /**
     * Highlighted row in the pause menu. It is reset to 0 when the main menu is entered from
     * anywhere other than its sub-screens 30, 40, 50 and 60.
     */
    static int menuCursor;
    /**
     * Level 0..8. resetGame sets 0, and every landing in movePlayer recomputes it from moves, so 0
     * lasts only until the first landing. It selects gauge drain rates, the cell and bonus tables,
     * and tile activation chances.
     */
    static byte difficulty;
    /**
     * Star level 0..3, raised by the star sequence in drawBonusStars and saved with progress. At
     * 3, landing on a star tile no longer starts the sequence.
     */
    static byte powerLevel;
    /**
     * Height in pixels of the top HUD strip; board drawing is clipped to start below it.
     */
    static final int HUD_TOP = 22;
    /**
     * Request for a step on the next movement tick. The select key sets it from a standing pose,
     * and movePlayer sets it after a landing that fails so the player keeps moving. tickMovement
     * clears it only on a tick that actually runs.
     */
    static boolean stepPending;
    /**
     * Set when tickMovement starts a step and cleared at the next landing in movePlayer. While it
     * is set, drawCell skips gains and losses on active tiles and drawBonusStars skips the star
     * sequence.
     */
    static boolean stepping;
    /**
     * Mapped code of the latest key press. keyPressed writes it and the play paint clears it at
     * the end of every frame, so movePlayer can latch a press only during the paint that follows
     * it.
     */
    static int lastKey;
    /**
     * Key latched by movePlayer for the current step and tested at the landing. It is set to -100
     * when the press came mid-step and cleared to 0 after each landing.
     */
    static int latchedKey;
    /**
     * Gauge kept within 0..108 by addEnergy and drawn as a 54-pixel bar by drawEnergyBar. Reaching
     * 0 at the end of a standing cycle ends the run through screen 82.
     */
    static int energy;
    /**
     * Gauge kept within 0..108 by addTimeBonus and drawn by drawTimeBar. When it drains to 0,
     * updateGauges starts one of the timed stage effects.
     */
    static int timeBar;
    /**
     * Amount gained or lost on the current active tile, shown as floating digits; tickMovement
     * resets it to 0 whenever a step starts.
     */
    static int score;
    /**
     * Random offsets of up to 4 pixels added to the board and player while stage effect 1 runs;
     * reset to 0 when the effect ends.
     */
    static int shakeX;
    static int shakeY;
    /**
     * 0 for normal play, 1..3 while a timed stage effect runs. It picks the /peN.png and /ptN.png
     * images and decides which effect drawSpecialEffect animates.
     */
    static byte stageType;
    /**
     * Pending landing reward: -1 none, 0 time refill on a plain block, 1 item pop-up, 2
     * bonus-charge pop-up, 3 star sequence. The pop-up and star code sets it back to -1 when done,
     * and each landing clears it before choosing a new one.
     */
    static byte actionType;
    /**
     * Size roll for the item-0 refill: -1 until drawCell rolls it, then 0, 1 or 2 for an energy
     * gain of 20, 40 or a full 108.
     */
    static byte rollResult;
    /**
     * Current item from rollBonus, 0..4. Items 1, 2 and 3 turn active tiles 21, 23 and 25 from a
     * loss into a gain, and 4 refills the time gauge. The item falls back to 0 once effectTimer
     * reaches 100.
     */
    static byte itemType;
    /**
     * Bonus charge: -1 for none, otherwise rollBonus minus 5, giving 0..2. With 0, facing and key
     * tiles no longer start a fall and active tiles cost nothing. With 1, every tile restarts its
     * cycle and none activates. With 2, tile losses are halved. It returns to -1 when fadeTimer
     * reaches 100.
     */
    static byte chargeType;
    static byte spareByte;
    /**
     * Number in the /blN.png tile sheet name used by loadImages(2); resetGame sets it to 1.
     */
    static byte blockStyle;
    /**
     * Frame counter of the current stage effect, 0..99. Effects set it to -1 so the increment at
     * the top of drawSpecialEffect restarts them at 0.
     */
    static byte animFrame;
    /**
     * General tick, 0..99, advanced every 100 ms by paint. Its parity drives two-frame tile
     * animations and gauge blinking. Landings reset it to 0 so the pop-up and star sequences can
     * time themselves from it.
     */
    static int idleTick;
    /**
     * Tenth-of-a-second counters in play, each 0..999. countdown ends a stage effect at 300,
     * effectTimer ends an item at 100, and fadeTimer ends a bonus charge at 100. Each is reset to
     * 0 when its effect starts.
     */
    static int countdown;
    static int effectTimer;
    static int fadeTimer;
    /**
     * Board value under the player at the last landing, or -1 when that landing was off the board.
     */
    static byte cellType;
    /**
     * Board column 0..5 of the player. It changes by one only on alternate rows, matching the
     * staggered layout, and leaving the range starts a fall.
     */
    static int playerCol;
    /**
     * Signed count of rows advanced. It is shown in the HUD and drives difficulty and background
     * changes, and through maxMoves it is the ranking value.
     */
    static int moves;
    /**
     * Highest moves reached in this run. It becomes the ranking entry and is cleared after the
     * ranking screen.
     */
    static int maxMoves;
    /**
     * Value of moves when the background was last painted; movePlayer repaints once moves exceeds
     * it by more than 50.
     */
    static int scoreAtStart;
    /**
     * Lowest moves value still allowed. It trails maxMoves by 10, and a slide that ends below it
     * sends the player to the fall screen 81.
     */
    static int scrollThreshold;
    /**
     * Board row of the player. Rows form a ring, so this wraps within 0..20 as moves changes.
     */
    static int playerRow;
    /**
     * Ring of 21 rows by 6 columns. Values: -1 empty, 0..19 block frames from blockSheet, 20 plain
     * tile, 21..29 tiles from tileSheet that cycle through cellState, and 30 and 31 a cell
     * crumbling into -1. Ten rows on each side of playerRow are live.
     */
    static byte[][] board;
    /**
     * Per-cell counter for tiles 21..29: 0 restart, 1 waiting, 2..5 warning blink, 6 up to
     * getTickAdvance active. drawCell advances it each time the cell is drawn, and a 0 becomes 1
     * on its next draw.
     */
    static byte[][] cellState;
    static final int TILE_SIZE = 24;
    /**
     * Pixel position of the top-left grid slot drawn by drawBoard, placed so the middle slot lands
     * on leftEdge and topEdge.
     */
    static int originX;
    static int originY;
    /**
     * Number of grid slots drawn on each side of the centre slot, set by countTiles in
     * computeLayout.
     */
    static int visibleHalfCols;
    static int visibleHalfRows;
    /**
     * Board scroll during a step. movePlayer sets it to the negative of the current frame's sprite
     * offset, so the sprite stays on the anchor while the board moves under it. Outside a step it
     * is 0.
     */
    static int offsetX;
    static int offsetY;
    /**
     * Set when tickMovement starts a step. While it is set, each play paint runs movePlayer, which
     * clears it and applies the landing once the pose is back in the standing range.
     */
    static boolean turnActive;
    /**
     * Screen anchor of the player sprite, fixed by computeLayout.
     */
    static int centerPixelX;
    static int centerPixelY;
    /**
     * Pixel position of the centre grid slot, 11 pixels left of and above the player anchor.
     */
    static int leftEdge;
    static int topEdge;
    /**
     * True while the player is in an uncontrolled move. A failed landing sets it together with
     * stepPending, the next tick starts pose 38 or 39, and each landing in this mode moves two
     * rows back until a tile stops it.
     */
    static boolean sliding;
    /**
     * Facing flag; it chooses the mirrored pose numbers and reverses the direction mapping in
     * tickMovement.
     */
    static boolean mirrored;
    /**
     * Number of completed standing cycles since the last step, wrapping from 100 to 5.
     * checkRotation uses the values 2 and 3 to settle turn poses back to plain standing.
     */
    static byte standCycles;
    /**
     * Combo bubble: bubbleCount counts consecutive landings from fast steps, and showBubble asks
     * drawPlayer to draw it for one paint.
     */
    static boolean showBubble;
    static byte bubbleCount;
    /**
     * tickMovement advances the animation only when tickCounter reaches tickLimit. tickLimit is
     * fastSpeed or slowSpeed depending on the pose.
     */
    static byte tickCounter;
    static byte tickLimit;
    /**
     * One tick per frame for turn, fast-step and slide poses.
     */
    static byte fastSpeed = 1;
    /**
     * Ticks per frame for standing and plain step poses; the constructor sets it to 2 or 1.
     */
    static byte slowSpeed = 2;
    /**
     * Column into the frameTable row of the current pose. tickMovement sets it to -1 when a new
     * pose starts, so its own increment brings it to 0.
     */
    static byte frameIndex;
    /**
     * Set when a fast-step pose (16..31) ends in a turn; the next successful landing counts as a
     * combo.
     */
    static boolean bumped;
    /**
     * Set when a step ends in a turn pose. During stage effect 2, only such steps land without
     * falling.
     */
    static boolean pressedTurn;
    /**
     * Direction 0..3 of the current step, taken from the standing frame at the moment of the
     * press; movePlayer uses it to change row and column.
     */
    static byte moveDirection;
    /**
     * Animation pose: 0..15 plain steps, 16..31 fast steps, 32..35 standing, 36 and 37 standing
     * after a turn, 38 and 39 slides. normalizedPose maps it to a table row.
     */
    static byte pose;
    /**
     * Sprite ids for each animation, one row per normalizedPose value 0..23 and one column per
     * frameIndex. The row length is the animation length that tickMovement counts to. The two
     * offset tables below have the same shape and give each frame's pixel offset from the anchor.
     */
    final static byte frameTable[][] = {new byte[]{1, 0, 7, 6, 7},
        new byte[]{3, 4, 5, 6, 17},
        new byte[]{3, 2, 1, 0, 7},
        new byte[]{4, 5, 6, 16, 17},
        new byte[]{4, 5, 15, 6, 6, 7},
        new byte[]{36, 37, 30, 31, 41},
        new byte[]{16, 27, 27, 16, 6, 7},
        new byte[]{30, 31, 32, 31, 41},
        new byte[]{37, 30, 31, 32, 31},
        new byte[]{0, 7, 6, 7, 17},
        new byte[]{42, 51, 51, 42, 32, 31},
        new byte[]{2, 1, 0, 7, 17},
        new byte[]{34, 33, 43, 32, 32, 31},
        new byte[]{34, 33, 32, 42, 41},
        new byte[]{35, 36, 37, 30, 31},
        new byte[]{35, 34, 33, 32, 41},
        new byte[]{0, 1, 2, 3, 4, 5, 6, 7},
        new byte[]{30, 37, 36, 35, 34, 33, 32, 31},
        new byte[]{10, 11, 12, 13, 14, 15, 16, 17},
        new byte[]{40, 47, 46, 45, 44, 43, 42, 41},
        new byte[]{20, 21, 22, 23, 24, 25, 26, 27},
        new byte[]{50, 57, 56, 55, 54, 53, 52, 51},
        new byte[]{0, 8, 18, 8, 0},
        new byte[]{30, 28, 38, 28, 30}};
    /**
     * Horizontal pixel offsets matching frameTable entry by entry.
     */
    final static byte offsetXTable[][] = {new byte[]{6, 14, 12, 15, 17},
        new byte[]{6, 12, 15, 14, 22},
        new byte[]{2, 4, 9, 17, 17},
        new byte[]{4, 4, 3, 13, 22},
        new byte[]{0, -3, -10, -21, -30, -31},
        new byte[]{-11, -9, -10, -16, -22},
        new byte[]{-10, -13, -18, -25, -31, -31},
        new byte[]{-7, -11, -16, -18, -22},
        new byte[]{-9, -12, -17, -21, -21},
        new byte[]{9, 6, 9, 13, 22},
        new byte[]{8, 15, 20, 23, 25, 27},
        new byte[]{4, 7, 13, 11, 22},
        new byte[]{3, 2, 6, 13, 20, 27},
        new byte[]{0, -5, -10, -16, -22},
        new byte[]{-8, -12, -11, -15, -21},
        new byte[]{-12, -9, -16, -20, -22},
        new byte[]{1, 2, 2, 2, 1, -2, -9, -7},
        new byte[]{1, -4, -10, -7, 1, 2, 2, 2},
        new byte[]{1, 2, 2, 2, -1, -5, -4, -2},
        new byte[]{-3, -6, -6, -2, 1, 2, 2, 2},
        new byte[]{1, 2, 2, 2, 1, -2, -3, 1},
        new byte[]{0, -4, -5, -2, 1, 2, 2, 2},
        new byte[]{1, 1, 1, 1, 1},
        new byte[]{1, 1, 1, 1, 1}};
    /**
     * Vertical pixel offsets matching frameTable entry by entry.
     */
    final static byte offsetYTable[][] = {new byte[]{4, 7, 13, 19, 26},
        new byte[]{1, 0, 8, 20, 26},
        new byte[]{-13, -16, -21, -25, -22},
        new byte[]{-19, -22, -20, -23, -22},
        new byte[]{-22, -28, -31, -33, -30, -22},
        new byte[]{-9, -16, -22, -23, -22},
        new byte[]{2, 5, 8, 13, 19, 26},
        new byte[]{5, 11, 15, 21, 26},
        new byte[]{3, 6, 12, 18, 26},
        new byte[]{5, 11, 16, 21, 26},
        new byte[]{2, 5, 8, 13, 18, 26},
        new byte[]{-8, -13, -19, -22, -22},
        new byte[]{-22, -27, -31, -33, -30, -22},
        new byte[]{-19, -21, -20, -22, -22},
        new byte[]{-11, -13, -19, -22, -22},
        new byte[]{1, 0, 9, 20, 26},
        new byte[]{2, 2, -2, -7, -12, -8, -1, 2},
        new byte[]{2, 2, 1, -7, -12, -8, 0, 2},
        new byte[]{2, 2, -8, -8, -8, -2, 0, 2},
        new byte[]{2, 1, -2, -7, -9, -5, 1, 2},
        new byte[]{2, 2, -4, -6, -7, -2, 1, 2},
        new byte[]{2, 2, 1, -5, -6, -5, 1, 2},
        new byte[]{2, 14, 26, 38, 50},
        new byte[]{2, 14, 26, 38, 50}};
    /**
     * Images for the current screen. applyStateChange sets them all to null on every switch, and
     * updateState reloads what the next screen uses. spriteSheet and barSheet also hold the logo
     * images on screens 8 and 9.
     */
    static Image spriteSheet;
    static Image digitFont;
    static Image bubbleDigits;
    static Image bubbleImage;
    static Image goodDigits;
    static Image badDigits;
    static Image blockSheet;
    static Image tileSheet;
    static Image barSheet;
    static Image itemIcon;
    static Image itemIconAlt;
    static Image animSheet0;
    static Image animSheet1;
    static Image animSheet2;
    static Image effectSheet;
    static Image[] starImages;
    /**
     * Off-screen image that holds the play background, HUD icons and gauges. It is created when
     * the intro screen 10 is left, and copied to the screen at the start of each play, fall, death
     * and pause paint.
     */
    static Image backBuffer;
    static Graphics backGraphics;

    /**
     * Sets up the canvas, measures the font and the device speed, starts the repaint thread and
     * loads the settings.
     */
    GameScreen(ToHeaven midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        Font font = Font.getDefaultFont();
        fontHeight = font.getHeight();
        glyphWidth = font.stringWidth("\u68a6");
        timeMark = System.currentTimeMillis();
        // The loop doubles a zero a thousand times; only its elapsed time is used.
        long x = 0L;
        for (int i = 0; i < 1000; i++) {
            x += x;
        }

        // 기기 속도를 재서 느린 걸음 간격을 정한다
        long y = System.currentTimeMillis() - timeMark;
        // Example: if the probe took 12 ms, slowSpeed becomes 2, so standing and plain step poses
        // advance every second tick. At 30 ms or more they advance every tick.
        slowSpeed = y < 30L ? (byte) 2 : (byte) 1;
        screenWidth = getWidth();
        screenHeight = getHeight();
        midX = screenWidth >> 1;
        midY = screenHeight >> 1;
        // Start on the first logo screen; stateEntering makes the first paint load its image.
        screenState = 8;
        pendingState = 8;
        stateEntering = true;
        random = new Random();
        // The repaint thread starts before the settings are loaded, so its first sleeps use a
        // sleepMs of 0.
        thread = new Thread(this);
        thread.start();
        soundWorker = new WorkerThread(this);
        loadData(0, "set");
    }

    /**
     * Releases the playing track whenever the canvas is hidden.
     */
    public void hideNotify() {
        stopPlayer();
    }

    /**
     * Stops and releases currentPlayer: a started player is stopped first, a prefetched one is only
     * deallocated. WorkerThread.ready is cleared first, and any exception is swallowed.
     */
    static void stopPlayer() {
        try {
            WorkerThread.ready = false;
            if (currentPlayer != null) {
                int state = currentPlayer.getState();
                if (state == Player.STARTED) {
                    currentPlayer.stop();
                    currentPlayer.deallocate();
                } else if (state == Player.PREFETCHED) {
                    currentPlayer.deallocate();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh players array of maxIndex slots, replacing the previous one. Modes 1, 2 and 4
     * load /idx.mid into slot 0. Mode 3 loads the six listed tracks into slots 0..5, so
     * playMusic(3, 3, 6) fills players[4] from /9.mid. A failed load leaves the remaining slots
     * null.
     */
    void playMusic(int state, int idx, int maxIndex) {
        try {
            InputStream in = null;
            players = new Player[maxIndex];
            if (state == 1) {
                in = getClass().getResourceAsStream("/" + idx + ".mid");
                players[0] = Manager.createPlayer(in, "audio/midi");
                players[0].realize();
            } else if (state == 2) {
                in = getClass().getResourceAsStream("/" + idx + ".mid");
                players[0] = Manager.createPlayer(in, "audio/midi");
                players[0].realize();
            } else if (state == 3) {
                int[] index = {3, 5, 6, 7, 9, 12};
                for (int i = 0; i < maxIndex; i++) {
                    in = getClass().getResourceAsStream("/" + index[i] + ".mid");
                    players[i] = Manager.createPlayer(in, "audio/midi");
                    players[i].realize();
                }
            } else if (state == 4) {
                in = getClass().getResourceAsStream("/" + idx + ".mid");
                players[0] = Manager.createPlayer(in, "audio/midi");
                players[0].realize();
            }
        } catch (Exception e) {
        }
    }

    void dispatchEvent(int type) {
        soundWorker.signal(type);
    }

    /**
     * Starts a queued track, treating track 8 as 7. While a loop is active only tracks 14 and 16
     * get through, and with soundLevel 0 nothing plays. Tracks 1, 2, 4, 5, 6, 12, 14, 15 and 16
     * are marked looping. Only 1, 2, 3, 4, 5, 7, 9 and 12 start a player: 1..4 use slot 0, 5 slot
     * 2, 7 slot 3, 9 slot 4 and 12 slot 5. Example: track 9 stops the old player, sets savedSound
     * to 9 and plays players[4] once.
     */
    void playTrack(int trackIndex) {
        if (trackIndex == 8) {
            trackIndex = 7;
        }
        try {
            int index = 0;
            pendingSound = 0;
            if (musicLoop && trackIndex != 14 && trackIndex != 16) {
                return;
            } else if (soundLevel > 0) {
                if (trackIndex != 1 && trackIndex != 2 && trackIndex != 4 && trackIndex != 5 && trackIndex != 6 && trackIndex != 12 && trackIndex != 15) {
                    if (trackIndex == 14 || trackIndex == 16) {
                        musicLoop = true;
                    } else {
                        musicLoop = false;
                    }
                } else {
                    musicLoop = true;
                }
                if (trackIndex == 1 || trackIndex == 2 || trackIndex == 3 || trackIndex == 4 || trackIndex == 5 || trackIndex == 7 || trackIndex == 9 || trackIndex == 12) {
                    if (trackIndex == 1 || trackIndex == 2 || trackIndex == 3 || trackIndex == 4) {
                        index = 0;
                    } else if (trackIndex == 4) {
                        index = 1;
                    } else if (trackIndex == 5) {
                        index = 2;
                    } else if (trackIndex == 7) {
                        index = 3;
                    } else if (trackIndex == 9) {
                        index = 4;
                    } else if (trackIndex == 12) {
                        index = 5;
                    }
                    savedSound = (byte) trackIndex;
                    // The previous player is released before the next one starts; a missing slot
                    // raises an exception that is swallowed.
                    stopPlayer();
                    if (musicLoop) {
                        players[index].setLoopCount(-1);
                    } else {
                        players[index].setLoopCount(1);
                    }
                    currentPlayer = players[index];
                    currentPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps a pose to its frameTable row: 0..15 stay as they are, 16..31 share rows 0..15, 32..37
     * become 16..21, and 38 and 39 become 22 and 23. Example: pose 34 uses row 18.
     */
    static int normalizedPose() {
        if (pose <= 15) {
            return pose;
        } else {
            return pose - 16;
        }
    }

    /**
     * Rewrites one board row. Mode 0 empties it, mode 1 fills it with plain tiles 20, and mode 2
     * rolls each cell with rollCellType and sets tiles 21..26 to the waiting state 1.
     */
    static void fillRow(int y, int mode) {
        if (mode == 0) {
            for (int x = 0; x < board[0].length; x++) {
                board[y][x] = -1;
                cellState[y][x] = 0;
            }
        } else if (mode == 1) {
            for (int x = 0; x < board[0].length; x++) {
                board[y][x] = 20;
                cellState[y][x] = 0;
            }
        } else if (mode == 2) {
            for (int x = 0; x < board[0].length; x++) {
                // lastType is reset for every cell, so at the last column it only tells whether
                // that cell came out empty; in that case column 3 is made a plain tile.
                int lastType = -1;
                board[y][x] = (byte) rollCellType();
                if (board[y][x] != -1) {
                    lastType = board[y][x];
                }
                if (board[y][x] > 20 && board[y][x] < 27) {
                    cellState[y][x] = 1;
                }
                if (x == board[0].length - 1 && lastType == -1) {
                    board[y][3] = 20;
                }
            }
        }
    }

    /**
     * Returns true exactly when value is even and within 0..254, because OR with 0xFE leaves 0xFE
     * only if bit 0 and every bit above 7 are clear. Example: 4 gives true, 3 gives 0xFF and
     * false, 256 gives false. Callers use it as an even test on small counters.
     */
    static final boolean isEvenByte(int value) {
        return (value | 0xFE) == 0xFE;
    }

    /**
     * Returns an integer in min..max inclusive. The unsigned shift makes nextInt non-negative
     * before the modulo. Example: randomRange(-2, 2) takes a value mod 5, giving 0..4, then adds
     * -2.
     */
    static final int randomRange(int min, int max) {
        return (random.nextInt() >>> 1) % (max - min + 1) + min;
    }

    /**
     * Draws a digit string right-aligned. x is where the last digit goes, each earlier digit is w
     * + 1 pixels further left, and the digit value is the frame column in the font strip. Example:
     * "42" with w 6 at x 100 puts 2 at 100 and 4 at 93. A minus sign would throw from parseInt.
     */
    static final void drawNumberRight(String s, int x, int y, int w, int h, Graphics g, Image font) {
        int rev = 0;
        for (int i = 0; i < s.length(); i++) {
            rev = s.length() - i;
            drawFrame(Integer.parseInt(s.substring(rev - 1, rev)),
                    0, w, h, x - (w + 1) * i, y, font, g);
        }
    }

    /**
     * Left-aligned counterpart: the first digit goes at x and each next one w + 1 pixels to the
     * right.
     */
    static final void drawNumberLeft(String s, int x, int y, int w, int h, Graphics g, Image font) {
        for (int i = 0; i < s.length(); i++) {
            drawFrame(Integer.parseInt(s.substring(i, i + 1)), 0,
                    w, h,
                    x + (w + 1) * i, y, font, g);
        }
    }

    /**
     * Allocates a fresh 21 by 6 board. Rows with an index below col are rolled with fillRow mode
     * 2, and the rest are empty. The player's cell is then forced to a plain tile, and cellType is
     * read from it. Example: initBoard(11) after resetGame gives rolled rows 0..10 and empty rows
     * 11..20, with the player on row 0.
     */
    void initBoard(int col) {
        board = new byte[21][6];
        cellState = new byte[21][6];
        for (int y = 0; y < board.length; y++) {
            if (y < col) {
                fillRow(y, 2);
            } else {
                fillRow(y, 0);
            }
        }
        board[playerRow][playerCol] = 20;
        cellState[playerRow][playerCol] = 0;
        cellType = board[playerRow][playerCol];
    }

    /**
     * Puts every play variable back to the start of a run: standing pose 32, column 3 on row 0,
     * zero moves and thresholds, no item, charge or action, and full gauges. It does not touch the
     * board; the callers here follow it with initBoard.
     */
    void resetGame() {
        frame = 1;
        powerLevel = 0;
        difficulty = 0;
        stepPending = false;
        stepping = false;
        sliding = false;
        frameIndex = 0;
        bumped = false;
        pressedTurn = false;
        moveDirection = 0;
        bumped = false;
        mirrored = false;
        pose = 32;
        bubbleCount = 0;
        showBubble = false;
        tickCounter = 0;
        tickLimit = slowSpeed;
        playerCol = 3;
        moves = 0;
        scoreAtStart = 0;
        maxMoves = 0;
        playerRow = 0;
        scrollThreshold = 0;
        blockStyle = 1;
        idleTick = 0;
        countdown = 0;
        // Adding 108 and clamping fills the gauge whatever its earlier value, since that value was
        // never below 0.
        addEnergy(108);
        addTimeBonus(108);
        score = 0;
        actionType = -1;
        itemType = 0;
        chargeType = -1;
        turnActive = false;
        shakeX = 0;
        shakeY = 0;
        animFrame = 0;
        stageType = 0;
    }

    /**
     * Loads one group of images by number: 0 digit and bubble fonts, 1 block sheet, 2 tile sheet
     * for blockStyle, 3 player sprites, 4 gauge bars, 5 tile animations and the seven star images,
     * 6 the effect sheet for stageType, 7 the icon for itemType, 8 the charge icon for
     * chargeType 0..2 (/it5 to /it7), 10 and 11 logo images. A failed load is ignored, and that
     * field keeps its previous value.
     */
    static final void loadImages(int type) {
        try {
            if (type == 0) {
                digitFont = Image.createImage("/fo0.png");
                bubbleDigits = Image.createImage("/fo1.png");
                bubbleImage = Image.createImage("/fo2.png");
                goodDigits = Image.createImage("/fo3.png");
                badDigits = Image.createImage("/fo4.png");
            } else if (type == 1) {
                blockSheet = Image.createImage("/bl0.png");
            } else if (type == 2) {
                tileSheet = Image.createImage("/bl" + blockStyle + ".png");
            } else if (type == 3) {
                spriteSheet = Image.createImage("/man.png");
            } else if (type == 4) {
                barSheet = Image.createImage("/ga0.png");
            } else if (type == 5) {
                animSheet0 = Image.createImage("/pa0.png");
                animSheet1 = Image.createImage("/pa1.png");
                animSheet2 = Image.createImage("/pa2.png");
                starImages = new Image[7];
                for (int i = 0; i < 7; i++) {
                    starImages[i] = Image.createImage("/sa" + i + ".png");
                }
            } else if (type == 6) {
                effectSheet = Image.createImage("/pe" + stageType + ".png");
            } else if (type == 7) {
                itemIcon = Image.createImage("/it" + itemType + ".png");
            } else if (type == 8) {
                itemIconAlt = Image.createImage("/it" + (chargeType + 5) + ".png");
            } else if (type == 10) {
                spriteSheet = Image.createImage("/logo.png");
                barSheet = Image.createImage("/logo2.png");
            } else if (type == 11) {
                spriteSheet = Image.createImage("/logo1.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Repaints the whole back buffer for a given moves value: sky colours and scenery by band, six
     * scattered decorations, the soft-key bar, HUD frame, gauges and item icon. A value of -1
     * paints plain black for the stage effects. Bands are 50 moves wide up to 450 and 100 wide
     * after that, and above 750 the range 450..749 repeats.
     */
    static final void drawBackground(int moveCount) {
        try {

            // 배경을 다시 그린 시점의 이동 수
            scoreAtStart = moves;

            int selectBg = 0;
            Image bg = null;

            // Example: moveCount 800 gives (800 - 450) % 300 + 450 = 500, the band drawn for
            // 451..550, and moveCount 1050 gives 450.
            if (moveCount > 750) {
                selectBg = ((moveCount - 450) % 300) + 450;
            } else {
                selectBg = moveCount;
            }

            if (moveCount == -1) {
                backGraphics.setColor(0);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            } else if (selectBg <= 50) {
                backGraphics.setColor(0x6DB6FF);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight - 23);
                backGraphics.setColor(0x246DFF);
                backGraphics.fillRect(0, screenHeight - 23, screenWidth, 23);

                drawImageFile(backGraphics, "/bg4.png", screenWidth - 5, 2, Graphics.TOP | Graphics.RIGHT);

                Image tmp = Image.createImage("/bg3.png");
                backGraphics.drawImage(tmp, 0, screenHeight - 23 - 28, Graphics.TOP | Graphics.LEFT);

                // A second copy fills the right half on screens wider than 120 pixels.
                if (screenWidth > 120) {
                    backGraphics.drawImage(tmp, 120, screenHeight - 23 - 28, Graphics.TOP | Graphics.LEFT);
                }
                bg = Image.createImage("/bg1.png");
            } else if (selectBg <= 100) {
                backGraphics.setColor(0x6DB6FF);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight - 23 + 5);
                backGraphics.setColor(0x246DFF);
                backGraphics.fillRect(0, screenHeight - 23 + 5, screenWidth, 23 - 5);

                drawImageFile(backGraphics, "/bg4.png", midX - 30, midY - 40, Graphics.TOP | Graphics.LEFT);

                Image tmp = Image.createImage("/bg3.png");
                backGraphics.drawImage(tmp, 0, screenHeight - 23 + 5 - 28, Graphics.TOP | Graphics.LEFT);
                if (screenWidth > 120) {
                    backGraphics.drawImage(tmp, 120, screenHeight - 23 + 5 - 28, Graphics.TOP | Graphics.LEFT);
                }
                bg = Image.createImage("/bg1.png");

            } else if (selectBg <= 150) {
                backGraphics.setColor(0x6DB6FF);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight - 23 + 10);
                backGraphics.setColor(0x246DFF);
                backGraphics.fillRect(0, screenHeight - 23 + 10, screenWidth, 23 - 10);

                drawImageFile(backGraphics, "/bg4.png", 10, screenHeight - 80, Graphics.TOP | Graphics.LEFT);

                Image tmp = Image.createImage("/bg3.png");
                backGraphics.drawImage(tmp, 0, screenHeight - 23 + 10 - 28, Graphics.TOP | Graphics.LEFT);
                if (screenWidth > 120) {
                    backGraphics.drawImage(tmp, 120, screenHeight - 23 + 10 - 28, Graphics.TOP | Graphics.LEFT);
                }
                bg = Image.createImage("/bg1.png");
            } else if (selectBg <= 200) {
                backGraphics.setColor(0xFFB600);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight - 23 + 15);
                backGraphics.setColor(0xFF9200);
                backGraphics.fillRect(0, screenHeight - 23 + 15, screenWidth, 23 - 15);

                drawImageFile(backGraphics, "/bg6.png", 10, screenHeight - 60, Graphics.TOP | Graphics.LEFT);

                Image tmp = Image.createImage("/bg10.png");
                backGraphics.drawImage(tmp, 0, screenHeight - 23 + 15 - 28, Graphics.TOP | Graphics.LEFT);
                if (screenWidth > 120) {
                    backGraphics.drawImage(tmp, 120, screenHeight - 23 + 15 - 28, Graphics.TOP | Graphics.LEFT);
                }
                bg = Image.createImage("/bg2.png");
            } else if (selectBg <= 250) {
                backGraphics.setColor(0xFFB600);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight - 23 + 20);
                backGraphics.setColor(0xFF9200);
                backGraphics.fillRect(0, screenHeight - 23 + 20, screenWidth, 23 - 20);

                drawImageFile(backGraphics, "/bg6.png", 5, screenHeight - 40, Graphics.TOP | Graphics.LEFT);

                Image tmp = Image.createImage("/bg10.png");
                backGraphics.drawImage(tmp, 0, screenHeight - 23 + 20 - 28, Graphics.TOP | Graphics.LEFT);
                if (screenWidth > 120) {
                    backGraphics.drawImage(tmp, 120, screenHeight - 23 + 20 - 28, Graphics.TOP | Graphics.LEFT);
                }
                bg = Image.createImage("/bg2.png");
            } else if (selectBg <= 300) {
                backGraphics.setColor(0xFFB600);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                backGraphics.setColor(0xFF9200);
                backGraphics.fillRect(0, screenHeight, screenWidth, 3);

                drawImageFile(backGraphics, "/bg6.png", 0, screenHeight - 20, Graphics.TOP | Graphics.LEFT);

                Image tmp = Image.createImage("/bg10.png");
                backGraphics.drawImage(tmp, 0, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
                if (screenWidth > 120) {
                    backGraphics.drawImage(tmp, 120, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
                }
                bg = Image.createImage("/bg2.png");
            } else if (selectBg <= 350) {
                backGraphics.setColor(9301);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight);

                drawImageFile(backGraphics, "/bg7.png", 0, screenHeight - 20, Graphics.TOP | Graphics.LEFT);

                Image.createImage("/bg10.png");
                bg = Image.createImage("/bg5.png");
            } else if (selectBg <= 400) {
                backGraphics.setColor(9301);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight);

                drawImageFile(backGraphics, "/bg7.png", midX - 20, midY - 15, Graphics.TOP | Graphics.LEFT);

                Image.createImage("/bg10.png");
                bg = Image.createImage("/bg5.png");

            } else if (selectBg <= 450) {
                backGraphics.setColor(9301);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight);

                drawImageFile(backGraphics, "/bg7.png", screenWidth - 50, 20, Graphics.TOP | Graphics.LEFT);

                Image.createImage("/bg10.png");
                bg = Image.createImage("/bg5.png");
            } else if (selectBg <= 550) {
                backGraphics.setColor(0xFFB600);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                bg = Image.createImage("/bg2.png");

            } else if (selectBg <= 650) {
                backGraphics.setColor(0x6DB6FF);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                bg = Image.createImage("/bg1.png");

            } else if (selectBg <= 750) {
                backGraphics.setColor(9301);
                backGraphics.fillRect(0, 0, screenWidth, screenHeight);

                bg = Image.createImage("/bg5.png");
            }

            // Six pieces cut at three sizes from the band's decoration image are scattered at
            // random positions, kept left of the last 21 pixels and above the bottom 60.
            if (moveCount != -1) {
                drawClipped(0, 0, 38, 27, randomRange(0, screenWidth - 21), randomRange(0, screenHeight - 60), bg, backGraphics);
                drawClipped(0, 27, 29, 20, randomRange(0, screenWidth - 21), randomRange(0, screenHeight - 60), bg, backGraphics);
                drawClipped(0, 0, 38, 27, randomRange(0, screenWidth - 21), randomRange(0, screenHeight - 60), bg, backGraphics);
                drawClipped(0, 27, 29, 20, randomRange(0, screenWidth - 21), randomRange(0, screenHeight - 60), bg, backGraphics);
                drawClipped(0, 47, 21, 14, randomRange(0, screenWidth - 21), randomRange(0, screenHeight - 60), bg, backGraphics);
                drawClipped(0, 47, 21, 14, randomRange(0, screenWidth - 21), randomRange(0, screenHeight - 60), bg, backGraphics);
            }

            // The tutorial shows labels 3 and 2 on the soft-key bar; every other screen shows
            // labels 0 and 1.
            if (screenState == 71) {
                backGraphics.setColor(0xE6E6E6);
                backGraphics.fillRect(0, screenHeight - (fontHeight + 2), screenWidth, fontHeight + 2);

                backGraphics.setColor(0x000000);
                backGraphics.drawString(menuLabels[3], 1, screenHeight - (fontHeight + 1), Graphics.TOP | Graphics.LEFT);
                backGraphics.drawString(menuLabels[2], screenWidth - 1, screenHeight - (fontHeight + 1), Graphics.TOP | Graphics.RIGHT);
            } else {
                backGraphics.setColor(0xE6E6E6);
                backGraphics.fillRect(0, screenHeight - (fontHeight + 2), screenWidth, fontHeight + 2);

                backGraphics.setColor(0x000000);
                backGraphics.drawString(menuLabels[0], 1, screenHeight - (fontHeight + 1), Graphics.TOP | Graphics.LEFT);
                backGraphics.drawString(menuLabels[1], screenWidth - 1, screenHeight - (fontHeight + 1), Graphics.TOP | Graphics.RIGHT);
            }

            // HUD pieces are drawn last so they sit on top of the scenery. updateGauges both draws
            // the bars and applies one drain check, and loadImages(7) reloads the icon for the
            // current itemType before drawTopRightIcon paints it.
            drawImageFile(backGraphics, "/sW.png", 3, 3, Graphics.TOP | Graphics.LEFT);
            updateGauges();
            loadImages(7);
            drawTopRightIcon();

        } catch (Exception e) {
        }
    }

    /**
     * Draws the w by h source rectangle at (x, y) of img with its top-left corner at (tX, tY).
     * clipRect intersects with the clip already set, so the result is also limited by it;
     * afterwards the clip is reset to the full screen.
     */
    static final void drawClipped(int x, int y, int w, int h, int tX, int tY, Image img, Graphics g) {
        g.clipRect(tX, tY, w, h);
        g.drawImage(img, tX - x, tY - y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Same as drawClipped, but (x, y) are a frame column and row in a grid of w by h cells.
     * Example: frame 3, row 0 of a 6-pixel-wide digit strip shows source pixels 18..23.
     */
    static final void drawFrame(int x, int y, int w, int h, int tX, int tY, Image img, Graphics g) {
        g.clipRect(tX, tY, w, h);
        g.drawImage(img, tX - (w * x), tY - (h * y), Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Frame drawing for board tiles. It restores the clip to the area between the HUD strip and
     * the soft-key bar, so tiles drawn afterwards cannot cover either.
     */
    static final void drawFrameClipped(int x, int y, int w, int h, int tX, int tY, Image img, Graphics g) {
        g.clipRect(tX, tY, w, h);
        g.drawImage(img, tX - (w * x), tY - (h * y), Graphics.TOP | Graphics.LEFT);
        g.setClip(0, HUD_TOP, screenWidth, screenHeight - HUD_TOP - (fontHeight + 2));
    }

    /**
     * Paints the portrait for the current stageType into the back buffer at the HUD corner.
     */
    static final void loadPortrait() {
        drawImageFile(backGraphics, "/pt" + stageType + ".png", 6, 6, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Clears a white box at fixed coordinates and draws itemIcon into the back buffer; the
     * position does not depend on the screen width. itemIcon must already be loaded by
     * loadImages(7).
     */
    static final void drawTopRightIcon() {
        backGraphics.setColor(0xffffff);
        backGraphics.fillRect(156, 7, 14, 12);
        backGraphics.fillRect(158, 5, 10, 16);
        backGraphics.drawImage(itemIcon, 156, 5, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws one board cell at the grid slot pixel (xPix, yPix). It also runs the per-cell rules
     * that act while the cell is drawn: the item and charge pop-up under the player, the
     * activation cycle of tiles 21..29, gains and losses for standing on an active tile, and the
     * crumble of cells 30 and 31.
     */
    static final void drawCell(Graphics g, int row, int col, int xPix, int yPix) {
        // Slot position plus grid origin, current step scroll and stage shake.
        int drawX = xPix + originX + offsetX + shakeX;
        int drawY = yPix + offsetY + originY + shakeY;

        // Skips slots that are off screen and rows or columns outside the board, which drawBoard
        // can ask for near the edges.
        if (drawX > -TILE_SIZE && drawX < screenWidth
                && drawY > -2 && drawY < screenHeight - 5
                && row > -1 && row < board.length
                && col > -1 && col < board[0].length) {
            if (board[row][col] > -1 && board[row][col] < 20) {
                if (row == playerRow && col == playerCol) {
                    // Under the player, blocks 0, 7 and 9 alternate between two frames on idleTick
                    // parity.
                    if (cellType == 0) {
                        drawFrameClipped(board[row][col] + (idleTick % 2),
                                0, TILE_SIZE, TILE_SIZE, drawX, drawY, blockSheet, g);
                    } else if (cellType == 7 || cellType == 9) {
                        drawFrameClipped(board[row][col] + (idleTick % 2),
                                0, TILE_SIZE, TILE_SIZE, drawX, drawY, blockSheet, g);
                    } else if (cellType == 11) {
                        drawFrameClipped(board[row][col],
                                0, TILE_SIZE, TILE_SIZE, drawX, drawY, blockSheet, g);
                        if (board[row][col] == 11 && !sliding) {
                            board[row][col] = 12;
                        }
                        // Reward pop-up timed by idleTick, which the landing reset to 0. At ticks
                        // 0 and 1 the next two block frames are drawn 4 pixels higher, and at
                        // ticks 2..4 the icon rises 3 pixels per tick. At tick 4 the reward is
                        // applied once, because actionType is then set to -1.
                        if (actionType == 1 || actionType == 2) {
                            if (idleTick == 0) {
                                drawFrameClipped(board[row][col] + 1,
                                        0, TILE_SIZE, TILE_SIZE, drawX, drawY - 4, blockSheet, g);
                            } else if (idleTick == 1) {
                                drawFrameClipped(board[row][col] + 2,
                                        0, TILE_SIZE, TILE_SIZE, drawX, drawY - 4, blockSheet, g);
                            } else if (idleTick > 1 && idleTick < 5) {
                                if (actionType == 1) {
                                    g.drawImage(itemIcon, drawX + 7, drawY - (idleTick * 3), Graphics.TOP | Graphics.LEFT);
                                    if (itemType == 0) {
                                        // Item 0 rolls its size once per pop-up: 1..5 gives 2,
                                        // 6..30 gives 1, anything else gives 0. At tick 4 these
                                        // mean +108, +40 and +20 energy.
                                        if (idleTick == 2) {
                                            if (rollResult == -1) {
                                                rollResult = (byte) randomRange(1, 100);
                                                if (rollResult <= 5) {
                                                    rollResult = 2;
                                                } else if (rollResult >= 6 && rollResult <= 30) {
                                                    rollResult = 1;
                                                } else {
                                                    rollResult = 0;
                                                }
                                            }
                                        }
                                        drawImageFile(g, "/it" + (rollResult + 8) + ".png", drawX + 7 + 10, drawY - (idleTick * 3) - 5, Graphics.TOP | Graphics.LEFT);
                                    }
                                } else {
                                    g.drawImage(itemIconAlt, drawX + 7, drawY - (idleTick * 3), Graphics.TOP | Graphics.LEFT);
                                }
                                if (idleTick == 4) {
                                    if (actionType == 1) {
                                        if (itemType == 0) {
                                            if (rollResult == 0) {
                                                addEnergy(20);
                                            } else if (rollResult == 1) {
                                                addEnergy(40);
                                            } else if (rollResult == 2) {
                                                addEnergy(108);
                                            }
                                        } else if (itemType == 4) {
                                            addTimeBonus(108);
                                        }
                                        if (itemType != 4) {
                                            drawTopRightIcon();
                                        }
                                    }
                                    actionType = -1;
                                }
                            }
                        }
                    } else { //일반 블록 일 때
                        drawFrameClipped(board[row][col],
                                0, TILE_SIZE, TILE_SIZE, drawX, drawY, blockSheet, g);
                    }
                } else if (board[row][col] == 7 || board[row][col] == 9) {
                    drawFrameClipped(board[row][col] + (idleTick % 2),
                            0, TILE_SIZE, TILE_SIZE, drawX, drawY, blockSheet, g);
                } else {
                    drawFrameClipped(
                            board[row][col],
                            0,
                            TILE_SIZE,
                            TILE_SIZE,
                            drawX,
                            drawY,
                            blockSheet,
                            g);
                }
            } else if (board[row][col] > 20 && board[row][col] < 30) {

                // Activation cycle, advanced each time the cell is drawn. State 1 waits and, on
                // even frames, moves to 2 when rollChance succeeds. States from 2 up to
                // getTickAdvance count up by one per draw, and reaching the limit drops the cell
                // back to 1. Example at difficulty 3 (limit 13): states 2..5 blink and states
                // 6..13 are active, eight draws.
                if (cellState[row][col] == 1) {
                    if (frame % 2 == 0 && rollChance()) {
                        cellState[row][col]++;

                    }
                } else if (cellState[row][col] < getTickAdvance()) {
                    cellState[row][col]++;
                } else {
                    cellState[row][col] = 1;
                }

                if (cellState[row][col] == 1) {
                    drawFrameClipped(board[row][col] % 20, 0,
                            TILE_SIZE, TILE_SIZE, drawX, drawY, tileSheet, g);

                    // Standing on a waiting tile in normal play stops any looping track.
                    if (row == playerRow && col == playerCol) {
                        if (stageType == 0 && musicLoop) {
                            stopPlayer();
                            musicLoop = false;
                        }
                    }
                } else if (cellState[row][col] > 1 && cellState[row][col] < 6) {
                    drawFrameClipped((board[row][col] % 20 + idleTick % 2), 0,
                            TILE_SIZE, TILE_SIZE, drawX, drawY, tileSheet, g);

                } else {
                    // Active phase: tiles 21, 23 and 25 each play a three-frame animation from
                    // their own sheet, and 23 also keeps its base tile under the larger overlay.
                    if (board[row][col] == 21) {
                        drawFrameClipped((idleTick % 3), 0,
                                TILE_SIZE, TILE_SIZE, drawX, drawY, animSheet0, g);
                    } else if (board[row][col] == 23) {
                        drawFrameClipped((board[row][col] % 20), 0,
                                TILE_SIZE, TILE_SIZE, drawX, drawY, tileSheet, g);
                        drawFrameClipped((idleTick % 3), 0,
                                45, 40, drawX - 10, drawY - 9, animSheet1, g);
                    } else if (board[row][col] == 25) {
                        drawFrameClipped((idleTick % 3), 0,
                                27, 39, drawX - 1, drawY - 17, animSheet2, g);
                    }
                    // Standing on an active tile applies a change on every draw until a step
                    // begins. A matching item (1 with 21, 2 with 23, 3 with 25) adds 4 energy.
                    // Anything else costs 2 energy below difficulty 5 and 4 from there on, halved
                    // by charge 2 and waived by charge 0. score collects the amount.
                    if (row == playerRow && col == playerCol) {
                        if (!stepping) {
                            if (itemType == 1 && board[row][col] == 21
                                    || itemType == 2 && board[row][col] == 23
                                    || itemType == 3 && board[row][col] == 25) {
                                addEnergy(4);
                                score += 4;
                                pendingSound = 6;
                                // The number floats up one pixel per cellState step, because its y
                                // subtracts cellState - 6.
                                drawClipped(50, 0, 7, 7, drawX + 13, drawY + 5 - (cellState[row][col] - 6), goodDigits, g);
                                drawNumberLeft(Integer.toString(score), drawX + 21, drawY + 5 - (cellState[row][col] - 6), 5, 7, g, goodDigits);
                            } else {
                                if (difficulty < 5) {
                                    if (chargeType == 2) {
                                        addEnergy(-1);
                                        score += 1;
                                    } else if (chargeType == 0) {
                                    } else {
                                        addEnergy(-2);
                                        score += 2;
                                    }
                                } else {
                                    if (chargeType == 2) {
                                        addEnergy(-2);
                                        score += 2;
                                    } else if (chargeType == 0) {
                                    } else {
                                        addEnergy(-4);
                                        score += 4;
                                    }
                                }
                                if (chargeType != 0) {
                                    drawClipped(50, 0, 7, 7, drawX + 13, drawY + 5 - (cellState[row][col] - 6), badDigits, g);
                                    drawNumberLeft(Integer.toString(score), drawX + 21, drawY + 5 - (cellState[row][col] - 6), 5, 7, g, badDigits);
                                }
                                pendingSound = 5;
                            }
                        }
                    }
                }
            } else if (board[row][col] == 20) {

                drawFrameClipped(
                        board[row][col] % 20,
                        0,
                        TILE_SIZE,
                        TILE_SIZE,
                        drawX,
                        drawY,
                        tileSheet,
                        g);
            } else if (board[row][col] == 30 || board[row][col] == 31) {
                // Crumbling takes two draws: 30 shows frame 13 and becomes 31, then 31 shows frame
                // 14 and becomes an empty cell.
                if (board[row][col] == 30) {
                    drawFrameClipped(13, 0, TILE_SIZE, TILE_SIZE, drawX, drawY, blockSheet, g);
                    board[row][col] = 31;
                } else if (board[row][col] == 31) {
                    drawFrameClipped(14, 0, TILE_SIZE, TILE_SIZE, drawX, drawY, blockSheet, g);
                    board[row][col] = -1;
                }
            }
        }
    }

    /**
     * Draws the visible part of the row ring around the player on a staggered grid. Screen rows
     * above the centre show rows after playerRow and rows below show rows before it, wrapped with
     * wrapIndex. In each screen row only every other slot holds a cell, alternating by row, so
     * neighbouring board rows are offset by half a cell. The parity of moves picks which board
     * column lands on the shifted slots.
     */
    static final void drawBoard(Graphics g) {
        g.setClip(0, HUD_TOP, screenWidth, screenHeight - HUD_TOP);
        // Board column that the slot pairing below counts from. Example: visibleHalfCols 5 and
        // playerCol 3 give colStart 1.
        int colStart = playerCol - (visibleHalfCols >> 1);
        int row;

        for (int y = 0, by = 0; y < visibleHalfRows * 2 + 1; y++, by += TILE_SIZE) {
            if (y < visibleHalfRows) {
                // Example: visibleHalfRows 5 and playerRow 0 give row 5 at the top (y 0), row 0 in
                // the middle (y 5) and row 20 just below it (y 6).
                row = wrapIndex(playerRow, visibleHalfRows - y);
            } else if (y == visibleHalfRows) {
                row = playerRow + (visibleHalfRows - y);
            } else {
                row = wrapIndex(playerRow, visibleHalfRows - y);
            }
            for (int x = 0, bx = 0; x < visibleHalfCols * 2 + 1; x++, bx += TILE_SIZE) {
                // 짝 수 줄
                if (isEvenByte(visibleHalfCols)) {
                    // 짝-짝
                    if (isEvenByte(visibleHalfRows)) {
                        if (isEvenByte(x) && isEvenByte(y)) {
                            if (moves % 2 == 0) {
                                drawCell(g, row, colStart + (x / 2), bx, by);
                            } else {
                                drawCell(g, row, colStart + (x / 2), bx, by);
                            }
                        } else if (!isEvenByte(x) && !isEvenByte(y)) {
                            if (moves % 2 == 0) {
                                drawCell(g, row, colStart + (x - 1) / 2, bx, by);
                            } else {
                                drawCell(g, row, colStart + ((x - 1) / 2) + 1, bx, by);
                            }
                        }
                    } // 짝 홀
                    else {
                        if (!isEvenByte(x) && isEvenByte(y)) {
                            if (moves % 2 == 0) {
                                drawCell(g, row, colStart + (x - 1) / 2, bx, by);
                            } else {
                                drawCell(g, row, colStart + ((x - 1) / 2) + 1, bx, by);
                            }
                        } else if (isEvenByte(x) && !isEvenByte(y)) {
                            if (moves % 2 == 0) {
                                drawCell(g, row, colStart + (x / 2), bx, by);
                            } else {
                                drawCell(g, row, colStart + (x / 2), bx, by);
                            }
                        }
                    }
                } // 홀수 줄
                else {
                    // 홀 짝
                    if (isEvenByte(visibleHalfRows)) {
                        if (!isEvenByte(x) && isEvenByte(y)) {
                            if (moves % 2 == 0) {
                                drawCell(g, row, colStart + (x - 1) / 2, bx, by);
                            } else {
                                drawCell(g, row, colStart + (x - 1) / 2, bx, by);
                            }
                        } else if (isEvenByte(x) && !isEvenByte(y)) {
                            if (moves % 2 == 0) {
                                drawCell(g, row, colStart + (x / 2) - 1, bx, by);
                            } else {
                                drawCell(g, row, colStart + (x / 2), bx, by);
                            }
                        }
                    } // 홀 홀
                    else {
                        if (isEvenByte(x) && isEvenByte(y)) {
                            if (moves % 2 == 0) {
                                drawCell(g, row, colStart + (x / 2) - 1, bx, by);
                            } else {
                                drawCell(g, row, colStart + (x / 2), bx, by);
                            }
                        } else if (!isEvenByte(x) && !isEvenByte(y)) {
                            if (moves % 2 == 0) {
                                drawCell(g, row, colStart + (x - 1) / 2, bx, by);
                            } else {
                                drawCell(g, row, colStart + (x - 1) / 2, bx, by);
                            }
                        }
                    }
                }

            } // 한 줄 끝 x
        } // y끝
        // Restores the full-screen clip for the player and HUD numbers drawn next.
        g.setClip(0, 0, screenWidth, screenHeight);

    }

    /**
     * Counts whole tiles that fit before px, then adds 2. After the loop px is at most one tile,
     * so the 2 is always added. Example: px 76 steps through 76, 52, 28 and 4, counting 3, and
     * returns 5.
     */
    final int countTiles(int px) {
        int count = 0;
        while (px - TILE_SIZE > 0) {
            px -= TILE_SIZE;
            count++;
        }
        if (px - TILE_SIZE <= 0) {
            count += 2;
        }
        return count;
    }

    /**
     * Places the player anchor just left of centre and in the middle of the area below the HUD,
     * then sizes the grid around it. Example on a 176 by 208 screen: centre (87, 109), edges 76
     * and 98, five slots each way, origin (-44, -22).
     */
    final void computeLayout() {
        centerPixelX = midX - 1;
        centerPixelY = HUD_TOP + ((screenHeight - HUD_TOP - 9) >> 1) - 1;

        leftEdge = centerPixelX - 11;
        topEdge = centerPixelY - 11;
        visibleHalfCols = countTiles(leftEdge);
        visibleHalfRows = countTiles(topEdge - HUD_TOP);
        originX = leftEdge - (visibleHalfCols * TILE_SIZE);
        originY = topEdge - (visibleHalfRows * TILE_SIZE);

    }

    /**
     * Repaint loop: it sleeps sleepMs, then requests a repaint and waits in serviceRepaints until
     * paint has run. paint is therefore the game's main loop, and requests do not pile up.
     */
    public void run() {
        while (true) {
            try {
                Thread.sleep(sleepMs);
            } catch (Exception e) {
            }
            repaint(0, 0, screenWidth, screenHeight);
            serviceRepaints();
        }
    }

    /**
     * Returns true, and moves timeMark forward, once at least interval ms have passed since the
     * last true result. In play a single call drives all four counters together. Example: with
     * sleepMs 30 and interval 100, roughly every fourth paint returns true.
     */
    static boolean isTimeReady(int interval) {
        long now = System.currentTimeMillis();
        boolean elapsed = now - timeMark >= interval;
        if (elapsed) {
            timeMark = now;
        }
        return elapsed;
    }

    /**
     * One-time setup for the screen just made current, run at the top of paint while stateEntering
     * is set. It creates helper screens and loads text, images and music, and for play and the
     * ending text it starts the blind transition.
     */
    final void updateState() {
        if (stateEntering) {
            if (screenState == 8) {
                // Logo screens count idleTick from 0 so paint can time how long they are shown.
                idleTick = 0;
                loadImages(11);

            } else if (screenState == 9) {
                idleTick = 0;
                loadImages(10);

            } else if (screenState == 10) {
                idleTick = 0;
                introScreen = new HudRenderer(this);
                playMusic(1, 1, 1);
                pendingSound = 1;
            } else if (screenState == 20) {
                textScreen = new MenuScreen(this);
                loadText("/me0.txt");
                textScreen.drawScene(10);
                textScreen.drawScene(11);
                textScreen.loadImages(screenState);
                textScreen.drawScene(0);
                textScreen.reset();

            } else if (screenState == 21) {

                if (textScreen == null) {
                    textScreen = new MenuScreen(this);
                }
                loadText("/me2.txt");
                textScreen.drawScene(10);
                textScreen.drawScene(11);
                textScreen.loadImages(screenState);
                textScreen.drawScene(14);
                textScreen.reset();

            } else if (screenState == 22) {
                textScreen.reset();
                textScreen.drawScene(10);
                textScreen.drawScene(16);
                textScreen.loadImages(screenState);
                if (altStory) {
                    loadText("/st1.txt");
                } else {
                    loadText("/st0.txt");
                }
                pendingSound = 2;
                playMusic(2, 2, 1);

            } else if (screenState == 30) {
                if (textScreen == null) {
                    textScreen = new MenuScreen(this);
                }
                loadText("/me1.txt");
                textScreen.drawScene(10);
                textScreen.drawScene(11);
                textScreen.loadImages(screenState);
                textScreen.drawScene(3);
                textScreen.reset();

            } else if (screenState > 30 && screenState < 40) {
                textScreen.drawScene(13);
                // Each help page loads its text and sets how many items one page shows.
                if (screenState == 31) {
                    loadText("/he0.txt");
                    textScreen.setItemsPerPage(6);
                    textScreen.pageIndex = 0;
                } else if (screenState == 32) {

                    loadText("/he1.txt");
                    textScreen.loadImages(screenState);
                    textScreen.setItemsPerPage(6);
                    textScreen.pageIndex = 0;
                } else if (screenState == 33) {

                    loadText("/he2.txt");
                    textScreen.loadImages(screenState);
                    textScreen.setItemsPerPage(5);
                    textScreen.pageIndex = 0;
                } else if (screenState == 34) {

                    loadText("/he3.txt");
                    textScreen.setItemsPerPage(4);
                    textScreen.pageIndex = 0;
                } else if (screenState == 35) {

                    loadText("/he4.txt");
                    textScreen.loadImages(screenState);
                    textScreen.setItemsPerPage(6);
                    textScreen.pageIndex = 0;
                }

            } else if (screenState == 40) {
                textScreen.reset();
                loadText("/se.txt");
                textScreen.drawScene(10);
                textScreen.drawScene(12);
                textScreen.loadImages(screenState);
                textScreen.drawScene(2);

            } else if (screenState == 50) {
                if (textScreen == null) {
                    textScreen = new MenuScreen(this);
                }
                textScreen.drawScene(13);
                textScreen.drawSoftKeys(1);

            } else if (screenState == 60) {
                textScreen.drawScene(10);
                textScreen.drawScene(12);
                textScreen.drawScene(1);

            } else if (screenState == 70) {
                textScreen.drawScene(10);
                textScreen.drawScene(11);
                textScreen.loadImages(screenState);
                textScreen.drawScene(15);
                loadText("/tu0.txt");
                textScreen.setItemsPerPage(5);

            } else if (screenState == 71) {
                // Tutorial: a fresh run placed on row 10 with moves 10 on a fully rolled board, so
                // rows behind the player exist too.
                stageScreen = new TutorialScreen(this);
                computeLayout();
                resetGame();
                playerRow = 10;
                moves = 10;

                initBoard(21);
                stageScreen.setupStage(0);
                loadImages(0);
                loadImages(1);
                loadImages(2);
                loadImages(3);
                loadImages(4);
                loadImages(5);
                drawBackground(moves);
                loadText("/tu1.txt");
                stageScreen.setLinesPerPage(4);

            } else if (screenState == 80) {
                computeLayout();
                // Either restores saved progress, which also builds the board, or starts a new run
                // on a board rolled only ahead of the player.
                if (hasSavedGame) {
                    loadData(1, "play");
                } else {
                    resetGame();
                    initBoard(11);
                }
                loadImages(0);
                loadImages(1);
                loadImages(2);
                loadImages(3);
                loadImages(4);
                loadImages(5);
                drawBackground(moves);
                // Starts the blind with frame at the first value where -2 * screenWidth + frame *
                // 20 reaches 0, so the strips begin covering the screen and then slide away.
                // Example: a width of 176 gives frame 18.
                transitioning = true;
                int i;
                for (i = 0; i < 1000; i++) {

                    if (-2 * screenWidth + (i * 20) >= 0) {
                        frame = i;
                        break;
                    }
                }
                // Queues track 3 and loads the six in-game tracks.
                pendingSound = 3;
                playMusic(3, 3, 6);

            } else if (screenState == 83) {
                endingScreen = new CutsceneScreen(this);
                endingScreen.loadImages(screenState);
                endingScreen.drawPanel(1);
                idleTick = 0;
            } else if (screenState == 84) {
                endingScreen.loadImages(screenState);
                endingScreen.drawPanel(2);
                idleTick = 0;

                pendingSound = 4;
                playMusic(4, 4, 1);
            } else if (screenState == 85) {
                endingScreen.loadImages(screenState);
                endingScreen.drawPanel(3);
                if (altStory) {
                    // The alternate story picks one of /en0.txt to /en10.txt at random.
                    loadText("/en" + (randomRange(0, 10)) + ".txt");
                } else {
                    loadText("/en11.txt");
                }
                idleTick = 0;

                // The ending text screen starts its own blind the same way.
                transitioning = true;
                int i;
                for (i = 0; i < 1000; i++) {
                    if (-2 * screenWidth + (i * 20) >= 0) {
                        frame = i;
                        break;
                    }
                }
            }
            stateEntering = false;
            changePending = false;
        }
    }

    /**
     * Performs a requested screen change at the end of paint. It stops and closes the music except
     * when leaving 84, drops all images and text, closes and drops the other players, and runs exit
     * actions for the old screen and entry actions for the new one. Then it makes pendingState
     * current and sets stateEntering for the next paint's setup.
     */
    final void applyStateChange() {
        if (changePending) {
            if (screenState != 84) {
                stopPlayer();
                musicLoop = false;
                if (currentPlayer != null) {
                    currentPlayer.close();
                }
            }
            spriteSheet = null;
            digitFont = null;
            bubbleDigits = null;
            bubbleImage = null;
            goodDigits = null;
            badDigits = null;
            blockSheet = null;
            tileSheet = null;
            barSheet = null;
            itemIcon = null;
            itemIconAlt = null;
            animSheet0 = null;
            animSheet1 = null;
            animSheet2 = null;
            effectSheet = null;
            textLines = null;
            for (int i = 0; players != null && i < players.length; i++) {
                if (players[i] != null && players[i] != currentPlayer) {
                    players[i].close();
                }
            }
            players = null;
            // The back buffer is created when the intro is left and kept from then on.
            if (screenState == 10) {
                introScreen = null;
                try {
                    backBuffer = Image.createImage(screenWidth, screenHeight);
                } catch (Exception e) {

                }
                backGraphics = backBuffer.getGraphics();

            } else if (screenState == 40) {
                // Leaving the options screen writes the settings store.
                saveData(0, "set");
            } else if (screenState == 71) {
                stageScreen = null;

            } else if (screenState == 85) {
                endingScreen = null;

            }
            if (pendingState == 71) {

                textScreen = null;

            } else if (pendingState == 80) {
                textScreen = null;
            } else if (pendingState == 50) {
                // 랭킹에 최고 이동 수를 끼워 넣는다
                loadText("/ran.txt");
                // The default table from /ran.txt is overwritten by the saved one; loadData needs
                // these five slots to exist already.
                loadData(2, "ran");
                // rankIndex starts past the end and drops by one for every entry below maxMoves,
                // which assumes the table is in descending order. Example: with a table of 90, 70,
                // 50, 30, 10 and maxMoves 60, three entries are lower and rankIndex is 2. The
                // shift gives 90, 70, 70, 50, 30 and the insert gives 90, 70, 60, 50, 30. Ties
                // stay above the new value.
                rankIndex = 5;
                for (int i = 0; i < 5; i++) {
                    // A local named score; the static score is not touched.
                    int score = Integer.parseInt(textLines[i]);
                    if (score < maxMoves) {
                        rankIndex--;
                    }
                }
                if (rankIndex < 4) {
                    for (int i = 4; i > 0; i--) {
                        if (i >= rankIndex) {
                            textLines[i] = textLines[i - 1];
                        }
                    }
                    textLines[rankIndex] = Integer.toString(maxMoves);
                } else if (rankIndex == 4) {
                    textLines[rankIndex] = Integer.toString(maxMoves);
                }
                saveData(2, "ran");
            } else if (pendingState == 20) {
                // Returning to the main menu from its own sub-screens keeps the cursor where it
                // was.
                if (screenState != 30 && screenState != 40 && screenState != 50 && screenState != 60) {
                    menuCursor = 0;
                }
            }
            screenState = pendingState;
            // Requests a collection after the previous screen's images were dropped.
            System.gc();
            changePending = false;
            stateEntering = true;
        }
    }

    /**
     * Runs one frame. It advances frame, does any pending screen setup, then draws and updates the
     * current screen. Last it draws the blind transition on top, applies a requested screen change
     * and forwards a queued sound. Most screens also advance idleTick every 100 ms.
     */
    public void paint(Graphics graphics) {
        frame = cycleValue(frame, 1, 0, 999, false);
        updateState();
        if (screenState == 8) {
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }

            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(spriteSheet, midX - 57, midY - 43, Graphics.TOP | Graphics.LEFT);

            // After more than ten ticks of 100 ms the second logo follows.
            if (idleTick > 10) {
                changePending = true;
                pendingState = 9;
            }

        } else if (screenState == 9) {
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }

            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(barSheet, 3, 3, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(spriteSheet, midX - 54, midY - 33, Graphics.TOP | Graphics.LEFT);

            // After more than five ticks, or on any key press, the intro follows.
            if (idleTick > 5) {
                changePending = true;
                pendingState = 10;
            }
        } else if (screenState == 10) {
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }
            introScreen.draw(graphics);
        } else if (screenState == 20) {
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }
            textScreen.drawMenuCursor(graphics);

        } else if (screenState == 21) {
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }
            textScreen.drawItemCursor(graphics);
        } else if (screenState == 22) {
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }
            textScreen.drawStoryScroll(graphics);

        } else if (screenState == 30) {
            textScreen.drawListCursor(graphics);
        } else if (screenState == 31) {
            textScreen.drawPagedText(graphics);
        } else if (screenState == 32) {
            textScreen.drawColoredPage(graphics);
        } else if (screenState == 33) {
            textScreen.drawIconPage(graphics);
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }

        } else if (screenState == 34) {
            textScreen.drawNumberedIcon(graphics);
        } else if (screenState == 35) {
            textScreen.drawStagePage(graphics);
        } else if (screenState == 40) {
            textScreen.drawOptions(graphics);
        } else if (screenState == 50) {

            textScreen.drawRanking(graphics);
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }

        } else if (screenState == 60) {
            textScreen.drawBackground(graphics);
        } else if (screenState == 70) {
            textScreen.drawBlinkingPage(graphics);
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }
        } else if (screenState == 71) {
            stageScreen.render(graphics);
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }

        } else if (screenState == 80) {
            // All four play counters share one isTimeReady call, so they advance together once per
            // 100 ms.
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
                countdown = cycleValue(countdown, 1, 0, 999, false);
                effectTimer = cycleValue(effectTimer, 1, 0, 999, false);
                fadeTimer = cycleValue(fadeTimer, 1, 0, 999, false);
            }

            // Order matters. tickMovement advances the pose, checkRotation may downgrade a turn
            // pose, and movePlayer applies a landing on the same paint the pose returns to
            // standing, all before anything is drawn.
            tickMovement();
            checkRotation();
            if (turnActive) {
                movePlayer();
            } else {
                offsetX = 0;
                offsetY = 0;
            }
            // The back buffer carries scenery and HUD; board, player and HUD numbers are drawn
            // over it every paint.
            graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawBoard(graphics);
            drawPlayer(graphics);
            updateGauges();
            // 이동수 보여주기
            if (moves > -1) {
                drawNumberRight(Integer.toString(moves), screenWidth - 37, HUD_TOP - 6, 6, 7, graphics, digitFont);
            }

            if (chargeType > -1) {
                graphics.drawImage(itemIconAlt, screenWidth - 17, HUD_TOP + 2, Graphics.TOP | Graphics.LEFT);
            }

            drawBonusStars(graphics);
            drawSpecialEffect(graphics);
            // effectTimer and fadeTimer stay at 100 for one 100 ms interval, so these checks can
            // run on several paints; the field tests make them act once.
            if (effectTimer == 100) {
                if (itemType != 0 && itemType != 4) {
                    itemType = 0;
                    loadImages(7);
                    drawTopRightIcon();
                }
            }
            if (fadeTimer == 100) {
                if (chargeType != -1) {
                    chargeType = -1;
                }
            }

            // The pause key sets pendingState 90. It is switched to here directly, without
            // applyStateChange, so the loaded images and back buffer survive the pause.
            if (pendingState == 90) {
                loadText("/po.txt");
                menuCursor = 0;
                screenState = pendingState;
                pendingState = 0;
            }
            // Clears the key after every play frame, so movePlayer latches only a press made just
            // before this paint.
            lastKey = 0;
        } else if (screenState == 81) {
            // Fall: the player sprite drops 10 pixels per paint over the frozen background until
            // it nears the soft-key bar, then the ending sequence begins.
            graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            offsetY = offsetY + 10;
            int poseIndexAlt = normalizedPose();
            drawSprite(
                    frameTable[poseIndexAlt][frameIndex],
                    centerPixelX + offsetX + offsetXTable[poseIndexAlt][frameIndex] + shakeX,
                    centerPixelY + offsetY + offsetYTable[poseIndexAlt][frameIndex] + shakeY, graphics);
            if (offsetY > screenHeight - centerPixelY - fontHeight - 2 - 25) {
                changePending = true;
                pendingState = 83;
            }

        } else if (screenState == 82) {
            graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawBoard(graphics);

            // Energy ran out and frame was reset to 0, so this sequence is timed in paints. Frames
            // 1..4 show a standing pose, with 2 and 4 skipped so it blinks. Frames 6..8 switch
            // pose, and from frame 5 on the sprite drops (frame - 5) * 10 pixels until frame 9
            // requests screen 83.
            if (mirrored) {
                if (frame == 1) {
                    pose = 33;
                    frameIndex = 0;
                } else if (frame == 3) {
                    pose = 33;
                    frameIndex = 0;
                } else if (frame == 5) {
                    pose = 33;
                    frameIndex = 0;
                } else if (frame == 6) {
                    pose = 35;
                    frameIndex = 0;
                } else if (frame == 7) {
                    pose = 35;
                    frameIndex = 1;
                } else if (frame == 8) {
                    pose = 33;
                    frameIndex = 3;
                }
            } else {
                if (frame == 1) {
                    pose = 32;
                    frameIndex = 0;
                } else if (frame == 3) {
                    pose = 32;
                    frameIndex = 0;
                } else if (frame == 5) {
                    pose = 32;
                    frameIndex = 0;
                } else if (frame == 6) {
                    pose = 34;
                    frameIndex = 0;
                } else if (frame == 7) {
                    pose = 34;
                    frameIndex = 1;
                } else if (frame == 8) {
                    pose = 32;
                    frameIndex = 3;
                }
            }

            int poseIndex = normalizedPose();
            if (frame < 5) {
                if (frame == 2 || frame == 4) {
                    // 깜박임
                } else {
                    drawSprite(
                            frameTable[poseIndex][frameIndex],
                            centerPixelX + offsetXTable[poseIndex][frameIndex],
                            centerPixelY + offsetYTable[poseIndex][frameIndex], graphics);
                }
            } else {
                drawSprite(
                        frameTable[poseIndex][frameIndex],
                        centerPixelX + offsetXTable[poseIndex][frameIndex],
                        centerPixelY + offsetYTable[poseIndex][frameIndex] + (frame - 5) * 10, graphics);
            }

            if (frame == 9) {
                changePending = true;
                pendingState = 83;
            }
        } else if (screenState == 83) {
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }
            endingScreen.paintScene(graphics);
        } else if (screenState == 84) {
            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }
            endingScreen.paintFlash(graphics);

        } else if (screenState == 85) {

            if (isTimeReady(TICK_INTERVAL)) {
                idleTick = cycleValue(idleTick, 1, 0, 99, false);
            }
            endingScreen.paintDialogue(graphics);

        } else if (screenState == 90) {
            // Pause menu over the frozen play image: four rows from /po.txt, with the menuCursor
            // row highlighted.
            graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0x24AD);
            graphics.fillRect(midX - (glyphWidth * 3), midY - (fontHeight + 2) * 2, glyphWidth * 6, (fontHeight + 2) * 4 + 2);

            for (int i = 0; i < 4; i++) {
                if (menuCursor == i) {
                    graphics.setColor(0xFFB600);
                } else {
                    graphics.setColor(0x6B92FF);
                }
                graphics.fillRect(midX - (glyphWidth * 3) + 1, midY - (fontHeight + 2) * 2 + 1 + (fontHeight + 2) * i, glyphWidth * 6 - 2, (fontHeight + 2));
            }
            graphics.setColor(0xFFFFFF);
            for (int i = 0; i < 4; i++) {
                graphics.drawString(textLines[i], midX - (glyphWidth * 3) + 5, midY - (fontHeight + 2) * 2 + 2 + (fontHeight + 2) * i, Graphics.TOP | Graphics.LEFT);

            }

            // Help requested from the pause menu is shown directly, keeping the play resources
            // loaded.
            if (pendingState == 92) {
                loadText("/ph.txt");
                screenState = pendingState;
                pendingState = 0;
            }

        } else if (screenState == 91) {
            graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0x24AD);
            graphics.fillRect(midX - 40, midY - 10, 80, fontHeight + 6);
            graphics.setColor(0xB5DB00);
            graphics.fillRect(midX - 39, midY - 9, 78, fontHeight + 4);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(menuLabels[1], midX, midY - 7, Graphics.TOP | Graphics.HCENTER);

        } else if (screenState == 92) {
            // Help text over black, with even lines red and odd lines white. Any key sets
            // pendingState 90, which returns to the pause menu with its second row selected.
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);

            for (int i = 0; i < textLines.length; i++) {
                if (i % 2 == 0) {
                    graphics.setColor(0xff0000);
                } else {
                    graphics.setColor(0xffffff);
                }
                graphics.drawString(textLines[i], midX - (glyphWidth * 4), midY - 54 + i * (fontHeight + 2), Graphics.TOP | Graphics.LEFT);

            }

            if (pendingState == 90) {
                loadText("/po.txt");
                menuCursor = 1;
                screenState = pendingState;
                pendingState = 0;
            }
        }

        // The blind is drawn after the screen so it covers it, and it may request the change that
        // applyStateChange then performs.
        if (transitioning) {
            drawFlashTransition(graphics);
        }

        applyStateChange();

        if (pendingSound != 0) {
            dispatchEvent(pendingSound);
        }
    }

    /**
     * Draws 5-pixel black strips: even strips move right and odd ones left by 20 pixels per frame,
     * each shifted 5 pixels per row to slant the edge. Screens 22 and 84 end it when the strips
     * first cover the screen and request their pending change. Screens 80 and 85 run it until the
     * strips have passed off screen.
     */
    void drawFlashTransition(Graphics graphics) {
        // 검정색 블라인드 
        graphics.setColor(0x000000);
        for (int i = 0; i < screenHeight / 5 + 1; i++) {
            if (i % 2 == 0) {
                graphics.fillRect(-2 * screenWidth + (frame * 20) - (i * 5), i * 5 , screenWidth * 2 + screenHeight / 5, 5);
            } else {
                graphics.fillRect(2 * screenWidth - (frame * 20) - (i * 5), i * 5, screenWidth * 2 + screenHeight / 5, 5);
            }
        }
        if (screenState == 22) {
            if (-2 * screenWidth + (frame * 20) >= 0) {
                transitioning = false;
                changePending = true;
            }
        } else if (screenState == 80) {
            if (-2 * screenWidth + (frame * 20) >= screenWidth * 2 + screenHeight / 5) {
                transitioning = false;
            }
        } else if (screenState == 84) {
            if (-2 * screenWidth + (frame * 20) >= 0) {
                transitioning = false;
                changePending = true;
            }
        } else if (screenState == 85) {
            if (-2 * screenWidth + (frame * 20) >= screenWidth * 2 + screenHeight / 5) {
                transitioning = false;

            }
        }
    }

    /**
     * Animates the active stage effect on each play paint and ends it when countdown reaches 300,
     * about 30 seconds after it began. Effect 1 jitters the board on even frames and flashes the
     * effect image in an 11-frame loop. Effect 2 covers the screen with two alternating 3 by 3
     * patterns. Effect 3 moves six sprites diagonally and crumbles nearby cells in a 31-frame
     * loop.
     */
    static final void drawSpecialEffect(Graphics graphics) {
        if (stageType != 0) {
            if (animFrame < 99) {
                animFrame++;
            } else {
                animFrame = 0;
            }
            if (stageType == 1) {
                if (isEvenByte(animFrame)) {
                    shakeX = randomRange(-4, 4);
                    shakeY = randomRange(-4, 4);
                }
                if (animFrame == 0) {
                    // The flash grows over three frames, 60, 90 and 133 pixels tall, at a random x
                    // just below the HUD.
                    drawClipped(0, 0, 78, 60, randomRange(-30, 60), 23, effectSheet, graphics);
                    pendingSound = 14;
                } else if (animFrame == 1) {
                    drawClipped(0, 0, 78, 90, randomRange(-30, 60), 23, effectSheet, graphics);
                } else if (animFrame == 2) {
                    drawClipped(0, 0, 78, 133, randomRange(-30, 60), 23, effectSheet, graphics);
                } else if (animFrame == 10) {
                    animFrame = -1;
                }
            } else if (stageType == 2) {
                // Frame 0 and the frame after it swap which half of the sheet fills each of the
                // nine 60 by 70 cells; setting -1 makes the pair repeat every two paints.
                if (animFrame == 0) {
                    drawClipped(0, 0, 60, 70, 0 * 60, randomRange(0, 5), effectSheet, graphics);
                    drawClipped(0, 70, 60, 70, 1 * 60, randomRange(0, 5), effectSheet, graphics);
                    drawClipped(0, 0, 60, 70, 2 * 60, randomRange(0, 5), effectSheet, graphics);
                    drawClipped(0, 0, 60, 70, 0 * 60, randomRange(70, 75), effectSheet, graphics);
                    drawClipped(0, 70, 60, 70, 1 * 60, randomRange(70, 75), effectSheet, graphics);
                    drawClipped(0, 0, 60, 70, 2 * 60, randomRange(70, 75), effectSheet, graphics);
                    drawClipped(0, 0, 60, 70, 0 * 60, randomRange(70 * 2, 70 * 2 + 5), effectSheet, graphics);
                    drawClipped(0, 70, 60, 70, 1 * 60, randomRange(70 * 2, 70 * 2 + 5), effectSheet, graphics);
                    drawClipped(0, 0, 60, 70, 2 * 60, randomRange(70 * 2, 70 * 2 + 5), effectSheet, graphics);

                } else {
                    drawClipped(0, 70, 60, 70, 0 * 60, randomRange(0, 5), effectSheet, graphics);
                    drawClipped(0, 0, 60, 70, 1 * 60, randomRange(0, 5), effectSheet, graphics);
                    drawClipped(0, 70, 60, 70, 2 * 60, randomRange(0, 5), effectSheet, graphics);
                    drawClipped(0, 70, 60, 70, 0 * 60, randomRange(70, 75), effectSheet, graphics);
                    drawClipped(0, 0, 60, 70, 1 * 60, randomRange(70, 75), effectSheet, graphics);
                    drawClipped(0, 70, 60, 70, 2 * 60, randomRange(70, 75), effectSheet, graphics);
                    drawClipped(0, 70, 60, 70, 0 * 60, randomRange(70 * 2, 70 * 2 + 5), effectSheet, graphics);
                    drawClipped(0, 0, 60, 70, 1 * 60, randomRange(70 * 2, 70 * 2 + 5), effectSheet, graphics);
                    drawClipped(0, 70, 60, 70, 2 * 60, randomRange(70 * 2, 70 * 2 + 5), effectSheet, graphics);
                    animFrame = -1;
                }

            } else if (stageType == 3) {
                // Sprites start from the top-right and move 10 pixels left and down per frame,
                // alternating between two 28-pixel frames.
                int startX = screenWidth - 28;
                int startY = 0;
                if (animFrame == 0) {
                    pendingSound = 16;
                }
                drawClipped(0 + (28 * (animFrame % 2)), 0, 28, 28, startX - (animFrame * 10), startY + (animFrame * 10), effectSheet, graphics);
                drawClipped(0 + (28 * (animFrame % 2)), 0, 28, 28, startX - 26 - (animFrame * 10), startY - 38 + (animFrame * 10), effectSheet, graphics);
                drawClipped(0 + (28 * (animFrame % 2)), 0, 28, 28, startX + 32 - (animFrame * 10), startY - 75 + (animFrame * 10), effectSheet, graphics);
                drawClipped(0 + (28 * (animFrame % 2)), 0, 28, 28, startX + 45 - (animFrame * 10), startY + 3 + (animFrame * 10), effectSheet, graphics);
                drawClipped(0 + (28 * (animFrame % 2)), 0, 28, 28, startX + 79 - (animFrame * 10), startY - 40 + (animFrame * 10), effectSheet, graphics);
                drawClipped(0 + (28 * (animFrame % 2)), 0, 28, 28, startX + 89 - (animFrame * 10), startY + 16 + (animFrame * 10), effectSheet, graphics);

                if (animFrame == 10) {
                    // 주변 칸 몇 개를 부순다
                    for (int i = 0; i < 5; i++) {
                        // Five random offsets within two cells. The player's own cell, cells off
                        // the board, empty cells and cells already crumbling are skipped.
                        int x = randomRange(-2, 2);
                        int y = randomRange(-2, 2);
                        if ((x != 0 || y != 0) && playerRow + y > -1 && playerRow + y < board.length
                                && playerCol + x > -1 && playerCol + x < board[0].length) {
                            if (board[playerRow + y][playerCol + x] != -1
                                    && board[playerRow + y][playerCol + x] != 30
                                    && board[playerRow + y][playerCol + x] != 31) {
                                board[playerRow + y][playerCol + x] = 30;
                            }
                        }
                    }
                } else if (animFrame == 30) {
                    animFrame = -1;
                }
            }

            // Ending the effect restores normal play: the shake is cleared, the time gauge is
            // refilled, the scenery is repainted for the current moves and any looping track is
            // stopped.
            if (countdown == 300) {

                if (stageType != 0) {
                    effectSheet = null;
                    System.gc();
                    stageType = 0;
                    loadPortrait();
                    shakeX = 0;
                    shakeY = 0;
                    addTimeBonus(108);
                    drawBackground(moves);
                    stopPlayer();
                    musicLoop = false;
                }
            }

            if (effectTimer == 100) {
                if (itemType != 0) {
                    itemType = 0;
                    loadImages(7);
                    drawTopRightIcon();
                }
            }
            if (fadeTimer == 100) {
                if (chargeType != -1) {
                    chargeType = -1;
                }
            }
        }
    }

    /**
     * Applies the landing rewards that last over time. On a plain block (action 0) the time gauge
     * gains 3 every paint until the next landing, so an empty gauge refills in 36 paints. On a
     * star tile (action 3) stars appear at idleTick 5, 10 and 15. At 20 the level rises, progress
     * is saved to the play store and the sequence ends.
     */
    static final void drawBonusStars(Graphics graphics) {

        if (actionType == 0 && cellType == 0) {
            addTimeBonus(3);
        } else if (actionType == 3 && cellType == 2) {

            if (!stepping) {
                if (idleTick >= 5) {
                    graphics.drawImage(starImages[1], centerPixelX - 11 + 2, centerPixelY - 40 + 19, Graphics.TOP | Graphics.LEFT);
                }
                if (idleTick >= 10) {
                    graphics.drawImage(starImages[2], centerPixelX - 11 + 2, centerPixelY - 40 + 8, Graphics.TOP | Graphics.LEFT);
                }

                if (idleTick >= 15) {
                    graphics.drawImage(starImages[3], centerPixelX - 11 + 15, centerPixelY - 40 + 10, Graphics.TOP | Graphics.LEFT);
                }
                graphics.drawImage(starImages[0], centerPixelX - 11, centerPixelY - 40, Graphics.TOP | Graphics.LEFT);
                if (idleTick >= 20) {
                    if (powerLevel < 3) {
                        powerLevel++;
                    }
                    // Levels 1..3 show star images 4..6.
                    graphics.drawImage(starImages[3 + powerLevel], centerPixelX - 11 + 9, centerPixelY - 40 + 12, Graphics.TOP | Graphics.LEFT);
                    actionType = -1;
                    saveData(1, "play");
                    pendingSound = 13;
                }
            }
        }
    }

    /**
     * Draws both gauges into the back buffer and applies one paint's drain, which happens only on
     * frames whose number is a multiple of the difficulty's interval. Example: at difficulty 3
     * time drops 1 every 8 frames and energy 1 every 10.
     */
    static final void updateGauges() {
        drawEnergyBar(backGraphics);
        // At 30 or below, the time bar blinks on idleTick parity.
        if (timeBar > 30) {
            drawTimeBar(backGraphics, true);
        } else {
            drawTimeBar(backGraphics, isEvenByte(idleTick));
        }
        if (timeBar > 0) {
            if (difficulty == 0) {
                if (frame % 16 == 0) {
                    addTimeBonus(-1);
                }
            } else if (difficulty == 1) {
                if (frame % 12 == 0) {
                    addTimeBonus(-1);
                }
            } else if (difficulty == 2) {
                if (frame % 10 == 0) {
                    addTimeBonus(-1);
                }
            } else if (difficulty == 3) {
                if (frame % 8 == 0) {
                    addTimeBonus(-1);
                }
            } else if (difficulty == 4) {
                if (frame % 7 == 0) {
                    addTimeBonus(-1);
                }
            } else if (difficulty == 5) {
                if (frame % 6 == 0) {
                    addTimeBonus(-1);
                }
            } else if (difficulty == 6) {
                if (frame % 5 == 0) {
                    addTimeBonus(-1);
                }
            } else if (difficulty == 7) {
                if (frame % 4 == 0) {
                    addTimeBonus(-1);
                }
            } else if (difficulty == 8) {
                if (frame % 5 == 0) {
                    addTimeBonus(-2);
                }
            }

            // On the paint where time runs out, a random effect 1..3 starts. It queues sound
            // 14..16, paints the back buffer black with the effect portrait and loads the effect
            // sheet. countdown restarts so the effect lasts until it reaches 300.
            if (timeBar <= 0) {
                stageType = (byte) randomRange(1, 3);
                pendingSound = (byte) (stageType + 13);
                animFrame = 0;
                countdown = 0;
                drawBackground(-1);
                loadPortrait();
                loadImages(6);
            }
        }

        if (energy > 0) {
            if (difficulty == 0) {
                if (frame % 14 == 0) {
                    addEnergy(-1);
                }
            } else if (difficulty == 1) {
                if (frame % 12 == 0) {
                    addEnergy(-1);
                }
            } else if (difficulty == 2) {
                if (frame % 11 == 0) {
                    addEnergy(-1);
                }
            } else if (difficulty == 3) {
                if (frame % 10 == 0) {
                    addEnergy(-1);
                }
            } else if (difficulty == 4) {
                if (frame % 9 == 0) {
                    addEnergy(-1);
                }
            } else if (difficulty == 5) {
                if (frame % 8 == 0) {
                    addEnergy(-1);
                }
            } else if (difficulty == 6) {
                if (frame % 6 == 0) {
                    addEnergy(-1);
                }
            } else if (difficulty == 7) {
                if (frame % 4 == 0) {
                    addEnergy(-1);
                }
            } else if (difficulty == 8) {
                if (frame % 3 == 0) {
                    addEnergy(-1);
                }
            }
        }
    }

    /**
     * Draws one player sprite id as a fixed rectangle of spriteSheet at (x, y). The ids are the
     * ones stored in frameTable, and ids with no entry draw nothing.
     */
    static final void drawSprite(int idx, int x, int y, Graphics graphics) {
        if (idx == 0) {
            drawClipped(0, 0, 11, 20, x, y, spriteSheet, graphics);
        } else if (idx == 1) {
            drawClipped(11, 0, 18, 15, x, y, spriteSheet, graphics);
        } else if (idx == 2) {
            drawClipped(29, 0, 22, 10, x, y, spriteSheet, graphics);
        } else if (idx == 3) {
            drawClipped(51, 0, 19, 14, x, y, spriteSheet, graphics);
        } else if (idx == 4) {
            drawClipped(70, 0, 12, 19, x, y, spriteSheet, graphics);
        } else if (idx == 5) {
            drawClipped(82, 0, 13, 15, x, y, spriteSheet, graphics);
        } else if (idx == 6) {
            drawClipped(95, 0, 19, 10, x, y, spriteSheet, graphics);
        } else if (idx == 7) {
            drawClipped(114, 83, 18, 15, x, y, spriteSheet, graphics);
        } else if (idx == 8) {
            drawClipped(92, 51, 10, 20, x, y, spriteSheet, graphics);
        } else if (idx == 10) {
            drawClipped(0, 20, 15, 15, x, y, spriteSheet, graphics);
        } else if (idx == 11) {
            drawClipped(15, 20, 17, 11, x, y, spriteSheet, graphics);
        } else if (idx == 12) {
            drawClipped(32, 20, 15, 15, x, y, spriteSheet, graphics);
        } else if (idx == 13) {
            drawClipped(47, 20, 16, 15, x, y, spriteSheet, graphics);
        } else if (idx == 14) {
            drawClipped(63, 20, 13, 15, x, y, spriteSheet, graphics);
        } else if (idx == 15) {
            drawClipped(76, 20, 16, 13, x, y, spriteSheet, graphics);
        } else if (idx == 16) {
            drawClipped(92, 20, 15, 17, x, y, spriteSheet, graphics);
        } else if (idx == 17) {
            drawClipped(107, 20, 13, 16, x, y, spriteSheet, graphics);
        } else if (idx == 18) {
            drawClipped(102, 51, 11, 20, x, y, spriteSheet, graphics);
        } else if (idx == 20) {
            drawClipped(0, 37, 12, 14, x, y, spriteSheet, graphics);
        } else if (idx == 21) {
            drawClipped(12, 37, 14, 11, x, y, spriteSheet, graphics);
        } else if (idx == 22) {
            drawClipped(26, 37, 15, 12, x, y, spriteSheet, graphics);
        } else if (idx == 23) {
            drawClipped(41, 37, 13, 13, x, y, spriteSheet, graphics);
        } else if (idx == 24) {
            drawClipped(54, 37, 11, 14, x, y, spriteSheet, graphics);
        } else if (idx == 25) {
            drawClipped(65, 37, 13, 11, x, y, spriteSheet, graphics);
        } else if (idx == 26) {
            drawClipped(78, 37, 14, 12, x, y, spriteSheet, graphics);
        } else if (idx == 27) {
            drawClipped(92, 37, 12, 13, x, y, spriteSheet, graphics);
        } else if (idx == 28) {
            drawClipped(113, 51, 11, 20, x, y, spriteSheet, graphics);
        } else if (idx == 30) {
            drawClipped(0, 51, 11, 20, x, y, spriteSheet, graphics);
        } else if (idx == 31) {
            drawClipped(11, 51, 18, 15, x, y, spriteSheet, graphics);
        } else if (idx == 32) {
            drawClipped(29, 10, 22, 9, x, y, spriteSheet, graphics);
        } else if (idx == 33) {
            drawClipped(29, 51, 19, 15, x, y, spriteSheet, graphics);
        } else if (idx == 34) {
            drawClipped(48, 51, 11, 19, x, y, spriteSheet, graphics);
        } else if (idx == 35) {
            drawClipped(59, 51, 18, 14, x, y, spriteSheet, graphics);
        } else if (idx == 36) {
            drawClipped(95, 10, 21, 10, x, y, spriteSheet, graphics);
        } else if (idx == 37) {
            drawClipped(77, 51, 15, 17, x, y, spriteSheet, graphics);
        } else if (idx == 38) {

            drawClipped(120, 20, 10, 20, x, y, spriteSheet, graphics);
        } else if (idx == 40) {
            drawClipped(0, 71, 15, 15, x, y, spriteSheet, graphics);
        } else if (idx == 41) {
            drawClipped(15, 71, 14, 16, x, y, spriteSheet, graphics);
        } else if (idx == 42) {

            drawClipped(29, 71, 17, 14, x, y, spriteSheet, graphics);
        } else if (idx == 43) {
            drawClipped(46, 71, 18, 12, x, y, spriteSheet, graphics);
        } else if (idx == 44) {
            drawClipped(64, 71, 13, 16, x, y, spriteSheet, graphics);
        } else if (idx == 45) {
            drawClipped(77, 71, 13, 14, x, y, spriteSheet, graphics);
        } else if (idx == 46) {
            drawClipped(90, 71, 17, 13, x, y, spriteSheet, graphics);
        } else if (idx == 47) {
            drawClipped(107, 71, 17, 12, x, y, spriteSheet, graphics);
        } else if (idx == 50) {
            drawClipped(0, 87, 12, 15, x, y, spriteSheet, graphics);
        } else if (idx == 51) {
            drawClipped(12, 87, 13, 13, x, y, spriteSheet, graphics);
        } else if (idx == 52) {
            drawClipped(25, 87, 17, 11, x, y, spriteSheet, graphics);
        } else if (idx == 53) {
            drawClipped(42, 87, 16, 12, x, y, spriteSheet, graphics);
        } else if (idx == 54) {
            drawClipped(58, 87, 12, 13, x, y, spriteSheet, graphics);
        } else if (idx == 55) {
            drawClipped(70, 87, 13, 12, x, y, spriteSheet, graphics);
        } else if (idx == 56) {
            drawClipped(83, 87, 16, 10, x, y, spriteSheet, graphics);
        } else if (idx == 57) {
            drawClipped(99, 87, 15, 11, x, y, spriteSheet, graphics);
        }
    }

    /**
     * Draws the player at the anchor plus step scroll, frame offset and shake. During steps
     * movePlayer sets the scroll to minus the frame offset, so the sprite stays on the anchor
     * while the board moves. Slide poses 38 and 39 add an extra image from /dr0.png to /dr3.png
     * for their first two frames, loaded through drawImageFile on every paint.
     */
    static final void drawPlayer(Graphics graphics) {
        // 플레이어 
        int poseIndex = normalizedPose();
        if (pose == 38) {
            if (frameIndex == 0) {
                drawImageFile(graphics, "/dr0.png", centerPixelX + offsetX + offsetXTable[poseIndex][frameIndex] + shakeX - 4, centerPixelY + offsetY + offsetYTable[poseIndex][frameIndex] + shakeY - 5, Graphics.TOP | Graphics.LEFT);
            } else if (frameIndex == 1) {
                drawImageFile(graphics, "/dr1.png", centerPixelX + offsetX + offsetXTable[poseIndex][frameIndex] + shakeX - 12, centerPixelY + offsetY + offsetYTable[poseIndex][frameIndex] + shakeY - 14, Graphics.TOP | Graphics.LEFT);
            }
        } else if (pose == 39) {
            if (frameIndex == 0) {
                drawImageFile(graphics, "/dr2.png", centerPixelX + offsetX + offsetXTable[poseIndex][frameIndex] + shakeX + 4, centerPixelY + offsetY + offsetYTable[poseIndex][frameIndex] + shakeY - 4, Graphics.TOP | Graphics.LEFT);
            } else if (frameIndex == 1) {
                drawImageFile(graphics, "/dr3.png", centerPixelX + offsetX + offsetXTable[poseIndex][frameIndex] + shakeX + 1, centerPixelY + offsetY + offsetYTable[poseIndex][frameIndex] + shakeY - 15, Graphics.TOP | Graphics.LEFT);
            }
        }

        drawSprite(
                frameTable[poseIndex][frameIndex],
                centerPixelX + offsetX + offsetXTable[poseIndex][frameIndex] + shakeX,
                centerPixelY + offsetY + offsetYTable[poseIndex][frameIndex] + shakeY, graphics);
        // The combo bubble shows bubbleCount and is cleared after one paint, so it appears only on
        // the paint after the landing.
        if (showBubble) {
            graphics.drawImage(bubbleImage, centerPixelX + offsetX - (11 + 12) + shakeX, centerPixelY + offsetY - (17 + 17) + shakeY, Graphics.TOP | Graphics.LEFT);
            drawFrame(10, 0, 15, 18, centerPixelX + offsetX + (11 + 9) + shakeX, centerPixelY + offsetY - 21 + shakeY, bubbleDigits, graphics);
            drawNumberRight(Integer.toString(bubbleCount), centerPixelX + offsetX + 4 + shakeX, centerPixelY + offsetY + -17 + shakeY, 15, 18, graphics, bubbleDigits);
            showBubble = false;
        }

    }

    /**
     * Loads an image by resource path and draws it; a missing or unreadable file draws nothing.
     */
    static final void drawImageFile(Graphics g, String path, int x, int y, int anc) {
        try {
            g.drawImage(Image.createImage(path), x, y, anc);
        } catch (Exception e) {
        }
    }

    /**
     * Draws energy as a 54-pixel bar at x 102, one pixel per 2 points, filled from the right end.
     * Above 5 pixels, a 3-pixel cap is drawn at the left end of the fill. Example: energy 60 fills
     * from x 129 to the right, with the cap at 126.
     */
    static final void drawEnergyBar(Graphics graphics) {

        int fillWidth = energy / 2;
        drawFrame(0, 3, 54, 6, 102, 6, barSheet, graphics);
        if (fillWidth > 5) {
            drawClipped(54 - fillWidth + 3, 24, 54, 6, 102 + (54 - fillWidth) + 3, 6, barSheet, graphics);
            drawClipped(0, 24, 3, 6, 102 + (54 - fillWidth), 6,
                    barSheet, graphics);
        } else {
            drawClipped(54 - fillWidth, 24, 54, 6, 102 + (54 - fillWidth), 6, barSheet, graphics);
        }

    }

    /**
     * Draws the time gauge at x 20, filled from the left with a 3-pixel cap at the right end of
     * the fill. flag chooses the normal row 1 or the alternate row 2 of the bar image, which
     * updateGauges alternates to blink. Example: timeBar 40 gives 20 pixels, 17 of fill and the
     * cap at x 37.
     */
    static final void drawTimeBar(Graphics graphics, boolean flag) {
        int fillWidth = timeBar / 2;
        drawFrame(0, 0, 54, 6, 20, 6, barSheet, graphics);
        if (flag) {
            if (fillWidth > 5) {
                drawFrame(0, 1, fillWidth - 3, 6, 20, 6, barSheet, graphics);
                drawClipped(51, 6, 3, 6, 20 + fillWidth - 3, 6, barSheet, graphics);
            } else {
                drawFrame(0, 1, fillWidth, 6, 20, 6, barSheet, graphics);
            }
        } else {
            if (fillWidth > 5) {
                drawFrame(0, 2, fillWidth - 3, 6, 20, 6, barSheet, graphics);
                drawClipped(51, 12, 3, 6, 20 + fillWidth - 3, 6, barSheet, graphics);
            } else {
                drawFrame(0, 2, fillWidth, 6, 20, 6, barSheet, graphics);
            }
        }
    }

    /**
     * Settles turn poses while the player stands still. At the start of a standing cycle, after
     * two completed cycles 36 and 37 become 34 and 35, and after three, 34 and 35 become 32 and
     * 33, each with slow timing.
     */
    static final void checkRotation() {
        if (pose > 31 && pose < 38) {
            if (frameIndex == 0) {
                if (standCycles == 2) {
                    if (pose == 36) {
                        pose = 34;
                        tickLimit = slowSpeed;
                    } else if (pose == 37) {
                        pose = 35;
                        tickLimit = slowSpeed;
                    }
                } else if (standCycles == 3) {
                    if (pose == 34) {
                        pose = 32;
                        tickLimit = slowSpeed;
                    } else if (pose == 35) {
                        pose = 33;
                        tickLimit = slowSpeed;
                    }

                }
            }
        }
    }

    /**
     * Advances the player animation by one frame every tickLimit calls; other calls return at
     * once. A pending step starts only from a standing pose, turning the current standing frame
     * into a direction and a step pose. At the end of a pose's row: standing poses count cycles
     * and end the run at zero energy, step poses ending on an odd number turn the player, and the
     * rest and the slides return to standing.
     */
    static final void tickMovement() {

        tickCounter++;
        if (tickCounter == tickLimit) {
            tickCounter = 0;
        } else {
            return;
        }
        // Starting a step: stepping blocks tile rewards until the landing, score restarts, and
        // outside stage effects musicLoop is cleared.
        if (stepPending) {
            stepping = true;
            score = 0;
            if (stageType == 0) {
                musicLoop = false;
            }
            if (!sliding) {
                pendingSound = 9;
            }
            if (pose > 31 && pose < 38) {
                standCycles = 0;
                if (mirrored) {
                    // The standing rows have 8 frames, so frameIndex >> 1 gives four directions in
                    // turn, two frames each, and facing reverses them. Example: frameIndex 5 gives
                    // direction 2, or 1 when mirrored.
                    moveDirection = (byte) (3 - (frameIndex >> 1));
                } else {
                    moveDirection = (byte) (frameIndex >> 1);
                }
                // Plain standing leads to step pose frameIndex (mirrored: 8 for frame 0, otherwise
                // 16 - frameIndex) at slow timing. Turn standing leads to fast step poses 16..31
                // at one tick per frame.
                if (pose == 32 || pose == 33 || pose == 34 || pose == 35) {
                    tickLimit = slowSpeed;
                    if (mirrored) {
                        if (frameIndex == 0) {
                            pose = 8;
                        } else {
                            pose = (byte) (16 - frameIndex);
                        }
                    } else {
                        pose = frameIndex;
                    }
                } else if (pose == 36 || pose == 37) {
                    tickLimit = fastSpeed;
                    if (mirrored) {
                        if (frameIndex == 0) {
                            pose = 24;
                        } else {
                            pose = (byte) (32 - frameIndex);
                        }
                    } else {
                        if (frameIndex == 0) {
                            pose = 16;
                        } else {
                            pose = (byte) (frameIndex + 16);
                        }
                    }
                }
                // A slide replaces the chosen pose with 38 or 39.
                if (sliding) {
                    tickLimit = fastSpeed;
                    if (mirrored) {
                        pose = 39;
                    } else {
                        pose = 38;
                    }
                }
                // -1 so the increment below starts the new row at frame 0.
                frameIndex = -1;
                turnActive = true;
            }
        }
        if (frameIndex < frameTable[normalizedPose()].length - 1) {
            frameIndex++;
        } else {
            // End of a standing cycle. With no energy left, the death screen 82 starts directly,
            // with frame reset to 0 to time it.
            if (pose > 31 && pose < 38) {
                if (energy == 0) {
                    screenState = 82;
                    frame = 0;
                }
                if (standCycles < 100) {
                    standCycles++;
                } else {
                    standCycles = 5;
                }
            }
            // Step poses that end on an odd number go to a turn pose at fast timing and mark
            // pressedTurn. Some also flip the facing: 5 and 7 when not mirrored, 9 and 11 when
            // mirrored. Even ones return to standing.
            if (pose > -1 && pose < 16) {
                if (mirrored) {
                    if (pose == 9 || pose == 11 || pose == 13 || pose == 15) {
                        pressedTurn = true;
                        if (pose == 9 || pose == 11) {
                            mirrored = !mirrored;
                            pose = 36;
                        } else {
                            pose = 37;
                        }
                        tickLimit = fastSpeed;
                    } else {
                        pose = 33;
                        tickLimit = slowSpeed;
                    }
                } else {
                    if (pose == 1 || pose == 3 || pose == 5 || pose == 7) {
                        pressedTurn = true;
                        if (pose == 5 || pose == 7) {
                            mirrored = !mirrored;
                            pose = 37;
                        } else {
                            pose = 36;
                        }
                        tickLimit = fastSpeed;
                    } else {
                        pose = 32;
                        tickLimit = slowSpeed;
                    }
                }
            } else if (pose > 15 && pose < 32) {
                // Fast steps follow the same rule and also set bumped, which makes the next
                // successful landing a combo.
                if (mirrored) {
                    if (pose == 25 || pose == 27 || pose == 29 || pose == 31) {
                        pressedTurn = true;
                        if (pose == 25 || pose == 27) {
                            mirrored = !mirrored;
                            pose = 36;
                        } else {
                            pose = 37;
                        }
                        tickLimit = fastSpeed;
                        bumped = true;
                    } else {
                        pose = 33;
                        tickLimit = slowSpeed;
                    }
                } else {
                    if (pose == 17 || pose == 19 || pose == 21 || pose == 23) {
                        pressedTurn = true;
                        if (pose == 21 || pose == 23) {
                            mirrored = !mirrored;
                            pose = 37;
                        } else {
                            pose = 36;
                        }
                        tickLimit = fastSpeed;
                        bumped = true;
                    } else {
                        pose = 32;
                        tickLimit = slowSpeed;
                    }

                }
            } else if (pose == 38 || pose == 39) {
                if (mirrored) {
                    pose = 33;
                } else {
                    pose = 32;
                }
                tickLimit = slowSpeed;
            }
            frameIndex = 0;
        }
        // Reached only on a tick that ran, so a request made between ticks waits for the next one.
        stepPending = false;
    }

    /**
     * Moves a row index around the 21-row ring; mv must stay within one ring length. Example: idx
     * 19 with mv 3 gives 1, and idx 1 with mv -10 gives 12.
     */
    static final int wrapIndex(int idx, int mv) {

        int result = 0;
        if (mv > 0) {
            if (idx + mv >= board.length) {
                result = (idx + mv) - board.length;
            } else {
                result = idx + mv;
            }
        } else {
            if (idx + mv < 0) {
                result = board.length + (idx + mv);
            } else {
                result = idx + mv;
            }
        }
        return result;
    }

    /**
     * Runs on each play paint while a step is active. It scrolls the board against the sprite's
     * frame offset and latches the key pressed during the step. Once the pose is back in the
     * standing range it applies the landing: it moves row and column, rolls or clears the ring row
     * ten away, and reads the cell under the player to decide whether the player stays, gets a
     * reward or keeps moving.
     */
    static final void movePlayer() {

        offsetX = 0;
        offsetY = 0;
        offsetX -= offsetXTable[normalizedPose()][frameIndex];
        offsetY -= offsetYTable[normalizedPose()][frameIndex];
        // A press counts only when made in a standing pose or on a step's last frame. Earlier
        // presses store -100, which matches no required key.
        if (latchedKey == 0 && lastKey != 0) {
            if (pose > 31 && pose < 38 || frameIndex == frameTable[normalizedPose()].length - 1) {
                latchedKey = lastKey;
            } else {
                latchedKey = -100;
            }
        }
        if (pose > 31 && pose < 38) {
            turnActive = false;
            actionType = -1;
            stepping = false;
            // A slide moves two rows back and clears the two farthest rows behind the new
            // position. It ends in the fall screen 81 once moves drops below scrollThreshold or
            // the column leaves the board.
            if (sliding) {
                moves = moves - 2;
                playerRow = wrapIndex(playerRow, -2);
                fillRow(wrapIndex(playerRow, -10), 0);
                fillRow(wrapIndex(playerRow, -9), 0);
                if (moves < scrollThreshold || playerCol < 0 || playerCol >= board[0].length) {
                    screenState = 81;
                }

            } else {
                // Directions 0 and 3 go back one row, 1 and 2 go forward. The column changes on
                // alternate rows only: 0 and 1 step right when moves is odd, 2 and 3 step left
                // when it is even. Example: from moves 10, direction 1 keeps the column and gives
                // moves 11; the next direction-1 step moves the column right.
                if (moveDirection == 0) {
                    if (moves % 2 == 1) {
                        playerCol++;
                    }
                    // Stepping back clears the ring row ten behind.
                    moves--;
                    playerRow = wrapIndex(playerRow, -1);
                    fillRow(wrapIndex(playerRow, -10), 0);
                } else if (moveDirection == 1) {
                    if (moves % 2 == 1) {
                        playerCol++;
                    }
                    moves++;
                    if (moves > maxMoves) {
                        maxMoves = moves;
                    }

                    // scrollThreshold follows the highest moves at a distance of ten. Example:
                    // reaching moves 11 for the first time raises it from 0 to 1.
                    if (moves - scrollThreshold > 10) {
                        scrollThreshold++;
                    }
                    playerRow = wrapIndex(playerRow, 1);
                    // Stepping forward rolls a new row ten ahead.
                    fillRow(wrapIndex(playerRow, 10), 2);
                } else if (moveDirection == 2) {
                    if (moves % 2 == 0) {
                        playerCol--;
                    }
                    moves++;
                    if (moves > maxMoves) {
                        maxMoves = moves;
                    }
                    if (moves - scrollThreshold > 10) {
                        scrollThreshold++;
                    }
                    playerRow = wrapIndex(playerRow, 1);
                    fillRow(wrapIndex(playerRow, 10), 2);
                } else if (moveDirection == 3) {
                    if (moves % 2 == 0) {
                        playerCol--;
                    }
                    moves--;
                    playerRow = wrapIndex(playerRow, -1);
                    fillRow(wrapIndex(playerRow, -10), 0);
                }
            }
            if (playerCol > -1 && playerCol < board[0].length && moves > -1) {
                cellType = board[playerRow][playerCol];

                // 미끄럼 모드일때
                if (sliding) {
                    // 막힘이면
                    if (cellType == -1
                            || cellType == 30
                            || cellType == 31) {
                        stepPending = true;
                    } else if (cellType == 0) {
                        // Select pressed during the slide stops it on a plain block. Without it
                        // the slide continues, unless charge 0 is active, which also stops it.
                        if (latchedKey == 20) { // 미끄럼 멈춤
                            sliding = false;
                            actionType = 0;
                        } else {
                            if (chargeType != 0) {
                                stepPending = true;
                            } else {
                                sliding = false;
                                actionType = 0;
                            }
                        }
                    } else if (cellType == 2) {
                        if (latchedKey == 20) {
                            sliding = false;
                            if (powerLevel < 3) {
                                actionType = 3;
                            }
                            idleTick = 0;
                        } else {
                            if (chargeType != 0) {
                                stepPending = true;
                            } else {
                                sliding = false;
                                if (powerLevel < 3) {
                                    actionType = 3;
                                }
                                idleTick = 0;
                            }
                        }
                    } else if (cellType == 7 || cellType == 9) {
                        // A facing tile in its wrong direction cannot stop the slide unless charge
                        // 0 is active; in its right direction, select stops it.
                        if (cellType == 7 && mirrored) {
                            if (chargeType != 0) {
                                stepPending = true;
                            } else {
                                sliding = false;
                            }
                        } else if (cellType == 9 && !mirrored) {
                            if (chargeType != 0) {
                                stepPending = true;
                            } else {
                                sliding = false;
                            }
                        } else if (latchedKey == 20) {
                            sliding = false;
                        } else {
                            stepPending = true;
                        }
                    } else if (cellType > 2 && cellType < 7) {
                        // A key tile stops the slide when its key was latched; with any other key
                        // it acts like a wrong-facing tile.
                        if (cellType == 3 && latchedKey != 6
                                || cellType == 4 && latchedKey != 1
                                || cellType == 5 && latchedKey != 2
                                || cellType == 6 && latchedKey != 5) {
                            if (chargeType != 0) {
                                stepPending = true;
                            } else {
                                sliding = false;
                            }
                        } else {
                            sliding = false;
                        }
                    } else if (cellType == 11) {
                        // A bonus block reached by a slide stops it and pays out like a normal
                        // landing, when select was pressed or charge 0 is active.
                        if (latchedKey == 20) {
                            sliding = false;
                            idleTick = 0;
                            byte ranNum = rollBonus();
                            if (ranNum == 5) {
                                pendingSound = 8;
                            } else {
                                pendingSound = 7;
                            }

                            pendingSound = 7;
                            // Rolls above 4 become a bonus charge, with 5..7 giving 0..2, and
                            // charge 1 also returns every tile's counter to 0. Lower rolls become
                            // the item, and the matching timer restarts.
                            if (ranNum > 4) {
                                actionType = 2;
                                chargeType = (byte) (ranNum - 5);
                                if (chargeType == 1) {
                                    for (int i = 0; i < cellState.length; i++) {
                                        for (int j = 0; j < cellState[0].length; j++) {
                                            cellState[i][j] = 0;
                                        }
                                    }
                                }
                                loadImages(actionType + 6);
                                fadeTimer = 0;
                            } else {
                                actionType = 1;
                                rollResult = -1;
                                itemType = ranNum;
                                effectTimer = 0;
                                loadImages(actionType + 6);
                            }

                        } else {
                            if (chargeType != 0) {
                                stepPending = true;
                            } else {
                                sliding = false;
                                idleTick = 0;
                                byte ranNum = rollBonus();
                                if (ranNum == 5) {
                                    pendingSound = 8;
                                } else {
                                    pendingSound = 7;
                                }
                                if (ranNum > 4) {
                                    actionType = 2;
                                    chargeType = (byte) (ranNum - 5);
                                    if (chargeType == 1) {
                                        for (int i = 0; i < cellState.length; i++) {
                                            for (int j = 0; j < cellState[0].length; j++) {
                                                cellState[i][j] = 0;
                                            }
                                        }
                                    }
                                    loadImages(actionType + 6);
                                    fadeTimer = 0;
                                } else {
                                    actionType = 1;
                                    rollResult = -1;
                                    itemType = ranNum;
                                    effectTimer = 0;
                                    loadImages(actionType + 6);
                                }

                            }
                        }

                    } else {
                        if (latchedKey == 20) {
                            sliding = false;
                        } else {
                            if (chargeType != 0) {
                                stepPending = true;
                            } else {
                                sliding = false;
                            }
                        }
                    }
                    // Any slide landing breaks the combo, and stopping queues sound 11.
                    bubbleCount = 0;
                    bumped = false;
                    if (!sliding) {
                        pendingSound = 11;
                    }

                } // 일반 모드 
                else {
                    // Normal landing. Holes and crumbling cells start a slide at once. During
                    // stage effect 2, any landing that did not end in a turn also slides. Facing
                    // and key tiles slide unless charge 0 is active.
                    sliding = false;
                    if (cellType == -1
                            || cellType == 30
                            || cellType == 31) {
                        sliding = true;
                        stepPending = true;
                    } else if (cellType == 0) {
                        if (!pressedTurn && stageType == 2) {
                            sliding = true;
                            stepPending = true;
                        } else {
                            actionType = 0;
                        }
                    } else if (cellType == 2) {
                        if (!pressedTurn && stageType == 2) {
                            sliding = true;
                            stepPending = true;
                        } else {
                            if (powerLevel < 3) {
                                actionType = 3;
                            }
                            idleTick = 0;
                        }
                    } else if (cellType == 7 && mirrored || cellType == 9 && !mirrored) {
                        if (chargeType != 0) {
                            sliding = true;
                            stepPending = true;
                        }
                    } else if (cellType == 3 && latchedKey != 6
                            || cellType == 4 && latchedKey != 1
                            || cellType == 5 && latchedKey != 2
                            || cellType == 6 && latchedKey != 5) {
                        // Required keys: tile 3 needs latchedKey 6, 4 needs 1, 5 needs 2 and 6
                        // needs 5. keyPressed produces these from the arrow keys, or during play
                        // from the 8, 2, 4 and 6 number keys.
                        if (chargeType != 0) {
                            sliding = true;
                            stepPending = true;
                        }
                    } else if (cellType == 11) {
                        if (!pressedTurn && stageType == 2) {
                            sliding = true;
                            stepPending = true;
                        } else {
                            idleTick = 0;
                            byte ranNum = rollBonus();
                            if (ranNum == 5) {
                                pendingSound = 8;
                            } else {
                                pendingSound = 7;
                            }
                            if (ranNum > 4) {
                                actionType = 2;
                                chargeType = (byte) (ranNum - 5);
                                if (chargeType == 1) {
                                    for (int i = 0; i < cellState.length; i++) {
                                        for (int j = 0; j < cellState[0].length; j++) {
                                            cellState[i][j] = 0;
                                        }
                                    }
                                }
                                loadImages(actionType + 6);
                                fadeTimer = 0;
                            } else {
                                actionType = 1;
                                rollResult = -1;
                                itemType = ranNum;
                                effectTimer = 0;
                                loadImages(actionType + 6);
                            }
                        }
                    } else {
                        if (!pressedTurn && stageType == 2) {
                            sliding = true;
                            stepPending = true;
                        }
                    }

                    // A successful landing after a fast step adds to the combo, gives 1 energy and
                    // shows the bubble, keeping any bonus sound already queued. Any other landing
                    // resets the count.
                    if (bumped && !sliding) {
                        bubbleCount++;
                        addEnergy(1);
                        showBubble = true;
                        if (pendingSound != 7 && pendingSound != 8) {
                            pendingSound = 11;
                        }
                    } else {
                        bubbleCount = 0;
                    }
                    bumped = false;
                }
            } else {
                // Off the board, or with negative moves, the landing behaves like a hole.
                cellType = -1;
                sliding = true;
                stepPending = true;
            }
            // The latched key and the turn flag belong to this step only.
            latchedKey = 0;
            pressedTurn = false;

            if (sliding) {
                pendingSound = 10;
            }


            // Difficulty follows moves on every landing. Example: moves 120 gives 4, and moves 600
            // gives 8.
            if (moves <= 25) {
                difficulty = 1;
            } else if (moves <= 50) {
                difficulty = 2;
            } else if (moves <= 100) {
                difficulty = 3;
            } else if (moves <= 150) {
                difficulty = 4;
            } else if (moves <= 250) {
                difficulty = 5;
            } else if (moves <= 350) {
                difficulty = 6;
            } else if (moves <= 500) {
                difficulty = 7;
            } else {
                difficulty = 8;
            }

            // In normal play the scenery is repainted once more than 50 moves have passed since
            // the last repaint, so the bands change as moves grows.
            if (stageType == 0) {

                if (moves - scoreAtStart > 50) {
                    drawBackground(moves);
                }
            }

        }
    }

    /**
     * Maps device keys to internal codes: soft keys 21 and 22, arrows 1, 6, 2 and 5, and select
     * 20, plus the 2, 4, 6, 8 and 5 number keys during play. It then routes the result by screen.
     * Only lastKey is written here, and movePlayer copies it into latchedKey.
     */
    public void keyPressed(int keyCode) {

        if (keyCode == -6) {
            keyCode = 21;
        } else if (keyCode == -7) {
            keyCode = 22;
        } else if (keyCode == -1) {
            keyCode = 1;
        } else if (keyCode == -2) {
            keyCode = 6;
        } else if (keyCode == -3) {
            keyCode = 2;
        } else if (keyCode == -4) {
            keyCode = 5;
        } else if (keyCode == -5) {
            keyCode = 20;
        }

        if (screenState == 80) {
            if (keyCode == KEY_NUM5) {
                keyCode = 20;
            } else if (keyCode == KEY_NUM2) {
                keyCode = 1;
            } else if (keyCode == KEY_NUM4) {
                keyCode = 2;
            } else if (keyCode == KEY_NUM6) {
                keyCode = 5;
            } else if (keyCode == KEY_NUM8) {
                keyCode = 6;
            }
        }
        lastKey = keyCode;
        // Any key skips the second logo and the intro.
        if (screenState == 9) {
            changePending = true;
            pendingState = 10;
        } else if (screenState == 10) {
            changePending = true;
            pendingState = 20;
        } else if (screenState == 50) {
            changePending = true;
            pendingState = 20;
            maxMoves = 0;
        } else if (screenState >= 20 && screenState <= 70) {
            textScreen.handleKey(keyCode);
        } else if (screenState == 71) {
            stageScreen.onKey(keyCode);
        } else if (screenState == 80) {
            // While the blind runs, play ignores keys.
            if (!transitioning) {
                // A step starts only from a standing pose with energy left. lastKey is cleared so
                // the same press is not also latched as the step's key.
                if (keyCode == 20 && pose > 31 && pose < 38 && energy > 0) {
                    stepPending = true;
                    lastKey = 0;

                } else if (keyCode == 21 || keyCode == KEY_STAR) {
                    // Pause goes through pendingState, which the next play paint turns into screen
                    // 90; the right soft key or # switches to screen 91 at once. Both stop a
                    // looping track, which resuming restores through savedSound.
                    pendingState = 90;
                    if (musicLoop) {
                        stopPlayer();
                        musicLoop = false;
                    }
                } else if (keyCode == 22 || keyCode == KEY_POUND) {
                    screenState = 91;
                    if (musicLoop) {
                        stopPlayer();
                        musicLoop = false;
                    }
                }
            }
        } else if (screenState == 85) {
            endingScreen.onKey(keyCode);
        } else if (screenState == 90) {
            // Pause menu: the left soft key or * resumes, up and down move the cursor with
            // wrap-around, select runs the highlighted row, and number keys 1..4 run rows 0..3
            // directly.
            if (keyCode == 21 || keyCode == KEY_STAR) {
                screenState = 80;
                if (savedSound == 5 || savedSound == 6 || savedSound == 12 || savedSound == 15) {
                    pendingSound = savedSound;
                }
            } else if (keyCode == 1) {
                // Up moves the cursor back, wrapping from 0 to 3.
                menuCursor = cycleValue(menuCursor, 1, 0, 3, true);
            } else if (keyCode == 6) {
                menuCursor = cycleValue(menuCursor, 1, 0, 3, false);
            } else if (keyCode == 20) {

                if (menuCursor == 0) {
                    screenState = 80;
                    if (savedSound == 5 || savedSound == 6 || savedSound == 12 || savedSound == 15) {
                        pendingSound = savedSound;
                    }
                } else if (menuCursor == 1) {
                    pendingState = 92;
                } else if (menuCursor == 2) {
                    changePending = true;
                    pendingState = 20;
                } else if (menuCursor == 3) {
                    // Quit: the MIDlet is destroyed and the platform is notified.
                    midlet.destroyApp(false);
                    midlet.notifyDestroyed();
                }
            } else if (keyCode == KEY_NUM1) {
                screenState = 80;
                if (savedSound == 5 || savedSound == 6 || savedSound == 12 || savedSound == 15) {
                    pendingSound = savedSound;
                }
            } else if (keyCode == KEY_NUM2) {
                pendingState = 92;
            } else if (keyCode == KEY_NUM3) {
                changePending = true;
                pendingState = 20;
            } else if (keyCode == KEY_NUM4) {
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
            }

        } else if (screenState == 91) {
            if (keyCode == 22 || keyCode == KEY_POUND) {
                screenState = 80;
                if (savedSound == 5 || savedSound == 6 || savedSound == 12 || savedSound == 15) {
                    pendingSound = savedSound;
                }
            }
        } else if (screenState == 92) {

            pendingState = 90;

        }
    }

    /**
     * Steps value by step and wraps only at the boundary: going forward, max becomes min; in
     * reverse, min becomes max. Example: cycleValue(0, 1, 0, 3, true) gives 3, and cycleValue(999,
     * 1, 0, 999, false) gives 0.
     */
    static final int cycleValue(int value, int step, int min, int max, boolean reverse) {
        int result;
        if (!reverse) {
            if (value < max) {
                result = value + step;
            } else {
                result = min;
            }
        } else if (value > min) {
            result = value - step;
        } else {
            result = max;
        }
        return result;
    }

    /**
     * Adds amount to the time gauge and clamps it to 0..108; resetGame relies on the clamp to fill
     * it with 108.
     */
    static final void addTimeBonus(int amount) {
        timeBar = timeBar + amount;
        if (timeBar < 0) {
            timeBar = 0;
        } else if (timeBar > 108) {
            timeBar = 108;
        }
    }

    /**
     * Same clamp for energy; a loss larger than what remains just empties the gauge.
     */
    static final void addEnergy(int amount) {
        energy = energy + amount;
        if (energy < 0) {
            energy = 0;
        } else if (energy > 108) {
            energy = 108;
        }
    }

    final void loadText(String resource) {
        try {
            // UTF-16LE 텍스트: 첫 줄은 줄 수, 이후 CRLF 단위로 한 줄씩
            InputStream inputStream = getClass().getResourceAsStream(resource);
            // Only what one read of up to 1000 bytes returns is parsed.
            byte[] buffer = new byte[1000];
            int bytesRead = inputStream.read(buffer);
            inputStream.close();
            // Parsing starts after the first two bytes. Each line runs from lineStart up to the CR
            // of the next CRLF pair, and a final line without a trailing CRLF is not stored.
            int lineStart = 2;
            int lineIndex = 0;
            textLines = null;
            // Stopping 3 bytes early keeps buffer[i + 3] inside the data read.
            int limit = bytesRead - 3;
            for (int i = 0; i < limit; i++) {
                if (buffer[i] == 0x0D && buffer[i + 1] == 0x00 && buffer[i + 2] == 0x0A && buffer[i + 3] == 0x00) {
                    // The count is one byte short of the line, but readUtf16 reads whole pairs
                    // while below offset + count, so the last character is still read. Example: a
                    // two-character line at bytes 2..5 gives count 3 and reads the pairs at 2 and
                    // 4.
                    int length = i - lineStart - 1;
                    if (lineIndex == 0) {
                        // The first line holds the line count and sizes textLines; later lines
                        // fill it in order.
                        textLines = new String[Integer.parseInt(readUtf16(buffer, lineStart, length))];
                    } else {
                        textLines[lineIndex - 1] = readUtf16(buffer, lineStart, length);
                    }
                    lineIndex++;
                    lineStart = i + 4;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes little-endian 16-bit units: each pair becomes low + high * 256, with both bytes
     * taken as unsigned. When decoding begins at offset 0 the first unit is dropped, because only
     * then is idx 2 after a pair; loadText always starts later.
     */
    public static String readUtf16(byte[] data, int offset, int count) {
        StringBuffer sb = new StringBuffer();
        int idx = offset;
        while (idx < offset + count) {
            int low = data[idx++];
            if (low < 0) {
                low = low + 256;
            }
            int high = data[idx++];
            if (high < 0) {
                high = high + 256;
            }
            char ch = (char) (low + (high << 8));
            if (idx == 2) {
                continue;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Writes one slash-separated record. The store is opened, deleted and reopened so it holds
     * only this record. Mode 0 writes sleepMs, soundLevel and a 0 or 1 music flag, mode 1 the
     * run's column, moves, difficulty, energy, time and star level, and mode 2 the five ranking
     * strings. Every field ends with a slash, which loadData needs to find it; mode 1 might write
     * 3/42/2/80/55/1/. Failures are ignored.
     */
    static final void saveData(int mode, String storeName) {
        try {
            RecordStore.openRecordStore(storeName, true).closeRecordStore();
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            StringBuffer buffer = new StringBuffer();
            String separator = "/";
            if (mode == 0) {
                buffer.append(sleepMs);
                buffer.append(separator);
                buffer.append(soundLevel);
                buffer.append(separator);
                if (musicOn) {
                    buffer.append(1);
                } else {
                    buffer.append(0);
                }
                buffer.append(separator);
            } else if (mode == 1) {
                buffer.append(playerCol);
                buffer.append(separator);
                buffer.append(moves);
                buffer.append(separator);
                buffer.append(difficulty);
                buffer.append(separator);
                buffer.append(energy);
                buffer.append(separator);
                buffer.append(timeBar);
                buffer.append(separator);
                buffer.append(powerLevel);
                buffer.append(separator);
            } else if (mode == 2) {
                buffer.append(textLines[0]);
                buffer.append(separator);
                buffer.append(textLines[1]);
                buffer.append(separator);
                buffer.append(textLines[2]);
                buffer.append(separator);
                buffer.append(textLines[3]);
                buffer.append(separator);
                buffer.append(textLines[4]);
                buffer.append(separator);
            }
            byte[] recordData = buffer.toString().getBytes();
            recordStore.addRecord(recordData, 0, recordData.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the newest record of a store back into the fields, in the order saveData wrote them.
     * Mode 0 falls back to soundLevel 2, sleepMs 30 and music on when the store is empty. Mode 1
     * resets the run, then restores it or rolls a fresh board. Mode 2 overwrites the first five
     * textLines, which must already exist.
     */
    public void loadData(int mode, String storeName) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            String separator = "/";
            if (mode == 0) {
                if (recordStore.getNumRecords() != 0) {
                    // The newest record is the one before getNextRecordID; saveData keeps only
                    // one.
                    String savedData = new String(recordStore.getRecord(recordStore.getNextRecordID() - 1));
                    recordStore.closeRecordStore();
                    recordStore = null;

                    int cursor = 0;
                    int nextPos = savedData.indexOf(separator, cursor);
                    sleepMs = Integer.parseInt(savedData.substring(cursor, nextPos));
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    soundLevel = Byte.parseByte(savedData.substring(cursor, nextPos));
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    int musicFlag = Integer.parseInt(savedData.substring(cursor, nextPos));
                    if (musicFlag == 0) {
                        musicOn = false;
                    } else {
                        musicOn = true;
                    }
                } else {
                    soundLevel = 2;
                    sleepMs = 30;
                    musicOn = true;
                }
            } else if (mode == 1) {
                resetGame();
                if (recordStore.getNumRecords() != 0) {
                    String savedData = new String(recordStore.getRecord(recordStore.getNextRecordID() - 1));
                    recordStore.closeRecordStore();
                    recordStore = null;

                    int cursor = 0;
                    int nextPos = savedData.indexOf(separator, cursor);
                    playerCol = Integer.parseInt(savedData.substring(cursor, nextPos));
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    moves = Integer.parseInt(savedData.substring(cursor, nextPos));
                    // The saved moves also become maxMoves for the ranking.
                    maxMoves = moves;
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    difficulty = Byte.parseByte(savedData.substring(cursor, nextPos));
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    energy = Integer.parseInt(savedData.substring(cursor, nextPos));
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    timeBar = Integer.parseInt(savedData.substring(cursor, nextPos));
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    powerLevel = Byte.parseByte(savedData.substring(cursor, nextPos));

                    // The board itself is not stored. The player resumes on row 10 of a newly
                    // rolled ring, with the fall limit ten below the saved moves.
                    playerRow = 10;
                    scrollThreshold = moves - 10;
                    initBoard(21);
                } else {
                    initBoard(11);
                }
            } else if (mode == 2) {
                if (recordStore.getNumRecords() != 0) {
                    String savedData = new String(recordStore.getRecord(recordStore.getNextRecordID() - 1));
                    recordStore.closeRecordStore();
                    recordStore = null;

                    int cursor = 0;
                    int nextPos = savedData.indexOf(separator, cursor);
                    textLines[0] = savedData.substring(cursor, nextPos);
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    textLines[1] = savedData.substring(cursor, nextPos);
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    textLines[2] = savedData.substring(cursor, nextPos);
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    textLines[3] = savedData.substring(cursor, nextPos);
                    cursor = nextPos + 1;

                    nextPos = savedData.indexOf(separator, cursor);
                    textLines[4] = savedData.substring(cursor, nextPos);
                }
            }
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("restroe ex");
        }
    }

    /**
     * Chance that a waiting tile activates on one even-frame draw. It never does with charge 1 or
     * at difficulty 0 and 1; otherwise the chance is 6, 9, 12, 15, 19 and 29 percent for
     * difficulties 2..7, and 39 percent above that.
     */
    static boolean rollChance() {

        int ranNum = randomRange(1, 100);
        if (chargeType == 1) {
            return false;
        } else {
            if (difficulty == 0) {
                return false;
            } else if (difficulty == 1) {
                return false;
            } else if (difficulty == 2) {
                if (ranNum < 7) {
                    return true;
                }
            } else if (difficulty == 3) {
                if (ranNum < 10) {
                    return true;
                }
            } else if (difficulty == 4) {
                if (ranNum < 13) {
                    return true;
                }
            } else if (difficulty == 5) {
                if (ranNum < 16) {
                    return true;
                }
            } else if (difficulty == 6) {
                if (ranNum < 20) {
                    return true;
                }
            } else if (difficulty == 7) {
                if (ranNum < 30) {
                    return true;
                }
            } else {
                if (ranNum < 40) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rolls 1..100 and maps ranges to a cell value for the current difficulty; rolls in no listed
     * range give a plain tile 20. Difficulty 0 gives 7% blocks, 10% bonus blocks and plain tiles
     * otherwise. Tiles 21, 23 and 25 appear from difficulty 1, holes from 2 (5%), facing tiles 7
     * and 9 from 3, and key tiles 3..6 from 4. Outside 0..8 the raw roll is returned.
     */
    static int rollCellType() {
        int rolld = randomRange(1, 100);

        if (difficulty == 0) {
            if (rolld >= 1 && rolld < 8) {
                return 0;
            } else if (rolld >= 8 && rolld < 18) {
                return 11;
            } else {
                return 20;
            }
        } else if (difficulty == 1) {
            // Example at difficulty 1: a roll of 9 matches no range and gives 20, and a roll of 30
            // gives 23.
            if (rolld >= 1 && rolld < 5) {
                return 0;
            } else if (rolld >= 5 && rolld < 8) {
                return 2;
            } else if (rolld >= 10 && rolld < 26) {
                return 21;
            } else if (rolld >= 26 && rolld < 40) {
                return 23;
            } else if (rolld >= 40 && rolld < 56) {
                return 25;
            } else {
                return 20;
            }
        } else if (difficulty == 2) {
            if (rolld >= 1 && rolld < 5) {
                return 0;
            } else if (rolld >= 5 && rolld < 9) {
                return 2;
            } else if (rolld >= 11 && rolld < 21) {
                return 11;
            } else if (rolld >= 21 && rolld < 36) {
                return 21;
            } else if (rolld >= 36 && rolld < 50) {
                return 23;
            } else if (rolld >= 50 && rolld < 65) {
                return 25;
            } else if (rolld >= 65 && rolld < 70) {
                return -1;
            } else {
                return 20;
            }
        } else if (difficulty == 3) {
            if (rolld >= 1 && rolld < 5) {
                return 0;
            } else if (rolld >= 5 && rolld < 9) {
                return 2;
            } else if (rolld >= 11 && rolld < 21) {
                return 11;
            } else if (rolld >= 21 && rolld < 36) {
                return 21;
            } else if (rolld >= 36 && rolld < 50) {
                return 23;
            } else if (rolld >= 50 && rolld < 65) {
                return 25;
            } else if (rolld >= 65 && rolld < 70) {
                return -1;
            } else if (rolld >= 70 && rolld < 75) {
                return 7;
            } else if (rolld >= 75 && rolld < 80) {
                return 9;
            } else {
                return 20;
            }
        } else if (difficulty == 4) {
            if (rolld >= 1 && rolld < 5) {
                return 0;
            } else if (rolld >= 5 && rolld < 9) {
                return 2;
            } else if (rolld >= 11 && rolld < 21) {
                return 11;
            } else if (rolld >= 21 && rolld < 36) {
                return 21;
            } else if (rolld >= 36 && rolld < 50) {
                return 23;
            } else if (rolld >= 50 && rolld < 65) {
                return 25;
            } else if (rolld >= 65 && rolld < 70) {
                return -1;
            } else if (rolld >= 70 && rolld < 75) {
                return 7;
            } else if (rolld >= 75 && rolld < 80) {
                return 9;
            } else if (rolld >= 80 && rolld < 83) {
                return 3;
            } else if (rolld >= 83 && rolld < 86) {
                return 4;
            } else if (rolld >= 86 && rolld < 89) {
                return 5;
            } else if (rolld >= 89 && rolld < 92) {
                return 6;
            } else {
                return 20;
            }
        } else if (difficulty == 5) {
            if (rolld >= 1 && rolld < 5) {
                return 0;
            } else if (rolld >= 5 && rolld < 9) {
                return 2;
            } else if (rolld >= 11 && rolld < 21) {
                return 11;
            } else if (rolld >= 21 && rolld < 36) {
                return 21;
            } else if (rolld >= 36 && rolld < 50) {
                return 23;
            } else if (rolld >= 50 && rolld < 65) {
                return 25;
            } else if (rolld >= 65 && rolld < 70) {
                return -1;
            } else if (rolld >= 70 && rolld < 75) {
                return 7;
            } else if (rolld >= 75 && rolld < 80) {
                return 9;
            } else if (rolld >= 80 && rolld < 83) {
                return 3;
            } else if (rolld >= 83 && rolld < 86) {
                return 4;
            } else if (rolld >= 86 && rolld < 89) {
                return 5;
            } else if (rolld >= 89 && rolld < 92) {
                return 6;
            } else {
                return 20;
            }
        } else if (difficulty == 6) {
            if (rolld >= 1 && rolld < 5) {
                return 0;
            } else if (rolld >= 5 && rolld < 9) {
                return 2;
            } else if (rolld >= 11 && rolld < 16) {
                return 11;
            } else if (rolld >= 16 && rolld < 31) {
                return 21;
            } else if (rolld >= 31 && rolld < 46) {
                return 23;
            } else if (rolld >= 46 && rolld < 61) {
                return 25;
            } else if (rolld >= 61 && rolld < 66) {
                return -1;
            } else if (rolld >= 66 && rolld < 71) {
                return 7;
            } else if (rolld >= 71 && rolld < 76) {
                return 9;
            } else if (rolld >= 76 && rolld < 81) {
                return 3;
            } else if (rolld >= 81 && rolld < 86) {
                return 4;
            } else if (rolld >= 86 && rolld < 91) {
                return 5;
            } else if (rolld >= 91 && rolld < 96) {
                return 6;
            } else {
                return 20;
            }
        } else if (difficulty == 7) {
            if (rolld >= 1 && rolld < 5) {
                return 0;
            } else if (rolld >= 5 && rolld < 8) {
                return 2;
            } else if (rolld >= 11 && rolld < 16) {
                return 11;
            } else if (rolld >= 16 && rolld < 31) {
                return 21;
            } else if (rolld >= 31 && rolld < 46) {
                return 23;
            } else if (rolld >= 46 && rolld < 61) {
                return 25;
            } else if (rolld >= 61 && rolld < 66) {
                return -1;
            } else if (rolld >= 66 && rolld < 73) {
                return 7;
            } else if (rolld >= 73 && rolld < 81) {
                return 9;
            } else if (rolld >= 81 && rolld < 86) {
                return 3;
            } else if (rolld >= 86 && rolld < 91) {
                return 4;
            } else if (rolld >= 91 && rolld < 96) {
                return 5;
            } else if (rolld >= 96 && rolld < 101) {
                return 6;
            } else {
                return 20;
            }
        } else if (difficulty == 8) {
            if (rolld >= 1 && rolld < 5) {
                return 0;
            } else if (rolld >= 5 && rolld < 8) {
                return 2;
            } else if (rolld >= 11 && rolld < 16) {
                return 11;
            } else if (rolld >= 16 && rolld < 31) {
                return 21;
            } else if (rolld >= 31 && rolld < 46) {
                return 23;
            } else if (rolld >= 46 && rolld < 61) {
                return 25;
            } else if (rolld >= 61 && rolld < 66) {
                return -1;
            } else if (rolld >= 66 && rolld < 73) {
                return 7;
            } else if (rolld >= 73 && rolld < 81) {
                return 9;
            } else if (rolld >= 81 && rolld < 86) {
                return 3;
            } else if (rolld >= 86 && rolld < 91) {
                return 4;
            } else if (rolld >= 91 && rolld < 96) {
                return 5;
            } else if (rolld >= 96 && rolld < 101) {
                return 6;
            } else {
                return 20;
            }
        } else {
            return rolld;
        }
    }

    /**
     * Upper end of the tile activation cycle: 13 below difficulty 5 and 17 from 5, so active
     * phases last 8 or 12 draws.
     */
    static final int getTickAdvance() {
        return difficulty < 5 ? 13 : 17;
    }

    /**
     * Rolls the reward for a bonus block: 0..4 are items and 5..7 are bonus charges 0..2. Rolls in
     * no listed range return 0. Example at difficulty 0 or 1: 1..60 gives item 0, 61..74 item 4,
     * 75..84 charge 0, and 85..100 item 0 again.
     */
    static final byte rollBonus() {
        byte result = 0;
        int rolld = randomRange(1, 100);

        if (difficulty == 0 || difficulty == 1) {
            if (rolld >= 1 && rolld < 61) {
                return 0;
            } else if (rolld >= 61 && rolld < 75) {
                return 4;
            } else if (rolld >= 75 && rolld < 85) {
                return 5;
            }
        } else if (difficulty == 2) {
            if (rolld >= 1 && rolld < 40) {
                return 0;
            } else if (rolld >= 40 && rolld < 46) {
                return 1;
            } else if (rolld >= 46 && rolld < 51) {
                return 2;
            } else if (rolld >= 51 && rolld < 56) {
                return 3;
            } else if (rolld >= 56 && rolld < 71) {
                return 4;
            } else if (rolld >= 71 && rolld < 81) {
                return 5;
            } else if (rolld >= 81 && rolld < 91) {
                return 6;
            } else if (rolld >= 91 && rolld < 101) {
                return 7;
            }
        } else if (difficulty == 3) {
            if (rolld >= 1 && rolld < 40) {
                return 0;
            } else if (rolld >= 40 && rolld < 46) {
                return 1;
            } else if (rolld >= 46 && rolld < 51) {
                return 2;
            } else if (rolld >= 51 && rolld < 56) {
                return 3;
            } else if (rolld >= 56 && rolld < 66) {
                return 4;
            } else if (rolld >= 66 && rolld < 76) {
                return 5;
            } else if (rolld >= 76 && rolld < 86) {
                return 6;
            } else if (rolld >= 86 && rolld < 96) {
                return 7;
            }
        } else if (difficulty == 4) {
            if (rolld >= 1 && rolld < 36) {
                return 0;
            } else if (rolld >= 36 && rolld < 41) {
                return 1;
            } else if (rolld >= 41 && rolld < 46) {
                return 2;
            } else if (rolld >= 46 && rolld < 51) {
                return 3;
            } else if (rolld >= 51 && rolld < 61) {
                return 4;
            } else if (rolld >= 61 && rolld < 71) {
                return 5;
            } else if (rolld >= 71 && rolld < 81) {
                return 6;
            } else if (rolld >= 81 && rolld < 91) {
                return 7;
            }
        } else if (difficulty == 5) {
            if (rolld >= 1 && rolld < 30) {
                return 0;
            } else if (rolld >= 30 && rolld < 38) {
                return 1;
            } else if (rolld >= 38 && rolld < 46) {
                return 2;
            } else if (rolld >= 46 && rolld < 54) {
                return 3;
            } else if (rolld >= 54 && rolld < 64) {
                return 4;
            } else if (rolld >= 64 && rolld < 70) {
                return 5;
            } else if (rolld >= 70 && rolld < 80) {
                return 6;
            } else if (rolld >= 80 && rolld < 95) {
                return 7;
            }
        } else if (difficulty == 6) {
            if (rolld >= 1 && rolld < 30) {
                return 0;
            } else if (rolld >= 30 && rolld < 38) {
                return 1;
            } else if (rolld >= 38 && rolld < 46) {
                return 2;
            } else if (rolld >= 46 && rolld < 54) {
                return 3;
            } else if (rolld >= 54 && rolld < 60) {
                return 4;
            } else if (rolld >= 60 && rolld < 65) {
                return 5;
            } else if (rolld >= 65 && rolld < 75) {
                return 6;
            } else if (rolld >= 75 && rolld < 90) {
                return 7;
            }
        } else if (difficulty == 7) {
            if (rolld >= 1 && rolld < 30) {
                return 0;
            } else if (rolld >= 30 && rolld < 38) {
                return 1;
            } else if (rolld >= 38 && rolld < 46) {
                return 2;
            } else if (rolld >= 46 && rolld < 54) {
                return 3;
            } else if (rolld >= 54 && rolld < 60) {
                return 4;
            } else if (rolld >= 60 && rolld < 65) {
                return 5;
            } else if (rolld >= 65 && rolld < 75) {
                return 6;
            } else if (rolld >= 75 && rolld < 90) {
                return 7;
            }
        } else if (difficulty == 8) {
            if (rolld >= 1 && rolld < 30) {
                return 0;
            } else if (rolld >= 30 && rolld < 38) {
                return 1;
            } else if (rolld >= 38 && rolld < 46) {
                return 2;
            } else if (rolld >= 46 && rolld < 54) {
                return 3;
            } else if (rolld >= 54 && rolld < 64) {
                return 4;
            } else if (rolld >= 64 && rolld < 70) {
                return 5;
            } else if (rolld >= 70 && rolld < 80) {
                return 6;
            } else if (rolld >= 80 && rolld < 90) {
                return 7;
            }
        }
        return result;
    }
}
