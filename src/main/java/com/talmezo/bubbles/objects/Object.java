/*
 * A sprite at a stored position. The setters and inc methods change coordx and coordy, but the
 * sprite only moves when update copies them across. isInside tests a point against the scaled
 * bounds.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Object
{
	private float coordx, coordy;
	private Sprite sprite;
	private float scale;
	
	
	public Object(float x, float y, Texture addedSprite, float scale)
	{
		coordx = x;
		coordy = y;
		this.scale = scale;
		sprite = new Sprite(addedSprite);
		sprite.setScale(scale);
		sprite.setOrigin(0, 0);
	}
	
	public boolean update()
	{
		sprite.setPosition(coordx, coordy);
		
		return false;
	}
	
	public void draw(SpriteBatch sb)
	{
		if(sprite != null)
			sprite.draw(sb);
	}
	
	public boolean isInside(float x, float y)
	{
		// Uses the sprite's scale with origin 0,0, so the box spans width times scale from the
		// corner. For example, at x 10 with a 32-wide texture at scale 2, x from 10 up to but not
		// including 74 counts as inside.
		return x >= coordx && x < coordx+sprite.getWidth()*scale && y >= coordy && y < coordy+sprite.getHeight()*scale;
	}
	
	public float getX()
	{
		return this.coordx;
	}
	public void incX(float x)
	{
		coordx += x;
	}
	public void setX(float x)
	{
		coordx = x;
	}
	
	
	public float getY()
	{
		return this.coordy;
	}
	public void incY(float y)
	{
		this.coordy += y;
	}
	public void setY(float y)
	{
		this.coordy = y;
	}
	
	public Sprite getSprite()
	{
		return sprite;
	}
	
	public float getScale()
	{
		return this.scale;
	}
}
