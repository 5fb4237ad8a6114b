package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sensiblemobiles.Templet.GameMidlet;
import com.sensiblemobiles.Templet.MainMenu;

/**
 * Boots the game in MicroEmulator, headless and in this JVM, and drives it through the host's
 * event queue as a person's keys and taps would.
 */
final class Host
{
    static void boot() throws Exception
    {
        if (GameMidlet.midlet == null)
        {
            final Thread thread = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "com.sensiblemobiles.Templet.GameMidlet"}));
            thread.setDaemon(true);
            thread.start();
        }
        until(() -> MainMenu.instance != null && current() == MainMenu.instance);
    }

    /**
     * Polls for up to ten seconds; true once the condition holds.
     */
    static boolean until(final BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    static Displayable current()
    {
        return display().getCurrent();
    }

    static void key(final int keyCode) throws InterruptedException
    {
        display().keyPressed(keyCode);
        sync();
    }

    static void tap(final int x, final int y) throws InterruptedException
    {
        display().pointerPressed(x, y);
        sync();
    }

    /**
     * Waits until the events queued so far have run.
     */
    static void sync() throws InterruptedException
    {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameMidlet.midlet).callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /**
     * Adds a moving, colliding body of the world's shape at that index, as the spawners do.
     */
    static Body add(final int x, final int y, final int shape)
    {
        final Body body = new Body(x, y, (Node)Game.world.getShapes().getItems().elementAt(shape), true);
        body.setActive(true);
        Game.world.add(body);
        Game.refreshBodies();
        return body;
    }

    static Object field(final Object owner, final String name)
    {
        try
        {
            final java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
        catch (final ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
