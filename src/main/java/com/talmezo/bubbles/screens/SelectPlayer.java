/*
 * Lets the user pick, create or delete a player profile stored by Scores. Slots are loaded as a
 * list of names in which null marks a free slot, and each occupied slot gets a name button and a
 * delete button at the same list index. A release near its press counts as a tap: the create
 * button asks for a name and fills the first free slot, a name button selects that slot, and a
 * delete button opens a confirmation dialog that update resolves. Choosing a player writes the
 * static Scores.playerName and playerSlot, which isDone reads. If no slot is occupied, update asks
 * for a name once the first frame has been drawn.
 */
package com.talmezo.bubbles.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talmezo.bubbles.BubblesAndroid;
import com.talmezo.bubbles.Localization;
import com.talmezo.bubbles.Scores;
import com.talmezo.bubbles.TextureManager;
import com.talmezo.bubbles.objects.Button;
import com.talmezo.bubbles.objects.ModalDialog;

import java.util.ArrayList;

public class SelectPlayer implements Screen, InputProcessor {

	/**
	 * Indexed by slot; null entries keep later slots at their own index and positions.
	 */
	private ArrayList<Button> playerButtons;
	/**
	 * Parallel to playerButtons: each index holds a delete button exactly when that slot has a
	 * player.
	 */
	private ArrayList<Button> deleteButtons;
	private ModalDialog dialog;
	private int framesDrawn = 0;
	
	private final String selectPlayer = Localization.get("selectplayer");
	private final String createNew = Localization.get("create");
	
	private String newPlayerName;
	/**
	 * Slot awaiting delete confirmation; read when the dialog finishes.
	 */
	private int slotToBeRemoved;
	
	boolean tmp = false;
	boolean askedForName = false;

	private Vector3 tmpVector;
	/**
	 * Press position in camera coordinates, compared with the release to tell a tap from a drag.
	 */
	private Vector2 startLocation;

	private Sprite bgSprite;
	private Button createButton;
	private boolean immediatelyAskForName;
	BubblesAndroid mMaster;
	private Scores gameScores;
	private OrthographicCamera mCamera;
	private boolean frameDrawn;

	public SelectPlayer(BubblesAndroid master, Scores scores, OrthographicCamera camera) {
		tmpVector = new Vector3();
		startLocation = new Vector2();

		mMaster = master;
		float ratex = Gdx.graphics.getWidth() / 512.0f;
		float ratey = Gdx.graphics.getHeight() / 1024.0f;

		bgSprite = new Sprite(TextureManager.STONE);
		bgSprite.setScale(1f * ratex, 1.1f * ratey);
		bgSprite.setPosition(Gdx.graphics.getWidth() / 2 - bgSprite.getWidth() / 2, 
				Gdx.graphics.getHeight() * 0.45f - bgSprite.getHeight() / 2);
		
		createButton = new Button(TextureManager.BUTTON, TextureManager.BUTTON_PRESSED, createNew, 1.2f * ratex, 
				1.2f * ratey, Gdx.graphics.getWidth() * 0.6f, Gdx.graphics.getHeight() * 0.05f, false);
		gameScores = scores;
		
		mCamera = camera;
		resetButtons();
		// True only when every slot is null, including when no slots are returned at all.
		immediatelyAskForName = true;
		for (int i = 0; i < playerButtons.size(); i++)
			if (playerButtons.get(i) != null)
				immediatelyAskForName = false;
		
		frameDrawn = false;
		Gdx.input.setInputProcessor(this);
		
		// Clears a static flag kept on MainMenu.
		MainMenu.ADS_SHOWN_ONCE = false;
	}

	private void resetButtons() {
		float ratex = Gdx.graphics.getWidth() / 512.0f;
		float ratey = Gdx.graphics.getHeight() / 1024.0f;
		playerButtons = new ArrayList<Button>();

		ArrayList<String> names = gameScores.loadPlayers();
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i) == null)
				playerButtons.add(null);
			else
				playerButtons.add(new Button(TextureManager.BUTTON, TextureManager.BUTTON_PRESSED, names.get(i), 2.5f * ratex, 
						1.2f * ratey, Gdx.graphics.getWidth() * 0.1f, Gdx.graphics.getHeight() * 0.70f - Gdx.graphics.getHeight() * i * 0.15f, false)); 
		}

		deleteButtons = new ArrayList<Button>();
		for (int i = 0; i < playerButtons.size(); i++) {
			if (playerButtons.get(i) != null)
				deleteButtons.add(new Button(TextureManager.BUTTON_X, TextureManager.BUTTON_X, 0.8f * ratex, 
						0.8f * ratey, Gdx.graphics.getWidth() * 0.75f, Gdx.graphics.getHeight() * 0.69f - Gdx.graphics.getHeight() * i * 0.15f, false));
			else
				deleteButtons.add(null);
		}

	}

	@Override
	public void update(Application app, OrthographicCamera camera) {
		camera.update();
		// Waits until render has run once, then prompts a single time; clearing the flag stops
		// repeats, and cancelling leaves the screen with no players and no new prompt.
		if (frameDrawn && 
				immediatelyAskForName) {
			askedForName = true;
			Input.TextInputListener listener = new Input.TextInputListener() {
				@Override
				public void input (String name) {
					newPlayerName = name;
					// The free slot is looked up when the name arrives, not when the prompt opens.
					int nullSlot = calculateFirstNullSlot();
					gameScores.addPlayer(newPlayerName, nullSlot);
					startGame(newPlayerName, nullSlot);
				}

				@Override
				public void canceled () {
				}
			};
			Gdx.input.getTextInput(listener, Localization.get("createnew"), "Bubbler");
			immediatelyAskForName = false;
		}
		if (frameDrawn &&
				!immediatelyAskForName &&
				!askedForName &&
				!tmp){
			tmp = true;
		}

		if (dialog != null) {
			// update returns true once the dialog has an answer. A dialog with its no button
			// disabled is handled as the slots-full notice and only releases the create button.
			// Any other dialog is the delete confirmation.
			if (dialog.update()) {
				if (dialog.noButtonDisabled()) {
					createButton.setUnpressed();
					dialog = null;
				}
				else {
					if (dialog.getAnswer()) {
						// Deleting rebuilds both button lists, so the delete button needs no
						// explicit release.
						removeSlot(slotToBeRemoved);
					}
					else {
						deleteButtons.get(slotToBeRemoved).setUnpressed();
					}
					dialog = null;
				}
			}
		}
	}

	@Override
	public void render(Application app, OrthographicCamera camera, SpriteBatch spriteBatch) {
		// Clears the screen and manages its own begin and end.
		app.getGraphics().getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT);

		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();

		bgSprite.draw(spriteBatch);
		TextureManager.FONT.draw(spriteBatch, selectPlayer, Gdx.graphics.getWidth() / 2.0f - TextureManager.FONT.getBounds(selectPlayer).width / 2,
				Gdx.graphics.getHeight() * 0.92f);

		createButton.draw(spriteBatch);
		for (int i = 0; i < playerButtons.size(); i++)
			if (playerButtons.get(i) != null)
				playerButtons.get(i).draw(spriteBatch);
		for (int i = 0; i < deleteButtons.size(); i++)
			if (deleteButtons.get(i) != null)
				deleteButtons.get(i).draw(spriteBatch);
		
		if (dialog != null)
			dialog.render(spriteBatch);

		// Set after the frame's sprites are queued; update uses it to delay the first name prompt.
		frameDrawn = true;
		framesDrawn++;
		spriteBatch.end();

	}

	@Override
	public boolean isDone() {
		// Reads a static, so a name left there from before construction makes this screen finish
		// at once.
		return (Scores.playerName != null);
	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		mCamera.unproject(tmpVector.set(screenX, screenY, 0));
		startLocation.set(tmpVector.x, tmpVector.y);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Check if moved too much
		mCamera.unproject(tmpVector.set(screenX, screenY, 0));
		// Touches that move more than 1/50 of the screen width between press and release are
		// ignored; on a 480-pixel-wide screen the limit is 9.6.
		if (startLocation.dst(tmpVector.x, tmpVector.y) <= Gdx.graphics.getWidth() / 50.0f) {
			if (dialog == null) {
				// The create button is skipped while getState is true; the cancel handler calls
				// setUnpressed to allow it again. It is tested at the press point, while the other
				// buttons are tested at the release point.
				if (!createButton.getState() && createButton.onPress((int)startLocation.x, (int)startLocation.y)) {
					// -1 means every slot is occupied, so a notice is shown instead of a name
					// prompt.
					if (calculateFirstNullSlot() == -1) {
						dialog = new ModalDialog(Localization.get("slotsfull"), true);
					}
					else {
						Input.TextInputListener listener = new Input.TextInputListener() {
							@Override
							public void input (String name) {
								newPlayerName = name;
								int nullSlot = calculateFirstNullSlot();
								gameScores.addPlayer(newPlayerName, nullSlot);
								startGame(newPlayerName, nullSlot);
							}

							@Override
							public void canceled () {
								createButton.setUnpressed();
							}
						};
						Gdx.input.getTextInput(listener, Localization.get("createnew"), "Bubbler");
					}
				}
				for (int i = 0; i < playerButtons.size(); i++) {
					if (playerButtons.get(i) != null && playerButtons.get(i).onPress((int)tmpVector.x, (int)tmpVector.y)) {
						startGame(playerButtons.get(i).getText(), i);
					}
				}
				for (int i = 0; i < deleteButtons.size(); i++) {
					if (deleteButtons.get(i) != null && deleteButtons.get(i).onPress((int)tmpVector.x, (int)tmpVector.y)) {
						slotToBeRemoved = i;
						dialog = new ModalDialog(Localization.get("areyousure"), false);
					}
				}
			}
			else {
				// While a dialog is open, taps go only to it.
				dialog.pressEvent((int)tmpVector.x, (int)tmpVector.y);
			}
			return true;
		}
		return true;
	}

	private void startGame(String player, int slot) {
		// Stops further touches reaching this screen before the static player fields are set,
		// which makes isDone return true.
		Gdx.input.setInputProcessor(null);
		Scores.playerName = player;
		Scores.playerSlot = slot;
	}
	
	private void removeSlot(int i) {
		// Scores drops the slot, and the rebuild leaves null entries where no player remains.
		gameScores.removePlayer(i);
		resetButtons();	
	}

	private int calculateFirstNullSlot() {
		for (int i = 0; i < playerButtons.size(); i++) {
			if (playerButtons.get(i) == null)
				return i;
		}
		// Only reached when no entry is null, including an empty list.
		return -1;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

}
