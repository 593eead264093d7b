/*
 * Builds the opening bubble layout for a level. createLevel picks a random colour theme of the
 * requested size, loads one ball texture per colour, then picks a layout shape at random, with one
 * set of shapes for ArcadeMode and another for other modes. Each layout method turns row and
 * column numbers into screen positions from the current window size and passes each position to
 * createBall. createBall makes the Bubble, its score Particle and its expParticle, and adds them
 * to the caller's lists and array. createLevel sets the mode and the running bubble count in
 * fields, and createBall relies on both.
 */
package com.talmezo.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.talmezo.bubbles.objects.Bubble;
import com.talmezo.bubbles.objects.Particle;
import com.talmezo.bubbles.objects.expParticle;
import com.talmezo.bubbles.screens.ArcadeMode;
import com.talmezo.bubbles.screens.GameLoop;

import java.util.ArrayList;
import java.util.Random;

// Class that creates new levels to the both mode of gamemodes
public class LevelGenerator {
	 /**
	  * Shared by every random choice here: theme row, layout shape, ball colour, special-ball roll
	  * and special type.
	  */
	 private Random generator = new Random();
	 /**
	  * Set at the start of each createLevel; createBall reads it to choose the special-ball odds.
	  */
	 private GameLoop mode;
	 
	 // Utility variables
	 private int bubblesCreated; 

	// Predefined variables that are randomly selected for level
	 private String[][] theme2 = {
	    		{"blue","orange"},
	    		{"yellow","darkgreen"},
	    		{"lightgreen","purple"},
	    		{"orange","grey"},
	    		{"red","lightgreen"},
	    		{"red","yellow"},
	    		{"cyan","darkgreen"},
	    		{"blue","lightgreen"}
	    		};

	/**
	 * Each themeN table holds rows of exactly N colour names. createLevel reads the first
	 * differentBalls names of one row, and each name must match an asset named
	 * data/ball.64x64.<name>.png.
	 */
	private String[][] theme3 = {
			{"lightgreen","blue","pink"},
			{"yellow","darkgreen","cyan"},
			{"red","yellow","black"},
			{"blue","orange","white"},
			{"black","cyan","lightgreen"},
			{"white","grey","orange"},
			{"yellow","darkgreen","blue"},
			};
	private String[][] theme4 = {
			{"orange","blue","darkgreen","white"},
			{"red","lightgreen","purple","grey"},
			{"cyan","lightgreen","red","white"},
			{"black","darkgreen","purple","yellow"},
			{"purple","orange","darkgreen","white"},
			{"grey","white","cyan","lightgreen"},
			};

	private String[][] theme5 = {
			{"blue","yellow","darkgreen","black","white"},
			{"purple","orange","white","grey","darkgreen"},
			{"red","purple","yellow","darkgreen","black"},
			{"white","grey","lightgreen","cyan","red"},
			{"black","purple","darkgreen","orange","white"},
			};
	private String[][] theme6 = {
			{"black","white","blue","orange","red","lightgreen"},
			{"red","darkgreen","blue","orange","grey","white"},
			{"cyan","yellow","white","grey","red","darkgreen"},
			{"black","darkgreen","purple","orange","cyan","pink"},
			};

	private String[][] theme7 = {
			{"red","cyan","darkgreen","yellow","white","purple","black"},
			{"blue","cyan","lightgreen","black","white","orange","red"},
			};
	
	// Main function called to create level to play
	public int createLevel(int differentBalls,Texture[] textures, String[] colour, ArrayList<Bubble> bubbles, Texture sparkleTexture, Texture scoreTexture,expParticle[] particlesInGame, ArrayList<Particle> scoreParticles, GameLoop mode){
		// Restarting at zero makes bubble ids and particlesInGame slots begin at 0 for each level.
		bubblesCreated=0;
		this.mode = mode;
		
		int colourtheme;
		String[] colours = new String[differentBalls];
		// select one random predefined theme 
		switch (differentBalls){
		case 2:
			colourtheme = generator.nextInt(theme2.length);
			colours = theme2[colourtheme];
			break;
		case 3:
			colourtheme = generator.nextInt(theme3.length);
			colours = theme3[colourtheme];
			break;
		case 4:
			colourtheme = generator.nextInt(theme4.length);
			colours = theme4[colourtheme];
			break;
		case 5:
			colourtheme = generator.nextInt(theme5.length);
			colours = theme5[colourtheme];
			break;
		case 6:
			colourtheme = generator.nextInt(theme6.length);
			colours = theme6[colourtheme];
			break;
		case 7:
			colourtheme = generator.nextInt(theme7.length);
			colours = theme7[colourtheme];
			break;
		}
		// Load textures for the load colur array
		for (int i =0;i<differentBalls;i++){
			// The full path is what colour keeps, so createBall compares colours by path;
			// textures[i] is the matching texture.
			colour[i] = "data/ball.64x64."+colours[i]+".png";
			textures[i] = new Texture(Gdx.files.internal(colour[i]));
			textures[i].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		
		// Spiral,box, mesh2 for Arcade etc. NOTE: Updage the random nextInt number if level types number get changed
		if (mode instanceof ArcadeMode){
			int levels = 2;
			// mesh level only with 4 or more balls
			if (differentBalls>=4)
				levels = 3;
			// With 2 or 3 colours the arcade shape is spiral or box, each half the time; from 4
			// colours mesh2 joins, each at one in three.
			switch (generator.nextInt(levels)){
			case 0:
				createSpiral(differentBalls,textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
				break;
			case 1:
				createBox(differentBalls,textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
				break;
			case 2:
				createMesh2(differentBalls,textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
				break;
			}
		}
		else{
			// nextInt(3) gives 0 to 2 (diamond, spiral, box); with 5 or more colours adding 2
			// shifts this to 2 to 4 (box, diamond2, mesh), so diamond and spiral are then never
			// chosen.
			int levels = generator.nextInt(3);// number is how much the different level types get
			if (differentBalls>4) // increase chance for harder (mesh) level
				levels+=2;
			switch (levels){
			case 0:
				createDiamond(differentBalls,textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
				break;
			case 1:
				createSpiral(differentBalls,textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
				break;
			case 2:
				createBox(differentBalls,textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
				break;
			case 3:
				createDiamond2(differentBalls,textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
				break;
			case 4:
				createMesh(differentBalls,textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
				break;
			}
		}
		

		
		// Runs after the whole layout exists, so each Bubble receives the complete list.
		for (int i = 0; i<bubbles.size();i++){
			bubbles.get(i).addBubbles(bubbles);
		}
		// Equals the number of createBall calls made in this call.
		return bubblesCreated;

	}
	
	// creates spiral of balls to start of level
	private void createSpiral(int differentBalls, Texture[] textures, String[] colour, ArrayList<Bubble> bubbles,Texture sparkleTexture,Texture scoreTexture, expParticle[] particlesInGame, ArrayList<Particle> scoreParticles){
		// Nine rows where row y holds 9-y balls and starts 0.051 of the width further right than
		// the row above: 9+8+...+1 = 45 balls. Rows step down by SIZEY of the height from 0.9 of
		// the height.
		for (int y = 0;y<=8;y++){

			int xballs = 8-y;
			for (int x = 0;x<=xballs;x++){
				float xcoord = (float)Math.floor(0.051f*y*Gdx.graphics.getWidth()+0.0333f*Gdx.graphics.getWidth()+x*GameLoop.SIZEX*Gdx.graphics.getWidth());
				float ycoord = (float)Math.floor(Gdx.graphics.getHeight()-Gdx.graphics.getHeight()*0.1f - (y*GameLoop.SIZEY*Gdx.graphics.getHeight()));
				int random = generator.nextInt(differentBalls);
				createBall(xcoord,ycoord,random, textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
			}
		}
	}
	// creates box of balls to start of level
	private void createBox(int differentBalls, Texture[] textures, String[] colour, ArrayList<Bubble> bubbles,Texture sparkleTexture,Texture scoreTexture, expParticle[] particlesInGame, ArrayList<Particle> scoreParticles){
		// Seven rows alternating 9 and 8 balls; odd rows shift right by 0.051 of the width to sit
		// between even-row balls: 4*9 + 3*8 = 60 balls.
		for (int y = 0;y<=6;y++){
			int xballs = 8-(y%2);
			for (int x = 0;x<=xballs;x++){
				float xcoord = (float)Math.floor((y%2)*0.051f*Gdx.graphics.getWidth()+0.0333f*Gdx.graphics.getWidth()+GameLoop.SIZEX*x*Gdx.graphics.getWidth());				
				float ycoord = (float)Math.floor(Gdx.graphics.getHeight()-Gdx.graphics.getHeight()*0.1f - (y*GameLoop.SIZEY*Gdx.graphics.getHeight()));
				int random = generator.nextInt(differentBalls);
				createBall(xcoord,ycoord,random, textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
			}
		}
	}
	// creates diamond of balls to start of level
	private void createDiamond(int differentBalls, Texture[] textures, String[] colour, ArrayList<Bubble> bubbles,Texture sparkleTexture,Texture scoreTexture, expParticle[] particlesInGame, ArrayList<Particle> scoreParticles){
		// Eleven rows of 6-|5-y| balls, that is 1,2,...,6,...,2,1, for 36 balls. Each missing ball
		// moves a row 0.051 of the width right, so a 1-ball row starts at 0.444 of the width and
		// the 6-ball row at 0.189.
		for (int y = 0;y<=10;y++){
			int xballs = 6-Math.abs(5-y);
			for (int x = 0;x<xballs;x++){
				float xcoord = (float)Math.floor(0.051f*(5-xballs)*Gdx.graphics.getWidth()+0.240f*Gdx.graphics.getWidth()+x*GameLoop.SIZEX*Gdx.graphics.getWidth());
				float ycoord = (float)Math.floor(Gdx.graphics.getHeight()-Gdx.graphics.getHeight()*0.1f -(y*GameLoop.SIZEY*Gdx.graphics.getHeight()));
				int random = generator.nextInt(differentBalls);
				createBall(xcoord,ycoord,random, textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
			}
		}
	}
	
	// creates diamond of balls to start of level
	private void createDiamond2(int differentBalls, Texture[] textures, String[] colour, ArrayList<Bubble> bubbles,Texture sparkleTexture,Texture scoreTexture, expParticle[] particlesInGame, ArrayList<Particle> scoreParticles){
		// Same shape with two more balls per row, 3,4,...,8,...,4,3, for 58 balls; the 8-ball
		// middle row starts at 0.240-3*0.051 = 0.087 of the width.
		for (int y = 0;y<=10;y++){
			int xballs = 8-Math.abs(5-y);
			for (int x = 0;x<xballs;x++){
				float xcoord = (float)Math.floor(0.051f*(5-xballs)*Gdx.graphics.getWidth()+0.240f*Gdx.graphics.getWidth()+x*GameLoop.SIZEX*Gdx.graphics.getWidth());
				float ycoord = (float)Math.floor(Gdx.graphics.getHeight()-Gdx.graphics.getHeight()*0.1f -(y*GameLoop.SIZEY*Gdx.graphics.getHeight()));
				int random = generator.nextInt(differentBalls);
				createBall(xcoord,ycoord,random, textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
			}
		}
	}
	
	// creates mesh of balls to start of level
	private void createMesh(int differentBalls, Texture[] textures, String[] colour, ArrayList<Bubble> bubbles,Texture sparkleTexture,Texture scoreTexture, expParticle[] particlesInGame, ArrayList<Particle> scoreParticles){
		// Nine rows: even rows hold 9 balls from 0.0333 of the width, and odd rows keep x = 1, 3,
		// 5, 7, giving 5*9 + 4*4 = 61 balls. From x = 5 one extra SIZEX is added, so odd-row balls
		// sit at 1, 3, 6 and 8 column widths, less 0.02 of the width.
		for (int y = 0;y<=8;y++){
			int xballs = 8;
			for (int x = 0;x<=xballs;x++){
				float xcoord;
				// odd rows only get balls at odd columns
				if (y%2==0)
					xcoord = (float) Math.floor(0.0333f*Gdx.graphics.getWidth()+x*GameLoop.SIZEX*Gdx.graphics.getWidth());
				else if (x%2==0){
					// Skipping here, before ycoord and the colour draw, means these slots make no
					// ball and use no random number.
					continue;
				}
				else if (x<5)
					xcoord = (float) Math.floor(x*GameLoop.SIZEX*Gdx.graphics.getWidth()-Gdx.graphics.getWidth()*0.02f);
				else
					xcoord = (float) Math.floor(GameLoop.SIZEX*Gdx.graphics.getWidth()+x*GameLoop.SIZEX*Gdx.graphics.getWidth()-Gdx.graphics.getWidth()*0.02f);

				float ycoord = (float)Math.floor(Gdx.graphics.getHeight()-Gdx.graphics.getHeight()*0.1f - (y*GameLoop.SIZEY*Gdx.graphics.getHeight()));
				int random = generator.nextInt(differentBalls);
				createBall(xcoord,ycoord,random, textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
			}
		}
	}
	
	// creates another mesh of balls to start of level that has fewer rows than other mesh type
	private void createMesh2(int differentBalls, Texture[] textures, String[] colour, ArrayList<Bubble> bubbles,Texture sparkleTexture,Texture scoreTexture, expParticle[] particlesInGame, ArrayList<Particle> scoreParticles){
		// Same pattern as createMesh over seven rows: 4*9 + 3*4 = 48 balls.
		for (int y = 0;y<=6;y++){
			int xballs = 8;
			for (int x = 0;x<=xballs;x++){
				float xcoord;
				if (y%2==0)
					xcoord = (float) Math.floor(0.0333f*Gdx.graphics.getWidth()+x*GameLoop.SIZEX*Gdx.graphics.getWidth());
				else if (x%2==0){
					continue;
				}
				else if (x<5)
					xcoord = (float) Math.floor(x*GameLoop.SIZEX*Gdx.graphics.getWidth()-Gdx.graphics.getWidth()*0.02f);
				else
					xcoord = (float) Math.floor(GameLoop.SIZEX*Gdx.graphics.getWidth()+x*GameLoop.SIZEX*Gdx.graphics.getWidth()-Gdx.graphics.getWidth()*0.02f);

				float ycoord = (float)Math.floor(Gdx.graphics.getHeight()-Gdx.graphics.getHeight()*0.1f - (y*GameLoop.SIZEY*Gdx.graphics.getHeight()));
				int random = generator.nextInt(differentBalls);
				createBall(xcoord,ycoord,random, textures,colour,bubbles, sparkleTexture, scoreTexture, particlesInGame, scoreParticles);
			}
		}
	}
	
	// creates each ball to created map
	private void createBall(float xcoord, float ycoord, int random, Texture[] textures, String[] colour, ArrayList<Bubble> bubbles, Texture sparkleTexture, Texture scoreTexture, expParticle[] particlesInGame, ArrayList<Particle> scoreParticles){
		// The special roll is made for every ball, before the height and colour tests, so it uses
		// a random number even when the ball ends up plain.
		boolean specialBall = false;
		
		if (mode instanceof ArcadeMode){
			// nextInt(9) <= 2 covers 3 outcomes of 9, a one in three chance.
			if (generator.nextInt(9) <= 2) // chance of creating special ball in beginning of level
				specialBall = true;
		}
		else{
			// One outcome of 12 in any other mode.
			if (generator.nextInt(12) <1) // chance of creating special ball in beginning of level
				specialBall = true;
		}
		
		
		// Height limit to creating speical ball
		if (specialBall &&
			ycoord < Gdx.graphics.getHeight()*0.8f && 
			!colour[random].equals("data/ball.64x64.pink.png") && 
			!colour[random].equals("data/ball.64x64.black.png")) {
			// Reached only below 0.8 of the screen height, so the first row at 0.9 never holds a
			// special ball; pink and black never do either. The paths tested are the ones
			// createLevel built.
			Bubble newBubble = new Bubble(xcoord, 
										ycoord, 
										textures[random], 
										GameLoop.BUBBLESCALE, 
										colour[random], 
										bubblesCreated);
			
			// The special type is 0, 1 or 2.
			newBubble.setSpecial(generator.nextInt(3));
			bubbles.add(newBubble);
			// Special balls use TextureManager.SCORE20 instead of the scoreTexture argument.
			Particle score  = new Particle(0,0,  TextureManager.SCORE20, GameLoop.BUBBLESCALE, 0.7f);
			scoreParticles.add(score);
			
			expParticle newParticle = new expParticle(newBubble.getX(), 
												newBubble.getY(), 
												sparkleTexture, 
												1f, 
												1f, 
												.2f, 
												4f, 
												.5f, 
												11, 
												2);
			
			// The slot equals the id given to the Bubble constructor, so bubble n owns
			// particlesInGame[n]; incrementing after the store keeps the two in step.
			particlesInGame[bubblesCreated] = newParticle;
			bubblesCreated++;
			newBubble.setParticle(newParticle);
			
		}
		else{
			Bubble bubble = new Bubble(xcoord, 
									 ycoord, 
									 textures[random], 
									 GameLoop.BUBBLESCALE, 
									 colour[random], 
									 bubblesCreated);
			bubbles.add(bubble);
			Particle score  = new Particle(0,0,  scoreTexture, GameLoop.BUBBLESCALE, 0.7f);
			scoreParticles.add(score);
			
			expParticle particle = new expParticle(bubble.getX(), 
										  bubble.getY(), 
										  sparkleTexture, 
										  1f, 
										  0.7f, 
										  .2f, 
										  1f, 
										  .2f, 
										  5, 
										  2);
			// Same id-to-slot pairing as the special branch.
			particlesInGame[bubblesCreated]=particle;
			bubblesCreated++;
			bubble.setParticle(particle);
		}
	}
}
