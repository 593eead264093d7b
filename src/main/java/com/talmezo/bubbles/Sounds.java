/*
 * Keeps the game's audio in static fields. load creates six effects and two looping tracks from
 * data/sounds. Each play method checks its on-flag, that load has run, and whether the track is
 * already playing, so a repeated call never restarts a track. The pause methods ignore the flags.
 */
package com.talmezo.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Sound effects and the looping music. Every call honours soundsOn or musicOn; load must run
 * first, from the listener's create.
 */
public class Sounds {

	/**
	 * These flags are set from the saved settings in BubblesGame.create. soundsOn also gates the
	 * arcade squeaks, and musicOn is only checked when music starts.
	 */
	public static boolean soundsOn = true;
	public static boolean musicOn = true;

	// 0 pop, 1 stick, 2 drop, 3 click, 4 level cleared, 5 colour bomb
	private static final String[] EFFECTS = { "pop", "stick", "drop", "click", "cleared", "colorbomb" };
	private static Sound[] effects;
	private static Music backgroundMusic;
	private static Music arcadeSqueaks;

	public static void load() {
		effects = new Sound[EFFECTS.length];
		for (int i = 0; i < EFFECTS.length; i++)
			effects[i] = Gdx.audio.newSound(Gdx.files.internal("data/sounds/" + EFFECTS[i] + ".wav"));
		backgroundMusic = Gdx.audio.newMusic(Gdx.files.internal("data/sounds/music.wav"));
		backgroundMusic.setLooping(true);
		arcadeSqueaks = Gdx.audio.newMusic(Gdx.files.internal("data/sounds/squeaks.wav"));
		arcadeSqueaks.setLooping(true);
	}

	public static void playSound(int sound) {
		// The index selects an entry of EFFECTS; a value outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException.
		if (soundsOn && effects != null)
			effects[sound].play();
	}

	public static void playBackgroundMusic() {
		// A libGDX Music that was paused resumes from where it stopped.
		if (musicOn && backgroundMusic != null && !backgroundMusic.isPlaying())
			backgroundMusic.play();
	}

	public static void pauseBackgroundMusic() {
		if (backgroundMusic != null && backgroundMusic.isPlaying())
			backgroundMusic.pause();
	}

	public static void playArcadeSqueaks() {
		// The squeaks follow the sound-effects flag, not the music flag.
		if (soundsOn && arcadeSqueaks != null && !arcadeSqueaks.isPlaying())
			arcadeSqueaks.play();
	}

	public static void pauseArcadeSqueaks() {
		if (arcadeSqueaks != null && arcadeSqueaks.isPlaying())
			arcadeSqueaks.pause();
	}
}
