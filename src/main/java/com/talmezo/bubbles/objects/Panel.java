/*
 * Slides a menu panel with new-game and resume buttons down from above the screen and back up. The
 * constructor places every sprite at its resting spot, then lifts the background and the two
 * normal buttons one screen height, so time equal to maxTime means fully off-screen. show and hide
 * only set visible; each later update call moves the sprites one frame toward the matching end.
 * input hit-tests a touch and switches the touched button to its pressed sprite.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;

public class Panel {

	private Sprite bgSprite;
	private Sprite[] ngSprite;
	private Sprite[] rgSprite;
	private final float maxTime;
	/**
	 * Seconds of travel left; 0 is resting on screen and maxTime is one screen height above.
	 */
	private float time;
	private boolean visible;
	private boolean[] buttonsPressed;
	private boolean resumeActive;

	public Panel(boolean resumeAvailable) {

		maxTime = 0.5f;

		// Scale against a 512x1024 layout: a 1024x768 screen gives ratex 2 and ratey 0.75, so
		// every sprite is scaled 4.2 by 1.8.
		float ratex = ((float) Gdx.graphics.getWidth()) / 512;
		float ratey = ((float) Gdx.graphics.getHeight()) / 1024;

		bgSprite = new Sprite(TextureManager.PANEL);
		bgSprite.setScale(ratex * 2.1f, ratey * 2.4f);
		
		ngSprite = new Sprite[2];
		rgSprite = new Sprite[2];
		ngSprite[0] = new Sprite(TextureManager.NEWGAME);
		ngSprite[0].setScale(ratex * 2.1f, ratey * 2.4f);
		ngSprite[1] = new Sprite(TextureManager.NEWGAMEPRESSED);
		ngSprite[1].setScale(ratex * 2.1f, ratey * 2.4f);
		rgSprite[0] = new Sprite(TextureManager.RESUMEGAME);
		rgSprite[0].setScale(ratex * 2.1f, ratey * 2.4f);
		rgSprite[1] = new Sprite(TextureManager.RESUMEGAMEPRESSED);
		rgSprite[1].setScale(ratex * 2.1f, ratey * 2.4f);
		
		// Greys the resume button; input refuses it through resumeActive.
		if (!resumeAvailable)
			rgSprite[0].setColor(0.7f, 0.7f, 0.7f, 0.9f);
		
		bgSprite.setPosition(Gdx.graphics.getWidth() / 2 - bgSprite.getWidth()
				/ 2, Gdx.graphics.getHeight() / 2 - bgSprite.getHeight() / 2);
		ngSprite[0].setPosition(Gdx.graphics.getWidth() / 2
				- ngSprite[0].getWidth() / 2, Gdx.graphics.getHeight() / 2
				+ ngSprite[0].getHeight() / 2 * (float) Gdx.graphics.getHeight() / 480);
		rgSprite[0].setPosition(
				Gdx.graphics.getWidth() / 2 - rgSprite[0].getWidth() / 2,
				Gdx.graphics.getHeight() / 2 - rgSprite[0].getHeight() * 3
						/ 2 * (float) Gdx.graphics.getHeight() / 480);
		ngSprite[1].setPosition(Gdx.graphics.getWidth() / 2
				- ngSprite[0].getWidth() / 2, Gdx.graphics.getHeight() / 2
				+ ngSprite[0].getHeight() / 2 * (float) Gdx.graphics.getHeight() / 480);
		rgSprite[1].setPosition(
				Gdx.graphics.getWidth() / 2 - rgSprite[0].getWidth() / 2,
				Gdx.graphics.getHeight() / 2 - rgSprite[0].getHeight() * 3
						/ 2 * (float) Gdx.graphics.getHeight() / 480);

		// Corner origins make the buttons scale from their lower-left, so update centres them with
		// width times scaleX, while the background, still scaling around its centre, uses its
		// unscaled width.
		ngSprite[0].setOrigin(0, 0);
		ngSprite[1].setOrigin(0, 0);
		rgSprite[0].setOrigin(0, 0);
		rgSprite[1].setOrigin(0, 0);

		bgSprite.translate(0, Gdx.graphics.getHeight());
		ngSprite[0].translate(0, Gdx.graphics.getHeight());
		rgSprite[0].translate(0, Gdx.graphics.getHeight());
		time = maxTime;
		visible = false;
		buttonsPressed = new boolean[2];
		
		resumeActive = resumeAvailable;
	}

	/**
	 * Vertical offset is (time / maxTime) * screen height above rest: with maxTime 0.5 and an
	 * 800-pixel screen, time 0.25 puts the panel 400 pixels up. Returns true only on the frame
	 * that reaches an end.
	 */
	public boolean update() {
		boolean finished = false;

		if (visible && (time > 0)) {
			time -= Gdx.graphics.getDeltaTime();
			bgSprite.setPosition(Gdx.graphics.getWidth() / 2
					- bgSprite.getWidth() / 2,
					(time / maxTime) * Gdx.graphics.getHeight()
							+ Gdx.graphics.getHeight() / 2 - bgSprite.getHeight()
							/ 2);
			ngSprite[0].setPosition(Gdx.graphics.getWidth() / 2
					- ngSprite[0].getWidth() * ngSprite[0].getScaleX() / 2,
					(time / maxTime) * Gdx.graphics.getHeight()
							+ Gdx.graphics.getHeight() / 2 + ngSprite[0].getHeight()
							* ngSprite[0].getScaleY() / 3);
			rgSprite[0].setPosition(
					Gdx.graphics.getWidth() / 2 - rgSprite[0].getWidth() * rgSprite[0].getScaleX() / 2,
					(time / maxTime) * Gdx.graphics.getHeight()
					+ Gdx.graphics.getHeight() / 2 - rgSprite[0].getHeight() * rgSprite[0].getScaleY() * 1.3f);
						
			// Clamp an overshooting last frame so later calls skip both branches.
			if (time <= 0) {
				time = 0;
				finished = true;
			}
		} else if (!visible && (time < maxTime)) {
			time += Gdx.graphics.getDeltaTime();
			bgSprite.setPosition(Gdx.graphics.getWidth() / 2
					- bgSprite.getWidth() / 2,
					(time / maxTime) * Gdx.graphics.getHeight()
							+ Gdx.graphics.getHeight() / 2 - bgSprite.getHeight()
							/ 2);
			ngSprite[0].setPosition(Gdx.graphics.getWidth() / 2
					- ngSprite[0].getWidth() * ngSprite[0].getScaleX() / 2,
					(time / maxTime) * Gdx.graphics.getHeight()
							+ Gdx.graphics.getHeight() / 2 + ngSprite[0].getHeight()
							* ngSprite[0].getScaleY() / 3);
			rgSprite[0].setPosition(
					Gdx.graphics.getWidth() / 2 - rgSprite[0].getWidth() * rgSprite[0].getScaleX() / 2,
					(time / maxTime) * Gdx.graphics.getHeight()
					+ Gdx.graphics.getHeight() / 2 - rgSprite[0].getHeight() * rgSprite[0].getScaleY() * 1.3f);
		
			if (time >= maxTime) {
				time = maxTime;
				finished = true;
			}
		}

		return finished;
	}

	public void draw(SpriteBatch spriteBatch) {
		bgSprite.draw(spriteBatch);
		if (buttonsPressed[0]) {
			ngSprite[1].draw(spriteBatch);
		} else ngSprite[0].draw(spriteBatch);
		if (buttonsPressed[1]) {
			rgSprite[1].draw(spriteBatch);
		} else rgSprite[0].draw(spriteBatch);
	}

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
	}

	// Returns 1 for new game, 2 for resume, -1 if resume is unavailable, 0 if the touch was outside the panel
	public int input(int x, int y) {
		int returnValue = 1;

		// Hits count in the middle three quarters of the width and from 30% to 70% of the height,
		// split at half height between the buttons.
		if (x > Gdx.graphics.getWidth()/8 &&
			x < Gdx.graphics.getWidth()*7/8 &&
			y > Gdx.graphics.getHeight()*0.3f &&
			y < Gdx.graphics.getHeight()*0.7f) {
			
			if (y < Gdx.graphics.getHeight()/2) {
				if (!resumeActive) {
					returnValue = -1;
				} else {
					// update never moves the pressed sprite, so it is put on the normal sprite's
					// current spot first.
					rgSprite[1].setPosition(rgSprite[0].getX(), rgSprite[0].getY());
					buttonsPressed[1] = true;
					returnValue = 2;
				}
			} else {
				ngSprite[1].setPosition(ngSprite[0].getX(), ngSprite[0].getY());
				buttonsPressed[0] = true;
			}
		} else {
			returnValue = 0;
			hide();
		}
		return returnValue;
	}

	/**
	 * The sprites hold the TextureManager textures themselves, so this releases those shared
	 * textures.
	 */
	public void dispose() {
		for (int i = 0; i < 2; i++) {
			ngSprite[i].getTexture().dispose();
			rgSprite[i].getTexture().dispose();
		}
		bgSprite.getTexture().dispose();
	}
}
