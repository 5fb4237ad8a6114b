package com.sensiblemobiles.Templet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the device starts. screen is 1 while the main menu shows and 2 while the game screen
 * shows.
 */
public final class GameMidlet extends MIDlet
{
    public static GameMidlet midlet;
    public static int screen;
    public static boolean isRFWP;
    public static boolean is_501;

    public GameMidlet()
    {
        midlet = this;
        is_501 = isNokiaAsha501();
    }

    public static boolean isNokiaAsha501()
    {
        final String platform = System.getProperty("microedition.platform");
        return platform != null && platform.indexOf("Asha501") >= 0;
    }

    protected final void startApp()
    {
        Display.getDisplay(this).setCurrent(new MainMenu());
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(final boolean unconditional)
    {
    }
}
