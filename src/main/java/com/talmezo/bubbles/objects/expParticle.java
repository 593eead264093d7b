/*
 * Burst of sprite particles that fly out from a point, slow down, fall, and fade and shrink until
 * their own lifetimes run out. The constructor sizes the parallel per-particle arrays and calls
 * reset to place and launch them. After that, update advances each live particle once per call and
 * reports completion, and draw paints every sprite. Sizes and speeds scale with screen width from
 * a 480-pixel baseline.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.Random;

public class expParticle {
	private final float GRAVITY = 0.5f;

	private float startScale;

	private Random generator;
	private int amount;

	private float coordx[];
	private float coordy[];

	private Sprite object[];
	private float speedx[];
	private float speedy[];

	private float maxLifeTime[];
	private float lifeTime[];

	private float speed;
	private float time;
	private float timeVariance;

	public expParticle(float xoffset, float yoffset, Texture texture,
			float size, float time, float timeVariance, float speed,
			float speedVariance, int amount, int amountVariance) {

		// object sizes is related to screen width
		size *= Gdx.graphics.getWidth() / 480f * 2.8f;
		startScale = size;

		timeVariance *= 5;
		generator = new Random();
		{
			// Java's remainder keeps the sign of nextInt, so the count lies within amountVariance
			// - 1 of 2 * amount; amount 5 and amountVariance 4 give 7 to 13.
			this.amount = generator.nextInt() % amountVariance + amount * 2;

			coordx = new float[this.amount];
			coordy = new float[this.amount];

			object = new Sprite[this.amount];

			speedx = new float[this.amount];
			speedy = new float[this.amount];
			for (int i = 0; i < this.amount; ++i) {
				object[i] = new Sprite(texture);
				object[i].setScale(size);
			}

			maxLifeTime = new float[this.amount];
			lifeTime = new float[this.amount];
			this.speed = Gdx.graphics.getWidth() / 480f * speed * 2;
		}

		this.time = time;
		this.timeVariance = timeVariance;
		reset(xoffset, yoffset);
	}

	public void reset(float x, float y) {
		for (int i = 0; i < amount; ++i) {
			// Half the texture width (integer division) times the start scale, plus x: a 32-wide
			// texture at scale 2 starts at x + 32.
			coordx[i] = (float) Math
					.floor(object[i].getTexture().getWidth() / 2 * startScale
							+ x);
			coordy[i] = (float) Math.floor(object[i].getTexture().getHeight()
					/ 2 * startScale + y);

			speedx[i] = -6 * (generator.nextFloat() % speed)
					* (Gdx.graphics.getWidth() / 480f);
			// Odd particles head right and even ones left. With the vertical flip below, each
			// group of four goes up-left, up-right, down-left, down-right.
			if (i % 2 == 1)
				speedx[i] *= -1f;
			speedy[i] = -9 * (generator.nextFloat() % speed)
					* (Gdx.graphics.getWidth() / 480f);
			if (i % 4 == 0 || i % 4 == 1)
				speedy[i] *= -1f;

			// timeVariance was already multiplied by five, so lifetimes differ and particles
			// expire at different moments.
			maxLifeTime[i] = time
					+ generator.nextFloat() * timeVariance;
			lifeTime[i] = maxLifeTime[i];
		}
	}

	public void setFinished() {
		for (int i = 0; i < amount; ++i) {
			// Zeroing every life makes the next update return true.
			lifeTime[i] = 0;
		}
	}

	public boolean update() {
		boolean complete = true;
		for (int i = 0; i < amount; ++i) {
			if (lifeTime[i] > 0) {
				complete = false;
				lifeTime[i] = Math.max(0, lifeTime[i] - Gdx.graphics.getDeltaTime());

				// reduce horizontal speed (air friction)
				speedx[i] *= 0.97;

				// add vertical speed (gravity)
				speedy[i] -= GRAVITY;
				// Fall speed is capped at 5 per update, and horizontal drift is damped harder once
				// the cap is reached; friction and gravity apply per call, not per second.
				if (speedy[i] < -5) {
					speedy[i] = -5;
					speedx[i] *= 0.95f;
				}

				coordx[i] += speedx[i];
				coordy[i] += speedy[i];
				object[i].setPosition(coordx[i], coordy[i]);

				// Alpha and scale shrink linearly with remaining life, so half the life left gives
				// alpha 0.5 and half the start scale.
				object[i].setColor(1, 1, 1, lifeTime[i] / maxLifeTime[i]);
				object[i].setScale(startScale * lifeTime[i] / maxLifeTime[i]);
			}
		}

		// True only if no particle had life left when this call began; with zero particles it is
		// true at once.
		return complete;
	}

	public void draw(SpriteBatch spriteBatch) {
		for (int i = 0; i < amount; ++i) {
			if (object[i] != null)
				object[i].draw(spriteBatch);
		}
	}

	public void setX(float x) {
		// Only the stored coordinates change here; the sprites move at the next update.
		for (int i = 0; i < amount; ++i) {
			coordx[i] = (float) Math
					.floor(object[i].getTexture().getWidth() / 2 * startScale
							+ x);
		}
	}

	public void setY(float y) {
		for (int i = 0; i < amount; ++i) {
			coordy[i] = (float) Math.floor(object[i].getTexture().getHeight()
					/ 2 * startScale + y);
		}
	}

	public void translate(float x, float y) {
		for (int i = 0; i < amount; ++i) {
			// Moves the sprites and the stored coordinates together, so the next update continues
			// from the new spot.
			object[i].translate(x, y);
			coordx[i] += x;
			coordy[i] += y;
		}
	}
}
