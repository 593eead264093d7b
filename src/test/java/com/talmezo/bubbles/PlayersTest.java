/*
 * Tests player selection across simulated app runs. nextRun starts a new device, saves the given
 * names into their slot indexes through Scores, waits for SelectPlayer, and the shown helper reads
 * the names on the player buttons. The tests cover the first-run prompt, picking a player, the
 * first free slot taking the next new player, the notice shown when all slots are full, and the
 * confirmation before deleting.
 */
package com.talmezo.bubbles;

import static com.talmezo.bubbles.Games.get;
import static com.talmezo.bubbles.Games.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmezo.bubbles.device.Device;
import com.talmezo.bubbles.objects.Button;
import com.talmezo.bubbles.screens.MainMenu;
import com.talmezo.bubbles.screens.SelectPlayer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Player selection at 480x800: row i's name at (198, 210 + 120 i), its X at (408, 208 + 120 i). */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

  /** A new run of the app, on the players saved so far plus the given ones. */
  private static Device nextRun(String... slots) {
    Device device = Device.start();
    Scores scores = new Scores();
    // A null entry leaves its slot free; the array index is the slot number.
    for (int i = 0; i < slots.length; i++) if (slots[i] != null) scores.addPlayer(slots[i], i);
    waitUntil(device, 3, () -> device.screen() instanceof SelectPlayer);
    // Three extra frames give the screen time to build its player buttons.
    device.frames(3);
    return device;
  }

  @SuppressWarnings("unchecked")
  private static List<String> shown(Device device) {
    List<String> names = new ArrayList<>();
    // A null button stands for a free slot and is listed as null.
    for (Button b : (List<Button>) get(device.screen(), "playerButtons")) names.add(b == null ? null : b.getText());
    return names;
  }

  @Test
  public void firstRunAsksForANameAndTheNextRunListsThePlayerToPick() {
    Games.toPlayerPrompt().type("Ann");
    Device device = nextRun();
    assertNull("no prompt once a player exists", device.openPrompt());
    assertEquals(Arrays.asList("Ann", null, null, null), shown(device));
    device.tap(198, 210);
    waitUntil(device, 2, () -> device.screen() instanceof MainMenu);
    assertEquals("Ann", Scores.playerName);
    assertEquals(0, Scores.playerSlot);
  }

  @Test
  public void createTakesTheFirstFreeSlotAndWithEverySlotTakenShowsANotice() {
    Device device = nextRun("Ann", null, "Cid", "Dan");
    // The create button at (360, 730) gives the new player slot 1, the only free one.
    device.tap(360, 730);
    device.type("Bob");
    assertTrue(device.screen() instanceof MainMenu);
    assertEquals(1, Scores.playerSlot);

    device = nextRun();
    assertEquals(Arrays.asList("Ann", "Bob", "Cid", "Dan"), shown(device));
    device.tap(360, 730);
    assertNull(device.openPrompt());
    // With all four slots taken there is no prompt, only a dialog whose No button is disabled.
    assertTrue(((Boolean) get(get(device.screen(), "dialog"), "disableNoButton")));
    device.tap(237, 439);
    assertNull(get(device.screen(), "dialog"));
  }

  @Test
  public void deleteAsksFirstNoKeepsYesRemovesAndTheFreedSlotIsTakenByTheNextCreate() {
    Device device = nextRun("Ann", "Bob");
    // The X of row 1 at y 208 + 120 = 328. No at (165, 439) keeps the player.
    device.tap(408, 328);
    assertEquals("Are you sure?", get(get(device.screen(), "dialog"), "textString"));
    device.tap(165, 439);
    assertEquals(Arrays.asList("Ann", "Bob", null, null), shown(device));
    device.tap(408, 208);
    // Yes at (310, 439) deletes the player in row 0, and the change is saved, as loadPlayers
    // shows.
    device.tap(310, 439);
    assertEquals(Arrays.asList(null, "Bob", null, null), shown(device));
    assertEquals(Arrays.asList(null, "Bob", null, null), new Scores().loadPlayers());
    device.tap(360, 730);
    device.type("Cy");
    // The freed slot 0 goes to the next player created.
    assertEquals(Arrays.asList("Cy", "Bob", null, null), new Scores().loadPlayers());
  }
}
