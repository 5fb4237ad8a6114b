package unnamed;

/**
 * A rigid body. Units: position pixels * 256; pos, the linear velocity, pixels per step * 2^20;
 * angle 4096 = one radian; speed, the angular velocity, radians per step * 2^28. Every moving body
 * has a mass of 1 and the inertia of a disc of its shape's radius. A static body (not activated)
 * has no inverse mass or inertia.
 */
public final class Body
{
    public int index;
    public Vec2 pos = new Vec2();
    public int speed;
    public int angle;
    public Node props;
    int id;
    // Takes part in contacts.
    boolean active;
    // Moves.
    boolean activated;
    // Gravity acts on it.
    boolean flagged;
    private Vec2 position = new Vec2();
    private Solver rotation = new Solver();
    private Vec2[] vertices;
    private Joint[] joints = new Joint[8];
    int jointCount;

    public Body(final int x, final int y, final Node shape, final boolean dynamic)
    {
        position.set(x << 8, y << 8);
        props = shape;
        activated = flagged = dynamic;
        rotation.k00 = rotation.k11 = 4096;
        vertices = new Vec2[shape.vertices.length];
        for (int i = 0; i < vertices.length; i++)
        {
            vertices[i] = new Vec2();
        }
    }

    public final Node getShape()
    {
        return props;
    }

    public final Vec2 getPosition()
    {
        return position;
    }

    public final int getId()
    {
        return id;
    }

    /**
     * The polygon's vertices in world space. A circle has none.
     */
    public final Vec2[] getVertices()
    {
        for (int i = 0; i < vertices.length; i++)
        {
            transform(props.vertices[i], vertices[i]);
        }
        return vertices;
    }

    /**
     * The contacts of the last step. Slots may be null.
     */
    public final Joint[] getJoints()
    {
        return joints;
    }

    /**
     * k00 = cos, k01 = sin, k10 = -sin, k11 = cos of the angle.
     */
    public final Solver getRotationMatrix()
    {
        return rotation;
    }

    /**
     * Inverse mass * 2^21.
     */
    public final int getRotation()
    {
        return activated ? 1 << 21 : 0;
    }

    /**
     * Inverse moment of inertia (per pixel squared) * 2^13.
     */
    public final int getInvMass()
    {
        return activated ? (2 << 13) / props.getRadiusSquared() : 0;
    }

    /**
     * Turns a local point in anchor units (pixels * 65536) into a world position.
     */
    public final void transform(final Vec2 local, final Vec2 out)
    {
        rotation.rotate(local.x, local.y, out);
        out.set(position.x + (out.x >> 8), position.y + (out.y >> 8));
    }

    public final void addVector(final Vec2 impulse)
    {
        pos.x += (int)((long)impulse.x * getRotation() >> 21);
        pos.y += (int)((long)impulse.y * getRotation() >> 21);
    }

    public final void applyForce(final int angularImpulse)
    {
        speed -= (int)((long)angularImpulse * getInvMass() >> 9);
    }

    public final boolean contains(final Body body)
    {
        return body == this;
    }

    public final void setActive(final boolean active)
    {
        this.active = active;
    }

    public final void setActivated(final boolean activated)
    {
        this.activated = activated;
    }

    public final void setFlagged(final boolean flagged)
    {
        this.flagged = flagged;
    }

    final void integrate()
    {
        position.x += pos.x >> 12;
        position.y += pos.y >> 12;
        angle = AngleMath.normalizeAngle(angle + (speed >> 16));
        final double a = angle / 4096.0;
        rotation.k00 = rotation.k11 = (int)(Math.cos(a) * 4096);
        rotation.k01 = (int)(Math.sin(a) * 4096);
        rotation.k10 = -rotation.k01;
    }

    final void addJoint(final Joint joint)
    {
        if (jointCount == joints.length)
        {
            final Joint[] grown = new Joint[jointCount * 2];
            System.arraycopy(joints, 0, grown, 0, jointCount);
            joints = grown;
        }
        joints[jointCount++] = joint;
    }

    final void dropJoint(final Joint joint)
    {
        for (int i = 0; i < jointCount; i++)
        {
            if (joints[i] == joint)
            {
                joints[i] = null;
            }
        }
    }

    final void clearJoints()
    {
        for (int i = 0; i < jointCount; i++)
        {
            joints[i] = null;
        }
        jointCount = 0;
    }
}
