package eu.evmenia.videophone;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class MjpegFrameReader extends DataInputStream {
        
  final private String contentLengthKey = "Content-Length";
  final byte[] startMarker = {(byte)0xFF, (byte)0xD8};
  final byte[] endMarker = {(byte)0xFF, (byte)0xD9};

  // returns the number of bytes read up to and including the marker, or -1 if not found within the buffer size
  static int findMarker(DataInputStream in, byte[] marker) throws IOException {
      int i = 0;
      for (int b = 0; b < 40100; b++) {
          byte read = (byte) in.readUnsignedByte();
          if (read == marker[i]) {
              i++;
              if (i == marker.length) {
                  return b + 1;
              }
          } else {
              i = (read == marker[0]) ? 1 : 0;
          }
      }
      return -1;
  }

  // returns the number of bytes before the marker, or -1 if not found
  static int findMarkerStart(DataInputStream in, byte[] marker) throws IOException {
      int end = findMarker(in, marker);
      return end < 0 ? -1 : end - marker.length;
  }

  static int parseContentLength(byte[] header) throws IOException {
      ByteArrayInputStream headerIn = new ByteArrayInputStream(header);
      Properties props = new Properties();
      props.load(headerIn);
      int length = Integer.parseInt(props.getProperty("Content-Length"));
      if (length < 0) {
          throw new NumberFormatException("negative Content-Length: " + length);
      }
      return length;
  }

  volatile Bitmap frame = null;
  volatile IOException error = null;
  int frameLength = -1;
  private Thread frameReader = null;
  
  public MjpegFrameReader(InputStream in) {
      super(new BufferedInputStream(in, 40100));
  }
  
  public final Bitmap readFrame() throws IOException {
      
      // A read that stalled past an earlier wait, with no frame or error yet, goes on; a second one
      // would read the same stream at the same time.
      if (frameReader == null || !frameReader.isAlive() || this.frame != null || this.error != null) {
          this.frame = null;
          this.error = null;
          frameReader = new Thread(new FrameReadTask(this));
          frameReader.start();
      }

      // wait max. 2000 msec until the read thread delivers a frame
      long waitUntil = System.currentTimeMillis() + 2000;
      while (System.currentTimeMillis() < waitUntil && this.frame == null) {
        // do nothing, just wait
      }
      frameReader.interrupt();

      
      if (this.error != null){ // if an error occured during read, throw it now
          VPService.logger.log("error while reading reading MJPG frame: " + this.error.getMessage(), "CAM_STREAM");
          throw this.error;
      } else {
          return this.frame;
      }
  }
}
