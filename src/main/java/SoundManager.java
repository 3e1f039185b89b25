/*
 * Loads MIDI resources into players and plays at most one of them at a time, with optional
 * vibration. Callers should call preload first, because playTrack only plays tracks whose player
 * was created. playTrack records the current player, its index and a playUntil deadline, and
 * stopAll clears them. queueTrack only stores an index in the public queuedIndex once that
 * deadline has passed. setPending and resumePending keep a track to be re-queued later, and reset
 * drops it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * This class plays sound tracks.
 * Only one midi file can play at a time.
 */
public final class SoundManager
{
	private static boolean soundEnabled = true;

	private static boolean vibrationEnabled = false;

	private static int playingIndex = -1;

	private static int pendingIndex = -1;

	private static long playUntil = 0;

	public static int queuedIndex = -1;

	// 1 indicates we should play file using MIDI player
	private static final short[] isMidi =
	{
		1, 1, 2
	};

	/**
	 * Milliseconds added to the start time to form playUntil; starting track 1 at time t sets
	 * playUntil to t + 17280.
	 */
	private static final int[] durations = { 45300,
		17280, 0};

	private static final boolean[] vibrateFlags =
	{
		false, false, true
	};

	/**
	 * Indexed by track number, parallel to isMidi, durations and vibrateFlags.
	 */
	private static Player[] players = new Player[3];

	private static Player currentPlayer;

	public static final void preload()
	{
		loadMidiTracks();
	}

	private static final void loadMidiTracks()
	{
		// MIDI
		for (int file = 0; file < isMidi.length; file++)
		{
			if (isMidi[file] == 1)
			{
				SoundManager.loadTrack(file);
			}
		}
	}

	private static final void loadTrack(int file)
	{
		try
		{
			if (players[file] != null)
			{
				return;
			}
			// The resource name comes from the index, so track 0 reads "0.mid".
			DataInputStream is = GameCanvas.openResource(file + ".mid");
			if (is != null)
			{
				Player p = Manager.createPlayer(is, "audio/midi");
				players[file] = p;
				// Realizing and prefetching here leaves start with less work when the track is
				// played.
				p.realize();
				p.prefetch();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static final void queueTrack(int file)
	{
		// After stopAll, playUntil is 0, so this passes at once; while a track is within its
		// duration, the request is dropped.
		if (System.currentTimeMillis() - playUntil > 0)
		{
			queuedIndex = file;
		}
	}

	public static final void playTrack(int file)
	{
		// Negative indexes such as the -1 sentinel mean no track.
		if (file < 0)
		{
			return;
		}

		// sound enabled
		if (SoundManager.isSoundEnabled())
		{
			if (isMidi[file] == 1)
			{
				if (players[file] != null)
				{
					// Одновременно должен проигрываться только один MIDI файл!!!
					SoundManager.stopAll();
					try
					{
						(currentPlayer = players[file]).setMediaTime(0);
						currentPlayer.start();
						// playUntil is only set if start did not throw, but playingIndex below is
						// set either way.
						playUntil = System.currentTimeMillis() + durations[file];
					}
					catch (Exception e)
					{
					}
					playingIndex = file;
				}
			}
		}

		// check vibration option now
		if (SoundManager.isVibrationEnabled() && vibrateFlags[file])
		{
			// Vibrate the phone with specified duration
			try
			{
				Display.getDisplay(GameMidlet.instance).vibrate(500);
			}
			catch (Exception err)
			{
				// A failed vibrate turns vibration off for all later calls.
				vibrationEnabled = false;
			}
		}
	}

	public static void setPending(int next)
	{
		SoundManager.pendingIndex = next;

	}

	public static void resumePending()
	{
		// Goes through queueTrack, so the pending track is dropped if a track is still inside its
		// duration.
		if (SoundManager.pendingIndex != -1)
		{
			SoundManager.queueTrack(pendingIndex);
		}
	}

	public static void reset()
	{
		// Unlike stopAll alone, this also forgets the pending track.
		pendingIndex = -1;
		SoundManager.stopAll();
	}

	public static final void stopAll()
	{
		try
		{
			if (currentPlayer != null)
			{
				currentPlayer.stop();
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			// stop last sound (if any)
			if (playingIndex >= 0)
			{
				if (SoundManager.players != null)
				{
					players[playingIndex].stop();
					playingIndex = -1;
					playUntil = 0;
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public static synchronized boolean isSoundEnabled()
	{
		return SoundManager.soundEnabled;
	}

	public static final void setSoundEnabled(boolean soundEnabled)
	{
		// Stopping first means that turning sound off also silences the track already playing.
		SoundManager.stopAll();
		SoundManager.soundEnabled = soundEnabled;
	}

	public static final boolean isVibrationEnabled()
	{
		return vibrationEnabled;
	}

	public static final void setVibrationEnabled(boolean vibrationEnabled)
	{
		SoundManager.vibrationEnabled = vibrationEnabled;
	}
}
