/*
 * Stand-in for the listener interface of the smapps ad-overlay SDK, an outside ad SDK that can't be
 * had here. Only the member the game calls.
 */
package smapps;

public interface OverlayListener
{
    void onEvent(int e);
}
