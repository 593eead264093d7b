/*
 * Holds a yes/no question, or one with a single OK button, drawn over a centred scroll image, and
 * records which button a press hit. pressEvent sets answer and answerReceived, and update reports
 * whether an answer has arrived so the caller can then read getAnswer.
 */
package com.talmezo.bubbles.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.Localization;
import com.talmezo.bubbles.TextureManager;

public class ModalDialog
{
	private String textString;
	private boolean answer;
	private boolean answerReceived;
	private Sprite fadeSprite;
	private Button yesButton;
	private Button noButton;
	private boolean disableNoButton;
	
	public ModalDialog(String question, boolean disableNo)
	{
		float ratex = Gdx.graphics.getWidth()/512.0f;
		float ratey = Gdx.graphics.getHeight()/1024.0f;
		
		// With disableNo, the first button gets the "ok" label and the no button is built with
		// 1.22 of the screen width where the two-button layout uses 0.22. noButtonDisabled reports
		// this flag.
		if(disableNo)
		{
			this.yesButton = new Button(TextureManager.BUTTON, TextureManager.BUTTON_PRESSED, Localization.get("ok"), 1.0f*ratex, 1.0f*ratey, Gdx.graphics.getWidth()*0.37f, Gdx.graphics.getHeight()*0.42f, false);
			this.noButton = new Button(TextureManager.BUTTON, TextureManager.BUTTON_PRESSED, Localization.get("no"), 1.0f*ratex, 1.0f*ratey, Gdx.graphics.getWidth()*1.22f, Gdx.graphics.getHeight()*0.42f, false);
		}
		else
		{
			this.yesButton = new Button(TextureManager.BUTTON, TextureManager.BUTTON_PRESSED, Localization.get("yes"), 1.0f*ratex, 1.0f*ratey, Gdx.graphics.getWidth()*0.52f, Gdx.graphics.getHeight()*0.42f, false);
			this.noButton = new Button(TextureManager.BUTTON, TextureManager.BUTTON_PRESSED, Localization.get("no"), 1.0f*ratex, 1.0f*ratey, Gdx.graphics.getWidth()*0.22f, Gdx.graphics.getHeight()*0.42f, false);
		}
		
		fadeSprite = new Sprite(TextureManager.SCROLL);
		// Scaled by 1.5 and 0.5 of the 512x1024 ratios. The default centre origin lets centring by
		// the unscaled size still centre the scaled image.
		fadeSprite.setScale(1.5f*ratex, 0.5f*ratey);
		fadeSprite.setPosition(Gdx.graphics.getWidth()/2 - fadeSprite.getWidth()/2, Gdx.graphics.getHeight()/2 - fadeSprite.getHeight()/2);
		
		textString = question;
		
		answerReceived = false;
		
		this.disableNoButton = disableNo;
	}
	
	/**
	 * Does no work; it only tells the caller whether pressEvent has recorded an answer yet.
	 */
	public boolean update()
	{
		return answerReceived;
	}
	
	public boolean getAnswer()
	{
		return this.answer;
	}
	
	public void render(SpriteBatch sb)
	{
		
		fadeSprite.draw(sb);
		// The text is centred by half its measured width, at 0.56 of the screen height.
		TextureManager.FONT.draw(sb, textString, Gdx.graphics.getWidth()/2 - TextureManager.FONT.getBounds(textString).width/2, Gdx.graphics.getHeight()*0.56f);

		yesButton.draw(sb);
		noButton.draw(sb);
	}
	
	public boolean noButtonDisabled()
	{
		return this.disableNoButton;
	}
	
	public void pressEvent(int x, int y)
	{
		// Yes is tested first, so a point that both buttons report as pressed counts as yes. A
		// miss changes nothing, and once answerReceived is set, nothing here clears it.
		if(yesButton.onPress(x, y))
		{
			answer = true;
			answerReceived = true;
		}
		else if(noButton.onPress(x, y))
		{
			answer = false;
			answerReceived = true;
		}
	}
}
