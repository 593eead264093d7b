/*
 * Covers settings, high scores, saving and resuming, and arcade mode through the device. A typical
 * test plays or lays out a game, records its board as strings, leaves with save and exit, resumes
 * from the menu and compares the two records. Other tests read the stored tables through a fresh
 * Scores instance. The arcade test also writes the private timeToClear field to force a quick end.
 */
package com.talmezo.bubbles;

import static com.talmezo.bubbles.Games.BLUE;
import static com.talmezo.bubbles.Games.ORANGE;
import static com.talmezo.bubbles.Games.TOP;
import static com.talmezo.bubbles.Games.at;
import static com.talmezo.bubbles.Games.bubbles;
import static com.talmezo.bubbles.Games.get;
import static com.talmezo.bubbles.Games.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talmezo.bubbles.device.Device;
import com.talmezo.bubbles.objects.Bubble;
import com.talmezo.bubbles.objects.Button;
import com.talmezo.bubbles.objects.Scroll;
import com.talmezo.bubbles.screens.ArcadeMode;
import com.talmezo.bubbles.screens.GameLoop;
import com.talmezo.bubbles.screens.MainMenu;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, high scores, saved and resumed games and arcade mode, through the device. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

  private static List<String> board(GameLoop game) {
    List<String> board = new ArrayList<>();
    // Each bubble becomes "x,y,colour,special", so a resumed game must restore exact positions,
    // colours and specials in the same order.
    for (Bubble b : bubbles(game)) board.add(b.getX() + "," + b.getY() + "," + b.getColour() + "," + b.getSpecial());
    return board;
  }

  private static void saveAndExit(Device device) {
    // The back key opens the in-game menu, and the tap at (240, 300) saves and returns to the main
    // menu.
    device.key(android.view.KeyEvent.KEYCODE_BACK);
    device.waitSeconds(0.6);
    device.tap(240, 300);
    waitUntil(device, 3, () -> device.screen() instanceof MainMenu);
    device.waitSeconds(0.3);
  }

  @Test
  public void saveAndExitOffersResumeWhichBringsBackTheSameGame() {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    device.tap(240, 400);
    device.waitSeconds(0.6);
    device.tap(240, 300);
    waitUntil(device, 3, () -> device.screen() instanceof GameLoop);
    Games.pastScrolls(device);
    device.shoot(100, 300);
    // Waits until no ball is in flight and both btdIndex and dropIndex are 0, so the board is
    // still before it is recorded.
    waitUntil(device, 8, () -> !(Boolean) get(device.screen(), "ballInAir")
        && (Integer) get(device.screen(), "btdIndex") == 0 && (Integer) get(device.screen(), "dropIndex") == 0);
    device.frames(3);
    GameLoop played = (GameLoop) device.screen();
    // If the first shot emptied the small board, the game moves on to level 2 and waits until its
    // next ball is in place.
    if ((Boolean) get(played, "lcsVisible")) {
      // the shot cleared a small first board: the game goes on to level 2 and is saved there
      device.tap(240, 400);
      waitUntil(device, 5, () -> !(Boolean) get(played, "fadeVisible") && (Boolean) get(played, "bubbleInPlace"));
    }
    Object level = get(played, "level");
    List<String> board = board(played);
    Object balls = get(played, "ballsLeft"), text2 = get(played, "text2");
    String next = ((Bubble) get(played, "nBubble")).getColour();

    saveAndExit(device);
    // Saving has to mark the menu's new-game panel as able to resume.
    assertTrue((Boolean) get(get(device.screen(), "ngPanel"), "resumeActive"));
    GameLoop resumed = Games.resumeFromMenu(device);
    assertEquals(board, board(resumed));
    assertEquals(level, get(resumed, "level"));
    assertEquals(balls, get(resumed, "ballsLeft"));
    assertEquals(text2, get(resumed, "text2"));
    assertEquals(next, ((Bubble) get(resumed, "nBubble")).getColour());
  }

  @Test
  public void aSavedBoardKeepsItsSpecialsAndThePreviewBall() {
    Device device = Games.toPlayerPrompt();
    // Level 4, 7 balls, specials 1 and 2 on the board, and RAINBOW as the next ball.
    GameLoop game = Games.resume(device, 4, 7, BLUE, "RAINBOW", at(190.08f, TOP, BLUE, 1), at(240f, TOP, ORANGE, 2));
    List<String> board = board(game);
    // Entry 0 is the first laid-out bubble, so its text must end with its colour and special 1.
    assertEquals(BLUE + ",1", board.get(0).substring(board.get(0).indexOf(BLUE)));
    assertEquals("RAINBOW", ((Bubble) get(game, "nBubble")).getColour());
    saveAndExit(device);
    GameLoop again = Games.resumeFromMenu(device);
    assertEquals(board, board(again));
    assertEquals(4, get(again, "level"));
    // One special effect for each of the two specials saved with the board.
    assertEquals(2, ((List<?>) get(again, "specEffects")).size());
    assertEquals("RAINBOW", ((Bubble) get(again, "nBubble")).getColour());
  }

  @Test
  public void leavingDuringAClassicGameSavesItAndShowsTheInGameMenuOnReturn() throws Exception {
    Device device = Games.toPlayerPrompt();
    GameLoop game = Games.resume(device, 1, 10, BLUE, ORANGE, at(190.08f, TOP, ORANGE, -1));
    // The saved game is cleared first, so a non-null balls entry afterward can only come from
    // leaving the game.
    new Scores().resetGameInstance();
    device.leaveAndReturn(0.2);
    assertNotNull(new Scores().getGI().balls);
    assertTrue((Boolean) get(game, "menuVisible"));
  }

  @Test
  public void soundAndMusicTogglesSurviveARestart() {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    // The sound and music buttons in the bottom row of the menu both switch off.
    device.tap(360, 760);
    device.tap(440, 760);
    assertFalse(Sounds.soundsOn);
    Device again = Device.start();
    waitUntil(again, 3, () -> again.screen() instanceof com.talmezo.bubbles.screens.SelectPlayer);
    // Picks the player in row 0 on the new run, which reads the settings back from storage.
    again.tap(198, 210);
    waitUntil(again, 2, () -> again.screen() instanceof MainMenu);
    assertFalse(Sounds.soundsOn);
    assertFalse(Sounds.musicOn);
    // Each button's state is true while its setting is off.
    assertTrue(((Button) get(again.screen(), "soundButton")).getState());
    assertTrue(((Button) get(again.screen(), "musicButton")).getState());
  }

  @Test
  public void aTopTenClassicResultAsksForANameAndShowsInTheHighScores() {
    Device device = Games.toPlayerPrompt();
    // Level 3 with no balls left: the two last shots end the game and the expected high-score line
    // has 3.
    GameLoop game = Games.resume(device, 3, 0, ORANGE, BLUE, at(190.08f, TOP, ORANGE, -1));
    Games.shootTheLastTwo(device, game);
    device.tap(240, 400);
    assertEquals("Enter your name", shadowOf(device.openPrompt()).getTitle());
    device.type("Zed");
    waitUntil(device, 3, () -> device.screen() instanceof MainMenu);
    // Game over clears the saved game, so the balls entry is null.
    assertNull("game over clears the saved game", new Scores().getGI().balls);
    device.waitSeconds(0.3);
    device.tap(240, 560);
    device.waitSeconds(0.3);
    Scroll hs = (Scroll) get(device.screen(), "hsScroll");
    assertTrue((Boolean) get(device.screen(), "hsVisible"));
    assertTrue(hs.getText(), hs.getText().startsWith("Classic top ten\n3 - Zed\n0 - \n"));
  }

  @Test
  public void highScoresKeepTheirOrderAndOnlyTheTopTen() {
    Games.toPlayerPrompt();
    Scores scores = new Scores();
    // Twelve scores go in and only the top ten are kept, best first. The duplicate 7s both stay,
    // and 2 and 1 are dropped.
    for (int s : new int[] {5, 12, 1, 7, 7, 30, 2, 9, 4, 11, 3, 8}) scores.addArcadeModeScore(s, "p" + s);
    scores.loadArcadeScores();
    List<Integer> kept = new ArrayList<>();
    for (Scores.HighScore h : scores.getArcadeScores()) kept.add(h.getScore());
    assertEquals(List.of(30, 12, 11, 9, 8, 7, 7, 5, 4, 3), kept);
    assertEquals("p30", scores.getArcadeScores().get(0).getName());
    scores.loadScores();
    // Arcade scores leave the classic table alone, so its first entry is padding with score 0.
    assertEquals(0, scores.getScores().get(0).getScore());
  }

  @Test
  public void arcadeStoneSinksLevelsClearAndTheGameEndsInTheArcadeTable() {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    device.tap(140, 720);
    waitUntil(device, 3, () -> device.screen() instanceof ArcadeMode);
    ArcadeMode game = (ArcadeMode) device.screen();
    Games.pastScrolls(device);
    float top = game.rockSprite.getY();
    device.waitSeconds(1);
    // The stone has to sink more than 2 units during one second of play.
    assertTrue(game.rockSprite.getY() < top - 2);
    // an emptied board clears the level: the next is shorter and starts with the stone at the top
    List<Bubble> board = bubbles(game);
    // Removes every bubble except the last one in the list, which leaves the board empty.
    board.removeIf(b -> b != board.get(board.size() - 1));
    waitUntil(device, 2, () -> (Boolean) get(game, "lcsVisible"));
    device.tap(240, 400);
    waitUntil(device, 3, () -> (Integer) get(game, "level") == 2);
    // The next level gets 95 percent of the time: 110 × 0.95 = 104.5.
    assertEquals(110 * 0.95f, (Float) get(game, "timeToClear"), 1e-3);
    assertTrue(game.rockSprite.getY() >= 0.965f * Device.HEIGHT - 1);
    // a short level: the stone reaches the bottom at once and pushes the bubbles over the line
    shadowTime(game, 0.5f);
    waitUntil(device, 4, () -> (Boolean) get(game, "gosVisible"));
    device.tap(240, 400);
    device.type("Ann");
    waitUntil(device, 3, () -> device.screen() instanceof MainMenu);
    Scores scores = new Scores();
    scores.loadArcadeScores();
    // The arcade result saved is 2, the level the game ended on.
    assertEquals(2, scores.getArcadeScores().get(0).getScore());
    assertEquals("Ann", scores.getArcadeScores().get(0).getName());
  }

  /**
   * Writes the private float field on the ArcadeMode class itself, and any reflection failure
   * becomes an IllegalStateException.
   */
  private static void shadowTime(ArcadeMode game, float seconds) {
    try {
      java.lang.reflect.Field f = ArcadeMode.class.getDeclaredField("timeToClear");
      f.setAccessible(true);
      f.setFloat(game, seconds);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
