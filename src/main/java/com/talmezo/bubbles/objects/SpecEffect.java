/*
 * A shine sprite that spins until destroy is called, then grows and fades over one second; update
 * returns true once that second is gone and draw stops.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;
import com.talmezo.bubbles.screens.GameLoop;

import java.util.Random;

public class SpecEffect extends RotObject {

	/**
	 * Matches the sprite's scale after the constructor's scale(-0.38), since Sprite.scale adds to
	 * the current scale.
	 */
	private final float startScale = GameLoop.BUBBLESCALE*2 - 0.38f;
	private boolean destroy;
	private int variance;
	private float destroyTime;
	
	public SpecEffect(float x, float y, float startRot, int variance) {
		super(x, y, TextureManager.BALL_SHINE, GameLoop.BUBBLESCALE*2);
		super.getSprite().scale(-0.38f);
		destroy = false;
		super.getSprite().rotate(startRot);
		this.variance = variance;
		destroyTime = 1.0f;
		super.update();
	}
	
	public boolean update(Random generator) {
		
		boolean finished = false;
		if (destroyTime <= 0)
			finished = true;
		else {
			// Turns 5 * (variance + 30) degrees per second spread over the frame rate: variance 10
			// at 60 fps is 200 degrees per second, 3.33 per frame.
			if (!destroy)
				super.getSprite().rotate( 5*((float)(variance + 30)/Gdx.graphics.getFramesPerSecond() ));
			else {
				destroyTime -= Gdx.graphics.getDeltaTime();
				// Scale runs from startScale - 1 at destroyTime 1 through startScale at 0.5 to
				// startScale + 1 at 0, while alpha equals destroyTime.
				super.getSprite().setScale(startScale + (1.0f - 2.0f*destroyTime));
				super.getSprite().setColor(1, 1, 1, destroyTime);
			}
			super.update();
		}
		return finished;
	}
	
	public void destroy() {
		destroy = true;
	}
	
	@Override
	public void draw(SpriteBatch spriteBatch) {
		if (destroyTime > 0)
			super.draw(spriteBatch);
	}
	
	public void translate(float x, float y) {
		super.incX(x);
		super.incY(y);
	}
	
	public void smallerScale() {
		super.getSprite().scale(-0.38f);
	}

}
