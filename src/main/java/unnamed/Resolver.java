package unnamed;

/**
 * Extra solver state a joint may carry. The level loader hands none.
 */
public interface Resolver
{
    Resolver createResolver();

    Resolver copy();
}
