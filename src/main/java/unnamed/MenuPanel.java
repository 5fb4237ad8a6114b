package unnamed;

import java.util.Vector;

public final class MenuPanel
{
    private Vector items;
    public static byte specialLimit = 12;

    public MenuPanel() {
        this.items = Game.world.getShapes().getItems();
    }

    /**
     * Does nothing without a shape list. Otherwise it drops one active body of a special shape,
     * index 11 up to but not including specialLimit, then refreshes.
     */
    final void dropSpecial() {
        Node root = null;
        if (this.items != null) {
            root = (Node)this.items.elementAt(Util.range(11, MenuPanel.specialLimit));
            final Body body = new Body(Util.range(20, 220), Util.range(-100, -50), root, true);
            body.setActive(true);
            Game.world.add(body);
            Game.refresh();
        }
    }
}
