/*
 * Adds five tip images to the scroll panel: three pictures and two divider lines, laid out around
 * the screen center and scaled from a 512x1024 layout. The inherited update drives the timing.
 * This class then sets each image's alpha from the inherited time, maxTime and visible fields so
 * the images fade along with the scroll, and draw paints them over it. show resets them to
 * transparent so that each showing starts with a fade-in.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.Localization;
import com.talmezo.bubbles.TextureManager;

public class TipsScroll extends Scroll {
	private Sprite[] tipSprites;

	public TipsScroll() {
		// scale factors relative to a 512x1024 layout
		float ratex = (float) Gdx.graphics.getWidth() / 512;
		// On a 1024x2048 screen both factors are 2, so every image is drawn at double size.
		float ratey = (float) Gdx.graphics.getHeight() / 1024;
		tipSprites = new Sprite[5];

		tipSprites[0] = new Sprite(TextureManager.TIPS_1);
		// The first picture is scaled 10% larger and sits left of center and above the middle,
		// offset by 3.5 of its half scaled heights.
		tipSprites[0].setScale(ratex * 1.1f, ratey * 1.1f);
		tipSprites[0].setPosition(
				Gdx.graphics.getWidth() / 2 - tipSprites[0].getWidth()
						* tipSprites[0].getScaleX() * 1.3f, Gdx.graphics
						.getHeight()
						/ 2
						+ (tipSprites[0].getHeight() * tipSprites[0]
								.getScaleY() / 2 * 3.5f));

		tipSprites[1] = new Sprite(TextureManager.TIPS_2);
		tipSprites[1].setScale(ratex, ratey);
		// Placed right of center, 2% of the screen height above the middle.
		tipSprites[1].setPosition(
				Gdx.graphics.getWidth() / 2 + tipSprites[1].getWidth()
						* tipSprites[0].getScaleX() * 0.3f, Gdx.graphics
						.getHeight()
						/ 2 + (Gdx.graphics.getHeight() * 0.02f));

		tipSprites[2] = new Sprite(TextureManager.TIPS_3);
		tipSprites[2].setScale(ratex, ratey);
		// Placed below the middle, nine of its half scaled heights down.
		tipSprites[2].setPosition(
				Gdx.graphics.getWidth() / 2 - tipSprites[2].getWidth()
						* tipSprites[0].getScaleX() / 2, Gdx.graphics
						.getHeight()
						/ 2 - (tipSprites[2].getHeight() * tipSprites[2]
						.getScaleY() / 2 * 9));

		super.write(Localization.get("tipsscroll"));

		tipSprites[3] = new Sprite(TextureManager.TIP_LINE);
		tipSprites[3].setScale(ratex / 2, ratey);
		// A bottom-left origin makes scaling grow from the set position, so subtracting half the
		// scaled width centers the line.
		tipSprites[3].setOrigin(0, 0);
		tipSprites[3].setPosition(
				Gdx.graphics.getWidth() / 2 - tipSprites[3].getWidth()
						* tipSprites[3].getScaleX() / 2,
				Gdx.graphics.getHeight() * 0.72f);

		tipSprites[4] = new Sprite(TextureManager.TIP_LINE);
		tipSprites[4].setScale(ratex / 2, ratey);
		tipSprites[4].setOrigin(0, 0);
		// Second divider at 45% of screen height, set up the same way as the first at 72%.
		tipSprites[4].setPosition(
				Gdx.graphics.getWidth() / 2 - tipSprites[4].getWidth()
						* tipSprites[4].getScaleX() / 2,
				Gdx.graphics.getHeight() * 0.45f);
	}

	@Override
	public boolean update() {
		boolean finished = super.update();

		// fade in and out

		if (time <= maxTime && visible) {
			// While shown and time is at most maxTime (0.7), alpha rises as time / maxTime, so
			// 0.35 gives 0.5.
			for (int i = 0; i < 5; i++)
				tipSprites[i].setColor(1, 1, 1, time / maxTime);
		} else if (time >= 0 && !visible) {
			// Once hidden, alpha follows the same time / maxTime ratio while time is not negative.
			for (int i = 0; i < 5; i++)
				tipSprites[i].setColor(1, 1, 1, time / maxTime);
		} else {
			// Outside both fade windows, images stay fully opaque while shown and fully
			// transparent while hidden.
			if (visible) {
				for (int i = 0; i < 5; i++)
					tipSprites[i].setColor(1, 1, 1, 1);
			} else {
				for (int i = 0; i < 5; i++)
					tipSprites[i].setColor(1, 1, 1, 0);
			}
		}

		return finished;
	}

	@Override
	public void draw(SpriteBatch spriteBatch) {
		// The scroll is drawn first so the tips appear on top of it.
		super.draw(spriteBatch);

		for (int i = 0; i < 5; i++)
			tipSprites[i].draw(spriteBatch);
	}

	@Override
	public void show(boolean anim) {
		super.show(anim);

		for (int i = 0; i < 5; i++)
			tipSprites[i].setColor(1, 1, 1, 0);
	}
}
