/*
 * Plays one sound at a time from a list of resource names and MIME types through a single MIDP
 * Player. setSources must run first: until it succeeds, the ready flag is false and the other
 * methods do nothing. play reloads through loadPlayer only when the requested index differs from
 * the loaded one. loadPlayer releases the previous player first, so just one player is held. The
 * player and index fields are shared by play, stop and release, and exceptions from the media API
 * are swallowed in every method.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

	private String[] sources;
	private String[] mimeTypes;
	// one bit per sound index that was started in loop mode
	private long loopMask;
	private boolean ready;
	private Player player;
	private int currentIndex = -1;
	public int playingIndex = -1;
	private boolean enabled = true;
	public int volume = 100;

	/**
	 * Both arrays are copied only when both are non-null and the same length; otherwise the
	 * earlier sources and the ready flag stay as they were.
	 */
	public final void setSources(String[] source, String[] mimeType) {
		if (source != null && mimeType != null && source.length == mimeType.length) {
			this.sources = new String[source.length];
			System.arraycopy(source, 0, this.sources, 0, source.length);
			this.mimeTypes = new String[mimeType.length];
			System.arraycopy(mimeType, 0, this.mimeTypes, 0, mimeType.length);
			this.ready = true;
		}
	}

	public final void loadPlayer(int index) {
		if (this.ready && index >= 0 && index < this.sources.length) {
			Player c = null;
			try {
				// Closing the old player before building the new one keeps only one player alive
				// at a time.
				this.release(index);
				String resource = sources[index];
				ByteArrayInputStream stream = new ByteArrayInputStream(ResourceLoader.loadResource(resource));
				c = Manager.createPlayer(stream, this.mimeTypes[index]);
				c.realize();
				// Spins with Thread.yield until the state is reached, so the caller blocks until
				// the sound is ready to start.
				while (c.getState() != Player.REALIZED) {
					Thread.yield();
				}
				c.prefetch();
				while (c.getState() != Player.PREFETCHED) {
					Thread.yield();
				}
				c.addPlayerListener(this);
				stream.close();
				// The field and currentIndex are set only after prefetch succeeds; on failure the
				// partly built player is closed and player remains null from release.
				this.player = c;
				this.currentIndex = index;
			} catch (Exception e) {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
	}

	public final void play(int index, boolean loop) {
		if (this.ready && this.enabled) {
			try {
				// A repeat call for the sound already playing does nothing, so a looping sound is
				// not restarted from the top.
				if (index != this.playingIndex || !this.isPlaying()) {
					this.stop();
					if (this.player == null || index != this.currentIndex) {
						this.loadPlayer(index);
					}
					((VolumeControl) this.player.getControl("VolumeControl")).setLevel(100);
					((VolumeControl) this.player.getControl("VolumeControl")).setLevel(this.volume);
					if (loop) {
						// Records that this index was started in loop mode; stop clears the bit
						// again.
						this.loopMask |= (1L << index);
						this.player.setLoopCount(255);
					}
					// Rewinds so a reused, already prefetched player plays from the beginning.
					this.player.setMediaTime(0);
					this.player.start();
					while (this.player.getState() != Player.STARTED) {
						Thread.yield();
					}
					this.playingIndex = index;
				}
			} catch (Exception e) {
			}
		}

	}

	public final void stop() {
		if (this.ready && this.enabled) {
			try {
				if (this.player != null && this.player.getState() == Player.STARTED) {
					this.player.stop();
					// playingIndex is left unchanged here, which is why isPlaying also checks the
					// player's state.
					this.loopMask &= ~(1L << this.playingIndex);
				}
			} catch (Exception e) {
			}
		}

	}

	public final void release(int index) {
		if (this.ready) {
			if (index >= 0 && index <= this.sources.length) {
				try {
					this.stop();
					if (this.player != null) {
						this.player.close();
						this.player = null;
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public final boolean isPlaying() {
		if (this.playingIndex != -1 && this.player != null) {
			return this.player.getState() == Player.STARTED;
		} else {
			return false;
		}
	}
}
