/*
 * Runs the MIDlet lifecycle around one Screen canvas: the first startApp reads two application
 * properties, loads saved data and shows the canvas, later starts only resume it, pauseApp pauses
 * it and destroyApp saves data. The constructor keeps the instance so the static exit() can reach
 * it.
 */
package prisabex;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GfxUtil;
import unnamed.LoadingScreen;
import unnamed.SaveData;
import unnamed.Screen;

public class PrisaBexMidlet extends MIDlet {
    private Screen gameCanvas;
    private boolean firstStart = true;
    private static PrisaBexMidlet instance;
    
    public static String number;
    public static String content;
    
    public PrisaBexMidlet() {
        instance = this;
        GfxUtil.init(this);
    }
        
    public InputStream getInputStream(String resource) {
		return instance.getClass().getResourceAsStream(resource);
	}

    public void startApp() {
        if (firstStart) {
            //<editor-fold defaultstate="collapsed" desc="READ PARAMETERS">
            number = getAppProperty("SendNo");
            content = getAppProperty("smsCMD");
            //</editor-fold>
            
            //<editor-fold defaultstate="collapsed" desc="LOAD DATA & INIT">
            SaveData.loadRecord();
            
            gameCanvas = new Screen(this);
            Display.getDisplay(this).setCurrent(gameCanvas);
            // The flag is cleared only after the canvas is built, so the resume branch finds
            // gameCanvas already set.
            firstStart = false;
            //</editor-fold>
        } else {
            gameCanvas.showNotify();
        }
    }

    public void pauseApp() {
        // Still null if the app is paused before the first startApp has created the canvas.
        if (gameCanvas != null)
            gameCanvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        SaveData.saveRecord();
    }
    
    public static void exit() {
        // Data is saved through destroyApp before notifyDestroyed ends the MIDlet.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
    
    public void setImageLoadingProcess(int progress) {
        LoadingScreen.setProgress(progress);
    }
}
