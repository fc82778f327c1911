/*
 * Builds a terrain from a heightmap image. Its samples become a grid of vertices centred on the
 * origin in x and z, with one normal per vertex and a repeating texture. display sets the GL state
 * and passes this object as the NodeDrawer to a grid bounding-volume hierarchy walked with the
 * view frustum. drawNode(GridNode) compiles a node's triangle strips into a display list the first
 * time and keeps the list id on the node; later frames only call that list. display must run
 * before drawNode, because it stores the GL object the lists are built with. Height queries are
 * answered by HeightMap.
 */
package game;

import com.sun.opengl.util.GLUT;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import game.bvh.BVHBuilder;
import game.bvh.GridNode;
import game.bvh.NodeDrawer;
import game.graphics.loaders.terrain.HeightMap;
import game.graphics.loaders.terrain.PicMapLoader;
import game.shaders.ShaderUtils;
import game.utils.GLUtils;
import game.vecmath.Frustum;
import game.vecmath.Vec2;
import game.vecmath.Vec3;
import game.vecmath.VecMath;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

public class Terrain implements NodeDrawer<GridNode> {
    private HeightMap heightMap;
    private int width;
    private int height;
    private int grid_w;
    private int grid_h;
    private GridNode root;
    private float[] vertices;
    private float[] normals;
    private Material material;
    private float[] ambient = new float[]{0.2f, 0.2f, 0.2f, 1};
    private float[] emission = new float[]{0, 0, 0, 1};
    private float[] diffuse = new float[]{0.8f, 0.8f, 0.8f, 1};
    private float[] specular = new float[]{0, 0, 0, 1};
    /**
     * Set by display and used by drawNode(GridNode) to build and call display lists; it is null
     * until the first display.
     */
    GL gl;

    public int[][] getHeightMap() {
        return heightMap.getData();
    }

    public float getHeight(double x, double z) {
        return heightMap.getHeight(x, z);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Terrain(GL gl, GameMap map, Console console) throws Exception {
        double height_scale = map.height_scale;
        int heightMapData[][] = PicMapLoader.getHeightMap(getClass().getClassLoader().getResourceAsStream(map.heightmap_file));
        grid_w = heightMapData.length;
        grid_h = heightMapData[0].length;
        double aspect_ratio = (double) grid_w / grid_h;
        // The world depth follows the image's aspect ratio: a 256 by 128 grid with map size 1000
        // gives aspect 2 and height 500, truncated to an int.
        width = (int) map.size;

        height = (int) (width / aspect_ratio);

        heightMap = new HeightMap(heightMapData, width, height, height_scale);
        Texture texture = TextureIO.newTexture(getClass().getClassLoader().getResource(map.texture_file), true, null);
        texture.setTexParameteri(GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
        texture.setTexParameteri(GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
        texture.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_LINEAR);
        texture.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);

        console.incrIndent();
        GLUtils.setAnisotropy(gl, "terrain.anisotropy", texture, console, true);
        console.decrIndent();
        material = new Material(texture, null, 10);
        // Kept in a local and stored in the field last, after vertices and normals are built.
        GridNode root = BVHBuilder.buildGridBVH(32, grid_w, width);

        vertices = getVertices(heightMapData, width, height, (float) height_scale);
        normals = getNormals(vertices, heightMapData.length, heightMapData[0].length);
        this.root = root;
    }

    private float[] getVertices(int heightMap[][], float map_w, float map_h, float scale) {
        // Three floats per sample, with column i varying fastest: sample (i, j) starts at 3 * (j *
        // columns + i).
        float[] vtx = new float[heightMap.length * heightMap[0].length * 3];

        for (int j = 0; j < heightMap[0].length; j++) {
            for (int i = 0; i < heightMap.length; i++) {
                int idx = 3 * (j * heightMap.length + i);

                // x is i / columns * map_w, so the last column falls one step short of map_w. With
                // 4 columns and width 100, x is 0, 25, 50 and 75, which becomes -50 to 25 after
                // centring.
                float x = (float) i / heightMap.length * map_w;
                // Heights are the raw sample times height_scale and are not centred.
                float y = heightMap[i][j] * scale;
                float z = (float) j / heightMap[0].length * map_h;

                // Center map on origin
                x -= map_w / 2f;
                z -= map_h / 2f;
                vtx[idx] = x;
                vtx[idx + 1] = y;
                vtx[idx + 2] = z;


            }
        }

        return vtx;
    }

    /**
     * Each normal comes from the vertex, its next column and its next row. On the last column or
     * row the previous neighbour is used, so indices stay in range; where only one of the two is
     * a previous one, they swap places so the normal still points up.
     */
    private float[] getNormals(float[] vertices, int grid_w, int grid_h) {
        float[] normals = new float[vertices.length];
        float[] normal = new float[3];

        for (int j = 0; j < grid_h; j++) {
            for (int i = 0; i < grid_w; i++) {
                int idx = 3 * (j * grid_w + i);
                int idx2 = idx;
                // idx3 is the next sample in the same row, and idx4 is the same column one row
                // further on.
                int idx3 = idx + 3;
                int idx4 = idx + grid_w * 3;

                if (i == grid_w - 1)
                    idx3 = idx - 3;

                if (j == grid_h - 1)
                    idx4 = idx - grid_w * 3;

                if ((i == grid_w - 1) != (j == grid_h - 1)) {
                    int tmp = idx3;
                    idx3 = idx4;
                    idx4 = tmp;
                }

                VecMath.calcNormal(normal, vertices, idx2, idx3, idx4);
                normals[idx] = normal[0];
                normals[idx + 1] = normal[1];
                normals[idx + 2] = normal[2];
            }
        }

        return normals;
    }


    /**
     * Blending off, texture bound and lighting on are set here on every frame, because the node
     * display lists only record geometry and material calls.
     */
    public void display(GL gl, Frustum frustum, Light light, float[] camera_pos) {
        this.gl = gl;

        gl.glDisable(GL.GL_BLEND);
        material.getDetailTexture().enable();
        material.getDetailTexture().bind();
        gl.glEnable(GL.GL_LIGHTING);
        root.drawBVH(frustum, this);
    }

    public void drawNode(GridNode node) {
        boolean use_multi_texturing = true;

        // Do display list caching
        if (use_multi_texturing) {
            Object o;
            int dl;
            // After a node's first draw, its data holds its display list id as an Integer. On that
            // first draw a new list is compiled with GL_COMPILE and then called, so even the first
            // frame draws from the list. Lists belong to the GL context they were built in.
            if ((o = node.getData()) != null) {
                Integer i = (Integer) o;
                dl = i.intValue();
            } else {
                dl = gl.glGenLists(1);
                gl.glNewList(dl, GL.GL_COMPILE);
                drawNode(gl, node);
                gl.glEndList();
                node.setData(new Integer(dl));
            }
            gl.glCallList(dl);
        } else {
            drawNode(gl, node);
        }
    }

    /**
     * Scratch vectors reused by every calcTBNMatrix call, so that method is not reentrant.
     */
    Vec3[] tri = new Vec3[]{new Vec3(), new Vec3(), new Vec3()};
    Vec2[] tx = new Vec2[]{new Vec2(), new Vec2(), new Vec2()};
    Vec3[] tbn = new Vec3[]{new Vec3(), new Vec3(), new Vec3()};
    /**
     * With repeat wrapping, 0.05 gives one texture repeat per 20 world units.
     */
    float tex_scale = 0.05f;

    private void calcTBNMatrix(int idx0, int idx1, int idx2) {
        tri[0].set(vertices[idx0], vertices[idx0 + 1], vertices[idx0 + 2]);
        tri[1].set(vertices[idx1], vertices[idx1 + 1], vertices[idx1 + 2]);
        tri[2].set(vertices[idx2], vertices[idx2 + 1], vertices[idx2 + 2]);

        // The TBN texture coordinates are the world x and z, without tex_scale.
        tx[0].set(tri[0].x, tri[0].z);
        tx[1].set(tri[1].x, tri[1].z);
        tx[2].set(tri[2].x, tri[2].z);

        ShaderUtils.CalculateTBNMatrix(tri, tx, tbn);
    }

    public void drawNode(GL gl, GridNode node) {
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, ambient, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_EMISSION, emission, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, diffuse, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, specular, 0);

        boolean use_tbn = false;
        int i = node.getI();
        int j = node.getJ();
        int i_min = i;
        int i_max = i + node.getSize();
        int j_min = j;
        // Each loop pass covers two rows, so half the node size is enough: j = 0 with size 32
        // gives 16 passes over rows 0 to 31.
        int j_max = j + (j + node.getSize() - j_min) / 2;

        // Generate strip triangles, two rows per pass (forward, then backward)
        int idx;
        int row_index = j;
        int increment = grid_w * 3;
        gl.glBegin(GL.GL_TRIANGLE_STRIP);
        for (int row = j_min; row < j_max; row++) {
            idx = row_index * increment;

            // Left to right, each column emits row r and then row r + 1, zig-zagging the strip.
            // Columns i_min through i_max are included, so neighbouring nodes share an edge
            // column, but the grid's last column is never reached.
            for (int col = i_min; col <= i_max && col < grid_w - 1; col++) {
                int idx0 = idx + 3 * col;
                int idx1 = idx0 + increment;
                int idx2 = idx0 + 3;
                int idx3 = idx1 + 3;

                v(gl, use_tbn, idx0, idx1, idx2);
                v(gl, use_tbn, idx1, idx3, idx2);
            }

            row_index++;

            idx = row_index * increment;

            // Right to left on the next row pair, each column emits the lower row (idx1) and then
            // the upper one (idx0), so one strip continues without a restart. The pass is skipped
            // once row_index reaches the last grid row, keeping idx1 inside the grid.
            for (int col = Math.min(i_max, grid_w - 2); col >= i_min && row_index < grid_h - 1; col--) {
                int idx0 = idx + 3 * col;
                int idx1 = idx0 + increment;
                int idx2 = idx0 + 3;
                int idx3 = idx1 + 3;

                v(gl, use_tbn, idx1, idx3, idx2);
                v(gl, use_tbn, idx0, idx1, idx2);
            }
            row_index++;
        }

        gl.glEnd();
    }

    /**
     * Only the vertex at idx0 is emitted; idx1 and idx2 feed only the TBN path. Without TBN, the
     * texture coordinate comes from world x and z times tex_scale, and the normal comes from the
     * precomputed array.
     */
    private void v(GL gl, boolean use_tbn, int idx0, int idx1, int idx2) {
        float tx = vertices[idx0] * tex_scale;
        float ty = vertices[idx0 + 2] * tex_scale;

        if (use_tbn) {
            calcTBNMatrix(idx0, idx1, idx2);

            gl.glMultiTexCoord2f(GL.GL_TEXTURE0, tx, ty);
            gl.glMultiTexCoord3f(GL.GL_TEXTURE1, tbn[0].x, tbn[0].y, tbn[0].z);
            gl.glMultiTexCoord3f(GL.GL_TEXTURE2, tbn[1].x, tbn[1].y, tbn[1].z);
            gl.glMultiTexCoord3f(GL.GL_TEXTURE3, tbn[2].x, tbn[2].y, tbn[2].z);
        } else {
            gl.glTexCoord2f(tx, ty);
            gl.glNormal3f(normals[idx0], normals[idx0 + 1], normals[idx0 + 2]);
        }
        gl.glVertex3f(vertices[idx0], vertices[idx0 + 1], vertices[idx0 + 2]);
    }

    GLU glu = new GLU();
    GLUT glut = new GLUT();

    public void drawVolumes(GL gl, Frustum frustum, int ortho_w, int ortho_h) {
        // The shared GLU and GLUT helpers are handed to the root volume along with the ortho size.
        root.drawBVOrtho(frustum, gl, glu, glut, ortho_w, ortho_h, "terrain");
    }
}
