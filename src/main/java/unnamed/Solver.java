package unnamed;

/**
 * 2x2 matrix with 12-bit fixed-point entries (4096 = 1.0). invert replaces it by its inverse,
 * which solve then applies.
 */
public final class Solver
{
    public int k00;
    public int k01;
    public int k10;
    public int k11;

    public Solver()
    {
    }

    /**
     * Inverts the matrix in place. A zero determinant gives a zero matrix.
     */
    public final void invert()
    {
        final long det = (long)k00 * k11 - (long)k01 * k10;
        if (det == 0)
        {
            k00 = k01 = k10 = k11 = 0;
            return;
        }
        final int a = k00;
        k00 = (int)(((long)k11 << 24) / det);
        k01 = (int)((-(long)k01 << 24) / det);
        k10 = (int)((-(long)k10 << 24) / det);
        k11 = (int)(((long)a << 24) / det);
    }

    public final void solve(final Vec2 in, final Vec2 out)
    {
        rotate(in.x, in.y, out);
    }

    public final void rotate(final int x, final int y, final Vec2 out)
    {
        out.set((int)((long)k00 * x + (long)k01 * y >> 12), (int)((long)k10 * x + (long)k11 * y >> 12));
    }
}
