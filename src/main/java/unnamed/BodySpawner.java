package unnamed;

/**
 * Drops a ball of one of the first spawnCount kinds above the container.
 */
public final class BodySpawner
{
    public static int spawnCount = 3;

    final void spawn()
    {
        final Node shape = (Node)Game.world.getShapes().getItems().elementAt(Util.range(0, spawnCount));
        final Body body = new Body(Util.range(20, 220), Util.range(-100, -50), shape, true);
        body.setActive(true);
        Game.world.add(body);
        Game.refresh();
    }
}
