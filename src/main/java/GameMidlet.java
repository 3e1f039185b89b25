/*
 * Runs the MIDlet lifecycle and shows GameCanvas.canvas on every start. The first startApp calls
 * GameCanvas.setScreen(-1), and later calls only call showNotify on the canvas. The constructor
 * publishes the instance and reads descriptor properties, and destroyApp resets SoundManager
 * before signalling destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
	public static GameMidlet instance;
	public static boolean destroyed = false;

	// Read URL from descriptor.
	public static String siteUrl;
	public static String version;

	public final void startApp()
	{
		// The static flag tells a resume after pauseApp apart from the first launch, so
		// setScreen(-1) runs only once per process.
		if (started)
		{
			GameCanvas.canvas.showNotify();
		}
		else
		{
			GameCanvas.setScreen(-1);
			started = true;
		}

		Display.getDisplay(this).setCurrent(GameCanvas.canvas);
	}

	private static boolean started = false;

	public final void pauseApp()
	{
		notifyPaused();
	}

	public final void destroyApp(boolean unconditional)
	{
		try
		{
			SoundManager.reset();
			// Both steps sit after SoundManager.reset in the same try, so they are skipped if
			// reset throws.
			destroyed = true;
			notifyDestroyed();
		}
		catch (Throwable e)
		{
		}
	}

	public GameMidlet()
	{
		// Set before anything else, because SoundManager reads GameMidlet.instance to get the
		// Display for vibration.
		instance = this;
		try
		{
			siteUrl = getAppProperty("SiteURL");
			version = getAppProperty("MIDlet-Version");
		}
		catch (Exception e)
		{
		}
	}
}
