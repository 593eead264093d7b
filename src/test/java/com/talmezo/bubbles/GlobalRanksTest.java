/*
 * Checks Scores' global ranking calls against a ScoreServer on loopback. Each test instance makes
 * its own server and stops it afterward, and each test sets the static Scores.scoreServerUrl
 * before using it. The tests cover the rank addGlobalScore returns, the padding of pages to ten
 * entries, -1 and empty pages when there is no address or the connection is refused, and the
 * filling of the menu's high-score scroll.
 */
package com.talmezo.bubbles;

import static com.talmezo.bubbles.Games.ORANGE;
import static com.talmezo.bubbles.Games.TOP;
import static com.talmezo.bubbles.Games.at;
import static com.talmezo.bubbles.Games.get;
import static com.talmezo.bubbles.Games.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmezo.bubbles.device.Device;
import com.talmezo.bubbles.device.ScoreServer;
import com.talmezo.bubbles.objects.Scroll;
import com.talmezo.bubbles.screens.GameLoop;
import com.talmezo.bubbles.screens.MainMenu;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Global ranks: Scores' client against the score server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class GlobalRanksTest {
  private final ScoreServer server;

  /**
   * JUnit makes a new instance for each test, so every test gets a fresh server with no stored
   * scores.
   */
  public GlobalRanksTest() throws Exception {
    server = new ScoreServer();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private static List<String> page(List<Scores.HighScore> scores) {
    List<String> page = new ArrayList<>();
    // Each entry becomes "score name"; a padding entry shows as "0 " because its name is empty.
    for (Scores.HighScore s : scores) page.add(s.getScore() + " " + s.getName());
    return page;
  }

  @Test
  public void aTopTenResultEnteredWithANameToastsItsGlobalRank() {
    Device device = Games.toPlayerPrompt();
    Scores.scoreServerUrl = server.url();
    // Level 2 with no balls: the two shots end the game, and the expected page entry has a score
    // of 2.
    GameLoop game = Games.resume(device, 2, 0, ORANGE, ORANGE, at(190.08f, TOP, ORANGE, -1));
    Games.shootTheLastTwo(device, game);
    device.tap(240, 400);
    device.type("Zed");
    assertEquals("Global rank 1", ShadowToast.getTextOfLatestToast());
    Scores scores = new Scores();
    scores.loadGlobalScores();
    assertEquals("2 Zed", page(scores.getGlobalScores()).get(0));
  }

  @Test
  public void ranksFollowTheScoresAndTheTopTenIsPaddedWithEmptyEntries() {
    Games.toPlayerPrompt();
    Scores.scoreServerUrl = server.url();
    Scores scores = new Scores();
    // The classic ranks follow the order: 5 is first, 3 lands below it at rank 2, and 9 goes above
    // both at rank 1.
    assertEquals(1, scores.addGlobalScore(5, "Ann", false));
    assertEquals(2, scores.addGlobalScore(3, "Bob", false));
    assertEquals(1, scores.addGlobalScore(9, "Cy Young", false));
    // The final true sends the score to the arcade table, where 4 is alone and so ranks first.
    assertEquals(1, scores.addGlobalScore(4, "Dan", true));
    // The arcade page stays null until it is loaded.
    assertNull(scores.getGlobalAmScores());
    scores.loadGlobalScores();
    scores.loadGlobalAmScores();
    List<String> classic = page(scores.getGlobalScores());
    assertEquals(10, classic.size());
    // The three classic scores come in descending order, then padding fills the page up to ten.
    assertEquals(List.of("9 Cy Young", "5 Ann", "3 Bob", "0 "), classic.subList(0, 4));
    assertEquals("4 Dan", page(scores.getGlobalAmScores()).get(0));
  }

  @Test
  public void noAddressOrARefusedConnectionAnswersMinusOneAndEmptyPages() throws Exception {
    Games.toPlayerPrompt();
    ScoreServer gone = new ScoreServer();
    gone.stop();
    // A null address and a stopped server must both give rank -1 and a page of ten padding
    // entries.
    for (String address : new String[] {null, gone.url()}) {
      Scores.scoreServerUrl = address;
      Scores scores = new Scores();
      assertEquals(-1, scores.addGlobalScore(5, "Ann", false));
      scores.loadGlobalScores();
      assertEquals(10, scores.getGlobalScores().size());
      assertTrue(page(scores.getGlobalScores()).stream().allMatch("0 "::equals));
    }
  }

  @Test
  public void theHighScoreScrollsGlobalRanksButtonFillsTheGlobalPages() {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    Scores.scoreServerUrl = server.url();
    new Scores().addGlobalScore(7, "Eve", false);
    new Scores().addGlobalScore(6, "Fay", true);
    // Three taps at (240, 560) bring up the high-score scroll page whose global ranks button is
    // checked next.
    for (int i = 0; i < 3; i++) device.tap(240, 560);
    MainMenu menu = (MainMenu) device.screen();
    assertTrue((Boolean) get(menu, "globalButtonVisible"));
    device.tap(240, 400);
    // Two frames let the fetched pages reach the scroll's text.
    device.frames(2);
    Scroll hs = (Scroll) get(menu, "hsScroll");
    // The classic page shows its one stored score, then padding entries.
    assertTrue(((String) get(hs, "text3")).startsWith("Classic global top ten\n7 - Eve\n0 - \n"));
    assertTrue(((String) get(hs, "text4")).startsWith("Arcade global top ten\n6 - Fay\n"));
  }
}
