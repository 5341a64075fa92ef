/*
 * Runs the game loop on its own thread, one frame per 50 ms: it delivers queued input, paints and
 * flushes, then carries out any pending screen change. Input callbacks only enqueue, so screens
 * handle input on this thread. A screen is active only when it is both current and requested and
 * reports running. Until then events wait and the loading screen is drawn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import prisabex.PrisaBexMidlet;

public final class Screen extends GameCanvas implements Runnable
{	
	private long lastFrameTime;
	private long elapsedTime;
	private long frameInterval = 50;

	private boolean running = true;
	private boolean paused = false;
	
	private ThreadedScreen currentScreen;	
	private Vector keyEvents = new Vector();
	private Vector pointerEvents = new Vector();
	
	private Graphics graphics = getGraphics();
	
	public static int width;
	public static int height;
	
	private static ThreadedScreen nextScreen;
	private LoadingScreen loadingScreen;
	
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public Screen(PrisaBexMidlet midlet){
		super(false);
		
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		
		// A 176-pixel-wide display shorter than 204 is treated as 208 high.
		if (width == 176 && height < 204) {
			height = 208;
		}
		
		loadingScreen = new LoadingScreen();
		// Current and requested screens differ, so the first loop pass switches to the music prompt and
		// starts its thread.
		nextScreen = new MusicToggleScreen();
		currentScreen = loadingScreen;
		
		new Thread(this).start();
	}
	
	public static void setScreen(ThreadedScreen screen)
	{
		nextScreen = screen;
		LoadingScreen.setProgress(0);
	}
	
	public final void showNotify()
	{
		if (paused) 
		{
			paused = false;
			if (SaveData.isMusicOn()) SaveData.playMusic();
		}
		
		ThreadedScreen screen = currentScreen;
		if (screen != null) {
			screen.onResume();
		}
	}

	public final void hideNotify()
	{
		paused = true;
		if (SaveData.isMusicOn()) {
			try {
				MidiPlayer.stop();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void render(Graphics graphics) 
	{
		Graphics g = getGraphics();
		
		// The parameter is ignored in favour of the canvas buffer that run flushes.
		if(currentScreen != null && nextScreen == currentScreen && currentScreen.running) {
			currentScreen.draw(g);
		}
		else {
			loadingScreen.draw(g);
		}
	}
		
	///////////////////////
	// Event handling  
	///////////////////////
	
	public final void pointerPressed(int x, int y) 
	{
		// Input arriving while paused or stopped is dropped, not queued.
		if (!running || paused) return;
		pointerEvents.addElement(new FrameData(x, y));
	}
	
	private void processPointers()
	{
		if (currentScreen != null && nextScreen == currentScreen && currentScreen.running)
		{
			while(!pointerEvents.isEmpty())
			{
				FrameData evt = (FrameData)pointerEvents.firstElement();
				pointerEvents.removeElement(evt);
				currentScreen.onPointer(evt.x, evt.y);
			}
		}
	}

	public final void keyPressed(int keyCode) 
	{
		if (!running || paused) return;
		// y marks the kind: 0 is a press and 1 is a release, which processKeys routes to onKeyReleased.
		keyEvents.addElement(new Point(keyCode, 0));
	}
	
	public final void keyReleased(int keyCode) 
	{
		if (!running || paused) return;
		keyEvents.addElement(new Point(keyCode, 1));
	}
	
	private void processKeys()
	{
		if(currentScreen != null && nextScreen == currentScreen && currentScreen.running)
		{
			while(!keyEvents.isEmpty())
			{
				Point evt = (Point)keyEvents.firstElement();
				keyEvents.removeElement(evt);
				
				if(evt.y == 0){
					currentScreen.onKeyPressed(evt.x);
				}
				else{
					currentScreen.onKeyReleased();
				}
			}
		}
	}
	
	
	/////////////////////
	// Threading Logic
	////////////////////
	
	private void switchScreen()
	{		
		if (currentScreen == null) return;
		
		// While active, update runs every frame. Otherwise the old screen exits and is
		// dereferenced before the requested one's thread starts.
		if ((nextScreen == currentScreen) && (currentScreen.running)) {
			currentScreen.update();			
		}
		else if (nextScreen != currentScreen) {
			currentScreen.onExit();	
			currentScreen = null;
			System.gc();
			LoadingScreen.setProgress(0);
			currentScreen = nextScreen;
			currentScreen.startThread();
		} 
	}
	
	public final void run() 
	{
		while (running)
		{
			try
			{
				lastFrameTime = System.currentTimeMillis();	
				
				if (!paused) 
				{
					processKeys();
					processPointers();
					render(graphics);
					flushGraphics();
					switchScreen();
				}
				
				elapsedTime = System.currentTimeMillis() - lastFrameTime;
				
				// A 20 ms frame sleeps 30 ms; a frame over budget continues at once.
				if(elapsedTime < frameInterval) {
					try {
						Thread.sleep(frameInterval - elapsedTime);
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
