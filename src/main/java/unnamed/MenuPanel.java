package unnamed;

import java.util.Vector;

public final class MenuPanel
{
    private Vector items;
    public static byte menuIndex = 12;

    public MenuPanel() {
        this.items = Game.world.getMenu().getItems();
    }

    /**
     * Does nothing without a menu item list. Otherwise it adds one active body built from a menu
     * node, then refreshes.
     */
    final void openMenu() {
        Node root = null;
        if (this.items != null) {
            if (this.items != null) {
                root = (Node)this.items.elementAt(Util.range(11, MenuPanel.menuIndex));
            }
            final Body body = new Body(Util.range(20, 220), Util.range(-100, -50), root, true);
            body.setActive(true);
            Game.world.add(body);
            Game.refresh();
        }
    }
}
