/*
 * Keeps a pool of 20 sparkle particles and re-fires them one after another at a moving point;
 * update(newx, newy) relaunches the particle at turn every 0.03 s (0.1 s before the first),
 * wrapping turn modulo 20.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;

import java.util.ArrayList;

public class SawEffect {

	private final int EXPLOSIONS = 20;
	private ArrayList<expParticle> exp;
	private float timeToNext;
	private int turn;
	private boolean drawExplosions;

	public SawEffect(float x, float y) {
		exp = new ArrayList<expParticle>();
		for (int i = 0; i < EXPLOSIONS; i++) {
			expParticle particle = new expParticle(x, y, TextureManager.SPARKLE, 1, 0.3f, 0.01f, 0.9f, 0.1f, 7, 2);
			particle.setFinished();
			exp.add(particle);
		}
		turn = 0;
		timeToNext = 0.1f;
		drawExplosions = false;
	}
	
	public void reset(float newx, float newy) {
		for (int i = 0; i < EXPLOSIONS; i++) {
			exp.get(i).reset(newx, newy);
			if (i != turn)
				exp.get(i).setFinished();
		}

	}
	
	public void update(float newx, float newy) {
		update();
		if (drawExplosions) {
		
			timeToNext -= Gdx.graphics.getDeltaTime();
			if (!(timeToNext >= 0)) {
				exp.get(turn).reset(newx, newy);
				turn = (turn + 1) % EXPLOSIONS;
				timeToNext = 0.03f;
			}
		}
	}
	
	/**
	 * drawExplosions becomes true when any particle's update returns false; update(newx, newy)
	 * relaunches only while it is true, and draw clears it, so each draw must follow an update.
	 */
	public void update() {
		for (int i = 0; i < EXPLOSIONS; i++) {
			if (!exp.get(i).update()) {
				drawExplosions = true;
			}
		}
	}
	
	public void draw(SpriteBatch spriteBatch) {
		if (drawExplosions) {
			for (int i = 0; i < EXPLOSIONS; i++) {
				exp.get(i).draw(spriteBatch);
			}
			drawExplosions = false;
		}
	}
}
