package unnamed;

/**
 * The world in play, and its bodies as GameScreen's loops read them.
 */
public final class Game
{
    public static World world;
    public static Body[] bodies;

    public static void refreshBodies()
    {
        bodies = world.getBodies();
    }

    public static void refresh()
    {
        refreshBodies();
        GameScreen.instance.refresh();
    }
}
