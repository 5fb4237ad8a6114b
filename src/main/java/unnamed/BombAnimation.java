package unnamed;

/**
 * The burst shown where a bomb removes a rock.
 */
public final class BombAnimation extends PopAnimation
{
    private static GifDecoder burst;

    public BombAnimation(final int x, final int y)
    {
        super(x, y, burst = load(burst, "/res/game/burst.gif"));
    }
}
