package unnamed;

/**
 * A joint between bodies. The world updates every constraint once a step, then solves them until
 * all report convergence or an iteration cap is reached.
 */
public interface Constraint
{
    void update(long dt);

    boolean solve(long dt);

    boolean usesBody(Body body);
}
