/*
 * A game canvas that runs a fixed-rate loop on its own thread, stepping the physics world held by
 * Game, spawning bodies and checking the warning and defeat conditions, while paint draws either
 * the camera-shifted play field or an overlay screen chosen by state. Touch input hit-tests bodies
 * in world coordinates and, by shape type, clears chains of touching same-type bodies, charges
 * penalties or triggers effects that remove or release other bodies. keyPressed is the hub for
 * select, pause and quit, and taps on the corner images are routed through it. The score lives in
 * ScoreBoard, whose drawing also retunes the static spawn settings that run reads.
 */
package unnamed;

import com.sensiblemobiles.Templet.GameClock;
import com.sensiblemobiles.Templet.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * instance is set by the constructor so other code can reach the live screen; the class also
 * receives its own commands and overlay events.
 */
public final class GameScreen extends Canvas implements Runnable, CommandListener, smapps.OverlayListener
{

    private Level level;

    /**
     * Screen mode read by paint and input: 0 is live play, 1 draws the expanded overlay, 2 is the
     * short pause transition, 3 shows the game-over image and 4 the win image. For any value other
     * than 5, paint draws the background first.
     */
    private byte state = 0;

    private int screenWidth;

    private int screenHeight;

    private Thread gameThread;

    private smapps.Overlay overlay;

    public static GameScreen instance;

    /**
     * Counts paint calls while state is 2; paint switches to state 1 when it reaches 10.
     */
    private int stateTimer;

    /**
     * Target milliseconds per iteration of run; at 50 that is about 20 iterations a second
     * whenever a step finishes inside the delay.
     */
    private int frameDelay = 50;
    /**
     * Loop flag checked by run; the right soft key clears it, which ends the loop at its next
     * check. It is static, so every instance shares it.
     */
    public static boolean running;
    /**
     * Set by the left soft key; the next select press clears it, returns to state 0 and restarts
     * the clock.
     */
    private boolean pauseRequested;
    /**
     * Stays true until select first starts an idle clock; quitting sets it again.
     */
    private boolean showStartHint = true;
    private Image lifeDownImage;
    private Image levelImage;
    private Image backImage;
    private Image pausedImage;
    private Image mainMenuImage;
    private Image gameOverImage;
    private Image winImage;
    private Image resumeImage;
    private Image backgroundImage;
    private Font font;
    private Command backCommand;
    private SoundPlayer fireSound;
    private SoundPlayer chimeSound;
    private SoundPlayer springSound;

    /**
     * Fixed pool of floating score labels: addScorePopup fills the first null slot, and paint
     * empties a slot once its label's y drops below half of screenWidth. When all slots are full,
     * a new label is dropped.
     */
    private byte maxPopups = 10;
    private TextLabel[] scorePopups = new TextLabel[maxPopups];

    /**
     * Ids gathered by collectChain. chainCount is the index of the last used entry, so -1 means
     * empty and chainCount + 1 is the chain length; the array holds at most 50 ids.
     */
    private static int[] chainedIndexes = new int[50];
    private static int chainCount = -1;
    /**
     * Size of both animation pools, effects and bursts; when a pool is full, a new animation is
     * dropped.
     */
    private int maxSprites = 25;
    private PopAnimation[] effects = new PopAnimation[maxSprites];
    private ScoreBoard scoreBoard;

    private BombAnimation[] bursts = new BombAnimation[maxSprites];

    /**
     * Counts world steps toward the next spawn and is reset to 0 when it reaches spawnInterval.
     */
    private byte frameCounter;
    /**
     * Once set, it stays true until quit, so the game-over and win screens show and save the score
     * again on every repaint.
     */
    private boolean newHighScore;
    private int bestScore;
    /**
     * Counts warning checks that found the warning condition; the fourth one ends the game.
     */
    private byte warningCount;

    private BodySpawner ballSpawner;
    private MenuPanel specialDropper;
    /**
     * Spawn tuning shared with ScoreBoard, which lowers both values as the score rises; the right
     * soft key restores spawnInterval to 25.
     */
    public static byte spawnInterval = 20;
    public static byte spawnRange = 35;

    private GameConditions buttonInput;
    /**
     * Translation applied before drawing the world: the focus body's position negated, plus half
     * the screen, so that body appears centered. Touch tests use the same values to convert
     * between screen points and world points.
     */
    public static int cameraX;
    public static int cameraY;

    public GameScreen()
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        instance = this;

        // Full screen mode is set before reading the size, because enabling it can change the
        // canvas dimensions.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();

        buttonInput = new GameConditions();

        // Only this device gets a BACK command; on other devices paint draws a back image in the
        // bottom-right corner instead.
        if (GameMidlet.isNokiaAsha501())
        {
            backCommand = new Command("BACK", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }
        chimeSound = new SoundPlayer(GameMidlet.midlet);
        chimeSound.load("/sound/chime_up.wav");

        fireSound = new SoundPlayer(GameMidlet.midlet);
        fireSound.load("/sound/smb_bowserfire.wav");

        springSound = new SoundPlayer(GameMidlet.midlet);
        springSound.load("/sound/boing_spring.wav");

        // The overlay is created once the screen size is known; its height then sets where
        // ScoreBoard draws the score.
        overlay = smapps.Overlay.create(GameMidlet.midlet, screenWidth, screenHeight, this, this, GameMidlet.isRFWP);
        scoreBoard = new ScoreBoard(screenWidth, overlay.getHeight());
        // Cached best score that the end screens compare against.
        bestScore = com.sensiblemobiles.Templet.MainMenu.getHighScore();
        load();
    }

    /**
     * Loads the images in order. An exception stops the sequence and leaves every later image
     * null, then is printed.
     */
    private void load()
    {
        try
        {
            System.out.println("inside load");
            lifeDownImage = Image.createImage("/res/game/OpplifeDown.png");
            System.out.println("1");
            levelImage = Image.createImage("/res/game/LEVEL.png");
            System.out.println("2");
            backImage = Image.createImage("/res/game/back.png");
            System.out.println("3");
            pausedImage = Image.createImage("/res/game/paused.png");
            System.out.println("4");
            mainMenuImage = Image.createImage("/res/game/Mainmenu.png");
            System.out.println("5");
            gameOverImage = Image.createImage("/res/game/gameover.png");
            System.out.println("6");
            winImage = Image.createImage("/res/game/win.png");
            System.out.println("7");
            resumeImage = Image.createImage("/res/game/resume.png");
            System.out.println("8");
            backgroundImage = Image.createImage("/res/game/bg.png");
            System.out.println("9");
            // Scaled to the screen size so the centered draw in paint covers the whole canvas.
            backgroundImage = Util.scaleImage(backgroundImage, screenWidth, screenHeight);
            System.out.println("10");
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected final void paint(Graphics g)
    {
        g.setFont(font);
        // Marks the game screen as current; onEvent and commandAction read this value.
        GameMidlet.screen = 2;
        if (state != 5)
        {
            g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (state == 0)
        {
            // Example: a focus body at x 300 on a 240-wide screen gives cameraX = -300 + 120 =
            // -180, so the body is drawn at x 120, the center.
            cameraX = -Game.world.getBody(Level.focusBodyId).getPosition().getX() + (screenWidth / 2);
            cameraY = -Game.world.getBody(Level.focusBodyId).getPosition().getY() + (screenHeight / 2);
            g.translate(cameraX, cameraY);
            level.paint(g); // render the level

            // A pop effect's slot is freed once its frame reads 5.
            for (int i = 0; i < maxSprites; i++)
            {
                if (effects[i] != null)
                {
                    effects[i].paint(g);
                    if (effects[i].getFrame() == 5)
                    {
                        effects[i] = null;
                    }
                }
            }

            // A burst's slot is freed once its frame reads 12.
            for (int i = 0; i < maxSprites; i++)
            {
                if (bursts[i] != null)
                {
                    bursts[i].paint(g);
                    if (bursts[i].getFrame() == 12)
                    {
                        bursts[i] = null;
                    }
                }
            }

            // Undoes the camera shift so the score, labels, hint and overlay are drawn in screen
            // coordinates.
            g.translate(-cameraX, -cameraY);

            scoreBoard.drawScore(g);

            for (int i = 0; i < maxPopups; i++)
            {
                if (scorePopups[i] != null)
                {
                    scorePopups[i].paint(g);
                    // A label is freed as soon as its y is less than half of screenWidth.
                    if (scorePopups[i].y < (screenWidth / 2))
                    {
                        scorePopups[i] = null;
                    }
                }
            }

            if (showStartHint)
            {
                g.setColor(0xffffff);
                g.drawString("Press Ok to Start", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            }

            g.setColor(0xffffff);
            overlay.paint(g, 0, 0);
            // The overlay is collapsed after each play frame; state 1 expands it again.
            overlay.setExpanded(false);

            if (!GameMidlet.isNokiaAsha501())
            {
                g.drawImage(backImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }

            // Pause image at the bottom left; pointerPressed maps a tap on it to the left soft
            // key.
            g.drawImage(pausedImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }

        if (state == 1)
        {
            g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            overlay.setExpanded(true);
            // When paintExpanded returns false, the closed event is sent as if the overlay had
            // been closed.
            if (!overlay.paintExpanded(g))
            {
                onEvent(smapps.Overlay.closedEvent);
            }
            return;
        }
        if (state == 2)
        {
            // Pause transition: the resume image shows only while stateTimer is under 10 and a
            // pause is pending. Each paint in this state adds one, and at 10 the state becomes 1.
            if (stateTimer < 10)
            {
                if (pauseRequested)
                {
                    g.drawImage(resumeImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            else if (stateTimer == 10)
            {
                this.state = 1;

            }
            stateTimer++;
            return;
        }

        if (state == 3)
        {
            overlay.setExpanded(false);
            overlay.paint(g, 0, 0);
            g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (!GameMidlet.is_501)
            {
                g.drawImage(mainMenuImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }

            g.setColor(0xffffff);
            // newHighScore latches once the score beats the cached best, so the message and the
            // save repeat on every repaint of this screen.
            if (bestScore < scoreBoard.score)
            {
                newHighScore = true;
            }
            if (newHighScore)
            {
                g.drawString("your new high score is " + scoreBoard.score, screenWidth / 2, screenHeight / 2 + gameOverImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                com.sensiblemobiles.Templet.MainMenu.saveHighScore(scoreBoard.score);
            }
            return;
        }

        if (state == 4)
        {
            // Same as the game-over screen but with the win image; the text is placed using the
            // game-over image's height.
            overlay.paint(g, 0, 0);
            overlay.setExpanded(false);
            g.drawImage(winImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (!GameMidlet.is_501)
            {
                g.drawImage(mainMenuImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }

            g.setColor(0xffffff);
            if (bestScore < scoreBoard.score)
            {
                newHighScore = true;
            }
            if (newHighScore)
            {
                g.drawString("your new high score is " + scoreBoard.score, screenWidth / 2, screenHeight / 2 + gameOverImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                com.sensiblemobiles.Templet.MainMenu.saveHighScore(scoreBoard.score);
            }
        }
    }

    /**
     * Ends the game when GameConditions reports a loss; run calls this only after a spawn.
     */
    private void checkDefeat()
    {
        if (GameConditions.isLost())
        {
            state = 3;
            fireSound.play(1);
        }
    }

    /**
     * On each warning, every body of shape type 16 is made dynamic and subject to gravity, with a
     * sound per body. The fourth warning resets the count and ends the game.
     */
    private void checkWarning()
    {
        if (GameConditions.isWarning())
        {
            for (byte k = 0; k < Game.world.getBodyCount(); k++)
            {

                if (Game.bodies[k].getShape().getType() == 16)
                {
                    Game.bodies[k].setDynamic(true);
                    Game.bodies[k].setGravity(true);
                    fireSound.play(1);
                }
            }
            warningCount++;
        }
        if (warningCount >= 4)
        {
            warningCount = 0;
            state = 3;
        }
    }

    /**
     * Places a white label in the first free slot, or drops it if all slots are full.
     */
    private void addScorePopup(int x, int y, String text, int color)
    {
        for (int i = 0; i < maxPopups; i++)
        {
            if (scorePopups[i] == null)
            {
                scorePopups[i] = new TextLabel(x, y, text, 0xffffff);
                break;
            }
        }
    }

    /**
     * Starts a burst in the first free slot, or drops it if the pool is full.
     */
    private void addBurst(int x, int y)
    {
        for (int i = 0; i < maxSprites; i++)
        {
            if (bursts[i] == null)
            {
                bursts[i] = new BombAnimation(x, y);
                break;
            }
        }
    }

    /**
     * Each level gets a new spawner and special dropper, replacing any earlier ones.
     */
    public final void setLevel(Level level)
    {
        this.level = level;
        ballSpawner = new BodySpawner();
        specialDropper = new MenuPanel();
    }

    /**
     * Each show starts a new loop thread. run exits when gameThread no longer refers to it, so an
     * older thread stops once the screen is hidden or a newer thread replaces it.
     */
    protected final void showNotify()
    {
        this.gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Clearing the field stops the running loop at its next check without interrupting the thread.
     */
    protected final void hideNotify()
    {
        this.gameThread = null;
    }

    public final void run()
    {
        try
        {
            int spawnDraw;
            // Runs until running is cleared, level becomes null, the screen is hidden (hideNotify
            // or a newer thread from showNotify), or an exception ends the thread.
            while (level != null && running && gameThread == Thread.currentThread())
            {
                long now, elapsed, waitTime;
                now = System.currentTimeMillis();
                // The world steps only while the clock runs and state is 0, but repaint happens
                // whenever the clock runs, so other states still redraw.
                if (GameClock.isRunning())
                {
                    if (level != null && this.state == 0)
                    {

                        Game.world.step();
                        frameCounter++;
                        // Example: with spawnInterval 20 and a 50 ms frame, a spawn happens about
                        // once a second.
                        if (frameCounter >= spawnInterval)
                        {
                            frameCounter = 0;
                            spawnDraw = Util.random(0, spawnRange);
                            // A draw of exactly 6 drops a special instead of spawning a ball.
                            // A smaller spawnRange makes that draw more likely.
                            if (spawnDraw == 6)
                            {
                                specialDropper.dropSpecial();
                            }
                            else
                            {
                                ballSpawner.spawn();
                            }
                            // Warning and defeat are checked only on spawn frames.
                            checkWarning();

                            checkDefeat();
                        }
                    }
                    repaint();
                }
                // Sleeps for whatever is left of frameDelay. A step that takes 70 ms gives -20,
                // which is clamped to 0, so the next iteration starts at once.
                elapsed = System.currentTimeMillis() - now;
                waitTime = frameDelay - elapsed;
                if (waitTime < 0)
                {
                    waitTime = 0;
                }
                Thread.sleep(waitTime);
            }
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
    }

    protected final void keyPressed(final int keyCode)
    {
        // Select starts an idle clock and hides the hint, or otherwise forwards to the clock. If a
        // pause is pending, it also leaves the pause and restarts the clock.
        if (keyCode == -5) // select key
        {
            if (GameClock.isIdle())
            {
                showStartHint = false;
                GameClock.start();
            }
            else
            {
                GameClock.onSelect();
            }
            if (pauseRequested)
            {
                pauseRequested = false;
                state = 0;
                GameClock.start();
            }
        }
        else if (keyCode == -7) // right soft key
        {
            // Quit stops the loop and the clock, and resets the score, spawn tuning, loss and
            // warning flags, the hint and the cached best score so a later game starts fresh. It
            // returns early, so the overlay never sees this key.
            running = false;
            GameClock.stop();
            GameClock.reset();
            GameClock.release();
            state = 0;
            scoreBoard.score = 0;
            spawnInterval = 25;
            BodySpawner.spawnCount = 3;
            MenuPanel.specialLimit = 12;
            GameConditions.lost = false;
            GameConditions.warning = false;
            showStartHint = true;
            newHighScore = false;
            bestScore = com.sensiblemobiles.Templet.MainMenu.getHighScore();
            return;
        }
        else if (keyCode == -1) // up
        {
            // Up and down set the overlay's navigation before the key is passed to it.
            overlay.setNavigation(true, false);
        }
        else if (keyCode == -2) // down
        {
            overlay.setNavigation(false, true);

        }
        else if (keyCode == -6) // left soft key
        {
            // Pause stops the clock and enters state 2; paint then counts stateTimer from 0 toward
            // the switch to state 1.
            GameClock.stop();
            pauseRequested = true;
            stateTimer = 0;
            state = 2;
            repaint();
        }

        else
        {
            overlay.setNavigation(false, false);
        }
        // Every key except quit reaches the overlay and triggers a repaint.
        overlay.keyPressed(keyCode);
        repaint();
    }

    /**
     * Linear search over the used part of chainedIndexes, indexes 0 to chainCount.
     */
    private static boolean isChained(final int idx)
    {
        for (int i = 0; i <= chainCount; i++)
        {
            if (chainedIndexes[i] == idx)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursive flood fill over contacts. It collects the id of this body and of every body
     * reachable through contacts whose two ends share a shape type.
     */
    private void collectChain(final Body body, final int id)
    {
        Body bodyB;
        final Joint[] contacts = body.getContacts();

        // Each id is added once, and recursion skips ids already present, so cycles in the contact
        // graph terminate.
        if (!isChained(id))
        {
            chainedIndexes[++chainCount] = id;
        }

        if (contacts != null)
        {
            for (int k = 0; k < contacts.length; k++)
            {
                if (contacts[k] != null)
                {
                    Body bodyA = contacts[k].getBodyA();
                    bodyB = contacts[k].getBodyB();
                    // Only one end is followed per contact: bodyA if it is another body of the
                    // same type, otherwise bodyB if it is not this body.
                    if (bodyA.getId() != id && bodyA.getShape().getType() == bodyB.getShape().getType())
                    {
                        if (!isChained(bodyA.getId()))
                            collectChain(bodyA, bodyA.getId());
                    }
                    else if (bodyB.getId() != id && bodyA.getShape().getType() == bodyB.getShape().getType())
                    {
                        if (!isChained(bodyB.getId()))
                            collectChain(bodyB, bodyB.getId());
                    }
                }
            }
        }
    }

    // Even-odd test of the point against the body's vertices.
    private static boolean isInsidePolygon(Body body, int y, int x)
    {
        boolean inside = false;
        Vec2[] vertices = body.getVertices();
        int count = vertices.length;
        for (int i = 0, j = count - 1; i < count; j = i++)
        {
            // An edge counts when it straddles the horizontal line at y and the crossing lies to
            // the right of x; an odd number of crossings means inside. Horizontal edges fail the
            // straddle test, so the division never sees a zero denominator, and integer division
            // rounds the crossing point. The parameters take y before x.
            if ((vertices[i].getY() > y) != (vertices[j].getY() > y)
                    && x < (vertices[j].getX() - vertices[i].getX()) * (y - vertices[i].getY()) / (vertices[j].getY() - vertices[i].getY()) + vertices[i].getX())
            {
                inside = !inside;
            }
        }
        return inside;
    }

    // Distance test against the body's circle, shifted by the camera offset.
    private static boolean isInsideCircle(Body body, int y, int x)
    {
        // The center is moved into screen space here, while polygon callers shift the point into
        // world space, so each test compares in one space. Example: radius squared 400 gives
        // radius 20, so a point 20 pixels away still counts.
        int centerX = body.getPosition().getX() + cameraX;
        int centerY = body.getPosition().getY() + cameraY;
        int radius = (int) Math.sqrt(body.getShape().getRadiusSquared());
        return Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)) <= radius;
    }

    public final void pointerPressed(int pointerX, int pointerY)
    {
        // While the hint or a pause is showing, a tap on the screen acts as select and then still
        // reaches the hit test below.
        if (showStartHint || pauseRequested)

        {
            if (pointerX < screenWidth && pointerY < screenHeight)
            {
                keyPressed(-5);
            }
        }

        // The tap reads and changes the world that the game thread steps, so it holds its lock.
        if (state == 0) synchronized (Game.world)
        {

            Body[] buffer;
            Body hitBody = null;
            int count, x, y;

            y = pointerY;
            x = pointerX;

            // The first body hit in world order wins; bodies with more than one vertex are tested
            // as polygons, the rest as circles.
            count = Game.world.getBodyCount();
            buffer = Game.world.getBodies();
            // Hit test for bodies               
            for (int i = 0; i < count; i++)
            {
                if (buffer[i].getVertices().length > 1)
                { // polygon shape 
                    if (isInsidePolygon(buffer[i], y - cameraY, x - cameraX)) // check for polygon
                    {
                        hitBody = buffer[i];
                        break;
                    }
                }
                else
                { // circle shape
                    if (isInsideCircle(buffer[i], y, x)) // check for circle
                    {
                        hitBody = buffer[i];
                        break;
                    }
                }
            }

            // Handle the hit body by its type.
            if (hitBody != null)
            {
                
                // Types up to 9 clear chains; a lone body with no same-type neighbour costs 100
                // instead.
                if (hitBody.getShape().getType() <= 9)
                {

                    int multiplier;
                    // chainCount is -1 on entry because it is reset after every scoring tap.
                    collectChain(hitBody, hitBody.getId());

                    int oldScore = scoreBoard.score;
                    // a chain of at least two linked bodies of the same type scores
                    if (chainCount > 0)
                    {

                        for (int i = 0; i <= chainCount; i++)
                        {
                            int effectX = Game.world.getBody(chainedIndexes[i]).getPosition().getX();
                            int effectY = Game.world.getBody(chainedIndexes[i]).getPosition().getY();
                            for (int j = 0; j < maxSprites; j++)
                            {
                                if (effects[j] == null)
                                {
                                    effects[j] = new PopAnimation(effectX, effectY);
                                    break;
                                }
                            }
                        }

                        for (int i = 0; i <= chainCount; i++)
                        {
                            Game.world.removeBody(Game.world.getBody(chainedIndexes[i]));
                        }


                        // The multiplier is chosen from the score before the chain. A score
                        // exactly on a boundary, such as 10000 or 50000, falls through to the else
                        // branch and gets 1.
                        if (oldScore > 10000 && oldScore < 50000)
                        {
                            multiplier = 2;
                        }

                        else if (oldScore > 50000 && oldScore < 100000)
                        {
                            multiplier = 3;
                        }

                        else if (oldScore > 100000 && oldScore < 150000)
                        {
                            multiplier = 4;
                        }
                        else if (oldScore > 150000 && oldScore < 200000)
                        {
                            multiplier = 5;
                        }
                        else if (oldScore > 200000 && oldScore < 250000)
                        {
                            multiplier = 6;
                        }
                        else if (oldScore > 250000)
                        {
                            multiplier = 7;
                        }
                        else
                        {
                            multiplier = 1;
                        }
                        // Points grow with the square of the chain length: a chain of 3 at score
                        // 20000 gives 100 * 3 * 3 * 2 = 1800, and the label shows the factors as
                        // 300*3*2.
                        scoreBoard.score += (100 * (chainCount + 1)) * (chainCount + 1) * multiplier;

                        addScorePopup(x, y, "" + (100 * (chainCount + 1)) + '*' + (chainCount + 1) + '*' + multiplier, 0xffffff);

                        chimeSound.play(1);

                    }
                    else
                    {
                        scoreBoard.score -= 100;
                        addScorePopup(x, y, "-100", 0xffffff);

                        springSound.play(1);
                    }
                    // The body list is refreshed after removals, and the chain is emptied for the
                    // next tap.
                    Game.refreshBodies();
                    chainCount = -1;
                }
                else if (hitBody.getShape().getType() == 10 || hitBody.getShape().getType() == 11)
                {

                    // Types 10 and 11 only cost points; the body is not removed.
                    scoreBoard.score -= 100;

                    addScorePopup(x, y, "-100", 0xffffff);
                    springSound.play(1);

                }
                else if (hitBody.getShape().getType() == 12)
                {
                    // Type 12 is removed and releases the first type 16 body, making it dynamic
                    // and subject to gravity.
                    Game.world.removeBody(hitBody);
                    for (byte l = 0; l < Game.world.getBodyCount(); l++)
                    {

                        if (Game.bodies[l].getShape().getType() == 16)
                        {
                            Game.bodies[l].setDynamic(true);
                            Game.bodies[l].setGravity(true);
                            fireSound.play(1);
                            break;
                        }
                    }
                    Game.refreshBodies();

                }
                else if (hitBody.getShape().getType() == 13)
                {
                    // Type 13 removes every type 10 or 11 body, with a burst at its position. The
                    // index is decremented after each removal so the same index is checked again.
                    Game.world.removeBody(hitBody);
                    for (byte l = 0; l < Game.world.getBodyCount(); l++)
                    {
                        if (Game.bodies[l].getShape().getType() == 10 || Game.bodies[l].getShape().getType() == 11)
                        {
                            addBurst(Game.bodies[l].getPosition().getX(), Game.bodies[l].getPosition().getY());
                            Game.world.removeBody(Game.bodies[l--]);
                            fireSound.play(1);
                        }
                    }
                    Game.refreshBodies();
                }

                else if (hitBody.getShape().getType() == 14)
                {
                    // Type 14 removes every body of type up to 9 and scores 100 for each; for
                    // example, 7 bodies give 700.
                    int cleared = 0;
                    Game.world.removeBody(hitBody);
                    for (byte l = 0; l < Game.world.getBodyCount(); l++)
                    {

                        if (Game.bodies[l].getShape().getType() <= 9)
                        {

                            Game.world.removeBody(Game.bodies[l--]);
                            cleared++;

                        }
                    }
                    scoreBoard.score += cleared * 100;
                    addScorePopup(pointerX, pointerY, "" + cleared * 100, 0xffffff);
                    chimeSound.play(1);
                    Game.refreshBodies();
                }
            }
        }
        // Corner taps in play, game over or win: the pause-image area maps to the left soft key
        // and the main-menu area maps to the right soft key. Each returns before the overlay sees
        // the tap.
        if (state == 3 || state == 0||state==4)
        {
            if (pointerX > 0 && pointerX < pausedImage.getWidth() && pointerY > screenHeight - pausedImage.getHeight())
            {
                keyPressed(-6);
                return;
            }
            if (pointerX > screenWidth - mainMenuImage.getWidth() && pointerX < screenWidth && pointerY > screenHeight - mainMenuImage.getHeight() && !GameMidlet.is_501)
            {
                keyPressed(-7);
                return;
            }
        }

        // All other taps go to the overlay.
        overlay.pointerPressed(pointerX, pointerY);
    }

    /**
     * While screen is 1, the main menu is showing and receives the overlay event. Otherwise the game
     * screen repaints.
     */
    public final void onEvent(int e)
    {
        if (GameMidlet.screen == 1)
        {
            com.sensiblemobiles.Templet.MainMenu.instance.onEvent(e);
        }
        else
        {
            repaint();
        }
    }

    public final void refresh()
    {
        repaint();
    }

    public final void commandAction(Command c, Displayable d)
    {
        // Reacts only while the game screen is shown (screen 2).
        if (c == backCommand && GameMidlet.isNokiaAsha501() && GameMidlet.screen == 2)
        {
            keyPressed(-7); // simulate RSK press
        }
    }
}
