/*
 * Starts from the main menu and pages through the info scroll: three taps show pages 1 to 3 and a
 * fourth closes it. It then opens the about overlay, where the first back key only closes the
 * overlay and a second back key on the bare menu finishes the activity.
 */
package com.talmezo.bubbles;

import static com.talmezo.bubbles.Games.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.talmezo.bubbles.device.Device;
import com.talmezo.bubbles.objects.Scroll;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu's scrolls and the back key, at the touch areas the README lists. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

  @Test
  public void infoPagesThroughFourPagesAboutAndBackCloseOverlaysAndBackOnTheBareMenuQuits() {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    Object menu = device.screen();
    Scroll info = (Scroll) get(menu, "infoScroll");
    device.tap(140, 400);
    assertTrue((Boolean) get(menu, "scrollVisible"));
    for (int page = 1; page < 4; page++) {
      device.tap(240, 400);
      assertEquals(page, info.getPage());
    }
    device.tap(240, 400);
    assertFalse((Boolean) get(menu, "scrollVisible"));
    // Lets the closing scroll finish before the next tap, which would otherwise land on it.
    device.waitSeconds(0.8);

    device.tap(300, 760);
    assertTrue((Boolean) get(menu, "aboutVisible"));
    device.key(KeyEvent.KEYCODE_BACK);
    assertFalse((Boolean) get(menu, "aboutVisible"));
    // The first back key closes the overlay only, so the activity must still be running.
    assertFalse(device.activity.isFinishing());
    device.waitSeconds(0.5);
    device.key(KeyEvent.KEYCODE_BACK);
    assertTrue(device.activity.isFinishing());
  }
}
