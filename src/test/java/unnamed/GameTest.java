package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sensiblemobiles.Templet.MainMenu;

public class GameTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Host.boot();
    }

    @Test
    public void startShowsMenuAndPlayWaitsForSelect() throws Exception
    {
        assertSame(MainMenu.instance, Host.current());
        Host.tap(120, 160);
        assertTrue(Host.until(() -> Host.current() == GameScreen.instance));
        assertEquals(5, Game.world.getBodyCount());
    }
}
