package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Loads a level file into a new Game.world and draws that world.
 */
public final class Level
{
    public static int focusBodyId;
    // Colours of the circles that have no ball image, by type from 10.
    private static final int[] COLORS = {0x909090, 0x606060, 0xff8000, 0xff0000, 0xffff00, 0xffffff, 0xa040ff};
    private BallSprites balls = new BallSprites();

    /**
     * The file, big-endian: short version; byte n, n shapes (byte type, byte ball index or 255,
     * short radius, byte vertex count, that many short x, short y local pixels); byte n, n bodies
     * (byte shape, short x, short y, byte dynamic); byte n, n joints (byte kind, 0 PinJoint and 1
     * SpringJoint, then that class's read); byte focus body.
     */
    public Level(final InputStream stream)
    {
        final DataReader in = new DataReader(stream);
        final World world = new World();
        final Vector shapes = new Vector();
        for (int i = 0, n = in.readByte(); i < n; i++)
        {
            final int type = in.readByte();
            final int ballIndex = (byte)in.readByte();
            final int radius = in.readShort();
            final Vec2[] vertices = new Vec2[in.readByte()];
            for (int j = 0; j < vertices.length; j++)
            {
                vertices[j] = in.readVec();
            }
            shapes.addElement(new Node(type, ballIndex, radius, vertices));
        }
        world.getShapes().addAll(shapes);
        final Vector bodies = new Vector();
        for (int i = 0, n = in.readByte(); i < n; i++)
        {
            final Node shape = (Node)shapes.elementAt(in.readByte());
            final int x = in.readShort();
            final int y = in.readShort();
            final Body body = new Body(x, y, shape, in.readByte() > 0);
            body.setActive(true);
            world.add(body);
            bodies.addElement(body);
        }
        for (int i = 0, n = in.readByte(); i < n; i++)
        {
            world.addConstraint(in.readByte() == 0 ? (Constraint)PinJoint.read(in, bodies, null) : SpringJoint.read(in, bodies, null));
        }
        focusBodyId = in.readByte();
        Game.world = world;
        Game.refreshBodies();
    }

    public final void paint(final Graphics g)
    {
        final Body[] bodies = Game.world.getBodies();
        for (int i = 0; i < Game.world.getBodyCount(); i++)
        {
            final Body body = bodies[i];
            final Node shape = body.getShape();
            final Vec2[] vertices = body.getVertices();
            if (vertices.length > 1)
            {
                g.setColor(0xffffff);
                for (int j = 0, k = vertices.length - 1; j < vertices.length; k = j++)
                {
                    g.drawLine(vertices[k].getX(), vertices[k].getY(), vertices[j].getX(), vertices[j].getY());
                }
            }
            else if (shape.getBallIndex() >= 0)
            {
                balls.paintBall(g, body);
            }
            else
            {
                final int r = shape.radius;
                g.setColor(COLORS[shape.getType() - 10]);
                g.fillArc(body.getPosition().getX() - r, body.getPosition().getY() - r, 2 * r, 2 * r, 0, 360);
            }
        }
    }
}
