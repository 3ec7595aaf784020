/*
 * Runs the front end of the game as a state machine kept in the static state field: two logo
 * screens that fade through a grid of white cells, a timed loading screen, a sliding main menu,
 * and its sub screens for volume, scrolling text, exit and high scores. updateState advances
 * animations and loading, the three paint methods draw the current state, and handleKey and the
 * pointer methods take input, and each of them switches on state. The loading screen counts timer
 * up to timerLimit and does one piece of loading or unloading at fixed ticks. At the end it moves
 * to the menu or hands control to the game, according to nextState. Menu art is loaded, and best
 * times are read from or seeded into the shared record store, only on the first trip to the menu.
 */
package Main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class TitleCanvas {

	
	/**
	 * Frames inside these images are chosen by clipping and offsetting the draw: menuStrip has
	 * five label rows in two columns, softKeyImage three stacked frames, arrowImage two side by
	 * side, and volumeImage two stacked.
	 */
	Image softKeyImage, volumeImage, cloudImage, main3;
	private Image menuStrip, arrowImage, logo1, logo2, exitImage, main1, main2, mainHead1, mainHead2;

	static Image backImage, gameBlockImage;
	private static Image loadingImage, loadingImage1;

	/**
	 * Wrapped lines of the help or about text, and how many pixels they are scrolled up inside the
	 * viewHeight band.
	 */
	Vector textLines = new Vector();
	int scrollOffset = 0;
	private int scrollStep = Resources.scrollStep;
	final int wrapWidth = Resources.textWidth;
	private int viewHeight = Resources.textHeight;
	private int screenWidth = Config.screenWidth, screenHeight = Config.screenHeight;

	static Font font = Resources.font;

	/**
	 * Current screen: 20 is loading, 21 and 22 are the logos, 0 is the main menu, and 2 to 6 are
	 * its sub screens; choosing a menu entry n other than 1 sets state to n.
	 */
	static int state;

	private int gridCols = Resources.gridCols, gridRows = Resources.gridRows;
	/**
	 * One random value per logo cell; a cell is painted white while its value exceeds fadeLevel,
	 * so cells uncover in random order as fadeLevel rises and cover again as it falls.
	 */
	private int[][] grid = new int[gridRows][gridCols];

	// START MENU
	private int menuIndex = 1, slideOffset=0,slideStep=8, menuY=0, menuItemHeight, menuItemWidth;
	
	// FOR OPTIONS MENU
	int volume=3, maxVolume=6;

	// FOR HIGH SCORES
	private static String[] highScoreNames = {"Sam","Ken","Jim","",""};
	/**
	 * Parallel to highScoreNames by index; the list stops at the first empty name or zero score,
	 * so these values show three rows.
	 */
	private static int[] highScoreScores = {1000, 800, 600, 0, 0};

	/**
	 * Best times in seconds, a row per scrub mode and a column per stage; -1 is no time. They stay
	 * -1 until the loading screen reads them from the record store or writes them to it.
	 */
	static int[][] bestTimes = {{-1, -1, -1, -1, -1, -1, -1, -1, -1},
	{-1, -1, -1, -1, -1, -1, -1, -1, -1}};
	
	static boolean[] stagesWon = new boolean[9];

	private MainCanvas game;

	// LOADING SCREEN VARIABLES
	int timer = 0, timerLimit = 30,nextState = -1;
	
	/**
	 * Stays true until the menu art is first loaded; while true, the loading ticks from
	 * timerLimit/2 to timerLimit/2+3 also handle the best-time records.
	 */
	private boolean firstRun = true;
	private boolean fadeIn = true;
	/**
	 * fadeLevel climbs from 1 to 15, where the logo holds, then falls to 0, where the next screen
	 * starts; fadeIn picks the direction.
	 */
	private int fadeLevel = 1;
	
	/**
	 * Seeds the fade grid and loads the logos and the background tile; the menu art waits for the
	 * loading screen.
	 */
	TitleCanvas(MainCanvas game) {
		this.game = game;
		for(int i = gridCols-1;i>=0;i--) {
			for(int j = gridRows-1;j>=0;j--) {
				grid[j][i] = Utils.randomInt(0, 15);
			}
		}
		logo1 = Utils.loadImage("/logo1.png");
		logo2 = Utils.loadImage("/logo2.png");
		gameBlockImage = Utils.loadImage("/gameblock.png");
		// start on the loading screen
		state = 20;
	}
	
	/**
	 * Tiles gameBlockImage over the screen in every state except the logos. The loops run to
	 * screen size divided by tile size inclusive, so a 240-pixel screen with 50-pixel tiles gets
	 * five columns, the last cut off at the edge.
	 */
	final void paintBackground(Graphics g) {
		g.setClip(0,0,screenWidth,screenHeight);
		switch (state) {
		
		// logo screens
		case 21:
		case 22:
			
			break;	
		
		default:
			int width = 0,height = 0,bwidth = gameBlockImage.getWidth(),bheight = gameBlockImage.getHeight();
			for(int j=0;j<=screenHeight/bheight;j++) {
				for(int i=0;i<=screenWidth/bwidth;i++) {
					g.drawImage(gameBlockImage,width,height,0);
					width+=bwidth;
				}
				width=0;
				height+=bheight;
			}
			break;
		}
	}
	
	/**
	 * Draws the cloud at bottom left and main3 at bottom right, then the soft key labels. Clipping
	 * to one third of softKeyImage and drawing the image one or two frame heights higher shows its
	 * second or third frame.
	 */
	final void paintSoftKeys(Graphics g) {
		int width,height,x,y;
		switch (state) {
		// logo screens and loading screen
		case 21:
		case 22:
		case 20:
			break;	
		
		default:
			width = cloudImage.getWidth();
			height = cloudImage.getHeight();
			x = 0;
			y = screenHeight-height;
			g.setClip(x, y, width, height);
			g.drawImage(cloudImage, x, y, 0);
			
			width = main3.getWidth();
			height = main3.getHeight();
			x = screenWidth-width;
			y = screenHeight-height;
			g.setClip(x, y, width, height);
			g.drawImage(main3, x, y, 0);

			width = softKeyImage.getWidth();
			height = softKeyImage.getHeight()/3;
			x = 0;
			y = screenHeight-height;
			g.setClip(x, y, width, height);
			switch(state) {
			case 2:
			case 5:
				g.drawImage(softKeyImage, x, y-height, 0);
				break;
				default:
					break;
			}
			
			x = screenWidth-width;
			g.setClip(x, y, width, height);
			switch(state) {
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
				g.drawImage(softKeyImage, x, y-2*height, 0);
				break;
			default:
				break;
			
			}
			
		}
	}
	
	final void paintScreen(Graphics g) {
		int i=0;

		switch (state) {
		// main menu
		case 0:
			int width, height,y;
			width = cloudImage.getWidth();
			height = cloudImage.getHeight();
			int cloudStart = screenHeight-height;
			g.setClip(0,0,screenWidth,screenHeight);
			g.drawImage(cloudImage,0,cloudStart,0);
			// A positive slideOffset means a menu step is animating: main2 and the label are
			// revealed by clips that widen as slideOffset shrinks, while main1 moves from main2's
			// left edge toward its right edge.
			if(slideOffset>0) {
				height = main2.getHeight();
				width = main2.getWidth();
				y = cloudStart-((cloudStart-(screenHeight+mainHead2.getHeight())/2+height)/2);
				int mainStart = (screenWidth-width)/2;
				g.setClip(mainStart,y, width-slideOffset+15,height);
				g.drawImage(main2,mainStart,y,0);
				
				
				width = menuStrip.getWidth()/2;
				height = menuStrip.getHeight()/5;
				mainStart = (screenWidth-width)/2;
				y += (main2.getHeight()-height)/2;
				// Kept for pointerPressed, which hit-tests taps against the label row at this
				// height.
				menuY = y;
				if(main2.getWidth()-slideOffset>(main2.getWidth()-width)/2) {
					g.setClip(mainStart,y,main2.getWidth()-slideOffset-(main2.getWidth()-width)/2,height);
					// Drawing the strip (menuIndex-1) rows higher inside a one-row clip shows the
					// current entry's label; menuIndex 3 shows the third row.
					g.drawImage(menuStrip, mainStart, y-(menuIndex-1)*height,0);
				}
				height = main1.getHeight();
				width = main1.getWidth();
				y = y-(height-menuStrip.getHeight()/5)/2;
				mainStart = (screenWidth+main2.getWidth())/2-slideOffset;
				g.setClip(mainStart,y,width,height);
				g.drawImage(main1,mainStart,y,0);
				// This paint-time step works alongside the slideStep decrement in updateState;
				// once slideOffset drops below main1's width it snaps to 0 and the static branch
				// takes over.
				slideOffset-=screenWidth/20;
				if(slideOffset<width) {
					slideOffset=0;
				}
			} else {
				height = main2.getHeight();
				width = main2.getWidth();
				y = cloudStart-((cloudStart-(screenHeight+mainHead2.getHeight())/2+height)/2);
				int mainStart = (screenWidth-width)/2;
				g.drawImage(main2,mainStart,y,0);
				
				
				width = menuStrip.getWidth()/2;
				height = menuStrip.getHeight()/5;
				mainStart = (screenWidth-width)/2;
				y += (main2.getHeight()-height)/2;
				menuY = y;
				g.setClip(mainStart-4,y,width,height);
				g.drawImage(menuStrip, mainStart-4, y-(menuIndex-1)*height,0);
			}
			width = mainHead2.getWidth();
			height = mainHead2.getHeight();
			int mainHeadStart = (screenWidth-width)/2;
			y=(screenHeight-height)/2;
			g.setClip(mainHeadStart,y,width,height);
			g.drawImage(mainHead2,mainHeadStart,y,0);
			
			width = mainHead1.getWidth();
			height = mainHead1.getHeight();
			mainHeadStart = (screenWidth-width)/2;
			y=y/2;
			g.setClip(mainHeadStart,y,width,height);
			g.drawImage(mainHead1,mainHeadStart,y,0);
			
			break;
		// sub screens of the menu
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			width = backImage.getWidth();
			height = backImage.getHeight();
			int startX = (screenWidth-width)/2;
			int startY = (screenHeight-height)/2;
			g.setClip(startX, startY, width, height);
			g.drawImage(backImage, startX, startY, 0);
			
			
			startY = (screenHeight-backImage.getHeight())/2+3*menuItemHeight/2;
			height = menuItemHeight;
			width = menuItemWidth;
			startX = (screenWidth-width)/2;
			g.setClip(startX, startY-5, width, height);
			// Sub screens take their title from the right column of menuStrip at row state-1, so
			// state 2 shows the second row.
			g.drawImage(menuStrip, startX-menuItemWidth, startY-5-(state-1)*height,0);
			
			if(state==6) {
				// Rank, name and score sit in three columns, each a quarter of backImage wide;
				// rank and name are centred, and each score ends flush with the end of the third
				// column.
				int offset = backImage.getWidth()/4;
				i=startY+3*menuItemHeight/2;
				int tempX = (screenWidth-backImage.getWidth()*3/4)/2;
				startX = tempX;
				startY = i+3*font.getHeight()/2;
				g.setClip(0,0,screenWidth,screenHeight);
				g.setFont(font);
				g.setColor(0xff0000);
				for(i=0;i<highScoreNames.length;i++) {
					if(highScoreNames[i].equals("") || highScoreScores[i]==0) {
						break;
					}
					g.drawString(Integer.toString(i+1), startX+(offset-font.stringWidth(Integer.toString(i+1)))/2, startY, 0);
					g.drawString(highScoreNames[i], startX+offset+(offset-font.stringWidth(highScoreNames[i]))/2, startY, 0);
					g.drawString(Integer.toString(highScoreScores[i]),startX+offset+offset+(offset-font.stringWidth(Integer.toString(highScoreScores[i]))), startY, 0);
					startY+=font.getHeight();
					startX = tempX;
				}
			} else if(state == 2) {
				width = arrowImage.getWidth()/2;
				height = arrowImage.getHeight();
				// The row is one arrow frame, a gap of one frame, maxVolume bars, a gap, and the
				// other frame, so the bars end up centred on the screen, which is where
				// pointerPressed looks for them.
				int totalWidth = width*4 + volumeImage.getWidth()*maxVolume;
				startX = (screenWidth-totalWidth)/2;
				startY = (screenHeight-height)/2;
				g.setClip(startX, startY, width, height);
				g.drawImage(arrowImage, startX, startY, 0);
				startX += 2*width;
				startX+=width+volumeImage.getWidth()*maxVolume;
				g.setClip(startX, startY, width, height);
				// Drawing one frame width further left inside the clip shows the right half of
				// arrowImage.
				g.drawImage(arrowImage, startX-width, startY, 0);
				startX-=width+volumeImage.getWidth()*maxVolume;
				startY+=(height-volumeImage.getHeight()/2)/2;
				width = volumeImage.getWidth();
				height = volumeImage.getHeight()/2;
				// Bars below volume draw both halves of volumeImage layered in one clip, and the
				// rest draw only the lower half, so volume 3 of 6 marks the first three bars.
				for(int x = 0;x<volume;x++) {
					g.setClip(startX,startY,width,height);
					g.drawImage(volumeImage, startX, startY-height, 0);
					g.drawImage(volumeImage, startX, startY, 0);
					startX += width;
				}
				for(int x = volume;x<maxVolume;x++) {
					g.setClip(startX,startY,width,height);
					g.drawImage(volumeImage, startX, startY-height, 0);
					startX += width;
				}
			} else if(state==3||state==4) {
				
				// Lines start at Resources.textTop, moved up by scrollOffset, and are clipped to
				// the viewHeight band below it; each line is centred.
				i=Resources.textTop;
				g.setFont(font);
				g.setColor(0xffffff);
				g.setClip(0,i,screenWidth,viewHeight);
				startY = i - scrollOffset;
				for(i=0;i<textLines.size();i++) {
					String str = (String)textLines.elementAt(i);
					startX=(screenWidth-font.stringWidth(str))/2;
					g.drawString(str, startX, startY, 0);
					startY+=font.getHeight();
				}
			} else if(state==5) {
				width = exitImage.getWidth();
				height = exitImage.getHeight();
				startX = (screenWidth-width)/2;
				startY = (screenHeight-height)/2;
				g.setClip(startX, startY, width, height);
				g.drawImage(exitImage, startX, startY, 0);
			}
			break;
		// first logo
		case 21:

			g.setColor(255,255,255);
			g.fillRect(0,0,screenWidth,screenHeight);
			int logoX = (screenWidth-logo1.getWidth())/2, logoY = (screenHeight-logo1.getHeight())/2;
			g.drawImage(logo1,logoX,logoY,0);
			
			for(i = gridCols-1;i>=0;i--) {
				for(int j = gridRows-1;j>=0;j--) {
					// A cell is painted white while its grid value exceeds fadeLevel; the +1 on
					// each size covers gaps left by integer division of the logo size.
					if(grid[j][i]>fadeLevel) {
						g.fillRect(logoX+i*logo1.getWidth()/gridCols,logoY+j*logo1.getHeight()/gridRows,logo1.getWidth()/gridCols+1,logo1.getHeight()/gridRows+1);
					}
				}
			}
			
			break;
		// second logo
		case 22:
			g.setColor(255,255,255);
			g.fillRect(0,0,screenWidth,screenHeight);
			logoX = (screenWidth-logo2.getWidth())/2;
			logoY = (screenHeight-logo2.getHeight())/2;
			g.drawImage(logo2,logoX,logoY,0);

			for(i = gridCols-1;i>=0;i--) {
				for(int j = gridRows-1;j>=0;j--) {
					if(grid[j][i]>fadeLevel) {
						g.fillRect(logoX+i*logo2.getWidth()/gridCols,logoY+j*logo2.getHeight()/gridRows,logo2.getWidth()/gridCols+1,logo2.getHeight()/gridRows+1);
					}
				}
			}
			
			break;
		// loading screen
		case 20:
			// The bar spans four fifths of the screen with round ends of diameter barHeight. With
			// screenWidth 240, timerStart is 24, barWidth 192 and barHeight 12, and at timer 15 of
			// 30 the tiles fill leftward from x = 192*15/30+24 = 120.
			int timerStart = screenWidth/10;
			int barX = timerStart;
			int barY = screenHeight/2;
			int barWidth = screenWidth*4/5;
			int barHeight = screenWidth/20;
			g.setClip(barX, barY, barWidth, barHeight);
			g.setColor(0x00ffff00);
			g.fillRect(barX+barHeight/2,barY,barWidth-2*(barHeight/2),barHeight);
			g.fillArc(barX, barY, 2*(barHeight/2), 2*(barHeight/2), 0, 360);
			g.fillArc(barX+barWidth-2*(barHeight/2), barY, 2*(barHeight/2), 2*(barHeight/2), 0, 360);
			// Keeps the tiles inside the bar, 2 pixels in from top and bottom and clear of the
			// round ends.
			g.setClip(barX+barHeight/2,barY+2,barWidth-barHeight,barHeight-4);
			int x = barWidth*timer/timerLimit+timerStart;
			i = loadingImage.getWidth();
			for(;x>timerStart;x-=i) {
				g.drawImage(loadingImage,x-i,barY-(loadingImage.getHeight()-barHeight)/2,0);
			}
			barY-=(loadingImage.getHeight()-barHeight)/2;
			barY+=loadingImage.getHeight();
			width = loadingImage1.getWidth();
			barX = (screenWidth-width)/2;
			g.setClip(barX,barY,width,loadingImage1.getHeight());
			g.drawImage(loadingImage1,barX,barY,0);
			break;
		default:
			
			break;
		}

	}


	/**
	 * In the menu, -3 and -4 (or keypad 4 and 6) step left and right and -5 (or keypad 5) selects;
	 * pointerPressed reuses these codes for taps.
	 */
	final void handleKey(int keyCode) {
		
	    switch(state) {
		case 0:
			if(keyCode==-7) {
				switch(state) {
				case 3:
				case 4:
				case 5:
					state = 0;
					break;
				default:
					break;
				}
			} else if(keyCode==-6) {
				if(state==5) {
					GameMID.instance.notifyDestroyed();
				}
			} else if(keyCode==-3||keyCode==Canvas.KEY_NUM4) {
				// Stepping left from entry 1 wraps to 5; each step restarts the slide by setting
				// slideOffset to the full width of main2.
				menuIndex--;
				if(menuIndex==0) {
					menuIndex=5;
				}
				if(menuIndex==6) {
					menuIndex--;
				}
				slideOffset = main2.getWidth();
			} else if(keyCode==-4||keyCode==Canvas.KEY_NUM6) {
				menuIndex++;
				if(menuIndex==6) {
					menuIndex=1;
				}
				if(menuIndex==6) {
					menuIndex++;
				}
				slideOffset = main2.getWidth();
			} else if(keyCode==-5||keyCode==Canvas.KEY_NUM5) {
				slideOffset=0;
				// Help and about text is wrapped to wrapWidth when selected and shown from the
				// top.
				if(menuIndex==3) {
					textLines = Utils.wrapText(Strings.helpText,font,wrapWidth," ");
					scrollOffset=0;
				} else if(menuIndex==4) {
					textLines = Utils.wrapText(Strings.aboutText,font,wrapWidth," ");
					scrollOffset=0;
				}
				// Entry 1 starts a game: the loading screen runs with nextState 22, which builds
				// the level, loads its images and finally sets game.state to 11.
				if(menuIndex==1) {
					nextState = 22;
					game.returnState = 11;
					state = 20;
				} else {
					state = menuIndex;
				}
			}
			break;
		case 2:
			if(keyCode==-6) {
				state = 0;
			} else if(keyCode==-3||keyCode==Canvas.KEY_NUM4) {
				// Volume is clamped to 0..maxVolume.
				if((volume = volume - 1)<0) {
					volume = 0;
					return;
				}
			} else if(keyCode==-4||keyCode==Canvas.KEY_NUM6) {
				if((volume = volume + 1)>maxVolume) {
					volume = maxVolume;
					return;
				}
			}
			break;
		case 3:
		case 4:
		case 6:
			if(keyCode==-7) {
				state = 0;
			}
			break;
		case 5:
			if(keyCode==-6) {
				GameMID.instance.notifyDestroyed();
			} else if(keyCode==-7) {
				state = 0;
			}
			break;
		default:
			break;
		}
	    
	}

	/**
	 * Advances the current state by one tick; keyState is a GameCanvas key bit mask, read only
	 * when scrolling text.
	 */
	final void updateState(int keyState) {
		switch(state) {
		case 21:
		case 22:
			
			// At the top of the fade the logo is held by Utils.sleep inside this call, and then
			// fading out starts.
			if(fadeLevel==15) {
				Utils.sleep(1200L);
				fadeIn = false;
			} else if(fadeLevel==0){
				fadeIn = true;
			}
			if(fadeIn) {
				fadeLevel++;
			} else {
				fadeLevel--;
			}
			// When a fade-out ends, the first logo gives way to the second and the loading bar
			// images are loaded; the second logo leads to the loading screen, headed for the menu.
			// Each logo image is released once its screen is done.
			if(fadeLevel==0) {
				switch(state) {
				case 21:
					loadingImage = Utils.loadImage("/loading.png");
					loadingImage1 = Utils.loadImage("/loading1.png");
					state = 22;
					logo1 = null;
					break;
				case 22:
					state = 20;
					nextState = 0;
					logo2 = null;
					break;
				}
			}
		
			break;

		case 20:
			// The break skips timer++, so the next load starts from 0. Heading to the menu resets
			// the selection and drops the level; heading to the game hands over through
			// game.state.
			if(timer==timerLimit) {
				timer = 0;
				
				if(nextState == 0) { 
					menuIndex = 1;
					state = 0;
					if(game.level!=null) {
						game.level = null;
					}
				} else if(nextState==22) {
					game.state = 11;
				}
				break;
			} else if(timer==timerLimit/2+5) {
				if(nextState==0) {
					if(firstRun) {
						Resources.music = new SoundPlayer("/wallScrubGraffiti.mid");
						backImage = Utils.loadImage("/back1.png");
						softKeyImage = Utils.loadImage("/soft.png");
						menuStrip = Utils.loadImage("/menustr.png");
						arrowImage = Utils.loadImage("/arrow.png");
						volumeImage = Utils.loadImage("/volume.png");
						exitImage = Utils.loadImage("/exit.png");
						
						firstRun = false;
						menuItemHeight = menuStrip.getHeight()/5;
						menuItemWidth = menuStrip.getWidth()/2;
						
						cloudImage = Utils.loadImage("/cloud.png");
						main1 = Utils.loadImage("/main1.png");
						main2 = Utils.loadImage("/main2.png");
						main3 = Utils.loadImage("/main3.png");
						mainHead1 = Utils.loadImage("/mainhead1.png");
						mainHead2 = Utils.loadImage("/mainhead2.png");
						
						
					} else {
						exitImage = Utils.loadImage("/exit.png");
					}
				} else if(nextState==22) {
					game.loadImages();
					game.level.loadImages();
				}
			} else if(timer>=timerLimit/2&&timer<=timerLimit/2+3) {
				if(nextState==0&&firstRun) {
					System.out.println("readinggame");
					if(MainCanvas.sharedBoard==null) {
						MainCanvas.sharedBoard = new Board("wallscrub");
					}
					if(game.menuView.timer==game.menuView.timerLimit/2+1) {
						if(MainCanvas.sharedBoard.hasRecords()) {
							for(int i = 0;i<9;i++) {
								bestTimes[0][i] = MainCanvas.sharedBoard.readRecord(i+1);
							}
						} else {
							for(int i = 0;i<9;i++) {
								MainCanvas.sharedBoard.addRecord(bestTimes[0][i]);
							}
							
						}
					}
					
					if(game.menuView.timer==game.menuView.timerLimit/2+2) {
						if(MainCanvas.sharedBoard.recordCount()>10) {
							for(int i = 9;i<18;i++) {
								bestTimes[1][i-9] = MainCanvas.sharedBoard.readRecord(i+1);
							}
						} else {
							for(int i = 9;i<18;i++) {
								MainCanvas.sharedBoard.addRecord(bestTimes[1][i-9]);
							}
							
						}
					}
				}
			} else if(timer==3) {
				if(nextState==0) {
					if(!firstRun) {
						if(game.returnState==11) {
							BubbleField bubbleField = game.level;
							bubbleField.stageSmallImage = null;
							bubbleField.bubblesImage = null;
							bubbleField.foamImage = null;
							bubbleField.arrowHImage = null;
							bubbleField.foam2Image = null;
							bubbleField.bubbleStrImage = null;
							bubbleField.selectImage = null;
							bubbleField.waterImage = null;
							bubbleField.modeImage = null;
							bubbleField.selectBImage = null;
							game.unloadImages();
						} else {
							game.unloadImages();
							for(int i=0;i<5;i++) {
								game.buttonImages[i] = null;
							}
						}
					
					}

				} else if(nextState==22) {
					exitImage = null;
					game.level = new BubbleField();
				}
			}
			timer++;
			break;
		case 0:
			// A slide in either direction moves toward zero by slideStep and is clamped there, so
			// it stops exactly at 0.
			if(slideOffset>0) {
				slideOffset-=slideStep;
				if(slideOffset<0) {
					slideOffset=0;
				}
			} else if(slideOffset<0) {
				slideOffset+=slideStep;
				if(slideOffset>0) {
					slideOffset=0;
				}
			}
			break;
		case 3:
		case 4:
			if((keyState&GameCanvas.UP_PRESSED)!=0) {
				scrollOffset-=scrollStep;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			}
			if((keyState&GameCanvas.DOWN_PRESSED)!=0) {
				scrollOffset += scrollStep;
				// Scrolling is capped at the text height minus viewHeight, or at 0 when the text
				// fits; 20 lines of 12 pixels in a 150-pixel view cap it at 90.
				if(scrollOffset>(textLines.size()*font.getHeight()-viewHeight)) {
					// IF YOU SCROLLED BEYOND THE END HERE
					if((textLines.size()*font.getHeight())>viewHeight) {
						scrollOffset=(textLines.size()*font.getHeight())-viewHeight;
					} else {
						scrollOffset=0;
					}
				}
			}
			break;
		}
		
	}

	/**
	 * Last pointer y during a text drag, or -1 after release.
	 */
	private int dragY = -1;
	protected final void pointerPressed(int x, int y) {

		// USER PRESSED A SPOT, COORDINATES X,Y
		if(state==0) {		
			// The hit row is two label heights tall, starts a quarter of that above menuY, and is
			// a third of menuStrip's width wide, centred. Taps beside it step the menu and taps
			// inside select; a tap exactly on an edge does nothing.
			int width = menuStrip.getWidth()/3;
			int height = menuItemHeight*2;
			int xStart = (screenWidth-width)/2;
			int yStart = menuY-height/4;

			if(((x<xStart)&&(y>(yStart))&&(y<(yStart+height))))  {
				handleKey(-3);
			} else if(((x>xStart+width)&&(y>(yStart))&&(y<(yStart+height)))) {
				handleKey(-4);
			} else if(((x>xStart)&&(x<(xStart+width))&&(y>yStart)&&(y<(yStart+height))))  {
				handleKey(-5);
			}
		} else if(state==2) {
			// These bounds match the bars drawn in paintScreen, and taps beside them in the same
			// band act like the arrow keys.
			int width = volumeImage.getWidth();
			int height = volumeImage.getHeight()/2;
			int totalWidth = volumeImage.getWidth()*maxVolume;
			int startX = (screenWidth-totalWidth)/2;
			int startY = (screenHeight-height)/2;
			if((x>startX)&&(x<startX+totalWidth)&&(y>startY)&&(y<startY+height)) {
				// Tapping a bar sets volume to that bar's 1-based index. A tap 2.5 bar widths in
				// gives volume 3.
				volume = (x-startX)/width+1;
			} else if((x<startX)&&(y>startY)&&(y<startY+height)) {
				handleKey(-3);
			} else if((x>startX+totalWidth)&&(y>startY)&&(y<startY + height)) {
				handleKey(-4);
			}
		} else if(state==3||state==4) {
			dragY = y;
		}
	}

	/**
	 * Moves the text with the finger: dragging up from y 100 to 90 raises scrollOffset by 10,
	 * which is then clamped as in key scrolling.
	 */
	protected final void pointerDragged(int y) {

		if((state==3)||(state==4)) {
			scrollOffset-=(y-dragY);
			dragY = y;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			if(scrollOffset>(textLines.size()*font.getHeight()-viewHeight)) {
				// IF YOU SCROLLED BEYOND THE END HERE
				if((textLines.size()*font.getHeight())>viewHeight) {
					scrollOffset=(textLines.size()*font.getHeight())-viewHeight;
				} else {
					scrollOffset=0;
				}
			}
		}
	}

	protected final void pointerReleased() {
		dragY = -1;
	}

}
