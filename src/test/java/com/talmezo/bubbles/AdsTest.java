/*
 * Robolectric tests that drive the whole activity through the Device and Games helpers. They tap
 * screen coordinates, wait on conditions, and check the full-screen ad that opens, the music, the
 * banner and the ad-free state. The full-screen tests cover the first-menu ad and its music pause,
 * the fallback to the next network, a show queued before loading, and the interval between ads.
 * The network-list test answers the country look-up from a local HttpServer reached through
 * http.proxyPort and reads the list from a temp file. The purchase tests check both the unpaid and
 * the paid store answer, the paid one across a restart.
 */
package com.talmezo.bubbles;

import static com.talmezo.bubbles.Games.ORANGE;
import static com.talmezo.bubbles.Games.TOP;
import static com.talmezo.bubbles.Games.at;
import static com.talmezo.bubbles.Games.get;
import static com.talmezo.bubbles.Games.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.BillingStore;
import com.applovin.sdk.AppLovinAdService;
import com.sun.net.httpserver.HttpServer;
import com.talmezo.bubbles.device.Device;
import com.talmezo.bubbles.screens.GameLoop;
import com.talmezo.bubbles.screens.MainMenu;
import com.talmezo.common.AdModule;
import com.talmezo.common.ads.AdNetworkHelper;
import com.talmezo.common.ads.AdNetworkHelper.AdNetwork;
import com.talmezo.common.ads.ApplovinKaniPart;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Full-screen ads through AdModule, the banner, the own ad screen and "remove ads". */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

  /**
   * Drains all of the device's events and returns the text after the first "dialog shown: "
   * prefix, which is 14 characters, or null when no dialog was shown.
   */
  private static String shownAd(Device device) {
    for (String event : device.takeEvents()) if (event.startsWith("dialog shown: ")) return event.substring(14);
    return null;
  }

  @Test
  public void theFirstMenuOfARunShowsAFullScreenAdThatPausesTheMusicUntilItCloses() {
    Device device = Games.toPlayerPrompt();
    // Earlier events are cleared so that shownAd only sees the dialog opened after the name is
    // entered.
    device.takeEvents();
    device.type("Ann");
    // Entering the name leads to the first menu of the run, which opens a full-screen ad.
    waitUntil(device, 3, () -> device.openDialog() != null);
    assertEquals("Placeholder applovin ad", shownAd(device));
    assertFalse(device.musicPlaying());
    // Closing the ad is expected to bring the music back.
    device.cancel();
    assertTrue(device.musicPlaying());

    // the next menu of the run asks for none
    device.waitSeconds(0.3);
    // This tap starts a game and the back key plus the tap at (240,300) return to the menu; a
    // second menu in the same run must open no dialog within a second.
    device.tap(140, 720);
    waitUntil(device, 3, () -> device.screen() instanceof GameLoop);
    Games.pastScrolls(device);
    device.key(android.view.KeyEvent.KEYCODE_BACK);
    device.waitSeconds(0.6);
    device.tap(240, 300);
    waitUntil(device, 3, () -> device.screen() instanceof MainMenu);
    device.waitSeconds(1);
    assertNull(device.openDialog());
  }

  @Test
  public void anAdTheSdkHasReadyThoughThePartStoredNoneAlsoPausesTheMusicUntilItCloses() throws Exception {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    // as with an SDK that preloads on its own: an ad ready to display, none stored by the part
    Field stored = ApplovinKaniPart.class.getDeclaredField("mLastReceivedAd");
    stored.setAccessible(true);
    // The active part is expected to be the class that declares the field.
    stored.set(AdModule.getActiveKaniPart(), null);
    AdModule.showFullScreenAd(true);
    waitUntil(device, 2, () -> device.openDialog() != null);
    assertFalse(device.musicPlaying());
    device.cancel();
    assertTrue(device.musicPlaying());
  }

  @Test
  public void aNetworkThatFailsToFillMakesAdModuleLoadTheNextOneAndShowThere() {
    Device.freshProcess();
    // With the first network set to return no fill, the ad is expected to come from the next
    // network in the list.
    AppLovinAdService.noFill = true;
    Device device = Device.launch();
    waitUntil(device, 3, () -> device.openPrompt() != null);
    device.type("Ann");
    waitUntil(device, 3, () -> device.openDialog() != null);
    assertEquals("Placeholder admob ad", shownAd(device));
  }

  @Test
  public void aShowAskedBeforeAnyNetworkLoadedHappensOnceOneDoesAndTheIntervalHolds() {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    // A new AdModule that has loaded nothing yet receives the show request, which must wait: no
    // dialog appears after three frames.
    new AdModule(device.activity, new android.widget.RelativeLayout(device.activity));
    AdModule.showFullScreenAd(true);
    device.frames(3);
    assertNull(device.openDialog());
    device.takeEvents();
    // The load message triggers loading, after which the waiting show opens the first network's
    // ad.
    AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
    waitUntil(device, 2, () -> device.openDialog() != null);
    assertEquals("Placeholder applovin ad", shownAd(device));
    device.cancel();

    // A second show right after the first falls within the interval and is ignored.
    AdModule.showFullScreenAd(false);
    device.frames(5);
    assertNull("within the interval between ads", device.openDialog());
    // Moving the last show time back nine minutes is enough, as the test expects, for the next
    // show to open an ad.
    AdModule.lastTimeShownFullScreenAd -= 9 * AdModule.MINUTE;
    AdModule.showFullScreenAd(false);
    waitUntil(device, 2, () -> device.openDialog() != null);
  }

  @Test
  public void theNetworkListTakesTheCountrysLineElseOtherElseTheDefaults() throws Exception {
    Device device = Games.toPlayerPrompt();
    // the country look-up goes through the loopback proxy: here a stand-in answers it with FI
    HttpServer geo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    geo.createContext("/", exchange -> {
      byte[] body = "{\n \"geoplugin_countryCode\":\"FI\",\n}\n".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    geo.start();
    // The previous proxy port is saved here and restored in finally, so later tests are
    // unaffected.
    String port = System.getProperty("http.proxyPort");
    System.setProperty("http.proxyPort", String.valueOf(geo.getAddress().getPort()));
    File list = File.createTempFile("adnetworks", ".txt");
    try {
      // A file URI makes the helper read the list from the temp file.
      AdNetworkHelper.URL_FOR_ADNETWORKS = list.toURI().toString();
      // The FI line is used when present, in its order; without it OTHER is used; with neither, a
      // built-in default list of three networks.
      assertEquals(List.of(AdNetwork.ADMOB, AdNetwork.APPLOVIN), solve(list, "SE=applovin;FI=admob,applovin;OTHER=appflood"));
      assertEquals(List.of(AdNetwork.APPFLOOD, AdNetwork.ADMOB), solve(list, "SE=applovin\nOTHER=appflood,admob"));
      assertEquals(List.of(AdNetwork.APPLOVIN, AdNetwork.ADMOB, AdNetwork.ADCOLONY), solve(list, "SE=admob"));
    } finally {
      System.setProperty("http.proxyPort", port);
      geo.stop(0);
      list.delete();
    }
  }

  /**
   * Writes the list, clears the solved flag and creates a helper, which solves in the background;
   * the loop polls every 10 ms for up to 3 s, and the country must come back as FI.
   */
  private static List<AdNetwork> solve(File list, String lines) throws Exception {
    Files.writeString(list.toPath(), lines + "\n");
    AdNetworkHelper.mAdNetworkSolved = false;
    AdNetworkHelper helper = new AdNetworkHelper(AdModule.mAdModuleInstance);
    long end = System.currentTimeMillis() + 3000;
    while (!AdNetworkHelper.mAdNetworkSolved && System.currentTimeMillis() < end) Thread.sleep(10);
    assertEquals("FI", helper.mCountryCode);
    return helper.mAdNetworkList;
  }

  @Test
  public void gameOverShowsTheBannerAndTheNextGameHidesIt() {
    Device device = Games.toPlayerPrompt();
    // A game built by Games.resume: no banner shows while it runs, and ending it by shooting the
    // last two bubbles must show the banner within two frames.
    GameLoop game = Games.resume(device, 1, 0, ORANGE, ORANGE, at(190.08f, TOP, ORANGE, -1));
    assertFalse(device.bannerShowing());
    Games.shootTheLastTwo(device, game);
    device.frames(2);
    assertTrue(device.bannerShowing());
    // Leaving game over, returning to the menu and starting a new game must hide the banner once
    // the scrolls are done.
    device.tap(240, 400);
    device.cancel();
    waitUntil(device, 3, () -> device.screen() instanceof MainMenu);
    device.waitSeconds(0.3);
    device.tap(140, 720);
    waitUntil(device, 3, () -> device.screen() instanceof GameLoop);
    Games.pastScrolls(device);
    device.waitSeconds(1.2);
    assertFalse(device.bannerShowing());
  }

  @Test
  public void theOwnAdScreensGoAndAdOpenTheStoreAndSkipQuits() {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    // This tap opens the own-ad screen, found through its adScreen field. Both the button at
    // (354,688) and the image at (240,440) open the same store page, and the one at (162,688)
    // finishes the activity.
    device.tap(336, 400);
    assertTrue(get(device.screen(), "adScreen") != null);
    device.takeEvents();
    device.tap(354, 688);
    assertEquals(List.of("address opened: market://details?id=com.talmezo.bomberfriends"), device.takeEvents());
    device.tap(240, 440);
    assertEquals(List.of("address opened: market://details?id=com.talmezo.bomberfriends"), device.takeEvents());
    device.tap(162, 688);
    assertTrue(device.activity.isFinishing());
  }

  @Test
  public void removeAdsIsAnsweredUnpaidSoTheAdsStay() {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    // The remove-ads button; the store's default answer is unpaid, so the flag stays false, the
    // button stays, and nothing is saved.
    device.tap(384, 698);
    device.frames(3);
    assertFalse(TextureManager.noAdVersion);
    assertTrue(get(device.screen(), "adFreeButton") != null);
    assertFalse(new Scores().adsBought());
  }

  @Test
  public void aPaidAnswerMakesTheGameAdFreeAlsoAfterARestart() {
    Device device = Games.toMenu(Games.toPlayerPrompt());
    // The next purchase is answered as paid, and the flag must be set within three frames.
    BillingStore.answerNextPurchasePaid();
    device.tap(384, 698);
    device.frames(3);
    assertTrue(TextureManager.noAdVersion);

    // The dialog count is taken before the restart, so any full-screen ad opened by the new start
    // would raise it.
    int dialogs = ShadowDialog.getShownDialogs().size();
    // The new start reads the ad-free flag back from Preferences in BubblesGame.create, so the
    // menu must show no remove-ads button and open no ad.
    Device again = Device.start();
    waitUntil(again, 3, () -> again.screen() instanceof com.talmezo.bubbles.screens.SelectPlayer);
    again.tap(198, 210);
    waitUntil(again, 2, () -> again.screen() instanceof MainMenu);
    again.waitSeconds(1);
    assertTrue(TextureManager.noAdVersion);
    assertNull(get(again.screen(), "adFreeButton"));
    assertEquals("no full-screen ad", dialogs, ShadowDialog.getShownDialogs().size());
  }
}
