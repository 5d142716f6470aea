/*
 * Holds one allocation's bytes in one of two places: in a region of a RandomAccessFile starting at
 * position, or as an in-memory array of size bytes. offload() moves the bytes from memory to the
 * file, writing them only when asked, and then drops the array. restore() reads the region back
 * into a new array. The cached flag tracks which of the two states the allocation is in, and the
 * two methods only act when the allocation is in the opposite state.
 */
package androidx.media3.exoplayer.upstream;

import androidx.annotation.NonNull;
import androidx.media3.common.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An {@link androidx.media3.exoplayer.upstream.Allocation} backed by allocation-scratch file.
 */
public final class CachedAllocation implements Allocation {
    private static final String TAG = "CachedAllocation";
    @NonNull
    private RandomAccessFile channel;

    private final long position;
    private final int size;
    /**
     * True while the bytes exist only in the file and data is the empty array; false while data
     * holds a size-byte copy in memory.
     */
    private boolean cached;

    private static final byte[] NO_DATA = new byte[0];

    private byte[] data;

    /**
     * @param position The file position starting from which to map the allocation
     * @param size The size of buffer in bytes
     */
    public CachedAllocation(@NonNull RandomAccessFile channel, long position, int size) {
        this.channel = channel;
        this.position = position;
        this.size = size;
        // Starts in the on-file state, so data() returns an empty array until restore() succeeds.
        this.data = NO_DATA;
        this.cached = true;
    }

    @Override
    public byte[] data() {
        return data;
    }

    public long position() {
        return position;
    }

    boolean isCached() {
        return cached;
    }

    /**
     * Replaces the file used by later offload and restore calls; position and size stay the same.
     */
    void update(@NonNull RandomAccessFile channel) {
        this.channel = channel;
    }

    /**
     * Returns true only on a successful move from memory to file; returns false if already on file
     * or if seek or write throws, leaving data and cached unchanged.
     */
    boolean offload(boolean refreshRequired) {
        try {
            if (!isCached()) {
                // With refreshRequired false the in-memory bytes are dropped without being
                // written, so the file region keeps whatever it held before.
                if (refreshRequired) {
                    channel.seek(position);
                    channel.write(data);
                }
                this.data = NO_DATA;
                this.cached = true;
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to save allocation to disk. position: " + position, e);
        }
        return false;
    }

    boolean restore() {
        try {
            if (isCached()) {
                channel.seek(position);
                // A fresh size-byte array is allocated on every restore, and cached is cleared
                // only after the read returns.
                byte[] buffer = new byte[size];
                channel.read(buffer);
                data = buffer;
                cached = false;
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to restore allocation from disk. position: " + position, e);
        }
        return false;
    }
}
