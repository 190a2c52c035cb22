package eu.evmenia.videophone;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * Der Stream wird in einem AsyncTask geoeffnet
 * 
 */
public final class CameraStreamTask extends AsyncTask<String, Integer, InputStream> {

	/**
	 * These hold the arguments of the last finished task for each camera, set in onPostExecute.
	 */
	public static String[] mainCamArgs = null;
	public static String[] auxCamArgs = null;
	/**
	 * Keeps main camera error toasts from stacking while one is still showing.
	 */
	private static Toast lastToast = null;

	/**
	 * Stays 0 when the request threw before any status arrived. Only a status other than 200 is
	 * recorded.
	 */
	private int httpStatus = 0;
	String url = null;
	String mode = null;
	private String[] args = null;
	private org.apache.a.h.b.e httpClient = null;
	private org.apache.a.b.c.d response = null;

	/**
	 * Holt sich den Stream und gibt ihn als InputStream zurueck
	 */
	@Override
	protected InputStream doInBackground(String... args) {
	    return openStream(args);
	}
	
	@Override
	protected void onPostExecute(InputStream is) {	
		// The URL decides whether the result is for the main camera or the auxiliary one. The
		// auxiliary case is handled only while its view exists.
		if (url.contentEquals(VPMainActivity.mainCameraUrl)) {
			mainCamArgs = args;
			if (is == null) {
				VPService.logger.log("can't access main camera, error: " + httpStatus, "CAM");
				if (lastToast == null || !lastToast.getView().isShown()) {
					lastToast = Toast.makeText(VPMainActivity.appContext,
							VPMainActivity.appContext.getString(R.string.no_cam_5) + " " + httpStatus, Toast.LENGTH_LONG);
					lastToast.show();
				}
			} else {
				if (mode.contentEquals("2")) {
					VPMainActivity.mainFrameReader = new MjpegFrameReader(is);
					if (VPMainActivity.mainCameraView.isRunning()) {
						VPMainActivity.mainCameraView.stopPlayback();
						VPMainActivity.mainCameraView.setSource(VPMainActivity.mainFrameReader);
					} else {
						VPMainActivity.mainCameraView.startPlayback(VPMainActivity.mainFrameReader, mode);	
					}
				} else if (mode.contentEquals("3")){
					VPMainActivity.mainCameraView.startStream(is, mode);
				}
				VPMainActivity.mainCameraView.showCamera();
				VPMainActivity.mainCameraView.startDisplay();					
			}
		} else if (VPMainActivity.auxCameraView != null) {
			auxCamArgs = args;
			if (is == null) {
				VPService.logger.log("can't access auxiliary camera, error: " + httpStatus, "CAM");
				Toast.makeText(VPMainActivity.appContext,
						VPMainActivity.appContext.getString(R.string.no_cam_6) + " " + httpStatus, Toast.LENGTH_LONG).show();
			} else {
				if (mode.contentEquals("2")) {
					VPMainActivity.auxFrameReader = new MjpegFrameReader(is);
					if (VPMainActivity.auxCameraView.isRunning()) {
						VPMainActivity.auxCameraView.stopPlayback();
						VPMainActivity.auxCameraView.setSource(VPMainActivity.auxFrameReader);
					} else {
						VPMainActivity.auxCameraView.startPlayback(VPMainActivity.auxFrameReader, mode);			
					}
				} else if (mode.contentEquals("3")){
					VPMainActivity.auxCameraView.startStream(is, mode);
				}		
				VPMainActivity.auxCameraView.showCamera();
				VPMainActivity.auxCameraView.startDisplay();					
			}
		}
		// Stream-Objekte bereinigen
		try {
			// In mode "3" the response and client are closed after each read. In mode "2" they
			// stay open because the frame reader keeps using the stream.
			if (mode.contentEquals("3")) {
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
		// Neustart des Streamreadings
		if (mode.contentEquals("3") && (httpStatus == 0 || httpStatus == 200) && VPMainActivity.streaming) {
			new CameraStreamTask().execute(args);
		} else if (mode.contentEquals("2") && is == null) {
			new CameraStreamTask().execute(args);
		}		
	}
	
	/**
	 * Netzwerkverbindung und Authentizierung aufbauen
	 */
	private InputStream openStream(String... args) {
		InputStream is = null;
		
		// Arguments are URL, user, password and mode ("2" or "3").
		url = args[0];
		String user = args[1];
		String pwd = args[2];
		mode = args[3];
		this.args = args;
		response = null;
		
		// Neues Transferobjekt erzeugen (wenn es ein altes schon gibt, wird im 
		// postExecute() der Stream geschlossen)
        org.apache.a.b.a.b rc = org.apache.a.b.a.a.p();
		rc.l = 3000;
		rc.k = 3000;
		rc.m = 3000;
        org.apache.a.b.a.a rconfig = rc.a();
		org.apache.a.b.c.h httpget = new org.apache.a.b.c.h(URI.create(url));
		org.apache.a.b.d.a localContext = null;
		
		// Verbindung oeffnen und Verbindungswerte holen
		httpClient = org.apache.a.h.b.j.a().a(rconfig).b();
		try {
			// Credentials are set only when both user and password are non-empty.
			if (!user.contentEquals("") && !pwd.contentEquals("")) {
		        // CredentialsProvider wird fuer die Authentifizierung verwendet
				CredentialsProvider credProvider = new BasicCredentialsProvider();
				credProvider.setCredentials(new AuthScope(
						AuthScope.ANY_HOST, AuthScope.ANY_PORT),
						new UsernamePasswordCredentials(args[1], args[2]));	        	
		        localContext = org.apache.a.b.d.a.a();
		        localContext.a(credProvider);
	        }
			// Any other mode leaves response null. The resulting exception is caught by the last
			// catch, and null is returned.
			if (mode.contentEquals("2")) {
				response = httpClient.a(httpget, localContext);
			} else if (mode.contentEquals("3")) {
				response = httpClient.a(httpget, localContext);
			}
			// Only status 200 yields a stream. Any other status is kept for the error toast.
			if (response.getStatusLine().getStatusCode() == 200) {			   
				is = response.getEntity().getContent();
			} else {
				httpStatus = response.getStatusLine().getStatusCode();
				VPService.logger.log("preparing camera stream, error: " + httpStatus, "CAM");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
	        e.printStackTrace();
	    }
        return is; 
    }
  	
}
