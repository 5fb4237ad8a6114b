/*
 * Holds the running score and draws it centered just below the overlay. Each draw also raises the
 * difficulty by writing the static spawn settings of BodySpawner, GameScreen and MenuPanel for the
 * current score band. Because the tuning is set while drawing, it changes only while the play
 * screen paints.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScoreBoard
{

    public int score;
    private int screenWidth;
    private int screenHeight;

    private Font scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * screenHeight is used as the y of the score text; GameScreen passes the overlay height, so
     * the score sits just under the overlay.
     */
    public ScoreBoard(final int screenWidth, final int screenHeight)
    {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

    }

    public final void drawScore(Graphics g)
    {
        g.setFont(scoreFont);
        g.setColor(0xffffff);
        g.drawString("Score " + score, screenWidth / 2, screenHeight, Graphics.HCENTER | Graphics.TOP);
        // Each band excludes both of its limits, so an exact value such as 5000 or 10000 changes
        // nothing and keeps the last settings. specialLimit and spawnRange change only in some
        // bands and otherwise keep their previous values; the right soft key in GameScreen
        // restores spawnInterval, spawnCount and specialLimit.
        if (score > 5000 && score < 10000)
        {
            BodySpawner.spawnCount = 4;
            GameScreen.spawnInterval = 18;
            GameScreen.spawnRange = 30;
            MenuPanel.specialLimit = 13;
        }
        else if (score > 10000 && score < 50000)
        {
            BodySpawner.spawnCount = 5;
            GameScreen.spawnInterval = 16;
            GameScreen.spawnRange = 25;
        }
        else if (score > 50000 && score < 100000)
        {
            BodySpawner.spawnCount = 6;
            GameScreen.spawnInterval = 14;
            GameScreen.spawnRange = 20;
            MenuPanel.specialLimit = 14;
        }
        else if (score > 100000 && score < 150000)
        {
            BodySpawner.spawnCount = 7;
            GameScreen.spawnInterval = 12;
            GameScreen.spawnRange = 15;
        }
        else if (score > 150000 && score < 200000)
        {
            BodySpawner.spawnCount = 8;
            GameScreen.spawnInterval = 10;
            GameScreen.spawnRange = 10;
        }
        else if (score > 200000 && score < 250000)
        {
            MenuPanel.specialLimit = 15;
            BodySpawner.spawnCount = 9;
            GameScreen.spawnInterval = 10;
        }
        else if (score > 250000)
        {
            BodySpawner.spawnCount = 10;
            GameScreen.spawnInterval = 6;
        }

    }

}
