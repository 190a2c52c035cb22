/*
 * Reads one MJPEG frame from the shared reader on a background thread and returns the result
 * through the reader's frame or error field. It marks the stream, scans to the JPEG start marker,
 * parses the header bytes before it, takes the frame size from Content-Length or else from the
 * distance to the end marker, then rewinds, skips the header and decodes exactly that many bytes.
 */
package eu.evmenia.videophone;

import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

final class FrameReadTask implements Runnable {
    
    final MjpegFrameReader reader;

    FrameReadTask(MjpegFrameReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public final void run() {
        try {
            // The mark limit equals the reader's buffer size and the marker scan limit, so the
            // reset calls below can return here.
            reader.mark(40100);
            int length = MjpegFrameReader.findMarkerStart(reader, reader.startMarker);
            // 0 means the stream starts with the marker and -1 that none was found; neither reads
            // a frame, so frame stays null.
            if (length > 0) {
                reader.reset();
                byte[] header = new byte[length];
                reader.readFully(header);
                try {
                    reader.frameLength = MjpegFrameReader.parseContentLength(header);
                } catch (NumberFormatException e) {
                    // Counts bytes from the start marker through the end marker, so the whole JPEG
                    // is taken.
                    reader.frameLength = MjpegFrameReader.findMarker(reader, reader.endMarker);
                }
                // An end marker not found within 40100 bytes gives -1 and is reported here as an
                // error.
                if (reader.frameLength < 0) {
                    throw new IOException("invalid frame length: " + reader.frameLength);
                }
                reader.reset();
                // After rewinding, skipping the header leaves the stream on the start marker,
                // where the frame bytes begin.
                reader.skipBytes(length);
                byte[] frameData = readFrameData(reader.frameLength);
                reader.frame = BitmapFactory.decodeStream(new ByteArrayInputStream(frameData));
            }
        } catch (IOException e2) {
            reader.error = e2;
        }
    }

    private byte[] readFrameData(int frameLength) throws IOException {
        // Initial capacity is capped at 40100 bytes, so a large Content-Length grows the buffer as
        // data arrives instead of allocating it up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(frameLength, 40100));
        byte[] chunk = new byte[8192];
        int remaining = frameLength;
        while (remaining > 0) {
            // Reads at most 8192 bytes and never past the remaining count: 20000 bytes take reads
            // of 8192, 8192 and 3616.
            int n = reader.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                // The stream ending before frameLength bytes turns into an EOFException, which run
                // stores as the reader's error.
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
