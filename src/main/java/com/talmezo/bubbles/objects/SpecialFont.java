/*
 * Shows short pickup messages that fade out over LIFETIME seconds, centered horizontally and
 * stacked at heights that cycle through six fractions of the screen. newSpecial appends a message,
 * its height and its full lifetime to three parallel lists, and draw ages, draws and drops them,
 * so the three lists must stay index-aligned. The shared font's color is restored after drawing.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;
import com.talmezo.bubbles.screens.ArcadeMode;
import com.talmezo.bubbles.screens.GameLoop;

import java.util.ArrayList;

public class SpecialFont {
	private final float LIFETIME = 2;
	private final String TEXTS[] = { "EXTRA BALLS!", "COLOR BOMB!",
			"CHAINSAW COLLECTED!" };
	/**
	 * Six heights from 40% to 65% of screen height, read once at construction; newSpecial takes
	 * them in turn.
	 */
	private final float POSITIONS[] = { Gdx.graphics.getHeight() * 0.4f,
			Gdx.graphics.getHeight() * 0.45f, Gdx.graphics.getHeight() * 0.5f,
			Gdx.graphics.getHeight() * 0.55f, Gdx.graphics.getHeight() * 0.6f,
			Gdx.graphics.getHeight() * 0.65f, };
	public final int EXTRABALLS = 0;
	public final int COLORBOMB = 1;
	public final int CHAINSAW = 2;
	private ArrayList<String> texts;
	private ArrayList<Float> lifeTimes;
	private ArrayList<Float> positions;
	private int positionturn;

	public SpecialFont(GameLoop mode) {
		texts = new ArrayList<String>();
		texts.ensureCapacity(6);
		lifeTimes = new ArrayList<Float>();
		lifeTimes.ensureCapacity(6);
		positions = new ArrayList<Float>();
		positions.ensureCapacity(6);

		// TEXTS is an instance field, so replacing its first entry here changes only this
		// instance's text.
		if (mode instanceof ArcadeMode) {
			TEXTS[0] = "EXTRA TIME!";
		}

		positionturn = 0;
	}

	public void draw(SpriteBatch spriteBatch) {
		Color oldColor = TextureManager.FONT.getColor();

		float remaining;

		for (int i = 0; i < texts.size(); i++) {
			// tick the lifetime
			remaining = lifeTimes.get(i) - Gdx.graphics.getDeltaTime();
			// Clamped at zero so the alpha below never goes negative and the removal check can
			// compare exactly with 0.
			if (remaining <= 0)
				remaining = 0;
			// Replaces entry i in place with the reduced lifetime. The alpha below works out to
			// remaining / LIFETIME, so 1.5 seconds left gives 0.75.
			lifeTimes.remove(i);
			lifeTimes.add(i, remaining);

			// set the alpha
			TextureManager.FONT.setColor(1, 1, 1, 1
					- (LIFETIME - (lifeTimes.get(i))) / LIFETIME);

			// draw
			TextureManager.FONT.draw(spriteBatch, texts.get(i),
					Gdx.graphics.getWidth() / 2
							- TextureManager.FONT.getBounds(texts.get(i)).width
							/ 2, positions.get(i));

			// finish?
			if (remaining == 0) {
				lifeTimes.remove(i);
				positions.remove(i);
				texts.remove(i);
				// Removal shifts the next message into index i, so stepping back keeps it from
				// being skipped this frame.
				i--;
			}
		}

		// return old color value
		TextureManager.FONT.setColor(oldColor);
	}

	public void newSpecial(int special) {
		// special must be 0, 1 or 2. Each message starts with its full LIFETIME, so alpha begins
		// at 1.
		texts.add(TEXTS[special]);
		lifeTimes.add(LIFETIME);
		positions.add(POSITIONS[positionturn]);

		// Wraps after six, so the seventh message reuses the first height.
		positionturn = (positionturn + 1) % 6;
	}
}
