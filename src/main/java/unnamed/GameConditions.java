package unnamed;

/**
 * Watches the pile: a moving body at rest (touching something, slow) whose top is above the
 * container's top edge loses the game; within two ball heights of it, it warns.
 */
public final class GameConditions
{
    public static boolean lost;
    public static boolean warning;
    private static final int TOP_EDGE = 40;
    // One pixel per step, squared.
    private static final long REST_SPEED_SQ = 1L << 40;

    public static boolean isLost()
    {
        return lost = pileTop() < TOP_EDGE;
    }

    public static boolean isWarning()
    {
        return warning = pileTop() < TOP_EDGE + 2 * BallSprites.ballHeight;
    }

    private static int pileTop()
    {
        int top = Integer.MAX_VALUE;
        final Body[] bodies = Game.world.getBodies();
        for (int i = 0; i < Game.world.getBodyCount(); i++)
        {
            final Body body = bodies[i];
            if (body.dynamic && body.contactCount > 0 && body.velocity.lengthSq() < REST_SPEED_SQ)
            {
                top = Math.min(top, body.getPosition().getY() - body.shape.radius);
            }
        }
        return top;
    }
}
