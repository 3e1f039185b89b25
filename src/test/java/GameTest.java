/*
 * Drives the game MIDlet headlessly in MicroEmulator, started once in start(), and checks the
 * canvas, pause and resume, playback through SoundManager's queue, sound and vibration settings, a
 * pending track, and exit. The tests share static state (the emulator, GameCanvas.canvas,
 * SoundManager's players and queue), so each relies on what earlier ones left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMidlet in MicroEmulator as the phone does, once for the class: the tests run in name
 * order and the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	static MIDletAccess host;

	@BeforeClass
	public static void start() throws Exception
	{
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "game.jad", "GameMidlet" });
		host = MIDletBridge.getMIDletAccess();
	}

	/**
	 * Polls up to 100 times at 20 ms, about two seconds, then asserts once more so a condition
	 * that never holds fails the test.
	 */
	static void await(Callable<Boolean> c) throws Exception
	{
		for (int i = 0; i < 100 && !c.call(); i++)
		{
			Thread.sleep(20);
		}
		assertTrue(c.call());
	}

	static boolean started(int track) throws Exception
	{
		// players is private, so it is read by reflection; true only when that track's Player is
		// STARTED.
		Field players = SoundManager.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((Player[]) players.get(null))[track].getState() == Player.STARTED;
	}

	@Test
	public void test1Start() throws Exception
	{
		await(() -> Display.getDisplay(GameMidlet.instance).getCurrent() == GameCanvas.canvas);
		assertEquals("http://localhost/", GameMidlet.siteUrl);
		assertEquals("1.0.0", GameMidlet.version);
	}

	@Test
	public void test2PauseAndResume() throws Exception
	{
		GameCanvas canvas = GameCanvas.canvas;
		// A non-default screen shows that pause and resume keep both the canvas and its screen.
		GameCanvas.screen = 5;
		host.pauseApp();
		host.startApp();
		assertSame(canvas, Display.getDisplay(GameMidlet.instance).getCurrent());
		assertEquals(5, GameCanvas.screen);
	}

	@Test
	public void test3Play() throws Exception
	{
		SoundManager.queueTrack(0);
		await(() -> started(0));
		// While track 0 is started, this queue call is expected to leave queuedIndex at -1.
		SoundManager.queueTrack(1);
		assertEquals(-1, SoundManager.queuedIndex);
		SoundManager.stopAll();
		SoundManager.queueTrack(1);
		await(() -> started(1));
	}

	@Test
	public void test4SoundOff() throws Exception
	{
		SoundManager.setSoundEnabled(false);
		assertTrue(!started(1));
		SoundManager.queueTrack(0);
		await(() -> SoundManager.queuedIndex == -1);
		assertTrue(!started(0));
		// Sound is switched back on for the tests that follow.
		SoundManager.setSoundEnabled(true);
	}

	@Test
	public void test5Vibration() throws Exception
	{
		SoundManager.setVibrationEnabled(true);
		SoundManager.playTrack(2);
		assertTrue(!started(0) && !started(1));
		assertTrue(SoundManager.isVibrationEnabled());
	}

	@Test
	public void test6Pending() throws Exception
	{
		SoundManager.setPending(1);
		host.pauseApp();
		host.startApp();
		await(() -> started(1));
		SoundManager.reset();
		host.pauseApp();
		host.startApp();
		// A fixed wait, since the check is that the track does not start.
		Thread.sleep(200);
		assertTrue(!started(1));
	}

	@Test
	public void test7Exit() throws Exception
	{
		SoundManager.queueTrack(0);
		await(() -> started(0));
		host.destroyApp(true);
		assertTrue(GameMidlet.destroyed);
		assertTrue(!started(0));
		Thread.sleep(200);
		// GameCanvas.run stops looping once destroyed is set, so nothing takes this index and it
		// stays 1.
		SoundManager.queueTrack(1);
		Thread.sleep(200);
		assertEquals(1, SoundManager.queuedIndex);
	}
}
