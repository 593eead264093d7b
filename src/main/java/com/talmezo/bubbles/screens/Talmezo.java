/*
 * Shows a splash screen with a logo centred on screen and a second sprite starting at the vertical
 * centre. Both are scaled by screen width over 512. The caller draws it through render and polls
 * isDone, which counts down one second of frame time.
 */
package com.talmezo.bubbles.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;

/*
 * The Talmezo branding screen.
 */
public class Talmezo implements Screen {
	
	//Time in the screen
	private float flashTime = 1.0f;
	
	private Sprite logo = new Sprite(TextureManager.TALMEZO);
	private Sprite kani;
	
	public Talmezo(){
		logo.setScale(Gdx.graphics.getWidth()/512f);
		logo.setPosition(Gdx.graphics.getWidth()/2-logo.getWidth()/2,
				Gdx.graphics.getHeight()/2-logo.getHeight()/2);
		
		kani = new Sprite(TextureManager.KANI);
		kani.setScale(Gdx.graphics.getWidth()/512f);
		kani.setOrigin(0, 0);
		// With the origin at 0,0 the sprite grows up and right from its position, so the scaled
		// width is halved to centre it.
		kani.setPosition(Gdx.graphics.getWidth()/2-(kani.getWidth()*kani.getScaleX())/2, 
				Gdx.graphics.getHeight()/2);
	}

	@Override
	public void update(Application app, OrthographicCamera camera) {
		camera.update();
	}

	@Override
	public void render(final Application app, OrthographicCamera camera, SpriteBatch spriteBatch) {
		app.getGraphics().getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT);
		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();
		logo.draw(spriteBatch);
		kani.draw(spriteBatch);
		spriteBatch.end();
	}

	@Override
	public boolean isDone() {
		// Each call subtracts the frame delta, so polling more than once per frame ends the screen
		// sooner.
		flashTime -= Gdx.graphics.getDeltaTime();
		return flashTime <= 0.0f;
	}

	@Override
	public void dispose() {
		logo.getTexture().dispose();
	}
}
