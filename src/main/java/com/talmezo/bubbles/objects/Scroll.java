/*
 * Shows up to four pages of text on a scroll sprite that fades in and out. show resets to page 0
 * and starts a 0.7 s fade-in; each hide call turns to the next page that has text, or begins the
 * fade-out once none is left. update advances the fade each frame, and draw renders the current
 * page with the font alpha tied to the fade. setVisible and forceHide jump straight to fully shown
 * or to fading out.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;

public class Scroll {

	private Sprite sprite;
	private int page;
	private String text;
	private String text2;
	private String text3;
	private String text4;
	final protected float maxTime;
	/**
	 * Fade progress in seconds, from 0 fully transparent to maxTime fully opaque.
	 */
	protected float time;
	/**
	 * Kept so show can rescale the sprite for this screen.
	 */
	private float ratex;
	private float ratey;
	protected boolean visible;

	public Scroll() {

		maxTime = 0.7f;

		sprite = new Sprite(TextureManager.SCROLL);
		
		ratex = ((float) Gdx.graphics.getWidth()) / 512;
		ratey = ((float) Gdx.graphics.getHeight()) / 1024;
		sprite.setScale(ratex * 1.53f, ratey * 1.86f);
		
		sprite.setPosition(Gdx.graphics.getWidth() / 2 - sprite.getWidth() / 2, Gdx.graphics.getHeight() / 2 - sprite.getHeight() / 2);
		visible = false;
		time = 0;
		sprite.setColor(1, 1, 1, 0);
	}

	/**
	 * While visible, time stays clamped at maxTime, so the first branch keeps running and returns
	 * false; true comes only once a fade-out has taken time below zero.
	 */
	public boolean update() {
		boolean finished = false;

		if (time <= maxTime && visible) {
			time += Gdx.graphics.getDeltaTime();
			if (time > maxTime)
				time = maxTime;
			sprite.setColor(1, 1, 1, time / maxTime);
		} else if (time >= 0 && !visible) {
			time -= Gdx.graphics.getDeltaTime();
			sprite.setColor(1, 1, 1, time / maxTime);
			
		} else {
			if (visible) {
				sprite.setColor(1, 1, 1, 1);
			} else {
				sprite.setColor(1, 1, 1, 0);
			}
			finished = true;
		}

		return finished;
	}

	public void draw(SpriteBatch spriteBatch) {
		// Skips drawing in the first or last 0.02 s of a fade, when the sprite is nearly
		// invisible.
		if (sprite != null && time > 0.02f) {
			sprite.draw(spriteBatch);
			if (page == 0) {
				if (text != null) {
					TextureManager.FONT.setColor(1, 1, 1, time/maxTime);
					int lineStart = 0;
					// Lines start at 87% of the screen height, step down 6.5% each and are
					// indented 17% of the width; on an 800-pixel-high screen that gives y 696,
					// then 644, then 592.
					int lineY = (int) (Gdx.graphics.getHeight() * 0.87f);
					int indent = (int) (Gdx.graphics.getWidth() * 0.17f);
					
					for (int i = 0; i < text.length(); i++) {
						// Each newline flushes the text since lineStart as one line.
						if (text.charAt(i) == '\n') {
							TextureManager.FONT.draw(spriteBatch, text.subSequence(lineStart, i), indent, lineY);
							lineY -= Gdx.graphics.getHeight() * 0.065f;
							lineStart = i;
						}
						
					}
					TextureManager.FONT.draw(spriteBatch, text.subSequence(lineStart, text.length() - 1), indent, lineY);
					TextureManager.FONT.setColor(1,1,1,1);
				}
			} else if (page == 1) {
				if (text2 != null) {
					TextureManager.FONT.setColor(1, 1, 1, time/maxTime);
					int lineStart = 0;
					int lineY = (int) (Gdx.graphics.getHeight() * 0.87f);
					int indent = (int) (Gdx.graphics.getWidth() * 0.17f);
					
					for (int i = 0; i < text2.length(); i++) {
						if (text2.charAt(i) == '\n') {
							TextureManager.FONT.draw(spriteBatch, text2.subSequence(lineStart, i), indent, lineY);
							lineY -= Gdx.graphics.getHeight() * 0.065f;
							lineStart = i;
						}
						
					}
					TextureManager.FONT.draw(spriteBatch, text2.subSequence(lineStart, text2.length() - 1), indent, lineY);
				}
			} else if (page == 2) {
				if (text3 != null) {
					TextureManager.FONT.setColor(1, 1, 1, time/maxTime);
					int lineStart = 0;
					int lineY = (int) (Gdx.graphics.getHeight() * 0.87f);
					int indent = (int) (Gdx.graphics.getWidth() * 0.17f);
					
					for (int i = 0; i < text3.length(); i++) {
						if (text3.charAt(i) == '\n') {
							TextureManager.FONT.draw(spriteBatch, text3.subSequence(lineStart, i), indent, lineY);
							lineY -= Gdx.graphics.getHeight() * 0.065f;
							lineStart = i;
						}
						
					}
					TextureManager.FONT.draw(spriteBatch, text3.subSequence(lineStart, text3.length() - 1), indent, lineY);
				}
			} else if (page == 3) {
				if (text4 != null) {
					TextureManager.FONT.setColor(1, 1, 1, time/maxTime);
					int lineStart = 0;
					int lineY = (int) (Gdx.graphics.getHeight() * 0.87f);
					int indent = (int) (Gdx.graphics.getWidth() * 0.17f);
					
					for (int i = 0; i < text4.length(); i++) {
						if (text4.charAt(i) == '\n') {
							TextureManager.FONT.draw(spriteBatch, text4.subSequence(lineStart, i), indent, lineY);
							lineY -= Gdx.graphics.getHeight() * 0.065f;
							lineStart = i;
						}
						
					}
					TextureManager.FONT.draw(spriteBatch, text4.subSequence(lineStart, text4.length() - 1), indent, lineY);
				}
			}
		}
	}

	public void write(String txt) {
		text = txt;
	}
	
	public void write2(String txt) {
		text2 = txt;
	}
	
	public void write3(String txt) {
		text3 = txt;
	}
	
	public void write4(String txt) {
		text4 = txt;
	}
	
	public String getText() {
		return text;
	}
	
	public int getPage() {
		return page;
	}
	
	public int getPages() {
		// Counts pages by the highest slot filled, so text and text3 set with text2 null still
		// gives 3.
		return (text4 != null ? 4 : (text3 != null ? 3 : (text2 != null ? 2 : (text != null ? 1 : 0))));
	}

	public void dispose() {

	}

	public void show(boolean newLevel) {
		visible = true;
		page = 0;
		time = 0;
		// A new level without noAdVersion gets a wider scroll, 2.3 instead of 1.53 times ratex;
		// either way it is recentred after scaling.
		if (newLevel && !TextureManager.noAdVersion) {
			sprite.setScale(ratex * 2.3f, ratey * 1.86f);
			sprite.setPosition(Gdx.graphics.getWidth() / 2 - sprite.getWidth() / 2, Gdx.graphics.getHeight() / 2 - sprite.getHeight() / 2);
		} else {
			sprite.setScale(ratex * 1.53f, ratey * 1.86f);
			sprite.setPosition(Gdx.graphics.getWidth() / 2 - sprite.getWidth() / 2, Gdx.graphics.getHeight() / 2 - sprite.getHeight() / 2);
		}
	}

	/**
	 * Returns false while it only turns the page and true when it closes; time is set to maxTime
	 * so the fade-out starts from full opacity even if the fade-in was cut short.
	 */
	public boolean hide() {
		boolean finished = false;
		if (text2 != null && page == 0)
			page++;
		else if (text3 != null && page == 1)
			page++;
		else if (text4 != null && page == 2)
			page++;
		else {
			visible = false;
			time = maxTime;
			finished = true;
		}
		
		return finished;
	}

	public void forceHide() {
		visible = false;
		time = maxTime;
	}
	
	/**
	 * Shows page 0 at full opacity with no fade-in.
	 */
	public void setVisible() {
		visible = true;
		page = 0;
		time = maxTime;
	}
}
