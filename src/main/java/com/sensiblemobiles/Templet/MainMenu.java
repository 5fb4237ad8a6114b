/*
 * A full-screen canvas that draws the title, Play and the stored best score. The centre select key
 * (code -5) or any tap loads the level resource into a new world and hands the display to the
 * shared GameScreen. The best score is kept as decimal text in record 1 of a record store. It is
 * read again on every paint and written through saveHighScore.
 */
package com.sensiblemobiles.Templet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import unnamed.GameScreen;
import unnamed.Level;

/**
 * The title, Play and the best score. Select or a tap starts a game.
 */
public final class MainMenu extends Canvas
{
    /**
     * Set by the constructor so that GameClock.release can put this same menu back on the display.
     */
    public static MainMenu instance;
    private static final String STORE = "highscore";

    public MainMenu()
    {
        instance = this;
        setFullScreenMode(true);
    }

    protected final void paint(final Graphics g)
    {
        // Each paint records that the menu is the current screen.
        GameMidlet.screen = 1;
        g.setColor(0x102040);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString("Ball Chain", getWidth() / 2, getHeight() / 4, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Play", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        // getHighScore opens and closes the record store on every repaint.
        g.drawString("Best " + getHighScore(), getWidth() / 2, getHeight() * 3 / 4, Graphics.HCENTER | Graphics.TOP);
    }

    protected final void keyPressed(final int keyCode)
    {
        // Only key code -5 starts a game; every other key is ignored.
        if (keyCode == -5)
        {
            play();
        }
    }

    protected final void pointerPressed(final int x, final int y)
    {
        // The tap position is not used, so a touch anywhere starts a game.
        play();
    }

    private void play()
    {
        // A new Level is built on each play, so each game starts from the file again; its
        // constructor replaces Game.world.
        final Level level = new Level(getClass().getResourceAsStream("/res/level.bin"));
        // The screen is created only on the first play; later plays reuse GameScreen.instance with
        // the new level.
        if (GameScreen.instance == null)
        {
            new GameScreen();
        }
        GameScreen.instance.setLevel(level);
        GameScreen.running = true;
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameScreen.instance);
    }

    public static int getHighScore()
    {
        try
        {
            final RecordStore store = RecordStore.openRecordStore(STORE, true);
            // An empty store gives 0. Any failure, such as text that will not parse, also gives 0
            // through the catch below.
            final int score = store.getNumRecords() > 0 ? Integer.parseInt(new String(store.getRecord(1))) : 0;
            store.closeRecordStore();
            return score;
        }
        catch (final Exception e)
        {
            return 0;
        }
    }

    public static void saveHighScore(final int score)
    {
        try
        {
            final RecordStore store = RecordStore.openRecordStore(STORE, true);
            final byte[] data = String.valueOf(score).getBytes();
            // Once record 1 exists it is overwritten, so the store keeps a single record.
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (final Exception e)
        {
        }
    }

    /**
     * The event code is ignored; any event just schedules a repaint.
     */
    public final void onEvent(final int e)
    {
        repaint();
    }
}
