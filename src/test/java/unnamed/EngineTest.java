/*
 * Checks the fixed-point physics world directly, without driving the game's screens: balls dropped
 * onto the stored level settle without overlapping, and a hand-built level exercises a spring
 * joint, a locked and a rigid pin joint, and body removal. Each test fills Game.world by
 * constructing a Level, advances it with step() and reads positions and velocities, where 256
 * units make one pixel. The world is shared by all tests, and loading a level again is what resets
 * it between them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest
{
    /**
     * Host.boot starts the game only if no MIDlet is running yet, so other test classes in the
     * same JVM share one host.
     */
    @BeforeClass
    public static void boot() throws Exception
    {
        Host.boot();
    }

    /**
     * True when any non-null contact slot of body is a joint whose either end is other; null slots
     * in the contact array are skipped.
     */
    private static boolean names(final Body body, final Body other)
    {
        for (int i = 0; i < body.getContacts().length; i++)
        {
            final Joint joint = body.getContacts()[i];
            if (joint != null && (joint.getBodyA() == other || joint.getBodyB() == other))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void droppedBallsComeToRestTouchingWithoutSinking() throws Exception
    {
        // Loads the packed level resource into Game.world; its first five bodies are the level's
        // own, and the checks below skip them.
        new Level(getClass().getResourceAsStream("/res/level.bin"));
        for (int i = 0; i < 40; i++)
        {
            // Forty balls in seven columns 30 px apart, starting above the screen: ball i goes to
            // x 30 + (i % 7) * 30 and y -100 + (i / 7) * 30 with shape i % 3, so ball 8 starts at
            // (60, -70) with shape 2.
            Host.add(30 + i % 7 * 30, -100 + i / 7 * 30, i % 3);
        }
        for (int i = 0; i < 600; i++)
        {
            Game.world.step();
        }
        // Snapshots x and y of every body after 600 steps, two ints per body in index order, to
        // measure drift over the next 20 steps.
        final int[] before = new int[Game.world.getBodyCount() * 2];
        for (int i = 0; i < Game.world.getBodyCount(); i++)
        {
            before[2 * i] = Game.world.getBodies()[i].getPosition().x;
            before[2 * i + 1] = Game.world.getBodies()[i].getPosition().y;
        }
        for (int i = 0; i < 20; i++)
        {
            Game.world.step();
        }
        for (int i = 5; i < Game.world.getBodyCount(); i++)
        {
            final Body a = Game.world.getBodies()[i];
            // Drift under 128 units, half a pixel, counts as at rest.
            assertTrue("moves at rest", Math.abs(a.getPosition().x - before[2 * i]) < 128 && Math.abs(a.getPosition().y - before[2 * i + 1]) < 128);
            // The y limit works out to 296 - 14 + 1 = 283 px.
            assertTrue("above the floor", a.getPosition().getY() <= 296 - 14 + 1);
            for (int j = i + 1; j < Game.world.getBodyCount(); j++)
            {
                final Body b = Game.world.getBodies()[j];
                // Dividing the fixed-point gap by 256 gives pixels; no pair may come within 27 px,
                // and a pair under 28.5 px apart counts as touching, so each must list the other
                // among its contacts.
                final double distance = Math.hypot(a.getPosition().x - b.getPosition().x, a.getPosition().y - b.getPosition().y) / 256;
                assertTrue("overlap " + distance, distance > 27);
                if (distance < 28.5)
                {
                    assertTrue(names(a, b) && names(b, a));
                }
            }
        }
    }

    /**
     * A version-1793 level: a static pivot, a bob hung 50 px to its right on a SpringJoint, and a
     * free body whose spin a locked PinJoint drives toward 20000. Each joint carries the extra
     * short that skip passes over; the focus byte after them must read 1.
     */
    private static void loadJoints() throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1793);
        out.write(new byte[] {1, 0, 0, 0, 10, 0, 3});
        out.write(new byte[] {0, 0, 120, 0, 100, 0, 0, 0, (byte)170, 0, 100, 1, 0, 1, 44, 0, 0, 1, 2});
        out.write(new byte[] {1, 0, 0, 0, 0, 0, 1, (byte)0xff, (byte)0xce, 0, 0, 0, 0x7f, 0x7f});
        out.write(new byte[] {0, 2, 0x4e, 0x20, 0, 0, 0x75, 0x30, 1, 0x7f, 0x7f, 1});
        // Constructing the Level fills Game.world from the stream, so each call gives the tests
        // bodies 0, 1 and 2 in this layout again.
        new Level(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void springJointSwingsAPendulumHeldAtItsAnchors() throws Exception
    {
        loadJoints();
        assertEquals(1, Level.focusBodyId);
        final Body pivot = Game.world.getBody(0);
        final Body bob = Game.world.getBody(1);
        final Vec2 hook = new Vec2();
        // The bob's anchor in its own frame; transform maps it to world coordinates each step, and
        // it may stray no more than 128 units from the pivot's position.
        hook.set(-50 << 16, 0);
        final Vec2 end = new Vec2();
        // Starts at the bob's x of 170 px; over 2000 steps its least x must fall below 80 px, so
        // the bob must swing rather than only hang.
        int lowestX = 170;
        for (int i = 0; i < 2000; i++)
        {
            Game.world.step();
            bob.transform(hook, end);
            assertTrue("anchors apart at step " + i, Math.abs(end.x - pivot.getPosition().x) < 128 && Math.abs(end.y - pivot.getPosition().y) < 128);
            lowestX = Math.min(lowestX, bob.getPosition().getX());
        }
        assertTrue(lowestX < 80);
    }

    @Test
    public void lockedPinJointDrivesSpinToTarget() throws Exception
    {
        loadJoints();
        final Body spinner = Game.world.getBody(2);
        // Starts the spin at 1048576, far above the target: after 50 steps it must lie between the
        // two, and after 150 it must be exactly 20000.
        spinner.angularVelocity = 1 << 20;
        for (int i = 0; i < 50; i++)
        {
            Game.world.step();
        }
        assertTrue(spinner.angularVelocity < 1 << 20 && spinner.angularVelocity > 20000);
        for (int i = 0; i < 100; i++)
        {
            Game.world.step();
        }
        assertEquals(20000, spinner.angularVelocity);
        // Alone, the lock moves a spin 20000 below its target as far in one step as one 20000
        // above.
        final int[] moved = new int[2];
        // Pass 0 starts the spin at 0 and pass 1 at 40000, each 20000 from the target; the bob is
        // removed first, and moved holds the change of one step, which must agree within 2.
        for (int i = 0; i < 2; i++)
        {
            loadJoints();
            Game.world.removeBody(Game.world.getBody(1));
            Game.world.getBody(2).angularVelocity = 40000 * i;
            Game.world.step();
            moved[i] = Math.abs(Game.world.getBody(2).angularVelocity - 40000 * i);
        }
        assertEquals(moved[1], moved[0], 2);
    }

    /**
     * A rigid pin (flags 6) drives its body's velocity toward the offset (300, 0) turned as the
     * body turns its own points: here a quarter turn.
     */
    @Test
    public void rigidPinJointTurnsItsAnchorWithTheBody() throws Exception
    {
        loadJoints();
        final Body body = Host.add(400, 0, 0);
        body.angle = 6434;
        body.integrate();
        final Vector bodies = new Vector();
        bodies.addElement(body);
        // Reads the pin from raw bytes against a one-body list, then runs one update and one solve
        // with an argument of 1 before the velocity is checked.
        final PinJoint pin = PinJoint.read(new DataReader(new ByteArrayInputStream(new byte[] {7, 1, 0, 1, 44, 0, 0, 0x75, 0x30, 6, 0, 0})), bodies, null);
        pin.update(1);
        pin.solve(1);
        final Vec2 local = new Vec2();
        local.set(300 << 8, 0);
        final Vec2 end = new Vec2();
        body.transform(local, end);
        // After a quarter turn the offset's x becomes a y offset, so the transformed anchor's y
        // offset from the body's position must match the body's y velocity within 2 units.
        assertEquals(end.y - body.getPosition().y, body.velocity.y, 2);
    }

    @Test
    public void removeBodyTakesItsConstraintsAndContacts() throws Exception
    {
        loadJoints();
        final Body pivot = Game.world.getBody(0);
        final Body bob = Game.world.getBody(1);
        // a and b start 20 px apart, closer than the 27 px two balls keep, so one step creates a
        // contact that both record.
        final Body a = Host.add(400, 0, 0);
        final Body b = Host.add(420, 0, 0);
        Game.world.step();
        assertTrue(names(a, b) && names(b, a));
        Game.world.removeBody(a);
        // Removing the pivot frees its id: getBody(0) then returns null while the count drops from
        // five to three and the bob's index moves to 0, so ids and indices are kept apart.
        Game.world.removeBody(pivot);
        assertTrue(!names(b, a));
        assertNull(Game.world.getBody(0));
        assertEquals(3, Game.world.getBodyCount());
        assertEquals(0, bob.index);
        for (int i = 0; i < 100; i++)
        {
            Game.world.step();
        }
        // With the pivot and its spring gone, 100 more steps must run and leave the bob below y
        // 200 px.
        assertTrue("still hung", bob.getPosition().getY() > 200);
    }
}
