package com.sensiblemobiles.Templet;

import javax.microedition.lcdui.Display;

/**
 * Whether the game runs: idle until the first select, then running or stopped (paused).
 */
public final class GameClock
{
    private static final int IDLE = 0;
    private static final int RUNNING = 1;
    private static final int STOPPED = 2;
    private static int state = IDLE;

    public static boolean isIdle()
    {
        return state == IDLE;
    }

    public static boolean isRunning()
    {
        return state == RUNNING;
    }

    public static void start()
    {
        state = RUNNING;
    }

    public static void stop()
    {
        state = STOPPED;
    }

    public static void reset()
    {
        state = IDLE;
    }

    /**
     * Resumes a stopped clock.
     */
    public static void onSelect()
    {
        if (state == STOPPED)
        {
            state = RUNNING;
        }
    }

    /**
     * Gives the display back to the main menu.
     */
    public static void release()
    {
        Display.getDisplay(GameMidlet.midlet).setCurrent(MainMenu.instance);
    }
}
