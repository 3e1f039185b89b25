import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one canvas. It records the current screen and, on its own thread, plays the track
 * that SoundManager queues.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	public static GameCanvas canvas;

	public static int screen;

	public static final void setScreen(int next)
	{
		// The canvas and its track thread are made only once, on the first call.
		if (canvas == null)
		{
			canvas = new GameCanvas();
			new Thread(canvas).start();
		}
		// -1 is the first screen: the tracks are loaded then.
		if (next == -1)
		{
			SoundManager.preload();
		}
		screen = next;
		canvas.repaint();
	}

	/**
	 * Opens a resource of the jar, or gives null where there is none.
	 */
	public static final DataInputStream openResource(String name)
	{
		// The leading slash looks the name up from the jar root, not relative to this class's
		// package.
		InputStream is = GameCanvas.class.getResourceAsStream("/" + name);
		return is == null ? null : new DataInputStream(is);
	}

	public final void showNotify()
	{
		SoundManager.resumePending();
	}

	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public final void run()
	{
		while (!GameMidlet.destroyed)
		{
			int next = SoundManager.queuedIndex;
			if (next != -1)
			{
				// Cleared before playing, so a track queued while playTrack runs is kept for the
				// next pass.
				SoundManager.queuedIndex = -1;
				SoundManager.playTrack(next);
			}
			try
			{
				// A queued track starts within about 50 ms.
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
