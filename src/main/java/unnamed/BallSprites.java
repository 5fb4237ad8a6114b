/*
 * Keeps ten ball images loaded from resources and draws the one chosen by a body's shape index at
 * that body's position. The constructor also publishes the ball size through static fields for
 * other code to read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BallSprites
{
    private Image[] ballImages;
    public static int ballHeight;
    public static int ballWidth;

    public BallSprites() {
        this.ballImages = new Image[11];
        try {
            for (int i = 1; i <= 10; ++i) {
                this.ballImages[i] = Image.createImage("/res/game/ball_" + i + ".png");
            }
        }
        catch (Exception ex) {}
        // The sizes come from the first image. Balls are drawn centred on the body position.
        BallSprites.ballHeight = this.ballImages[1].getHeight();
        BallSprites.ballWidth = this.ballImages[1].getWidth();
    }

    public final void paintBall(final Graphics graphics, final Body body) {
        // Shape index 0 maps to slot 1, because the constructor fills slots 1 to 10 and leaves
        // slot 0 empty.
        graphics.drawImage(this.ballImages[body.getShape().getBallIndex() + 1], body.getPosition().getX(), body.getPosition().getY(), Graphics.HCENTER | Graphics.VCENTER);
    }


}
