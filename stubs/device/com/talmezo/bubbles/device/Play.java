package com.talmezo.bubbles.device;

import android.view.KeyEvent;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.talmezo.bubbles.Scores;
import com.talmezo.bubbles.objects.Bubble;
import com.talmezo.bubbles.objects.Button;
import com.talmezo.bubbles.objects.Scroll;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's program (stubs/, see README): the game on the Device stand-in, with the
 * score server stand-in, driven by commands from standard input, one a line: tap X Y, shoot X Y,
 * key back|menu, type TEXT, cancel, wait SECONDS, leave SECONDS, restart, look. X and Y are pixels
 * from the top left of the 480x800 screen. After each command it prints what changed. The app's own
 * console output goes to target/play-log.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
  // the console, also inside Robolectric's sandbox, where System.out is the log
  private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
  private static final String DIALOG_OPEN = "  a dialog is open: type TEXT, or cancel";

  public static void main(String[] args) throws Exception {
    System.setOut(new PrintStream(new FileOutputStream("target/play-log.txt"), true));
    Result result = new JUnitCore().run(Play.class);
    for (Failure f : result.getFailures()) out.println("the device stopped: " + f.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void play() throws Exception {
    ScoreServer server = new ScoreServer();
    Device device = Device.start();
    Scores.scoreServerUrl = server.url();
    String shown = report(device, "");
    BufferedReader in = new BufferedReader(new InputStreamReader(new java.io.FileInputStream(FileDescriptor.in)));
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      out.println("> " + line);
      String[] w = line.split("\\s+");
      String rest = line.substring(w[0].length()).trim();
      // Once the activity is finishing, no input reaches it here; only restart, which ends the
      // process and starts a new one, goes on.
      if (device.activity.isFinishing() && !w[0].equals("restart")) {
        out.println("  the app is closed: restart starts it again");
        continue;
      }
      try {
        switch (w[0]) {
          case "tap": if (!device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]))) out.println(DIALOG_OPEN); break;
          case "shoot": if (!device.shoot(Integer.parseInt(w[1]), Integer.parseInt(w[2]))) out.println(DIALOG_OPEN); break;
          case "key":
            if (!device.key(w[1].equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK)) out.println(DIALOG_OPEN);
            break;
          case "type": if (!device.type(rest)) out.println("  no prompt is open"); break;
          case "cancel": if (!device.cancel()) out.println("  no prompt or dialog is open"); break;
          case "wait": device.waitSeconds(Double.parseDouble(w[1])); break;
          case "leave": device.leaveAndReturn(Double.parseDouble(w[1])); break;
          case "restart":
            // the app's process ends and a new one starts; saved data and the score server stay
            device.close();
            device = Device.start();
            Scores.scoreServerUrl = server.url();
            shown = "";
            break;
          case "look": device.frame(); look(device); break;
          default: out.println("  commands: tap X Y, shoot X Y, key back|menu, type TEXT, cancel, wait S, leave S, restart, look");
        }
      } catch (RuntimeException e) {
        out.println("  could not do that: " + e);
      }
      shown = report(device, shown);
    }
    server.stop();
  }

  private static String report(Device device, String shownBefore) {
    String now = device.screen() == null ? "none" : device.screen().getClass().getSimpleName();
    if (!now.equals(shownBefore)) out.println("  screen: " + now);
    for (String event : device.takeEvents()) out.println("  " + event);
    return now;
  }

  // ---------------------------------------------------------------- look

  private static void look(Device device) throws Exception {
    Object screen = device.screen();
    out.println("  screen: " + screen.getClass().getSimpleName());
    if (device.openDialog() != null) out.println("  a dialog is open (full-screen ad or prompt)");
    out.println("  banner: " + (device.bannerShowing() ? "showing" : "hidden") + "   music: " + (device.musicPlaying() ? "playing" : "silent"));
    String[][] scrolls = {
        {"scrollVisible", "infoScroll"}, {"hsVisible", "hsScroll"}, {"aboutVisible", "aboutScroll"},
        {"infoScrollVisible", "infoScroll"}, {"tipScrollVisible", "tipScroll"},
        {"lcsVisible", "levelClearedScroll"}, {"gosVisible", "gameOverScroll"}};
    for (String[] s : scrolls) {
      if (has(screen, s[0]) && (Boolean) get(screen, s[0])) {
        Scroll scroll = (Scroll) get(screen, s[1]);
        String[] pages = {"text", "text2", "text3", "text4"};
        out.println("  scroll (" + s[1] + ", page " + (scroll.getPage() + 1) + "): "
            + String.valueOf(get(scroll, pages[scroll.getPage()])).replace("\n", " | "));
      }
    }
    if (has(screen, "ngVisible") && (Boolean) get(screen, "ngVisible"))
      out.println("  new game panel: new game above the middle, resume below");
    if (has(screen, "menuVisible") && (Boolean) get(screen, "menuVisible"))
      out.println("  in-game menu: save&exit above the middle; sound, music, background, vibration below; close at the edges");
    if (has(screen, "globalButtonVisible") && (Boolean) get(screen, "globalButtonVisible"))
      out.println("  global ranks button in the middle of the screen");
    if (has(screen, "text1")) {
      out.println("  level line: " + get(screen, "text1") + "   balls line: " + get(screen, "text2"));
      board(screen);
    }
    List<Object> owners = new ArrayList<>();
    owners.add(screen);
    if (has(screen, "dialog") && get(screen, "dialog") != null) owners.add(get(screen, "dialog"));
    if (has(screen, "adScreen") && get(screen, "adScreen") != null) {
      out.println("  own ad screen: the ad, GO and SKIP");
      owners.add(get(screen, "adScreen"));
    }
    for (Object owner : owners) buttons(owner);
  }

  @SuppressWarnings("unchecked")
  private static void board(Object game) throws Exception {
    List<Bubble> bubbles = (List<Bubble>) get(game, "bubbles");
    Map<String, Integer> counts = new TreeMap<>();
    String launcher = "none";
    for (int i = 0; i < bubbles.size(); i++) {
      Bubble b = bubbles.get(i);
      if (i == bubbles.size() - 1 && b.getY() < Device.HEIGHT * 0.14f && b.getSpeedY() == 0) {
        launcher = name(b.getColour());
      } else if (b.getSpeedY() == 0) {
        counts.merge(name(b.getColour()) + (b.isSpecial() ? " special" : ""), 1, Integer::sum);
      }
    }
    Bubble next = (Bubble) get(game, "nBubble");
    out.println("  board: " + counts + "   launcher: " + launcher + "   next: " + (next == null ? "none" : name(next.getColour())));
  }

  private static String name(String colour) {
    return colour.replace("data/ball.64x64.", "").replace(".png", "");
  }

  private static void buttons(Object owner) throws Exception {
    for (Class<?> c = owner.getClass(); c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        f.setAccessible(true);
        Object v = f.get(owner);
        List<?> list = v instanceof List ? (List<?>) v : List.of(v == null ? "" : v);
        for (int i = 0; i < list.size(); i++) {
          if (!(list.get(i) instanceof Button)) continue;
          Button b = (Button) list.get(i);
          Sprite s = b.getSprite();
          int left = Math.round(s.getX()), right = Math.round(s.getX() + s.getWidth() * s.getScaleX());
          int top = Math.round(Device.HEIGHT - s.getY() - s.getHeight() * s.getScaleY());
          int bottom = Math.round(Device.HEIGHT - s.getY());
          out.println("  button " + f.getName() + (v instanceof List ? "[" + i + "]" : "")
              + (b.getText() != null ? " \"" + b.getText() + "\"" : "") + (b.getState() ? " (pressed)" : "")
              + ": x " + left + "-" + right + ", y " + top + "-" + bottom
              + " (tap " + (left + right) / 2 + " " + (top + bottom) / 2 + ")");
        }
      }
    }
  }

  private static boolean has(Object o, String name) {
    try {
      field(o, name);
      return true;
    } catch (NoSuchFieldException e) {
      return false;
    }
  }

  static Object get(Object o, String name) throws Exception {
    return field(o, name).get(o);
  }

  private static Field field(Object o, String name) throws NoSuchFieldException {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }
}
