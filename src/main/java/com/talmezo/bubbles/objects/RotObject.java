/*
 * Keeps a sprite's logical lower-left corner in coordx and coordy and turns it into the position
 * the scaled drawing needs; isInside tests that same scaled box.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class RotObject {

	private Sprite sprite;
	private float coordx;
	private float coordy;
	private float scale;

	public RotObject(float x, float y, Texture texture, float scale) {
		coordx = x;
		coordy = y;
		this.scale = scale;
		sprite = new Sprite(texture);
		sprite.setScale(scale);
	}

	public boolean update() {
		// The sprite scales around its centre, so it is shifted by half the size lost: width 64 at
		// scale 0.5 gives an offset of 16, putting the drawn left edge at coordx.
		sprite.setPosition(coordx - (sprite.getWidth() - scale * sprite.getWidth()) / 2, coordy - (sprite.getHeight() - scale
				* sprite.getHeight()) / 2);
		return false;
	}

	public void draw(SpriteBatch spriteBatch) {
		if (sprite != null) {
			sprite.draw(spriteBatch);
		}
	}

	public boolean isInside(float x, float y) {
		return x >= coordx && x < coordx + (sprite.getWidth() * scale) && y >= coordy && y < coordy + (sprite.getHeight() * scale);
	}

	public float getX() {
		return coordx;
	}

	public void incX(float x) {
		coordx += x;
	}

	public void setX(float x) {
		coordx = x;
	}

	public float getY() {
		return coordy;
	}

	public void incY(float y) {
		coordy += y;
	}

	public void setY(float y) {
		coordy = y;
	}

	public Sprite getSprite() {
		return sprite;
	}
	
	/**
	 * The constructor scale, which update and isInside keep using even if the sprite is rescaled
	 * later.
	 */
	public float getScale() {
		return scale;
	}
	
}
