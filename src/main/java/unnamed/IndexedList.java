/*
 * Keeps an ordered node list in which each node records its own position in listIndex. A node
 * whose index is not negative counts as already listed and is not added again.
 */
package unnamed;

import java.util.Vector;

public final class IndexedList
{
    private Vector items;

    public IndexedList() {
        this.items = new Vector();
    }

    /**
     * The copy shares the same node objects and leaves their listIndex values unchanged.
     */
    public IndexedList(final IndexedList list) {
        this.items = new Vector();
        for (int i = 0; i < list.items.size(); ++i) {
            this.items.addElement(list.items.elementAt(i));
        }
    }

    public final void add(final Node node) {
        if (node.listIndex >= 0) {
            return;
        }
        node.listIndex = this.items.size();
        this.items.addElement(node);
    }

    public final void addAll(final Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            final Node node = (Node)vector.elementAt(i);
            if (node.listIndex < 0) {
                node.listIndex = this.items.size();
                this.items.addElement(node);
            }
        }
    }

    public final Vector getItems() {
        return this.items;
    }

}
