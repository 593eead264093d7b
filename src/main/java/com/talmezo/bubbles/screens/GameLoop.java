/*
 * Runs one bubble-shooter session. The constructors either build a new level or rebuild a saved
 * board; update advances one frame of logic and render draws it. Each frame, update gives way
 * first to the fade, then to the info and tip scrolls. Otherwise it loads the next ball
 * (possiblyCreateBubble), reads input (checkForInput) and moves bubbles (updateBubbles), then
 * drives the pop, particle and fall phases. These phases share fixed 256-slot arrays with fill
 * counters (btdIndex, dropIndex, ptdIndex) and flags such as createBubble, ballInAir, lcsVisible
 * and gosVisible that decide what runs. Clearing a level and leaving both pass through a fade to
 * black, which ends in levelCleared or in a save that makes isDone true.
 */
package com.talmezo.bubbles.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.BubblesAndroid;
import com.talmezo.bubbles.LevelGenerator;
import com.talmezo.bubbles.Localization;
import com.talmezo.bubbles.Scores;
import com.talmezo.bubbles.Sounds;
import com.talmezo.bubbles.TextureManager;
import com.talmezo.bubbles.objects.Arrow;
import com.talmezo.bubbles.objects.Bubble;
import com.talmezo.bubbles.objects.Button;
import com.talmezo.bubbles.objects.GameMenu;
import com.talmezo.bubbles.objects.Particle;
import com.talmezo.bubbles.objects.SawEffect;
import com.talmezo.bubbles.objects.Scroll;
import com.talmezo.bubbles.objects.SpecEffect;
import com.talmezo.bubbles.objects.SpecialFont;
import com.talmezo.bubbles.objects.TipsScroll;
import com.talmezo.bubbles.objects.Warning;
import com.talmezo.bubbles.objects.expParticle;
import com.talmezo.common.Common;
import com.talmezo.common.KaniAnalytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Vector;

public class GameLoop implements Screen {
  // Create size variables:
  public static final float SIZEX = 0.104F;
  /**
   * Bubble height as a fraction of screen height, used for the fall-out line and the ceiling
   * margin when deciding whether a group hangs.
   */
  public static final float SIZEY = 0.056174036F;
  /**
   * Scale that makes a 128 px sprite span 2 * SIZEX of the screen width: on 480 px, 2 * 0.104 *
   * 480 / 128 = 0.78, so about 99.8 px. It is static and computed when the class loads, so
   * Gdx.graphics must already exist then.
   */
  public static float BUBBLESCALE = 2 * SIZEX * Gdx.graphics.getWidth() / 128;

  // Define variables:
  protected Scroll gameOverScroll;
  /**
   * Sparkle shown at the shooter position while drawNBP is set; it is reset to that position every
   * time a ball is loaded.
   */
  protected expParticle newBallParticle;
  protected String loadingText;
  protected boolean drawNBP;
  protected boolean tipScrollVisible;

  /**
   * Reached for high scores at game over and for writing the saved classic game.
   */
  private Scores highScores;

  // Define variables related to other classes:
  private LevelGenerator levgen;

  // Define variables related to linked lists:
  private Queue<Bubble> Q; // Queue'a bubbleja, joita ei ole viela taydellisesti
  // tarkistettu.

  private float chain;

  // Define variables related to textures:
  private Texture bombTexture, rainbowTexture;

  // Define variables related to popping bubbles:
  private Bubble[] bubblesToDestroy;
  /**
   * Number of filled slots in bubblesToDestroy; while it is above zero a pop phase is running, and
   * that blocks aiming and loading a new ball.
   */
  private int btdIndex;

  // Define variables related to falling bubbles:
  private Bubble[] bubblesToFall;
  /**
   * Number of filled slots in bubblesToFall; it goes back to zero only when updateFallingBubbles
   * finds nothing still falling.
   */
  private int dropIndex;

  // Define variables related to particle system:
  protected expParticle[] particlesInGame;
  /**
   * Holds bubble numbers, each pointing at a particlesInGame slot to animate; only the first
   * ptdIndex entries are valid.
   */
  protected int[] particlesToDraw;
  protected int ptdIndex;
  private Texture scoreTexture;
  protected Texture sparkleTexture;

  // Define other variables:
  private int wavesPopped;
  protected Random generator;
  /**
   * True from the moment a ball is placed at the shooter until it is fired. Pop-phase code then
   * leaves createBubble alone, so a second ball is not loaded on top of it.
   */
  private boolean bubbleInPlace;
  private float bubbleInAir;
  /**
   * Returned by isDone; it is set only after the save-and-exit fade finishes.
   */
  private boolean levelComplete;

  protected boolean menuVisible;
  protected boolean infoScrollVisible;

  /**
   * Colour key of the preview ball nBubble; null when there is no preview, and
   * possiblyCreateBubble and the ball counter both branch on that.
   */
  private String nextBubble;

  // Define common variables:
  protected com.talmezo.bubbles.objects.Object bg, banner;
  protected Scroll infoScroll;
  protected Scroll levelClearedScroll;
  /**
   * One texture per colour, parallel to colour; it is disposed in levelCleared and dispose.
   */
  private Texture[] textures;
  /**
   * Board bubbles come first. The last element is the ball at the shooter or in flight, which is
   * why shooting uses the last element and board scans stop at size() - 1.
   */
  protected ArrayList<Bubble> bubbles;
  /**
   * Indexed by bubble number, like particlesInGame, so an entry is appended every time a bubble is
   * created.
   */
  protected ArrayList<Particle> scoreParticles;
  /**
   * Bubble numbers whose score particle is animating; an entry is removed once that particle's
   * update returns true.
   */
  protected Vector<Integer> scoresToDraw;
  protected Button tipButton;
  protected TipsScroll tipScroll;
  protected Particle fade;
  protected boolean fadeVisible;
  protected Arrow arrow;
  protected boolean showArrow;
  protected SawEffect sawEffect;
  protected ArrayList<SpecEffect> specEffects;
  protected SpecialFont specialFont;
  protected Warning warning;
  protected GameMenu inGameMenu;
  protected String[] colour;
  /**
   * Balls still to come, not counting the preview; the on-screen counter shows ballsLeft + 1 while
   * a preview exists.
   */
  private int ballsLeft;
  /**
   * Chainsaw balls still owed. createNewBubble hands them out, one per call, before any random
   * choice.
   */
  private int chainsawNext;
  protected int level;
  /**
   * Next free bubble number. It is given to each new Bubble and also picks that bubble's slot in
   * particlesInGame.
   */
  private int bubblesCreated;
  protected boolean createBubble, ballInAir;
  /**
   * Seconds until ads are hidden again on Android; it counts down by frame time and restarts at 1
   * second.
   */
  private float innerCounter = 1;
  /**
   * How many colour slots createNewBubble searches when it matches a chosen colour to its texture.
   */
  private int size;
  /**
   * Together with fadeVisible, this sends updateFade down the fade-out, save and finish branch.
   */
  private boolean saveAndExitGame;
  private String nameToSave;
  private boolean vibraOn;

  /**
   * Highest wave number queued so far; destroyBubbles ends the pop phase when wavesPopped reaches
   * it.
   */
  private int highestDistance = 0;

  protected String text1 = Localization.get("currentlevel") + " ";
  /**
   * Ball counter drawn on screen; arcade mode keeps it fixed at "999".
   */
  protected String text2 = "";
  protected String text3 = "fps: ";
  /**
   * Preview ball drawn small at the bottom right; possiblyCreateBubble moves it to the shooter.
   */
  protected Bubble nBubble;
  /**
   * Effect drawn behind the preview only while the preview is a chainsaw.
   */
  protected SpecEffect nextBallEffect;

  BubblesAndroid master;
  protected boolean drawLoadingText = false;
  protected boolean lcsVisible = false;

  protected boolean gosVisible = false;

  boolean drawSaw = true;

  /**
   * Starts a new game. initGame has to run first, because createLevel fills the lists and arrays
   * it creates.
   */
  public GameLoop(Application app, BubblesAndroid master, int difficulty,
                  int ballsToUse, Scores.GameSettings settings, boolean first) {
    this.master = master;
    initGame(settings, first);
    ballsLeft = ballsToUse;
    bubblesCreated = 0;
    // The opening level is always built with two colours, whatever the difficulty.
    int differentcolours = 2;
    createLevel(differentcolours);
    createBubble = true;
    ballInAir = false;
    levelComplete = false;
    bubbleInPlace = false;
    lcsVisible = false;
    gosVisible = false;
    // The displayed level is one above the difficulty index, so difficulty 0 appears as level 1.
    level = difficulty + 1;
    text1 += (difficulty + 1);
    if (this instanceof ArcadeMode) {
      text2 = "999";
    } else {
      text2 = String.valueOf(ballsToUse + 1);
    }

    // Opens with a fade from black. createBubble is true here, so updateFade takes its fade-in
    // branch rather than the level-cleared branch.
    fadeVisible = true;
    fade.reset();
  }

  /**
   * Rebuilds a saved classic game. gi.balls holds entries split by ';', and each entry holds
   * fields split by '-'. Field 1 is x, field 2 is y, field 3 is the colour key (an internal
   * texture path or BOMB, RAINBOW or CHAINSAW) and field 4 is the special code.
   */
  public GameLoop(Application app, BubblesAndroid master, Scores.GameInstance gi,
                  Scores.GameSettings settings, boolean first) {
    this.master = master;
    initGame(settings, first);
    lcsVisible = false;
    gosVisible = false;
    level = gi.difficulty;
    text1 += gi.difficulty;
    text2 = String.valueOf(gi.ballsToUse + 1);
    ballsLeft = gi.ballsToUse;

    // First pass: collect the distinct colour paths, in order of first appearance, into at most 10
    // slots.
    String[] balls = gi.balls.split(";");
    int colourCount = 0;
    String[] colors = new String[10];
    String color;
    for (int i = 0; i < balls.length; i++) {
      String ballString = null;
      try {
        ballString = balls[i];
        if (balls[i] == null) {
          break;
        }
        if (!balls[i].contains("BOMB") && !balls[i].contains("RAINBOW")
            && !balls[i].contains("CHAINSAW")) {
          // The colour is cut from the last "data/" up to two characters before the end. An entry
          // with no "data/" makes substring throw, and the catch then logs and reports that entry
          // and skips its colour.
          color = balls[i].substring(
              balls[i].lastIndexOf("data/"),
              balls[i].length() - 2);
          if (!color.equals("BOMB") && !color.equals("RAINBOW")
              && !color.equals("CHAINSAW")) {
            boolean found = false;
            // Slots fill from the front, so the first null slot ends the search.
            for (int j = 0; j < 10; j++) {
              if (colors[j] == null) {
                break;
              }
              if (colors[j].equals(color)) {
                found = true;
              }
            }
            if (!found) {
              colors[colourCount] = color;
              colourCount++;
            }
          }
        }
      } catch (Exception e) {
        System.out.println("ERROR_GAMELOOP_LOAD_ERR1_" + ballString);
        KaniAnalytics.sendGoogleAnalyticsEventNew("ERROR", "GAMELOOP_LOAD_ERR1", ballString, 1);
      }
    }

    // colour keeps all 10 slots, with nulls after colourCount; render's equals checks never match
    // those nulls.
    colour = colors; // Colours for every ball
    textures = new Texture[colourCount]; // A texture for every ball type
    size = colourCount;

    for (int i = 0; i < colourCount; i++)
    // Load all ball textures
    {
      // The colour key is itself the asset path, so every distinct colour loads its own texture.
      textures[i] = new Texture(Gdx.files.internal(colour[i]));
      textures[i].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

    }

    bubbles = new ArrayList<Bubble>();

    String[] fields;
    // Create all bubbles
    for (int i = 0; i < balls.length; i++) {
      // Second pass: build a Bubble from every entry, numbered from bubblesCreated in entry order.
      fields = balls[i].split("-");

      boolean matched = false;
      for (int j = 0; j < colourCount; j++) {
        if (fields[3].equals(colour[j])) {
          nBubble = new Bubble(Float.valueOf(fields[1]),
              Float.valueOf(fields[2]), textures[j], BUBBLESCALE,
              colour[j], bubblesCreated);
          nextBubble = fields[3];

          nBubble.update();

          if (!fields[4].equals("9")) { // 9 = not special
            nBubble.setSpecial(Integer.valueOf(fields[4]));
          }
          // Because i never reaches balls.length, this holds only for the last entry when the save
          // had a preview. For example, with 5 entries and gi.nextBubble true, entry 4 becomes the
          // preview and entries 0 to 3 go on the board.
          if (i >= balls.length - 1
              && (i != balls.length - 1 || gi.nextBubble)) {
            // Preview placement: two-thirds scale at 86% of the width and 8.2% of the height.
            nBubble.getSprite().setScale(BUBBLESCALE * 2 / 3);
            nBubble.getSprite().setPosition(
                Gdx.graphics.getWidth() * 86f / 100,
                Gdx.graphics.getHeight() * 82f / 1000);
          } else {
            bubbles.add(nBubble);
          }
          matched = true;
          break;
        }
      }

      // Colour not found among the loaded paths: BOMB and RAINBOW get their own textures, and
      // anything else is built as a chainsaw.
      if (!matched) {
        if (fields[3].equals("BOMB")) {
          nBubble = new Bubble(Float.valueOf(fields[1]),
              Float.valueOf(fields[2]), bombTexture, BUBBLESCALE,
              "BOMB", bubblesCreated);
          nBubble.update();
          nextBubble = "BOMB";
          if (i >= balls.length - 1
              && (i != balls.length - 1 || gi.nextBubble)) {
            nBubble.getSprite().setScale(BUBBLESCALE * 2 / 3);
            nBubble.getSprite().setPosition(
                Gdx.graphics.getWidth() * 86f / 100,
                Gdx.graphics.getHeight() * 82f / 1000);
          } else {
            bubbles.add(nBubble);
          }
        } else if (fields[3].equals("RAINBOW")) {
          nBubble = new Bubble(Float.valueOf(fields[1]),
              Float.valueOf(fields[2]), rainbowTexture,
              BUBBLESCALE, "RAINBOW", bubblesCreated);
          nBubble.update();
          nextBubble = "RAINBOW";
          if (i >= balls.length - 1
              && (i != balls.length - 1 || gi.nextBubble)) {
            nBubble.getSprite().setScale(BUBBLESCALE * 2 / 3);
            nBubble.getSprite().setPosition(
                Gdx.graphics.getWidth() * 86f / 100,
                Gdx.graphics.getHeight() * 82f / 1000);
          } else {
            bubbles.add(nBubble);
          }
        } else {
          nBubble = new Bubble(Float.valueOf(fields[1]),
              Float.valueOf(fields[2]), TextureManager.CHAINSAW,
              BUBBLESCALE, "CHAINSAW", bubblesCreated);
          nBubble.update();
          nextBubble = "CHAINSAW";
          if (i >= balls.length - 1
              && (i != balls.length - 1 || gi.nextBubble)) {
            nBubble.getSprite().setScale(BUBBLESCALE * 2 / 3);
            nBubble.getSprite().setPosition(
                Gdx.graphics.getWidth() * 86f / 100,
                Gdx.graphics.getHeight() * 82f / 1000);
          } else {
            bubbles.add(nBubble);
          }
        }

      }

      // Each entry, the preview included, gets a sparkle particle in slot bubblesCreated and one
      // appended score particle. This keeps a bubble's number a valid index into both.
      expParticle newParticle = new expParticle(nBubble.getX(), nBubble.getY(),
          sparkleTexture, (float) Gdx.graphics.getWidth() / 480, 0.7f, 0.2f, 1.0f,
          0.2f, 5, 2);

      particlesInGame[bubblesCreated] = newParticle;
      bubblesCreated++;

      nBubble.setParticle(newParticle);

      // SCORE
      Particle score = new Particle(0, 0, scoreTexture,
          BUBBLESCALE, 0.7f);
      scoreParticles.add(score);
    }
    // Saved with no preview: the last entry is a board ball, not the next one.
    if (!gi.nextBubble) {
      nBubble = null;
      nextBubble = null;
    }

    // Give all bubbles list of bubbles around them.
    for (int i = 0; i < bubbles.size(); i++) {
      // Neighbour lists are built only after every bubble exists, so each one can see all the
      // others.
      bubbles.get(i).addBubbles(bubbles);
    }

    // Add all possible special effects:
    for (int i = 0; i < bubbles.size(); i++) {
      // Special bubbles get an effect centred on them, shifted by 1.5 scaled sprite sizes, with a
      // random angle in 0 to 359 and a random speed in -10 to 9.
      if (bubbles.get(i).isSpecial()) {
        specEffects.add(new SpecEffect(bubbles.get(i).getX()
            - bubbles.get(i).getSprite().getWidth() * BUBBLESCALE * 1.5f,
            bubbles.get(i).getY() - bubbles.get(i).getSprite().getHeight()
                * BUBBLESCALE * 1.5f, generator.nextInt(360), generator
            .nextInt(20) - 10));
        bubbles.get(i).setSpecEffect(
            specEffects.get(specEffects.size() - 1));
      }
    }

    // No ball is loaded at the start, so the last restored board entry is the one checkForInput
    // shoots. fadeVisible is still false from initGame, so this path skips the opening fade.
    createBubble = false;
    ballInAir = false;
    levelComplete = false;

    // The preview effect is placed from bubbles.get(0)'s sprite size, so the restored board must
    // not be empty.
    float offset = Gdx.graphics.getWidth() - Gdx.graphics.getWidth()
        * SIZEX * 2;
    nextBallEffect = new SpecEffect(
        (float) Gdx.graphics.getWidth() * 475 / 10000 + offset
            - bubbles.get(0).getSprite().getWidth() * BUBBLESCALE * 1.5f,
        Gdx.graphics.getHeight() * 77f / 1000
            - bubbles.get(0).getSprite().getHeight() * BUBBLESCALE * 1.5f,
        generator.nextInt(360), generator.nextInt(20) - 10);
    nextBallEffect.smallerScale();
  }

  /**
   * Builds the objects every mode shares: graphics, scrolls, fixed-size arrays, queue, menu and
   * tip button. ratex and ratey scale a 512 x 1024 layout; on a 480 x 800 screen they are 0.9375
   * and 0.78125.
   */
  private void initGame(Scores.GameSettings settings, boolean first) {

    loadingText = Localization.get("loading");

    TextureManager.FONT.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    float rate = (float) Gdx.graphics.getWidth() / 512;
    float ratex = (float) Gdx.graphics.getWidth() / 512;
    float ratey = (float) Gdx.graphics.getHeight() / 1024;

    if (settings.bgon) {
      bg = new com.talmezo.bubbles.objects.Object(0, 0,
          TextureManager.GAMEBG, 1.0F);
      bg.getSprite().setScale(ratex, ratey);
    }

    vibraOn = settings.vibraon;

    banner = new com.talmezo.bubbles.objects.Object(0, 0,
        TextureManager.BANNER, rate);
    banner.getSprite().setScale(ratex, ratey);

    arrow = new Arrow(0, 0, TextureManager.ARROW,
        (float) Gdx.graphics.getWidth() / 800);
    showArrow = false;

    // Rainbow and bomb textures and particle textures:
    bombTexture = TextureManager.BALL_BOMB;
    rainbowTexture = TextureManager.BALL_RAINBOW;
    scoreTexture = TextureManager.SCORE;
    sparkleTexture = TextureManager.SPARKLE;

    btdIndex = 0;
    bubblesToDestroy = new Bubble[256]; // Max 256 bubbles that can be destroyed
    // at once

    dropIndex = 0;
    bubblesToFall = new Bubble[256]; // Max 256 bubbles that can fall at once

    levelClearedScroll = new Scroll();
    gameOverScroll = new Scroll();
    gameOverScroll.write("\n\n\n" + Localization.get("gameover"));

    // Catching the back key lets BACK reach checkForInput, where it toggles the in-game menu.
    Gdx.input.setCatchBackKey(true);

    // Always create instance of highScores
    highScores = new Scores();

    generator = new Random();

    particlesInGame = new expParticle[256]; // Max 256 particles active at one
    // time
    ptdIndex = 0;
    particlesToDraw = new int[256]; // Max 256 particles active at one time

    // SCORE
    scoreParticles = new ArrayList<Particle>();
    scoresToDraw = new Vector<Integer>();

    // Full-screen fade quad: a huge scale from an off-screen origin, starting fully transparent
    // and hidden.
    fade = new Particle(-2200, -1000, TextureManager.FADE, 150,
        0.5F);
    fade.update();
    fade.getSprite().setColor(0.0F, 0.0F, 0.0F, 0.0F);
    fadeVisible = false;

    levgen = new LevelGenerator();

    chain = 0.0F;

    Q = new LinkedList<Bubble>();

    warning = new Warning();

    // New ball particle:
    newBallParticle = new expParticle(Gdx.graphics.getWidth() / 2
        - Gdx.graphics.getWidth() * SIZEX / 2, Gdx.graphics.getHeight() * 13f
        / 100, sparkleTexture, (float) Gdx.graphics.getWidth() / 480, 0.5f,
        0.1f, 0.7f, 0.1f, 8, 2);

    drawNBP = true;
    // Create menu with inverted sounds, music, background and vibration settings:
    boolean[] toggles = new boolean[4];
    toggles[0] = !settings.soundson;
    toggles[1] = !settings.musicson;
    toggles[2] = !settings.bgon;
    toggles[3] = !settings.vibraon;
    inGameMenu = new GameMenu(toggles, this);
    menuVisible = false;
    saveAndExitGame = false;

    infoScroll = new Scroll();
    // The info scroll shows by default. On a first run the tip scroll shows instead, and update
    // swaps in the info scroll on the first touch.
    infoScrollVisible = true;
    infoScroll.setVisible();
    infoScroll.write(Localization.get("classicmode"));
    infoScroll.update();

    chainsawNext = 0;
    sawEffect = new SawEffect(0, 0);
    specEffects = new ArrayList<SpecEffect>();
    bubbles = new ArrayList<Bubble>();

    specialFont = new SpecialFont(this);

    tipButton = new Button(TextureManager.TIPS,
        TextureManager.TIPS_PRESSED, ratex, ratey * 0.8f,
        Gdx.graphics.getWidth() - 128 * ratex, 0, false);
    tipScroll = new TipsScroll();
    tipScrollVisible = false;
    // The tip button starts toggled; it toggles back when the info scroll finishes closing in
    // update.
    tipButton.togglePressed();

    if (first) {
      // display infoScroll and tipscroll.
      infoScrollVisible = false;
      tipScrollVisible = true;
      infoScroll.setVisible();
      tipScroll.setVisible();
      tipScroll.update();
    }
  }

  /**
   * Runs when the fade to black after a cleared level completes. It clears every per-level list
   * and slot, disposes the old textures, grants bonus balls, picks a colour count, builds the next
   * level and then increments level.
   */
  protected void levelCleared() {

    if (master != null) {
      master.hideAds();
      master.hideAds();
    }
    bubbles.clear();
    scoreParticles.clear();
    scoresToDraw.clear();

    for (int i = 0; i < 256; i++) {
      particlesToDraw[i] = 0;
      bubblesToDestroy[i] = null;
      bubblesToFall[i] = null;
    }

    for (int i = 0; i < 256; i++) {
      particlesInGame[i] = null;
    }

    // The textures are disposed before createLevel replaces the array, since nothing else refers
    // to the old ones afterwards.
    for (int i = 0; i < textures.length; i++) {
      textures[i].dispose();
    }

    levelClearedScroll.hide();
    lcsVisible = false;
    ptdIndex = 0;
    btdIndex = 0;
    dropIndex = 0;
    wavesPopped = 0;

    fade.reset();

    chain = 0.0F;

    bubblesCreated = 0;

    if (level <= 79) { // No bonus balls after level 79
      ballsLeft += 5;
    }

    // Uses level before it is incremented. Clearing level 3 builds level 4 with 3 colours;
    // clearing level 12 gives 6 colours; above 120 it gives 7.
    int differentcolours;
    if (level == 0) {
      differentcolours = 2;
    } else if (level <= 3) {
      differentcolours = 3;
    } else if (level <= 7) {
      differentcolours = 4;
    } else if (level <= 11) {
      differentcolours = 5;
    } else if (level <= 120) {
      differentcolours = 6;
    } else {
      differentcolours = 7;
    }
    size = differentcolours;

    createLevel(differentcolours);

    // createBubble must be true here: fadeVisible is still set, and this makes the next updateFade
    // fade back in instead of clearing the level again.
    createBubble = true;
    ballInAir = false;
    bubbleInPlace = false;

    level++;

    // Refreshes each new bubble's sprite before the first render.
    for (int i = 0; i < bubbles.size(); i++) {
      bubbles.get(i).update();
    }

    text1 = Localization.get("currentlevel") + " " + level;
    text2 = String.valueOf(ballsLeft + 1);

    if (this instanceof ArcadeMode) {
      ((ArcadeMode) this).resetLevel();
      text2 = "999";
    }
  }

  /**
   * One logic frame, handled in priority order: fade, tip scroll dismissal, scroll animations, and
   * then play. Each of these earlier stages consumes the whole frame.
   */
  public void update(Application app, OrthographicCamera camera) {
    camera.update();

    if (updateFade()) {
      // Nothing else is updated while fading
    } else if (tipScrollVisible && Gdx.input.justTouched()) {
      tipScrollVisible = false;
      tipScroll.hide();
      infoScroll.setVisible();
      infoScrollVisible = true;
      infoScroll.update();
    } else {
      // A touch while the info scroll is up starts hiding it; update returns true once the hide
      // has finished.
      if (Gdx.input.justTouched() && infoScrollVisible) {
        infoScroll.hide();
      }
      if (infoScrollVisible) {
        if (infoScroll.update()) {
          infoScrollVisible = false;
          tipButton.togglePressed();
        }
      } else if (tipScrollVisible) {
        if (tipScroll.update()) {
          tipScrollVisible = false;
        }
      } else {
        // refreshAds
        if (!lcsVisible && !gosVisible
            && Gdx.app.getType() == Application.ApplicationType.Android) {
          innerCounter -= Gdx.graphics.getDeltaTime();
          if (innerCounter <= 0.00F) {
            master.hideMenuAds();
            master.hideAds();
            innerCounter = 1.0F;
          }
        }
        if (btdIndex == 0 && !ballInAir) { // If destroy-phase has ended, thus new
          // ball needed.

          boolean cleared = true;
          for (int i = 0; i < bubbles.size(); i++) {
            if (bubbles.get(i).getSpeedY() == 0.0f
                && bubbles.get(i).getY() > Gdx.graphics.getHeight() * 14f / 100) {
              cleared = false;
            }
          }
          if (cleared && !lcsVisible) {
            // Bubbles still falling will each add a ball on landing, so they are included in the
            // balls-left figure shown now.
            int falling = 0;
            for (int i = 0; i < dropIndex; i++) {
              if (bubblesToFall[i] != null) {
                falling++;
              }
            }

            if (this instanceof ArcadeMode) {
              levelClearedScroll.write("\n" + Localization.get("level") + level
                  + Localization.get("cleared") + "\n"
                  + Localization.get("nextlevel") + (level + 1) + "\n\n\n");
              KaniAnalytics.sendGoogleAnalyticsEventNew("level_cleared", "arcade", String.valueOf(level), 1);
            } else {
              levelClearedScroll.write("\n\n" + Localization.get("level") + level
                  + Localization.get("cleared") + "\n"
                  + Localization.get("ballsleft") + (ballsLeft + falling)
                  + (level <= 79 ? " + 5\n\n" : " + 0\n\n")
                  + Localization.get("nextlevel") + (level + 1) + "\n");
              KaniAnalytics.sendGoogleAnalyticsEventNew("level_cleared", "classic", String.valueOf(level), 1);
            }
            if (level % 6000 == 0) {
              levelClearedScroll.show(true);
            } else {
              levelClearedScroll.show(false);
            }
            lcsVisible = true;
            Sounds.playSound(4);
          }
        }
        // These two run even while the menu is open, because checkForInput is what closes it.
        possiblyCreateBubble();
        checkForInput();

        if (menuVisible) {
          if (inGameMenu.update()) {
            menuVisible = false;
          }
        } else { // Update all falling and moving bubbles
          updateBubbles();

          // Update chainsaw effect:
          if (bubbles.size() > 0) {
            // A chainsaw at the shooter or in flight drags the saw effect along with it; otherwise
            // the effect runs on its own.
            if (bubbles.get(bubbles.size() - 1).getColour()
                .equals("CHAINSAW")) {
              sawEffect.update(bubbles.get(bubbles.size() - 1).getX(),
                  bubbles.get(bubbles.size() - 1).getY());
            } else {
              sawEffect.update();
            }
          }

          // Update special effect =)
          int i;
          for (i = 0; i < specEffects.size(); i++) {
            specEffects.get(i).update(generator);
          }

          if (btdIndex > 0) {
            destroyBubbles();
          }

          if (ptdIndex > 0) {
            updateParticles();
          }

          if (dropIndex > 0) {
            updateFallingBubbles();
          }

          // SCOREPARTICLE
          if (scoresToDraw.size() > 0) {
            // Vector.remove(int) removes by index; the i-- makes sure the element that shifts into
            // slot i is still visited.
            for (i = 0; i < scoresToDraw.size(); i++) {

              if (scoreParticles.get(scoresToDraw.elementAt(i)).update()) {
                scoresToDraw.remove(i);
                i--;
              }
            }
          }

          // Update new ball particle:
          if (drawNBP) {
            // update returns true when the sparkle has finished; it is then parked at the shooter
            // position for reuse.
            if (newBallParticle.update()) {
              drawNBP = false;
              newBallParticle.reset(Gdx.graphics.getWidth() / 2
                  - Gdx.graphics.getWidth() * SIZEX / 2, Gdx.graphics.getHeight()
                  * 13f / 100);
            }
          }

          // Update levelclearedscroll
          if (lcsVisible) {
            levelClearedScroll.update();
          }

          // Update gameOverScroll
          if (gosVisible) {
            gameOverScroll.update();
          }

          warning.update();

          // Checks resting board bubbles only. The thresholds use integer division: on an 800 px
          // high screen the warning shows below y = 300 and game over below y = 183.
          for (i = 0; i < bubbles.size() - 1; i++) {
            if (bubbles.get(i).getSpeedY() == 0.0F) {
              if (bubbles.get(i).getY() < Gdx.graphics.getHeight() * 9 / 24) {
                warning.show();
              }
              if (bubbles.get(i).getY() < Gdx.graphics.getHeight() * 11 / 48
                  && !gosVisible) {
                gameOverScroll.show(true);
                gosVisible = true;
              }
            }
          }
          if (this instanceof ArcadeMode) {
            text2 = "999";
          }
        }
      }
    }
  }

  /**
   * Returns true when a fade used up this frame. With saveAndExitGame set, the fade to black saves
   * a classic game unless it is over, then ends the screen. With createBubble false it is the
   * level-cleared fade. Otherwise it is a fade back in, which restores the white font.
   */
  protected boolean updateFade() {
    if (fadeVisible && saveAndExitGame) {
      drawLoadingText = true;
      if (fade.fadeToBlack()) {
        if (!(this instanceof ArcadeMode) && !gosVisible) {
          saveGameInstance();
        }
        levelComplete = true;
        // Setting ballsLeft to -1 together with levelComplete marks the session as finished for
        // the caller.
        ballsLeft = -1;
      }
      if (master != null) {
        master.hideAds();
      }
    } else if (fadeVisible && !createBubble) {
      if (fade.fadeToBlack()) {
        levelCleared();
      }
    } else if (fadeVisible) {
      if (fade.fadeFromBlack()) {
        fadeVisible = false;
        fade.reset();
        TextureManager.FONT.setColor(1.0F, 1.0F, 1.0F, 1.0F);
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Loads the next ball at the shooter when one is requested and nothing is in flight. It uses the
   * preview if there is one, otherwise makes a ball if any remain; failing both it shows game over
   * once pops and falls have finished, and otherwise it asks again next frame.
   */
  protected void possiblyCreateBubble() {
    if (createBubble && !ballInAir) {
      createBubble = false;
      if (nextBubble != null) {
        // Shooter placement: the horizontal centre minus half a bubble, at 13% of the height. On a
        // 480 px wide screen that is x = 240 - 24.96 = 215.04.
        nBubble.getSprite().setScale(
            BUBBLESCALE,
            (float) Gdx.graphics.getHeight() / 1024 * 1.05f);
        nBubble.setY(Gdx.graphics.getHeight() * 13f / 100);
        nBubble.setX(Gdx.graphics.getWidth() / 2
            - Gdx.graphics.getWidth() * SIZEX / 2);
        drawNBP = true;
        newBallParticle.reset(Gdx.graphics.getWidth() / 2
            - Gdx.graphics.getWidth() * SIZEX / 2, Gdx.graphics.getHeight()
            * 13f / 100);

        bubbleInPlace = true;

        // Start the saw effect for a chainsaw bubble
        if (nextBubble == "CHAINSAW") {
          sawEffect.reset(nBubble.getX(), nBubble.getY());
        }
        bubbles.add(nBubble);
        // After loading, a new preview is made only if balls remain; otherwise the preview is
        // cleared so the counter drops to ballsLeft.
        if (ballsLeft > 0) {
          createNewBubble();
        } else {
          nBubble = null;
          nextBubble = null;
        }
      } else if (ballsLeft > 0) {
        createNewBubble();
        // createNewBubble returns early when no colour still on the board qualifies, and nBubble
        // then stays null, so nothing is loaded.
        if (nBubble == null) {
          return;
        }
        nBubble.getSprite().setScale(
            BUBBLESCALE,
            (float) Gdx.graphics.getHeight() / 1024 * 1.05f);
        nBubble.setY(Gdx.graphics.getHeight() * 13f / 100);
        nBubble.setX(Gdx.graphics.getWidth() / 2
            - Gdx.graphics.getWidth() * SIZEX / 2);
        drawNBP = true;
        newBallParticle.reset(Gdx.graphics.getWidth() / 2
            - Gdx.graphics.getWidth() * SIZEX / 2, Gdx.graphics.getHeight()
            * 13f / 100);
        bubbleInPlace = true;

        bubbles.add(nBubble);
        if (ballsLeft > 0) {
          createNewBubble();
        } else {
          nBubble = null;
          nextBubble = null;
        }
      } else if (dropIndex <= 0 && btdIndex <= 0) {
        if (!lcsVisible) {
          gameOverScroll.show(true);
          gosVisible = true;
          if (!TextureManager.noAdVersion) {
            if (master != null) {
              master.showAds();
            }
          }
        }
      } else {
        // Pops or falls are still running, so the request is kept and tried again next frame.
        createBubble = true;
      }
      // The preview counts as one ball in the counter.
      if (nextBubble != null) {
        text2 = String.valueOf(ballsLeft + 1);
      } else {
        text2 = String.valueOf(ballsLeft);
      }
    }
  }

  /**
   * Input is handled in this order: the back, menu or escape key toggles the menu; a tap in the
   * bottom-right corner opens tips; holding a touch aims; letting go after aiming shoots; and a
   * tap on an open scroll or the menu acts on it.
   */
  protected void checkForInput() {
    if (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.MENU)
        || Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
      // Toggling is ignored while the game-over or level-cleared scroll is up or while aiming.
      // show gets false while a ball flies or pops or falls are pending, and true otherwise.
      if (inGameMenu.ready() && !gosVisible
          && !lcsVisible && !showArrow) {
        Sounds.playSound(3);
        if (!menuVisible) {
          if (ballInAir || btdIndex > 0 || dropIndex > 0) {
            inGameMenu.show(false);
          } else {
            inGameMenu.show(true);
          }
          menuVisible = true;
        } else {
          inGameMenu.hide();
        }
      }
    } else if (!menuVisible && !gosVisible
        && !lcsVisible && Gdx.input.justTouched()
        && Gdx.input.getX() > Gdx.graphics.getWidth() * 7f / 10
        && Gdx.input.getY() > Gdx.graphics.getHeight() * 9f / 10) {
      tipButton.togglePressed();
      Sounds.playSound(3);
      tipScroll.show(false);
      tipScrollVisible = true;
    } else if (!menuVisible && !gosVisible
        && !lcsVisible && Gdx.input.isTouched()
        && !ballInAir && btdIndex == 0
        && bubbles.size() - 1 - dropIndex > 0) {
      // The arrow gets the touch's offset from the centre and its height above the shooter line at
      // 13%, with y flipped to count from the bottom.
      showArrow = arrow.update(
          Gdx.graphics.getWidth() / 2 - Gdx.input.getX(),
          (int) (Gdx.graphics.getHeight() - Gdx.input.getY() - Gdx.graphics
              .getHeight() * 13f / 100), this);
    } else if (showArrow) {

      // The touch has been released with the arrow showing: fire the last bubble at the release
      // point. The ceiling is the screen top in classic mode, and the rock plus 3.4% of the height
      // in arcade mode.
      boolean shot = false;

      if (this instanceof ArcadeMode) {
        shot = bubbles.get(bubbles.size() - 1).shootTo(
            Gdx.input.getX(),
            Gdx.graphics.getHeight() - Gdx.input.getY(),
            bubbles,
            ((ArcadeMode) this).rockSprite.getY()
                + Gdx.graphics.getHeight() * 34f / 1000, 0);
      } else {
        shot = bubbles.get(bubbles.size() - 1).shootTo(Gdx.input.getX(),
            Gdx.graphics.getHeight() - Gdx.input.getY(), bubbles,
            Gdx.graphics.getHeight(), 0);
      }

      // If shootTo refuses, showArrow stays set and the shot is tried again next frame.
      if (shot) {
        ballInAir = true;
        showArrow = false;
        bubbleInAir = 0.0F;
        bubbleInPlace = false;
      }
    } else if (gosVisible || lcsVisible
        || menuVisible) {
      if (Gdx.input.justTouched()) {

        // Game over tap: scores are loaded, and a level that beats the tenth entry asks for a
        // name. Entering a name and cancelling both end with save-and-exit.
        if (gosVisible) {
          Sounds.playSound(3);
          highScores.loadScores();
          highScores.loadArcadeScores();

          if (!(this instanceof ArcadeMode)) {
            // The stored classic game is reset. updateFade also skips saving once game over is
            // showing, so the finished game is not written back.
            highScores.resetGameInstance();
          }

          if (level > highScores.getScores().get(9).getScore()
              && !(this instanceof ArcadeMode)) {
            Gdx.input.getTextInput(new Input.TextInputListener() {
              @Override
              public void input(String text) {
                String playerName = text;
                highScores.addScore(level, playerName);
                nameToSave = playerName;
                int rank = highScores.addGlobalScore(level, playerName, false);
                if (rank != -1) {
                  Common.makeToast(Localization.get("globalrank") + rank);
                }
                saveAndExitGame = true;
                fadeVisible = true;
              }

              @Override
              public void canceled() {
                // if android back is pressed.
                saveAndExitGame = true;
                fadeVisible = true;
              }
            }, Localization.get("entername"), Scores.playerName);
          } else if (this instanceof ArcadeMode
              && level > (highScores.getArcadeScores().get(9)).getScore()) {
            Gdx.input.getTextInput(new Input.TextInputListener() {
              @Override
              public void input(String text) {
                String playerName = text;
                highScores.addArcadeModeScore(level, playerName);
                nameToSave = playerName;
                int rank = highScores.addGlobalScore(level, playerName, true);
                if (rank != -1) {
                  Common.makeToast(Localization.get("globalrank") + rank);
                }
                saveAndExitGame = true;
                fadeVisible = true;
              }

              @Override
              public void canceled() {
                saveAndExitGame = true;
                fadeVisible = true;
              }
            }, Localization.get("entername"), Scores.playerName);
          } else {
            saveAndExitGame = true;
            fadeVisible = true;
          }
        } else if (lcsVisible) {
          fadeVisible = true;
        } else if (menuVisible) {
          // Menu buttons: 1 saves and exits, 2 toggles sound, 3 toggles music, 4 toggles the
          // background, 5 toggles vibration and 6 closes the menu.
          switch (inGameMenu.buttonPressed(Gdx.input.getX(),
              Gdx.graphics.getHeight() - Gdx.input.getY())) {
            case 1:
              Sounds.playSound(3);
              saveAndExitGame = true;
              fadeVisible = true;
              break;
            case 2:
              if (!Sounds.soundsOn) {
                Sounds.soundsOn = true;
              } else {
                Sounds.soundsOn = false;
              }
              Sounds.playSound(3);
              break;
            case 3:
              if (!Sounds.musicOn) {
                Sounds.musicOn = true;
                Sounds.playBackgroundMusic();
              } else {
                Sounds.musicOn = false;
                Sounds.pauseBackgroundMusic();
              }
              Sounds.playSound(3);
              break;
            case 4:
              Sounds.playSound(3);
              // A null bg means the background is off: render skips it and dispose saves it as
              // off, so turning it on reloads the texture and turning it off disposes it.
              if (bg == null) {
                TextureManager.GAMEBG = new Texture(
                    Gdx.files.internal("data/bg.jpg"));
                TextureManager.GAMEBG.setFilter(
                    Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
                bg = new com.talmezo.bubbles.objects.Object(0,
                    0, TextureManager.GAMEBG, 1.0F);
                bg.getSprite().setScale(
                    (float) Gdx.graphics.getWidth() / 512,
                    (float) Gdx.graphics.getHeight() / 1024);
              } else {
                bg.getSprite().getTexture().dispose();
                bg = null;
              }
              break;
            case 5:
              vibraOn = !vibraOn;
              Sounds.playSound(3);
              break;
            case 6:
              Sounds.playSound(3);
              if (menuVisible) {
                inGameMenu.hide();
              }
              break;
          }
        }
      }
    }
  }

  /**
   * Moves every bubble for one step. A chainsaw in flight queues each bubble it touches as it
   * goes, and itself when it stops. Any other bubble that collides is linked into the board, and
   * the right pop search runs from it.
   */
  protected void updateBubbles() {
    for (int i = 0; i < bubbles.size(); i++) {
      // distance -1 marks a bubble not yet queued, so the chainsaw queues each bubble it touches
      // only once.
      if (bubbles.get(i).getColour().equals("CHAINSAW") && ballInAir) {
        if (bubbles.get(i).update(bubbles, this)) {
          // Put bub to poppers array, as it has collided
          bubblesToDestroy[btdIndex] = bubbles.get(i);
          btdIndex++;
          // The stopped chainsaw is set to pop in wave 1.
          bubbles.get(i).distance = 1;
          // Add particle =)
          if (particlesInGame[bubbles.get(i).getNumber()] != null) {
            particlesInGame[bubbles.get(i).getNumber()].setX(bubbles
                .get(i).getX());
            particlesInGame[bubbles.get(i).getNumber()].setY(bubbles
                .get(i).getY());
          }

          if (chain == 0.0F) {
            chain = 0.1F;
          } // 0.1f makes the first popper wait a bit, and thus the chain is
          // easier to see. =D

          ballInAir = false;

        } else {
          // Bubbles touching the chainsaw's current position are gathered, and those not yet
          // queued pop in the next wave.
          bubbles.get(i).chainsawAddBubbles(bubbles);
          for (int j = 0; j < bubbles.get(i).getBubbles().size(); j++) {
            if (bubbles.get(i).getBubbles().get(j).distance == -1) {
              bubblesToDestroy[btdIndex] = bubbles.get(i).getBubbles()
                  .get(j);
              bubblesToDestroy[btdIndex].distance = wavesPopped + 1;
              btdIndex++;
              highestDistance = wavesPopped + 1;
              if (chain == 0.0F) {
                chain = 0.1F;
              }
            }
          }
        }
      } else if (bubbles.get(i).update(bubbles, this)) {
        // The bubble has collided; attach it to its neighbours
        bubbles.get(i).addBubbles(bubbles);

        // Tell attendant bubbles that it has entered their umbrella.
        for (int j = 0; j < bubbles.get(i).getBubbles().size(); j++) {
          bubbles.get(i).getBubbles().get(j).addBubble(bubbles.get(i));
        }

        // Add particle =)
        if (particlesInGame[bubbles.get(i).getNumber()] != null) {
          particlesInGame[bubbles.get(i).getNumber()].setX(bubbles.get(i)
              .getX());
          particlesInGame[bubbles.get(i).getNumber()].setY(bubbles.get(i)
              .getY());
        }

        // Marks and the queue are cleared before the search, because bfDestroy relies on isReady
        // and distance to avoid visiting a bubble twice.
        btdIndex = 0;
        highestDistance = 0;
        for (int j = 0; j < bubbles.size(); j++) {
          bubbles.get(j).reset();
          bubbles.get(j).distance = -1;
        }

        for (int j = 0; j < 256; j++) {
          bubblesToDestroy[j] = null;
        }

        // Bombs and rainbows pop differently from normal bubbles
        if (bubbles.get(i).getColour().equals("BOMB")) {
          bombDestroy(bubbles.get(i));
        } else if (bubbles.get(i).getColour().equals("RAINBOW")) {
          rainbowDestroy(bubbles.get(i));
        } else {
          bfDestroy(bubbles.get(i));
          // At least three connected bubbles of one colour are needed. If the shot joins only one
          // same-coloured neighbour, btdIndex is 2, the marks are undone, nothing pops and a new
          // ball is requested.
          if (btdIndex <= 2) {
            for (int k = 0; k < btdIndex; k++) {
              bubblesToDestroy[k].distance = -1;
            }
            btdIndex = 0;
            if (!bubbleInPlace) {
              createBubble = true;
            }
            Sounds.playSound(1);
          }
        }
        chain = 0.1F;

        ballInAir = false;
      }
    }
  }

  /**
   * Pops the queued bubbles in timed waves, one wave about every 0.07 s. A bubble's distance is
   * the wave it pops in. wavesPopped counts the waves already popped, so a cluster at distances
   * 1, 2 and 3 pops over three steps.
   */
  protected void destroyBubbles() {
    chain += Gdx.graphics.getDeltaTime();
    if (chain >= 0.07F) {
      // The timer goes back to zero and any surplus is dropped, so each wave waits a full 0.07 s.
      chain = 0.0F;
      wavesPopped++;
      int i;
      for (i = 0; i < btdIndex; i++) {
        if (bubblesToDestroy[i].distance == wavesPopped) {
          Sounds.playSound(0);

          if (vibraOn) {
            Gdx.app.getInput().vibrate(40);
          }

          // Remove attendant bubbles
          for (int j = 0; j < bubblesToDestroy[i].getBubbles().size(); j++) {
            bubblesToDestroy[i].getBubbles().get(j)
                .removeBubble(bubblesToDestroy[i]);
          }

          // Mark the particle to be drawn
          particlesToDraw[ptdIndex] = bubblesToDestroy[i].getNumber();
          ptdIndex++;

          // Destroy special effect if necessary
          if (bubblesToDestroy[i].isSpecial()) {
            bubblesToDestroy[i].getSpecEffect().destroy();
          }

          // It leaves the board list but stays in bubblesToDestroy until the phase ends, because
          // later waves still scan that array.
          bubbles.remove(bubblesToDestroy[i]);
        }
      }

      for (i = 0; i < bubbles.size(); i++) {
        bubbles.get(i).reset();
      }

      // Orphan check: a resting bubble above 13.5% of the height that nothing has marked is
      // gathered into its connected group by recDrop. recDrop marks every member, so each group is
      // visited only once per wave.
      for (i = 0; i < bubbles.size(); i++) {
        if (!bubbles.get(i).isReady() && bubbles.get(i).getSpeedY() == 0.0F
            && !(bubbles.get(i).getY() < Gdx.graphics.getHeight() * 27f / 200)) {
          // Get bubblesToFall thrown down
          int groupStart = dropIndex;

          boolean hanging = false;
          recDrop(bubbles.get(i));
          for (int k = groupStart; k < dropIndex; k++) {
            // A group hangs if any member lies near the ceiling. On an 800 px high classic screen
            // that means y of at least 800 - 80 - 22.5, about 697.5; in arcade mode the line is
            // set by the rock.
            if (this instanceof ArcadeMode
                && bubblesToFall[k].getY() >= ((ArcadeMode) this).rockSprite
                .getY()
                - Gdx.graphics.getHeight()
                * 0.05f
                - Gdx.graphics.getHeight() * SIZEY / 2) {
              hanging = true;
            } else if (bubblesToFall[k].getY() >= Gdx.graphics.getHeight()
                - Gdx.graphics.getHeight() * 0.1f - Gdx.graphics.getHeight()
                * SIZEY / 2) {
              hanging = true;
            }
          }

          // A hanging group is taken off the fall list again by rolling dropIndex back.
          if (hanging) {
            for (int k = groupStart; k < dropIndex; k++) {
              bubblesToFall[k] = null;
            }
            dropIndex = groupStart;
          } else {

            for (int k = groupStart; k < dropIndex; k++) {
              // nextFloat() % 0.3f lies in 0 to 0.3, so the fall speed ranges from -SPEED/10 to
              // -0.12 * SPEED, with a sideways drift of up to ±0.4 * SPEED.
              bubblesToFall[k].setSpeedY(-Bubble.SPEED / 10f
                  - Bubble.SPEED / 15f * (generator.nextFloat() % 0.3f));
              bubblesToFall[k].setSpeedX((generator.nextFloat() - 0.5f)
                  * Bubble.SPEED * 0.8f);
            }
          }
        }
      }

      // The last wave has popped: the phase ends, and a ball is requested unless one is already
      // waiting at the shooter.
      if (wavesPopped == highestDistance) {
        wavesPopped = 0;
        btdIndex = 0;
        if (!bubbleInPlace) {
          createBubble = true;
        }
      }
    }
  }

  /**
   * Steps every queued pop particle. The list is emptied only when each of them reports that it
   * has finished; an index past 256 is reported and counted as still running.
   */
  protected void updateParticles() {
    boolean running = false;
    for (int i = 0; i < ptdIndex; i++) {
      if (i >= 256) {
        KaniAnalytics.sendGoogleAnalyticsEventNew("ERROR", "INDEX_TOO_BIG", "i_" + i, 1);
        running = true;
        break;
      }
      expParticle particle = particlesInGame[particlesToDraw[i]];
      if (particle != null) {
        if (!particle.update()) {
          // All particles have not ended
          running = true;
        }
      }
    }
    if (!running) { // When all particles have update()'ed before next render-call
      ptdIndex = 0;
    } // => there is no need to buffer them.
  }

  /**
   * Handles dropped bubbles. A bubble still on the board above 2.5 * SIZEY of the height keeps
   * falling (about 112 px on an 800 px screen). Once it reaches that line it is removed and
   * rewards the player. A bubble that has already left the board has its slot cleared.
   */
  protected void updateFallingBubbles() {
    boolean falling = false;
    int i;
    for (i = 0; i < dropIndex; i++) {
      if (bubblesToFall[i] != null) {
        if (!bubbles.contains(bubblesToFall[i])
            || bubblesToFall[i].getY() > Gdx.graphics.getHeight()
            * SIZEY * 2.5f) {
          // bubble still falling, or already removed
          if (bubbles.contains(bubblesToFall[i])
              && bubblesToFall[i].getY() > Gdx.graphics.getHeight()
              * SIZEY * 2.5f) {
            falling = true;
          } else if (!bubbles.contains(bubblesToFall[i])) {
            bubblesToFall[i] = null;
          }
        } else {
          // Remove falling ball from bubbles
          bubbles.remove(bubblesToFall[i]);
          int number = bubblesToFall[i].getNumber();
          // SCOREPARTICLE
          scoreParticles.get(number).setX(bubblesToFall[i].getX());
          scoreParticles.get(number).setY(bubblesToFall[i].getY());
          // The score particle speed uses integer division: height 800 gives 800 / 200 = 4, and at
          // 30 fps that becomes 4 * 2 = 8, so it moves at the same pace whatever the frame rate.
          scoreParticles.get(number).setSpeed(
              (Gdx.graphics.getHeight() / 200)
                  * (60f / Gdx.graphics.getFramesPerSecond()));

          if (bubblesToFall[i].isSpecial()) {
            bubblesToFall[i].getSpecEffect().destroy();
            // Special code 0 gives 20 balls, code 1 pops every bubble of the same colour, and code
            // 2 makes the preview a chainsaw, or adds one to chainsawNext if the preview is empty
            // or is already a chainsaw.
            switch (bubblesToFall[i].getSpecial()) {
              case 0:
                Sounds.playSound(2);
                specialFont.newSpecial(0);
                ballsLeft += 20;
                scoresToDraw.add(number);
                if (this instanceof ArcadeMode) {
                  ((ArcadeMode) this).stoneCounter += 2.4f;
                }
                break;
              case 1:
                specialFont.newSpecial(1);
                sameColouredDestroy(bubblesToFall[i]);
                Sounds.playSound(5);
                break;
              case 2:
                specialFont.newSpecial(2);
                Sounds.playSound(2);
                if (nBubble == null || nBubble.getColour().equals("CHAINSAW")) {
                  chainsawNext++;
                } else {
                  nextBubble = "CHAINSAW";
                  nBubble = new Bubble(Gdx.graphics.getWidth()
                      - Gdx.graphics.getWidth() * SIZEX * 2 + Gdx.graphics.getWidth() * 465f
                      / 10000, Gdx.graphics.getHeight() * 924f / 10000,
                      TextureManager.CHAINSAW, BUBBLESCALE,
                      nextBubble, bubblesCreated);
                  nBubble.getSprite().setScale(BUBBLESCALE * 2 / 3);
                  nBubble.getSprite().setPosition(
                      Gdx.graphics.getWidth() * 86f / 100,
                      Gdx.graphics.getHeight() * 82f / 1000);
                }
                break;
            }
          } else {
            Sounds.playSound(2);
            ballsLeft++;
            scoresToDraw.add(number);
          }

          if (nextBubble != null) {
            text2 = String.valueOf(ballsLeft + 1);
          } else {
            text2 = String.valueOf(ballsLeft);
          }
          bubblesToFall[i] = null;
          if (this instanceof ArcadeMode) {
            ((ArcadeMode) this).stoneCounter += 0.2f;
          }

          // The preview is empty and a landing just brought ballsLeft to 1, so a preview is made
          // at once; this uses that ball.
          if (nBubble == null && ballsLeft == 1) {
            createNewBubble();
          }
        }
      }
    }

    // The fall list is emptied only when no bubble in it is still above the line.
    if (!falling) {
      // No bubbles are falling any more
      dropIndex = 0;
      for (i = 0; i < 256; i++) {
        bubblesToFall[i] = null;
      }
    }
  }

  /**
   * Draws back to front: background, warning, arrow and saw; then plain bubbles grouped by colour,
   * special effects with special bubbles on top, and bomb, rainbow and chainsaw balls; then
   * particles, the HUD and the preview; then any open overlays, the fade and the loading text.
   */
  @Override
  public void render(Application app, OrthographicCamera camera,
                     SpriteBatch spriteBatch) {
    Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

    spriteBatch.setProjectionMatrix(camera.combined);
    spriteBatch.begin();

    if (bg != null) {
      bg.draw(spriteBatch);
    }

    warning.draw(spriteBatch);
    if (showArrow) {
      arrow.draw(spriteBatch);
    }

    if (drawSaw) {
      sawEffect.draw(spriteBatch);
    }
    int color, i;

    // Bomb, rainbow and chainsaw keys are not colours in colour, so these loops skip them and the
    // loop below draws them.
    for (color = 0; color < colour.length; color++) {
      for (i = 0; i < bubbles.size(); i++) {
        if (bubbles.get(i).getColour().equals(colour[color])
            && !bubbles.get(i).isSpecial()) {
          bubbles.get(i).draw(spriteBatch);
        }
      }
    }

    // Draw special effects
    for (i = 0; i < specEffects.size(); i++) {
      specEffects.get(i).draw(spriteBatch);
    }

    // Draw special bubbles on top of their effects
    for (color = 0; color < colour.length; color++) {

      for (i = 0; i < bubbles.size(); i++) {
        if (bubbles.get(i).getColour().equals(colour[color])
            && bubbles.get(i).isSpecial()) {

          bubbles.get(i).draw(spriteBatch);
        }
      }
    }

    for (i = 0; i < bubbles.size(); i++) {
      if (bubbles.get(i).getColour().equals("CHAINSAW")
          || bubbles.get(i).getColour().equals("RAINBOW")
          || bubbles.get(i).getColour().equals("BOMB")) {
        bubbles.get(i).draw(spriteBatch);
      }
    }

    for (i = 0; i < ptdIndex; i++) {
      if (particlesToDraw.length > i
          && particlesInGame[particlesToDraw[i]] != null) {
        particlesInGame[particlesToDraw[i]].draw(spriteBatch);
      }
    }

    // SCOREPARTICLE
    for (i = 0; i < scoresToDraw.size(); i++) {
      scoreParticles.get(scoresToDraw.elementAt(i)).draw(spriteBatch);
    }

    if (drawNBP) {
      newBallParticle.draw(spriteBatch);
    }

    specialFont.draw(spriteBatch);

    banner.draw(spriteBatch);
    tipButton.draw(spriteBatch);

    // Draw the next ball
    if (nBubble != null) {
      if (nBubble.getColour().equals("CHAINSAW")) {
        nextBallEffect.update(generator);
        nextBallEffect.draw(spriteBatch);
      }
      nBubble.draw(spriteBatch);
    }

    TextureManager.FONT.draw(spriteBatch, text1, Gdx.graphics.getWidth() * 5f / 100,
        Gdx.graphics.getHeight() / 18);
    TextureManager.FONT.draw(spriteBatch, text2, Gdx.graphics.getWidth() * 10f / 100,
        Gdx.graphics.getHeight() * 15f / 100);

    if (menuVisible) {
      inGameMenu.draw(spriteBatch);
    }
    if (lcsVisible) {
      levelClearedScroll.draw(spriteBatch);
    }
    if (gosVisible) {
      gameOverScroll.draw(spriteBatch);
    }
    if (tipScrollVisible) {
      tipScroll.draw(spriteBatch);
    }
    if (infoScrollVisible) {
      infoScroll.draw(spriteBatch);
    }
    // The fade is drawn after every overlay so that it covers them; the loading text comes after
    // it so it stays visible on black.
    if (fadeVisible) {
      fade.draw(spriteBatch);
    }
    if (drawLoadingText) {
      TextureManager.FONT.draw(spriteBatch, loadingText,
          Gdx.graphics.getWidth() / 2
              - TextureManager.FONT.getBounds(loadingText).width / 2,
          Gdx.graphics.getHeight() / 2
              - TextureManager.FONT.getBounds(loadingText).height / 2);
    }
    spriteBatch.end();
  }

  public boolean isDone() {
    return levelComplete;
  }

  /**
   * Saves the sound, music, background and vibration settings with a name. If no name was entered
   * this session, the stored old name is kept. The background counts as on when bg is not null.
   */
  public void dispose() {
    // Save settings
    Scores scores = new Scores();
    if (nameToSave == null) {
      nameToSave = scores.getSettings().oldName;
    }
    if (bg == null)
      scores.saveSettingsWithName(Sounds.soundsOn, Sounds.musicOn, false,
          nameToSave, vibraOn);
    else
      scores.saveSettingsWithName(Sounds.soundsOn, Sounds.musicOn, true,
          nameToSave, vibraOn);

    for (int i = 0; i < textures.length; i++) {
      textures[i].dispose();
    }
  }

  /**
   * Makes the preview ball. nextInt(101) returns 0 to 100, so a special ball comes with odds
   * 5/101, or 15/101 in arcade mode, and always while a chainsaw is owed. A special is a chainsaw
   * if one is owed, otherwise bomb or rainbow with equal odds.
   */
  private void createNewBubble() {
    int j;

    int specialChance = 5;

    if (this instanceof ArcadeMode) {
      specialChance *= 3;
    }

    if (generator.nextInt(101) >= specialChance && chainsawNext == 0)
    // Creates a new normal bubble
    {
      // Candidate colours are those of resting board bubbles, leaving out the last element, which
      // is the ball at the shooter or in flight.
      ArrayList<String> boardColours = new ArrayList<String>();
      for (j = 0; j < bubbles.size() - 1; j++) {
        if (bubbles.get(j).getSpeedY() == 0.0F
            && !boardColours.contains(bubbles.get(j).getColour())) {
          boardColours.add(bubbles.get(j).getColour());
        }
      }

      for (j = 0; j < boardColours.size(); j++) {
        int amount = 0;
        for (int k = 0; k < bubbles.size(); k++) {
          if (bubbles.get(k).getColour().equals(boardColours.get(j))) {
            amount++;
          }
        }
        // Bubbles queued to fall are not counted. For example, if both red bubbles left are
        // falling, red's count is 2 - 2 = 0 and red is dropped.
        for (int k = 0; k < bubblesToFall.length; k++) {
          if (bubblesToFall[k] == null) {
            break;
          }
          if (bubblesToFall[k].getColour().equals(boardColours.get(j))) {
            amount--;
          }
        }

        if (amount <= 0) {
          boardColours.remove(j);
          j--;
        }
      }

      // No colour qualifies: nothing is created, ballsLeft is left unchanged and nBubble keeps its
      // value.
      if (boardColours.size() == 0) {
        return;
      }

      nextBubble = boardColours.get(generator.nextInt(boardColours.size()));

      for (j = 0; j < size; j++) {
        if (nextBubble.equals(colour[j])) {
          nBubble = new Bubble(Gdx.graphics.getWidth()
              - Gdx.graphics.getWidth() * SIZEX * 2 + Gdx.graphics.getWidth() * 465f
              / 10000, Gdx.graphics.getHeight() * 924f / 10000,
              textures[j], BUBBLESCALE, nextBubble, bubblesCreated);
          nBubble.update();
          break;
        }
      }
    } else if (chainsawNext > 0) {
      nextBubble = "CHAINSAW";
      nBubble = new Bubble(Gdx.graphics.getWidth() - Gdx.graphics.getWidth()
          * SIZEX * 2 + Gdx.graphics.getWidth() * 465f / 10000, Gdx.graphics
          .getHeight() * 924f / 10000, TextureManager.CHAINSAW,
          BUBBLESCALE, nextBubble, bubblesCreated);
      nBubble.update();
      chainsawNext--;
    } else if (generator.nextInt(2) == 1) {
      nextBubble = "BOMB";
      nBubble = new Bubble(Gdx.graphics.getWidth() - Gdx.graphics.getWidth()
          * SIZEX * 2 + Gdx.graphics.getWidth() * 465f / 10000, Gdx.graphics
          .getHeight() * 924f / 10000, bombTexture, BUBBLESCALE,
          nextBubble, bubblesCreated);
      nBubble.update();
    } else {
      nextBubble = "RAINBOW";
      nBubble = new Bubble(Gdx.graphics.getWidth() - Gdx.graphics.getWidth()
          * SIZEX * 2 + Gdx.graphics.getWidth() * 465f / 10000, Gdx.graphics
          .getHeight() * 924f / 10000, rainbowTexture,
          BUBBLESCALE, nextBubble, bubblesCreated);
      nBubble.update();
    }
    // Every path ends the same way: the ball is placed as the small preview, given the next bubble
    // number with a sparkle slot and a score particle, and ballsLeft goes down by one.
    nBubble.getSprite().setScale(BUBBLESCALE * 2 / 3);
    nBubble.getSprite().setPosition(Gdx.graphics.getWidth() * 86f / 100,
        Gdx.graphics.getHeight() * 82f / 1000);

    expParticle newParticle = new expParticle(nBubble.getX(), nBubble.getY(),
        sparkleTexture, 1.0f, 0.7f, 0.2f, 1.0f, 0.2f, 5, 2);

    particlesInGame[bubblesCreated] = newParticle;
    bubblesCreated++;
    nBubble.setParticle(newParticle);

    // SCOREPARTICLE
    Particle score = new Particle(0, 0, scoreTexture, BUBBLESCALE,
        0.7F);
    scoreParticles.add(score);

    ballsLeft--;
  }

  /**
   * Queues every bubble connected to bubble through the same colour, each at one wave further than
   * the bubble it was reached from. For example, a shot at wavesPopped 0 gets distance 1, its
   * neighbours 2 and theirs 3, so highestDistance is 3 and the pop takes three waves.
   */
  private void bfDestroy(Bubble bubble) {
    Q.clear(); // Breadth-first search over same-coloured neighbours
    Bubble u;
    // A start bubble not yet queued pops in the next wave; one already given a distance is set one
    // wave later.
    if (bubble.distance == -1) {
      bubble.distance = wavesPopped + 1;
    } else {
      bubble.distance = wavesPopped + 2;
    }
    bubble.setReady();
    Q.add(bubble); // Start from the given bubble

    int i;
    while (!Q.isEmpty()) {
      u = Q.poll(); // Poll the Queue

      for (i = 0; i < u.getBubbles().size(); i++) {
        // Mark unmarked surrounding bubbles
        if (u.getBubbles().get(i).getColour().equals(bubble.getColour())
            && !u.getBubbles().get(i).isReady()) {
          u.getBubbles().get(i).setReady();
          u.getBubbles().get(i).distance = u.distance + 1;
          Q.add(u.getBubbles().get(i)); // Add marked bubbles to the Queue
        }
      }
      bubblesToDestroy[btdIndex] = u; // Put the polled bubble in
      // its correct place, to be
      // popped
      btdIndex++;

      // The largest distance marks the last wave. destroyBubbles ends the pop phase when
      // wavesPopped reaches it.
      if (u.distance > highestDistance) {
        highestDistance = u.distance;
      }
    }
  }

  // Collects every unmarked bubble connected to this one
  private void recDrop(Bubble bubble) {
    bubblesToFall[dropIndex] = bubble;
    bubble.setReady();
    dropIndex++;
    for (int i = 0; i < bubble.getBubbles().size(); i++) {
      if (!bubble.getBubbles().get(i).isReady()) {
        recDrop(bubble.getBubbles().get(i));
      }
    }
  }

  // A bomb pops itself and all its neighbours at once
  private void bombDestroy(Bubble bubble) {
    // The bomb and every neighbour, whatever its colour, all pop together in the next wave.
    bubblesToDestroy[btdIndex] = bubble;
    btdIndex++;
    bubble.distance = wavesPopped + 1;

    for (int k = 0; k < bubble.getBubbles().size(); k++) {
      bubblesToDestroy[btdIndex] = bubble.getBubbles().get(k);
      btdIndex++;
      bubble.getBubbles().get(k).distance = wavesPopped + 1;
    }

    if (highestDistance < wavesPopped + 1) {
      highestDistance = wavesPopped + 1;
    }
  }

  /**
   * The rainbow pops in the next wave. A same-colour search then runs from each neighbour. A
   * neighbour whose search added only itself, with no other rainbow neighbour of its colour, is
   * removed again by rolling btdIndex back. For example, a single red neighbour is spared, while
   * two blue neighbours both pop.
   */
  private void rainbowDestroy(Bubble bubble) {
    bubblesToDestroy[btdIndex] = bubble;
    bubble.setReady();
    btdIndex++;
    bubble.distance = wavesPopped + 1;

    if (highestDistance < wavesPopped + 1) {
      highestDistance = wavesPopped + 1;
    }

    for (int i = 0; i < bubble.getBubbles().size(); i++) {
      int searchStart = btdIndex;
      bfDestroy(bubble.getBubbles().get(i));
      if (searchStart + 2 > btdIndex) {
        // One ball only, do not destroy it unless more nearby
        boolean lone = true;
        for (int j = 0; j < bubble.getBubbles().size(); j++) {
          if (i != j
              && (bubble.getBubbles().get(j).getColour()
              .equals(bubble.getBubbles().get(i)
                  .getColour()))) {
            lone = false;
          }
        }
        if (lone) {
          btdIndex = searchStart;
        }
      }
    }
  }

  /**
   * Runs when a special code 1 bubble lands. Every board bubble of that colour not yet queued pops
   * in the next wave, leaving out the last element; a ball still in flight, unless it is a
   * chainsaw, pops too and a new ball is requested.
   */
  private void sameColouredDestroy(Bubble bubble) {

    for (int k = 0; k < bubbles.size() - 1; k++) {

      if (bubbles.get(k).getColour().equals(bubble.getColour())
          && bubbles.get(k).distance == -1) {
        bubblesToDestroy[btdIndex] = bubbles.get(k);
        btdIndex++;
        bubbles.get(k).distance = wavesPopped + 1;
        if (highestDistance < wavesPopped + 1) {
          highestDistance = wavesPopped + 1;
        }
      }
    }
    if (ballInAir
        && !bubbles.get(bubbles.size() - 1).getColour().equals("CHAINSAW")) {
      bubblesToDestroy[btdIndex] = bubbles.get(bubbles.size() - 1);
      btdIndex++;
      bubbles.get(bubbles.size() - 1).distance = wavesPopped + 1;

      createBubble = true;
      ballInAir = false;
      bubbleInPlace = false;
    }
  }

  // Saving and loading:
  private void saveGameInstance() {
    try {
      highScores.getGI().ballsToUse = ballsLeft;
      if (nBubble != null) {
        highScores.getGI().nextBubble = true;
        bubbles.add(nBubble);
      } else {
        highScores.getGI().nextBubble = false;
      }
      // save bubbles
      highScores.getGI().bubbles = bubbles;
      highScores.getGI().difficulty = level;
      highScores.saveGameInstance(highScores.getGI());
      if (highScores.getGI().nextBubble) {
        bubbles.remove(bubbles.size() - 1);
      }
    } catch (Exception e) {
    }
  }

  /**
   * levgen fills textures, colour, bubbles, the particle slots and the score particles, and
   * returns how many bubbles it made, so later numbers carry on from there. The preview is made
   * after the effects are attached, which uses one ball.
   */
  private void createLevel(int differentBalls) {

    bubbles.clear();
    size = differentBalls;
    specEffects.clear();
    textures = new Texture[differentBalls];
    colour = new String[differentBalls];

    bubblesCreated = levgen.createLevel(differentBalls, textures, colour,
        bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles,
        this);

    for (int i = 0; i < bubbles.size(); i++) {
      if (bubbles.get(i).isSpecial()) {
        specEffects
            .add(new SpecEffect(bubbles.get(i).getX()
                - bubbles.get(i).getSprite().getWidth() * BUBBLESCALE * 1.5f,
                bubbles.get(i).getY()
                    - bubbles.get(i).getSprite().getHeight()
                    * BUBBLESCALE * 1.5f, generator.nextInt(360),
                generator.nextInt(20) - 10));
        bubbles.get(i).setSpecEffect(
            specEffects.get(specEffects.size() - 1));
      }
    }

    createNewBubble();

    // The preview effect is placed from the first bubble's sprite size, so the generated level
    // must not be empty.
    float offset = Gdx.graphics.getWidth() - Gdx.graphics.getWidth()
        * SIZEX * 2;
    float x = (float) Gdx.graphics.getWidth() * 475 / 10000 + offset
        - bubbles.get(0).getSprite().getWidth() * BUBBLESCALE * 1.5f;
    float y = Gdx.graphics.getHeight() * 77f / 1000
        - bubbles.get(0).getSprite().getHeight() * BUBBLESCALE * 1.5f;
    float angle = generator.nextInt(360);
    int speed = generator.nextInt(20) - 10;
    nextBallEffect = new SpecEffect(x, y, angle, speed);
    nextBallEffect.smallerScale();
  }

  /**
   * Classic mode saves unless the caller only wants the pause menu. The menu opens unless the
   * level-cleared scroll, game-over scroll or menu is already showing.
   */
  public void saveGameOnPause(boolean onlyOpenPauseMenu) {
    if (!(this instanceof ArcadeMode)) {
      if (!onlyOpenPauseMenu) {
        saveGameInstance();
      }
    }

    if (!(lcsVisible || gosVisible || menuVisible)) {
      menuVisible = true;
      inGameMenu.setVisible();
    }
  }

  /**
   * Saves a classic game at once; arcade mode never saves.
   */
  public void forceSaveGame() {
    if (!(this instanceof ArcadeMode)) {
      saveGameInstance();
    }
  }

  public void possibleReCreateAds() {
  }
}
