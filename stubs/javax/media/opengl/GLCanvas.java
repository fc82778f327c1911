/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: an AWT panel holding a JOGL 2 GLCanvas, whose
 * callbacks reach this canvas's listeners with this canvas as the drawable. Each context it makes
 * gets a GL that is also a JOGL 1.1 GL, and getGL answers the GL current on the calling thread
 * unless one was set. Its context can be made current as soon as the canvas is in a shown frame,
 * and a canvas taken out of its frame from inside its own display call ends that call quietly.
 */
package javax.media.opengl;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

import jogamp.opengl.GLContextImpl;
import jogamp.opengl.gl4.GL4bcImpl;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GLCanvas extends Panel implements GLAutoDrawable {
    private final com.jogamp.opengl.awt.GLCanvas canvas =
            new com.jogamp.opengl.awt.GLCanvas(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
    private final List<GLEventListener> listeners = new CopyOnWriteArrayList<GLEventListener>();
    private final GLContext context = new GLContext(this);
    private final Map<KeyListener, KeyListener> keyListeners = new HashMap<KeyListener, KeyListener>();
    private GL gl;
    private boolean displaying;

    public GLCanvas() {
        super(new BorderLayout());
        // Keys are heard on the JOGL 2 canvas inside, so focus goes past this panel to it.
        setFocusable(false);
        add(canvas);
        canvas.addGLEventListener(new com.jogamp.opengl.GLEventListener() {
            public void init(com.jogamp.opengl.GLAutoDrawable drawable) {
                setContextGL(drawable.getContext());
                for (GLEventListener l : listeners) {
                    l.init(GLCanvas.this);
                }
            }

            public void display(com.jogamp.opengl.GLAutoDrawable drawable) {
                displaying = true;
                try {
                    for (GLEventListener l : listeners) {
                        l.display(GLCanvas.this);
                    }
                } finally {
                    displaying = false;
                }
            }

            public void reshape(com.jogamp.opengl.GLAutoDrawable drawable, int x, int y, int width, int height) {
                for (GLEventListener l : listeners) {
                    l.reshape(GLCanvas.this, x, y, width, height);
                }
            }

            public void dispose(com.jogamp.opengl.GLAutoDrawable drawable) {
            }
        });
    }

    /** A new context's GL is replaced by one that is also a JOGL 1.1 GL, and any GL set before is dropped. */
    private void setContextGL(com.jogamp.opengl.GLContext glContext) {
        if (!(glContext.getGL() instanceof GL)) {
            glContext.setGL(new ContextGL(glContext.getGLDrawable().getGLProfile(), (GLContextImpl) glContext));
            gl = null;
        }
    }

    public GL getGL() {
        return gl != null ? gl : (GL) com.jogamp.opengl.GLContext.getCurrentGL();
    }

    public void setGL(GL gl) {
        this.gl = gl;
    }

    public GLContext getContext() {
        return context;
    }

    public void addGLEventListener(GLEventListener listener) {
        listeners.add(listener);
    }

    public void removeGLEventListener(GLEventListener listener) {
        listeners.remove(listener);
    }

    /** Once a display call has taken this canvas out of its frame, JOGL 2 fails releasing its context: that is ignored. */
    public void display() {
        try {
            canvas.display();
        } catch (RuntimeException e) {
            if (isDisplayable()) {
                throw e;
            }
        }
    }

    public void swapBuffers() {
        canvas.swapBuffers();
    }

    /**
     * A canvas in a shown frame is laid out first, so JOGL 2 realizes it and makes its context.
     * The context holds the AWT lock while current, so it is released once the event under way ends.
     */
    int makeCurrent() {
        if (!canvas.isRealized() && isDisplayable()) {
            getParent().validate();
        }
        com.jogamp.opengl.GLContext glContext = canvas.getContext();
        if (!canvas.isRealized() || glContext == null) {
            return com.jogamp.opengl.GLContext.CONTEXT_NOT_CURRENT;
        }
        int result = glContext.makeCurrent();
        setContextGL(glContext);
        EventQueue.invokeLater(glContext::release);
        return result;
    }

    /** Taken out of its frame from inside its display call, it first releases its context, so JOGL 2 can destroy it. */
    public void removeNotify() {
        if (displaying && canvas.getContext().isCurrent()) {
            canvas.getContext().release();
        }
        super.removeNotify();
    }

    void destroy() {
        canvas.destroy();
    }

    public void requestFocus() {
        canvas.requestFocus();
    }

    /** As on JOGL 1.1, whose context stayed current on the event thread, keys are handled with the context current. */
    public void addKeyListener(final KeyListener l) {
        KeyListener withContext = new KeyListener() {
            public void keyPressed(KeyEvent e) {
                withContext(() -> l.keyPressed(e));
            }

            public void keyReleased(KeyEvent e) {
                withContext(() -> l.keyReleased(e));
            }

            public void keyTyped(KeyEvent e) {
                withContext(() -> l.keyTyped(e));
            }
        };
        keyListeners.put(l, withContext);
        canvas.addKeyListener(withContext);
    }

    public void removeKeyListener(KeyListener l) {
        canvas.removeKeyListener(keyListeners.remove(l));
    }

    private void withContext(Runnable handler) {
        com.jogamp.opengl.GLContext glContext = canvas.getContext();
        if (!canvas.isRealized() || glContext == null
                || glContext.makeCurrent() == com.jogamp.opengl.GLContext.CONTEXT_NOT_CURRENT) {
            handler.run();
            return;
        }
        try {
            handler.run();
        } finally {
            glContext.release();
        }
    }

    public void addMouseMotionListener(MouseMotionListener l) {
        canvas.addMouseMotionListener(l);
    }

    public void removeMouseMotionListener(MouseMotionListener l) {
        canvas.removeMouseMotionListener(l);
    }

    public void addMouseWheelListener(MouseWheelListener l) {
        canvas.addMouseWheelListener(l);
    }

    public void removeMouseWheelListener(MouseWheelListener l) {
        canvas.removeMouseWheelListener(l);
    }

    private static class ContextGL extends GL4bcImpl implements GL {
        ContextGL(GLProfile profile, GLContextImpl context) {
            super(profile, context);
        }
    }
}
