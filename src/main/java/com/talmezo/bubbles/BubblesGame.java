/*
 * Drives the libGDX lifecycle for the game. create loads textures, translations and sounds,
 * applies the saved ad-free flag and sound settings, starts the music and opens the Talmezo
 * screen. Each render updates and then draws the current screen, and once the screen reports done,
 * nextScreen disposes it and builds the next one from fresh Scores data. Every screen receives the
 * activity so it can ask for ads and purchases. pause and resume stop and restart the music around
 * the app leaving the foreground.
 */
package com.talmezo.bubbles;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.screens.ArcadeMode;
import com.talmezo.bubbles.screens.GameLoop;
import com.talmezo.bubbles.screens.MainMenu;
import com.talmezo.bubbles.screens.Screen;
import com.talmezo.bubbles.screens.SelectPlayer;
import com.talmezo.bubbles.screens.Talmezo;

/**
 * Owns the camera, the SpriteBatch and the current screen, and moves Talmezo -> SelectPlayer ->
 * MainMenu -> a game -> MainMenu as each screen is done.
 */
public class BubblesGame implements ApplicationListener {

	// Balls of a new classic game
	private static final int BALLS = 30;

	/**
	 * The activity, passed to every screen built in nextScreen.
	 */
	private final BubblesAndroid master;
	private OrthographicCamera camera;
	private SpriteBatch spriteBatch;
	private Screen screen;
	// The tips show at the first game of a run
	private boolean firstGame = true;

	public BubblesGame(BubblesAndroid master) {
		this.master = master;
	}

	@Override
	public void create() {
		// The camera is sized in screen pixels and centred so that (0,0) is the bottom-left
		// corner; on a 480x800 screen its position is (240,400).
		camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0);
		spriteBatch = new SpriteBatch();

		TextureManager.loadLogoTexture();
		TextureManager.loadFont();
		TextureManager.loadCommonTextures();
		TextureManager.loadMenuTextures();
		TextureManager.loadGameTextures();
		Localization.initDictionary();
		Sounds.load();

		Scores scores = new Scores();
		// The ad-free flag is read from Preferences before any screen exists, so the first menu
		// already knows whether ads are off.
		TextureManager.noAdVersion = scores.adsBought();
		Scores.GameSettings settings = scores.getSettings();
		// The saved settings set the Sounds flags before the first playBackgroundMusic, so music
		// stays silent when it was switched off.
		Sounds.soundsOn = settings.soundson;
		Sounds.musicOn = settings.musicson;
		Sounds.playBackgroundMusic();

		screen = new Talmezo();
	}

	@Override
	public void render() {
		// The screen is updated before it is drawn, so each frame shows that frame's state; the
		// done check comes after drawing, so a finished screen still draws one last frame.
		screen.update(Gdx.app, camera);
		screen.render(Gdx.app, camera, spriteBatch);
		if (screen.isDone())
			nextScreen();
	}

	// The finished screen is disposed first: a game saves its settings there, and the menu reads
	// them.
	private void nextScreen() {
		Screen done = screen;
		done.dispose();
		Scores scores = new Scores();
		// Talmezo leads to SelectPlayer only while no player is chosen; otherwise it falls through
		// to MainMenu, as does every other non-menu screen.
		if (done instanceof Talmezo && Scores.playerName == null) {
			screen = new SelectPlayer(master, scores, camera);
		} else if (done instanceof MainMenu) {
			int mode = ((MainMenu) done).getGameMode();
			// A MainMenu mode of 2 resumes the saved classic game from getGI, 3 starts an arcade
			// game, and any other value starts a new classic game with BALLS balls.
			if (mode == 2)
				screen = new GameLoop(Gdx.app, master, scores.getGI(), scores.getSettings(), firstGame);
			else if (mode == 3)
				screen = new ArcadeMode(Gdx.app, master, 0, BALLS, scores.getSettings(), firstGame);
			else
				screen = new GameLoop(Gdx.app, master, 0, BALLS, scores.getSettings(), firstGame);
			// This is cleared after the first game built from the menu, so only that game receives
			// true.
			firstGame = false;
		} else {
			// The menu is told whether a saved classic game exists, which is when getGI().balls is
			// non-null.
			screen = new MainMenu(Gdx.app, master, scores.getGI().balls != null, scores.getSettings());
		}
	}

	public Screen getScreen() {
		return screen;
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Leaving the app saves a classic game and opens its menu for the return.
	 */
	@Override
	public void pause() {
		// This runs before the music pause; saveGameOnPause is called with false.
		if (screen instanceof GameLoop)
			((GameLoop) screen).saveGameOnPause(false);
		Sounds.pauseBackgroundMusic();
	}

	@Override
	public void resume() {
		// playBackgroundMusic itself checks musicOn and whether the music is already playing.
		Sounds.playBackgroundMusic();
	}

	@Override
	public void dispose() {
	}
}
