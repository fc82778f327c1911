/*
 * Keeps a single manager that owns the GLCanvas and its Animator, and it swaps game views by
 * discarding the old canvas and building a fresh one for each view. setFrame must be called before
 * the first view switch, because switchView adds each new canvas to that frame.
 */
package game;

import com.sun.opengl.util.Animator;

import game.utils.Settings;

import java.awt.Frame;

import javax.media.opengl.GLCanvas;

public class ViewManager {

	public final static ViewManager instance = new ViewManager();

	private GLCanvas canvas;
	private GameView currentView;
	private Animator animator;
	private Frame frame;

	private ViewManager() {
		// singleton
	}

	public static ViewManager getInstance() {
		return instance;
	}

	public void setFrame(Frame frame) {
		this.frame = frame;
	}

	public GLCanvas getCanvas() {
		return canvas;
	}

	/**
	 * Teardown runs before the new canvas exists, so the old animator stops driving the old view
	 * before its context is destroyed.
	 */
	private void switchView(GameView view) {

		// destruct canvas
		if(canvas != null) {
			animator.stop();
			canvas.removeKeyListener(currentView);
			canvas.removeMouseMotionListener(currentView);
			canvas.removeGLEventListener(currentView);
			canvas.removeMouseWheelListener(currentView);
			frame.remove(canvas);
			canvas.getContext().destroy(); //free resources
		}

		canvas = new GLCanvas();
		animator = new Animator(canvas);

		frame.add(canvas);
		canvas.addKeyListener(view);
		canvas.addMouseMotionListener(view);
		canvas.addGLEventListener(view);
		canvas.addMouseWheelListener(view);
		canvas.getContext().makeCurrent();

		// On the first switch currentView is still null, so init and reshape are not called here.
		if (currentView != null) {
			view.init(canvas);
			view.reshape(canvas, 0, 0, Settings.getInstance().getWidth(), Settings.getInstance().getHeight());
		}

		currentView = view;

		frame.validate();
		animator.start();
		canvas.requestFocus();
	}

	public void viewMainMenu() {
		switchView(new MainMenuView());
	}

	public void viewSea() {
		switchView(new SailingView());
	}

	/**
	 * This needs an earlier view switch, because animator stays null until then.
	 */
	public void exit() {
		animator.stop();
	}
}
