package game.graphics.loaders.terrain;

/**
 * Ground heights of a grid laid out as Terrain draws it: centred on the origin, grid point i,j at
 * x = i / grid_w * width - width / 2, z = j / grid_h * height - height / 2, y = data[i][j] * scale.
 */
public class HeightMap {
    private final int[][] data;
    private final int width;
    private final int height;
    private final double scale;

    public HeightMap(int[][] data, int width, int height, double scale) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public int[][] getData() {
        return data;
    }

    /** Height at world x,z, interpolated between grid points and held to the edge outside the map. */
    public float getHeight(double x, double z) {
        int gw = data.length, gh = data[0].length;
        double fi = Math.max(0, Math.min(gw - 1, (x / width + 0.5) * gw));
        double fj = Math.max(0, Math.min(gh - 1, (z / height + 0.5) * gh));
        int i = (int) fi, j = (int) fj;
        int i1 = Math.min(i + 1, gw - 1), j1 = Math.min(j + 1, gh - 1);
        double di = fi - i, dj = fj - j;
        double h0 = data[i][j] * (1 - di) + data[i1][j] * di;
        double h1 = data[i][j1] * (1 - di) + data[i1][j1] * di;
        return (float) ((h0 * (1 - dj) + h1 * dj) * scale);
    }
}
