/*
 * Holds an image sprite placed at fixed coordinates with a scale and a link. draw paints it only
 * after show has made it visible, and onClick passes the url to the master's goToURL.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.talmezo.bubbles.BubblesAndroid;

public class MyAd
{
	private Sprite sprite;
	private BubblesAndroid master;
	private String url;
	private boolean visible;
	
	public MyAd(BubblesAndroid master, Texture adPic, float scale, Vector2 coords, String url)
	{
		sprite = new Sprite(adPic);
		sprite.setScale(scale);
		this.master = master;
		// Origin 0,0 keeps coords as the corner the scaled image grows from.
		sprite.setOrigin(0, 0);
		sprite.setPosition(coords.x, coords.y);
		this.url = url;
		this.visible = false;
	}
	public void draw(SpriteBatch sb)
	{
		if(this.visible)
			sprite.draw(sb);
	}
	public void onClick()
	{
		master.goToURL(url);
	}
	
	public String getURL()
	{
		return this.url;
	}
	
	public void show()
	{
		this.visible = true;
	}
	
	public void hide()
	{
		this.visible = false;
	}
	
	public boolean visible()
	{
		return this.visible;
	}
	
	public Sprite getSprite()
	{
		return this.sprite;
	}
}
