/*
 * Slides a panel of buttons onto the screen and back off, draws it with a cross over each toggle
 * that is switched on, and maps touch points to button codes. show and hide set the target state.
 * update, called each frame, moves time toward 0 or maxTime and shifts every sprite by
 * time/maxTime of the screen height, so 0 means fully shown and maxTime fully off-screen.
 * buttonPressed flips the toggle flags that draw reads, and ready reports whether a slide is still
 * running.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.TextureManager;
import com.talmezo.bubbles.screens.ArcadeMode;
import com.talmezo.bubbles.screens.GameLoop;

public class GameMenu
{
	private Sprite bgSprite;
	/**
	 * Length of the slide in seconds. time runs between 0, where the panel rests in place, and
	 * this value, where it is shifted a full screen height away.
	 */
	private float maxTime; 
	private float time;
	/**
	 * Target state set by show, hide and setVisible; update animates toward it.
	 */
	private boolean visible;
	/**
	 * Index 0 is the exit or save-and-exit image and 4 its pressed image, drawn in its place.
	 * Indices 1-3 and 5 are the four toggles, and 6 is a separate image placed right of centre.
	 */
	private Sprite [] buttonSprite;
	/**
	 * One cross per toggle, scaled like the toggle buttons and moved onto a toggle only when that
	 * toggle is on.
	 */
	private Sprite [] crossSprite;
	/**
	 * Indices 0-2 and 4 are the on/off flags for toggles 1-3 and 5 of buttonSprite. Index 3 marks
	 * that the exit button was hit, so it is drawn pressed.
	 */
	private boolean [] buttonsPressed;
	/**
	 * When false, the exit button is drawn greyed and a tap on it returns -1.
	 */
	private boolean saveActive;
	
	/**
	 * buttons needs at least four entries: the first three fill the flags of the first three
	 * toggles and the fourth fills the last toggle's flag. Starting with time at maxTime and
	 * visible false leaves the menu hidden until show or setVisible.
	 */
	public GameMenu(boolean [] buttons, GameLoop mode)
	{
		maxTime = 0.5f;
		// Scale factors relative to a 512x1024 layout, so on a 1024x2048 screen every sprite is
		// drawn twice as large.
		float ratex = Gdx.graphics.getWidth() / 512.0f;
		float ratey = Gdx.graphics.getHeight() / 1024.0f;
		
		bgSprite = new Sprite(TextureManager.PANEL);
		
		
		
		buttonSprite = new Sprite[7];
		if(mode instanceof ArcadeMode)
			buttonSprite[0] = new Sprite(TextureManager.EXIT);
		else
			buttonSprite[0] = new Sprite(TextureManager.SAVEEXIT);
		buttonSprite[1] = new Sprite(TextureManager.BUTTON_SPEAKER);
		buttonSprite[2] = new Sprite(TextureManager.BUTTON_MUSIC);
		buttonSprite[3] = new Sprite(TextureManager.BUTTON_BG);
		if(mode instanceof ArcadeMode)
			buttonSprite[4] = new Sprite(TextureManager.EXITPRESSED);
		else
			buttonSprite[4] = new Sprite(TextureManager.SAVEEXITPRESSED);
		buttonSprite[5] = new Sprite(TextureManager.BUTTON_VIBRA);
		buttonSprite[6] = new Sprite(TextureManager.BUTTON_XX);

		// The panel keeps the Sprite default centre origin, so centring it by its unscaled size
		// still centres the scaled panel. The buttons get origin 0,0 below, so their later
		// positions use width times scale.
		bgSprite.setScale(2.1f*ratex,2.4f*ratey);
		bgSprite.setPosition(Gdx.graphics.getWidth()/2-bgSprite.getWidth()/2.0f, Gdx.graphics.getHeight()/2-bgSprite.getHeight()/2.0f);
		buttonSprite[0].setScale(1.5f*ratex,1.45f*ratey);
		buttonSprite[0].setOrigin(0, 0);
		buttonSprite[1].setScale(0.7f*ratex,1.0f*ratey);
		buttonSprite[1].setOrigin(0, 0);
		buttonSprite[2].setScale(0.7f*ratex,1.0f*ratey);
		buttonSprite[2].setOrigin(0, 0);
		buttonSprite[3].setScale(0.7f*ratex,1.0f*ratey);
		buttonSprite[3].setOrigin(0, 0);
		buttonSprite[5].setScale(0.7f*ratex,1.0f*ratey);
		buttonSprite[5].setOrigin(0, 0);
		buttonSprite[4].setScale(1.5f*ratex,1.45f*ratey);
		buttonSprite[4].setOrigin(0, 0);
		buttonSprite[6].setOrigin(0, 0);
		buttonSprite[6].setScale(0.9f*ratex);
		
		crossSprite = new Sprite[4];
		for(int a = 0; a < 4; a++)
		{
			crossSprite[a] = new Sprite(TextureManager.BUTTON_X);
			crossSprite[a].setScale(buttonSprite[1].getScaleX(),buttonSprite[1].getScaleY());
			crossSprite[a].setOrigin(0,0);
		}
		
		buttonsPressed = new boolean[5];
		for(int a = 0; a < 3; a++)
			buttonsPressed[a] = buttons[a];
		buttonsPressed[3] = false;
		buttonsPressed[4] = buttons[3];
		
		time = maxTime;
		visible = false;
		saveActive = true;
	}
	/**
	 * While visible, counts time down and shifts the sprites by time/maxTime of the screen height,
	 * clamped at 0. While hidden, counts time up, capped at maxTime+0.01. Returns true only on the
	 * frame the hide slide reaches maxTime, because after that the hidden branch no longer runs.
	 */
	public boolean update()
	{
		if(visible && time > 0)
		{
			time -= Gdx.graphics.getDeltaTime();
			
			// Example: maxTime 0.5 and a 0.1 s frame leave time at 0.4, so timeValue is 0.8 and
			// the panel sits 0.8 screen heights from its resting place. The clamp stops an
			// overshooting frame from pushing it past rest.
			float timeValue = time/maxTime;
			
			if(timeValue < 0.0f)
				timeValue = 0.0f;
			
			bgSprite.setPosition(Gdx.graphics.getWidth()/2-bgSprite.getWidth()/2.0f, Gdx.graphics.getHeight()*(timeValue)+Gdx.graphics.getHeight()/2-bgSprite.getHeight()/2.0f);
			buttonSprite[0].setPosition(Gdx.graphics.getWidth()/2-buttonSprite[0].getWidth()*buttonSprite[0].getScaleX()/2.0f,Gdx.graphics.getHeight()/2+Gdx.graphics.getHeight()*0.03f+Gdx.graphics.getHeight()*(timeValue));
			// The toggles share one row 0.15 of the screen height below centre. Their x offsets
			// are multiples of toggle 1's scaled width (-2.2, -1.08, +0.08, +1.2), which works
			// because all four use the same scale.
			buttonSprite[1].setPosition(Gdx.graphics.getWidth()/2-buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*2.2f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+Gdx.graphics.getHeight()*(timeValue));
			buttonSprite[2].setPosition(Gdx.graphics.getWidth()/2-buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*1.08f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+Gdx.graphics.getHeight()*(timeValue));
			buttonSprite[3].setPosition(Gdx.graphics.getWidth()/2+buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*0.08f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+Gdx.graphics.getHeight()*(timeValue));
			buttonSprite[5].setPosition(Gdx.graphics.getWidth()/2+buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*1.2f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+Gdx.graphics.getHeight()*(timeValue));
			buttonSprite[6].setPosition(Gdx.graphics.getWidth()/2 + bgSprite.getWidth()*bgSprite.getScaleX()*0.370f - buttonSprite[6].getWidth()*buttonSprite[6].getScaleX()*0.5f, Gdx.graphics.getHeight()/2+Gdx.graphics.getHeight()*0.24f+Gdx.graphics.getHeight()*(timeValue));

		}
		else if(!visible && time < maxTime)
		{
			// A show slide can leave time slightly below 0; resetting it first makes the hide
			// start exactly from the resting position.
			if(time < 0.0f)
				time = 0.0f;
			time += Gdx.graphics.getDeltaTime();
			// The cap keeps time just past maxTime, so this branch stops running from the next
			// call on.
			if(time > maxTime+0.01f)
				time = maxTime+0.01f;
			
			bgSprite.setPosition(Gdx.graphics.getWidth()/2-bgSprite.getWidth()/2.0f, (time/maxTime)*Gdx.graphics.getHeight()+Gdx.graphics.getHeight()/2-bgSprite.getHeight()/2.0f);
			buttonSprite[0].setPosition(Gdx.graphics.getWidth()/2-buttonSprite[0].getWidth()*buttonSprite[0].getScaleX()/2.0f,Gdx.graphics.getHeight()/2+Gdx.graphics.getHeight()*0.03f+(time/maxTime)*Gdx.graphics.getHeight());
			buttonSprite[1].setPosition(Gdx.graphics.getWidth()/2-buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*2.2f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+(time/maxTime)*Gdx.graphics.getHeight());
			buttonSprite[2].setPosition(Gdx.graphics.getWidth()/2-buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*1.08f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+(time/maxTime)*Gdx.graphics.getHeight());
			buttonSprite[3].setPosition(Gdx.graphics.getWidth()/2+buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*0.08f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+(time/maxTime)*Gdx.graphics.getHeight());
			buttonSprite[5].setPosition(Gdx.graphics.getWidth()/2+buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*1.2f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+(time/maxTime)*Gdx.graphics.getHeight());
			buttonSprite[6].setPosition(Gdx.graphics.getWidth()/2 + bgSprite.getWidth()*bgSprite.getScaleX()*0.370f - buttonSprite[6].getWidth()*buttonSprite[6].getScaleX()*0.5f, Gdx.graphics.getHeight()/2+Gdx.graphics.getHeight()*0.24f+(time/maxTime)*Gdx.graphics.getHeight());
			
			// true once the hide animation has finished
			if(time >= maxTime)
				return true;
		}
		return false;
	}
	/**
	 * Draws the panel, then the exit button in one of three looks, then the toggles and their
	 * crosses. update or setVisible must have placed the sprites first.
	 */
	public void draw(SpriteBatch sb)
	{
		bgSprite.draw(sb);
		if(this.buttonsPressed[3])
		{
			buttonSprite[4].setPosition(buttonSprite[0].getX(), buttonSprite[0].getY());
			buttonSprite[4].draw(sb);
		}
		else if(!this.saveActive)
		{
			// setColor stays on the sprite, so the white reset in the else branch is needed after
			// a greyed frame.
			buttonSprite[0].setColor(0.7f, 0.7f, 0.7f, 0.9f);
			buttonSprite[0].draw(sb);
		}
		else
		{
			buttonSprite[0].setColor(1,1,1,1);
			buttonSprite[0].draw(sb);
		}
		for(int a = 1; a < 4; a++)
			buttonSprite[a].draw(sb);
		buttonSprite[5].draw(sb);
		
		// Flags 0-2 map to toggles 1-3. Flag 3 belongs to the exit button, so the last toggle's
		// cross is handled separately using flag 4.
		for(int a = 0; a < 3; a++)
			if(buttonsPressed[a])
			{
				crossSprite[a].setPosition(buttonSprite[a+1].getX(),buttonSprite[a+1].getY());
				crossSprite[a].draw(sb);
			}
		if(buttonsPressed[4])
		{
			crossSprite[3].setPosition(buttonSprite[5].getX(),buttonSprite[5].getY());
			crossSprite[3].draw(sb);
		}
			
	}
	
	// 1 = save/exit, 2-5 = toggles, 6 = close menu, -1 = nothing
	public int buttonPressed(float x, float y)
	{
		// Zones are fractions of the screen size and are tested in order, so earlier zones win.
		// For example, on a 480x800 screen the point (100, 300) misses the outer bands (y within
		// 200..600), is not above 400, and with x under 144 flips flag 0 and returns 2. A y of
		// exactly half the height, or a side strip above it outside the corner, returns -1.
		if(y < Gdx.graphics.getHeight()*0.25f || y > Gdx.graphics.getHeight()*0.75f)
		{
			return 6;
		}
		else if(y > Gdx.graphics.getHeight()*0.5f && x > Gdx.graphics.getWidth()*0.25f && x < Gdx.graphics.getWidth()*0.75f)
		{
			if(this.saveActive)
			{
				this.buttonSprite[4].setPosition(buttonSprite[0].getX(), buttonSprite[0].getY());
				// Marks the exit as pressed, so draw shows the pressed image in its place.
				buttonsPressed[3] = true;
				return 1;
			}
			else
				return -1;
		}
		else if(x > Gdx.graphics.getWidth()*0.75f && y > Gdx.graphics.getHeight()*0.6f)
		{
			return 6;
		}
		if(y < Gdx.graphics.getHeight()*0.5f)
		{
			if(x < Gdx.graphics.getWidth()*0.3f)
			{
				// Each of these branches flips one flag, the same as negating it.
				if(!this.buttonsPressed[0])
					this.buttonsPressed[0] = true;
				else
					this.buttonsPressed[0] = false;
				return 2;
			}
			else if(x < Gdx.graphics.getWidth()*0.5f)
			{
				if(!this.buttonsPressed[1])
					this.buttonsPressed[1] = true;
				else
					this.buttonsPressed[1] = false;
				return 3;
			}
			else if(x < Gdx.graphics.getWidth()*0.7f)
			{
				if(!this.buttonsPressed[2])
					this.buttonsPressed[2] = true;
				else
					this.buttonsPressed[2] = false;
				return 4;
			}
			else
			{
				if(!this.buttonsPressed[4])
					this.buttonsPressed[4] = true;
				else
					this.buttonsPressed[4] = false;
				return 5;
			}
		}
		return -1;
	}
	
	/**
	 * Only starts the slide in; update has to be called each frame to move the panel.
	 */
	public void show(boolean saveActive)
	{
		this.saveActive = saveActive;
		visible = true;
	}
	public void hide()
	{
		visible = false;
	}
	
	/**
	 * True when no slide is running: fully shown (time at or below 0) or fully hidden (time at or
	 * above maxTime).
	 */
	public boolean ready()
	{
		return time <= 0.0f || time >= this.maxTime;
	}
	
	public void dispose()
	{
		// A Sprite keeps the texture it was given, so this disposes the TextureManager textures of
		// the panel and of buttons 0-5 themselves.
		for(int a = 0; a < 6; a++)
			this.buttonSprite[a].getTexture().dispose();
		bgSprite.getTexture().dispose();
	}
	
	/**
	 * Shows the menu at once with no slide. Setting time to 0 makes every time/maxTime offset
	 * vanish, so each sprite lands on the resting spot where the slide would end.
	 */
	public void setVisible()
	{
		time = 0.0f;
		visible = true;
		
		bgSprite.setPosition(Gdx.graphics.getWidth()/2-bgSprite.getWidth()/2.0f, (time/maxTime)*Gdx.graphics.getHeight()+Gdx.graphics.getHeight()/2-bgSprite.getHeight()/2.0f);
		buttonSprite[0].setPosition(Gdx.graphics.getWidth()/2-buttonSprite[0].getWidth()*buttonSprite[0].getScaleX()/2.0f,Gdx.graphics.getHeight()/2+Gdx.graphics.getHeight()*0.03f);
		buttonSprite[1].setPosition(Gdx.graphics.getWidth()/2-buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*2.2f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+(time/maxTime)*Gdx.graphics.getHeight());
		buttonSprite[2].setPosition(Gdx.graphics.getWidth()/2-buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*1.08f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+(time/maxTime)*Gdx.graphics.getHeight());
		buttonSprite[3].setPosition(Gdx.graphics.getWidth()/2+buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*0.08f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+(time/maxTime)*Gdx.graphics.getHeight());
		buttonSprite[5].setPosition(Gdx.graphics.getWidth()/2+buttonSprite[1].getWidth()*buttonSprite[1].getScaleX()*1.2f,Gdx.graphics.getHeight()/2-buttonSprite[1].getHeight()*buttonSprite[1].getScaleY()/2.0f-Gdx.graphics.getHeight()*0.15f+(time/maxTime)*Gdx.graphics.getHeight());
		buttonSprite[6].setPosition(Gdx.graphics.getWidth()/2 + bgSprite.getWidth()*bgSprite.getScaleX()*0.370f - buttonSprite[6].getWidth()*buttonSprite[6].getScaleX()*0.5f, Gdx.graphics.getHeight()/2+Gdx.graphics.getHeight()*0.24f);
		
	}
}
