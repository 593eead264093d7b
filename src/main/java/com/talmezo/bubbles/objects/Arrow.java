package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.talmezo.bubbles.screens.ArcadeMode;
import com.talmezo.bubbles.screens.GameLoop;

public class Arrow extends RotObject {

	// / <summary>
	// / Distance of arrow from the player cage
	// / </summary>
	private final static float DISTANCE = Gdx.graphics.getHeight() / 8;

	private float rotation = 0;

	// / <summary>
	// / Constructor for arrow object
	// / </summary>
	// / <param name="x">arrow's x position</param>
	// / <param name="y">arrow's y position</param>
	// / <param name="texture">texture</param>
	// / <param name="scale">scale</param>
	public Arrow(float x, float y, Texture texture, float scale) {
		super(x, y, texture, scale);
	}

	// / <summary>
	// / updates arrow position by given touch location, returns true if shot
	// can be made and false otherwise
	// / </summary>
	// / <param name="x">x rotation to the center</param>
	// / <param name="y">y rotation to the center</param>
	// / <returns>true if shooting is possible</returns>
	public boolean update(int x, int y, GameLoop mode) {
		// rotate back
		super.getSprite().rotate((float) Math.toDegrees(-rotation));
		// rotate toward touch place
		float sina = (float) (x / Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));

		if (mode instanceof ArcadeMode) {
			// Sine 0.90 is about 64 degrees here, while other modes stop at 0.86, about 59
			// degrees.
			if (Math.abs(sina) >= 0.90f) {
				super.getSprite().rotate((float) Math.toDegrees(rotation));
				return false;
			}
		} else {

			if (Math.abs(sina) >= 0.86f) {
				super.getSprite().rotate((float) Math.toDegrees(rotation));
				return false;
			}

		}

		if (y < Gdx.graphics.getHeight() * 0.15f) {
			super.getSprite().rotate((float) Math.toDegrees(rotation));
			return false;
		}

		// The stored value is the angle in radians whose sine is sina.
		rotation = (float) Math.asin(sina);

		// update arrow location
		float newx = DISTANCE * sina;
		float newy = (float) Math.sqrt(Math.pow(DISTANCE, 2)
				- Math.pow(newx, 2));
		// distance from bottom of the page
		newy += Gdx.graphics.getHeight() * GameLoop.SIZEY - super.getSprite().getHeight() * 0.10f + Gdx.graphics.getHeight() / 14f;
		// center pivot point
		newx = Gdx.graphics.getWidth() / 2 - newx - super.getSprite().getWidth() * 0.60f / 2;

		// This keeps the arrow from sinking below half of the bottom offset.
		if ( newy < Gdx.graphics.getHeight() * GameLoop.SIZEY / 2f ) {
			newy += Gdx.graphics.getHeight() * GameLoop.SIZEY / 2f - newy;
		}

		super.setX(newx);
		super.setY(newy);

		super.update();
		super.getSprite().rotate((float) Math.toDegrees(rotation));

		return true;
	}

	// / <summary>
	// hide arrow by moving it down, still possible to show again
	// </summary>
	public void hide() {
		// This shifts Y by the screen width to take the arrow off-screen. The next accepted update
		// places it again.
		super.incY(Gdx.graphics.getWidth());
	}
}
