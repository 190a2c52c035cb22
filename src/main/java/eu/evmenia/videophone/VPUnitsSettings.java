/*
 * Edits per-unit settings in one scrolling list: ten extension rows backed by ExtUnitPrefs, or
 * twenty integrated rows backed by IntUnitPrefs, with pbMode telling which set is on screen. Rows
 * are built from the preferences, wired to this activity as click and item listener, and read back
 * field by field in saveSettings. Ringtones and pictures come from system pickers and are written
 * to the preferences as soon as a result returns. Camera and picture URLs are edited in managed
 * dialogs, which find their row through an index offset by 900 or 100. Back or Home saves and
 * closes only when no unit ID is used twice.
 */
package eu.evmenia.videophone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stellt fuer Unitselectcalls Preferences bereit
 * 
 */
@SuppressWarnings("deprecation")
public class VPUnitsSettings extends Activity
		implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	ExtUnitPrefs pbPrefs;
	IntUnitPrefs intPrefs;
	ScrollView scrollView;
	LinearLayout listLayout;
	LayoutInflater inflater;
	/**
	 * Extension rows by preference slot 0 to 9; a new array is allocated in each onCreate and
	 * filled by buildPbRows.
	 */
	public static ExtUnitRow pbRows[];
	/**
	 * Integrated rows by preference slot 0 to 19, filled by buildIntRows.
	 */
	public static IntUnitRow intRows[];
	private Uri pickedUri;
	private Ringtone ringtone;
	private Intent ringtonePickerIntent;
	Intent mediaPickerIntent;
	/**
	 * Counts item-selection callbacks from the row type spinners; onItemSelected acts only once
	 * the count passes 10.
	 */
	private int itemSelectCount = 0;
	/**
	 * True while leaving the screen is expected, such as after a key press or when a picker or
	 * dialog opens; onPause warns only when it is false.
	 */
	boolean leavingIntended;
	AlertDialog camDialog;
	/**
	 * Row index of the picture being edited plus 100, for example 103 for row 3; dialog 4
	 * subtracts 100 again.
	 */
	int intPicIndex;
	/**
	 * Row index of the camera being edited plus 900; dialog 5 subtracts 900 to reach the row and
	 * its preference slot.
	 */
	int camIndex;
	/**
	 * True while extension rows are listed; saveSettings, validateAndExit and onActivityResult
	 * choose their branch by it.
	 */
	boolean pbMode = true;
	boolean rowsNeedBuild = true;

	/**
	 * Initialisiert das Layout und erzeugt einen file-Browser fuer
	 * Pic-Auswahl bzw. einen ringtone-Picker fuer Ruftonauswahl
	 */
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setRequestedOrientation(VPMainActivity.screenOrientation);
		setContentView(R.layout.vpunits_list);
        // Evtl. Groesse am Bildschirm anpassen
        LinearLayout loRoot = (LinearLayout) findViewById(R.id.vpunits);
        if (loRoot != null) loRoot.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWidthListener(this, loRoot));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pbPrefs = new ExtUnitPrefs(getBaseContext());
		// The sizes 10 and 20 are repeated in the build loops, saveSettings and validateAndExit,
		// so changing one size means changing all of them.
		pbRows = new ExtUnitRow[10];
		intPrefs = new IntUnitPrefs(getBaseContext());
		intRows = new IntUnitRow[20];
		scrollView = (ScrollView) findViewById(R.id.vpunits_scroll);
		listLayout = (LinearLayout) findViewById(R.id.vpunits_list);
		inflater = LayoutInflater.from(getBaseContext());
		Spinner extIntSelect = (Spinner) findViewById(R.id.extintSelect);
		ArrayAdapter<CharSequence> types = 
			ArrayAdapter.createFromResource(getBaseContext(), R.array.pb_types,
					android.R.layout.simple_spinner_item);
		types.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		extIntSelect.setAdapter(types);
		extIntSelect.setSelection(0);
		extIntSelect.setOnItemSelectedListener(new ViewModeSelectionListener(this));
		Button backBtn = (Button) findViewById(R.id.pbBack);
		backBtn.setOnClickListener(new RefreshClickListener(this));
		Button helpBtn = (Button) findViewById(R.id.pbHelp);
		helpBtn.setOnClickListener(new ShowDialogClickListener(this));
		// One picker intent serves every ringtone row; the row is told apart only by the request
		// code passed in onClick.
		ringtonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_RINGTONE);
		mediaPickerIntent = new Intent(Intent.ACTION_PICK, 
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every return, including from a picker, so the next unexpected pause warns
		// again.
		leavingIntended = false;
	}

	/**
	 * Befuellt die Liste mit Eintraegen entsprechend der Prefs (neuer Satz von
	 * Eintraegen, z.B. wenn ein anderer Unitstyp ausgewaehlt wurde)
	 */
	final void buildPbRows() {
		for (int i = 0; i < 10; i++) {
			pbRows[i] = new ExtUnitRow(
					this,
					Integer.valueOf(pbPrefs.getType(i)), 
					pbPrefs.getId(i),
					pbPrefs.getDtmfAccept(i),
					pbPrefs.getDtmfHangup(i),
					pbPrefs.getDtmf1(i),
					pbPrefs.getDtmf2(i),
					pbPrefs.getName(i),
					pbPrefs.getRingtone(i),
					pbPrefs.isQuickDial(i),
					pbPrefs.getAutoHangup(i));
			// Each row is bound with its slot and appended in slot order, so a row's child index
			// in listLayout equals its slot only if the layout was empty before; onClick relies on
			// that.
			pbRows[i].bind(inflater, i);
			listLayout.addView(pbRows[i]);
			
			// add listeners
			pbRows[i].typeSpinner
					.setOnItemSelectedListener(this);
			pbRows[i].ringPref
					.setOnClickListener(this);
			pbRows[i].camButton
					.setOnClickListener(this);
					
		}
		// Only the extension build clears this flag. buildIntRows leaves it unchanged.
		rowsNeedBuild = false;
	}

	/**
	 * Befuellt die Liste mit den Eintraegen der integrierten Einheiten
	 * entsprechend der Prefs
	 */
	final void buildIntRows() {
		for (int i = 0; i < 20; i++) {
			intRows[i] = new IntUnitRow(
					this,
					intPrefs.getId(i),
					intPrefs.getPic(i),
					intPrefs.getName(i),
					intPrefs.getRing(i),
					intPrefs.isQuickDial(i));
			// Appended in slot order like the extension rows, so indexOfChild in onClick again
			// gives the slot.
			intRows[i].bind(inflater, i);
			listLayout.addView(intRows[i]);
			intRows[i].ringField
					.setOnClickListener(this);
			intRows[i].picField
					.setOnClickListener(this);
		}
	}
	
	/**
	 * Speichert die Werte der erzeugten Eintrage in den Prefs ab
	 */
	final void saveSettings() {
		// Only the set on screen is written. Extension fields: 0 is the type as spinner position,
		// 1 the ID, 3 to 7 the DTMF codes and name, 9 quick dial, and 19 auto hangup. The ringtone
		// field 8 is written when a pick returns, not here.
		if (pbMode) {
			for (int i = 0; i < 10; i++) {
				pbPrefs.putUnitField(
						1,
						i,
						pbRows[i].idPref
								.getText().toString());
				pbPrefs.putUnitField(
						0,
						i,
						String.valueOf(pbRows[i].typeSpinner
								.getSelectedItemPosition()));
				pbPrefs.putUnitField(
						3,
						i,
						pbRows[i].acceptPref
								.getText().toString());
				pbPrefs.putUnitField(
						4,
						i,
						pbRows[i].hangupPref
								.getText().toString());
				pbPrefs.putUnitField(
						5,
						i,
						pbRows[i].dtmf1Pref
								.getText().toString());
				pbPrefs.putUnitField(
						6,
						i,
						pbRows[i].dtmf2Pref
								.getText().toString());
				pbPrefs.putUnitField(
						7,
						i,
						pbRows[i].namePref
								.getText().toString());
				// Quick dial is stored as the text "yes" or "no".
				if (pbRows[i].dialPref.isChecked()) {
					pbPrefs.putUnitField(
							9,
							i,"yes");
				} else {
					pbPrefs.putUnitField(
							9,
							i,"no");
				}
				String autoHangup = pbRows[i].autoHangupPref
						.getText().toString();
				// An empty auto-hangup field is saved as "0".
				if ((autoHangup == null) || (autoHangup.length() == 0)) autoHangup = "0";
				pbPrefs.putUnitField(
						19,
						i,
						autoHangup);
			}
		} else {
			// Integrated fields: 0 is the ID, 1 the picture path, 2 the name, and 4 quick dial;
			// ringtone field 3 is written when a pick returns.
			for (int i = 0; i < 20; i++) {
				intPrefs.putUnitField(0, i, intRows[i].idField
						.getText().toString());
				intPrefs.putUnitField(1, i, intRows[i].picField
						.getText().toString());
				intPrefs.putUnitField(2, i, 
						intRows[i].nameField.getText().toString());
				if (intRows[i].dialCheck.isChecked()) {
					intPrefs.putUnitField(
							4, 
							i,
							"yes");
				} else {
					intPrefs.putUnitField(
							4, 
							i,
							"no");
				}
			}
		}
	}
	
	/**
	 * Prueft, ob in den Feldern alles in Ordnung ist (bislang nur auf eindeutige
	 * Funktionswahlcodes) bzw. speichert diese in den Prefs und beendet die Activity
	 */
	final void validateAndExit() {
		// Settings are saved before the check, so they stay saved even when duplicates keep the
		// screen open.
		saveSettings();
		boolean leave = true;
		int iCount = 0;
		if (pbMode) {		
			for (int i = 0; i < 10; i++) {
				String str = pbRows[i].idPref.getText()
						.toString();
				// The count includes the row's own slot, so 2 or more means another slot has the
				// same ID; rows 2 and 5 both holding "11" each count 2.
				iCount = 0;
				for (int j = 0; j < 10; j++) {
					if (str.contentEquals(pbPrefs.getId(j))) {
						iCount++;
					}
				}
				if (iCount >= 2) {
					// showDialog reuses the managed dialog with id 1 once it has been created, so
					// several conflicting rows still lead to the same error dialog.
					showDialog(1);
					leave = false;
				}
			}
		} else {	
			for (int i = 0; i < 20; i++) {
				String str = intRows[i].idField.getText()
						.toString();
				iCount = 0;
				for (int j = 0; j < 20; j++) {
					if (str.contentEquals(intPrefs.getId(j))) {
						iCount++;
					}
				}
				if (iCount >= 2) {
					showDialog(1);
					leave = false;
				}
			}
		}
		// With any duplicate the activity stays open so the IDs can be corrected.
		if (leave) finish();
	}
	
	/**
	 * Leitet aus der Uri des ausgewaehlten Bildes den Pfad inkl.
	 * Filenamen her
	 */
	private String getDataPath(Uri uri) {
		// Queries the MediaStore DATA column for the picked URI and returns the value in the first
		// row; managedQuery ties the cursor to this activity's lifecycle.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int columnIndex = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(columnIndex);
	}

	/**
	 * Dialoge fuer DTMF-Doppelbelegung, Hilfetexte, Bilder & Kameras
	 */
	@SuppressLint("InflateParams")
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog camDial;
		AlertDialog dlg;
		switch(id) {
		case 1: // Dialog fuer DTMF-Doppelbelegung
			dlg = new AlertDialog.Builder(this)
	        	  .setTitle(getString(R.string.error17t))
	        	  .setMessage(getString(R.string.error17m))
	        	  .setPositiveButton(
	        			  android.R.string.ok, new CancelClickListener(this))
	        	  .create();
		    return dlg;	
		case 2: // Dialog fuer Hilfetexte der Extensions
			dlg = new AlertDialog.Builder(this)
			  .setTitle(getString(R.string.pb_help))
			  .setMessage(getString(R.string.pb_help_ext_mess))
			  .setPositiveButton(
					  android.R.string.ok, 
					  new NeutralClickListener(this))
			  .create();
			// The dialog is shown before the lookup so its message view exists and can be enlarged
			// to 15 dip; the null check skips the enlargement if the view is not found.
			dlg.show();
			TextView tv0 = (TextView) dlg.findViewById(android.R.id.message);
			if (tv0 != null) tv0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15); // Groesser
		    return dlg;	
		case 3: // Dialog fuer Hilfetexte der Integrated-Eintraege
			dlg = new AlertDialog.Builder(this)
			  .setTitle(getString(R.string.pb_help))
			  .setMessage(getString(R.string.pb_help_int_mess))
			  .setPositiveButton(
					  android.R.string.ok, 
					  new ConfirmClickListener(this))
			  .create();
			// Same enlargement as for the extension help.
			dlg.show();
			TextView tv1 = (TextView) dlg.findViewById(android.R.id.message);
			if (tv1 != null) tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15); // Groesser
		    return dlg;	
		case 4: // Erzeuge Dialog fuer Bildauswahl, Pfad fuer Bildauswahl
			LayoutInflater pfactory = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View pic_view = pfactory.inflate(R.layout.picture_dialog, null);
			EditText pic1 = (EditText) pic_view.findViewById(R.id.EditText_Pic1);
			// intPicIndex minus 100 gives the row, for example 103 selects intRows[3], whose
			// current picture text fills the field.
			pic1.setText(intRows[intPicIndex - 100].picField.getText());

			dlg = new AlertDialog.Builder(this)
	            .setTitle(getString(R.string.intcam_title))
	            .setView(pic_view)
	            .setPositiveButton(
	            		android.R.string.ok, 
	            		new CameraUrlSaveListener(this, pic1))
	            .setNeutralButton(
	            		R.string.dialog_pic_picker,
	            		new StartActivityClickListener(this))
	            .create();
		    return dlg;
		case 5: // Eingabe der Kameradaten
			LayoutInflater cfactory = (LayoutInflater) getSystemService(
				    Context.LAYOUT_INFLATER_SERVICE);
			View cam_view = cfactory.inflate(R.layout.cam_dialog, null);
			// Two type lists: the full one for camera 1, and the limited one for camera 1 of
			// type-15 units and always for camera 2.
			RestrictedSpinnerAdapter camTypes = RestrictedSpinnerAdapter.fromTextArray(
					getBaseContext(), R.array.camera_types);
			camTypes.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			RestrictedSpinnerAdapter camTypesLimited = RestrictedSpinnerAdapter.fromTextArray(
					getBaseContext(), R.array.camera_types_limited);
			camTypesLimited.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			EditText camIp = (EditText) cam_view.findViewById(R.id.extcamPref);
			TextView tvC1 = (TextView) cam_view.findViewById(R.id.extcam1_title);
			TextView tvC1Sub = (TextView) cam_view.findViewById(R.id.cam1prefix);
			Spinner camType1 = (Spinner) cam_view.findViewById(R.id.cam1typePref);
			EditText camUser1 =	(EditText) cam_view.findViewById(R.id.cam1userPref);	
			EditText camPass1 = (EditText) cam_view.findViewById(R.id.cam1passPref);		
			EditText camIp2 = (EditText) cam_view.findViewById(R.id.extcam2Pref);
			TextView tvC2 = (TextView) cam_view.findViewById(R.id.extcam2_title);
			TextView tvC2Sub = (TextView) cam_view.findViewById(R.id.cam2prefix);
			Spinner camType2 = (Spinner) cam_view.findViewById(R.id.cam2typePref);			
			EditText camUser2 =	(EditText) cam_view.findViewById(R.id.cam2userPref);	
			EditText camPass2 = (EditText) cam_view.findViewById(R.id.cam2passPref);
			// Aktuellen String anzeigen
			camIp.setText(pbPrefs.getCamId(camIndex - 900));
			// When the unit's type spinner is at position 15, camera 1 gets the limited list; a
			// stored camera type above 2 is then reset to item 0 and a red warning toast is shown,
			// so a stored "4" ends at item 0 with the warning.
			if (pbRows[camIndex - 900].typeSpinner.getSelectedItemPosition() == 15) {
				camType1.setAdapter(camTypesLimited);
				if (Integer.valueOf(pbPrefs.getCamType(camIndex - 900)) > 2) {
					camType1.setSelection(0);
					Toast warn = Toast.makeText(this, 
							R.string.camwarning, Toast.LENGTH_LONG);
					TextView tv00 = (TextView) warn.getView().findViewById(
							android.R.id.message);
					tv00.setBackgroundColor(Color.RED);
					tv00.setGravity(Gravity.CENTER);
					tv00.setTextSize(24);
					warn.show();
				} else {
					camType1.setSelection(
							Integer.valueOf(pbPrefs.getCamType(camIndex - 900)));				
				}	
			} else {
				camType1.setAdapter(camTypes);
				camType1.setSelection(
						Integer.valueOf(pbPrefs.getCamType(camIndex - 900)));
			}
			camUser1.setText(pbPrefs.getCamUser(camIndex - 900));
			camPass1.setText(pbPrefs.getCamPass(camIndex - 900));
			camIp2.setText(pbPrefs.getCam2Id(camIndex - 900));
			camType2.setAdapter(camTypesLimited);
			// Camera 2 always uses the limited list and selects its stored type as it is.
			camType2.setSelection(
					Integer.valueOf(pbPrefs.getCam2Type(camIndex - 900)));
			camUser2.setText(pbPrefs.getCam2User(camIndex - 900));
			camPass2.setText(pbPrefs.getCam2Pass(camIndex - 900));

			// Spinner ruft je nach Wahl ein anderes Beispiel fuer den IP-Stream auf
			camType1.setOnItemSelectedListener(
					new StreamTypeSpinnerListener(this, tvC1, camIp, tvC1Sub));
			camType2.setOnItemSelectedListener(
					new Camera2StreamTypeListener(this, tvC2, camIp2, tvC2Sub));

			// und das eigentliche Dialogfenster
			camDial = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.cambtn))
					.setView(cam_view)
					.setPositiveButton(
							android.R.string.ok, 
							new CameraSettingsSaveListener(this, 
									camIp, camIp2, camType1, camType2, camUser1, 
									camPass1, camUser2, camPass2))
					.setNegativeButton(
							android.R.string.cancel, 
							new DismissDialogListener(this))
					.setOnCancelListener(
							new DismissOnCancelListener(this))
					.create();
		            camDialog = camDial;
		            // The soft keyboard stays hidden when the camera dialog opens.
		            camDial.getWindow().setSoftInputMode(
		            		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);          		       
			return camDial;
		default: 
			return null;
		}
	}

	/**
	 * Wenn neuer Unitstyp ausgwaehlt wurde, Prefs speichern und die Unitentries
	 * komplett neu einlesen, erstellen
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// The count must pass 10 before anything happens, which lets ten callbacks pass without a
		// rebuild; after a rebuild the count starts again at 0.
		itemSelectCount++;
		if (itemSelectCount > 10) { // Nullter Aufruf passiert direkt nach dem
									// Start
			saveSettings();
			// Edits are saved first so they survive the rebuild, and the old rows are removed so
			// child indexes again match slots.
			listLayout.removeAllViews();
			buildPbRows();
			itemSelectCount = 0;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		return;
	}

	/**
	 * Zurueck-Taste, Home-Taste
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        boolean retval;
		switch(keyCode) {   		
		// Back and Home are consumed and return true, so the activity is finished only by
		// validateAndExit.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			leavingIntended = true;
			validateAndExit();
			retval = true;
			break;
		default:
		    retval = super.onKeyDown(keyCode, evt);
		    break;
		}
		return retval;
    }
  
	/**
	 * Klick auf Rufton-Button, Bild-Button oder Kamera-Button
	 */
	@Override
	public void onClick(View v) {
		// Each clicked view sits four levels below its row, so four getParent calls reach the row,
		// and indexOfChild yields its slot.
		switch (v.getId()) {
		case R.id.extringPref:
			leavingIntended = true;
			// The request code is the bare slot, 0 to 9 here, which onActivityResult uses as the
			// row index.
			startActivityForResult(ringtonePickerIntent, listLayout.indexOfChild(
					(View) v.getParent().getParent().getParent().getParent()));
			break;
		case R.id.cambtn:
			leavingIntended = true;
			camIndex = listLayout.indexOfChild(
					(View) v.getParent().getParent().getParent().getParent()) + 900;
			showDialog(5);
			break;
		case R.id.intringPref:
			leavingIntended = true;
			// The bare slot, 0 to 19, stays below 20, which onActivityResult reads as a ringtone
			// result.
			startActivityForResult(ringtonePickerIntent, listLayout.indexOfChild(
					(View) v.getParent().getParent().getParent().getParent()));
			break;
		case R.id.intpicPref:
			leavingIntended = true;
			intPicIndex = listLayout.indexOfChild(
					(View) v.getParent().getParent().getParent().getParent()) + 100;
			showDialog(4);
			break;
		}
	}
	
	/**
	 * Je nachdem welches Button geklickt wurde, wird ein anderes Rueckgabeergebnis
	 * erwartet
	 */
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		// In extension mode the request code is the row index. In integrated mode, codes below 20
		// are ringtone rows and any higher code is a picture pick for row code minus 100. A
		// cancelled pick changes nothing; a null data intent resets the ringtone to the default entry.
		if (res != RESULT_OK) return;
		if (pbMode) {
			if (data != null) {
				pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (pickedUri != null) {
					pbPrefs.putUnitField(8, req, pickedUri.toString());
					ringtone = RingtoneManager.getRingtone(this, pickedUri);
					// Shows the picked ringtone's title in the row's button.
					pbRows[req].ringPref.setText(ringtone.getTitle(this));
				}
			} else {
				pbPrefs.putUnitField(8, req, "");
				pbRows[req].ringPref.setText(R.string.defring);			
			}
		} else {
			if (req < 20) {
				if (data != null) {
					pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if (pickedUri != null) {
						intPrefs.putUnitField(3, req, pickedUri.toString());
						ringtone = RingtoneManager.getRingtone(this, pickedUri);
						intRows[req].ringField.setText(ringtone.getTitle(this));
					}
				} else {
					intPrefs.putUnitField(3, req, "");
					intRows[req].ringField.setText(R.string.defring);	
				}
			} else {
				if (data != null) {
					Uri imageUri = data.getData();
					if (imageUri != null) {
						// Stores the file path found through MediaStore instead of the content
						// URI.
						intPrefs.putUnitField(1, req - 100, getDataPath(imageUri));
						intRows[req - 100].picField.setText(getDataPath(imageUri));
					}				
				}	
			}
		}
	}
	
	/**
	 * Beim unbeabsichtigten Verlassen einen Hinweis anzeigen
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Warns only when the screen is left without an action that set leavingIntended, for
		// example when another app comes to the front.
		if (!leavingIntended) {
			Toast warn = Toast.makeText(getBaseContext(),
					R.string.back2_mess, Toast.LENGTH_LONG);	
			warn.show();
		}
	}

}
