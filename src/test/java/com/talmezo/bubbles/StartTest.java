/*
 * Starts the game through Device and steps through what a new player meets. The first screen gives
 * way to SelectPlayer after 1.5 s of game time. SelectPlayer opens a name prompt, and typing a
 * name leads to MainMenu with that name in Scores.playerName. A second test parses an escaped
 * string resource with Localization's SAX handler and checks that the whole text is kept.
 */
package com.talmezo.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talmezo.bubbles.device.Device;
import com.talmezo.bubbles.screens.MainMenu;
import com.talmezo.bubbles.screens.SelectPlayer;
import com.talmezo.bubbles.screens.Talmezo;
import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void splashThenNamePromptThenMainMenu() {
    Device device = Device.start();
    assertTrue(device.screen() instanceof Talmezo);
    // 1.5 s of game clock is round(1500 / 16) = 94 frames, each advancing the game 16 ms.
    device.waitSeconds(1.5);
    assertTrue(device.screen() instanceof SelectPlayer);
    assertEquals("Name of the new player", shadowOf(device.openPrompt()).getTitle());
    device.type("Ann");
    assertTrue(device.screen() instanceof MainMenu);
    assertEquals("Ann", Scores.playerName);
  }

  @Test
  public void aTranslationIsKeptWholeWhenTheParserHandsItOverInPieces() throws Exception {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    Localization.LocXmlHandler handler = new Localization.LocXmlHandler();
    // The &amp; entity lets a SAX parser deliver this text in more than one characters() call, so
    // the handler has to join the pieces rather than keep only the last one.
    factory.newSAXParser().parse(new InputSource(new StringReader(
        "<resources><string name=\"about\">Bubbles &amp; more@by Talmezo</string></resources>")), handler);
    assertEquals("Bubbles & more@by Talmezo", handler.locdictionary.get("about"));
  }
}
