/*
 * Builds and drives a preference screen for the videophone: SIP registration, ringtone, two
 * outputs, four inputs with optional cameras, and logging. onCreate loads the preference tree from
 * XML, looks up each item by key, attaches click or change listeners, and then hides or shows
 * dependent items to match the values already saved. applyMainMode, applyAuxMode and
 * updateInputCameraPref keep that visibility in step whenever a list value changes. The camera
 * buttons store the chosen camera index in the static dialogCamera before showDialog(0), and
 * onCreateDialog reads that index to fill the camera dialog. The backPressed flag, cleared in
 * onResume and checked in onPause, closes the screen whenever it is left by any route other than
 * Back or the ringtone picker.
 */
package eu.evmenia.videophone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Nearly all state lives in preference references found once in onCreate. Dependent items are
 * detached from and re-attached to their parent groups rather than disabled, so each reference
 * must stay held here while it is out of the tree.
 */
public class VPSettings extends PreferenceActivity {
	
	// Tracks whether the Back button was used to exit the settings screen
	// or something else was done (e.g. Home button was pressed...); also set while the ringtone
	// picker covers it.
	boolean backPressed;

	private Preference backPref;
	private Preference extPref;
	CheckBoxPreference regPref;
	EditTextPreference timePref;
	PreferenceScreen sipPrefScreen;
	private EditTextPreference delayMainPref;
	private EditTextPreference delayAuxPref;
	private EditTextPreference timeoutMainPref;
	private EditTextPreference timeoutAuxPref;
	private EditTextPreference knxIdMainPref;
	private EditTextPreference knxIpMainPref;
	private EditTextPreference knxIdAuxPref;
	private EditTextPreference knxIpAuxPref;
	private ListPreference doMainPref;
	private ListPreference doAuxPref;
	private PreferenceCategory mainCategory;
	private PreferenceCategory auxCategory;
	private PreferenceScreen dioPrefScreen;
	private RingtonePreference ringPref;
	private ListPreference input1Pref;
	private ListPreference input2Pref;
	PreferenceCategory logsCategory = null;
	CheckBoxPreference enableLogsPref = null;
	Preference sendLogsPref = null;
	Preference deleteLogsPref = null;
	CheckBoxPreference sendPeriodicLogsPref = null;
	private CheckBoxPreference reRegisterPref = null;
	private Preference input1CamPref;
	private Preference input2CamPref;
	private Preference input3CamPref;
	private Preference input4CamPref;
	private ListPreference input3Pref;
	private ListPreference input4Pref;
	private PreferenceCategory inputsCategory;
	/**
	 * Reads the per-camera URL, type, user and password values that fill the camera dialog.
	 */
	CameraSettingsStore store;
	/**
	 * Zero-based camera slot, from 0 for input 1 to 3 for input 4, set by the camera buttons and
	 * read by onCreateDialog. It is static, so every instance of this activity shares it.
	 */
	static int dialogCamera;	
	
	/**
	 * A null name takes the first interface the system lists. Otherwise the first interface whose
	 * name matches, ignoring case, is used. If that interface has no hardware address the method
	 * returns "" at once and does not look further. It also returns "" when nothing matches or any
	 * exception is raised.
	 */
	public static String getMacAddress(String interfaceName) {		//обработка физического MAC-адреса
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());			//получение списка интерфейсов (адаптеров)
			for (NetworkInterface intf : interfaces) {							//проход по списку
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				}
				byte[] mac = intf.getHardwareAddress();							//получение аппаратного адреса
				if (mac==null) return "";
				StringBuilder buf = new StringBuilder();							//запись в буфер...
				// For a Byte argument, %02X prints a negative byte as its unsigned value, so
				// (byte)0xAB becomes "AB". The bytes 0x00, 0x1A and 0x2B build "00:1A:2B:", and
				// the next step trims it to "00:1A:2B".
				for (int idx=0; idx<mac.length; idx++) buf.append(String.format("%02X:", mac[idx]));							
				if (buf.length()>0) buf.deleteCharAt(buf.length()-1);			//удаление ":" в конце
				return buf.toString();
			}
		} catch (Exception ex) { 
			Log.d("VPSettings.getMACAddress", "failed reading MAC address: " + ex.getMessage());
		}
		return "";
	}		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the orientation held by the main activity, so both screens face the same way.
		this.setRequestedOrientation(VPMainActivity.screenOrientation);
		addPreferencesFromResource(R.xml.preferences);	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		store = new CameraSettingsStore(this.getBaseContext());

		// Looks up the parent screens and categories first, because the visibility steps below add
		// children to them and remove children from them.
		sipPrefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("catprefSip");
		mainCategory = (PreferenceCategory)getPreferenceScreen().findPreference("catprefMain");
		auxCategory = (PreferenceCategory)getPreferenceScreen().findPreference("catprefAux");
		dioPrefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("prefscreenDio");
		logsCategory = (PreferenceCategory)getPreferenceScreen().findPreference("logsSettingsCategory");


		backPref = getPreferenceScreen().findPreference("backPref");
		// Closes the settings screen directly, without going through onBackPressed.
		backPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				finish();
				return true;
			}
		});
		extPref = getPreferenceScreen().findPreference("extPref");
		// Starting another activity pauses this one while backPressed is false, so onPause also
		// finishes this screen.
		extPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent n = new Intent(VPSettings.this, VPUnitsSettings.class);	//внутренний вызов вспомогательной активности
				startActivity(n);
				return true;
			}
		});
		// Выбор отображения полей для SIP настроек
		regPref = (CheckBoxPreference)getPreferenceScreen().findPreference("regPref");
		// On a CheckBoxPreference the click listener runs after the box has toggled, so
		// isChecked() already gives the new state. timePref is assigned further down, but this
		// listener only runs after onCreate has finished.
		regPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				if (regPref.isChecked()) {
					sipPrefScreen.addPreference(timePref);
				}
				else {
					sipPrefScreen.removePreference(timePref);
				}
				return true;
			}
		});
		timePref = (EditTextPreference)getPreferenceScreen().findPreference("timePref");
		
		// Makes the refresh-time field match the registration setting already saved, before the
		// user touches anything.
		if (regPref.isChecked()) {
			sipPrefScreen.addPreference(timePref);
		}
		else {
			sipPrefScreen.removePreference(timePref);
		}
		ringPref = (RingtonePreference)getPreferenceScreen().findPreference("ringPref");
		ringPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Setting the flag here keeps onPause from closing settings while the ringtone
				// picker covers this screen.
				backPressed = true;
				VPMainActivity.reloadRingtones();
				return true;
			}
		});		

		// Установка функций для выходов
		doMainPref = (ListPreference)getPreferenceScreen().findPreference("do_mainPref");
		doMainPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Mode strings "0", "1" and "2" choose which of the main output's fields are
				// shown.
				applyMainMode((String)newValue);
				return true;
			}
		});
		doAuxPref = (ListPreference)getPreferenceScreen().findPreference("do_auxPref");
		doAuxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				applyAuxMode((String)newValue);
				return true;
			}
		});
		knxIdMainPref = (EditTextPreference)getPreferenceScreen().findPreference("knxidmainPref");
		knxIpMainPref = (EditTextPreference)getPreferenceScreen().findPreference("knxipmainPref");	
		knxIdAuxPref = (EditTextPreference)getPreferenceScreen().findPreference("knxidauxPref");
		knxIpAuxPref = (EditTextPreference)getPreferenceScreen().findPreference("knxipauxPref");	
		timeoutMainPref = (EditTextPreference)getPreferenceScreen().findPreference("timeoutmainPref");	
		timeoutAuxPref = (EditTextPreference)getPreferenceScreen().findPreference("timeoutauxPref");	
		delayMainPref = (EditTextPreference)getPreferenceScreen().findPreference("delaymainPref");
		delayAuxPref = (EditTextPreference)getPreferenceScreen().findPreference("delayauxPref");		
		
		// Настройка камер на входы
		inputsCategory = (PreferenceCategory)getPreferenceScreen().findPreference("catprefInputs");
		input1Pref = (ListPreference)getPreferenceScreen().findPreference("input1");
		// Only the value "2" shows the camera button for an input. The new value arrives before it
		// is saved, so it is passed on directly instead of read back.
		input1Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				updateInputCameraPref(1,(String)newValue);
				return true;
			}
		});
		input2Pref = (ListPreference)getPreferenceScreen().findPreference("input2");
		input2Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				updateInputCameraPref(2,(String)newValue);
				return true;
			}
		});		
		input3Pref = (ListPreference)getPreferenceScreen().findPreference("input3");
		input3Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				updateInputCameraPref(3,(String)newValue);
				return true;
			}
		});
		
		input4Pref = (ListPreference)getPreferenceScreen().findPreference("input4");
		input4Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				updateInputCameraPref(4,(String)newValue);
				return true;
			}
		});		

		input1CamPref = getPreferenceScreen().findPreference("input1cam");
		input1CamPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Input 1 maps to camera slot 0. The slot must be set before showDialog, because
				// onCreateDialog reads it to load that camera's values.
				dialogCamera=0;
				showDialog(0);

				return true;
			}
		});
		input2CamPref = getPreferenceScreen().findPreference("input2cam");
		input2CamPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				dialogCamera=1;
				showDialog(0);

				return true;
			}
		});		
		input3CamPref = getPreferenceScreen().findPreference("input3cam");
		input3CamPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				dialogCamera=2;
				showDialog(0);

				return true;
			}
		});
		input4CamPref = getPreferenceScreen().findPreference("input4cam");
		input4CamPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				dialogCamera=3;
				showDialog(0);
				return true;
			}
		});		

		// These run only after every camera button and field has been looked up, because they
		// attach or detach those objects. The saved list values then set the starting visibility.
		updateInputCameraPref(1,input1Pref.getValue());
		updateInputCameraPref(2,input2Pref.getValue());
		updateInputCameraPref(3,input3Pref.getValue());
		updateInputCameraPref(4,input4Pref.getValue());
		applyMainMode(doMainPref.getValue());
		applyAuxMode(doAuxPref.getValue());
		
		// A gpioMode of 0 leaves the digital I/O screen visible but greyed out, with a summary
		// giving the reason.
		if (VPService.gpioMode == 0) {
			dioPrefScreen.setEnabled(false);
			dioPrefScreen.setSummary(R.string.prefscreen_dio_mess_disabled);
		}

		/* Logging settings */
		sendLogsPref = getPreferenceScreen().findPreference("sendLogs");
		sendLogsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				VPLogging.sendRecentLogs();
				return true;
			}
		});
		deleteLogsPref = getPreferenceScreen().findPreference("deleteLogs");
		deleteLogsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Dialog id 1 asks the user to confirm before any logs are deleted.
				showDialog(1);
				return true;
			}
		});
		enableLogsPref = (CheckBoxPreference)getPreferenceScreen().findPreference("enableLogs");
		enableLogsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Turning logging on restarts it with a stop and then a start, and shows the send,
				// delete and periodic items. Turning it off stops logging and hides those three
				// items.
				if (enableLogsPref.isChecked()) {
					// Start logging
					VPLogging.stopLogging(true);
					logsCategory.addPreference(sendLogsPref);
					logsCategory.addPreference(deleteLogsPref);
					logsCategory.addPreference(sendPeriodicLogsPref);
					VPLogging.startLogging(true);
				}
				else 
				{
					// Stop logging
					VPLogging.stopLogging(true);
					logsCategory.removePreference(sendLogsPref);
					logsCategory.removePreference(deleteLogsPref);
					logsCategory.removePreference(sendPeriodicLogsPref);
				}
				return true;
			}
		});
		sendPeriodicLogsPref = (CheckBoxPreference)getPreferenceScreen().findPreference("sendPeriodicLogs");
		sendPeriodicLogsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Stopping and restarting logging applies the new periodic choice.
				VPLogging.stopLogging(true); // Set alarm again
				VPLogging.startLogging(true);
				if (sendPeriodicLogsPref.isChecked()) {
					// Send logs now if they will later be sent periodically
					VPLogging.sendRecentLogs();
				}
				return true;
			}
		});
		// Brings the three log items into line with the saved enable flag when the screen opens.
		if (enableLogsPref.isChecked()) {
			logsCategory.addPreference(sendLogsPref);
			logsCategory.addPreference(deleteLogsPref);
			logsCategory.addPreference(sendPeriodicLogsPref);
		}
		else 		{
			logsCategory.removePreference(sendLogsPref);
			logsCategory.removePreference(deleteLogsPref);
			logsCategory.removePreference(sendPeriodicLogsPref);
		}	
		this.reRegisterPref = (CheckBoxPreference) this.findPreference("reRegisterOnFailedRegistrationPreference");
	}
	
	@Override
	protected void onPause() 								//при уходе с активности...
	{
		// backPressed is false here unless Back or the ringtone item set it after the last
		// onResume.
		super.onPause();
		// Any pause not caused by Back or the ringtone picker closes settings, including starting
		// VPUnits from extPref or another activity covering this one.
		if (!backPressed) {
			Toast.makeText(this.getBaseContext(), R.string.back1_mess, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	protected void onResume() 								//при возврате на активность
	{
		super.onResume();
		
		// Clears the flag on each return, so one Back or ringtone use excuses only the next pause.
		backPressed = false;
	}	
	
	@Override
	public void onBackPressed() {
	     // super.onBackPressed() asks for the activity to finish, but onPause runs later, so the
	     // flag is already true when onPause checks it.
	     super.onBackPressed();
	     backPressed = true;
	}	
	
	/**
	 * Mode "0" shows only the delay field. Mode "1" shows the KNX id, KNX IP and timeout fields.
	 * Mode "2" shows the timeout field and the digital I/O screen. Any other string changes
	 * nothing. mode must not be null. Adding an item that is already present or removing one that
	 * is absent has no effect.
	 */
	final void applyMainMode(String mode) {
		if (mode.contentEquals("0")) {
			mainCategory.removePreference(knxIdMainPref);
			mainCategory.removePreference(knxIpMainPref);
			mainCategory.removePreference(timeoutMainPref);
			mainCategory.addPreference(delayMainPref);
			mainCategory.removePreference(dioPrefScreen);
		} else if (mode.contentEquals("1")) {
			mainCategory.addPreference(knxIdMainPref);
			mainCategory.addPreference(knxIpMainPref);
			mainCategory.addPreference(timeoutMainPref);
			mainCategory.removePreference(delayMainPref);
			mainCategory.removePreference(dioPrefScreen);
		} else if (mode.contentEquals("2")) {
			mainCategory.removePreference(knxIdMainPref);
			mainCategory.removePreference(knxIpMainPref);
			mainCategory.addPreference(timeoutMainPref);
			mainCategory.removePreference(delayMainPref);
			mainCategory.addPreference(dioPrefScreen);
		}
	}
	
	/**
	 * Follows the same rules as applyMainMode, but for the aux category. dioPrefScreen is one
	 * object shared by both modes. onCreate calls the main mode first and the aux mode second, and
	 * each call adds the screen to or removes it from its own category only.
	 */
	final void applyAuxMode(String mode) {
		if (mode.contentEquals("0")) {
			auxCategory.removePreference(knxIdAuxPref);
			auxCategory.removePreference(knxIpAuxPref);
			auxCategory.removePreference(timeoutAuxPref);
			auxCategory.addPreference(delayAuxPref);
			auxCategory.removePreference(dioPrefScreen);
		} else if (mode.contentEquals("1")) {
			auxCategory.addPreference(knxIdAuxPref);
			auxCategory.addPreference(knxIpAuxPref);
			auxCategory.addPreference(timeoutAuxPref);
			auxCategory.removePreference(delayAuxPref);
			auxCategory.removePreference(dioPrefScreen);
		} else if (mode.contentEquals("2")) {
			auxCategory.removePreference(knxIdAuxPref);
			auxCategory.removePreference(knxIpAuxPref);
			auxCategory.addPreference(timeoutAuxPref);
			auxCategory.removePreference(delayAuxPref);
			auxCategory.addPreference(dioPrefScreen);
		}
	}
	
	/**
	 * Looks up the inputs category again on each call instead of relying on the field. input must
	 * be 1 to 4, since any other number matches no case and does nothing. type must not be null.
	 */
	final void updateInputCameraPref(int input, String type)
	{
		inputsCategory = (PreferenceCategory)getPreferenceScreen().findPreference("catprefInputs");
		switch (input)
		{
		case 1:
			if (type.contentEquals("2")) 
				{inputsCategory.addPreference(input1CamPref);}
			else
				{inputsCategory.removePreference(input1CamPref);}
			break;
		case 2:
			if (type.contentEquals("2")) 
				{inputsCategory.addPreference(input2CamPref);}
			else 
				{inputsCategory.removePreference(input2CamPref);}
			break;
		case 3:
			if (type.contentEquals("2")) 
				{inputsCategory.addPreference(input3CamPref);}
			else 
				{inputsCategory.removePreference(input3CamPref);}
			break;
		case 4:
			if (type.contentEquals("2")) 
				{inputsCategory.addPreference(input4CamPref);}
			else 
				{inputsCategory.removePreference(input4CamPref);}
			break;
		}
	}
	
	@Override
	 protected Dialog onCreateDialog(int id) {
	     Dialog dialog;
	     AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     switch(id) {
	     case 0:
	         LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	         View dialogView = inflater.inflate(R.layout.cam_dialog, null);
	         final EditText stream1_url = ((EditText)dialogView.findViewById(R.id.extcamPref));
	         final TextView stream1_title = ((TextView)dialogView.findViewById(R.id.extcam1_title));
	         final TextView stream1_url_prefix = ((TextView)dialogView.findViewById(R.id.cam1prefix));
	         final Spinner stream1_type = ((Spinner)dialogView.findViewById(R.id.cam1typePref));
	         final EditText stream1_user = ((EditText)dialogView.findViewById(R.id.cam1userPref));
	         final EditText stream1_pass = ((EditText)dialogView.findViewById(R.id.cam1passPref));
	         final EditText stream2_url = ((EditText)dialogView.findViewById(R.id.extcam2Pref));
	         final TextView stream2_title = ((TextView)dialogView.findViewById(R.id.extcam2_title));
	         final TextView stream2_url_prefix = ((TextView)dialogView.findViewById(R.id.cam2prefix));
	         final Spinner stream2_type = ((Spinner)dialogView.findViewById(R.id.cam2typePref));
	         final EditText stream2_user = ((EditText)dialogView.findViewById(R.id.cam2userPref));
	         final EditText stream2_pass = ((EditText)dialogView.findViewById(R.id.cam2passPref));
	         
	         // The dialog has two stream sections for one camera slot, and each is filled from the
	         // store's first-stream or second-stream values.
	         stream1_url.setText(store.getCamUrl(VPSettings.dialogCamera));
	         RestrictedSpinnerAdapter spinnerAdapter = RestrictedSpinnerAdapter.fromTextArray(getBaseContext(), R.array.camera_types_limited);
	         spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	         stream1_type.setAdapter(spinnerAdapter);
	         // The stored type is parsed as a decimal integer and used as the spinner position. A
	         // non-numeric value throws NumberFormatException, so it must be an index that the
	         // limited camera-type array allows.
	         int cindex = Integer.valueOf(store.getCamType(VPSettings.dialogCamera));
	         stream1_type.setSelection(cindex);
	         stream1_user.setText(store.getCamUser(VPSettings.dialogCamera));
	         stream1_pass.setText(store.getCamPass(VPSettings.dialogCamera));
	         stream2_url.setText(store.getCam2Url(VPSettings.dialogCamera));
	         // Both spinners share one adapter, so they offer the same camera types.
	         stream2_type.setAdapter(spinnerAdapter);
	         int cindex2 = Integer.valueOf(store.getCam2Type(VPSettings.dialogCamera));
	         stream2_type.setSelection(cindex2);
	         stream2_user.setText(store.getCam2User(VPSettings.dialogCamera));
	         stream2_pass.setText(store.getCam2Pass(VPSettings.dialogCamera));

	         // The listeners get the title, URL field and prefix label of their own stream, so
	         // changing a type can update the matching section.
	         stream1_type.setOnItemSelectedListener(new StreamTypeSpinnerListener(this, stream1_title, stream1_url, stream1_url_prefix));
	         stream2_type.setOnItemSelectedListener(new Camera2StreamTypeListener(this, stream2_title, stream2_url, stream2_url_prefix));

	         builder.setTitle(getString(R.string.cambtn))
	         	.setView(dialogView)
	         	.setPositiveButton(android.R.string.ok, new SaveSettingsDialogListener(this, stream1_url, stream2_url, stream1_type, stream2_type, stream1_user, stream1_pass, stream2_user, stream2_pass)) 
	         	.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
	         	.setOnCancelListener(new CancelDialogListener(this));
	         dialog = builder.create();
	         // Keeps the soft keyboard hidden when the dialog opens, even though the dialog
	         // contains text fields.
	         dialog.getWindow().setSoftInputMode(
	        		    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	         break;
	     case 1:
	     	// Uses a new builder so that none of the camera dialog's settings carry over.
	     	builder = new AlertDialog.Builder(this);
	     	builder.setMessage(getString(R.string.deleteLogsConfirm))
	     	       .setPositiveButton(android.R.string.ok, new DeleteLogsDialogListener(this))
	     	       .setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this));
	     		dialog = builder.create();
		 		break;
	     default:
	         // An unknown id gives null, so showDialog with that id shows nothing.
	         dialog = null;
	     }
	     return dialog;
	 }	
}
