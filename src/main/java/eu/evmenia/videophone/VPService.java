/*
 * Foreground service that keeps a SIP profile open for incoming calls and polls digital inputs.
 * onCreate starts the shared logger thread if there is none, posts the notification, schedules the
 * re-registration check from preferences and picks a GPIO mode, starting a 500 ms input poll when
 * GPIO is usable. onStartCommand builds the SipManager and opens the profile from stored
 * credentials, stopping the service when SIP is unsupported or credentials are missing. onDestroy
 * cancels both timers and closes the profile.
 */
package eu.evmenia.videophone;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.GpioManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.gpiohw.server.GpioService;

import eu.evmenia.videophone.logging.LogEntry;
import eu.evmenia.videophone.logging.LogFileInfo;
import eu.evmenia.videophone.logging.PeriodicLoggingAlarm;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class VPService extends Service
{
	static GpioService gpioService = null;
	static GpioManager gpioManager = null;
	static final int[] inputPins = new int[]{140, 141, 174, 159};
	static final int[] outputPins = new int[]{4,5,6,7};
	//0 - no GPIO, 1 - GpioService, 2 - GpioManager
	public static int gpioMode = 0;

	/**
	 * Created by the first onCreate and kept for the process; other classes log through it, so
	 * they rely on the service having been created.
	 */
	public static LogFileInfo logger = null;
	SharedPreferences prefs = null;
	public SipManager sipManager = null;
	public SipProfile sipProfile = null;
	private Timer registrationTimer = null;
	private Timer inputTimer = null;
	public boolean firstAccess = false;
	
	public boolean running = false;
	private Notification notification = null;
	
	private final IBinder binder = new VPServiceBinder(this);
	
	private Handler handler = new Handler();
	
	private TimerTask registrationCheckTask = new ReRegisterTask(this);
	
	private TimerTask inputCheckTask = new DigitalInputTask(this);
	
	// reads the state of digital input 0..3; returns 1 when out of range or no GPIO is available
	static int readInput(int index)
	{
		int value = 1;
		if (index >= 0 && index < 4)
		{
			if (gpioMode == 1)
			{
				// Mode 1 gives 0 when the pin is off and leaves 1 otherwise; index 2 reads pin
				// 174. Mode 2 returns GpioGetValue's result as is.
				if (!gpioService.getOnOff(inputPins[index]))
					value = 0;
			}
			else if (gpioMode == 2)
			{
				value = gpioManager.GpioGetValue(outputPins[index]);
			}
		}
		return value;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Keeps one logger per process even if the service is created again; the logger runs on
		// its own thread over the queue it was given.
		if (VPService.logger == null)
		{
			LinkedBlockingQueue<LogEntry> queue = new LinkedBlockingQueue<LogEntry>();
			VPService.logger =  new LogFileInfo(queue, PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
			
			Thread logThread= new Thread(VPService.logger);  
			logThread.start();
		}
		PeriodicLoggingAlarm.schedule(this);
		
		VPService.logger.log("creating service", "SIP");
		
		CharSequence text = getText(R.string.local_service_stop);
		Intent intent = new Intent("action_close_vp_app");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 2);
		
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.notification).setTicker(text)
				.setWhen(System.currentTimeMillis()).setContentTitle(getText(R.string.local_service_label))
				.setContentText(text).setContentIntent(pendingIntent).build();
	    startForeground(R.string.local_service_stop, notification);
	    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    Boolean regOn = prefs.getBoolean("regPref", false);
		// The interval is stored as text: "4" gives a first check after 240000 ms and one every
		// 240000 ms after. A value of 0 disables checks, and non-numeric text throws
		// NumberFormatException.
		int timeIntervalMins = Integer.valueOf(prefs.getString("timePref", "4"));
		if (regOn && timeIntervalMins != 0)
		{
			registrationTimer = new Timer("SIP-Registration-Check");
		 	registrationTimer.schedule(registrationCheckTask, timeIntervalMins * 60000L, timeIntervalMins * 60000L);
		}
		Class<?> serviceClass = null;
		// The GpioService class being present selects mode 1 over the system "gpio" manager, which
		// is looked up either way.
		try {serviceClass = Class.forName("com.gpiohw.server.GpioService");} 
		catch (ClassNotFoundException e)
		{ Log.d("VPService.onCreate", "GPIO_SERVICE not found"); }
		gpioManager = ((GpioManager)getSystemService("gpio"));
		if (serviceClass != null)
		{
			VPService.gpioMode = 1;
			gpioService = new GpioService();
			inputTimer = new Timer("Input-Status-Check");
			inputTimer.schedule(inputCheckTask, 0, 500);
		}
		else if (VPService.gpioManager != null)
		{
			VPService.gpioMode = 2;
			boolean gpioEnabled = false;
			// gpioEnabled keeps only the result for the last pin (7), and polling starts only if
			// that call returned true.
			for (int i = 0; i < outputPins.length; i++)
				gpioEnabled = VPService.gpioManager.GpioSetMode(outputPins[i], 1);
			if (gpioEnabled == true)
			{
				inputTimer = new Timer("Input-Status-Check");
				inputTimer.schedule(inputCheckTask, 0, 500);
			}
		}
		else 
		{
			VPService.gpioMode = 0;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy(); 
		VPService.logger.log("destroying service", "SIP");
		if (registrationTimer != null)
		{
			registrationTimer.cancel();
			registrationTimer = null;
		}
		if (inputTimer != null)
		{
			inputTimer.cancel();
			inputTimer = null;
		}
		closeProfile();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to restart the service after it is killed; the null check
		// keeps repeated start commands from rebuilding the manager.
		if (sipManager == null)
			initSip();
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
        return binder;
	}
	
	public final void initSip()
	{
		if (this.sipManager == null)
		{
			VPService.logger.log("initializing SIP manager", "SIP");
			VPService.logger.log("VoIP supported: " + SipManager.isVoipSupported(this), "SIP");
			VPService.logger.log("API supported: " + SipManager.isApiSupported(this), "SIP");
			// newInstance returns null on devices without SIP API support; the next check then
			// stops the service.
			this.sipManager = SipManager.newInstance(this);
		}
		if (this.sipManager == null)
		{
			VPService.logger.log("EXAMPLE INTERCOM not supported on device!", "SIP");
			handler.post(new NoSipToastRunnable(this));	
			VPService.logger.log("stopping service", "SIP");
			stopSelf();
		}
		else
		{
			
			if (this.sipProfile != null)
			{
				closeProfile();
			}
			VPService.logger.log("initializing local profile", "SIP");
			if (this.prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
			String username = prefs.getString("namePref", "");
			String domain = prefs.getString("domainPref", "");
			String password = prefs.getString("passPref", "");
			String port = prefs.getString("portPref", "5060");
			// An absent or empty port falls back to 5060; a non-numeric value throws
			// NumberFormatException at setPort, which neither catch handles.
			if (port == null || port.contentEquals(""))
				port = "5060";
			// All three of username, domain and password must be non-empty; otherwise firstAccess
			// is set and the service stops.
			if (!(username.length() == 0 || domain.length() == 0 || password.length() == 0))
			{
				this.firstAccess = false;
				try 
				{
					SipProfile.Builder builder = new SipProfile.Builder(username, domain);
					builder.setPassword(password);
					builder.setSendKeepAlive(false);
					builder.setAutoRegistration(true);
					builder.setPort(Integer.valueOf(port));
					this.sipProfile = builder.build();
					Intent i = new Intent();
					i.setAction("eu.evmenia.videphone.INCOMING_CALL");
					PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 2);
					VPService.logger.log("opening profile", "SIP");
					// Incoming calls arrive as broadcasts of pi with that action; no registration
					// listener is passed.
					this.sipManager.open(this.sipProfile, pi, null);
				} 
				catch (ParseException pe) 
				{
					handler.post(new Error2ToastRunnable(this));
				} 
				catch (SipException se) 
				{
					handler.post(new Error3ToastRunnable(this));
				}
			}
			else
			{
				VPService.logger.log("first access detected", "SIP");
				this.firstAccess = true;
				VPService.logger.log("stopping service", "SIP");
				stopSelf();
			}
		}	
	}

	private void closeProfile() 
	{
		if (this.sipManager == null)
		{
			VPService.logger.log("closing profile (no manager)", "SIP");
			return;
		}
		try
		{
			if (this.sipProfile != null)
			{
				VPService.logger.log("closing profile", "SIP");
				this.sipManager.close(this.sipProfile.getUriString());
			}
		}
		catch (SipException se)
		{
			handler.post(new Error4ToastRunnable(this));
		}
	}

	public final boolean isRegistered ()
	{
		boolean isReg = false;
		
		if (this.sipManager == null || this.sipProfile == null)
			isReg = false;
		else
		{
			try 
			{
				String profileURI = this.sipProfile.getUriString();
				// Any SipException counts as not registered; "registration OK" is logged after a
				// successful query, whether it returned true or false.
				isReg = this.sipManager.isRegistered(profileURI);
				VPService.logger.log("registration OK", "SIP");
			} catch (SipException e) 
			{
				isReg = false;
				e.printStackTrace();
				VPService.logger.log("registration not OK", "SIP");
			}
		}
		return isReg;
	}
}
