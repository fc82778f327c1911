/*
 * Scatters randomly placed trees over the terrain at or above the treeline, sorts them into the
 * leaves of a spatial bounding-volume hierarchy, and compiles each occupied leaf into one OpenGL
 * display list of textured crossed quads. Leaf data changes type during construction: it holds an
 * ArrayList of Vec3 positions while addTree runs, then createLists replaces it with the Integer
 * display-list id, which is what drawNode expects. The draw method sets alpha-test state and lets
 * the hierarchy cull against the frustum, calling drawNode for each node it draws through the gl
 * field that draw stores first.
 */
package game;

import com.sun.opengl.util.GLUT;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import game.bvh.BVHBuilder;
import game.bvh.NodeDrawer;
import game.bvh.SpaceNode;
import game.utils.GLUtils;
import game.vecmath.Frustum;
import game.vecmath.Vec3;

import java.io.IOException;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

public class Forest implements NodeDrawer<SpaceNode>
{
  private SpaceNode root;
  
  public Forest (Terrain terrain, GL gl, double treeline, double treeFactor, Console console) throws IOException
  {
    double size = terrain.getWidth();
    // Tree count scales with terrain area: a width of 800 and a treeFactor of 0.5 give
    // 800*800/160000*0.5*1000 = 2000 trees, truncated to an int.
    float[] treePositions = createTrees ((int) (size * size / (400.0 * 400.0) * treeFactor * 1000.0), terrain, treeline);
    
    String[] treeNames = new String[]
    {
      "stree10",
      "stree14",
      "stree24",
      "tree",
      "wtree06",
      "conifer06",
      "conifer09",
      "conifer02",
      "conifer03",
      "conifer04",
    };
    Texture[] treeTextures = new Texture[treeNames.length];
    console.incrIndent();
    for (int n = 0; n < treeTextures.length; n++)
    {
      String name = treeNames[n];
      
      treeTextures[n] = TextureIO.newTexture (getClass().getClassLoader().getResource
        ("data/textures/trees/" + name + ".png"), true, "png");
      treeTextures[n].setTexParameteri(GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP);
      treeTextures[n].setTexParameteri(GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP);
      treeTextures[n].setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_LINEAR);
      treeTextures[n].setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
      GLUtils.setAnisotropy (gl, "forest.anisotropy", treeTextures[n], console, n == 0);
    }
    console.decrIndent();
    
    // All trees must be inserted before createLists runs, because createLists turns each leaf's
    // position list into a display list.
    SpaceNode root = BVHBuilder.buildSpaceBVH (32.0f, terrain.getWidth());
    
    for (int n = 0; n < treePositions.length; n += 3)
      addTree (root, treePositions[n], treePositions[n + 1], treePositions[n + 2]);
    
    createLists (gl, root, treeTextures);
    
    this.root = root;
  }
  
  /**
   * Creates random tree positions, selecting random x/z coordinates and then asking
   * the terrain for the height at that place.
   */
  private float[] createTrees (int treeCount, Terrain terrain, double treeline)
  {
    float[] treePositions = new float[treeCount * 3];
    float size = terrain.getWidth(),
      height = terrain.getHeight();
    // Rejected samples do not advance n, so sampling continues until treeCount positions lie at or
    // above the treeline.
    for (int n = 0, index = 0; n < treeCount; )
    {
      float x = (float) Math.random() * size,
        z = (float) Math.random() * height;
      
      // Shifts the samples so the terrain is centred on the origin, covering -size/2 to size/2 in
      // x and -height/2 to height/2 in z.
      x -= (size / 2.0f);
      z -= (height / 2.0f);
      
      float y = terrain.getHeight (x, z);
      
      // If the y position is under the treeline height no tree is created.
      if (y >= treeline)
      {
        treePositions[index ++] = x;
        treePositions[index ++] = y;
        treePositions[index ++] = z;
        
        n++;
      }
    }
    
    return treePositions;
  }
  
  /**
   * Inserts a tree into the BV hierarchy.
   */
  private void addTree (SpaceNode node, float x, float y, float z)
  {
    // Descends into all four children below, so each child discards points outside its own volume.
    if (! node.contains (x, y, z))
      return;
    
    if (node.isLeaf())
    {
      ArrayList<Vec3> trees = (ArrayList<Vec3>) node.getData();
      if (trees == null)
      {
        trees = new ArrayList<Vec3>();
        node.setData (trees);
      }
      trees.add (new Vec3 (x, y, z));
    }
    else
    {
      addTree ((SpaceNode) node.children[0], x, y, z);
      addTree ((SpaceNode) node.children[1], x, y, z);
      addTree ((SpaceNode) node.children[2], x, y, z);
      addTree ((SpaceNode) node.children[3], x, y, z);
    }
  }
  
  /**
   * Goes through the BV hierarchy and on its leaf nodes creates the display lists
   * for each tree.
   */
  private void createLists (GL gl, SpaceNode node, Texture[] treeTextures)
  {
    if (node.isLeaf())
    {
      ArrayList<Vec3> trees = (ArrayList<Vec3>) node.getData();
      // Leaves that received no trees keep null data, so drawNode skips them.
      if (trees != null)
      {
        int treeList = createList (gl, trees, treeTextures);
        node.setData (new Integer (treeList));
      }
    }
    else
    {
      createLists (gl, (SpaceNode) node.children[0], treeTextures);
      createLists (gl, (SpaceNode) node.children[1], treeTextures);
      createLists (gl, (SpaceNode) node.children[2], treeTextures);
      createLists (gl, (SpaceNode) node.children[3], treeTextures);
    }
  }
  
  /**
   * Creates a display list for all the trees in the given array.
   */
  private int createList (GL gl, ArrayList<Vec3> trees, Texture[] treeTextures)
  {
    int list = gl.glGenLists (1);
    
    float r = 0.5f;
    
    // The trees in a leaf are split into runs, one texture per run. With 25 trees and 10 textures
    // treesPerType is 2: texture 0 covers the first two trees, then count is reset to 0 on the
    // switching tree, so later runs hold three trees each. With fewer trees than textures, every
    // tree moves to the next texture, starting at index 1.
    int count = 0,
      treesPerType = trees.size() / treeTextures.length,
      typeIndex = 0;
    gl.glNewList (list, GL.GL_COMPILE);
    treeTextures[typeIndex].bind();
    for (Vec3 tree: trees)
    {
      if (++ count > treesPerType)
      {
        ++ typeIndex;
        // Wraps back to the first texture once the last one has been used.
        if (typeIndex > treeTextures.length - 1)
          typeIndex = 0;
        
        count = 0;
        treeTextures[typeIndex].bind();
      }
      
      // Each tree gets a random height from 5 to 15, with a width of half that height.
      float h = (float) (5.0 + Math.random() * 10.0);
      float w = r * h;
      
      // The first quad lies in the x-y plane, centred on the tree's x, with its base at the
      // terrain height stored for that tree.
      float x = tree.x - w / 2,
        y = tree.y,
        z = tree.z;
      
      gl.glBegin (GL.GL_QUADS);
      gl.glTexCoord2f (0, 0);
      gl.glVertex3f (x, y, z);
      gl.glTexCoord2f (1, 0);
      gl.glVertex3f (x + w, y, z);
      gl.glTexCoord2f (1, 1);
      gl.glVertex3f (x + w, y + h, z);
      gl.glTexCoord2f (0, 1);
      gl.glVertex3f (x, y + h, z);
      gl.glEnd();
      
      // And the same at 90 degrees.
      x = tree.x;
      z = tree.z - w / 2;
      
      gl.glBegin (GL.GL_QUADS);
      gl.glTexCoord2f (0, 0);
      gl.glVertex3f (x, y, z);
      gl.glTexCoord2f (1, 0);
      gl.glVertex3f (x, y, z + w);
      gl.glTexCoord2f (1, 1);
      gl.glVertex3f (x, y + h, z + w);
      gl.glTexCoord2f (0, 1);
      gl.glVertex3f (x, y + h, z);
      gl.glEnd();
    }
    gl.glEndList();
    
    return list;
  }
  
  /**
   * Set by draw so that drawNode, which receives only the node, can issue GL calls.
   */
  GL gl;
  public void draw (GL gl, Frustum frustum)
  {
    this.gl = gl;
    
    // Pushing all attributes lets the state changes below be undone in one pop after drawing.
    gl.glPushAttrib (GL.GL_ALL_ATTRIB_BITS);
    
    // Culling is off so that both sides of each flat quad are visible.
    gl.glDisable (GL.GL_CULL_FACE);
    gl.glDisable (GL.GL_LIGHTING);
    gl.glBlendFunc (GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
    // Texels with alpha of 0.1 or less are discarded, cutting the tree outlines out of their
    // rectangles.
    gl.glAlphaFunc (GL.GL_GREATER, 0.1f);
    gl.glEnable (GL.GL_ALPHA_TEST);
    gl.glEnable (GL.GL_TEXTURE_2D);
    
    root.drawBVH (frustum, this);
    
    gl.glPopAttrib();
  }
  
  public void drawNode (SpaceNode node)
  {
    // Relies on createLists having replaced the leaf's position list with an Integer display-list
    // id.
    Integer list = (Integer) node.getData();
    if (list != null)
      gl.glCallList (list.intValue());
  }
  
  GLU glu = new GLU();
  GLUT glut = new GLUT();
  
  /**
   * Passes the hierarchy, frustum, window size and the label "forest" to root.drawBVOrtho.
   */
  public void drawVolumes (GL gl, Frustum frustum, int width, int height)
  {
    root.drawBVOrtho (frustum, gl, glu, glut, width, height, "forest");
  }
}
