/*
 * Plays MIDI tracks from a fixed table of resource paths through one static Player that every
 * instance shares. startMusic starts the first track only while the active flag is clear, and
 * stopMusic clears it and pauses playback. playTrack replaces the current Player: closePlayer
 * tears down the old one, createPlayer builds and realizes a new one, and then it is started. Each
 * failure is printed rather than thrown.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener
{
	/**
	 * Static, so closePlayer releases whatever Player was last created, whichever instance created
	 * it.
	 */
	private static Player player = null;

	private static final String[] midiFiles =
	{ "/mid/title.mid",// title
			"/mid/begin.mid",
			"/mid/end.mid",
			"/mid/dead.mid",
			"/mid/final.mid", };

	private boolean active = false;

	public final void playerUpdate(Player player, String event, Object eventData)
	{
	}

	public final void startMusic()
	{
		if (!active)
		{
			// Set before playback begins so a repeated startMusic does not restart the title
			// track.
			active = true;
			playTrack(0);
		}
	}

	public final void stopMusic()
	{
		active = false;
		// The index is only printed, and the Player is paused rather than closed.
		stopTrack(0);
	}

	private static void closePlayer()
	{
		try
		{
			if (player != null)
			{
				// Stepping down through the states in this order releases the player before
				// closing it.
				if (player.getState() == Player.STARTED)
				{
					player.stop();
				}

				if (player.getState() == Player.REALIZED || player.getState() == Player.PREFETCHED)
				{
					player.deallocate();
				}

				if (player.getState() != Player.CLOSED)
				{
					player.close();
				}

				// Clearing the reference lets later calls skip teardown and tells playTrack that
				// no Player exists.
				player = null;
			}
		}
		catch (Exception e)
		{
			System.out.println("SPlayer: " + e);
		}
	}

	private void createPlayer(int index) throws Exception
	{
		try
		{
			// Runs before the table lookup, so even a failing index (for example -1, whose lookup
			// throws and is caught here) closes the previous Player.
			closePlayer();

			if (MusicPlayer.midiFiles[index] != null)
			{
				player = Manager.createPlayer(getClass().getResourceAsStream(MusicPlayer.midiFiles[index]), "audio/midi");
				player.realize();

				if (index == 0)
				{
					// A loop count of -1 repeats the track indefinitely, and only index 0 gets it.
					player.setLoopCount(-1);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("SPlayer: " + e);
		}
	}

	public final void playTrack(int index)
	{
		System.out.println("Play: " + index);

		// An index past the table is ignored, so the current Player keeps playing.
		if (Main.menu.enabled[0] && index < MusicPlayer.midiFiles.length)
		{
			try
			{
				createPlayer(index);

				// Null when creation failed after the old Player was closed.
				if (player != null)
				{
					player.start();
				}
			}
			catch (Exception e)
			{
				System.out.println("SPlayer: " + e);
			}
		}
	}

	private static void stopTrack(int index)
	{
		System.out.println("Stop: " + index);

		if (player != null)
		{
			try
			{
				player.stop();
			}
			catch (Exception ex)
			{
				System.out.println("Exception: " + ex.getMessage());
			}
		}
	}
}
