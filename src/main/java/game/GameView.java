/*
 * Combines OpenGL rendering callbacks with keyboard, mouse-motion and mouse-wheel listener roles,
 * adding no members.
 */
package game;

import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import javax.media.opengl.GLEventListener;

interface GameView extends GLEventListener, KeyListener, MouseMotionListener,
	MouseWheelListener
{
}
