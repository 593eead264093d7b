/*
 * Holds the helpers the device tests share: a frame loop bounded by the game clock, navigation to
 * the player prompt and the menu, and building a saved classic game that is then resumed. It also
 * reads private fields by reflection. The order of calls matters: toPlayerPrompt starts the
 * device, and resume writes the saved game before it calls toMenu, so the menu offers the resume.
 * Bubble positions are game coordinates with y counted from the bottom, while device taps and
 * shots use screen points.
 */
package com.talmezo.bubbles;

import static org.junit.Assert.assertTrue;

import com.talmezo.bubbles.device.Device;
import com.talmezo.bubbles.objects.Bubble;
import com.talmezo.bubbles.screens.GameLoop;
import com.talmezo.bubbles.screens.MainMenu;
import com.talmezo.bubbles.screens.SelectPlayer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: gets a device to the menu or into a classic game with a board the test lays out. */
final class Games {
  static final String BLUE = "data/ball.64x64.blue.png";
  static final String ORANGE = "data/ball.64x64.orange.png";
  // Where LevelGenerator puts the top row, and a bubble's width, at 480x800
  static final float TOP = 720f, SIZE = 49.92f;
  static final float LAUNCHER_X = 215.04f, LAUNCHER_Y = 104f;

  private Games() {}

  /** Runs frames until the condition holds, for at most the given seconds of the game's clock. */
  static void waitUntil(Device device, double seconds, BooleanSupplier condition) {
    // The condition is checked before each frame, so one that already holds costs no frames. With
    // seconds 3, frames run until 3000 ms of game time have passed.
    for (long ms = 0; ms < seconds * 1000 && !condition.getAsBoolean(); ms += Device.FRAME_MS) device.frame();
    // Checked once more so that a condition that became true on the last frame still passes.
    assertTrue("waited " + seconds + " s in vain", condition.getAsBoolean());
  }

  /** Past the splash to the player prompt. */
  static Device toPlayerPrompt() {
    Device device = Device.start();
    // Waits for both the SelectPlayer screen and its open prompt, because typing before the prompt
    // exists would go nowhere.
    waitUntil(device, 3, () -> device.screen() instanceof SelectPlayer && device.openPrompt() != null);
    return device;
  }

  /** The first run's name prompt answered "Ann", then the menu's first full-screen ad closed. */
  static Device toMenu(Device device) {
    // The typed name answers the first run's open prompt, which creates the player.
    device.type("Ann");
    // the ad shows once the ad networks are solved: at the latest after AdNetworkHelper's 5 s watchdog
    waitUntil(device, 7, () -> device.screen() instanceof MainMenu && device.openDialog() != null);
    // Cancelling closes the full-screen ad so later taps reach the menu.
    device.cancel();
    device.waitSeconds(0.3);
    return device;
  }

  /** A bubble to lay out: x, y (bottom-left, from the bottom), colour, special (-1 none). */
  static Object[] at(float x, float y, String colour, int special) {
    // The float and int parameters box to Float and Integer, which are the exact types resume
    // casts back to.
    return new Object[] {x, y, colour, special};
  }

  /**
   * Saves a classic game (level, balls left, the board, the launcher ball and the next ball, if
   * any), then resumes it from the menu and taps the tips and the info scroll away.
   */
  static GameLoop resume(Device device, int level, int balls, String launcher, String next, Object[]... board) {
    // Copied because List.of is immutable. The saved order is the board first, then the launcher
    // ball, then the next ball, and tests that index the board rely on it.
    List<Object[]> all = new ArrayList<>(List.of(board));
    all.add(at(LAUNCHER_X, LAUNCHER_Y, launcher, -1));
    // The next ball goes at (400, 74). With no next ball the list simply ends with the launcher
    // ball.
    if (next != null) all.add(at(400f, 74f, next, -1));
    ArrayList<Bubble> bubbles = new ArrayList<>();
    for (Object[] b : all) {
      Bubble bubble = new Bubble((Float) b[0], (Float) b[1], TextureManager.SPARKLE, GameLoop.BUBBLESCALE, (String) b[2], 0);
      // Only special numbers of 0 or more are set; -1 leaves a plain bubble.
      if ((Integer) b[3] >= 0) bubble.setSpecial((Integer) b[3]);
      bubbles.add(bubble);
    }
    Scores scores = new Scores();
    Scores.GameInstance gi = scores.getGI();
    gi.bubbles = bubbles;
    gi.ballsToUse = balls;
    // Tells the saved game whether the last bubble in the list is a next ball.
    gi.nextBubble = next != null;
    gi.difficulty = level;
    scores.saveGameInstance(gi);
    // Saved before reaching the menu, so the menu offers the resume.
    toMenu(device);
    return resumeFromMenu(device);
  }

  /** The menu's resume, past the scrolls. */
  static GameLoop resumeFromMenu(Device device) {
    // Kept so the wait below can tell the resumed game apart from the screen shown before it.
    Object menu = device.screen();
    device.tap(240, 400);
    device.waitSeconds(0.6);
    device.tap(240, 480);
    // The screen must be a GameLoop and also differ from the menu screen taken earlier.
    waitUntil(device, 3, () -> device.screen() instanceof GameLoop && device.screen() != menu);
    pastScrolls(device);
    return (GameLoop) device.screen();
  }

  /** On a board with no ball left but the launcher and the next one, both shot: game over. */
  static void shootTheLastTwo(Device device, GameLoop game) {
    // Two shots to opposite sides: the first uses the launcher ball, the second the next ball that
    // took its place.
    device.shoot(100, 300);
    device.waitSeconds(1);
    device.shoot(400, 300);
    waitUntil(device, 3, () -> (Boolean) get(game, "gosVisible"));
  }

  /** Past a new game's fade-in, then the first game's tips and the info scroll. */
  static void pastScrolls(Device device) {
    // The first wait covers the fade-in. Each tap closes one scroll, and the last wait lets the
    // second scroll go away before play.
    device.waitSeconds(0.6);
    device.tap(240, 400);
    device.waitSeconds(0.2);
    device.tap(240, 400);
    device.waitSeconds(0.8);
  }

  @SuppressWarnings("unchecked")
  static List<Bubble> bubbles(GameLoop game) {
    return (List<Bubble>) get(game, "bubbles");
  }

  /** The bubbles resting on the board, without the launcher ball. */
  static long onBoard(GameLoop game, String colour) {
    // Keeps bubbles that are not moving vertically and lie above y 112. That drops the launcher
    // ball (y 104), the next ball (y 74) and any ball in flight; a null colour counts every
    // colour.
    return bubbles(game).stream()
        .filter(b -> b.getSpeedY() == 0 && b.getY() > 112 && (colour == null || b.getColour().equals(colour)))
        .count();
  }

  static Object get(Object o, String name) {
    // Walks from the object's class up through its superclasses, so inherited private fields are
    // found too.
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        // the superclass may have it
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    // No class in the chain declares the field, so the failure carries its name.
    throw new IllegalArgumentException(name);
  }
}
