/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: a thread that displays its drawable over and over
 * until stopped. stop() does not wait, so it may be called from inside a display call. A current
 * context holds the AWT lock, so each frame is followed by a short pause in which the AWT toolkit
 * thread can take it and read the input events. For the same reason stop() releases a context
 * current on the calling thread, so the program can exit from a key handler.
 */
package com.sun.opengl.util;

import com.jogamp.opengl.GLContext;

import javax.media.opengl.GLAutoDrawable;

public class Animator {
    private final GLAutoDrawable drawable;
    private volatile boolean running;

    public Animator(GLAutoDrawable drawable) {
        this.drawable = drawable;
    }

    public void start() {
        running = true;
        new Thread("Animator") {
            public void run() {
                while (running) {
                    drawable.display();
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    public void stop() {
        running = false;
        GLContext current = GLContext.getCurrent();
        if (current != null) {
            current.release();
        }
    }
}
