package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sensiblemobiles.Templet.GameMidlet;
import com.sensiblemobiles.Templet.MainMenu;

/**
 * On the Asha 501 the game screen is left by its BACK command. Runs in a JVM of its own, since
 * the game screen reads the platform once, when it is made.
 */
public class AshaTest
{
    @Test
    public void backCommandReturnsToTheMenu() throws Exception
    {
        Host.boot();
        System.setProperty("microedition.platform", "NokiaAsha501/14.0.4/java_runtime_version=Nokia_Asha_1_0");
        Host.tap(120, 160);
        assertTrue(Host.until(() -> Host.current() == GameScreen.instance && GameMidlet.screen == 2));
        final Command back = (Command)Host.field(GameScreen.instance, "backCommand");
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(back, GameScreen.instance);
        assertTrue(Host.until(() -> Host.current() == MainMenu.instance));
    }
}
