/*
 * Stores per-device game data in the libGDX Preferences named "bubbles" and asks an optional score
 * server over HTTP for global ranks. Every instance reads and writes that shared store directly,
 * and each write flushes at once, so a new Scores sees what earlier ones saved. The local tables
 * are read into fields by loadScores and loadArcadeScores and returned by the getters, and the
 * global tables come from the server's top lists padded to ten rows. Each instance caches the
 * saved classic game in gi after the first getGI.
 */
package com.talmezo.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.talmezo.bubbles.objects.Bubble;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Players, settings, the classic and arcade top tens, the saved classic game and the ad-free
 * state, kept in the game's Preferences; and the global ranks, asked from the score server.
 */
public class Scores {

	/**
	 * The current player, shared by all instances; playerName is null and playerSlot is -1 until a
	 * player is chosen, and BubblesGame opens SelectPlayer while the name is null.
	 */
	public static String playerName = null;
	public static int playerSlot = -1;

	/**
	 * Base address of the global high-score server, ending in '/'; null or empty when none is
	 * set.
	 */
	public static String scoreServerUrl = null;

	/**
	 * Player slots use the keys player0 to player3, each table keeps TOP rows, and the connect and
	 * read timeouts are 3 s each.
	 */
	private static final int SLOTS = 4;
	private static final int TOP = 10;
	private static final int TIMEOUT_MS = 3000;

	public static class GameSettings {
		public boolean soundson, musicson, bgon, vibraon;
		public String oldName;
	}

	public static class GameInstance {
		public int ballsToUse;
		public boolean nextBubble;
		public ArrayList<Bubble> bubbles;
		public int difficulty;
		// The saved board as GameLoop's restoring constructor reads it; null when none is saved.
		public String balls;
	}

	public static class HighScore {
		private final int score;
		private final String name;

		public HighScore(int score, String name) {
			this.score = score;
			this.name = name;
		}

		public int getScore() {
			return score;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Fetched at construction through Gdx.app, so a Scores can only be built once the libGDX
	 * application exists.
	 */
	private Preferences prefs = Gdx.app.getPreferences("bubbles");
	private ArrayList<HighScore> scores;
	private ArrayList<HighScore> arcadeScores;
	private ArrayList<HighScore> globalScores;
	private ArrayList<HighScore> globalAmScores;
	private GameInstance gi;

	// players

	/**
	 * One entry per slot, null where the slot is free.
	 */
	public ArrayList<String> loadPlayers() {
		// For example, with slots 0 and 2 in use this returns [name0, null, name2, null].
		ArrayList<String> players = new ArrayList<String>();
		for (int i = 0; i < SLOTS; i++)
			players.add(prefs.contains("player" + i) ? prefs.getString("player" + i) : null);
		return players;
	}

	public void addPlayer(String name, int slot) {
		prefs.putString("player" + slot, name);
		prefs.flush();
	}

	public void removePlayer(int slot) {
		prefs.remove("player" + slot);
		prefs.flush();
	}

	// settings

	public GameSettings getSettings() {
		GameSettings settings = new GameSettings();
		// Each switch defaults to true when it has never been saved, and oldname defaults to null.
		settings.soundson = prefs.getBoolean("soundson", true);
		settings.musicson = prefs.getBoolean("musicson", true);
		settings.bgon = prefs.getBoolean("bgon", true);
		settings.vibraon = prefs.getBoolean("vibraon", true);
		settings.oldName = prefs.getString("oldname", null);
		return settings;
	}

	public void saveSettings(boolean soundson, boolean musicson, boolean bgon, boolean vibraon) {
		prefs.putBoolean("soundson", soundson);
		prefs.putBoolean("musicson", musicson);
		prefs.putBoolean("bgon", bgon);
		prefs.putBoolean("vibraon", vibraon);
		prefs.flush();
	}

	public void saveSettingsWithName(boolean soundson, boolean musicson, boolean bgon, String name, boolean vibraon) {
		// A null name keeps the previously saved oldname.
		if (name != null)
			prefs.putString("oldname", name);
		saveSettings(soundson, musicson, bgon, vibraon);
	}

	public void saveAdsBought() {
		// Only ever set to true; nothing in this class clears it.
		prefs.putBoolean("adsbought", true);
		prefs.flush();
	}

	public boolean adsBought() {
		return prefs.getBoolean("adsbought", false);
	}

	// high scores

	public void loadScores() {
		scores = loadTable("score");
	}

	public void loadArcadeScores() {
		arcadeScores = loadTable("arcade");
	}

	public ArrayList<HighScore> getScores() {
		return scores;
	}

	public ArrayList<HighScore> getArcadeScores() {
		return arcadeScores;
	}

	public void addScore(int score, String name) {
		// The table is reloaded first, so the insertion sees what other instances saved; all ten
		// rows are then written back.
		loadScores();
		saveTable("score", insert(scores, score, name));
	}

	public void addArcadeModeScore(int score, String name) {
		loadArcadeScores();
		saveTable("arcade", insert(arcadeScores, score, name));
	}

	// Ten entries, empty ones (0, "") where nothing was kept.
	private ArrayList<HighScore> loadTable(String key) {
		// Rows use the keys key0 to key9 and keyname0 to keyname9; a row never saved reads as (0,
		// "").
		ArrayList<HighScore> table = new ArrayList<HighScore>();
		for (int i = 0; i < TOP; i++)
			table.add(new HighScore(prefs.getInteger(key + i, 0), prefs.getString(key + "name" + i, "")));
		return table;
	}

	private void saveTable(String key, ArrayList<HighScore> table) {
		for (int i = 0; i < TOP; i++) {
			// This expects at least TOP rows, which loadTable followed by insert always provides.
			prefs.putInteger(key + i, table.get(i).getScore());
			prefs.putString(key + "name" + i, table.get(i).getName());
		}
		prefs.flush();
	}

	// Puts the score after every higher or equal one and keeps the first ten.
	private static ArrayList<HighScore> insert(ArrayList<HighScore> table, int score, String name) {
		// For example, in [50, 30, 30, 0, ...] a new 30 stops at index 3, after the equal scores,
		// so older equal scores keep their rank. A 0 entered into ten empty rows lands at index 10
		// and is removed at once.
		int i = 0;
		while (i < table.size() && table.get(i).getScore() >= score)
			i++;
		table.add(i, new HighScore(score, name));
		while (table.size() > TOP)
			table.remove(table.size() - 1);
		return table;
	}

	// global ranks

	/**
	 * Sends the score to the score server and returns its rank there, or -1 when no server is set
	 * or it does not answer.
	 */
	public int addGlobalScore(int score, String name, boolean arcade) {
		// Any failure gives -1: no server, a timeout, an empty reply (get(0) throws) or a
		// non-numeric first line. URLEncoder turns "Ann B" into "Ann+B".
		try {
			ArrayList<String> answer = ask("submit?mode=" + mode(arcade) + "&score=" + score + "&name="
					+ URLEncoder.encode(name, "UTF-8"));
			return Integer.parseInt(answer.get(0).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public void loadGlobalScores() {
		globalScores = loadGlobal(false);
	}

	public void loadGlobalAmScores() {
		globalAmScores = loadGlobal(true);
	}

	public ArrayList<HighScore> getGlobalScores() {
		return globalScores;
	}

	public ArrayList<HighScore> getGlobalAmScores() {
		return globalAmScores;
	}

	// The server's top ten, a "score name" line each, padded with empty entries.
	private ArrayList<HighScore> loadGlobal(boolean arcade) {
		ArrayList<HighScore> table = new ArrayList<HighScore>();
		try {
			for (String line : ask("top?mode=" + mode(arcade))) {
				// With a split limit of 2, "120 Ann B" gives the score 120 and the name "Ann B"; a
				// line without a space gets the name "".
				String[] fields = line.split(" ", 2);
				// Blank lines are skipped, and any lines after the tenth are ignored.
				if (table.size() < TOP && fields[0].length() > 0)
					table.add(new HighScore(Integer.parseInt(fields[0]), fields.length > 1 ? fields[1] : ""));
			}
		} catch (Exception e) {
			// Any failure, including one bad line, empties the table, so a partial list is never
			// kept; the loop below then fills ten empty rows.
			table.clear();
		}
		while (table.size() < TOP)
			table.add(new HighScore(0, ""));
		return table;
	}

	private static String mode(boolean arcade) {
		return arcade ? "arcade" : "classic";
	}

	private static ArrayList<String> ask(String request) throws Exception {
		// A missing server is reported as an exception, which both callers turn into -1 or an
		// empty table.
		if (scoreServerUrl == null || scoreServerUrl.length() == 0)
			throw new IllegalStateException("no score server set");
		// The request is appended directly to the base address, which is why the base must end in
		// '/'.
		HttpURLConnection conn = (HttpURLConnection) new URL(scoreServerUrl + request).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
			in.close();
		} finally {
			// The connection is released even when reading throws.
			conn.disconnect();
		}
		return lines;
	}

	// the saved classic game

	/**
	 * The saved game, or one with balls null when none is saved. The same instance is returned
	 * until it is saved or reset.
	 */
	public GameInstance getGI() {
		// The saved game is loaded once; later calls return the same object even if Preferences
		// change, until saveGameInstance replaces it or resetGameInstance clears it.
		if (gi == null) {
			gi = new GameInstance();
			gi.balls = prefs.getString("gi_balls", null);
			gi.ballsToUse = prefs.getInteger("gi_ballsToUse", 0);
			gi.nextBubble = prefs.getBoolean("gi_nextBubble", false);
			gi.difficulty = prefs.getInteger("gi_difficulty", 0);
		}
		return gi;
	}

	/**
	 * Writes gi.bubbles as "index-x-y-colour-special" entries joined by ';' (special 9 = none).
	 */
	public void saveGameInstance(GameInstance instance) {
		StringBuilder balls = new StringBuilder();
		// instance.bubbles must be non-null; an empty list saves "", which is non-null and so
		// still reads back as a saved game.
		for (int i = 0; i < instance.bubbles.size(); i++) {
			Bubble b = instance.bubbles.get(i);
			if (i > 0)
				balls.append(';');
			// For example, two bubbles with the second a colour bomb give
			// "0-x-y-colour-9;1-x-y-colour-1".
			balls.append(i).append('-').append(b.getX()).append('-').append(b.getY()).append('-')
					.append(b.getColour()).append('-').append(b.isSpecial() ? b.getSpecial() : 9);
		}
		instance.balls = balls.toString();
		prefs.putString("gi_balls", instance.balls);
		prefs.putInteger("gi_ballsToUse", instance.ballsToUse);
		prefs.putBoolean("gi_nextBubble", instance.nextBubble);
		prefs.putInteger("gi_difficulty", instance.difficulty);
		prefs.flush();
		// The cache is replaced, so getGI returns the instance just saved.
		gi = instance;
	}

	public void resetGameInstance() {
		// Only gi_balls is removed; the other gi_ keys stay, but getGI reports no saved game
		// because balls reads back as null.
		prefs.remove("gi_balls");
		prefs.flush();
		gi = null;
	}
}
