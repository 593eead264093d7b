/*
 * Models one bubble's motion and its links to neighbours on the board. shootTo sets the velocity
 * toward a touch. update(list, mode) moves a moving bubble in small sub-steps, bounces it off the
 * side walls and, while it rises, stops it on contact with a resting bubble or at the top line. A
 * bubble counts as resting exactly when both speeds are zero, so stop() is what lets other bubbles
 * link to it through addBubbles or touchesResting. The special marker sprite is repositioned on
 * every update().
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;
import com.talmezo.bubbles.screens.GameLoop;

import java.util.ArrayList;

/**
 * One bubble: on the board (speed 0), flying from the launcher (speedY above 0) or falling
 * (speedY below 0). Its colour is its texture path, or BOMB, RAINBOW or CHAINSAW, and its number
 * is its slot in GameLoop's particle and score arrays. Neighbours are the resting bubbles that
 * touch it.
 */
public class Bubble extends RotObject {

	/**
	 * Flying speed in pixels per 1/60 s.
	 */
	public static float SPEED = Gdx.graphics.getHeight() / 30f;

	/**
	 * The wave this bubble pops in; -1 while it is not queued.
	 */
	public int distance = -1;

	/**
	 * Marker of a special bubble: extra balls, colour bomb or chainsaw.
	 */
	public Sprite specSprite;

	/**
	 * Compared with "CHAINSAW" to choose the pass-through flight.
	 */
	private String colour;
	private int number;
	private float speedX, speedY;
	/**
	 * The neighbours this bubble has linked; a link is one-sided unless the other bubble adds it
	 * as well.
	 */
	private ArrayList<Bubble> bubbles = new ArrayList<Bubble>();
	private boolean ready;
	/**
	 * -1 means the bubble is not special; setSpecial stores 0, 1 or 2.
	 */
	private int special = -1;
	private SpecEffect specEffect;
	private expParticle particle;
	/**
	 * Taken from the last shootTo and used to place the top line.
	 */
	private float ceiling;
	/**
	 * Set when a chainsaw reaches the top line, so that the next call stops it and reports the
	 * hit.
	 */
	private boolean atCeiling;

	public Bubble(float x, float y, Texture texture, float scale, String colour, int number) {
		super(x, y, texture, scale);
		this.colour = colour;
		this.number = number;
		// This places the sprite, and any marker, at the starting position.
		update();
	}

	@Override
	public boolean update() {
		super.update();
		if (specSprite != null)
			specSprite.setPosition(getX() + size() / 4, getY() + size() / 4);
		return false;
	}

	/**
	 * Moves the bubble one frame. True once a flying bubble touches a resting one or reaches the
	 * ceiling, where it stays; a chainsaw passes through bubbles and reports only the ceiling, one
	 * frame after it got there. A falling bubble never reports a hit.
	 */
	public boolean update(ArrayList<Bubble> list, GameLoop mode) {
		boolean hit = false;
		// This is the chainsaw's second frame at the top: it stops and reports the hit now.
		if (atCeiling) {
			stop();
			atCeiling = false;
			hit = true;
		} else if (speedX != 0 || speedY != 0) {
			// Elapsed time in 1/60 s units, with the delta capped at 0.1 s: 1/30 s gives 2 frames,
			// and a 0.5 s stall counts as only 6.
			float frames = Math.min(Gdx.graphics.getDeltaTime(), 0.1f) * 60;
			// Steps of at most an eighth of a bubble, so no bubble is flown through.
			int steps = Math.max(1, (int) Math.ceil(Math.hypot(speedX, speedY) * frames / (size() / 8)));
			// The top line lies 10% of the screen height below the ceiling; with a ceiling of 800
			// on an 800 px screen it is 720, and the bubble's y stops there.
			float top = ceiling - Gdx.graphics.getHeight() * 0.1f;
			for (int i = 0; i < steps; i++) {
				incX(speedX * frames / steps);
				incY(speedY * frames / steps);
				if (getX() < 0) {
					// The bubble is mirrored off the left wall, so x -3 becomes 3 and the
					// horizontal speed flips. On the right, with a width of 480, a size of 64 and
					// x 420, x becomes 2*416-420 = 412.
					setX(-getX());
					speedX = -speedX;
				} else if (getX() + size() > Gdx.graphics.getWidth()) {
					setX(2 * (Gdx.graphics.getWidth() - size()) - getX());
					speedX = -speedX;
				}
				// Falling bubbles only bounce; they are never checked for contact or the ceiling.
				if (speedY < 0)
					continue;
				if (colour.equals("CHAINSAW")) {
					if (getY() >= top) {
						setY(top);
						atCeiling = true;
						break;
					}
					// The chainsaw keeps flying and collects every resting bubble it touches as a
					// neighbour.
					chainsawAddBubbles(list);
				} else if (touchesResting(list, 1.0f) != null || getY() >= top) {
					if (getY() >= top)
						setY(top);
					stop();
					hit = true;
					break;
				}
			}
		}
		update();
		return hit;
	}

	/**
	 * Sends the bubble toward the touch (y counted from the bottom). False, and no move, for an
	 * aim at or below the bubble itself.
	 */
	public boolean shootTo(int x, int y, ArrayList<Bubble> list, float ceiling, int unused) {
		float dx = x - (getX() + size() / 2);
		float dy = y - (getY() + size() / 2);
		// A touch at or below the bubble's centre would send it sideways or down, so it is
		// refused.
		if (dy <= 0)
			return false;
		float length = (float) Math.hypot(dx, dy);
		// The aim vector is normalised so the speed is always SPEED: dx 30 and dy 40 give speedX
		// 0.6*SPEED and speedY 0.8*SPEED.
		speedX = SPEED * dx / length;
		speedY = SPEED * dy / length;
		this.ceiling = ceiling;
		// This clears any top-line flag left over from an earlier flight.
		atCeiling = false;
		return true;
	}

	/**
	 * Links this bubble with every resting bubble touching it (the other side is linked by
	 * addBubble).
	 */
	public void addBubbles(ArrayList<Bubble> list) {
		// The reach is 1.15 sizes, wider than the 1.0 that stops a flying bubble, so bubbles
		// slightly more than one size apart are linked too.
		for (Bubble b : list)
			if (b != this && b.isResting() && distanceTo(b) < size() * 1.15f)
				addBubble(b);
	}

	/**
	 * The chainsaw gathers each resting bubble it touches.
	 */
	public void chainsawAddBubbles(ArrayList<Bubble> list) {
		Bubble b;
		// The loop ends because touchesResting skips bubbles that are already neighbours.
		while ((b = touchesResting(list, 1.0f)) != null)
			addBubble(b);
	}

	public void addBubble(Bubble b) {
		if (!bubbles.contains(b))
			bubbles.add(b);
	}

	public void removeBubble(Bubble b) {
		bubbles.remove(b);
	}

	public ArrayList<Bubble> getBubbles() {
		return bubbles;
	}

	// The first resting bubble closer than reach bubble sizes that is not yet a neighbour.
	private Bubble touchesResting(ArrayList<Bubble> list, float reach) {
		for (Bubble b : list)
			if (b != this && b.isResting() && !bubbles.contains(b) && distanceTo(b) < size() * reach)
				return b;
		return null;
	}

	private boolean isResting() {
		return speedX == 0 && speedY == 0;
	}

	private float distanceTo(Bubble b) {
		return (float) Math.hypot(getX() - b.getX(), getY() - b.getY());
	}

	private float size() {
		// The scaled sprite width, used as the bubble's diameter for the contact, step and wall
		// calculations.
		return getSprite().getWidth() * getScale();
	}

	private void stop() {
		speedX = 0;
		speedY = 0;
	}

	@Override
	public void draw(SpriteBatch spriteBatch) {
		super.draw(spriteBatch);
		if (specSprite != null)
			specSprite.draw(spriteBatch);
	}

	public void reset() {
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady() {
		ready = true;
	}

	public float getSpeedY() {
		return speedY;
	}

	public void setSpeedX(float speed) {
		speedX = speed;
	}

	public void setSpeedY(float speed) {
		speedY = speed;
	}

	public String getColour() {
		return colour;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * 0 extra balls, 1 colour bomb, 2 chainsaw.
	 */
	public void setSpecial(int special) {
		this.special = special;
		// 0 selects the SCORE20 marker, 1 the bomb, and any other value the chainsaw.
		Texture marker = special == 0 ? TextureManager.SCORE20 : special == 1 ? TextureManager.BALL_BOMB : TextureManager.CHAINSAW;
		specSprite = new Sprite(marker);
		specSprite.setOrigin(0, 0);
		// The marker is scaled to half the bubble's width; a 64 px bubble and a 32 px texture give
		// a scale of 1.
		specSprite.setScale(size() / 2 / specSprite.getWidth());
		update();
	}

	public boolean isSpecial() {
		return special >= 0;
	}

	public int getSpecial() {
		return special;
	}

	public void setSpecEffect(SpecEffect effect) {
		specEffect = effect;
	}

	public SpecEffect getSpecEffect() {
		return specEffect;
	}

	public void setParticle(expParticle particle) {
		this.particle = particle;
	}
}
