/*
 * A two-image touch button. draw picks the pressed or the normal sprite by one flag and centres
 * the optional text on the normal sprite's scaled bounds. onPress hit-tests a point and sets the
 * flag, and callers clear it with setUnpressed or flip it with togglePressed. Both sprites share
 * the same scale and position, so one hit box serves both images.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;

/**
 * A touch button with a normal and a pressed image and an optional text centred on it. The
 * position is its bottom-left corner, and the images scale up and right from there.
 */
public class Button {

	private Sprite sprite;
	private Sprite pressedSprite;
	private String text;
	private boolean pressed;

	public Button(Texture texture, Texture pressedTexture, float scaleX, float scaleY, float x, float y, boolean pressed) {
		this(texture, pressedTexture, null, scaleX, scaleY, x, y, pressed);
	}

	public Button(Texture texture, Texture pressedTexture, String text, float scaleX, float scaleY, float x, float y, boolean pressed) {
		sprite = new Sprite(texture);
		pressedSprite = new Sprite(pressedTexture);
		for (Sprite s : new Sprite[] { sprite, pressedSprite }) {
			// With the origin at (0,0), scaling grows the image up and to the right from the
			// position, which is what the bounds in onPress and draw assume.
			s.setOrigin(0, 0);
			s.setScale(scaleX, scaleY);
			s.setPosition(x, y);
		}
		this.text = text;
		this.pressed = pressed;
	}

	public void draw(SpriteBatch spriteBatch) {
		if (pressed)
			pressedSprite.draw(spriteBatch);
		else
			sprite.draw(spriteBatch);
		if (text != null) {
			TextBounds bounds = TextureManager.FONT.getBounds(text);
			// x = left + scaledWidth/2 - textWidth/2; a 200 px button at x 100 with 80 px of text
			// gives 160. Half the text height is added because BitmapFont draws from the top of
			// the text.
			TextureManager.FONT.draw(spriteBatch, text,
					sprite.getX() + sprite.getWidth() * sprite.getScaleX() / 2 - bounds.width / 2,
					sprite.getY() + sprite.getHeight() * sprite.getScaleY() / 2 + bounds.height / 2);
		}
	}

	/**
	 * True for a point inside the scaled image, y counted from the bottom; the button then shows
	 * pressed.
	 */
	public boolean onPress(int x, int y) {
		// The bounds are inclusive, so the edges count. A miss leaves the flag as it was.
		if (x >= sprite.getX() && x <= sprite.getX() + sprite.getWidth() * sprite.getScaleX()
				&& y >= sprite.getY() && y <= sprite.getY() + sprite.getHeight() * sprite.getScaleY()) {
			pressed = true;
			return true;
		}
		return false;
	}

	public void togglePressed() {
		pressed = !pressed;
	}

	public void setUnpressed() {
		pressed = false;
	}

	public boolean getState() {
		return pressed;
	}

	public String getText() {
		return text;
	}

	public Sprite getSprite() {
		return sprite;
	}
}
