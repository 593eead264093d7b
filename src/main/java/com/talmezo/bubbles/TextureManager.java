/*
 * Loads the game's textures and bitmap font from internal asset files into public static fields,
 * so every screen reads the same shared instances. Textures are grouped into menu, game and common
 * sets, and each load method sets that set's flag once its load calls return. Only the menu set
 * can be disposed here, and only while its flag is set. The class also holds ad state: whether ads
 * have been bought, and whether ads have been shown since the last game.
 */
package com.talmezo.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.talmezo.common.Common;

public class TextureManager {

	public enum Language {
		ENGLISH, FRENCH, KOREA
	}

	public static Texture TALMEZO, KANI, MENUBG, BALL_SHINE, BALL_BOMB,
			BALL_RAINBOW, BANNER, GAMEBG, STONE, SCORE, SCORE20, FADE, PANEL,
			SCROLL, WARNING, ARROW, CHAINSAW, BUTTON, BUTTON_PRESSED,
			SHINE_TOMB, SHINE_HS, SHINE_PLAY, SHINE_HELP;

	public static Texture AD_1, AD_2, AD_3, BUTTON_BG, BUTTON_INFO,
			BUTTON_MUSIC, BUTTON_SPEAKER, BUTTON_VIBRA, BUTTON_X, BUTTON_XX,
			EXIT, EXITPRESSED, GETADFREE, GETADFREEPRESSED, GETGLOBAL,
			GETGLOBALPRESSED, GO, GOPRESSED, NEWGAME, NEWGAMEPRESSED,
			RESUMEGAME, RESUMEGAMEPRESSED, SAVEEXIT, SAVEEXITPRESSED, SKIP,
			SKIPPRESSED, SPARKLE, TIPS, TIPS_1, TIPS_2, TIPS_3, TIPS_PRESSED,
			TIP_LINE;

	public static BitmapFont FONT;

	/**
	 * Each load method sets its flag as its last step; of the three, only menuTextLoaded guards
	 * disposal in this class.
	 */
	private static boolean gameTextLoaded = false, menuTextLoaded = false,
			commTextLoaded = false;

	public static boolean hasAd = false;

	// / <summary>
	// / True once the ad-free version has been bought.
	// / </summary>
	public static boolean noAdVersion = false;

	public static boolean adsShownAfterLastGame = false;

	public static Language mLanguage = Language.ENGLISH;

	public static Common mKaniCommon;

	public TextureManager() {

	}

	// / <summary>
	// / Call this method when call of AdFree game has been completed.
	// / </summary>
	public static void adFreePurchaseCompleted() {
		// The purchase is saved through Scores before the in-memory flag is raised.
		new Scores().saveAdsBought();
		noAdVersion = true;
	}

	public static void loadLogoTexture() {
		TALMEZO = loadTexture("data/talmezo2.png");
		KANI = loadTexture("data/The_Kani.png");
	}

	public static void loadFont() {
		// The glyph page is passed as a region covering the whole of font.png, so the .fnt file
		// supplies only glyph layout here.
		Texture texture = loadTexture("data/font.png");
		FONT = new BitmapFont(Gdx.files.internal("data/font.fnt"),
				new TextureRegion(texture), false);
		FONT.setColor(Color.WHITE);
		// Scales against a 480-pixel-wide layout: a 720-wide screen draws at 1.5, and a 320-wide
		// one at about 0.667.
		FONT.setScale(Gdx.graphics.getWidth() / 480f);

	}

	// loadMenu texture
	public static void loadMenuTextures() {
		MENUBG = loadTexture("data/menu.jpg");
		SHINE_TOMB = loadTexture("data/shine-tomb.png");
		SHINE_HS = loadTexture("data/shine-hs.png");
		SHINE_HELP = loadTexture("data/shine-help.png");
		SHINE_PLAY = loadTexture("data/shine-play.png");
		NEWGAME = loadTexture("data/newgame.png");
		NEWGAMEPRESSED = loadTexture("data/newgame-pressed.png");
		RESUMEGAME = loadTexture("data/resumegame.png");
		RESUMEGAMEPRESSED = loadTexture("data/resumegame-pressed.png");

		GETGLOBAL = loadTexture("data/GlobalRanks.png");
		GETGLOBALPRESSED = loadTexture("data/GlobalRanks-pressed.png");

		GETADFREE = loadTexture("data/button_removeads.png");
		GETADFREEPRESSED = loadTexture("data/button_removeads-pressed.png");

		AD_3 = loadTexture("data/bomber512.jpg");

		GO = loadTexture("data/GO.png");
		GOPRESSED = loadTexture("data/GO-pressed.png");
		SKIP = loadTexture("data/SKIP.png");
		SKIPPRESSED = loadTexture("data/SKIP-pressed.png");

		STONE = loadTexture("data/stone1.jpg");

		BUTTON = loadTexture("data/button.png");
		BUTTON_PRESSED = loadTexture("data/button-pressed.png");
		// The flag is set even when some textures failed to load and their fields are null.
		menuTextLoaded = true;
	}

	public static void discardMenuTextures() {
		// The fields keep their references to the disposed textures until loadMenuTextures runs.
		if (menuTextLoaded) {
			// Holds the same 21 textures that loadMenuTextures assigns, so a texture added to the
			// menu set must be added to both lists.
			for (Texture t : new Texture[] { MENUBG, SHINE_TOMB, SHINE_HS, SHINE_HELP, SHINE_PLAY,
					NEWGAME, NEWGAMEPRESSED, RESUMEGAME, RESUMEGAMEPRESSED, GETGLOBAL,
					GETGLOBALPRESSED, GETADFREE, GETADFREEPRESSED, AD_3, GO, GOPRESSED, SKIP,
					SKIPPRESSED, STONE, BUTTON, BUTTON_PRESSED })
				discardTexture(t);
			// Clearing the flag makes a second call do nothing, so no texture is disposed twice.
			menuTextLoaded = false;
		}
	}

	// loadGameTexture
	public static void loadGameTextures() {
		SCORE20 = loadTexture("data/+20.png");
		ARROW = loadTexture("data/arrow.png");
		BANNER = loadTexture("data/banneri.png");
		GAMEBG = loadTexture("data/bg.jpg");
		WARNING = loadTexture("data/warning-line.png");

		SAVEEXIT = loadTexture("data/save&exit.png");
		SAVEEXITPRESSED = loadTexture("data/save&exit-pressed.png");
		EXIT = loadTexture("data/exit.png");
		EXITPRESSED = loadTexture("data/exit-pressed.png");

		BUTTON_BG = loadTexture("data/button-bg.png");

		SPARKLE = loadTexture("data/sparkle.png");
		BALL_BOMB = loadTexture("data/bomb.ball.64x64.png");
		BALL_RAINBOW = loadTexture("data/rainbow.ball.64x64.png");
		CHAINSAW = loadTexture("data/chainsaw.png");

		BALL_SHINE = loadTexture("data/radiantshine-128x128.png");
		AD_1 = loadTexture("data/MarbleMaze-ad-256x64.png");
		AD_2 = loadTexture("data/WormJump-ad-256x64.png");

		// tips
		TIPS_1 = loadTexture("data/tip1-small.png");
		TIPS_2 = loadTexture("data/tip2-small.png");
		TIPS_3 = loadTexture("data/tip3-small.png");
		TIPS = loadTexture("data/tips.png");
		TIPS_PRESSED = loadTexture("data/tips-pressed.png");
		TIP_LINE = loadTexture("data/warning-line-yellow.png");
		// The flag is set even when some loads returned null.
		gameTextLoaded = true;

	}

	// load common texture
	public static void loadCommonTextures() {
		PANEL = loadTexture("data/menu-border2.png");
		SCROLL = loadTexture("data/scroll2.png");
		SCORE = loadTexture("data/+1.png");
		FADE = loadTexture("data/fade.png");

		BUTTON_MUSIC = loadTexture("data/button-music.png");
		BUTTON_SPEAKER = loadTexture("data/button-speaker.png");
		BUTTON_INFO = loadTexture("data/button-info.png");
		BUTTON_X = loadTexture("data/button-X.png");
		BUTTON_XX = loadTexture("data/button-XXX.png");
		BUTTON_VIBRA = loadTexture("data/button-vibra.png");
		commTextLoaded = true;
	}

	public static void forceReloadMenu() {
		// Whatever MENUBG holds is disposed, then replaced with a different image. menuTextLoaded
		// is left as it was, so a later discardMenuTextures disposes the replacement.
		discardTexture(MENUBG);
		MENUBG = loadTexture("data/menu2.png");
	}

	/**
	 * Only flags are reset; no texture is disposed. After this, discardMenuTextures does nothing
	 * until loadMenuTextures runs again.
	 */
	public static void appFinished() {
		// mark all texture groups as not loaded
		menuTextLoaded = false;
		commTextLoaded = false;
		gameTextLoaded = false;

		// Resets the ad-shown state so the next session starts as if no ad had been shown.
		adsShownAfterLastGame = false;
	}

	/**
	 * Linear filtering is used for both minification and magnification, which smooths textures
	 * drawn at scales other than their pixel size.
	 */
	private static Texture loadTexture(String string) {
		Texture texture;

		try {
			texture = new Texture(Gdx.files.internal(string));
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} catch (Exception e) {
			texture = null;
		}

		return texture;
	}

	/**
	 * Disposes only non-null textures, because loadTexture returns null when a load fails.
	 */
	private static void discardTexture(Texture texture) {
		// A texture that failed to load is null.
		if (texture != null)
			texture.dispose();
	}

}
