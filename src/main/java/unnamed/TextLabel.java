/*
 * Draws a fixed string in small bold monospace and moves the label up four pixels after each
 * paint, so repeated frames make it rise.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel
{
    private int x;
    public int y;
    private String text;
    private Font font;
    private int color;

    public TextLabel(final int x, final int y, final String text, final int color) {
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.x = x;
        this.y = y;
        this.text = text;
        this.color = color;
    }

    public final void paint(final Graphics graphics) {
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        // An anchor of 0 is taken as top-left.
        graphics.drawString(this.text, this.x, this.y, 0);
        this.y -= 4;
    }

}
