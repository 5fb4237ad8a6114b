package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the big-endian level file. The first short is the file's version. A read past the end
 * throws.
 */
public final class DataReader
{
    private DataInputStream in;
    private int version;

    public DataReader(final InputStream stream)
    {
        in = new DataInputStream(stream);
        version = readShort();
    }

    public final int readByte()
    {
        try
        {
            return in.readUnsignedByte();
        }
        catch (final IOException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public final int readShort()
    {
        try
        {
            return in.readShort();
        }
        catch (final IOException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Two shorts of whole pixels, returned in anchor units (pixels * 65536).
     */
    public final Vec2 readVec()
    {
        final Vec2 v = new Vec2();
        v.set(readShort() << 16, readShort() << 16);
        return v;
    }

    public final int getVersion()
    {
        return version;
    }

    /**
     * Passes over the one short that files above version 1792 carry per joint.
     */
    public final void skip()
    {
        readShort();
    }
}
