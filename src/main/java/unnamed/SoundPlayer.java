package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * One WAV sound. Any failure, such as a device with no audio line, is swallowed so the game goes
 * on silently.
 */
public final class SoundPlayer
{
    private MIDlet midlet;
    private Player player;

    public SoundPlayer(final MIDlet midlet)
    {
        this.midlet = midlet;
    }

    public final void load(final String path)
    {
        try
        {
            player = Manager.createPlayer(midlet.getClass().getResourceAsStream(path), "audio/x-wav");
            player.prefetch();
        }
        catch (final Exception e)
        {
        }
    }

    public final void play(final int loops)
    {
        try
        {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loops);
            player.start();
        }
        catch (final Exception e)
        {
        }
    }
}
