package com.talmezo.bubbles.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.talmezo.bubbles.BubblesAndroid;
import com.talmezo.bubbles.BubblesGame;
import com.talmezo.bubbles.Sounds;
import com.talmezo.bubbles.screens.Screen;
import com.talmezo.common.ads.AdNetworkHelper;
import com.miteRix.ads.MiteRixAdView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone (stubs/, see README). It starts BubblesAndroid under Robolectric on a
 * 480x800 surface drawn by the GL stand-in, calls onDrawFrame about every 16 ms while idling the
 * main looper, sends touches and keys to the game, answers text prompts and dialogs, and reports
 * what a person would see change. The game's clock and the looper's advance 16 ms a frame, as on a
 * phone that keeps its frame rate, however long this machine takes to draw a frame.
 */
public class Device {
  public static final int WIDTH = 480, HEIGHT = 800;
  public static final long FRAME_MS = 16;
  private static final Field lastFrameTime;

  static {
    try {
      lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
      lastFrameTime.setAccessible(true);
    } catch (NoSuchFieldException e) {
      throw new IllegalStateException(e);
    }
  }

  public final ActivityController<BubblesAndroid> controller;
  public final BubblesAndroid activity;
  private final AndroidGraphics graphics;
  private final View view;
  private final GL10 gl = FakeGl.create();
  private long lastFrame = System.nanoTime();
  private long downTime;
  private int toastsSeen, dialogsSeen;
  private final int dialogsBefore; // shown by earlier runs of the app
  private final List<String> events = new ArrayList<>();

  private Device(ActivityController<BubblesAndroid> controller) {
    this.controller = controller;
    activity = controller.get();
    graphics = (AndroidGraphics) activity.getGraphics();
    view = graphics.getView();
    graphics.onSurfaceCreated(gl, null);
    graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
    toastsSeen = ShadowToast.shownToastCount();
    dialogsSeen = dialogsBefore = ShadowDialog.getShownDialogs().size();
  }

  /** Starts the game as a new process would. */
  public static Device start() {
    freshProcess();
    return launch();
  }

  /** Starts the activity again in the same process (after the previous one was destroyed). */
  public static Device launch() {
    // The game's music loops; Robolectric's media player loops a short track forever within one
    // idle, so each track lasts an hour here.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    return new Device(Robolectric.buildActivity(BubblesAndroid.class).setup());
  }

  /** The app's static state as a fresh JVM has it. */
  public static void freshProcess() {
    // A new process has none of the old one's threads: the last AdNetworkHelper's 5 s watchdog
    // would otherwise post its "networks solved" into the new run.
    long watchdogLeft = AdNetworkHelper.creationTimeOfAdNetworkHelper + 5100 - System.currentTimeMillis();
    try {
      if (watchdogLeft > 0) Thread.sleep(watchdogLeft);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    // Only these static fields go back to their first values; any other static state the last run
    // left behind stays, unlike in a new process.
    reset("com.talmezo.bubbles.Scores", "playerName", null, "playerSlot", -1, "scoreServerUrl", null);
    reset("com.talmezo.bubbles.screens.MainMenu", "ADS_SHOWN_ONCE", false);
    reset("com.talmezo.bubbles.TextureManager", "noAdVersion", false, "hasAd", false);
    reset("com.talmezo.bubbles.Sounds", "soundsOn", true, "musicOn", true);
    reset("com.talmezo.common.ads.AdNetworkHelper", "mAdNetworkSolved", false, "mCountryCodeReceived", false);
    reset("com.talmezo.common.AdModule", "lastTimeShownFullScreenAd", -1L, "AMOUNT_OF_ADS_SHOWN", 0,
        "mForceShowFullScreenFlag", false, "mOutOfAdNetworksToTry", false, "mFullscreenAdCanceled", false);
    reset("com.google.android.gms.ads.InterstitialAd", "noFill", false);
    reset("com.applovin.sdk.AppLovinAdService", "noFill", false);
    reset("com.applovin.sdk.AppLovinSdk", "instance", null);
    reset("com.miteRix.ads.MiteRixAdView", "noFill", false);
  }

  private static void reset(String className, Object... namesAndValues) {
    try {
      Class<?> c = Class.forName(className);
      for (int i = 0; i < namesAndValues.length; i += 2) {
        Field f = c.getDeclaredField((String) namesAndValues[i]);
        f.setAccessible(true);
        f.set(null, namesAndValues[i + 1]);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  // ---------------------------------------------------------------- time

  /** One frame: the main looper runs what 16 ms bring, then the game draws a 16 ms step. */
  public void frame() {
    long wait = FRAME_MS - (System.nanoTime() - lastFrame) / 1_000_000;
    if (wait > 0) {
      try {
        Thread.sleep(wait);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    lastFrame = System.nanoTime();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
    try {
      // libGDX's delta time is the time since its last frame
      lastFrameTime.setLong(graphics, System.nanoTime() - FRAME_MS * 1_000_000);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    graphics.onDrawFrame(gl);
    shadowOf(Looper.getMainLooper()).idle();
    noteChanges();
  }

  public void frames(int n) {
    for (int i = 0; i < n && !activity.isFinishing(); i++) frame();
  }

  /** Lets the game run for the given seconds of its clock. */
  public void waitSeconds(double seconds) {
    frames((int) Math.round(seconds * 1000 / FRAME_MS));
  }

  // ---------------------------------------------------------------- input (pixels from the top left)

  public void press(int x, int y) {
    downTime = SystemClock.uptimeMillis();
    touch(MotionEvent.ACTION_DOWN, x, y);
  }

  public void release(int x, int y) {
    touch(MotionEvent.ACTION_UP, x, y);
  }

  private void touch(int action, int x, int y) {
    MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    view.dispatchTouchEvent(e);
    e.recycle();
  }

  /** A tap; false, and the game gets nothing, while a dialog is open, as the dialog takes it. */
  public boolean tap(int x, int y) {
    return pressHoldRelease(x, y, 2);
  }

  /** Press, hold about ten frames to aim, release there; false while a dialog is open. */
  public boolean shoot(int x, int y) {
    return pressHoldRelease(x, y, 10);
  }

  private boolean pressHoldRelease(int x, int y, int heldFrames) {
    if (openDialog() != null) return false;
    press(x, y);
    frames(heldFrames);
    release(x, y);
    frames(3);
    return true;
  }

  /**
   * A key as the activity receives it: down, a few frames, up. While a dialog is open it takes the
   * key: back cancels it, other keys do nothing and give false.
   */
  public boolean key(int keyCode) {
    Dialog dialog = openDialog();
    if (dialog != null && keyCode != KeyEvent.KEYCODE_BACK) return false;
    if (dialog != null) {
      dialog.onBackPressed();
    } else {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
      frames(3);
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
    frames(3);
    return true;
  }

  /** Fills the open text prompt and presses OK; false when no prompt is open. */
  public boolean type(String text) {
    AlertDialog prompt = openPrompt();
    if (prompt == null) return false;
    ((EditText) shadowOf(prompt).getView()).setText(text);
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    frames(3);
    return true;
  }

  /** Cancels the open prompt, or closes the open dialog (a full-screen ad); false when none is. */
  public boolean cancel() {
    AlertDialog prompt = openPrompt();
    if (prompt != null) {
      prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    } else {
      Dialog dialog = openDialog();
      if (dialog == null) return false;
      dialog.cancel();
    }
    frames(3);
    return true;
  }

  /** Leaves the app (home) and comes back after the given seconds. */
  public void leaveAndReturn(double seconds) throws InterruptedException {
    withGlThread(() -> controller.pause().stop());
    events.add("the app is in the background");
    // The main looper's clock does not move during this sleep, unlike a phone's, so messages
    // posted for later still wait for the frames that follow the return.
    Thread.sleep((long) (seconds * 1000));
    controller.restart().resume();
    lastFrame = System.nanoTime();
    frames(3);
  }

  /** Takes the activity down (paused, stopped, destroyed), as before its process is ended. */
  public void close() throws InterruptedException {
    withGlThread(() -> controller.pause().stop().destroy());
  }

  /**
   * Runs activity steps whose onPause waits for the GL thread to run a frame (once to pause, once
   * more to dispose when finishing): this is that thread.
   */
  private void withGlThread(Runnable steps) throws InterruptedException {
    Thread main = Thread.currentThread();
    AtomicBoolean done = new AtomicBoolean();
    Thread glThread = new Thread(() -> {
      while (!done.get()) {
        // This thread draws only while the main thread is waiting for onPause's frame. It does not
        // draw without a break as GLSurfaceView's render thread does in continuous mode, so no
        // frame runs during the rest of these steps.
        if (main.getState() == Thread.State.WAITING) graphics.onDrawFrame(gl);
        Thread.onSpinWait();
      }
    });
    glThread.start();
    try {
      steps.run();
    } finally {
      done.set(true);
      glThread.join();
    }
  }

  // ---------------------------------------------------------------- what shows

  public Screen screen() {
    return ((BubblesGame) activity.getApplicationListener()).getScreen();
  }

  public AlertDialog openPrompt() {
    Dialog d = openDialog();
    return d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof EditText ? (AlertDialog) d : null;
  }

  public Dialog openDialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= dialogsBefore; i--) if (shown.get(i).isShowing()) return shown.get(i);
    return null;
  }

  /** Whether the game's background music is heard. */
  public boolean musicPlaying() {
    try {
      Field f = Sounds.class.getDeclaredField("backgroundMusic");
      f.setAccessible(true);
      return ((Music) f.get(null)).isPlaying();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The banner (MiteRix) is on show when it is in the layout and not pushed above the screen. */
  public boolean bannerShowing() {
    MiteRixAdView banner = find((ViewGroup) activity.findViewById(android.R.id.content), MiteRixAdView.class);
    return banner != null && banner.hasAd()
        && ((RelativeLayout.LayoutParams) banner.getLayoutParams()).topMargin >= 0;
  }

  private static <T> T find(ViewGroup group, Class<T> type) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (type.isInstance(child)) return type.cast(child);
      if (child instanceof ViewGroup) {
        T found = find((ViewGroup) child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The changes noted since the last call: toasts, dialogs, prompts, addresses opened, closing. */
  public List<String> takeEvents() {
    List<String> taken = new ArrayList<>(events);
    events.clear();
    return taken;
  }

  private void noteChanges() {
    while (toastsSeen < ShadowToast.shownToastCount()) {
      toastsSeen++;
      events.add("toast: " + ShadowToast.getTextOfLatestToast());
    }
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    while (dialogsSeen < dialogs.size()) {
      Dialog d = dialogs.get(dialogsSeen++);
      if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof EditText) {
        events.add("prompt: \"" + shadowOf((AlertDialog) d).getTitle() + "\" with text \""
            + ((EditText) shadowOf((AlertDialog) d).getView()).getText() + "\"");
      } else {
        events.add("dialog shown: " + describe(d.findViewById(android.R.id.content)));
      }
    }
    Intent opened;
    while ((opened = shadowOf(activity).getNextStartedActivity()) != null)
      events.add("address opened: " + opened.getDataString());
    if (activity.isFinishing() && !events.contains("the app closes")) events.add("the app closes");
  }

  private static String describe(View v) {
    if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        String s = describe(((ViewGroup) v).getChildAt(i));
        if (!s.isEmpty()) return s;
      }
    }
    return "";
  }
}
