/*
 * Keeps a rolling log of text lines, echoes each one to standard output, and draws the newest
 * lines as green bitmap text over the scene in a 2D orthographic projection. Lines are indented by
 * the indent level current when they are recorded, adjusted with incrIndent and decrIndent. Both
 * message methods redraw and swap buffers at once, while quietMessage only records the line and
 * leaves drawing to the next display call.
 */
package game;

import com.sun.opengl.util.GLUT;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.GLU;

public class Console
{
  /**
   * Screen size in pixels, used as the orthographic extent and to decide how many lines fit.
   */
  private int screen_w, screen_h;
  private List<String> messages = new ArrayList<String>();
  private GLU glu = new GLU();
  private GLUT glut = new GLUT();
  private GLAutoDrawable drawable;
  /**
   * When false, display draws the text over the existing color buffer instead of clearing it
   * first.
   */
  private boolean clear = true;
  private int indent;
  
  public Console (int screen_w, int screen_h, GLAutoDrawable drawable)
  {
    resize (screen_w, screen_h);
    this.drawable = drawable;
  }
  
  public void setClear (boolean clear)
  {
    this.clear = clear;
  }
  
  public void resize (int screen_w, int screen_h)
  {
    this.screen_w = screen_w;
    this.screen_h = screen_h;
  }
  
  private void line (String str)
  {
    // Each indent level prepends four spaces; a zero or negative indent adds nothing.
    for (int i = 0; i < indent; i++) str = "    " + str;
    messages.add (str);
    // Caps the log at 1000 lines by dropping the oldest entry.
    if (messages.size() > 1000)
      messages.remove (0);
  }
  
  public void incrIndent ()
  {
    indent ++;
  }
  
  public void decrIndent ()
  {
    indent --;
  }
  
  public void message (Exception e)
  {
    e.printStackTrace();
    line (e.toString());
    // Stack frames get four extra spaces on top of the current indent.
    for (StackTraceElement ste : e.getStackTrace())
      line ("    " + ste.toString());
    display(drawable.getGL());
    drawable.swapBuffers();
  }
  
  public void message (String str)
  {
    System.out.println (str);
    line (str);
    display(drawable.getGL());
    drawable.swapBuffers();
  }
  
  public void quietMessage (String str)
  {
    System.out.println (str);
    line (str);
  }
  
  public void display(GL gl)
  {
    if (clear)
      gl.glClear(GL.GL_COLOR_BUFFER_BIT);
    
    gl.glPushAttrib (12273);
    gl.glDisable(GL.GL_LIGHTING);
    gl.glDisable(GL.GL_TEXTURE_2D);
    
    gl.glLoadIdentity();
    
    // Set up the projection matrix for 2D drawing
    gl.glMatrixMode(GL.GL_PROJECTION);
    gl.glPushMatrix(); 
    gl.glLoadIdentity();
    glu.gluOrtho2D(0, screen_w, 0, screen_h); 
    
    gl.glColor3f (0, 1, 0);
    
    
    int y = screen_h - 40;
    // For screen_h 600 this gives 600/20 - 5 = 25 lines, drawn from y 560 down to 80 in steps of
    // 20; very short windows still show one line.
    int lines = Math.max (1, screen_h / 20 - 5);
    // Starts far enough back that only the newest lines are drawn, oldest at the top.
    for (int n = Math.max (0, messages.size() - lines), count = messages.size(); n < count; n++)
    {
      print(30, y, messages.get(n), gl);
      y -= 20;
    }
    
    // Restore the old projection matrix and matrix mode.
    gl.glPopMatrix();  
    gl.glMatrixMode(GL.GL_MODELVIEW); 
    gl.glPopAttrib();
  }
  
  private void print (int x, int y, String output, GL gl)
  {
    gl.glRasterPos2f (x, y);
    glut.glutBitmapString (GLUT.BITMAP_8_BY_13, output);
  }
}
