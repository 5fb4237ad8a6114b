/*
 * Random integers from one shared generator, and nearest-neighbour image resizing through an ARGB
 * pixel array.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Util
{
    private static Random random = new Random();

    /**
     * A number in [min, max).
     */
    public static int range(final int min, final int max)
    {
        // max must be greater than min, since nextInt rejects a bound of zero or less; range(20,
        // 220) gives 20 to 219.
        return min + random.nextInt(max - min);
    }

    /**
     * A number in [min, max].
     */
    public static int random(final int min, final int max)
    {
        return range(min, max + 1);
    }

    /**
     * Nearest-neighbour scaling.
     */
    public static Image scaleImage(final Image image, final int width, final int height)
    {
        final int sourceWidth = image.getWidth();
        final int sourceHeight = image.getHeight();
        final int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        final int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                // Source row is y * sourceHeight / height and column is x * sourceWidth / width;
                // scaling 10 wide to 5 maps x = 3 to column 6.
                scaled[y * width + x] = source[y * sourceHeight / height * sourceWidth + x * sourceWidth / width];
            }
        }
        // true keeps the alpha channel that getRGB read.
        return Image.createRGBImage(scaled, width, height, true);
    }
}
