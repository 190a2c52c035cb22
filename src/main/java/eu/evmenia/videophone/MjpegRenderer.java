/*
 * Runs on its own thread, pulling MJPEG frames from the camera view's stream and drawing them onto
 * a SurfaceHolder while the view's mjpgPlaying flag is set. Each pass locks the canvas, reads one
 * frame under the holder lock, scales it by the view's scale mode, may overlay a frames-per-second
 * badge, and posts the canvas in a finally block. setViewSize takes the same lock, so view
 * dimensions cannot change while a frame is placed. Repeated empty reads ask for a new stream;
 * read exceptions end the thread after notifying the UI handler.
 */
package eu.evmenia.videophone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class MjpegRenderer implements Runnable {
  final VPCamView camView;
  /**
   * Frames drawn since the last FPS update; it also drives the start log line and the line logged
   * every 50 frames.
   */
  private int frameCount;
  private long fpsWindowStart;
  private Bitmap fpsOverlay;
  private SurfaceHolder holder;

  public MjpegRenderer(VPCamView parent, SurfaceHolder h) {
    camView = parent;
    frameCount = 0;
    fpsWindowStart = -1;
    fpsOverlay = null;
    holder = h;
  }

  /**
   * Locks the holder so a frame being placed in run never sees the width from one size and the
   * height from another.
   */
  public final void setViewSize(int w, int h) {
    synchronized (holder) {
      camView.viewWidth = w;
      camView.viewHeight = h;
    }
  }

  @Override
  public final void run() {
    fpsWindowStart = System.currentTimeMillis();
    PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    Canvas canvas = new Canvas();
    Paint paint = new Paint();
    paint.setAntiAlias(false);
    paint.setFilterBitmap(true);
    int errorCount = 0;
    while (camView.mjpgPlaying) {
      if (frameCount == 0) {
        VPService.logger
            .log("starting MJPG video playback", "CAM_VIEW");
      }
      if (camView.surfaceReady) {
        try {
          if (frameCount % 50 == 0) {
            VPService.logger.log("processing frame #" + frameCount,
                "CAM_VIEW");
          }
          frameCount++;
          canvas = holder.lockCanvas();
          synchronized (holder) {
            try {
              Bitmap bm = ((MjpegFrameReader) camView.stream).readFrame();
              if (bm != null) {
                int w = bm.getWidth();
                int h = bm.getHeight();
                // scale modes: 1 = centered, 4 = fit keeping aspect ratio, 8 = stretched
                Rect dest = null;
                if (camView.scaleMode == 1) {
                  int x = camView.viewWidth / 2 - w / 2;
                  int y = camView.viewHeight / 2 - h / 2;
                  dest = new Rect(x, y, x + w, y + h);
                }
                else if (camView.scaleMode == 4) {
                  // Fits the frame inside the view: full view width is tried first, then full
                  // height if the result is too tall. A 640x480 frame in a 1920x1080 view gives
                  // height 1440, capped to 1080 with width 1440, placed at x 240, y 0.
                  float ratio = (float) w / h;
                  int wi = camView.viewWidth;
                  int he = (int) (camView.viewWidth / ratio);
                  if (he > camView.viewHeight) {
                    he = camView.viewHeight;
                    wi = (int) (camView.viewHeight * ratio);
                  }
                  int x = camView.viewWidth / 2 - wi / 2;
                  int y = camView.viewHeight / 2 - he / 2;
                  dest = new Rect(x, y, x + wi, y + he);
                }
                else if (camView.scaleMode == 8) {
                  dest = new Rect(0, 0, camView.viewWidth, camView.viewHeight);
                }
                canvas.drawBitmap(bm, null, dest, null);
                // The FPS badge is drawn and refreshed only while camView.paused is set; margin
                // bit 1 places it at the top of the frame rectangle, otherwise the bottom, and bit
                // 8 at the left, otherwise the right.
                if (camView.paused) {
                  paint.setXfermode(mode);
                  if (fpsOverlay != null) {
                    int y =
                        ((camView.margin & 1) == 1) ? dest.top : dest.bottom
                            - fpsOverlay.getHeight();
                    int x =
                        ((camView.margin & 8) == 8) ? dest.left : dest.right
                            - fpsOverlay.getWidth();
                    canvas.drawBitmap(fpsOverlay, x, y, null);
                  }
                  paint.setXfermode(null);
                  // Once a second or more has passed, the frames counted become the FPS text and a
                  // new badge is built: text bounds plus a 1 pixel border, filled with the
                  // background color, text vertically centred.
                  if ((System.currentTimeMillis() - fpsWindowStart) >= 1000) {
                    String fps = frameCount + "fps";
                    frameCount = 0;
                    fpsWindowStart = System.currentTimeMillis();
                    Paint fpsPaint = camView.textPaint;
                    Rect r = new Rect();
                    fpsPaint.getTextBounds(fps, 0, fps.length(), r);
                    Bitmap fpsBm =
                        Bitmap.createBitmap(r.width() + 2, r.height() + 2,
                            Bitmap.Config.ARGB_8888);
                    Canvas fpsCanvas = new Canvas(fpsBm);
                    fpsPaint.setColor(camView.backgroundColor);
                    fpsCanvas.drawRect(0, 0, r.width() + 2, r.height() + 2,
                        fpsPaint);
                    fpsPaint.setColor(camView.textColor);
                    fpsCanvas.drawText(fps, -r.left + 1, (r.height() + 2) / 2
                        - (fpsPaint.ascent() + fpsPaint.descent()) / 2 + 1,
                        fpsPaint);
                    fpsOverlay = fpsBm;
                  }
                }
                // The frame bitmap is recycled after drawing since nothing here uses it again, and
                // a good frame resets the failure count.
                bm.recycle();
                errorCount = 0;
              }
              else {
                VPService.logger.log(
                    "MJPG playback, failed reading image from stream",
                    "CAM_VIEW");
                canvas.drawColor(Color.BLACK);
                errorCount++;
              }
              // too many failed reads in a row: ask for a new stream
              if (errorCount > 5) {
                VPService.logger.log("MJPG playback, requesting new stream",
                    "CAM_VIEW");
                errorCount = 0;
                VPCamView.uiHandler.sendEmptyMessage(1);
                // Message 1 is sent on the sixth failed read in a row; only when camView.active is
                // false does the renderer also stop playback and start a fresh stream task for
                // each renderer that exists.
                if (!camView.active) {
                  camView.stopPlayback();
                  if (camView.mainRenderer != null) {
                    (new CameraStreamTask()).execute(CameraStreamTask.mainCamArgs);
                  }
                  if (camView.auxRenderer != null) {
                    (new CameraStreamTask()).execute(CameraStreamTask.auxCamArgs);
                  }
                }
              }
            }
            catch (IOException e) {
              e.printStackTrace();
              // An IOException whose message mentions closed ends the thread silently; any other
              // IOException is logged and reported with message 0. Either way the finally block
              // still posts the canvas.
              if (e.getMessage() == null
                  || !e.getMessage().toLowerCase().contains("closed")) {
                VPService.logger.log(
                    "MJPG playback, IOException: " + e.getMessage(),
                    "CAM_VIEW");
                VPCamView.uiHandler.sendEmptyMessage(0);
              }
              return;
            }
            catch (Exception e) {
              e.printStackTrace();
              VPCamView.uiHandler.sendEmptyMessage(0);
              VPService.logger.log(
                  "MJPG playback, exception: " + e.getMessage(), "CAM_VIEW");
              return;
            }
          }
        }
        finally {
          if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
            canvas = null;
          }
        }
      }
    }
  }
}
