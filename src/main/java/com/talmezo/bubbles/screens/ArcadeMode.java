package com.talmezo.bubbles.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.BubblesAndroid;
import com.talmezo.bubbles.Localization;
import com.talmezo.bubbles.Scores;
import com.talmezo.bubbles.Sounds;
import com.talmezo.bubbles.TextureManager;
import com.talmezo.bubbles.objects.expParticle;

/**
 * Arcade mode is one endless level: a stone layer sinks over timeToClear seconds and drags the
 * bubble field down with it.
 */
public class ArcadeMode extends GameLoop {
	
	//Time the player has for each level
	private float timeToClear = 110;
	
	/**
	 * While this is zero or above, the stone is held and the value counts down by frame time; a
	 * positive value pauses the descent for that many seconds.
	 */
	protected float stoneCounter = 0;
	
	//Our layer sprite.
	public Sprite rockSprite = new Sprite(TextureManager.STONE);

	//Explosion particle effect that emits on the left side of the screen.
	private expParticle[] leftExp;
	
	//Explosion particle effect that emits on the right side of the screen.
	private expParticle[] rightExp;
	
	//Counter for next explosion emition on left (0) and right (1).
	private float[] nextExp;
	
	//Determines which of the two explosions is used next (left and right).
	private boolean[] nextTurn;
	
	//Time consumed (counter).
	private float timeConsumed;
	
	//Constructor for Arcade Mode.
	public ArcadeMode(final Application app, BubblesAndroid master, int difficulty, int ballsToUse, Scores.GameSettings settings, boolean showInfo) {
		//Bogus "level" number.
		super(app, master, difficulty, 999, settings, showInfo);
		
		//Our ratios, against a 512x1024 reference layout.
		float ratex = Gdx.graphics.getWidth()/512f;
		float ratey = Gdx.graphics.getHeight()/1024f;
		
		//Setup stone.
		rockSprite.setScale(ratex, ratey);
		// With a bottom-left origin the scale grows up and right, so centring must use the scaled
		// width.
		rockSprite.setOrigin(0, 0);
		rockSprite.setPosition(Gdx.graphics.getWidth()/2-(rockSprite.getTexture().getWidth()*ratex)/2,
				Gdx.graphics.getHeight()*0.965f);
		
		//Initializing explosions.
		leftExp = new expParticle[2];
		rightExp = new expParticle[2];
		
		// Two emitters per side, used alternately, so a new burst can start while the previous one
		// is still playing.
		leftExp[0] = new expParticle(0, Gdx.graphics.getHeight()*0.925f, sparkleTexture, 
				1, 0.5f, 0.1f, 0.3f, 0.2f, 5, 2);
		rightExp[0] = new expParticle(Gdx.graphics.getWidth()*0.95f, Gdx.graphics.getHeight()*0.925f, sparkleTexture,
				1, 0.5f, 0.1f, 0.3f, 0.2f, 5, 2);

		leftExp[1] = new expParticle(0, Gdx.graphics.getHeight()*0.925f, sparkleTexture, 
				1, 0.5f, 0.1f, 0.3f, 0.2f, 5, 2);
		rightExp[1] = new expParticle(Gdx.graphics.getWidth()*0.95f, Gdx.graphics.getHeight()*0.925f, sparkleTexture,
				1, 0.5f, 0.1f, 0.3f, 0.2f, 5, 2);
		
		nextExp = new float[2];
		// The first bursts come after a random delay of up to one second.
		nextExp[0] = generator.nextFloat();
		nextExp[1] = generator.nextFloat();
		
		// Both sides start at true, so the first burst on each side uses index 1.
		nextTurn = new boolean[] { true, true };
		
		infoScroll.write(Localization.get("arcadeinfo"));
		
		timeConsumed = 0.0f;
		
		stoneCounter = 0;
	}

	/**
	 * Each reset shortens the next level by 5%: 110 s, then 104.5 s, then about 99.3 s.
	 */
	protected void resetLevel() {
		//Reseting the stone.
		rockSprite.setPosition(Gdx.graphics.getWidth()/2-(rockSprite.getTexture().getWidth()*(Gdx.graphics.getWidth()/512f))/2,
				Gdx.graphics.getHeight()*0.965f);
		
		timeConsumed = 0.0f;
		stoneCounter = 0;
		
		//Reducing time to clear each level.
		timeToClear *= 0.95f;
	}

	@Override
	public void update(Application app, OrthographicCamera camera) {
		super.update(app, camera);
		
		if(!infoScrollVisible && !tipScrollVisible){
			//Updating explosions.
			for (int i = 0; i < 2; i++) {
				leftExp[i].update();
				rightExp[i].update();
			}
			
			// The stone moves only when no ball is in flight and no menu, cleared or game-over
			// scroll is open.
			if (!ballInAir && !lcsVisible && !gosVisible && !menuVisible) {
				//If there was too much lag.
				if(Gdx.graphics.getDeltaTime() > 0.2f){
					// A frame longer than 0.2 s is dropped entirely, so a hitch cannot jump the
					// stone or the timer.
					return;
				}
				
				if (stoneCounter >= 0) {
					stoneCounter -= Gdx.graphics.getDeltaTime();
					Sounds.pauseArcadeSqueaks();
					return;
				}
				
				Sounds.playArcadeSqueaks();
				
				//Updating emitter counters.
				nextExp[0] -= Gdx.graphics.getDeltaTime();
				nextExp[1] -= Gdx.graphics.getDeltaTime();

				//Emitting particles.
				if (nextExp[0] < 0) {
					//Emit left
					if (!nextTurn[0]) {
						leftExp[0].reset(Gdx.graphics.getWidth() * -0.05f, rockSprite.getY());
					} else {
						leftExp[1].reset(Gdx.graphics.getWidth() * -0.05f, rockSprite.getY());
					}
					
					// The next burst on this side comes 0.3 to 0.8 s later.
					nextExp[0] = 0.3f + (generator.nextFloat() / 2);
					nextTurn[0] = !nextTurn[0];
				}

				if (nextExp[1] < 0) {
					//Emit right
					if (!nextTurn[1]) {
						rightExp[0].reset(Gdx.graphics.getWidth() * 0.95f, rockSprite.getY());
					} else {
						rightExp[1].reset(Gdx.graphics.getWidth() * 0.95f, rockSprite.getY());
					}
					
					nextExp[1] = 0.3f + (generator.nextFloat() / 2);
					nextTurn[1] = !nextTurn[1];
				}
				
				//Doing the movement of the stone
				timeConsumed += Gdx.graphics.getDeltaTime();
				
				// The target Y falls linearly from 0.975H at time 0 to 0.22H when timeConsumed
				// reaches timeToClear; for H = 800, from 780 down to 176. After that it keeps
				// falling below 0.22H.
				float amount = (Gdx.graphics.getHeight() * 0.22f) + (((timeToClear - timeConsumed) 
						/ timeToClear * Gdx.graphics.getHeight()) * 0.755f);
				
				//Resulting value is the actual falling speed.
				amount = rockSprite.getY() - amount;
				// amount snaps the stone to the target. On the first moving frame it is negative,
				// because the start of 0.965H lies below 0.975H, so the stone rises slightly.
				rockSprite.translate(0, -amount);
				
				//All stuff has to be moved also
				for (int i = 0; i < bubbles.size(); i++) {
					// Bubbles below 0.22H of screen height are left where they are.
					if (bubbles.get(i).getY() < (Gdx.graphics.getHeight() * 0.22f)) {
						continue;
					}
					bubbles.get(i).getSprite().translate(0, -amount);
					bubbles.get(i).setY(bubbles.get(i).getY() - amount);
					
					// The particle stored under the bubble's number moves with it, so it stays
					// attached.
					particlesInGame[bubbles.get(i).getNumber()].translate(0, -amount);
					
					if (bubbles.get(i).isSpecial()) {
						bubbles.get(i).specSprite.translate(0, -amount);
					}
				}

				for (int i = 0; i < specEffects.size(); i++) {
					specEffects.get(i).translate(0, -amount);
				}
			}
		}
	}

	@Override
	public void render(Application app, OrthographicCamera camera, SpriteBatch spriteBatch) {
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
		
		sawEffect.draw(spriteBatch);

		//Drawing bubbles. First the normal ones
		for (int i = 0; i < colour.length; i++) {
			for (int j = 0; j < bubbles.size(); j++) {
				if (bubbles.get(j).getColour().equals(colour[i]) && !bubbles.get(j).isSpecial()) {
					bubbles.get(j).draw(spriteBatch);
				}
			}
		}
		
		//Drawing our effects
		for (int i = 0; i < specEffects.size(); i++) {
			specEffects.get(i).draw(spriteBatch);
		}
		
		//Drawing special balls
		for (int i = 0; i < colour.length; i++) {
			for (int j = 0; j < bubbles.size(); j++) {
				if (bubbles.get(j).getColour().equals(colour[i]) && bubbles.get(j).isSpecial()) {
					bubbles.get(j).draw(spriteBatch);
				}
			}
		}
		
		//We have to draw spec. balls of any color.
		for (int j = 0; j < bubbles.size(); j++) {
			if (bubbles.get(j).getColour().equals("CHAINSAW") || 
				bubbles.get(j).getColour().equals("RAINBOW") ||
				bubbles.get(j).getColour().equals("BOMB")) {
				bubbles.get(j).draw(spriteBatch);
			}
		}
		
		//Drawing explosions.
		for (int i = 0; i < 2; i++) {
			leftExp[i].draw(spriteBatch);
			rightExp[i].draw(spriteBatch);
		}
		
		//Drawing the stone.
		rockSprite.draw(spriteBatch);

		//Iterating over the list of active particles
		for (int i = 0; i < ptdIndex; i++) {
			particlesInGame[particlesToDraw[i]].draw(spriteBatch);
		}

		//Iterating over active animation scores.
		for (int i = 0; i < scoresToDraw.size(); i++) {
			scoreParticles.get(scoresToDraw.elementAt(i)).draw(spriteBatch);
		}

		if (drawNBP) {
			newBallParticle.draw(spriteBatch);
		}

		specialFont.draw(spriteBatch);
		
		banner.draw(spriteBatch);

		tipButton.draw(spriteBatch);
		
		if (nBubble != null) {
			if(nBubble.getColour().equals("CHAINSAW")) {
				// The chainsaw effect is advanced here, once per rendered frame.
				nextBallEffect.update(generator);
				nextBallEffect.draw(spriteBatch);
			}
			
			nBubble.draw(spriteBatch);
		}
		
		TextureManager.FONT.draw(spriteBatch, text1, Gdx.graphics.getWidth() * 0.05f, Gdx.graphics.getHeight()/18);
		TextureManager.FONT.draw(spriteBatch, text2, Gdx.graphics.getWidth() * 0.1f, Gdx.graphics.getHeight() * 0.15f);

		//Drawing in-level menu.
		if (menuVisible) {
			inGameMenu.draw(spriteBatch);
		}

		//Drawing level cleared scroll.
		if (lcsVisible) {
			levelClearedScroll.draw(spriteBatch);
		}

		if (gosVisible) {
			gameOverScroll.draw(spriteBatch);
		}

		//Drawing the tip scroll if allowed.

		if (tipScrollVisible) {
			tipScroll.draw(spriteBatch);
		}

		//Drawing info scroll if it is necessary.
		if (infoScrollVisible) {
			infoScroll.draw(spriteBatch);
		}

		if (fadeVisible) {
			fade.draw(spriteBatch);
		}

		if (drawLoadingText) {
			TextureManager.FONT.draw(spriteBatch, loadingText, 
					Gdx.graphics.getWidth() / 2 - TextureManager.FONT.getBounds(loadingText).width / 2,
					Gdx.graphics.getHeight() / 2 - TextureManager.FONT.getBounds(loadingText).height/2);
		}
		
		spriteBatch.end();
	}
}
