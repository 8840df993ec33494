/*
 * Tests GameScreen's rules by setting its static fields and calling its methods directly from the
 * test thread. Most tests build a state with land, slide, step or endOfStep, make one call to
 * movePlayer or tickMovement, and assert on the fields it leaves. land resets the game, seeds row
 * 11, column 3 and lands a forward step from row 10. The slide and combo tests go on from the
 * state land leaves. The fields are static and shared with the running canvas, so each helper sets
 * the fields its call reads right before making it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the jobs, called directly while the running MIDlet waits on the about screen,
 * whose frames touch none of the play state.
 */
public class GameRulesTest {
    /**
     * The running canvas from Phone.menu; its instance methods, such as resetGame, loadText and
     * loadData, are called on it.
     */
    static GameScreen game;

    /**
     * Runs once for the class, before any test, so every test below starts with the MIDlet already
     * on screen 60.
     */
    @BeforeClass
    public static void park() {
        game = Phone.menu();
        Phone.press('6');
        Phone.screen(60);
    }

    /** A fresh run on row 10, then a forward step (direction 1) lands on the cell set ahead. */
    static void land(int cell, int key, boolean mirrored, int charge) {
        // resetGame and initBoard run before the seeded cell is written, so neither can overwrite
        // [11][3].
        game.resetGame();
        game.initBoard(21);
        GameScreen.playerRow = 10;
        // moves starts equal to playerRow, so the 11 asserted after the call shows exactly one
        // forward move.
        GameScreen.moves = 10;
        GameScreen.scoreAtStart = 10;
        GameScreen.board[11][3] = (byte) cell;
        GameScreen.mirrored = mirrored;
        GameScreen.chargeType = (byte) charge;
        // The key to check is latched directly, so the landing sees only this case's key.
        GameScreen.lastKey = 0;
        GameScreen.latchedKey = key;
        GameScreen.moveDirection = 1;
        // turnActive marks a step in progress; the landing in movePlayer clears it, as the
        // assertFalse below checks.
        GameScreen.turnActive = true;
        GameScreen.movePlayer();
        // Row 10 is even, so a forward step keeps column 3 and lands on [11][3].
        assertEquals(11, GameScreen.moves);
        assertEquals(11, GameScreen.playerRow);
        assertEquals(3, GameScreen.playerCol);
        assertFalse(GameScreen.turnActive);
    }

    /**
     * A slide sets two fields together, sliding and a queued step (stepPending); a hold leaves
     * both false.
     */
    static void assertSlides(boolean slides) {
        assertEquals(slides, GameScreen.sliding);
        assertEquals(slides, GameScreen.stepPending);
    }

    @Test
    public void holesAndCrumblingCellsStartASlide() {
        // Cell -1 (a hole) and cell 30 (a crumbling cell) make the player slide; cell 20 holds.
        land(-1, 0, false, -1);
        assertSlides(true);
        land(30, 0, false, -1);
        assertSlides(true);
        land(20, 0, false, -1);
        assertSlides(false);
        // The forward landing leaves difficulty at 1.
        assertEquals(1, GameScreen.difficulty);
    }

    @Test
    public void keyTilesNeedTheirKeyLatchedUnlessChargeZero() {
        // Each pair is a tile and the latched key that holds on it: tile 3 needs 6, tile 4 needs
        // 1, tile 5 needs 2 and tile 6 needs 5.
        int[][] tileAndKey = {{3, 6}, {4, 1}, {5, 2}, {6, 5}};
        for (int[] pair : tileAndKey) {
            land(pair[0], pair[1], false, -1);
            assertSlides(false);
            // A wrong key: 1 for tile 3 and 6 for the others, and neither matches its tile's key,
            // so each of these landings slides.
            land(pair[0], pair[0] == 3 ? 1 : 6, false, -1);
            assertSlides(true);
        }
        // -100 is a press made too early in the step.
        land(3, -100, false, -1);
        assertSlides(true);
        // With chargeType 0, tile 3 holds even though no key is latched.
        land(3, 0, false, 0);
        assertSlides(false);
    }

    @Test
    public void facingTilesHoldOnlyTheirFacing() {
        // Tile 7 holds only when the player is not mirrored, and tile 9 holds only when mirrored;
        // the last case shows charge 0 holding tile 9 unmirrored.
        land(7, 0, false, -1);
        assertSlides(false);
        land(7, 0, true, -1);
        assertSlides(true);
        land(9, 0, true, -1);
        assertSlides(false);
        land(9, 0, false, -1);
        assertSlides(true);
        land(9, 0, false, 0);
        assertSlides(false);
    }

    @Test
    public void bonusBlockGivesAnItemOrACharge() {
        boolean item = false, charge = false;
        // The bonus roll is random, so 200 landings are made and each outcome must appear at least
        // once.
        for (int i = 0; i < 200; i++) {
            land(11, 0, false, -1);
            assertSlides(false);
            assertEquals(0, GameScreen.idleTick);
            // actionType 1 gives an item from 0 to 4 and leaves chargeType and rollResult at -1;
            // any other roll must be actionType 2 with a charge.
            if (GameScreen.actionType == 1) {
                item = true;
                assertTrue(GameScreen.itemType >= 0 && GameScreen.itemType <= 4);
                assertEquals(-1, GameScreen.chargeType);
                assertEquals(-1, GameScreen.rollResult);
            } else {
                charge = true;
                assertEquals(2, GameScreen.actionType);
                // Difficulty 0 rolls charge 0 only.
                assertEquals(0, GameScreen.chargeType);
            }
        }
        assertTrue(item && charge);
    }

    @Test
    public void starTileStartsTheSequenceBelowLevelThree() {
        // After resetGame, tile 2 starts the star sequence, which shows as actionType 3.
        land(2, 0, false, -1);
        assertSlides(false);
        assertEquals(3, GameScreen.actionType);
        // The next step forward, from an odd row, lands one column right.
        GameScreen.powerLevel = 3;
        // Row 11 is odd, so the forward step lands one column right, on [12][4].
        GameScreen.board[12][4] = 2;
        // Set again, as land does, so that movePlayer runs a landing.
        GameScreen.turnActive = true;
        GameScreen.movePlayer();
        assertEquals(2, GameScreen.cellType);
        assertEquals(-1, GameScreen.actionType);
    }

    @Test
    public void slidesGoTwoRowsBackUntilSelectStopsThemOnABlock() {
        // Starts from a hole landing on row 11, with a slide queued.
        land(-1, 0, false, -1);
        GameScreen.board[9][3] = 20;
        GameScreen.board[7][3] = 0;
        // With no key latched, the landing goes two rows back, from 11 to 9, and the slide goes
        // on.
        slide(0);
        assertEquals(9, GameScreen.moves);
        assertEquals(9, GameScreen.playerRow);
        assertSlides(true);
        // Going back clears the row ten behind the landing row on the 21-row ring: 9 - 10 = -1
        // wraps to 20.
        for (int col = 0; col < 6; col++) {
            assertEquals(-1, GameScreen.board[20][col]);
        }
        // Latching 20 during the landing on row 7 ends the slide there and sets actionType 0.
        slide(20);
        assertEquals(7, GameScreen.moves);
        assertFalse(GameScreen.sliding);
        assertEquals(0, GameScreen.actionType);
    }

    /** One slide landing, with the key latched during it. */
    static void slide(int key) {
        // Pose 32 is one of the standing poses (32 to 37), and the frame is reset to 0 for each
        // landing.
        GameScreen.pose = 32;
        GameScreen.frameIndex = 0;
        GameScreen.latchedKey = key;
        GameScreen.turnActive = true;
        GameScreen.movePlayer();
    }

    @Test
    public void aStepStartsOnlyFromAStandingPose() {
        game.resetGame();
        // Pose 0 is not a standing pose, so the call only moves the frame from 1 to 2, starts no
        // step and drops the queued one.
        step(0, false, 1);
        assertEquals(0, GameScreen.pose);
        assertEquals(2, GameScreen.frameIndex);
        assertFalse(GameScreen.turnActive);
        assertFalse(GameScreen.stepPending);

        // From standing pose 32 the queued step starts: pose 2, direction 1, frame 0 and
        // turnActive set.
        step(32, false, 2);
        assertEquals(2, GameScreen.pose);
        assertEquals(1, GameScreen.moveDirection);
        assertTrue(GameScreen.turnActive);
        assertEquals(0, GameScreen.frameIndex);
        // The mirrored standing pose 33 steps the other way, to pose 14 with direction 2.
        step(33, true, 2);
        assertEquals(14, GameScreen.pose);
        assertEquals(2, GameScreen.moveDirection);
        // From a turn pose the step is fast.
        step(36, false, 2);
        assertEquals(18, GameScreen.pose);
        assertEquals(GameScreen.fastSpeed, GameScreen.tickLimit);
    }

    /**
     * With tickLimit 1 and tickCounter 0, the single tickMovement call advances one frame, with a
     * step queued.
     */
    static void step(int pose, boolean mirrored, int frame) {
        GameScreen.pose = (byte) pose;
        GameScreen.mirrored = mirrored;
        GameScreen.frameIndex = (byte) frame;
        GameScreen.tickLimit = 1;
        GameScreen.tickCounter = 0;
        GameScreen.stepPending = true;
        GameScreen.tickMovement();
    }

    @Test
    public void stepsThatEndOnAnOddPoseTurnAndFastOnesMakeCombos() {
        game.resetGame();
        // Odd poses 1, 5 and 9 end on turn pose 36 or 37, and 5 and 9 flip the facing. Even pose 2
        // ends standing on 32. Pose 17 ends on 36 with bumped set, which the next landing counts.
        assertEquals(36, endOfStep(1, false));
        assertTrue(GameScreen.pressedTurn);
        assertFalse(GameScreen.mirrored);
        assertEquals(37, endOfStep(5, false));
        assertTrue(GameScreen.mirrored);
        assertEquals(36, endOfStep(9, true));
        assertFalse(GameScreen.mirrored);
        assertEquals(32, endOfStep(2, false));
        assertFalse(GameScreen.bumped);
        assertEquals(36, endOfStep(17, false));
        assertTrue(GameScreen.bumped);

        // The landing after it counts a combo and gives 1 energy; a slide breaks the count.
        land(20, 0, false, -1);
        // Energy starts at 50, so the combo's extra point shows as 51.
        GameScreen.energy = 50;
        GameScreen.bumped = true;
        // land leaves the player on odd row 11, so the forward step lands on [12][4], set to a
        // holding cell.
        GameScreen.board[12][4] = 20;
        GameScreen.turnActive = true;
        GameScreen.movePlayer();
        assertEquals(1, GameScreen.bubbleCount);
        assertEquals(51, GameScreen.energy);
        GameScreen.bumped = true;
        // From even row 12 the next step keeps column 4 and lands on a hole at [13][4], which
        // resets bubbleCount.
        GameScreen.board[13][4] = -1;
        GameScreen.turnActive = true;
        GameScreen.movePlayer();
        assertEquals(0, GameScreen.bubbleCount);
    }

    /** Runs the last frame of a step pose and returns the pose that follows. */
    static int endOfStep(int pose, boolean mirrored) {
        GameScreen.pose = (byte) pose;
        GameScreen.mirrored = mirrored;
        // Picks the last frame of the pose's frameTable row, found through normalizedPose, so one
        // tick wraps to frame 0 and picks the next pose.
        GameScreen.frameIndex = (byte) (GameScreen.frameTable[GameScreen.normalizedPose()].length - 1);
        GameScreen.tickLimit = 1;
        GameScreen.tickCounter = 0;
        // No step is queued, so the next pose comes only from how this one ends.
        GameScreen.stepPending = false;
        GameScreen.tickMovement();
        assertEquals(0, GameScreen.frameIndex);
        return GameScreen.pose;
    }

    @Test
    public void wrapIndexAndCycleValueAtTheirEdges() {
        // After initBoard(11), wrapIndex wraps over rows 0 to 20: 19 + 3 = 22 gives 1, and 1 - 10
        // = -9 gives 12.
        game.initBoard(11);
        assertEquals(1, GameScreen.wrapIndex(19, 3));
        assertEquals(0, GameScreen.wrapIndex(20, 1));
        assertEquals(20, GameScreen.wrapIndex(0, -1));
        assertEquals(12, GameScreen.wrapIndex(1, -10));
        assertEquals(5, GameScreen.wrapIndex(5, 0));
        // cycleValue steps by 1 between 0 and 3 and wraps at both ends: up from 3 gives 0, and
        // with the flag true, down from 0 gives 3.
        assertEquals(0, GameScreen.cycleValue(3, 1, 0, 3, false));
        assertEquals(3, GameScreen.cycleValue(2, 1, 0, 3, false));
        assertEquals(3, GameScreen.cycleValue(0, 1, 0, 3, true));
        assertEquals(0, GameScreen.cycleValue(1, 1, 0, 3, true));
    }

    @Test
    public void loadTextReadsCountedCrLfLines() {
        game.loadText("/ran.txt");
        assertEquals(9, GameScreen.textLines.length);
        assertEquals("100", GameScreen.textLines[0]);
        // A last line without CR LF is not stored; an empty line is.
        game.loadText("/format.txt");
        // The last line, which is not stored, leaves the third slot of the array null.
        assertArrayEquals(new String[] {"ab", "", null}, GameScreen.textLines);
    }

    @Test
    public void recordsRoundTripInEachMode() throws Exception {
        // With "set" deleted, loadData falls back to sound 2 and sleep 30.
        Phone.deleteStore("set");
        game.loadData(0, "set");
        assertEquals(2, GameScreen.soundLevel);
        assertEquals(30, GameScreen.sleepMs);
        // Each field is saved, changed and then loaded back, so the asserts pass only if loadData
        // reads the store.
        GameScreen.sleepMs = 100;
        GameScreen.soundLevel = 0;
        GameScreen.musicOn = false;
        GameScreen.saveData(0, "set");
        GameScreen.sleepMs = 30;
        GameScreen.soundLevel = 2;
        GameScreen.musicOn = true;
        game.loadData(0, "set");
        assertEquals(100, GameScreen.sleepMs);
        assertEquals(0, GameScreen.soundLevel);
        assertFalse(GameScreen.musicOn);

        game.resetGame();
        GameScreen.playerCol = 5;
        GameScreen.moves = 130;
        GameScreen.difficulty = 4;
        GameScreen.energy = 7;
        GameScreen.timeBar = 99;
        GameScreen.powerLevel = 2;
        GameScreen.saveData(1, "play");
        // Mode 1 writes the six run fields as text, each followed by '/'.
        assertEquals("5/130/4/7/99/2/", Phone.record("play"));
        game.loadData(1, "play");
        assertEquals(5, GameScreen.playerCol);
        assertEquals(130, GameScreen.moves);
        assertEquals(4, GameScreen.difficulty);
        assertEquals(7, GameScreen.energy);
        assertEquals(99, GameScreen.timeBar);
        assertEquals(2, GameScreen.powerLevel);

        GameScreen.textLines = new String[] {"9", "8", "7", "6", "5", "a", "b", "c", "d"};
        GameScreen.saveData(2, "ran");
        GameScreen.textLines = new String[] {"0", "0", "0", "0", "0", "a", "b", "c", "d"};
        game.loadData(2, "ran");
        assertArrayEquals(new String[] {"9", "8", "7", "6", "5", "a", "b", "c", "d"}, GameScreen.textLines);
        // With the store deleted, loadData(2) leaves textLines[0] at "9" and writes no record.
        Phone.deleteStore("ran");
        game.loadData(2, "ran");
        assertEquals("9", GameScreen.textLines[0]);
        assertNull(Phone.record("ran"));
    }
}
