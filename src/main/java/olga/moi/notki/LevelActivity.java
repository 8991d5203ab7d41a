/*
 * Shows the level-selection screen: six level buttons are unlocked by the stored levelMax, and a
 * radio pair chooses keyChoice. Tapping an unlocked level writes levelchoice, keyChoice and
 * levelMax to the default SharedPreferences and then starts MainActivity. The exit button and Back
 * both run onExit, which counts down a stored NeedRate and shows a rating dialog when the count
 * reaches zero. The settings field is shared by every method, and getPrefs must run before it is
 * used.
 */
package olga.moi.notki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class LevelActivity extends Activity implements View.OnClickListener {
	ImageButton level1, level2, level3, level4, level5, level6;
	RadioButton radioSK, radioBK;
	Button buttonexit, ButtonPref;
	/**
	 * levelchoice stays 0 until a level is tapped; keyChoice is 0 for radioSK and 1 for radioBK;
	 * levelMax is the highest unlocked level and defaults to 1.
	 */
	public int levelchoice, keyChoice, levelMax;

	SharedPreferences settings;
	/**
	 * Holds the exits left before the rating prompt appears; -1 means never ask again.
	 */
	public int NeedRate = 0;
	RadioGroup rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature has to come before setContentView, or Android throws an exception.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.levels);

		levelchoice = 0;
		level1 = (ImageButton) findViewById(R.id.level1);
		level2 = (ImageButton) findViewById(R.id.level2);
		level3 = (ImageButton) findViewById(R.id.level3);
		level4 = (ImageButton) findViewById(R.id.level4);
		level5 = (ImageButton) findViewById(R.id.level5);
		level6 = (ImageButton) findViewById(R.id.level6);
		buttonexit = (Button) findViewById(R.id.buttonexit);
		ButtonPref = (Button) findViewById(R.id.ButtonPref);
		radioSK = (RadioButton) findViewById(R.id.radioButtonsk);
		radioBK = (RadioButton) findViewById(R.id.radioButtonbk);
		rg = (RadioGroup) findViewById(R.id.radioGroup1);

		level1.setOnClickListener(this);
		level2.setOnClickListener(this);
		level3.setOnClickListener(this);
		level4.setOnClickListener(this);
		level5.setOnClickListener(this);
		level6.setOnClickListener(this);
		buttonexit.setOnClickListener(this);
		ButtonPref.setOnClickListener(this);
		// settings must be assigned here because the getInt on the next line reads from it.
		getPrefs();
		keyChoice = settings.getInt("keyChoice", 0);

		if (keyChoice == 0) {
			radioSK.setChecked(true);
			radioBK.setChecked(false);
		} else {
			radioSK.setChecked(false);
			radioBK.setChecked(true);
		}
		levelMax = settings.getInt("levelMax", 1);
		ButtonDrowing();
		// обработчики для кнопок
		View.OnClickListener radioListener = new View.OnClickListener() {
			@SuppressWarnings("incomplete-switch")
			public void onClick(View v) {
				// Выясняем какая кнопка была нажата
				switch (v.getId()) {
				case R.id.radioButtonbk:
					keyChoice = 1;
					break;
				case R.id.radioButtonsk:
					keyChoice = 0;
					break;
				}
			}

		};
		radioSK.setOnClickListener(radioListener);
		radioBK.setOnClickListener(radioListener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.level1:
			levelchoice = 1;
			level1.setBackgroundResource(R.drawable.buttondown1);
			startlevel();
			break;
		case R.id.level2:
			// A tap on a locked level does nothing. Level 6 needs levelMax to be exactly 6, so any
			// stored value above 6 keeps it locked.
			if (levelMax >= 2) {
				level2.setBackgroundResource(R.drawable.buttondown2);
				levelchoice = 2;
				startlevel();
			}
			break;
		case R.id.level3:
			if (levelMax >= 3) {
				level3.setBackgroundResource(R.drawable.buttondown3);
				levelchoice = 3;
				startlevel();
			}
			break;
		case R.id.level4:
			if (levelMax >= 4) {
				level4.setBackgroundResource(R.drawable.buttondown4);
				levelchoice = 4;
				startlevel();
			}
			break;
		case R.id.level5:
			if (levelMax >= 5) {
				level5.setBackgroundResource(R.drawable.buttondown5);
				levelchoice = 5;
				startlevel();
			}
			break;
		case R.id.level6:
			if (levelMax == 6) {
				level6.setBackgroundResource(R.drawable.buttondown6);
				levelchoice = 6;
				startlevel();
			}
			break;
		case R.id.buttonexit:
			onExit();
			break;
		case R.id.ButtonPref:
			Intent intent = new Intent(LevelActivity.this, PrefActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * commit writes synchronously, so the preferences are stored before MainActivity starts. This
	 * activity is not finished, so returning lands back here and onResume redraws the buttons.
	 */
	private void startlevel() {
		SavePref();
		Intent intent = new Intent(LevelActivity.this, MainActivity.class);
		startActivity(intent);
	}

	private void getPrefs() {

		settings = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Re-reads levelMax from settings instead of trusting the field. For example, levelMax 3
	 * paints levels 1 to 3 green and levels 4 to 6 closed.
	 */
	private void ButtonDrowing() {
		getPrefs();
		levelMax = settings.getInt("levelMax", 1);
		level1.setBackgroundResource(R.drawable.buttongreen1);
		if (levelMax >= 2) {
			level2.setBackgroundResource(R.drawable.buttongreen2);
		} else {
			level2.setBackgroundResource(R.drawable.buttonclose);
		}
		if (levelMax >= 3) {
			level3.setBackgroundResource(R.drawable.buttongreen3);
		} else {
			level3.setBackgroundResource(R.drawable.buttonclose);
		}
		if (levelMax >= 4) {
			level4.setBackgroundResource(R.drawable.buttongreen4);
		} else {
			level4.setBackgroundResource(R.drawable.buttonclose);
		}
		if (levelMax >= 5) {
			level5.setBackgroundResource(R.drawable.buttongreen5);
		} else {
			level5.setBackgroundResource(R.drawable.buttonclose);
		}
		if (levelMax == 6) {
			level6.setBackgroundResource(R.drawable.buttongreen6);
		} else {
			level6.setBackgroundResource(R.drawable.buttonclose);
		}
	}

	public void onBackPressed() {

		onExit();
	}

	/**
	 * With the default of 2, the first exit stores 1 and finishes, and the next exit reaches 0,
	 * which SavePref does not store, and asks. A stored -1 becomes -2 and is not written back, so
	 * the app never asks again. If the dialog is cancelled, 1 stays stored and the next exit asks
	 * again.
	 */
	public void onExit() {
		getPrefs();
		NeedRate = settings.getInt("NeedRate", 2);
		NeedRate--;
		SavePref();
		if (NeedRate == 0) {
			askRate();
		} else {
			finish();
		}
	}

	/**
	 * Every button stores its own NeedRate and finishes; onExit has already called SavePref, which
	 * leaves the countdown of 0 unwritten.
	 */
	private void askRate() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.Like);
		b.setIcon(R.drawable.star);
		b.setMessage(R.string.RateMe);

		b.setPositiveButton(getString(R.string.btnOk),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Opens the app-store listing for this package; the choice is still
						// recorded as -1 even when no store app handles it.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ "olga.moi.notki"));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no app store on this device: the prompt just closes
						}
						SharedPreferences.Editor ed = settings.edit();
						ed.putInt("NeedRate", -1);
						ed.commit();
						NeedRate = -1;
						finish();
					}
				});
		b.setNeutralButton(getString(R.string.btnNever),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor ed = settings.edit();
						ed.putInt("NeedRate", -1);
						ed.commit();
						NeedRate = -1;
						finish();
					}
				});
		b.setNegativeButton(getString(R.string.btnLater),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor ed = settings.edit();
						// Resets the countdown so the prompt returns after three more exits.
						ed.putInt("NeedRate", 3);
						ed.commit();
						NeedRate = 3;
						finish();
					}
				});
		b.show();
	}

	private void SavePref() {

		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("levelchoice", levelchoice);
		ed.putInt("keyChoice", keyChoice);
		ed.putInt("levelMax", levelMax);
		// Values of zero or below are skipped, so a stored -1 is never overwritten by the
		// decremented field.
		if (NeedRate > 0)
			ed.putInt("NeedRate", NeedRate);
		ed.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws after returning from another screen, so the buttons reflect any levelMax stored
		// meanwhile.
		ButtonDrowing();
	}
}
