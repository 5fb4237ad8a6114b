/*
 * Draws a GIF animation centred on a fixed point, advancing one frame on each paint call and
 * drawing nothing for a frame the decoder returns as null. Decoders live in static fields through
 * load, so each GIF resource is read only the first time an animation of that kind is made.
 * Subclasses pass in their own cached decoder.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays an animated GIF once at a point, a frame per paint. The GIF is decoded once.
 */
public class PopAnimation
{
    private static GifDecoder pop;
    private GifDecoder decoder;
    private int x;
    private int y;
    private int frame;

    public PopAnimation(final int x, final int y)
    {
        this(x, y, pop = load(pop, "/res/game/pop.gif"));
    }

    PopAnimation(final int x, final int y, final GifDecoder decoder)
    {
        this.x = x;
        this.y = y;
        this.decoder = decoder;
    }

    /**
     * A decoder that is already loaded comes back unchanged; the caller stores the result back
     * into its static field.
     */
    static GifDecoder load(GifDecoder decoder, final String path)
    {
        if (decoder == null)
        {
            decoder = new GifDecoder();
            decoder.read(new DataInputStream(PopAnimation.class.getResourceAsStream(path)));
        }
        return decoder;
    }

    public final void paint(final Graphics g)
    {
        // frame advances even when no image comes back, so getFrame counts paint calls.
        final Image image = decoder.getFrame(frame++);
        if (image != null)
        {
            g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * The number of frames drawn.
     */
    public final int getFrame()
    {
        return frame;
    }
}
