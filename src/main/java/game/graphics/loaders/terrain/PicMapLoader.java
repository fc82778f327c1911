package game.graphics.loaders.terrain;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Reads a height map from a grey-scale image.
 */
public class PicMapLoader {

    /** @return grey levels 0..255 as [x][y] of the image */
    public static int[][] getHeightMap(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        int w = img.getWidth(), h = img.getHeight();
        int[][] data = new int[w][h];
        Raster raster = img.getRaster();
        // Grey images are read raw: getRGB would pass them through a gamma conversion.
        boolean grey = img.getType() == BufferedImage.TYPE_BYTE_GRAY || img.getType() == BufferedImage.TYPE_USHORT_GRAY;
        int shift = grey ? raster.getSampleModel().getSampleSize(0) - 8 : 0;
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                data[x][y] = grey ? raster.getSample(x, y, 0) >> shift : (img.getRGB(x, y) >> 8) & 0xff;
        return data;
    }
}
