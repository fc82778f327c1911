package game;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import game.vecmath.VecMath;

import java.io.IOException;

import javax.media.opengl.GL;

/**
 * A boats sail implemented as a rectangular board.
 * The sail can also be animated, ie. you can set states for it. The state can
 * be for example "LEFT", so that the sail will turn accordingly.
 * 
 * 
 */
public class Sail {

    // X,Y,Z coordinate for each point
    private final float[] vertices;

    // X,Y texture coordinate for each point
    private final float[] texcoords;

    // X,Y,Z normal for each vertice
    private final float[] normals;

    // How many points the mesh is divided into
    private final int div_width, div_height; 

    private State state;

    enum State {
        LEFT, FLAP, RIGHT
    }
    
    // The texture with letters on it
    private Texture texture;

    /** Creates a sail with the given height, divisions and distortion. */
    public Sail(float height, int div_width, int div_height, float distortion) throws IOException {
        // Both divisions must be at least 2. Texture coordinates and animate divide by div - 1.
        this.div_width = div_width;    
        this.div_height = div_height;

        // Create vertices
        this.vertices = new float[div_width * div_height * 3];
        int index = 0;

        for (int j = 0; j < div_height; j++) {
            for (int i = 0; i < div_width; i++) {
                // At rest the sail lies in the y-z plane. The z offset grows with both column and
                // row, so the top row and left column stay flat. For example, distortion 1 at
                // i/div_width = 0.5 and j/div_height = 0.5 gives z = 0.25 * height.
                float div_z = ((float) i / div_width) * distortion * ((float) j / div_height);
                // Rows run from the top down. With div_height 4, y is 1, 0.75, 0.5 and 0.25 times
                // height, so y never reaches 0.
                float y = 1 - ((float) j / div_height);
                vertices[index++] = 0;
                vertices[index++] = y * height;
                vertices[index++] = div_z * height;
            }
        }

        // Create texture coordinates
        texcoords = new float[div_width * div_height * 2];
        index = 0;
        for (int j = 0; j < div_height; j++) {
            for (int i = 0; i < div_width; i++) {
                // Texture coordinates span the full 0..1 range, because they divide by div - 1.
                float tx = (float) i / (div_width - 1);
                float ty = (float) (j) / (div_height - 1);
                texcoords[index++] = tx;
                texcoords[index++] = 1 - ty;
            }
        }
        
        // Create normals table
        this.normals = new float[div_width * div_height * 3];
        
        // Load texture
        //0,0 origin is in the uper left corner (reverse y-axis)
        texture = TextureIO.newTexture(getClass().getClassLoader().getResource("data/textures/sail_letters.png"), true, "png");
        // Repeat wrapping keeps coordinates at exactly 1.0 inside the texture.
        texture.setTexParameteri(GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
        texture.setTexParameteri(GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
        texture.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
        texture.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
    }
        
    /** Calculates a normal for each vertex from its neighbours */
    private void calcNormals() {
        int index = 0;
        float[] tmp_normal = new float[3];
        int stride = 3;
        // Number of floats in one row of vertices, at 3 per vertex.
        int width = div_width * stride;
        int line;
        
        int p1, p2, p3;
        for (int j = 0; j < div_height; j++) {
            line = j * width;
            for (int i = 0; i < div_width; i++) {
                // p1..p3 are float offsets of the vertex and two neighbours. Neighbours are taken
                // from the row below where possible, because the last row has none beneath it.
                if (i == div_width-1 && j != div_height-1) {
                    p1 = i * stride + line;
                    p2 = i * stride + line + width;
                    p3 = i * stride + line + width - stride;
                }
                // The first column of the last row has no left neighbour: the right one is taken,
                // in the order that keeps the normal on the same side as its row's.
                else if (i == 0 && j == div_height-1) {
                    p1 = line;
                    p2 = line - width + stride;
                    p3 = line - width;
                }
                // This is a very bad hack because we have no vertex with out
                // of board, though we need normal calculated also in that point.
                else if (i != div_width-1 && j == div_height-1) {
                    p1 = i * stride + line;
                    p2 = i * stride + line - width;
                    p3 = i * stride + line - width - stride;
                }
                else if (i == div_width-1 && j == div_height-1) {
                    p1 = i * stride + line;
                    p2 = i * stride + line - width;
                    p3 = i * stride + line - width + stride;
                }
                else {
                    p1 = i * stride + line;
                    p2 = i * stride + line + width;
                    p3 = i * stride + line + width + stride;
                }
                VecMath.calcNormal(tmp_normal, vertices, p1, p2, p3);
                normals[index++] = tmp_normal[0];
                normals[index++] = tmp_normal[1];
                normals[index++] = tmp_normal[2];
            }
        }        
    }
    
    /**
     * Only the x coordinate is changed. y and z keep their constructor values.
     */
    private void animate() {
        int p;
        float x = 0;
        
        // How many waves to display 
        double P = 4.0;
        
        for (int j = 0; j < div_height; j++) {
            // alpha runs from 0 to PI down the rows, and beta from 0 to PI across the columns.
            double alpha = Math.PI * ((double) j / (div_height - 1));
            for (int i = 0; i < div_width; i++) {
                double beta = Math.PI * ((double) i / (div_width - 1));
                double strength = 30.0;
                p = j * 3 * div_width + i * 3;
                if (state == State.FLAP) {
                    // With P = 4, the sine spans two full waves across the width at amplitude 10.
                    // Its phase advances 0.03 rad per ms.
                    x = (float) (10.0 * Math.sin(P * beta + 0.03 * System.currentTimeMillis()));
                }
                else if (state == State.LEFT){
                    // We move the sail right
                    x = (float) (strength * alpha * Math.sin(beta) * Math.sin(alpha) * Math.sin(beta));
                }
                else if (state == State.RIGHT) {
                    // We move the sail left
                    x = -(float) (strength * alpha * Math.sin(beta) * Math.sin(alpha) * Math.sin(beta));  
                }
                // The left column and the top and bottom rows stay pinned at x = 0. With no state
                // set, x stays 0 and the sail is flat.
                if ((i == 0) || (i == div_width-1 && j == div_height-1)) {
                    x = 0;
                }
                if ((j == 0) || (j == div_height-1)) {
                    x = 0;
                }
                vertices[p] = x;
            }
        }
    }

    /**
     * Sets a state for the sail. The given time is not used.
     */
    void setState(State state, double time) {
        this.state = state;
    }
    
    public void display(GL gl) {
        // Normals are derived from the animated positions, so animate must run first.
        animate();
        calcNormals();
        
        // Set texture
        texture.enable();
        texture.bind();

        gl.glEnable(GL.GL_LIGHTING);
       
        // This code makes the texture transparent. It won't work properly 
        // without it.
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        
        // RGBA format. Material is used to make the sail some color
        float[] front_ambient = new float[]{0, 0, 0, 0.7f};
        float[] front_emissive = new float[]{0.5f, 0.5f, 0.5f, 0.7f};
        float[] front_diffuse = new float[]{0.5f, 0.5f, 0.5f, 0.7f};
        float[] front_specular = new float[]{1.0f, 1.0f, 1.0f, 0.7f};
        float[] front_shininess = new float[]{128.0f};
        
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, front_ambient, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, front_diffuse, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, front_specular, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, front_shininess, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_EMISSION, front_emissive, 0);
        
        int width = div_width * 3;
        int tex_width = div_width * 2;
        int vertex, next_vertex, tex, next_tex, line, texline;
        
        // Draw vertices
        for (int j = 0; j < div_height-1; j++) {
            line = j * width;
            texline = j * tex_width;

            // One quad strip per pair of adjacent rows, giving div_height - 1 strips.
            gl.glBegin(GL.GL_QUAD_STRIP);
            for (int i = 0; i < div_width; i++) {
                vertex = i * 3 + line;
                next_vertex = vertex + width;
                tex = i * 2 + texline;
                next_tex = tex + tex_width;
                gl.glTexCoord2f(texcoords[tex], texcoords[tex+1]);
                // Normals and vertices both store 3 floats per vertex, so they share the same
                // offset.
                gl.glNormal3fv(normals, vertex);
                gl.glVertex3fv(vertices, vertex);
                
                gl.glTexCoord2f(texcoords[next_tex], texcoords[next_tex+1]);
                gl.glNormal3fv(normals, next_vertex);
                gl.glVertex3fv(vertices, next_vertex);
            }
            gl.glEnd();
        }
        
        // Resets blending to pass the source through. Lighting and the texture stay enabled after
        // this returns.
        gl.glBlendFunc(GL.GL_ONE, GL.GL_ZERO);
    }
    
}
