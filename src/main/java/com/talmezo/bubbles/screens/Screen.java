/*
 * Contract for a game screen: per-frame update and render, isDone to signal completion, and
 * dispose for cleanup.
 */
package com.talmezo.bubbles.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Screen {
	
	public void update(Application app, OrthographicCamera camera);
	public void render(Application app, OrthographicCamera camera, SpriteBatch spriteBatch);
	public boolean isDone();
	public void dispose();
	
}
