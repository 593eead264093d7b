/*
 * Drives classic games through the device. Each test saves a laid-out board with Games.resume,
 * then shoots or taps at screen points. It runs frames until a condition holds and reads the
 * game's private fields by reflection to check pops, falling bubbles, ball counts, level changes,
 * game over and the in-game menu. Board bubbles are the Object arrays that Games.at builds, while
 * the launcher ball and the next ball are given only by colour. Every timeout is counted in
 * seconds of the game's clock, since waitUntil advances frames rather than real time.
 */
package com.talmezo.bubbles;

import static com.talmezo.bubbles.Games.BLUE;
import static com.talmezo.bubbles.Games.ORANGE;
import static com.talmezo.bubbles.Games.TOP;
import static com.talmezo.bubbles.Games.at;
import static com.talmezo.bubbles.Games.get;
import static com.talmezo.bubbles.Games.onBoard;
import static com.talmezo.bubbles.Games.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.talmezo.bubbles.device.Device;
import com.talmezo.bubbles.objects.Bubble;
import com.talmezo.bubbles.objects.expParticle;
import com.talmezo.bubbles.screens.GameLoop;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Classic games on laid-out boards, played through the device: the launcher sits at x 240. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
  // Two touching bubbles in the top row, straight above the launcher
  private static final Object[] LEFT_BLUE = at(190.08f, TOP, BLUE, -1), RIGHT_BLUE = at(240f, TOP, BLUE, -1);

  /**
   * The bubble sits one row lower (45 below TOP) and to the left of LEFT_BLUE, so its only hold on
   * the board is that blue, and it drops once the blue pops.
   */
  private static Object[] hangingFromLeft(String colour, int special) {
    return at(160f, TOP - 45f, colour, special);
  }

  /**
   * Reads the private ballsLeft counter by reflection; the Integer cast unboxes it, so a missing
   * or non-integer field fails the test at once.
   */
  private static int balls(GameLoop game) {
    return (Integer) get(game, "ballsLeft");
  }

  @Test
  public void shotPopsThreeOfAColourAndWhatHungFromThemFallsAndGivesABallBack() {
    Device device = Games.toPlayerPrompt();
    // The blue launcher ball shot straight up joins the two top blues, making three of a colour,
    // while the orange below hangs only from the left blue.
    GameLoop game = Games.resume(device, 1, 10, BLUE, ORANGE, LEFT_BLUE, RIGHT_BLUE, hangingFromLeft(ORANGE, -1));
    // Three, not five: onBoard drops the launcher ball at y 104 and the next ball at y 74 because
    // both lie below its y 112 cut.
    assertEquals(3, onBoard(game, null));
    device.shoot(240, 300);
    // the orange next ball moves to the launcher: 10 left, or 9 when the new next ball came out
    // special, as the board left for it is empty
    waitUntil(device, 3, () -> (Boolean) get(game, "bubbleInPlace"));
    // Read only after the launcher is refilled, so the single extra ball awaited next can come
    // only from the falling orange.
    int balls = balls(game);
    waitUntil(device, 8, () -> balls(game) == balls + 1);
    assertEquals(0, onBoard(game, null));
    // lcsVisible turns true here because the pop and the fall leave the board with no bubble.
    assertTrue((Boolean) get(game, "lcsVisible"));

    // the three popped bubbles' sparks end faded out, none left drawn opaque and flipped
    waitUntil(device, 5, () -> (Integer) get(game, "ptdIndex") == 0);
    int faded = 0;
    for (expParticle sparks : (expParticle[]) get(game, "particlesInGame")) {
      // Skips empty slots and spark sets whose first lifeTime entry is still positive, so only
      // finished sets are checked and counted.
      if (sparks == null || ((float[]) get(sparks, "lifeTime"))[0] > 0) continue;
      for (Sprite spark : (Sprite[]) get(sparks, "object")) {
        // Each spark of a finished set must have alpha 0 (within 0.01) and a scale that is not
        // negative.
        assertEquals(0f, spark.getColor().a, 0.01f);
        assertTrue(spark.getScaleX() >= 0);
      }
      faded++;
    }
    // One finished spark set for each of the three popped blues.
    assertEquals(3, faded);
  }

  @Test
  public void twoOfAColourStick() {
    Device device = Games.toPlayerPrompt();
    // The launcher blue lands touching only the left blue, which gives two of a colour, below the
    // three needed, so all three bubbles stay.
    GameLoop game = Games.resume(device, 1, 10, BLUE, ORANGE, LEFT_BLUE, at(240f, TOP, ORANGE, -1));
    device.shoot(240, 300);
    device.waitSeconds(1);
    assertEquals(2, onBoard(game, BLUE));
    assertEquals(1, onBoard(game, ORANGE));
  }

  @Test
  public void bombPopsEveryNeighbourAndRainbowEachNeighbouringColourGroup() {
    Device device = Games.toPlayerPrompt();
    // Board, left to right: blues at 40 and 90, blue at 190.08, oranges at 240 and 400. The bomb
    // is in the launcher and the rainbow is next.
    GameLoop game = Games.resume(device, 1, 10, "BOMB", "RAINBOW",
        LEFT_BLUE, at(240f, TOP, ORANGE, -1), at(400f, TOP, ORANGE, -1), at(40f, TOP, BLUE, -1), at(90f, TOP, BLUE, -1));
    device.shoot(240, 300);
    device.waitSeconds(1);
    // The bomb aimed at x 240 takes the blue at 190.08 and the orange at 240, leaving the orange
    // at 400 and the blues at 40 and 90.
    assertEquals("the bomb's two neighbours popped", 1, onBoard(game, ORANGE));
    assertEquals(2, onBoard(game, BLUE));
    // the rainbow lands between the blue pair and the lone orange: the pair pops, the orange stays
    device.shoot(120, 300);
    waitUntil(device, 3, () -> onBoard(game, BLUE) == 0);
    assertEquals(1, onBoard(game, ORANGE));
  }

  // Each special hangs from the left blue and falls when the blues pop; the orange on the right
  // keeps the level going, so the next ball is orange and takes one of the ten balls.
  private static GameLoop dropSpecial(Device device, int special, Object[]... more) {
    // The first three slots are fixed: left blue, right blue, then the special orange hanging from
    // the left blue. Extra bubbles are copied in after them in the order given.
    Object[][] board = new Object[3 + more.length][];
    board[0] = LEFT_BLUE;
    board[1] = RIGHT_BLUE;
    board[2] = hangingFromLeft(ORANGE, special);
    System.arraycopy(more, 0, board, 3, more.length);
    GameLoop game = Games.resume(device, 1, 10, BLUE, ORANGE, board);
    // The launcher blue makes three blues with the top pair, so the pair pops and the special
    // orange falls.
    device.shoot(240, 300);
    return game;
  }

  @Test
  public void droppedExtraBallsSpecialGivesTwentyBalls() {
    Device device = Games.toPlayerPrompt();
    GameLoop game = dropSpecial(device, 0, at(400f, TOP, ORANGE, -1));
    // The orange next ball moves to the launcher and takes one of the ten balls, leaving 9;
    // special 0 falling then adds 20, so the count waits for 29.
    waitUntil(device, 8, () -> balls(game) == 9 + 20);
  }

  @Test
  public void droppedColourBombPopsEveryBubbleOfItsColour() {
    Device device = Games.toPlayerPrompt();
    // Special 1 clears every orange, including the one at 400. The blue at 350.08 touches only
    // that orange and not the popped pair, so it stays.
    GameLoop game = dropSpecial(device, 1, at(400f, TOP, ORANGE, -1), at(350.08f, TOP, BLUE, -1));
    waitUntil(device, 8, () -> onBoard(game, ORANGE) == 0);
    assertEquals("the other blue is left", 1, onBoard(game, BLUE));
  }

  @Test
  public void droppedChainsawMakesTheNextBallAChainsawThatCutsItsPath() {
    Device device = Games.toPlayerPrompt();
    // The blues at 40 on the top row and 65 one row down form a pair that only the chainsaw shot
    // can reach.
    GameLoop game = dropSpecial(device, 2, at(400f, TOP, ORANGE, -1),
        at(40f, TOP, BLUE, -1), at(65f, TOP - 45f, BLUE, -1));
    // The fallen special 2 turns the next ball's colour into CHAINSAW instead of a ball colour.
    waitUntil(device, 8, () -> "CHAINSAW".equals(((Bubble) get(game, "nBubble")).getColour()));
    // the orange in the launcher goes to the right; then the chainsaw cuts the two blues on the left
    device.shoot(440, 300);
    device.waitSeconds(1);
    // The orange shot to the right leaves both left blues in place, so the later drop to zero is
    // the chainsaw's doing.
    assertEquals(2, onBoard(game, BLUE));
    device.shoot(90, 100);
    waitUntil(device, 5, () -> onBoard(game, BLUE) == 0);
  }

  @Test
  public void clearedLevelLeadsToTheNextWithMoreColoursAndFiveMoreBalls() {
    Device device = Games.toPlayerPrompt();
    // The board has only the two top blues, so the first shot makes three and empties the board.
    GameLoop game = Games.resume(device, 1, 10, BLUE, ORANGE, LEFT_BLUE, RIGHT_BLUE);
    device.shoot(240, 300);
    waitUntil(device, 3, () -> (Boolean) get(game, "lcsVisible"));
    // 10 left, or 9 when the empty board's next ball came out special
    int balls = balls(game);
    // Tapping the middle of the screen leaves the level-cleared screen and starts level 2.
    device.tap(240, 400);
    waitUntil(device, 3, () -> (Integer) get(game, "level") == 2);
    // Level 2 plays with three colours, one more than the two laid out here.
    assertEquals(3, ((String[]) get(game, "colour")).length);
    assertEquals("Level 2", get(game, "text1"));
    // Level 2 gets a generated board of more than 30 bubbles, unlike the laid-out one.
    assertTrue(onBoard(game, null) > 30);
    // five more, one of them already the new level's next ball
    assertEquals(balls + 4, balls(game));
  }

  @Test
  public void gameIsOverWhenTheBallsRunOut() {
    Device device = Games.toPlayerPrompt();
    // Zero balls in store: only the orange launcher ball and the orange next ball are left to
    // shoot.
    GameLoop game = Games.resume(device, 1, 0, ORANGE, ORANGE, LEFT_BLUE, at(240f, TOP, ORANGE, -1));
    device.shoot(240, 300);
    device.waitSeconds(1);
    // After the first shot the next ball moves to the launcher, so the game goes on.
    assertFalse((Boolean) get(game, "gosVisible"));
    device.shoot(100, 300);
    // The second shot uses the last ball, and that ends the game.
    waitUntil(device, 3, () -> (Boolean) get(game, "gosVisible"));
  }

  @Test
  public void aGameSavedWithNoNextBallIsOverOnceItsLauncherBallIsShot() {
    Device device = Games.toPlayerPrompt();
    // A null next ball saves gi.nextBubble as false, so the launcher ball is the only ball left.
    GameLoop game = Games.resume(device, 1, 0, ORANGE, null, LEFT_BLUE);
    device.shoot(100, 300);
    waitUntil(device, 3, () -> (Boolean) get(game, "gosVisible"));
    // The left blue plus the shot orange: nothing pops, and game over leaves both on the board.
    assertEquals(2, onBoard(game, null));
  }

  @Test
  public void gameIsOverWhenABubbleReachesTheBottomLine() {
    Device device = Games.toPlayerPrompt();
    // An orange saved at y 170 is already past the bottom line, so the game ends within a second
    // without any shot.
    GameLoop low = Games.resume(device, 1, 10, BLUE, ORANGE, LEFT_BLUE, at(300f, 170f, ORANGE, -1));
    waitUntil(device, 1, () -> (Boolean) get(low, "gosVisible"));
  }

  @Test
  public void anAimBelowTheLauncherShootsNothing() {
    Device device = Games.toPlayerPrompt();
    GameLoop game = Games.resume(device, 1, 10, BLUE, ORANGE, LEFT_BLUE);
    // The aim point is lower on the screen than the launcher, so no ball leaves it.
    device.shoot(20, 760);
    device.waitSeconds(0.5);
    assertFalse((Boolean) get(game, "ballInAir"));
    // Only the laid-out left blue is on the board, because no ball has landed.
    assertEquals(1, onBoard(game, null));
  }

  @Test
  public void backKeyOpensTheInGameMenuWhoseTogglesChangeTheSettingsAndMusicAndTheTipButtonShowsTips() {
    Device device = Games.toPlayerPrompt();
    GameLoop game = Games.resume(device, 1, 10, BLUE, ORANGE, LEFT_BLUE);
    // The back key opens the in-game menu. The wait lets it appear before its buttons are tapped.
    device.key(android.view.KeyEvent.KEYCODE_BACK);
    device.waitSeconds(0.6);
    assertTrue((Boolean) get(game, "menuVisible"));
    // The four toggles sit in one row at y 500. After all four are tapped, sound, music,
    // background and vibration are all off.
    device.tap(70, 500);
    device.tap(190, 500);
    assertFalse(device.musicPlaying());
    device.tap(280, 500);
    device.tap(400, 500);
    assertFalse(Sounds.soundsOn);
    assertFalse(Sounds.musicOn);
    assertEquals(null, get(game, "bg"));
    assertFalse((Boolean) get(game, "vibraOn"));
    // A second tap on the toggle at x 190 turns the music back on.
    device.tap(190, 500);
    assertTrue(device.musicPlaying());
    // Closes the menu; the tip button at (420, 780) is tapped only after the menu is gone.
    device.tap(240, 700);
    waitUntil(device, 2, () -> !(Boolean) get(game, "menuVisible"));
    device.tap(420, 780);
    device.waitSeconds(0.3);
    assertTrue((Boolean) get(game, "tipScrollVisible"));
  }
}
