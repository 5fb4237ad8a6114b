package unnamed;

/**
 * A contact between two bodies found in the last step. The normal (4096 = 1.0) points from
 * bodyA to bodyB; separation is the gap in position units, negative when they overlap.
 */
public final class Joint
{
    Body bodyA;
    Body bodyB;
    Vec2 normal = new Vec2();
    int separation;
    long impulse;

    Joint(final Body bodyA, final Body bodyB, final int normalX, final int normalY, final int separation)
    {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        normal.set(normalX, normalY);
        this.separation = separation;
    }

    public final Body getBodyA()
    {
        return bodyA;
    }

    public final Body getBodyB()
    {
        return bodyB;
    }
}
