package unnamed;

/**
 * A shape: a circle of a radius, or a polygon when it has vertices. It carries the joint factors
 * invMass and stiffness (1 << 24 is full).
 */
public final class Node
{
    public int listIndex = -1;
    public int invMass = 1;
    public long stiffness = 1L << 24;
    private int type;
    private int ballIndex;
    int radius;
    // Local vertices in anchor units (pixels * 65536).
    Vec2[] vertices;

    public Node(final int type, final int ballIndex, final int radius, final Vec2[] vertices)
    {
        this.type = type;
        this.ballIndex = ballIndex;
        this.radius = radius;
        this.vertices = vertices;
    }

    public final int getType()
    {
        return type;
    }

    /**
     * The ball image of the shape, or -1 for none.
     */
    public final int getBallIndex()
    {
        return ballIndex;
    }

    /**
     * In pixels squared; for a polygon its bounding radius.
     */
    public final int getRadiusSquared()
    {
        return radius * radius;
    }
}
