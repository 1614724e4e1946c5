/*
 * Stand-in for the sound card, which the build and test machines do not have: a Java Sound
 * mixer provider whose one mixer hands out source data lines that take samples and drop them at
 * the format's real-time pace, so that MicroEmulator's MIDI player can open its synthesizer and
 * play. It is on the run and test classpath only, never in the suite jar.
 */
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class SilentMixerProvider extends MixerProvider
{
	static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs", "A sound device that plays nothing", "1.0") {};

	static final SilentMixer MIXER = new SilentMixer();

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info)
	{
		if (info == INFO)
		{
			return MIXER;
		}
		throw new IllegalArgumentException("Unknown mixer " + info);
	}

	/** Shared by the mixer and its lines: no controls, no listeners. */
	abstract static class SilentLine implements Line
	{
		boolean open = false;

		public void open()
		{
			open = true;
		}

		public void close()
		{
			open = false;
		}

		public boolean isOpen()
		{
			return open;
		}

		public Control[] getControls()
		{
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control)
		{
			return false;
		}

		public Control getControl(Control.Type control)
		{
			throw new IllegalArgumentException("No controls");
		}

		/**
		 * Listeners are ignored, so no OPEN, CLOSE, START or STOP events ever reach them, whereas
		 * Java Sound lines send these events to registered listeners.
		 */
		public void addLineListener(LineListener listener)
		{
		}

		public void removeLineListener(LineListener listener)
		{
		}
	}

	static final class SilentMixer extends SilentLine implements Mixer
	{
		static final Line.Info SOURCE = new DataLine.Info(SourceDataLine.class,
				new AudioFormat[] { new AudioFormat(44100, 16, 2, true, false) }, 32, AudioSystem.NOT_SPECIFIED);

		public Line.Info getLineInfo()
		{
			return new Line.Info(Mixer.class);
		}

		public Mixer.Info getMixerInfo()
		{
			return INFO;
		}

		public Line.Info[] getSourceLineInfo()
		{
			return new Line.Info[] { SOURCE };
		}

		public Line.Info[] getTargetLineInfo()
		{
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info)
		{
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info)
		{
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info)
		{
			return info.getLineClass().isAssignableFrom(SourceDataLine.class);
		}

		public Line getLine(Line.Info info) throws javax.sound.sampled.LineUnavailableException
		{
			if (!isLineSupported(info))
			{
				throw new IllegalArgumentException("Only source data lines: " + info);
			}
			return new SilentSourceLine();
		}

		public int getMaxLines(Line.Info info)
		{
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		/**
		 * Always empty, even while lines taken from this mixer are open, whereas a Java Sound
		 * mixer lists its open source lines here.
		 */
		public Line[] getSourceLines()
		{
			return new Line[0];
		}

		public Line[] getTargetLines()
		{
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync)
		{
			throw new IllegalArgumentException("No synchronization");
		}

		public void unsynchronize(Line[] lines)
		{
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
		{
			return false;
		}
	}

	/** Takes samples and drops them, one buffer's worth of real time at a time. */
	static final class SilentSourceLine extends SilentLine implements SourceDataLine
	{
		AudioFormat format = new AudioFormat(44100, 16, 2, true, false);

		int bufferSize;

		boolean running = false;

		long frames = 0;

		long startNanos = 0;

		public Line.Info getLineInfo()
		{
			return new DataLine.Info(SourceDataLine.class, format);
		}

		public void open(AudioFormat audioFormat, int size)
		{
			format = audioFormat;
			bufferSize = (size > 0) ? size : (int) format.getFrameRate() * format.getFrameSize() / 2;
			bufferSize -= bufferSize % format.getFrameSize();
			frames = 0;
			open = true;
		}

		public void open(AudioFormat audioFormat)
		{
			open(audioFormat, AudioSystem.NOT_SPECIFIED);
		}

		public void open()
		{
			open(format);
		}

		public synchronized int write(byte[] data, int offset, int length)
		{
			length -= length % format.getFrameSize();
			if (!running)
			{
				startNanos = System.nanoTime();
				running = true;
			}
			frames += length / format.getFrameSize();
			// Waits until what was written, less one buffer, has been played in real time.
			long due = startNanos + (long) ((frames - bufferSize / format.getFrameSize()) * 1e9 / format.getFrameRate());
			long wait = due - System.nanoTime();
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
			return length;
		}

		/**
		 * Returns at once, whereas a real SourceDataLine blocks until its queued data has played;
		 * up to one buffer written here may not yet be due.
		 */
		public void drain()
		{
		}

		public void flush()
		{
		}

		public void start()
		{
			running = true;
			startNanos = System.nanoTime() - (long) (frames * 1e9 / format.getFrameRate());
		}

		public void stop()
		{
			running = false;
		}

		public boolean isRunning()
		{
			return running;
		}

		public boolean isActive()
		{
			return running;
		}

		public AudioFormat getFormat()
		{
			return format;
		}

		public int getBufferSize()
		{
			return bufferSize;
		}

		/**
		 * Always reports the whole buffer as free, whereas a real line reports only the bytes
		 * writable without blocking, so write may still sleep.
		 */
		public int available()
		{
			return bufferSize;
		}

		public int getFramePosition()
		{
			return (int) getLongFramePosition();
		}

		public long getLongFramePosition()
		{
			return running ? Math.min(frames, (long) ((System.nanoTime() - startNanos) * format.getFrameRate() / 1e9)) : frames;
		}

		public long getMicrosecondPosition()
		{
			return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
		}

		public float getLevel()
		{
			return AudioSystem.NOT_SPECIFIED;
		}
	}
}
