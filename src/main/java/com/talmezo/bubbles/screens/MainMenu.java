/*
 * Main menu screen for a libGDX game. The constructor builds the background, new-game panel, three
 * scrolls, flash particles and buttons, loads local scores and persisted settings, and requests a
 * full-screen ad the first time a menu is built. Each frame, update polls input (gated by a short
 * key timer and by frameDrawn) and routes back/menu keys and touches to whichever overlay is open,
 * or else hit-tests the menu through buttonPressed. render draws everything in one batch and sets
 * frameDrawn. Picking a mode sets ready, which starts a fade to black; isDone and getGameMode then
 * report the choice, while an open OwnAdScreen takes over update entirely.
 */
package com.talmezo.bubbles.screens;

import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talmezo.bubbles.BubblesAndroid;
import com.talmezo.bubbles.Localization;
import com.talmezo.bubbles.Scores;
import com.talmezo.bubbles.Sounds;
import com.talmezo.bubbles.TextureManager;
import com.talmezo.bubbles.objects.Button;
import com.talmezo.bubbles.objects.Panel;
import com.talmezo.bubbles.objects.Particle;
import com.talmezo.bubbles.objects.Scroll;

public class MainMenu implements Screen {
	
	/**
	 * Static, so it outlives each MainMenu instance: only the first menu built while the class
	 * stays loaded asks for the full-screen ad.
	 */
	public static boolean		ADS_SHOWN_ONCE = false;
	
	private Sprite				bg;
	private Panel				ngPanel;
	private Scroll				infoScroll;
	private Scroll				hsScroll;
	private Scroll				aboutScroll;
	private Particle			fade;
	private Particle[]			flash;
	private boolean[]			showFlash;
	private boolean				scrollVisible, ngVisible, hsVisible, aboutVisible;
	/**
	 * isDone turns true once the fade after a mode choice finishes; inAction blocks input while
	 * ngPanel animates and is cleared when ngPanel.update returns true; frameDrawn keeps input
	 * closed until render has run once.
	 */
	private boolean				isDone, ready, inAction, frameDrawn, myAdsShown;
	private String				text;
	private int					gameMode;
	/**
	 * Input lockout in seconds; update ignores keys and touches while it is still >= 0, and key
	 * actions reset it to 0.3 so one held press does not fire repeatedly.
	 */
	private float				keyPressed = 0;
	
	private Button				infoButton;
	private Button				musicButton;
	private Button				soundButton;
	private Button				adFreeButton = null;
	/**
	 * Seconds left for the ad-free button to look pressed; buttonPressed sets it to 0.25 and
	 * update counts it down.
	 */
	private float               adFreePressTime;
	private Scores.GameSettings settings;
	/**
	 * Index 0 is drawn while the global-scores button is idle, index 1 once it has been tapped.
	 */
	private Sprite[]			globalRanks;
	private boolean				globalButtonPressed;
	private boolean				globalButtonVisible;
	
	private boolean				vibraOn;
	
	private Scores				highScores;
	
	BubblesAndroid				master;
	
	private boolean adsVisible = false;
	/**
	 * Non-null while the ad overlay is open; update then drives only this screen until it reports
	 * done.
	 */
	private OwnAdScreen adScreen;
	
	public MainMenu (Application app, BubblesAndroid master, boolean resumeActive, Scores.GameSettings settings) {
		this.master = master;
		
		ngVisible = false;
		
		scrollVisible = false;
		hsVisible = false;
		aboutVisible = false;
		isDone = false;
		ready = false;
		inAction = false;
		frameDrawn = false;
		
		text = "Loading...";
		
		// Scale factors from the 512x1024 art to the real screen; for 1080x1920 they are about
		// 2.109 and 1.875.
		float ratex = Gdx.graphics.getWidth() / 512.0f;
		float ratey = Gdx.graphics.getHeight() / 1024.0f;
		
	
		bg = new Sprite(TextureManager.MENUBG);
		bg.setScale(ratex, ratey);		
		// Origin at the bottom-left corner so scaling stretches the background up and right from
		// (0,0) to cover the whole screen.
		bg.setOrigin(0,0);
	
		ngPanel = new Panel(resumeActive);
		myAdsShown = false;
		
		infoScroll = new Scroll();
		scrollVisible = false;
		infoScroll.write(Localization.get("menuinfo1"));
		infoScroll.write2(Localization.get("menuinfo2"));
		infoScroll.write3(Localization.get("menuinfo3"));
		infoScroll.write4(Localization.get("menuinfo4"));
		
		hsScroll = new Scroll();
		scrollVisible = false;
		
		aboutScroll = new Scroll();
		aboutScroll.write(Localization.get("abouttext"));
		
		fade = new Particle(-2200, -1000, TextureManager.FADE,150,0.7f);
		fade.update();
		// The fade starts fully transparent black; fadeToBlack raises it once a mode is chosen.
		fade.getSprite().setColor(0.0f,0.0f,0.0f,0.0f);
		
		Gdx.input.setCatchBackKey(false);
		
		flash = new Particle[4];	
		flash[0] = new Particle(0, 0, TextureManager.SHINE_PLAY, 1, 0.3f);
		flash[1] = new Particle(0, 0, TextureManager.SHINE_HELP, 1, 0.3f);
		flash[2] = new Particle(0, 0, TextureManager.SHINE_HS, 1, 0.3f);
		flash[3] = new Particle(0, 0, TextureManager.SHINE_TOMB, 1, 0.3f);
		
		showFlash = new boolean[4];
		
		// Each flash is scaled 4x with a bottom-left origin and made invisible (alpha 0) until
		// update triggers it.
		for(int i=0; i<4; i++) {
			flash[i].update();
			flash[i].getSprite().setScale(4*ratex, 4*ratey);
			flash[i].getSprite().setOrigin(0,0);
			flash[i].getSprite().setColor(1.0f,1.0f,1.0f,0.0f);
		}
		
		// Positions are fractions of the screen size so each flash lands on its menu item at any
		// resolution.
		flash[0].getSprite().setPosition(Gdx.graphics.getWidth()*0.03f, Gdx.graphics.getHeight()*0.324f);
		flash[1].getSprite().setPosition(Gdx.graphics.getWidth()*0.006f, Gdx.graphics.getHeight()*0.39f);
		flash[2].getSprite().setPosition(Gdx.graphics.getWidth()*0.16f, Gdx.graphics.getHeight()*0.216f);
		flash[3].getSprite().setPosition(Gdx.graphics.getWidth()*0.04f, Gdx.graphics.getHeight()*(-0.04f));
		
		highScores = new Scores();
		highScores.loadScores();
		highScores.loadArcadeScores();
		
		String classicScores = Localization.get("normalgame");
		String arcadeScores = Localization.get("arcadegame");
		String classicGlobal = Localization.get("normalglobal");
		String arcadeGlobal = Localization.get("arcadeglobal");
		// Exactly ten entries are read from each list and appended as "score - name" lines under
		// the localized heading, so both lists must hold at least ten scores.
		for(int i=0;i<10;i++) {
			classicScores += highScores.getScores().get(i).getScore() + " - " + highScores.getScores().get(i).getName() + "\n";
			arcadeScores += highScores.getArcadeScores().get(i).getScore() + " - " + highScores.getArcadeScores().get(i).getName() + "\n";
		}
		hsScroll.write(classicScores);
		hsScroll.write2(arcadeScores);
		hsScroll.write3(classicGlobal);
		hsScroll.write4(arcadeGlobal);
		
		// Persisted settings are copied into the global Sounds flags; the sound and music buttons
		// below start pressed (crossed) when the setting is off.
		if(!settings.soundson)
			Sounds.soundsOn = false;
		else
			Sounds.soundsOn = true;
		if(!settings.musicson)
			Sounds.musicOn = false;
		else
			Sounds.musicOn = true;
		if(!settings.vibraon)
			vibraOn = false;
		else
			vibraOn = true;
		
		Gdx.input.setCatchBackKey(true);
		
		
		globalRanks = new Sprite[2];
		globalRanks[0] = new Sprite(TextureManager.GETGLOBAL);
		globalRanks[1] = new Sprite(TextureManager.GETGLOBALPRESSED);
		
		for (int i=0; i<2; i++) {
			// Scaled to a 480-wide design and centred from the unscaled size; a Sprite's default
			// origin is its centre, so the scaled image stays centred.
			globalRanks[i].setScale(Gdx.graphics.getWidth()/480.0f);
			globalRanks[i].setPosition(Gdx.graphics.getWidth()/2 - globalRanks[i].getWidth()/2.f, 
									   Gdx.graphics.getHeight()/2 - globalRanks[i].getHeight()/2.f);
		}
		globalButtonPressed = false;
		globalButtonVisible = false;
		
		// The small buttons sit on the bottom edge at 1.8, 1.18 and 0.58 times 128*ratex from the
		// right. At 1080 wide that is about x=594, 761 and 923, just right of the 0.55w, 0.68w and
		// 0.82w thresholds that buttonPressed uses for about, sound and music.
		soundButton = new Button(TextureManager.BUTTON_SPEAKER, TextureManager.BUTTON_X, ratex/1.7f, ratey/1.7f, 
								Gdx.graphics.getWidth()-128.0f*ratex*1.18f, 0, 
								!settings.soundson);
		musicButton = new Button(TextureManager.BUTTON_MUSIC, TextureManager.BUTTON_X, ratex/1.7f, ratey/1.7f, 
								Gdx.graphics.getWidth()-128.0f*ratex*0.58f, 0, 
								!settings.musicson);
		infoButton = new Button(TextureManager.BUTTON_INFO, TextureManager.BUTTON_INFO, ratex/1.7f, ratey/1.7f, 
								Gdx.graphics.getWidth()-128.0f*ratex*1.8f, 0, true);
		
		this.settings = settings;
		System.out.println("################## CHECKING FOR NOADVERSION !!! ");
		// adFreeButton stays null in the no-ad build, and every later use checks for null.
		if (!TextureManager.noAdVersion) {
		    System.out.println("################## NOADVERSION = FALSE!!! ");
			adFreeButton = new Button(TextureManager.GETADFREE, TextureManager.GETADFREEPRESSED, ratex*1.2f, ratey*1.2f, Gdx.graphics.getWidth()*0.65f, Gdx.graphics.getHeight()*0.09f, false);
			adFreePressTime = 0;
		} else {
		    System.out.println("################## NOADVERSION = TRUE!!! ");
		}
		
		if (!ADS_SHOWN_ONCE) {
			master.showFullScreenAds();
			ADS_SHOWN_ONCE = true;
		}
	}

	public void update (Application app, OrthographicCamera camera) {
	    camera.update();

		// While the ad screen is open, menu input, flashes, fades and scrolls are frozen; the ad
		// screen is disposed and cleared once it reports done.
		if(adScreen == null) {
	        // adFreePressTime is set to 0.25 in buttonPressed. The ad-free button shows as pressed
	        // until the timer runs out.
	        if(adFreePressTime > 0 && adFreeButton != null) {
	            adFreePressTime -= Gdx.graphics.getDeltaTime();
	            if(adFreePressTime <= 0)
	                adFreeButton.setUnpressed();
	        }
	        
    		// The global fetch runs on the update after the tap set globalButtonPressed, so render
    		// shows the pressed sprite for one frame before the (possibly slow) load. Ten entries
    		// are read from each global list.
    		if(globalButtonPressed && globalButtonVisible) {
    			globalButtonVisible = false;
    			globalButtonPressed = false;
    			
    			highScores.loadGlobalScores();
    			highScores.loadGlobalAmScores();
    			
    			String classicGlobal = Localization.get("normalglobal");
    			String arcadeGlobal = Localization.get("arcadeglobal");
    			for(int i=0;i<10;i++) {
    				classicGlobal += highScores.getGlobalScores().get(i).getScore() + " - " + highScores.getGlobalScores().get(i).getName() + "\n";
    				arcadeGlobal += highScores.getGlobalAmScores().get(i).getScore() + " - " + highScores.getGlobalAmScores().get(i).getName() + "\n";
    			}
    			hsScroll.write3(classicGlobal);
    			hsScroll.write4(arcadeGlobal);
    			
    		}
    		
    		if(keyPressed>=0) {
    			keyPressed -= Gdx.graphics.getDeltaTime();
    		} else {
    			if (frameDrawn) {
    				// Back, menu or escape closes one open overlay per press, checked in the order
    				// info, high scores, new-game panel, about. Closing the panel sets inAction so
    				// input stays blocked until its hide animation ends.
    				if((Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.MENU) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) 
    						&& (ngVisible || hsVisible || scrollVisible || aboutVisible) && !inAction) {
    				  if(scrollVisible) {	
    					scrollVisible = false;
    					infoScroll.forceHide();
    				  }else if(hsVisible) {
    					hsVisible = false;
    					hsScroll.forceHide();
    				  }else if(ngVisible) {
    					inAction = true;
    					ngVisible = false;
    					ngPanel.hide();
    				  }else if(aboutVisible) {
    					aboutScroll.forceHide();
    					aboutVisible = false;
    				  }
    				  keyPressed = 0.3f;
    				} else if(Gdx.input.isKeyPressed(Input.Keys.MENU) && !inAction && !ngVisible) {
    					inAction = true;
    					ngVisible = true;
    					ngPanel.show();
    					keyPressed = 0.3f;
    				} else if((Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) && !inAction) {
    				    master.exit();
    				} else if(scrollVisible && app.getInput().justTouched()) {
    					Sounds.playSound(3);
    				    if(infoScroll.hide())
    						scrollVisible = false;
    				}else if(aboutVisible && app.getInput().justTouched()) {
    					Sounds.playSound(3);
    					aboutScroll.hide();
    					aboutVisible = false;
    				}else if(hsVisible && app.getInput().justTouched()) {
    					Sounds.playSound(3);
    					
    					//check if the global highscore button was pressed
    					if((hsScroll.getPage() == 2 || hsScroll.getPage() == 3) && globalButtonVisible && !globalButtonPressed 
    							&& Gdx.input.getX() > Gdx.graphics.getWidth()*0.4f
    									&& Gdx.input.getX() < Gdx.graphics.getWidth()*0.6f
    									&& Gdx.input.getY() > Gdx.graphics.getHeight()*0.4f
    									&& Gdx.input.getY() < Gdx.graphics.getHeight()*0.6f)
    					{
    						globalButtonPressed = true;
    					} else {
    						if(hsScroll.hide()) {
    							hsVisible = false;
    							globalButtonVisible = false;
    							globalButtonPressed = false;
    						} else if((hsScroll.getPage() == 2 || hsScroll.getPage() == 3) && !globalButtonVisible && highScores.getGlobalAmScores() == null) {
    							globalButtonVisible = true;
    							globalButtonPressed = false;
    						}
    					}
    				}else if(ngVisible && app.getInput().justTouched() && !inAction) {
    					// Touch y is measured from the top, so it is flipped to the bottom-up
    					// space the panel uses. Results 1 and 2 pick a game mode and 0 closes the
    					// panel.
    					switch(ngPanel.input(Gdx.input.getX(), Gdx.graphics.getHeight()-Gdx.input.getY())) {
    					case 1:
    						Sounds.playSound(3);
    						TextureManager.FONT.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    						ready = true;
    						gameMode = 1;
    						if(Gdx.app.getType() == Application.ApplicationType.Android)
    							master.hideMenuAds();
    						break;
    					case 2:
    						Sounds.playSound(3);
    						TextureManager.FONT.setColor(1.0f, 1.0f, 1.0f, 1.0f);
     						ready = true;
    						gameMode = 2;
    						if(Gdx.app.getType() == Application.ApplicationType.Android)
    							master.hideMenuAds();
    						break;
    					case 0:
    						Sounds.playSound(3);
    						inAction = true;
    						ngVisible = false;
    						break;
    					}	
    				}else if(app.getInput().justTouched() && !inAction) {
    					switch(buttonPressed(app.getInput().getX(), Gdx.graphics.getHeight()-app.getInput().getY())) {
    					case 0:
    						Sounds.playSound(3);
    						TextureManager.FONT.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    						inAction = true;
    						flash[0].reset();
    						showFlash[0] = true;
    						ngVisible = true;
    						ngPanel.show();
    						
    						break;
    					case 1:
    						Sounds.playSound(3);
    						flash[1].reset();
    						showFlash[1] = true;
    					    infoScroll.show(false);
    						scrollVisible = true;
    						break;
    					case 2:
    				        Sounds.playSound(3);
    						adScreen = new OwnAdScreen(master, camera, false);
    						break;
    					case 3:
    						Sounds.playSound(3);
    						flash[2].reset();
    						showFlash[2] = true;
    						hsScroll.show(false);
    						hsVisible = true;
    						break;
    					case 4:
    				        Sounds.playSound(3);
    					    TextureManager.FONT.setColor(1.0f, 1.0f, 1.0f, 1.0f);
     						ready = true;
     						gameMode = 3;
     						flash[3].reset();
     						showFlash[3] = true; 
     						if(Gdx.app.getType() == Application.ApplicationType.Android)
     							master.hideMenuAds();
    					    break;
    					case 5:
    						Sounds.playSound(3);
    						soundButton.togglePressed();
    						Sounds.soundsOn = !Sounds.soundsOn; 
    						// The toggled value is saved before the field flips, so the stored and
    						// in-memory settings agree afterwards.
    						highScores.saveSettings(!settings.soundson, settings.musicson, settings.bgon, vibraOn);
    						settings.soundson = !settings.soundson;
    						break;
    					case 6:
    						Sounds.playSound(3);
    						musicButton.togglePressed();
    						Sounds.musicOn = !Sounds.musicOn;
    						highScores.saveSettings(settings.soundson, !settings.musicson, settings.bgon, vibraOn);
    						settings.musicson = !settings.musicson;
    						if(settings.musicson)
    							Sounds.playBackgroundMusic();
    						else
    							Sounds.pauseBackgroundMusic();
    						break;
    					case 7:
    						Sounds.playSound(3);
    					    aboutScroll.show(false);
    						aboutVisible = true;
    						break;
    					case 8: //ads away pressed
    					    // adFreePressTime was just set to 0.25 by buttonPressed when it
    					    // returned 8, so the check passes for a fresh tap on the ad-free
    					    // button.
    					    if(adFreeButton != null && !TextureManager.noAdVersion && adFreePressTime > 0) {
    					        Sounds.playSound(3);
    					        master.getHandler().sendEmptyMessage(BubblesAndroid.REMOVE_ADS);
    					    }
    					    break;
    					default:
    						break;
    					}	
    				} 
    			} 

    		}
    		// ngPanel.update returns true when its animation finishes, which is what releases
    		// inAction.
    		if(ngPanel.update())
    			inAction = false;	
    		
    		if(ready) {
    			if(fade.fadeToBlack())
    				isDone = true;
    		}
    		
    		// Each triggered flash runs until flash() reports it finished; it is then hidden again
    		// with alpha 0 and can be retriggered by reset.
    		for(int i=0; i<4; i++) {
    			if(showFlash[i])
    				if(flash[i].flash()) {
    					showFlash[i] = false;
    					flash[i].getSprite().setColor(1.0f,1.0f,1.0f,0.0f);
    				}
    		}
    		
    		infoScroll.update();
    		hsScroll.update();
    		aboutScroll.update();		
		} else {
		    adScreen.update(app, camera);
		    if(adScreen.isDone()) {
		        Log.d("BUBBLES", "Valmis!!");
		        adScreen.dispose();
		        adScreen = null;
		    }
		}
	}
	
	/**
	 * Draw order sets stacking: scrolls over buttons, the panel and flashes above them, then the
	 * fade, the loading text on top of the fade, and the ad screen over everything in the same
	 * batch.
	 */
	public void render (Application app, OrthographicCamera camera, SpriteBatch spriteBatch) {
		app.getGraphics().getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT);
		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();
		
		// Draw menu screen objects
		bg.draw(spriteBatch);
		soundButton.draw(spriteBatch);
		musicButton.draw(spriteBatch);
		infoButton.draw(spriteBatch);
		if(adFreeButton != null && !TextureManager.noAdVersion)
		    adFreeButton.draw(spriteBatch);
		infoScroll.draw(spriteBatch);
		hsScroll.draw(spriteBatch);
		aboutScroll.draw(spriteBatch);
		
		if(globalButtonVisible) {
			if(!globalButtonPressed)
				globalRanks[0].draw(spriteBatch);
			else
				globalRanks[1].draw(spriteBatch);
		}
		
		ngPanel.draw(spriteBatch);
		
		for(int i=0;i<4;i++)
			flash[i].draw(spriteBatch);
		
		fade.draw(spriteBatch);
		if(ready) {
			// The text is centred by subtracting half its measured bounds from the screen centre.
			TextureManager.FONT.draw(spriteBatch, text, Gdx.graphics.getWidth()/2-TextureManager.FONT.getBounds(text).width/2, Gdx.graphics.getHeight()/2-TextureManager.FONT.getBounds(text).height/2);
		}
		if(adScreen != null)
		    adScreen.render(app, camera, spriteBatch);
		spriteBatch.end();
		
		// Marks that a frame exists so update can begin accepting input.
		frameDrawn = true;
	}

	public boolean isDone () {
		return isDone;
	}

	public void dispose () {
		
		if(Gdx.app.getType() == Application.ApplicationType.Android)
			master.hideMenuAds();
	}
	
	public int getGameMode() {
		return gameMode;
	}
	
	/**
	 * Takes x and a bottom-up y. Zones are tested in order and the first match wins, so order
	 * matters. The 0.2h-0.4h band returns high scores at any x not caught earlier. In the strip
	 * below 0.11h the x thresholds fall from 0.82w to 0.55w: a tap at x=0.9w matches music before
	 * the broader sound test can claim it. The ad-free test comes last and starts the press timer;
	 * -1 means no zone was hit.
	 */
	private int buttonPressed(int x, int y) {
		if(x>(Gdx.graphics.getWidth()/2)-Gdx.graphics.getWidth()*0.10f && x<(Gdx.graphics.getWidth()/2)+Gdx.graphics.getWidth()*0.17f && y>(Gdx.graphics.getHeight()/2)-Gdx.graphics.getHeight()*0.15f && y<(Gdx.graphics.getHeight()/2)+Gdx.graphics.getHeight()*0.08f)
			return 0;		//new game
		else if(x>(Gdx.graphics.getWidth()/2)-Gdx.graphics.getWidth()*0.36f && x<(Gdx.graphics.getWidth()/2)-Gdx.graphics.getWidth()*0.05f && y>(Gdx.graphics.getHeight()/2)-Gdx.graphics.getHeight()*0.08f && y<(Gdx.graphics.getHeight()/2)+Gdx.graphics.getHeight()*0.1f)
			return 1;		//info
		else if(x>(Gdx.graphics.getWidth()/2)+Gdx.graphics.getWidth()*0.10f && x<(Gdx.graphics.getWidth()/2)+Gdx.graphics.getWidth()*0.3f && y>(Gdx.graphics.getHeight()/2)-Gdx.graphics.getHeight()*0.08f && y<(Gdx.graphics.getHeight()/2)+Gdx.graphics.getHeight()*0.1f) {
			return 2;		//ads
		}else if(y<Gdx.graphics.getHeight()*0.4f && y>Gdx.graphics.getHeight()*0.2f)
			return 3;		//highscores
		else if(y<Gdx.graphics.getHeight()*0.2f && x>Gdx.graphics.getWidth()*0.1f && x<Gdx.graphics.getWidth()*0.5f)
			return 4;		//arcade
		else if(y<Gdx.graphics.getHeight()*0.11f && x>Gdx.graphics.getWidth()*0.82f)
			return 6;		//music
		else if(y<Gdx.graphics.getHeight()*0.11f && x>Gdx.graphics.getWidth()*0.68f)
			return 5;		//sound
		else if(y<Gdx.graphics.getHeight()*0.11f && x>Gdx.graphics.getWidth()*0.55f)
			return 7;		//about
		else if(adFreeButton != null && adFreeButton.onPress(x, y)) {
		    adFreePressTime = 0.25f;
		    return 8;
		}
		return -1;			//nothing
	}
	
	/**
	 * Called when ads are dismissed; clears adsVisible and restarts the background music.
	 */
	public void adsHided() {
		adsVisible = false;
		Sounds.playBackgroundMusic();
	}
}
