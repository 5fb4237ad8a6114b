package unnamed;

/**
 * A rigid body. Units: position pixels * 256; velocity pixels per step * 2^20; angle 4096 = one
 * radian; angularVelocity radians per step * 2^28. Every moving body has a mass of 1 and the
 * inertia of a disc of its shape's radius. A static body (not dynamic) has no inverse mass or
 * inertia.
 */
public final class Body
{
    public int index;
    public Vec2 velocity = new Vec2();
    public int angularVelocity;
    public int angle;
    public Node shape;
    int id;
    // Takes part in contacts.
    boolean active;
    // Moves.
    boolean dynamic;
    // Gravity acts on it.
    boolean gravity;
    private Vec2 position = new Vec2();
    private Solver rotation = new Solver();
    private Vec2[] vertices;
    private Joint[] contacts = new Joint[8];
    int contactCount;

    public Body(final int x, final int y, final Node shape, final boolean dynamic)
    {
        position.set(x << 8, y << 8);
        this.shape = shape;
        this.dynamic = gravity = dynamic;
        rotation.k00 = rotation.k11 = 4096;
        vertices = new Vec2[shape.vertices.length];
        for (int i = 0; i < vertices.length; i++)
        {
            vertices[i] = new Vec2();
        }
    }

    public final Node getShape()
    {
        return shape;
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
            transform(shape.vertices[i], vertices[i]);
        }
        return vertices;
    }

    /**
     * The contacts of the last step. Slots may be null.
     */
    public final Joint[] getContacts()
    {
        return contacts;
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
    public final int getInvMass()
    {
        return dynamic ? 1 << 21 : 0;
    }

    /**
     * Inverse moment of inertia (per pixel squared) * 2^13.
     */
    public final int getInvInertia()
    {
        return dynamic ? (2 << 13) / shape.getRadiusSquared() : 0;
    }

    /**
     * Turns a local point in anchor units (pixels * 65536) into a world position.
     */
    public final void transform(final Vec2 local, final Vec2 out)
    {
        rotation.rotate(local.x, local.y, out);
        out.set(position.x + (out.x >> 8), position.y + (out.y >> 8));
    }

    public final void applyImpulse(final Vec2 impulse)
    {
        velocity.x += (int)((long)impulse.x * getInvMass() >> 21);
        velocity.y += (int)((long)impulse.y * getInvMass() >> 21);
    }

    public final void applyAngularImpulse(final int angularImpulse)
    {
        angularVelocity -= (int)((long)angularImpulse * getInvInertia() >> 9);
    }

    public final boolean contains(final Body body)
    {
        return body == this;
    }

    public final void setActive(final boolean active)
    {
        this.active = active;
    }

    public final void setDynamic(final boolean dynamic)
    {
        this.dynamic = dynamic;
    }

    public final void setGravity(final boolean gravity)
    {
        this.gravity = gravity;
    }

    final void integrate()
    {
        position.x += velocity.x >> 12;
        position.y += velocity.y >> 12;
        angle = AngleMath.normalizeAngle(angle + (angularVelocity >> 16));
        final double a = angle / 4096.0;
        rotation.k00 = rotation.k11 = (int)(Math.cos(a) * 4096);
        rotation.k01 = (int)(Math.sin(a) * 4096);
        rotation.k10 = -rotation.k01;
    }

    final void addContact(final Joint joint)
    {
        if (contactCount == contacts.length)
        {
            final Joint[] grown = new Joint[contactCount * 2];
            System.arraycopy(contacts, 0, grown, 0, contactCount);
            contacts = grown;
        }
        contacts[contactCount++] = joint;
    }

    final void dropContact(final Joint joint)
    {
        for (int i = 0; i < contactCount; i++)
        {
            if (contacts[i] == joint)
            {
                contacts[i] = null;
            }
        }
    }

    final void clearContacts()
    {
        for (int i = 0; i < contactCount; i++)
        {
            contacts[i] = null;
        }
        contactCount = 0;
    }
}
