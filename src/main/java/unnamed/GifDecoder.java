/*
 * Decodes a GIF stream into a list of full-canvas frames, each with its delay. read resets state,
 * parses the header and any global colour table, then walks the blocks. A graphic control
 * extension sets disposal, transparency and delay for later images, and other extensions are
 * skipped. Each image descriptor is LZW-decoded into palette indices, composited over a base
 * chosen by the previous image's disposal, and stored as an RGB image. Errors are kept in status
 * (0 ok, 1 read or format error, 2 null stream), and getFrame, getDelay and getFrameCount read the
 * results once read returns.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GifDecoder {
    private DataInputStream input;
    private int status;
    private int width;
    private int height;
    private boolean hasGlobalTable;
    private int globalTableSize;
    private int[] globalColorTable;
    private int[] localColorTable;
    /**
     * The table for the current image: its local table if the descriptor has one, else the global
     * table. It is null if neither was read, and then status becomes 1.
     */
    private int[] activeColorTable;
    private int bgIndex;
    /**
     * Background colour taken from the global table by readHeader. It is zeroed when an image
     * without a local table has transIndex equal to bgIndex, and it is copied into bgColor after
     * each frame.
     */
    private int lastColor;
    /**
     * Colour that disposal 2 fills the previous rectangle with, taken from lastColor after each
     * frame.
     */
    private int bgColor;
    private boolean hasLocalTable;
    private boolean interlaced;
    private int localTableSize;
    private int frameX;
    private int frameY;
    private int frameW;
    private int frameH;
    /**
     * Rectangle of the previous image, cleared when that image's disposal was 2.
     */
    private int prevX;
    private int prevY;
    private int prevW;
    private int prevH;
    /**
     * Static, so every decoder instance shares these two images.
     */
    private static Image currentFrame;
    private static Image previousFrame;
    /**
     * Holds one data sub-block. 256 bytes covers the largest size byte, 255.
     */
    private byte[] blockBuffer;
    private int blockSize;
    /**
     * Disposal method from the last graphic control extension, with 0 stored as 1. It reaches
     * compositing through prevDisposal when the following image is built.
     */
    private int disposal;
    private int prevDisposal;
    private boolean transparent;
    private int delay;
    private int transIndex;
    /**
     * LZW dictionary of 4096 codes: each code is its prefix code plus one final byte in suffix.
     * stack has one extra slot for the byte pushed after a full chain.
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] stack;
    /**
     * Palette indices of the current image, row by row. The array is reused and only grown.
     */
    private byte[] pixels;
    /**
     * Full-canvas ARGB pixels of the frame being built.
     */
    private int[] argb;
    private int[] prevArgb;
    private Vector frames;
    private int frameCount;

    public GifDecoder() {
        this.blockBuffer = new byte[256];
        this.blockSize = 0;
        this.disposal = 0;
        this.prevDisposal = 0;
        this.transparent = false;
        this.delay = 0;
    }

    /**
     * Returns the frame's delay in milliseconds, or -1 for an index outside 0 to frameCount-1. It
     * also overwrites the delay field.
     */
    public final int getDelay(final int index) {
        this.delay = -1;
        if (index >= 0 && index < this.frameCount) {
            this.delay = ((GifFrame) this.frames.elementAt(index)).delay;
        }
        return this.delay;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final Image getFirstFrame() {
        return this.getFrame(0);
    }

    /**
     * Returns null for an index out of range.
     */
    public final Image getFrame(final int index) {
        Image image = null;
        if (index >= 0 && index < this.frameCount) {
            image = ((GifFrame) this.frames.elementAt(index)).image;
        }
        return image;
    }

    /**
     * Clears frames and tables, so one decoder can read several streams. The stream is closed here
     * whether or not decoding failed, and the returned status is 0 on success.
     */
    public final int read(final DataInputStream in) {
        this.status = 0;
        this.frameCount = 0;
        this.frames = new Vector();
        this.globalColorTable = null;
        this.localColorTable = null;
        this.prevDisposal = 0;
        if (in != null) {
            this.input = in;
            this.readHeader();
            if (!this.hasError()) {
                this.readContents();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
        }
        else {
            this.status = 2;
        }
        try {
            if (in != null) {
                in.close();
            }
        }
        catch (IOException ex) {}
        return this.status;
    }

    private boolean hasError() {
        return this.status != 0;
    }

    /**
     * Returns the next byte as 0 to 255, or -1 at the end of the stream. An IOException sets
     * status 1 and returns 0.
     */
    private int readByte() {
        int read = 0;
        try {
            read = this.input.read();
        }
        catch (IOException ex) {
            this.status = 1;
        }
        return read;
    }

    /**
     * Reads a size byte and then that many bytes into blockBuffer, and returns how many arrived. A
     * size of 0 or -1 returns 0 and leaves that value in blockSize. A block cut short sets status
     * 1.
     */
    private int readBlock() {
        int i = 0;
        this.blockSize = this.readByte();
        if (this.blockSize > 0) {
            try {
                while (i < this.blockSize) {
                    final int read = this.input.read(this.blockBuffer, i, this.blockSize - i);
                    if (read == -1) {
                        break;
                    }
                    i += read;
                }
            }
            catch (IOException ex) {}
            if (i < this.blockSize) {
                this.status = 1;
            }
        }
        return i;
    }

    /**
     * Builds a 256-entry opaque ARGB table from size RGB triples; for example, bytes 10 20 30 give
     * 0xFF0A141E. Unused entries stay 0, which compositing treats like transparent. If the stream
     * ends early, status becomes 1 and the result is null.
     */
    private int[] readColorTable(final int size) {
        final int byteCount = 3 * size;
        int[] table = null;
        final byte[] rgb = new byte[byteCount];
        int i = 0;
        try {
            for (i = 0; i < byteCount; ++i) {
                rgb[i] = this.input.readByte();
            }
        }
        catch (IOException ex) {}
        if (i < byteCount) {
            this.status = 1;
        }
        else {
            table = new int[256];
            int j = 0;
            int index = 0;
            while (j < size) {
                final int r = rgb[index++] & 0xFF;
                final int g = rgb[index++] & 0xFF;
                final int b = rgb[index++] & 0xFF;
                table[j++] = (0xFF000000 | r << 16 | g << 8 | b);
            }
        }
        return table;
    }

    private void readContents() {
        boolean done = false;
        while (!done && !this.hasError()) {
            switch (this.readByte()) {
                // Image descriptor: position and size within the canvas, then flags. Bit 7 marks a
                // local table, bit 6 interlacing, and the low 3 bits n give a table size of 2 <<
                // n, so n = 7 gives 256.
                case 44: {
                    this.frameX = this.readShort();
                    this.frameY = this.readShort();
                    this.frameW = this.readShort();
                    this.frameH = this.readShort();
                    final int packed = this.readByte();
                    this.hasLocalTable = ((packed & 0x80) != 0x0);
                    this.interlaced = ((packed & 0x40) != 0x0);
                    this.localTableSize = 2 << (packed & 0x7);
                    if (!this.hasLocalTable) {
                        this.activeColorTable = this.globalColorTable;
                        // Without a local table, lastColor is zeroed when the transparent index is
                        // the background index, so a later disposal 2 clears to 0.
                        if (this.transIndex == this.bgIndex) {
                            this.lastColor = 0;
                        }
                    }
                    else {
                        this.activeColorTable = (this.localColorTable = this.readColorTable(this.localTableSize));
                    }
                    int savedColor = 0;
                    // The transparent entry is set to 0 for this image only. Compositing skips 0,
                    // so those pixels keep the base, and the saved colour is put back after the
                    // frame is stored.
                    if (this.transparent && this.activeColorTable != null) {
                        savedColor = this.activeColorTable[this.transIndex];
                        this.activeColorTable[this.transIndex] = 0;
                    }
                    if (this.activeColorTable == null) {
                        this.status = 1;
                    }
                    if (!this.hasError()) {
                        final int pixelCount = this.frameW * this.frameH;
                        // pixels may be longer than this image; only the first frameW*frameH
                        // entries are used.
                        if (this.pixels == null || this.pixels.length < pixelCount) {
                            this.pixels = new byte[pixelCount];
                        }
                        if (this.prefix == null) {
                            this.prefix = new short[4096];
                        }
                        if (this.suffix == null) {
                            this.suffix = new byte[4096];
                        }
                        if (this.stack == null) {
                            this.stack = new byte[4097];
                        }
                        // With a minimum code size of 8, clearCode is 256, endOfInfo is 257, the
                        // first free code is 258, and codes start 9 bits wide.
                        final int dataSize = this.readByte();
                        final int clearCode = 1 << dataSize;
                        final int endOfInfo = clearCode + 1;
                        int available = clearCode + 2;
                        int oldCode = -1;
                        int codeSize = dataSize + 1;
                        int codeMask = (1 << codeSize) - 1;
                        // Codes below clearCode stand for themselves.
                        for (int i = 0; i < clearCode; ++i) {
                            this.prefix[i] = 0;
                            this.suffix[i] = (byte)i;
                        }
                        int bufferIndex = 0;
                        int pixelIndex = 0;
                        int top = 0;
                        int first = 0;
                        int count = 0;
                        int datum = 0;
                        int bits = 0;
                        int decoded = 0;
                        // LZW decoding; the stack holds the pixels of a code in reverse order
                        while (decoded < pixelCount) {
                            // An empty stack means a new code is needed. Sub-block bytes are
                            // packed into datum, least significant first, until codeSize bits are
                            // available.
                            if (top == 0) {
                                if (bits < codeSize) {
                                    if (count == 0) {
                                        count = this.readBlock();
                                        // No more data ends the image early, and the remaining
                                        // pixels are zero-filled below.
                                        if (count <= 0) {
                                            break;
                                        }
                                        bufferIndex = 0;
                                    }
                                    datum += (this.blockBuffer[bufferIndex] & 0xFF) << bits;
                                    bits += 8;
                                    ++bufferIndex;
                                    --count;
                                    continue;
                                }
                                // Takes the low codeSize bits. For example, with 9-bit codes and
                                // datum 0x3FF, the code is 0x1FF and one bit is left.
                                int code = datum & codeMask;
                                datum >>= codeSize;
                                bits -= codeSize;
                                // A code beyond the next free one, or the end code, stops decoding
                                // this image.
                                if (code > available || code == endOfInfo) {
                                    break;
                                }
                                if (code == clearCode) {
                                    codeSize = dataSize + 1;
                                    codeMask = (1 << codeSize) - 1;
                                    available = clearCode + 2;
                                    oldCode = -1;
                                    continue;
                                }
                                // The first code after a clear is output as is and becomes
                                // oldCode.
                                if (oldCode == -1) {
                                    this.stack[top++] = this.suffix[code];
                                    oldCode = code;
                                    first = code;
                                    continue;
                                }
                                final int inCode = code;
                                // A code equal to available is not in the table yet: its string is
                                // the previous string plus that string's first byte.
                                if (code == available) {
                                    this.stack[top++] = (byte)first;
                                    code = oldCode;
                                }
                                // Walks the chain backwards, pushing final bytes, and stops at a
                                // root code whose byte begins the string.
                                while (code > clearCode) {
                                    this.stack[top++] = this.suffix[code];
                                    code = this.prefix[code];
                                }
                                first = (this.suffix[code] & 0xFF);
                                if (available >= 4096) {
                                    break;
                                }
                                this.stack[top++] = (byte)first;
                                this.prefix[available] = (short)oldCode;
                                this.suffix[available] = (byte)first;
                                ++available;
                                // Widens codes when available reaches a power of two. At 512 with
                                // mask 511, codeSize becomes 10 and codeMask becomes 511 + 512 =
                                // 1023. Growth stops at 12 bits.
                                if ((available & codeMask) == 0x0 && available < 4096) {
                                    ++codeSize;
                                    codeMask += available;
                                }
                                oldCode = inCode;
                            }
                            // Pops one pixel per iteration, so each string comes out in its
                            // written order.
                            --top;
                            this.pixels[pixelIndex++] = this.stack[top];
                            ++decoded;
                        }
                        for (int j = pixelIndex; j < pixelCount; ++j) {
                            this.pixels[j] = 0;
                        }
                        // Skips what is left of the image data, including the zero-size
                        // terminator.
                        this.skipSubBlocks();
                        if (!this.hasError()) {
                            ++this.frameCount;
                            // argb starts from the pixels of a new mutable image, which MIDP fills
                            // with white.
                            GifDecoder.currentFrame = Image.createImage(this.width, this.height);
                            try {
                                this.argb = new int[this.width * this.height];
                                GifDecoder.currentFrame.getRGB(this.argb, 0, this.width, 0, 0, this.width, this.height);
                            }
                            catch (Exception ex) {}
                            // The previous image's disposal picks the base: 1 keeps the previous
                            // frame, 2 also clears its rectangle, and 3 uses the frame before it.
                            // For the third image, frameIndex is 1, so frame 0 is the base; for
                            // the second image there is none, and the blank canvas stays.
                            if (this.prevDisposal > 0) {
                                if (this.prevDisposal == 3) {
                                    final int frameIndex = this.frameCount - 2;
                                    GifDecoder.previousFrame = ((frameIndex > 0) ? this.getFrame(frameIndex - 1) : null);
                                }
                                if (GifDecoder.previousFrame != null) {
                                    try {
                                        this.prevArgb = new int[this.width * this.height];
                                        GifDecoder.previousFrame.getRGB(this.prevArgb, 0, this.width, 0, 0, this.width, this.height);
                                    }
                                    catch (Exception ex2) {}
                                    System.arraycopy(this.prevArgb, 0, this.argb, 0, this.width * this.height);
                                    if (this.prevDisposal == 2) {
                                        // A transparent image clears to 0; otherwise it clears to
                                        // bgColor.
                                        int bgColor = 0;
                                        if (!this.transparent) {
                                            bgColor = this.bgColor;
                                        }
                                        for (int row = 0; row < this.prevH; ++row) {
                                            final int start = (this.prevY + row) * this.width + this.prevX;
                                            final int end = start + this.prevW;
                                            for (int k = start; k < end; ++k) {
                                                this.argb[k] = bgColor;
                                            }
                                        }
                                    }
                                }
                            }
                            int interlaceLine = 0;
                            int pass = 1;
                            int increment = 8;
                            for (int row = 0; row < this.frameH; ++row) {
                                int line = row;
                                if (this.interlaced) {
                                    if (interlaceLine >= this.frameH) {
                                        switch (++pass) {
                                            case 2: {
                                                interlaceLine = 4;
                                                break;
                                            }
                                            case 3: {
                                                interlaceLine = 2;
                                                increment = 4;
                                                break;
                                            }
                                            case 4: {
                                                interlaceLine = 1;
                                                increment = 2;
                                                break;
                                            }
                                        }
                                    }
                                    line = interlaceLine;
                                    interlaceLine += increment;
                                }
                                final int destLine = line + this.frameY;
                                // Rows below the canvas are skipped, and each row is cut at the
                                // canvas's right edge.
                                if (destLine < this.height) {
                                    final int lineStart = destLine * this.width;
                                    int dest = lineStart + this.frameX;
                                    int destEnd = dest + this.frameW;
                                    if (lineStart + this.width < destEnd) {
                                        destEnd = lineStart + this.width;
                                    }
                                    int source = row * this.frameW;
                                    while (dest < destEnd) {
                                        final int colorIndex = this.pixels[source++] & 0xFF;
                                        final int color = this.activeColorTable[colorIndex];
                                        // Colour 0, whether from the transparent entry or an
                                        // unused table slot, leaves the base pixel showing.
                                        if (color != 0) {
                                            this.argb[dest] = color;
                                        }
                                        ++dest;
                                    }
                                }
                            }
                            // processAlpha is false, so the stored frame is treated as fully
                            // opaque.
                            GifDecoder.currentFrame = Image.createRGBImage(this.argb, this.width, this.height, false);
                            this.frames.addElement(new GifFrame(GifDecoder.currentFrame, this.delay));
                            if (this.transparent) {
                                this.activeColorTable[this.transIndex] = savedColor;
                            }
                            // Saves what the next image needs: this disposal and rectangle, this
                            // frame as its base, and the background colour.
                            this.prevDisposal = this.disposal;
                            this.prevX = this.frameX;
                            this.prevY = this.frameY;
                            this.prevW = this.frameW;
                            this.prevH = this.frameH;
                            GifDecoder.previousFrame = GifDecoder.currentFrame;
                            this.bgColor = this.lastColor;
                            this.localColorTable = null;
                        }
                        break;
                    }
                    break;
                }
                // A trailer byte ends the loop.
                case 59: {
                    done = true;
                    continue;
                }
                case 33: {
                    switch (this.readByte()) {
                        // Graphic control extension: a size byte, then flags with disposal in bits
                        // 2 to 4 and transparency in bit 0. Next come the delay in hundredths of a
                        // second, kept as milliseconds, the transparent index and the terminator.
                        // These values hold for every later image until the next such extension.
                        case 249: {
                            this.readByte();
                            final int packed = this.readByte();
                            this.disposal = (packed & 0x1C) >> 2;
                            if (this.disposal == 0) {
                                this.disposal = 1;
                            }
                            this.transparent = ((packed & 0x1) != 0x0);
                            this.delay = this.readShort() * 10;
                            this.transIndex = this.readByte();
                            this.readByte();
                            break;
                        }
                        // Compares the first 11 bytes of the first sub-block with NETSCAPE2.0.
                        // Either way, the remaining sub-blocks are read and dropped.
                        case 255: {
                            this.readBlock();
                            String s = "";
                            for (int i = 0; i < 11; ++i) {
                                s += (char)this.blockBuffer[i];
                            }
                            if (s.equals("NETSCAPE2.0")) {
                                this.skipAppData();
                                break;
                            }
                            this.skipSubBlocks();
                            break;
                        }
                        default: {
                            this.skipSubBlocks();
                            break;
                        }
                    }
                    continue;
                }
                // Zero bytes between blocks are ignored.
                case 0: {
                    continue;
                }
                // Any other byte, including -1 at the end of the stream, sets status 1 and ends
                // the loop.
                default: {
                    this.status = 1;
                    continue;
                }
            }
        }
    }

    /**
     * Requires only that the six-byte signature start with GIF. It then reads the canvas width and
     * height, flags (bit 7 for a global table, low 3 bits for its size), the background index, and
     * one byte that is not used.
     */
    private void readHeader() {
        String s = "";
        for (int i = 0; i < 6; ++i) {
            s += (char)this.readByte();
        }
        if (!s.startsWith("GIF")) {
            this.status = 1;
            return;
        }
        this.width = this.readShort();
        this.height = this.readShort();
        final int packed = this.readByte();
        this.hasGlobalTable = ((packed & 0x80) != 0x0);
        this.globalTableSize = 2 << (packed & 0x7);
        this.bgIndex = this.readByte();
        this.readByte();
        if (this.hasGlobalTable && !this.hasError()) {
            this.globalColorTable = this.readColorTable(this.globalTableSize);
            // This is the background colour used when a frame is cleared by disposal 2. A table cut
            // short leaves status 1 and no table.
            if (!this.hasError()) {
                this.lastColor = this.globalColorTable[this.bgIndex];
            }
        }
    }

    private void skipAppData() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }

    /**
     * Little-endian, low byte first: bytes 0x40 0x01 give 320.
     */
    private int readShort() {
        return this.readByte() | this.readByte() << 8;
    }

    /**
     * Discards sub-blocks up to and including the zero-size one, and stops early at the end of the
     * stream or on error.
     */
    private void skipSubBlocks() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }
}
