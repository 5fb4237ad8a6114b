package unnamed;

/**
 * Angles in 12-bit fixed point: 4096 is one radian.
 */
public final class AngleMath
{
    private static final int PI = 12868;
    private static final int TWO_PI = 25736;

    /**
     * Wraps an angle into [0, 2pi).
     */
    public static int normalizeAngle(final int angle)
    {
        final int a = angle % TWO_PI;
        return a < 0 ? a + TWO_PI : a;
    }

    /**
     * a - b wrapped into (-pi, pi].
     */
    public static int angleDifference(final int a, final int b)
    {
        final int d = normalizeAngle(a - b);
        return d > PI ? d - TWO_PI : d;
    }
}
