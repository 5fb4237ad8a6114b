/*
 * Stand-in for the smapps ad overlay, an outside banner and full-screen ad SDK that can't be had
 * here. It draws a plain banner and a plain full-screen panel and shows no ads; only the members
 * the game calls.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Overlay
{
    public static final int closedEvent = 1;
    private static final int BANNER_HEIGHT = 20;
    private int width;
    private int height;

    private Overlay(final int width, final int height)
    {
        this.width = width;
        this.height = height;
    }

    public static Overlay create(final MIDlet midlet, final int width, final int height, final Canvas canvas, final OverlayListener listener, final boolean flag)
    {
        return new Overlay(width, height);
    }

    public final int getHeight()
    {
        return BANNER_HEIGHT;
    }

    public final void paint(final Graphics g, final int x, final int y)
    {
        g.setColor(0x404040);
        g.fillRect(x, y, width, BANNER_HEIGHT);
    }

    public final void setExpanded(final boolean expanded)
    {
    }

    public final boolean paintExpanded(final Graphics g)
    {
        g.setColor(0x404040);
        g.fillRect(0, 0, width, height);
        return true;
    }

    public final void setNavigation(final boolean up, final boolean down)
    {
    }

    public final void keyPressed(final int keyCode)
    {
    }

    public final void pointerPressed(final int x, final int y)
    {
    }
}
