/*
 * Application entry point that builds the main canvas on first start and exposes the running
 * instance statically so other classes can end the application through exitGame.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class GameMidlet extends MIDlet
{
    private MainCanvas canvas;
    public static GameMidlet instance;
     
    public GameMidlet()
    {
        instance = this;
    }
    
    public void startApp()
    {
        // startApp can run again after a pause, so the canvas is built only once.
        if(canvas == null)
        {
            canvas = new MainCanvas(Display.getDisplay(this));
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }
    
    public final void exitGame()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
