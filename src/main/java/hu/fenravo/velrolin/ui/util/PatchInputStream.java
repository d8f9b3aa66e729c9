/*
 * Wraps a stream so that skip keeps calling the wrapped stream's skip until n bytes are passed or
 * the stream ends. When skip makes no progress, it reads a single byte instead.
 */
package hu.fenravo.velrolin.ui.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Network stream whose skip() skips as many bytes as asked unless the stream ends: a plain network
 * stream may skip fewer, which breaks BitmapFactory.decodeStream.
 */
public class PatchInputStream extends FilterInputStream {

    public PatchInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            // Example: for skip(100), if in.skip returns 0 and read then gives a byte, that byte
            // counts as 1 skipped and the loop goes on for the other 99. A read of -1 returns the
            // count so far. An n of 0 or less returns 0 at once.
            if (step == 0L) {
                // Nothing skipped: either the end or no data yet, read() tells which.
                if (in.read() < 0) {
                    break;
                }
                step = 1L;
            }
            skipped += step;
        }
        return skipped;
    }
}
