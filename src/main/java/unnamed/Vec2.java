/*
 * A mutable integer vector used for positions, velocities, impulses and contact normals. Every
 * operation changes this vector in place, and the scaled and length maths use 64-bit
 * intermediates.
 */
package unnamed;

/**
 * Fixed-point 2D vector. Positions are pixels * 256, so getX and getY give whole pixels. Scale
 * factors in addScaled are 12-bit: 4096 stands for 1.0.
 */
public final class Vec2
{
    public int x;
    public int y;

    public Vec2()
    {
    }

    public Vec2(final Vec2 other)
    {
        set(other);
    }

    public final int getX()
    {
        // The arithmetic shift rounds down, so -1 becomes pixel -1, not 0.
        return x >> 8;
    }

    public final int getY()
    {
        return y >> 8;
    }

    public final void set(final int x, final int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void set(final Vec2 other)
    {
        set(other.x, other.y);
    }

    public final void add(final Vec2 other)
    {
        x += other.x;
        y += other.y;
    }

    public final void subtract(final Vec2 a, final Vec2 b)
    {
        set(a.x - b.x, a.y - b.y);
    }

    public final void addScaled(final Vec2 v, final long s)
    {
        // An int times a long is computed as a long, so the product cannot overflow before the
        // shift; s = 2048 adds half of v.
        x += (int)(v.x * s >> 12);
        y += (int)(v.y * s >> 12);
    }

    public final void scale(final long s)
    {
        // Unlike addScaled there is no shift; s = -1 negates, as World.push uses it.
        x = (int)(x * s);
        y = (int)(y * s);
    }

    /**
     * Scales to length 4096. A zero vector stays zero.
     */
    public final void normalize()
    {
        // The length is truncated; (3, 4) has length 5 and becomes (2457, 3276).
        final long length = (long)Math.sqrt(lengthSq());
        if (length != 0)
        {
            set((int)(((long)x << 12) / length), (int)(((long)y << 12) / length));
        }
    }

    public final long lengthSq()
    {
        return (long)x * x + (long)y * y;
    }

    /**
     * Each component is clamped on its own.
     */
    public final void clampMax(final int max)
    {
        set(Math.min(x, max), Math.min(y, max));
    }

    public final void clampMin(final int min)
    {
        set(Math.max(x, min), Math.max(y, min));
    }
}
