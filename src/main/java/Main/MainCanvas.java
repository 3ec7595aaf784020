/*
 * Drives the game screen: a thread started in the constructor repeats a frame of clearing,
 * per-state updating, painting and flushing, with a 30 ms sleep each pass. Key callbacks change
 * state, menuIndex and fields of level and menuView. Pointer callbacks mostly turn taps into the
 * negative key codes keyPressed handles, so touch and keys drive one state machine. Opening the
 * in-game menu from play mutes music and stamps stateStartTime. setState later credits the elapsed
 * time to level.lastTickTime and restores the volume. hideNotify and landscape orientation both
 * pause a running level through the same -6 key path.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Runs its own frame loop on a thread. The value of state picks both input handling and drawing: 0
 * and 14 are handled by menuView, 1 is the four-item in-game menu, 11 is the level, and 13 steps
 * menuView.volume between 0 and maxVolume.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
	private Image gameMenuImage;
 
	/**
	 * Two columns of four labels. The right half is drawn whole as plain menu text, and one
	 * quarter row of the left half is drawn over it for the focused item.
	 */
	private Image gameMenuTextImage;
	static Image	numberBarImage2;
	static Image	numberBarImage;
	
	Image[] buttonImages;
	/**
	 * Layout uses this fixed logical size from Config, while getWidth and getHeight give the real
	 * display and serve only the full clear and the orientation check.
	 */
	private int screenWidth = Config.screenWidth;
	private int screenHeight =Config.screenHeight ;
	/** 当前画面状态 */
	 int state;
	/** 焦点位于(菜单)第几项 */
	private int menuIndex = 0;
	TitleCanvas menuView=new TitleCanvas(this);
	private long elapsedTime=-1;
	/**
	 * Stamped when play opens the in-game menu; setState uses the gap to move level.lastTickTime
	 * forward.
	 */
	private long stateStartTime=-1;
	
	/** 离开菜单后返回的画面状态 */
	 int returnState;

	/** 上一帧的时间 */
	private long lastFrameTime;
	BubbleField level;	
	static Board sharedBoard;
	/**
	 * -999 means no touch is active. The page easing in run only acts while touchStartX is
	 * negative, and play-state drags need touchStartY >= 0.
	 */
	private int touchStartX = -999;
	private int touchStartY = -999;
	/**
	 * Set once a play-state drag passes screenWidth/30 horizontally; while set, drags turn the aim
	 * and the release does not shoot.
	 */
	private boolean isDragging = false;
	/**
	 * Summed horizontal movement on the stage row; a release under screenWidth/20 counts as a tap.
	 */
	private int dragDistance;
	private boolean isPaused = false;
	/**
	 * Stops the landscape check in run from pausing again on every frame.
	 */
	private boolean pendingAutoPause = false;
	/** 创建画布并启动运行线程 */
	protected MainCanvas(boolean suppressKeyEvents) {
		
		// false keeps key events flowing to keyPressed alongside getKeyStates polling.
		super(false);
		this.buttonImages = new Image[5];
		this.lastFrameTime = 0;
		this.returnState = 0;
		this.state = 0;
		 setFullScreenMode(true);
		// Images must be loaded before the thread starts, since its first frame may paint them.
		loadImages();
		 menuView.state=21;

		// 创建线程，并运行
		Thread t = new Thread(this);
		// The loop starts at once, so every field above must already be set.
		t.start();
	}
	protected final void keyPressed(int keyCode) {

	
		// Negative codes are the device keys this class maps: -1/-2/-3/-4 are directions, -5 is
		// fire, -6 is the left soft key and -7 the right, as the pointer handlers confirm.
		switch (this.state) {
		 
		case 0:
		 
			menuView.handleKey(keyCode);
			 break;
		case 1:
			switch (keyCode)
			{
				
				// Up wraps from the first item to the fourth (index 3), and down wraps back.
				case -1:
				case  KEY_NUM2:
					if (menuIndex > 0)
						menuIndex--;
					else
						menuIndex = 3;
					  break;
				case -6:
				case -5:
				case KEY_NUM5:
					// Item 3 mutes, puts the level back on its stage picker and leaves without
					// setState, so no menu time is credited.
					if (menuIndex == 3){
						Resources.music.setVolume(0);
						level.state = 1;
						this.state = this.returnState;
			 
					}else if (this.menuIndex == 1) {
						menuView.state = 2;
						this.state = 13;
					}else if (this.menuIndex == 2) {
						menuView.state = 4;
				// Help text is rewrapped to the menu font and width each time and shown from the
				// top.
				menuView.textLines = Utils.wrapText(Strings.helpText,menuView.font,menuView.wrapWidth," ");
						menuView.scrollOffset=0;
						
						 this.state = 14;
					}else if (this.menuIndex == 0) {
					
						// Item 0 restarts the current level before resuming through setState.
						level.startLevel();
						level.state = 3;
						// Multiplies before dividing so small ratios don't truncate to 0; with
						// menuView.volume 3 and maxVolume 6 this gives 50.
						Resources.music.setVolume( 100*menuView.volume/ menuView.maxVolume);
						setState(this.returnState);
					 
					}
					  break;
				case -2:
				case KEY_NUM8:
					if (this.menuIndex < 3) {
						this.menuIndex++;
					} else {
						this.menuIndex = 0;
					}
					break;
				case -7:
					setState(this.returnState);
					  break;
				}
			break;
		case 11:
					 
					
					if(level.state==1){
						switch (keyCode) {
						case -2:
						case KEY_NUM8:
							break;
					
						case -1:
						case KEY_NUM2:
							break;
						case -3:
						case KEY_NUM4:
							// Pages stay within 1..9. Each change offsets dragX by one stageWidth,
							// and run eases dragX back to 0, which animates the slide.
							if (level.menuPage > 1 ){ 
							level.menuPage--; 
							level. dragX -=level. stageWidth; }
							break;
						case -4:
						case KEY_NUM6:
							if  (level.menuPage < 9){
								level.menuPage++; 
								level. dragX +=level. stageWidth;}
							break;
					 
						case -6:
						case -5:
						case KEY_NUM5: 
							level.state = 2;  
							break;
				
						case -7:
							menuView.state = 20;
							menuView.nextState = 0;
							this.state = 0;
							break;
					}
					}
					else if(level.state==2){
						switch (keyCode) {
						case -2:
						case KEY_NUM8: 
						level.scrubType=2;
							break;
					
						case -1:
						case KEY_NUM2:	
							level.scrubType=1;
							break;
						case -3:
						case KEY_NUM4:
							break;
						case -4:
						case KEY_NUM6:
						
							break;
					 
						case -6:
						case -5:
						case KEY_NUM5: 
							// The chosen page becomes the level number before startLevel reads it.
							level.level=level.menuPage;
					
							Resources.music.setVolume( 100*menuView.volume/ menuView.maxVolume);
							level.startLevel();
							level.state = 3;  
							break;
				
						case -7:
							level.state = 1;
							break; 
					}
					}else if(level.state==3){
				   
					switch (keyCode) { 
					case -6:
						// Opens the in-game menu on its first item, muted, with the time stamped
						// for setState.
						this.menuIndex = 0;
						stateStartTime=System.currentTimeMillis();
						Resources.music.setVolume(0);
						this.state = 1;
						break;
					case -5:
					case KEY_NUM5: 
						 level.shoot();
						break;
					// Only after level.won does this mute and go back to the stage picker.
					case -7: 
						// 游戏进行中时右软键无效
						if(level!=null&&level.state==3&&!level.won){
						}else{
							Resources.music.setVolume(0);
							level.state = 1;
				 
						}
						break;
 
					}
					}									
			break;
	 
		case 13:
			// Volume edits here reach the music only when setState or a level start next reads
			// menuView.volume.
			if(keyCode==-6){
				 state=1; 
			
			}else if(keyCode==-4){
			 if(menuView.volume<menuView.maxVolume){
				 menuView.volume++; 
			 }
				 
			}else if (keyCode==-3) {
				if(menuView.volume>0){
					 menuView.volume--; 
				
				 }
			}
		break;
		case 14: 
			if(keyCode==-7){
				 state=1;  
			
			}  
		break;
	 
		}
	 
				
	}
 
 
	
	/**
	 * Always applies 100*volume/maxVolume, e.g. 4 of 6 gives 66 after integer division.
	 */
	private void setState(int newstate ) {
		 state = newstate;
			
		
		 elapsedTime=System.currentTimeMillis()-stateStartTime;
		
		 // Returning to play moves lastTickTime forward by the time since stateStartTime.
		 if(state==11)
		 {
			 level.lastTickTime +=elapsedTime;
		 }
		
			Resources.music.setVolume( 100*menuView.volume/ menuView .maxVolume);

	}
	

	public final void run() {
		Graphics g = getGraphics();
		g.setFont(Resources.font);
		while (true) {

			if (lastFrameTime == 0) {
				lastFrameTime = System.currentTimeMillis();
			} else {
				lastFrameTime = System.currentTimeMillis();
			}
			g.setColor(0);
			g.setClip(0, 0, getWidth(),getHeight());
			g.fillRect(0,0,getWidth(),getHeight());
			g.setClip(0, 0,  screenHeight,screenWidth);
			 
			// 横屏时只显示提示信息
			if (screenHeight > screenWidth && getHeight()<=getWidth()) {
				if (!pendingAutoPause) {
					autoPauseIfPlaying();
				}
				g.setFont(Resources.font);
				g.setColor(0xffffff);
				String s1 = "This game doesn’t support horizontal";
				String s2 = "screen mode, please change to";
				String s3 = " vertical screen mode.";
				// Width and height are swapped because the display is turned. All three lines
				// start at the x that centres the first one.
				int x = (screenHeight - Resources.font.stringWidth(s1)) / 2;
				int y = (screenWidth - Resources.font.getHeight() * 3) / 2;

				g.drawString(s1,x,y,0);
				y += Resources.font.getHeight();
				g.drawString(s2, x, y, 0);
				y += Resources.font.getHeight();
				g.drawString(s3, x, y, 0);
				flushGraphics();
				Utils.sleep(100);
				continue;
			}
			
			// Back in portrait, the auto-pause flag is cleared unless the canvas is still hidden.
			if (pendingAutoPause && !isPaused) {
				clearPendingPause();
			}
			 
			int keyStates = this.getKeyStates();
		 
			if(state==11){
				 if(level.state==3){
					{
						// Aiming waits for startDelayEnd and stops at game over, but level.update
						// still runs every play frame.
						if(!level.gameOver&&level.startDelayEnd<System.currentTimeMillis()){
					
						
					// Left and right step by 2 and stop once outside 21..159, so the angle stays
					// within about 19..161.
					if ((keyStates & LEFT_PRESSED) != 0) {
						if( level.angle>=21)
						level.angle-=2;
					}
					if ((keyStates & RIGHT_PRESSED) != 0) {
						if(level. angle<=159)
						level.angle+=2;
					}	
					// Up moves the angle toward 90 and down away from it, e.g. up turns 100 into
					// 99 and 60 into 62. At exactly 90 neither key changes it.
					if ((keyStates & UP_PRESSED) != 0) {
								
						if( level.angle<=159&&level.angle>90)
							level.angle--;
						if( level.angle>=21&&level.angle<90)
							level.angle+=2;
					}
					 
					if ((keyStates & DOWN_PRESSED) != 0) {
					 
						if( level.angle<=159&&level.angle>90)
							level.angle+=2;
						if( level.angle>=21&&level.angle<90)
							level.angle-=2;
					}	}		
					 level. update(); 
					 } 
							
				}else if(level.state==1){
					// 未触摸时关卡页逐渐回弹到原位
					if(level. dragX !=0&&touchStartX<0){
						if(level. dragX >0){
							// Each frame removes 2 plus a quarter, e.g. 40, 28, 19, then on to 0.
							// The negative branch mirrors this, e.g. -40 becomes -28.
							level. dragX  -= 2+ level. dragX/4;
							if(level. dragX <=0)
								level. dragX =0;
						}else if(level. dragX <0){
							level. dragX  -= -2+ level.  dragX/4;
							if(level. dragX >=0)
								level. dragX =0;
						}
						
					}
				}
			}else if(this.state ==0){
				menuView.updateState(keyStates);
			}else if(this.state ==14){
				menuView. updateState(keyStates);
				 
			}
			g.setClip(0, 0, screenWidth,screenHeight);
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// States 0, 13 and 14 are painted wholly by menuView in the else branch. The rest get
			// the tiled background, then their own content.
			if(this.state !=13&&this.state !=0&&this.state !=14)
			{
			
			try {
				g.setClip(0, 0, screenWidth,screenHeight);
				// 平铺背景图块
				int bx = 0, by = 0, bw = TitleCanvas.gameBlockImage.getWidth();
				int bh = TitleCanvas.gameBlockImage.getHeight();
				// One extra row and column cover the partial tile at the edge, e.g. screenHeight
				// 300 and bh 64 give rows 0..4, the last spanning 256..320.
				for (int y = 0; y <= screenHeight / bh; y++) {
					for (int x = 0; x <= screenWidth /bw; x++) {

						g.drawImage(TitleCanvas.gameBlockImage, bx, by, 0);
						bx = bx + bw;
					}
					bx = 0;
					by = by + bh;
				}
				 
		switch(this.state ) {
			 
				// 打开菜单场景
				case 1: {
					
					// 获取背景图片的宽度和高度
					int w = TitleCanvas.backImage.getWidth();
					int h = TitleCanvas.backImage.getHeight();
					int x = (screenWidth -w) / 2;
					int y = (screenHeight -h) / 2;
					g.setClip(x,y,w,h);
				 
					g.drawImage(TitleCanvas.backImage, x, y, 0);
					w=this.gameMenuImage.getWidth();
					h=this.gameMenuImage.getHeight()/4;
					x = (screenWidth -w) / 2;
					// Drawing at y - menuIndex*h keeps the image at the block's top while the clip
					// exposes only row menuIndex.
					y = (screenHeight -(h<<2)) / 2 +this.menuIndex*h;
					g.setClip(x,y,w,h);
				 
					g.drawImage(this.gameMenuImage,x,y-this.menuIndex*h,0);
					
					w=this.gameMenuTextImage.getWidth()/2;
					h=this.gameMenuTextImage.getHeight() ;
					x = (screenWidth -w) / 2;
					y = (screenHeight -h) / 2 ;
					g.setClip(x,y,w,h);
					 
					// With the clip starting at x, drawing at x-w shows only the right half.
					g.drawImage(this.gameMenuTextImage,x-w,y,0);
					
					w=this.gameMenuTextImage.getWidth()/2;
					h=this.gameMenuTextImage.getHeight()/4 ;
					x = (screenWidth -w) / 2;
					// Rows are measured from the full text height, so the highlight lines up with
					// the plain labels.
					y =(screenHeight -this.gameMenuTextImage.getHeight()) / 2 +this.menuIndex*h;
					g.setClip(x,y,w,h);
					 
					g.drawImage(this.gameMenuTextImage,x,y-this.menuIndex*h,0);
					 
					break;
				}
				 
				// 当前场景是正在运行
				case 11: {
   
					level.paint(g);
				 				
					break;
				}
			}
			
			int x=0,y=0,w=0,h=0;
			if(this.state ==1||this.state ==13||this.state ==14||this.state ==11)
			 {
				// During play the foam image sits at bottom right, just above one soft-key row, in
				// place of the cloud and main3 pictures.
				if(this.state ==11 && level.state==3){
					int sw=level.foam2Image.getWidth(),sh=level.foam2Image.getHeight();
					x = screenWidth -sw ;
					y = screenHeight-sh-menuView.softKeyImage.getHeight()/3;
					 
					g.setClip(x,y,sw,sh);
					g.drawImage(level.foam2Image,x,y,0);	
				}else{
				// 绘制软键栏的云图片
				w = menuView.cloudImage.getWidth();
				h = menuView.cloudImage.getHeight();
				x= 0;
				y = screenHeight - h;
				g. setClip(x,y,w,h);
				g.drawImage(menuView.cloudImage ,x,y,0);
				
				w = menuView.main3.getWidth();
				h = menuView.main3.getHeight();
				x = screenWidth -w ;
				y = screenHeight-h;
				 
				g.setClip(x,y,w,h);
				g.drawImage(menuView.main3,x,y,0);
				}
			}	
			// 绘制软键栏
			w = menuView.softKeyImage.getWidth();
			// softKeyImage holds three equal rows. Drawing at y shows row 0, at y-h row 1 and at
			// y-2h row 2.
			h = menuView.softKeyImage.getHeight()/3;
			x= 0;
			y = screenHeight - h;
			g. setClip(x,y,w,h);
			
			switch(this.state)
			{
			
			
				case 1:		
				case 13:
					g.drawImage(menuView.softKeyImage ,x,y-h,0);
				break;
				case 11:
				
					// 绘制左键Menu图片
					if(
							(level.state==1||
							level.state==2)
							)
					g.drawImage(menuView.softKeyImage ,x,y-h,0);
					else
						g.drawImage(menuView.softKeyImage ,x,y,0);
					break;
			}
			
			// 绘制右键图片
			w = menuView.softKeyImage.getWidth();
			h = menuView.softKeyImage.getHeight()/3;
			x= screenWidth-w;
			y = screenHeight - h;
			g. setClip(x,y,w,h);
			switch(this.state)
			{
				case 1:		
				case 14:
					g.drawImage(menuView.softKeyImage ,x,y-h*2,0);
				
				break;
			
				case 11:
					// The right key picture is hidden while a level is running unwon, matching
					// keyPressed.
					if((level!=null&&level.state==3&&!level.won))
						break;
					g.drawImage(menuView.softKeyImage ,x,y-h*2,0);
					break;
		 
			}
			
}catch(Exception e){
	e.printStackTrace();
}
			}else if(state==13||state==0||state==14)
			{
			 
				menuView .paintBackground(g);
				menuView.paintScreen( g);
				menuView.paintSoftKeys(g); 
				 
			}
				
			// 调用屏幕刷新方法
			this.flushGraphics();
			// Each frame takes about 30 ms plus its drawing time.
			Utils.sleep(30);
			
		  
		}
	}
	
 
	 

	/**加载游戏必需的图片 */
	final void loadImages() { 
		 
		this.gameMenuImage=Utils.loadImage("/gamemenu2.png");
		this.gameMenuTextImage=Utils.loadImage("/gamemenustr.png");
		this.numberBarImage=Utils.loadImage("/numB.png");
		this.numberBarImage2=Utils.loadImage("/numB2.png");
	
	}
	/**
	 * loadImages must run again before state 1 paints or takes a tap, since both read
	 * gameMenuImage or gameMenuTextImage.
	 */
	final void unloadImages() { 
		 
		this.gameMenuImage=null;
		
		this.gameMenuTextImage=null;
		this.numberBarImage=null; 
		numberBarImage2 =null;
		 
		System.gc();
	}
	
	protected final void pointerPressed(int x, int y) {
	 

		// States 0 and 14 hand the tap to menuView. The soft-key zones below are checked in every
		// state.
		if(this.state!=0 && this.state!=14)
		{
			if(this.state ==1) 
			{

				int w=this.gameMenuTextImage.getWidth();
				int h=this.gameMenuTextImage.getHeight()/4;
				 int  px= (screenWidth -w) / 2;
				 int py = (screenHeight -(h<<2)) / 2 ;
				if(x>px&&x<px+w&&y>py&&y<py+(h<<2))
				{
					// Row index over four rows, e.g. h 30 and a tap 70 below py gives row 2. A tap
					// on the focused row acts as fire, and a tap on another row only moves focus.
					int m=(y-py)/h ;
					if(m==this.menuIndex)
					{
						this.keyPressed(-5);
					}
					else if(m>=0&&m<=3)
						this.menuIndex=m;
				}
				
			}else if(this.state ==11) {
				if(this.level.state==3){
					// The start point is kept for pointerDragged and for the tap test in
					// pointerReleased.
					touchStartY = y;
					touchStartX=x;
					
					
					if(!this.level.gameOver	&&!isDragging && touchStartY>level.boardTop&& x<level.boardLeft + level.boardWidth
							&&y<level.boardTop + level.bottomY&& 
							Math.abs(x - touchStartX) < 5
									) {
								if ((x >= level.startX || y <= level.aimLimitY)
										&& x > level.startX
												+ level.cellWidth
										&& y > level.aimLimitY) { 
									 
									 
								}
							
					}
				}else if(level.state==2){
					int w=level. modeImage.getWidth()/2 ;
					int h= level.modeImage.getHeight() ;
					 int  px= (screenWidth -w) / 2;
					 int py = (screenHeight -(h<<1)) / 2 ;
					 
						// The hit area is two rows of modeImage height, centred on screen. A tap
						// on the selected row confirms.
						if(x>px&&x<px+w&&y>py&&y<py+(h<<1))
						{
							// m is 1 or 2, the same values the up and down keys give scrubType.
							byte  m=(byte)((y-py)/h+1)  ;
							if(m==level.scrubType)
							{
								this.keyPressed(-5);
							}
							else 
								level.scrubType=m ; 
						}
				}else if (level.state == 1) {
					// The start x lets pointerDragged move the stage strip by the finger's motion.
					touchStartY = y;
					touchStartX =x;

		         
				}
			}else if (this.state == 13) {
				int w=menuView.volumeImage.getWidth( ) ;
				int h=menuView.volumeImage.getHeight()/2 ;
				  // Six volume cells side by side. A tap sets volume 1..6, e.g. w 20 and a tap at
				  // px+45 gives 3. Taps beside the bar act as left or right.
				  int px= (screenWidth -w*menuView.maxVolume) / 2;
				 int py = (screenHeight -h) / 2 ;
				if(x>px&&x< px+w*menuView.maxVolume&&y>py&&y<py+h)
				{
					menuView.volume=(x-px)/w+1;
				}else if(x<px && y>py&&y<py+h)
				{
					keyPressed(-3);
				}else if(x>px+w*menuView.maxVolume && y>py&&y<py+h)
				{
					keyPressed(-4);
				}
				 
					 
			 
		 } 
			
			 
		}else{
			menuView.pointerPressed(x,y);
		} 
		
		// 左右软键的触摸区域
		if(menuView.softKeyImage!=null)
		{
			// Zones of softKeyImage width at the bottom left and right act as the -6 and -7 keys.
			int tw= menuView.softKeyImage.getWidth(), th ;
		
				th = menuView.softKeyImage.getHeight()/2;
				int j=( screenHeight-th);
				if(x> 0&&x< 0+tw&&y>j&&y<j+th)
				{

					keyPressed(-6);
				}
				int left=( screenWidth-tw);
				if(x> left&&x< left+tw&&y>j&&y<j+th)
				{

					keyPressed(-7);
				}
				 
		 
		}
	}
	protected final void pointerReleased(int x, int y) {
		 if(this.state!=0&&this.state!=14)
			{
			if(this.state ==11) {
				if(this.level.state==3){
					// Shoots when no drag began, x is within 5 pixels of the last recorded x, and
					// the point lies below boardTop and left of the board's right edge. Above
					// aimLimitY any x qualifies; below it, x must lie within
					// startX..startX+cellWidth.
					if (!this.level.gameOver && !isDragging && touchStartY>level.boardTop && x<level.boardLeft + level.boardWidth  && 
							Math.abs(x - touchStartX) < 5
									&& (x >= level.startX || y <= level.aimLimitY)
									&& (x <=level.startX+level.cellWidth  || y<= level.aimLimitY)) {
								keyPressed(  -5);
							}
					// Touch state is reset on every release in play, whether or not it shot.
					isDragging=false;
					touchStartY = -999;
					touchStartX = -999;
					
				}else if (level.state == 1) {
					// Short movement counts as a tap on the stage row. Otherwise a swipe past a
					// third of stageWidth turns the page, e.g. stageWidth 180 and dragX 70 go back
					// a page, leaving dragX at -110 to ease to 0.
					if( dragDistance<screenWidth/20){
						 // mid is a third of the vertical space left after the title strip, one
						 // stage row and the main3 picture. The stage row starts two mids below
						 // the title strip.
						 int mid=(screenHeight-level.selectImage.getHeight()/4-level.stageSmallImage.getHeight()/9-GameMID.canvas.menuView.main3.getHeight() )/3;

							int y1 = level.selectImage.getHeight()/4+mid*2;
						 
							int h = level.stageSmallImage.getHeight() / 9;
							if (y > y1 && y < y1 + h)
								keyPressed(  -5);
						}else if(level. dragX >level. stageWidth/3){
							if (level.menuPage > 1 ){ 
								level.menuPage--; 
								level. dragX -=level. stageWidth; }
						}else if(level. dragX <-level. stageWidth/3){
							if  (level.menuPage < 9){
								level.menuPage++; 
								level. dragX +=level. stageWidth;}
						}	
				 
					touchStartY=-999;
					touchStartX=-999;
					dragDistance=0;
				}
			 
				
			}
			}else
			 menuView.pointerReleased( );
	}
	protected final void pointerDragged(int x, int y) {
		 if(this.state!=0&&this.state!=14)
			{
			if(this.state ==11) { 
				 if(this.level.state==3){
					if (!this.level.gameOver && touchStartY >=0 ) {
						
						// Resetting touchStartX one pixel behind x means a further event at the
						// same x still counts as movement, so holding still keeps turning the aim
						// that way.
						if (isDragging) {
							if (x - touchStartX > 0) {

								if (level.angle <= 159)
									level.angle += 2;
									touchStartX = x-1;
							} else if (touchStartX - x> 0) {

								if (level.angle >= 21)
									level.angle -= 2;
									touchStartX = x+1;
							}
									 
						} else if (Math.abs(x - touchStartX) > screenWidth / 30) {
								isDragging = true;
						}
					}}else if (level.state == 1) {
						
						 
						 int mid=(screenHeight-level.selectImage.getHeight()/4-level.stageSmallImage.getHeight()/9-GameMID.canvas.menuView.main3.getHeight() )/3;

						int y1 = level.selectImage.getHeight()/4+mid*2;
					 
						int h = level.stageSmallImage.getHeight() / 9;
						// Only drags within the stage row move the strip, and dragX follows the
						// finger.
						if (y > y1 && y < y1 + h) {
							level. dragX +=x-touchStartX;
							dragDistance+=Math.abs(x-touchStartX);
							touchStartX=x;
						}
			         
					}
					 
				
			}
			}
		else {

			 // menuView receives only the vertical position.
			 menuView.pointerDragged(y);
			
		 }
	}
 
	protected final void hideNotify( ) {
		System.out.println("pause");
		// The platform calls this when the canvas is hidden. A running level pauses, and
		// showNotify later clears the flags.
		isPaused=true;
		autoPauseIfPlaying();
	
	}

	private void autoPauseIfPlaying() {
		if (state == 11 && level.state == 3 && !level.gameOver) {
			// The -6 key opens the in-game menu muted, just as a player pressing it would.
			keyPressed(-6);
			Resources.music.setVolume(0);
			pendingAutoPause = true;
		}
	}

	protected final void showNotify() {
		System.out.println("resume");
		if (isPaused) {
			clearPendingPause(); 
			isPaused=false;
		}
	}

	private void clearPendingPause() {
		if (pendingAutoPause) {
			pendingAutoPause = false;
		}
	}
}
