/*
 * A sprite with a countdown lifetime whose colour and alpha follow lifeTime / maxLifeTime; update,
 * fadeToBlack, fadeFromBlack and flash are alternative per-frame steps that each return true once
 * the time is used up, and reset refills it.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class Particle extends Object {

	private float maxLifeTime;
	private float lifeTime;
	private float speedy;
	
	public Particle(float x, float y, Texture texture, float scale, float time) {
		super(x, y, texture, scale);
		
		maxLifeTime = time;
		lifeTime = time;
		speedy = 0;
	}
	
	@Override
	public boolean update() {
		boolean finished = false;
		
		super.update();
		
		// With a speed set the particle also drifts and grows from scale 0 to 4; a quarter of its
		// life left gives 4 * 0.75 = 3.
		if (speedy != 0) {
			super.incY(speedy);
			super.getSprite().setScale(4 * (1 - lifeTime/maxLifeTime));
		}
		
		if (lifeTime > 0) {
			super.getSprite().setColor(1, 1, 1, lifeTime/maxLifeTime);
			lifeTime -= Gdx.graphics.getDeltaTime();
		} else finished = true;
		
		return finished;
	}
	
	public boolean fadeToBlack() {
		boolean finished = false;
		
		if (lifeTime > 0) {
			super.getSprite().setColor(0, 0, 0, 1 - lifeTime/maxLifeTime);
			lifeTime -= Gdx.graphics.getDeltaTime();
		} else finished = true;
		
		return finished;
	}
	
	public boolean fadeFromBlack() {
		boolean finished = false;
				
		if (lifeTime > 0) {
			super.getSprite().setColor(0, 0, 0, lifeTime/maxLifeTime);
			// Caps a long frame at 0.1 s, so a 0.5 s stall still uses only 0.1 of the fade.
			if (Gdx.graphics.getDeltaTime() > 0.1f)
				lifeTime -= 0.1f;
			else
				lifeTime -= Gdx.graphics.getDeltaTime();
		} else finished = true;
		
		return finished;
	}
	
	public boolean flash() {
		boolean finished = false;
		
		// Alpha rises to 0.5 at the halfway point, then falls: with maxLifeTime 1, lifeTime 0.8
		// gives 0.2 and 0.3 gives 0.3.
		if (lifeTime > maxLifeTime/2) {
			super.getSprite().setColor(1, 1, 1, 1-lifeTime/maxLifeTime);
			lifeTime -= Gdx.graphics.getDeltaTime();
		} else if (lifeTime > 0) {
			super.getSprite().setColor(1, 1, 1, lifeTime/maxLifeTime);
			lifeTime -= Gdx.graphics.getDeltaTime();
		} else finished = true;
		
		return finished;
	}
	
	public void reset() {
		lifeTime = maxLifeTime;
	}
	
	public void setSpeed(float speed) {
		speedy = speed;
	}
}
