/*
 * Shows camera video on a surface in one of two ways, chosen by the content type passed to
 * setSource. A stream source starts a renderer thread, while a single-frame source is decoded on a
 * short-lived helper thread and drawn by the calling thread. The camera number given to a
 * constructor decides whether the view owns the main or the auxiliary renderer and thread. Surface
 * callbacks gate drawing through surfaceReady, forward size changes to the renderer and stop
 * playback when the surface goes away.
 */
package eu.evmenia.videophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.InputStream;

// Surface view that displays either an MJPG stream or single JPEG frames from a camera.

public class VPCamView extends SurfaceView implements SurfaceHolder.Callback 
{
	boolean active = false;
	private Thread mainThread = null; 
	private Thread auxThread = null;
	Runnable mainRenderer = null;
	Runnable auxRenderer = null;
	InputStream stream = null;
	boolean paused = false;
	boolean mjpgPlaying = false;
	boolean surfaceReady = false;
	Paint textPaint = null;
	int textColor = -1;
	int backgroundColor = -1;
	int margin = -1;
	/**
	 * Both sizes are read once in initCamera, during construction, and are not updated in this
	 * class; surfaceChanged passes new sizes only to the renderer.
	 */
	int viewWidth = -1;
	int viewHeight = -1;
	int scaleMode = -1; // 1 -> centred, 4 -> fit, 8 -> fill
	
	private String contentType = null; // 2 -> MJPG stream, 3 -> single JPEG frames
	private int frameCount = 0;
	/**
	 * Polled by setSource while the decode thread runs; volatile makes a bitmap stored from
	 * another thread visible to that loop.
	 */
	volatile Bitmap frame = null;
	
    
	static Handler uiHandler = new CameraErrorHandler();
	
	public VPCamView(Context context, AttributeSet attrs, int cameraNumber) 
	{
		super(context, attrs);
		initCamera(cameraNumber);
	}

	public VPCamView(Context context, int cameraNumber) {
		super(context);
		this.initCamera(cameraNumber);
	}

	static void activate(VPCamView view)
	{
		view.active = true;
	}

	/**
	 * cameraNumber 1 creates the main renderer and thread, 2 the auxiliary ones; any other value
	 * creates neither, so startPlayback then has no thread to start.
	 */
	private void initCamera(int cameraNumber)
	{
		VPService.logger.log("initializing camera view", "CAM_VIEW");
		frameCount = 0;
		SurfaceHolder holder = this.getHolder(); 
        holder.addCallback(this);
        
        if (cameraNumber == 1)
        {
        	VPService.logger.log("initializing camera view, main camera", "CAM_VIEW");
        	mainRenderer = new MjpegRenderer(this, holder);
        	mainThread = new Thread(mainRenderer);
        }
        else if (cameraNumber == 2)
        {
        	VPService.logger.log("initializing camera view, auxiliary camera", "CAM_VIEW"); 
        	auxRenderer = new MjpegRenderer(this, holder);
        	auxThread = new Thread(auxRenderer);
        }
        	
        this.setFocusable(true);
        
        this.textPaint = new Paint();
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setTextSize(10.0f * 1.2f);
        this.textPaint.setTypeface(Typeface.DEFAULT);
        this.textColor = Color.WHITE;
        this.backgroundColor = Color.BLACK;
        
        // Scaling starts centred (1); setFitMode switches to fit (4), and nothing in this class
        // selects fill (8).
        this.margin = 6;
        this.scaleMode = 1;
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
	}
	
	// sets the source; type 2 starts MJPG playback, type 3 draws a single JPEG frame
	public final VPCamView setSource(InputStream source, String contentType)
	{
		// contentType must be non-null; since "2" is tested first, a type containing both digits
		// is treated as a stream.
		this.stream = source;
        this.contentType = contentType;
        if (this.contentType.contains("2"))
        {
        	VPService.logger.log("received MJPG source stream, starting", "CAM_VIEW");
        	this.startPlayback();
        }
        else if (this.contentType.contains("3"))
        {
        	// The second check is not nested in the first: frame 0 logs both messages, then frames
        	// 50, 100 and so on log their number.
        	if (frameCount == 0)
        		 VPService.logger.log("starting JPG video playback", "CAM_VIEW");
        		if (frameCount % 50 == 0)
        			 VPService.logger.log("processing frame #" + frameCount, "CAM_VIEW");
	    	frameCount += 1;
	    	SurfaceHolder holder = this.getHolder();
	    	// Cleared so the wait below only succeeds on a bitmap produced during this call.
	    	frame = null;
	    	try 
			{
	    		Thread jpgDecodeThread = new Thread(new BitmapDecodeRunnable(this));
	    		jpgDecodeThread.start();
				// wait up to two seconds for the decoder thread to deliver a frame
				long t1 = System.currentTimeMillis();
				while (!(System.currentTimeMillis() >= t1 + 2000))
				{
					if (frame != null)
					{	
						break;
					}
				}
				// Interrupted whether or not a frame arrived; if none did, frame stays null and
				// the drawing step below reports the failure.
				jpgDecodeThread.interrupt();
			}
			catch (Exception e)
			{
				VPService.logger.log("error while reading JPEG image from stream: " + e.getMessage(), "CAM_VIEW");
				e.printStackTrace();
			}
			Canvas c = new Canvas();
			Paint p = new Paint();
			p.setAntiAlias(false);
			p.setFilterBitmap(true);
			if (this.surfaceReady)
			{	 
				 try 
				 {
					 c = holder.lockCanvas();
					 // Drawing runs under the holder's monitor, the same holder object given to
					 // the renderers in initCamera.
					 synchronized (holder) 
					 {
						 Rect scaleRect = null;
						 final int destWidth = this.getWidth();
						 final int destHeight = this.getHeight();
						 int left = 0;
						 int top = 0;
						 int width = 0;
						 int height = 0;
						 if (this.scaleMode == 1)
						 {
							 // Centres the view's current size inside the stored size: stored
							 // 640x480 and current 320x240 give left 160, top 120, so the
							 // rectangle runs from 160,120 to 480,360.
							 left = this.viewWidth / 2 - destWidth / 2;
							 top = this.viewHeight / 2 - destHeight / 2;
							 width = destWidth;
							 height = destHeight;
							 scaleRect = new Rect(left, top, left + width, top + height);
						 }
						 else if (this.scaleMode == 4)
						 {
							 // Keeps the current width-to-height ratio: current 800x600 gives k of
							 // about 1.333; in a stored 640x400 view, height 480 is too tall, so
							 // width becomes 533 and height 400, at left 54, top 0.
							 float k = (float)destWidth / (float)destHeight;
							 width = this.viewWidth;
							 height = (int)(this.viewWidth / k);
							 if (height > this.viewHeight)
							 {
								 width = (int)(this.viewHeight * k);
								 height = this.viewHeight;
							 }
							 left = this.viewWidth / 2 - width / 2;
							 top = this.viewHeight / 2 - height / 2;
							 
							 scaleRect = new Rect(left, top, left + width, top + height);
						 }
						 else if (this.scaleMode == 8)
						 {
							 scaleRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
						 }
						 // Returning here still runs the finally block, so a locked canvas is
						 // posted after being cleared to black.
						 if (c == null || frame == null)
						 {
							 VPService.logger.log("can't display JPEG image", "CAM_VIEW");
							 if (c != null)
								 c.drawColor(Color.BLACK);
							 Toast.makeText(VPMainActivity.instance, VPMainActivity.instance.getString(R.string.no_cam_7) + " 701", Toast.LENGTH_SHORT).show();
							 return this;
						 }
						 c.drawColor(Color.BLACK);
						 c.drawBitmap(frame, null, scaleRect, null);
						 // Recycling frees the drawn bitmap's pixel memory at once, and clearing
						 // the field keeps it from being drawn again.
						 frame.recycle();
						 frame = null;
					 }
				 }
				 finally 
				 {
					 if (c != null)
						 holder.unlockCanvasAndPost(c);
				 }
			}
	    }
        return this;
	}
	
	public final void startPlayback()
	{
		VPService.logger.log("start MJPG playback from stream", "CAM_VIEW");
		// Nothing starts without a stream; the auxiliary thread is tried first, and isAlive keeps
		// a running thread from being started again. initCamera builds at most one of the two
		// threads.
		if (this.stream != null)
		{
			this.mjpgPlaying = true;
			if (this.auxThread != null && !this.auxThread.isAlive())
				this.auxThread.start();
			else if (this.mainThread != null && !this.mainThread.isAlive())
				this.mainThread.start();
		}
		
	}
	
	public final void stopPlayback()
	{
		 VPService.logger.log("stopping MJPG playback (if any)", "CAM_VIEW");
		 boolean isInterrupted = false;
		 this.mjpgPlaying = false;
		 while (!isInterrupted)
		 {
			 try 
			 {
				if (this.mainThread != null)
				 	{this.mainThread.interrupt();}
			
				if (this.auxThread != null)
					{this.auxThread.interrupt();}
				isInterrupted = true;
			} 
			 catch (Exception e) 
			 {
				 e.printStackTrace();
			 }
		 }
		 
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{ 
		VPService.logger.log("surface created, ready for use", "CAM_VIEW");
		// Setting surfaceReady lets setSource draw single frames; the surface is then filled
		// black.
		this.surfaceReady = true;
//PAINT BLACK
        Canvas c = holder.lockCanvas();
        c.drawColor(Color.BLACK);
        holder.unlockCanvasAndPost(c);
	}
 
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		if (this.mainRenderer != null)
			((MjpegRenderer)this.mainRenderer).setViewSize(width, height);
		else if (this.auxRenderer != null)
			((MjpegRenderer)this.auxRenderer).setViewSize(width,height);
	}
 
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{ 
		 VPService.logger.log("surface destroyed, stopping playback", "CAM_VIEW");
		 // Cleared before stopping, so later setSource calls no longer lock the destroyed surface.
		 this.surfaceReady = false;
		 this.stopPlayback();
	}

	public final void resume()
	{
		paused = false;
	}
	
	public final void setFitMode ()
	{
		this.scaleMode = 4;
	}
	
	public final void setStream(InputStream s)
	{
		VPService.logger.log("received MJPG updated source stream", "CAM_VIEW");
		this.stream = s;
	}
	
	public final boolean isActive()
	{
		return active;
	}
	public final void deactivate()
	{
		this.active = false;
	}
 
}
