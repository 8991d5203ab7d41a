/*
 * Shows a settings screen built from the pref XML resource, whose values are kept in the default
 * SharedPreferences.
 */
package olga.moi.notki;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PrefActivity extends PreferenceActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
	}
}
