/*
 * Shows a full-screen promotion for another game over a dimmed backdrop, with a Go button that
 * opens the ad's store link and a Skip button that leaves. The constructor lays out the ad and
 * buttons relative to screen size, takes over touch input and enlarges the shared font; dispose
 * must follow to shrink the font back and release input. Each frame, update counts down an
 * optional wait before Skip is allowed, and render draws into a batch the caller has already
 * begun. Touches are handled only in touchDown.
 */
package com.talmezo.bubbles.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talmezo.bubbles.BubblesAndroid;
import com.talmezo.bubbles.TextureManager;
import com.talmezo.bubbles.objects.Button;
import com.talmezo.bubbles.objects.MyAd;

/**
 * Displays own ad.
 */
public class OwnAdScreen implements Screen, InputProcessor {

	private Sprite fadeSprite;
	private MyAd myAd;
	private Button goButton;
	private Button skipButton;
	private BubblesAndroid myMaster;
	private OrthographicCamera camera;
	/**
	 * Returned by isDone; set only when Skip is pressed and dontExitAfterGo is true.
	 */
	private boolean closeScreen;
	private Vector3 touchLocation;
	/**
	 * Chooses what Skip does: true closes just this screen, false asks the master to exit.
	 */
	private boolean dontExitAfterGo;
	/**
	 * Seconds left before Skip is allowed; starts at ADTIME and stops counting once it reaches
	 * zero or below.
	 */
	private float timeLeft;
	private boolean skipEnabled;
	
    private final float ADTIME = 0.0f;
	public OwnAdScreen(BubblesAndroid master, OrthographicCamera cCamera, boolean dontExit) {
		myMaster = master;
		camera = cCamera;
		dontExitAfterGo = dontExit;
		closeScreen = false;
		  // Scale factors against a 512x1024 reference layout, so on a 1024x2048 screen both are
		  // 2.
		  float ratex = Gdx.graphics.getWidth() / 512.0f;
		    float ratey = Gdx.graphics.getHeight() / 1024.0f;
		    
		    fadeSprite = new Sprite(TextureManager.SCORE);
		    // Scaled 3000 times about its centre and tinted black at 80% alpha, it becomes a
		    // translucent sheet dimming everything drawn before this screen.
		    fadeSprite.setScale(3000,3000);
		    fadeSprite.setPosition(-(fadeSprite.getWidth() / 2),
		    		-(fadeSprite.getHeight() / 2));
		    fadeSprite.setColor(0,0,0,0.8f);
		    
		    myAd = new MyAd(master, TextureManager.AD_3, 0.95f * ratex, new Vector2(1.0f, 1.0f),
		    		"market://details?id=com.talmezo.bomberfriends");
		    // Centres the ad horizontally from its scaled size and puts its middle at 45% of
		    // screen height; for a 100-unit-wide sprite at scale 2 on a 512-wide screen, x = 256 -
		    // 100 = 156.
		    myAd.getSprite().setPosition(Gdx.graphics.getWidth() / 2.0f - (myAd.getSprite().getWidth() / 2 * myAd.getSprite().getScaleX()), 
		    		Gdx.graphics.getHeight() * 0.45f - (myAd.getSprite().getHeight() / 2 * myAd.getSprite().getScaleY()));
		    myAd.show();
		    goButton = new Button(TextureManager.GO, TextureManager.GOPRESSED, ratex * 1.1f, ratey * 1.3f,
		    		Gdx.graphics.getWidth() * 0.60f, Gdx.graphics.getHeight() * 0.10f, false);
		    skipButton = new Button(TextureManager.SKIP, TextureManager.SKIPPRESSED, ratex * 1.1f, ratey * 1.3f,
		    		Gdx.graphics.getWidth() * 0.20f, Gdx.graphics.getHeight() * 0.10f, false);
		    timeLeft = ADTIME;
		    skipEnabled = true;
		    Gdx.input.setInputProcessor(this);
		    touchLocation = new Vector3();
		    // Changes the shared font for every user; dispose multiplies by 0.8, which cancels
		    // this 1.25 (1.25 * 0.8 = 1), so the two must be paired once each.
		    TextureManager.FONT.setScale(TextureManager.FONT.getScaleX() * 1.25f);
		    TextureManager.FONT.setColor(1,1,1,1);
	}
	
	@Override
	public void update(Application app, OrthographicCamera camera) {
		// Counts down only while time remains; crossing zero enables Skip and restores its sprite
		// to full white.
		if (timeLeft > 0) {
			timeLeft -= Gdx.graphics.getDeltaTime();
			if (timeLeft <= 0) {
				skipEnabled = true;
				skipButton.getSprite().setColor(1,1,1,1);
			}
		}
	}
	
	private String adString = "Please check out our new\n" +
	"addictive game\n" +
	"on Google Play:";

	
	@Override
	public void render(Application app, OrthographicCamera camera, SpriteBatch spriteBatch) {
	    // Draws without calling begin or end, so the caller must wrap this call in an active
	    // batch.
	    fadeSprite.draw(spriteBatch);
	    myAd.draw(spriteBatch);	
	    goButton.draw(spriteBatch);
	    skipButton.draw(spriteBatch);
        
        TextureManager.FONT.drawMultiLine(spriteBatch, adString, Gdx.app.getGraphics().getWidth() / 2.0f, Gdx.app.getGraphics().getHeight() * 0.85f, 
        		0, BitmapFont.HAlignment.CENTER);
        
		if (timeLeft > 0) {
        // The cast truncates, so 2.7 seconds left reads as "2 seconds".
        String text = "Please wait for " + (int)(timeLeft) + " seconds...";
        
        TextureManager.FONT.drawMultiLine(spriteBatch, text, Gdx.app.getGraphics().getWidth() / 2.0f, Gdx.app.getGraphics().getHeight() * 0.30f, 
        		0, BitmapFont.HAlignment.CENTER);
		}
		
	}

	@Override
	public boolean isDone() {
		return closeScreen;
	}

	

	@Override
	public void dispose() {
		TextureManager.FONT.setScale(TextureManager.FONT.getScaleX() * 0.8f);
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Converts the touch from screen pixels to camera coordinates in place, reusing one vector
		// to avoid allocating per touch.
		camera.unproject(touchLocation.set(screenX, screenY, 0));
		if (goButton.onPress((int)touchLocation.x, (int)touchLocation.y)) {
			myMaster.goToURL(myAd.getURL());
		}
		else if (skipEnabled && skipButton.onPress((int)touchLocation.x, (int)touchLocation.y)) {
			if (dontExitAfterGo)
				closeScreen = true;
			else
				myMaster.exit();
		}
		
		// Runs independently of the button checks, so a touch on a button that overlaps the ad's
		// scaled rectangle triggers both actions.
		if (touchLocation.x >= myAd.getSprite().getX() &&
				touchLocation.x <= myAd.getSprite().getX() + (myAd.getSprite().getWidth() * myAd.getSprite().getScaleX()) &&
				touchLocation.y >= myAd.getSprite().getY() &&
				touchLocation.y <= myAd.getSprite().getY() + (myAd.getSprite().getHeight() * myAd.getSprite().getScaleY())) {
			myAd.onClick();
		}
		// Every touch is consumed, including those that hit nothing.
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return true;
	}

	public void removeSprites() {
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

}
