/*
 * Pulsing warning image, centered horizontally a quarter of the way up the screen. update clears
 * visible on every call, so show must come after update and before draw in each frame the warning
 * should appear.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;

public class Warning {
	private float maxTime = 3;
	private Sprite sprite;
	private boolean visible;
	private float time;

	public Warning() {
		sprite = new Sprite(TextureManager.WARNING);
		sprite.setPosition(
				Gdx.graphics.getWidth() / 2 - sprite.getTexture().getWidth()
						/ 2, Gdx.graphics.getHeight() * 6 / 24);
		sprite.setColor(1, 1, 1, 0.5f);
		visible = false;
		time = maxTime;
	}

	public void show() {
		visible = true;
	}

	public void update() {
		time += Gdx.graphics.getDeltaTime();

		// pulse the alpha over the cycle
		sprite.setColor(1, 1, 1, Math.abs(0.5f - time / maxTime));
		// Alpha is |0.5 - time/3|: 0.5 at time 0, 0 at 1.5 s, rising back toward 0.5 at 3 s, when
		// time wraps to 0.
		if (time >= maxTime)
			time = 0;

		visible = false;
	}

	public void draw(SpriteBatch spriteBatch) {
		if (visible)
			sprite.draw(spriteBatch);
	}
}
