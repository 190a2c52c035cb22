/*
 * Opens an HTTP camera stream on a background thread and hands it to one of two camera views on
 * the UI thread. The args are URL, user, password and mode, in that order. A URL equal to
 * VPMainActivity.currentVideoUrl feeds the main view; any other URL feeds the auxiliary view, and
 * only if that view exists. Mode "2" wraps the stream in an MjpegFrameReader that keeps the
 * connection open, while mode "3" gives the view one response and then starts a new task for the
 * next one. Failures show a toast with the HTTP status, and some are retried while
 * VPMainActivity.videoActive is true.
 */
package eu.evmenia.videophone;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;

/**
 * Der Stream wird in einem AsyncTask geoeffnet
 * 
 */
public final class CameraStreamTask extends AsyncTask<String, Integer, InputStream> {

	/**
	 * Argument arrays of the last task handled for each camera, set in onPostExecute whether or
	 * not the stream opened.
	 */
	public static String[] mainCamArgs = null;
	public static String[] auxCamArgs = null;
	/**
	 * Shared by all tasks so a main-camera error toast is not shown again while the previous one
	 * is still visible.
	 */
	private static Toast lastToast = null;

	/**
	 * Stays 0 unless a response with a status other than 200 arrives, so 0 means the camera gave
	 * no answer at all.
	 */
	private int httpStatus = 0;
	/**
	 * Set by openStream on the worker thread and read afterwards by onPostExecute on the UI
	 * thread.
	 */
	String url = null;
	String mode = null;
	private String[] args = null;
	/**
	 * Kept per task so onPostExecute can close the connection of the stream it received.
	 */
	private CloseableHttpClient httpClient = null;
	private CloseableHttpResponse response = null;

	/**
	 * Holt sich den Stream und gibt ihn als InputStream zurueck
	 */
	@Override
	protected InputStream doInBackground(String... args) {
	    return openStream(args);
	}
	
	/**
	 * Runs on the UI thread with the stream from doInBackground, or null on failure, and routes it
	 * to a view by comparing the URL with the main video URL.
	 */
	@Override
	protected void onPostExecute(InputStream is) {	
		if (url.contentEquals(VPMainActivity.currentVideoUrl)) {
			mainCamArgs = args;
			if (is == null) {
				VPService.logger.log("can't access main camera, error: " + httpStatus, "CAM");
				// A new toast is made only when none exists yet or the previous one's view is no
				// longer shown.
				if (lastToast == null || !lastToast.getView().isShown()) {
					lastToast = Toast.makeText(VPMainActivity.appContext,
							VPMainActivity.appContext.getString(R.string.no_cam_5) + " " + httpStatus, Toast.LENGTH_LONG);
					lastToast.show();
				}
			} else {
				// When the view is already playing MJPEG, playback is stopped and only the stream
				// is swapped; otherwise setSource configures the view for the mode.
				if (mode.contentEquals("2")) {
					VPMainActivity.stream1 = new MjpegFrameReader(is);
					if (VPMainActivity.camera1View.mjpgPlaying) {
						VPMainActivity.camera1View.stopPlayback();
						VPMainActivity.camera1View.setStream(VPMainActivity.stream1);
					} else {
						VPMainActivity.camera1View.setSource(VPMainActivity.stream1, mode);	
					}
				} else if (mode.contentEquals("3")){
					// Mode "3" passes the raw response stream, which carries one image per
					// request.
					VPMainActivity.camera1View.setSource(is, mode);
				}
				VPMainActivity.camera1View.setVisibility(View.VISIBLE);
				VPCamView.activate(VPMainActivity.camera1View);					
			}
		} else if (VPMainActivity.camera2View != null) {
			auxCamArgs = args;
			if (is == null) {
				VPService.logger.log("can't access auxiliary camera, error: " + httpStatus, "CAM");
				Toast.makeText(VPMainActivity.appContext,
						VPMainActivity.appContext.getString(R.string.no_cam_6) + " " + httpStatus, Toast.LENGTH_LONG).show();
			} else {
				if (mode.contentEquals("2")) {
					VPMainActivity.stream2 = new MjpegFrameReader(is);
					if (VPMainActivity.camera2View.mjpgPlaying) {
						VPMainActivity.camera2View.stopPlayback();
						VPMainActivity.camera2View.setStream(VPMainActivity.stream2);
					} else {
						VPMainActivity.camera2View.setSource(VPMainActivity.stream2, mode);			
					}
				} else if (mode.contentEquals("3")){
					VPMainActivity.camera2View.setSource(is, mode);
				}		
				VPMainActivity.camera2View.setVisibility(View.VISIBLE);
				VPCamView.activate(VPMainActivity.camera2View);					
			}
		}
		// Stream-Objekte bereinigen
		try {
			// In mode "3" the response and client are closed after each read. In mode "2" they
			// stay open while the frame reader keeps using the stream, and are closed when no stream came.
			if (mode.contentEquals("3") || is == null) {
				if (response != null) {
					response.getEntity().consumeContent();
					response.close();
				}
				if (httpClient != null) httpClient.close();
			}
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		System.gc();
		// Neustart des Streamreadings: the next JPEG frame at once, an unreachable camera again after
		// 3 s; an error status ends the retries.
		if (mode.contentEquals("3") && is != null && VPMainActivity.videoActive) {
			// The next frame request reuses the same argument array.
			new CameraStreamTask().execute(args);
		} else if (is == null && httpStatus == 0 && VPMainActivity.videoActive) {
			// videoActive is checked again when the 3 s delay ends, so stopping video in the
			// meantime cancels the retry.
			VPCamView.uiHandler.postDelayed(new Runnable() {
				public void run() {
					if (VPMainActivity.videoActive) new CameraStreamTask().execute(args);
				}
			}, 3000);
		}		
	}
	
	/**
	 * Netzwerkverbindung und Authentizierung aufbauen
	 */
	private InputStream openStream(String... args) {
		InputStream is = null;
		
		url = args[0];
		String user = args[1];
		String pwd = args[2];
		mode = args[3];
		this.args = args;
		// Reset so a failed request leaves null for the cleanup in onPostExecute.
		response = null;
		
		// Neues Transferobjekt erzeugen (wenn es ein altes schon gibt, wird im 
		// postExecute() der Stream geschlossen)
        RequestConfig.Builder rc = RequestConfig.custom();
		// With 3000 ms for connecting, reading and getting a pooled connection, an unreachable
		// camera fails within seconds, and httpStatus stays 0.
		rc.setConnectTimeout(3000);
		rc.setSocketTimeout(3000);
		rc.setConnectionRequestTimeout(3000);
        RequestConfig rconfig = rc.build();
		HttpGet httpget = new HttpGet(URI.create(url));
		HttpClientContext localContext = null;
		
		// Verbindung oeffnen und Verbindungswerte holen
		httpClient = HttpClients.custom().setDefaultRequestConfig(rconfig).build();
		try {
			// Credentials are set only when both user and password are non-empty; they apply to
			// any host and port. Otherwise localContext stays null and the request goes out
			// without credentials.
			if (!user.contentEquals("") && !pwd.contentEquals("")) {
		        // CredentialsProvider wird fuer die Authentifizierung verwendet
				CredentialsProvider credProvider = new BasicCredentialsProvider();
				credProvider.setCredentials(new AuthScope(
						AuthScope.ANY_HOST, AuthScope.ANY_PORT),
						new UsernamePasswordCredentials(args[1], args[2]));	        	
		        localContext = HttpClientContext.create();
		        localContext.setCredentialsProvider(credProvider);
	        }
			// Both modes send the same GET. For any other mode nothing is sent, so reading the
			// status of the null response throws, the catch below handles it, and the result is
			// null with status 0.
			if (mode.contentEquals("2")) {
				response = httpClient.execute(httpget, localContext);
			} else if (mode.contentEquals("3")) {
				response = httpClient.execute(httpget, localContext);
			}
			// Only status 200 yields a stream. A 401, for example, stores 401 in httpStatus and
			// returns null, so the toast shows 401 and no retry follows.
			if (response.getStatusLine().getStatusCode() == 200) {			   
				is = response.getEntity().getContent();
			} else {
				httpStatus = response.getStatusLine().getStatusCode();
				VPService.logger.log("preparing camera stream, error: " + httpStatus, "CAM");
			}
		} catch (ClientProtocolException e) {
			// Exceptions are only printed; is stays null and httpStatus stays 0.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
	        e.printStackTrace();
	    }
        return is; 
    }
  	
}
