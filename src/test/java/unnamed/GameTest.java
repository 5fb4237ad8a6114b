/*
 * Plays full games on the headless host through Host's keys and taps, checking scores, removal of
 * tapped bodies, pause and reset, the game thread, the camera, GIF decoding and the end of a game.
 * The host boots once per class, and before each test play() returns to the menu and presses Play,
 * so each test starts on a fresh game screen with the level's five bodies. Tests read the screen's
 * private fields by reflection, place balls with Host.add and wait with Host.until, since the game
 * runs on its own thread.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sensiblemobiles.Templet.GameClock;
import com.sensiblemobiles.Templet.GameMidlet;
import com.sensiblemobiles.Templet.MainMenu;

/**
 * Plays the game in the headless host: the menu's Play, select, taps, pause and back.
 */
public class GameTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Host.boot();
    }

    /**
     * Back to the main menu, as the right soft key does, and Play.
     */
    @Before
    public void play() throws Exception
    {
        // A test may end anywhere on the game screen; key -7 is pressed and the menu awaited only
        // then, so when the menu already shows this part is skipped.
        if (Host.current() != MainMenu.instance)
        {
            Host.key(-7);
            assertTrue(Host.until(() -> Host.current() == MainMenu.instance));
            // Lets the last game's thread see that the game ended.
            Thread.sleep(100);
        }
        // A tap in the middle of the 240x320 screen presses the menu's Play.
        Host.tap(120, 160);
        assertTrue(Host.until(() -> Host.current() == GameScreen.instance));
    }

    private static void tap(final Body body) throws Exception
    {
        Host.tap(body.getPosition().getX(), body.getPosition().getY());
    }

    private static ScoreBoard board()
    {
        return (ScoreBoard)Host.field(GameScreen.instance, "scoreBoard");
    }

    private static int state()
    {
        // The screen's state byte as these tests see it: 0 during play, 2 right after a pause key
        // or tap, 1 after eleven paints, 3 when the game is over.
        return ((Byte)Host.field(GameScreen.instance, "state")).intValue();
    }

    /**
     * Paints the screen that many times, as the host does on a repaint.
     */
    private static void paint(final int times)
    {
        for (int i = 0; i < times; i++)
        {
            // serviceRepaints waits for the queued repaint, so each pass counts as exactly one
            // paint.
            GameScreen.instance.repaint();
            GameScreen.instance.serviceRepaints();
        }
    }

    private static boolean removed(final Body body)
    {
        // A removed body leaves a null under its id, so a null lookup means the body is gone.
        return Game.world.getBody(body.getId()) == null;
    }

    /**
     * Hexagonal rows of balls from the floor up, eight and seven a row.
     */
    private static void pile(final int rows)
    {
        for (int row = 0; row < rows; row++)
        {
            for (int i = 0; i < 8 - row % 2; i++)
            {
                // Rows alternate eight and seven balls 28 px apart, odd rows shifted 14 px; row r
                // sits at y 282 - r * 97 / 4, so rows 1 and 2 sit at 258 and 234. Since 14² +
                // 24.25² is close to 28², each ball is about 28 px from its neighbours, and shape
                // (row + i) % 3 mixes kinds along and across rows.
                Host.add(22 + 14 * (row % 2) + 28 * i, 282 - row * 97 / 4, (row + i) % 3);
            }
        }
    }

    @Test
    public void playShowsTheLevelAndSelectStartsTheDrops() throws Exception
    {
        // Before Select the clock is idle and the start hint shows; 300 ms later no body beyond
        // the level's five has spawned.
        assertTrue(GameClock.isIdle());
        assertTrue((Boolean)Host.field(GameScreen.instance, "showStartHint"));
        Thread.sleep(300);
        assertEquals(5, Game.world.getBodyCount());
        // Select (-5) starts the drops; the sixth body is the first drop, and its y must grow as
        // it falls.
        Host.key(-5);
        assertTrue(Host.until(() -> Game.world.getBodyCount() > 5));
        final Body dropped = Game.world.getBodies()[5];
        final int y = dropped.getPosition().y;
        assertTrue(Host.until(() -> dropped.getPosition().y > y));
    }

    @Test
    public void pauseResumeAndBackToTheMenuResetTheGame() throws Exception
    {
        // Select starts play and the left soft key (-6) pauses at once, as state 2.
        Host.key(-5);
        Host.key(-6);
        assertEquals(2, state());
        // A ball added while paused must still sit at 100 px after 200 ms, so the world is not
        // stepped.
        final Body ball = Host.add(120, 100, 0);
        Thread.sleep(200);
        assertEquals(100, ball.getPosition().getY());
        // Eleven paints take state 2 to 1; Select then resumes the clock and the ball falls.
        paint(11);
        assertEquals(1, state());
        Host.key(-5);
        assertTrue(GameClock.isRunning());
        assertTrue(Host.until(() -> ball.getPosition().getY() > 100));
        // A tap in the bottom-left corner pauses as well.
        Host.tap(5, 315);
        assertEquals(2, state());
        paint(11);
        assertEquals(1, state());
        // Leaving for the menu must reset score to 0 and spawn count to 3 and idle the clock, and
        // the next Play brings back the five level bodies.
        board().score = 700;
        BodySpawner.spawnCount = 6;
        Host.key(-7);
        assertTrue(Host.until(() -> Host.current() == MainMenu.instance));
        assertEquals(0, board().score);
        assertEquals(3, BodySpawner.spawnCount);
        assertTrue(GameClock.isIdle());
        Thread.sleep(100);
        Host.tap(120, 160);
        assertTrue(Host.until(() -> Host.current() == GameScreen.instance));
        assertEquals(5, Game.world.getBodyCount());
    }

    @Test
    public void hidingAndShowingTheScreenLeavesOneGameThread() throws Exception
    {
        // Hiding the screen behind the menu and showing it again must let the first game thread
        // end within a second, so only the new one runs.
        final Thread first = (Thread)Host.field(GameScreen.instance, "gameThread");
        Display.getDisplay(GameMidlet.midlet).setCurrent(MainMenu.instance);
        assertTrue(Host.until(() -> Host.current() == MainMenu.instance));
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameScreen.instance);
        assertTrue(Host.until(() -> Host.current() == GameScreen.instance));
        first.join(1000);
        assertFalse(first.isAlive());
    }

    @Test
    public void touchingBallsOfOneKindChainAndALoneBallCosts() throws Exception
    {
        GameScreen.spawnInterval = 127;
        Host.key(-5);
        // a and b are 28 px apart on the floor and c sits 14 px across and 24 px up between them,
        // about 28 px from each, so the three touch as one group of shape 0; lone is shape 1 and
        // 72 px from b.
        final Body a = Host.add(100, 282, 0);
        final Body b = Host.add(128, 282, 0);
        final Body c = Host.add(114, 258, 0);
        final Body lone = Host.add(200, 282, 1);
        Thread.sleep(200);
        tap(a);
        // A group of three scores 300 * 3 * 1 = 900, the product the first popup shows, and a pop
        // effect fills slot 2.
        assertEquals(900, board().score);
        assertTrue(removed(a) && removed(b) && removed(c));
        final TextLabel[] popups = (TextLabel[])Host.field(GameScreen.instance, "scorePopups");
        assertEquals("300*3*1", Host.field(popups[0], "text"));
        assertNotNull(((PopAnimation[])Host.field(GameScreen.instance, "effects"))[2]);
        tap(lone);
        // Tapping a ball with no match costs 100, from 900 to 800, and leaves it in place.
        assertEquals(800, board().score);
        assertFalse(removed(lone));
    }

    /**
     * With the floor, the camera's focus, 40 px higher, the camera draws everything 40 px lower
     * and a tap there finds the ball over the floor.
     */
    @Test
    public void aTapFindsTheBallWhereTheCameraDrawsIt() throws Exception
    {
        GameScreen.spawnInterval = 127;
        Host.key(-5);
        // Once the camera follows the lifted focus body, cameraY reads 40, so the tap adds 40 to
        // a's world y.
        Game.world.getBody(Level.focusBodyId).getPosition().y -= 40 << 8;
        final Body a = Host.add(100, 242, 0);
        final Body b = Host.add(128, 242, 0);
        assertTrue(Host.until(() -> GameScreen.cameraY == 40));
        Thread.sleep(200);
        Host.tap(a.getPosition().getX(), a.getPosition().getY() + 40);
        assertTrue(removed(a) && removed(b));
    }

    @Test
    public void specialsCostTriggerBurstAndClear() throws Exception
    {
        GameScreen.spawnInterval = 127;
        Host.key(-5);
        // Shapes 11 to 14 are the specials these tests call rock, trigger, bomb and star; the last
        // three bodies are touching ordinary balls of shapes 0, 1 and 2.
        final Body rock = Host.add(30, 282, 11);
        final Body otherRock = Host.add(60, 282, 11);
        final Body trigger = Host.add(90, 282, 12);
        final Body bomb = Host.add(120, 282, 13);
        final Body star = Host.add(150, 282, 14);
        Host.add(180, 282, 0);
        Host.add(210, 282, 1);
        Host.add(195, 258, 2);
        Thread.sleep(200);
        tap(rock);
        // A rock costs 100 from a score of 0 and stays.
        assertEquals(-100, board().score);
        assertFalse(removed(rock));
        tap(trigger);
        assertTrue(removed(trigger));
        // The trigger makes body 3 dynamic with gravity and leaves body 4 static.
        assertTrue(Game.world.getBody(3).dynamic && Game.world.getBody(3).gravity);
        assertFalse(Game.world.getBody(4).dynamic);
        tap(bomb);
        // The bomb removes itself and both rocks, which lie 90 px and 60 px away, and records a
        // burst in slot 1.
        assertTrue(removed(bomb) && removed(rock) && removed(otherRock));
        assertNotNull(((BombAnimation[])Host.field(GameScreen.instance, "bursts"))[1]);
        tap(star);
        assertTrue(removed(star));
        // After the star the score is 200 and no body of shape type 9 or below remains, so the
        // ordinary balls are cleared.
        assertEquals(200, board().score);
        for (int i = 0; i < Game.world.getBodyCount(); i++)
        {
            assertTrue(Game.world.getBodies()[i].getShape().getType() > 9);
        }
    }

    /**
     * Reads a GIF written as hex bytes, spaces between its fields.
     */
    private static int read(final GifDecoder decoder, final String fields)
    {
        // Spaces are stripped and each two hex digits become one byte, so "ff00" gives 0xff then
        // 0x00; the return value is the decoder's status, 0 for a good read here.
        final String hex = fields.replace(" ", "");
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return decoder.read(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    private static int[] pixels(final GifDecoder decoder)
    {
        final int[] argb = new int[2];
        // Reads both pixels of the first frame's single row as ARGB, with a scan length of 2.
        decoder.getFrame(0).getRGB(argb, 0, 2, 0, 0, 2, 1);
        return argb;
    }

    /**
     * 2x1 GIFs with a red and blue global table: one all red, one with a single blue pixel at the
     * left over the blank canvas; then one cut short in its table, and one transparent with no
     * table at all.
     */
    @Test
    public void aGifDecodesAloneAfterAnotherAndABrokenOneGivesStatus1() throws Exception
    {
        final String head = "474946383961 0200 0100 80 00 00 ff0000 0000ff 21f904 00 0000 00 00";
        final String blueLeft = head + " 2c 0000 0000 0100 0100 00 02 02 4c01 00 3b";
        final GifDecoder fresh = new GifDecoder();
        assertEquals(0, read(fresh, blueLeft));
        final GifDecoder reused = new GifDecoder();
        // The reused decoder first reads a full-size frame; after it reads blueLeft its pixels
        // must match the fresh decoder's, so nothing of the earlier frame shows through.
        assertEquals(0, read(reused, head + " 2c 0000 0000 0200 0100 00 02 02 040a 00 3b"));
        assertEquals(0, read(reused, blueLeft));
        assertArrayEquals(pixels(fresh), pixels(reused));
        assertEquals(1, read(new GifDecoder(), "474946383961 0200 0100 80 00 00 ff00"));
        assertEquals(1, read(new GifDecoder(), "474946383961 0200 0100 00 00 00 21f904 01 0000 00 00 2c 0000 0000 0200 0100 00 02 02 040a 00 3b"));
    }

    @Test
    public void aPileNearTheTopActivatesTheBonusBodiesAndEndsOnTheFourthCheck() throws Exception
    {
        Host.key(-5);
        // Starting 1000 above the stored high score means the end of this game must save the score
        // as the new high score.
        final int best = MainMenu.getHighScore() + 1000;
        board().score = best;
        // Nine rows reach near the top: first the bonus bodies 3 and 4 turn dynamic while state
        // stays 0, then the game ends as state 3.
        pile(9);
        assertTrue(Host.until(() -> Game.world.getBody(3).dynamic && Game.world.getBody(4).dynamic));
        assertTrue(state() == 0);
        assertTrue(Host.until(() -> state() == 3));
        assertTrue(Host.until(() -> MainMenu.getHighScore() == best));
        // On the end screen a tap at the bottom right returns to the menu.
        Host.tap(230, 315);
        assertTrue(Host.until(() -> Host.current() == MainMenu.instance));
    }

    @Test
    public void aPileAtTheTopEndsTheGameAtTheNextCheck() throws Exception
    {
        Host.key(-5);
        // Eleven rows reach the top: for 300 ms the game screen stays, then the game ends with
        // GameConditions.lost set.
        pile(11);
        Thread.sleep(300);
        assertSame(GameScreen.instance, Host.current());
        assertTrue(Host.until(() -> state() == 3));
        assertTrue(GameConditions.lost);
    }
}
