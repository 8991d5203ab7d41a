package olga.moi.notki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's launcher activity opens on the level screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensLevelScreenWithOnlyLevelOneOpen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("olga.moi.notki");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

		int[] levels = {R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5, R.id.level6};
		for (int i = 0; i < levels.length; i++) {
			ImageButton level = screen.findViewById(levels[i]);
			assertEquals("level " + (i + 1), i == 0 ? R.drawable.buttongreen1 : R.drawable.buttonclose,
					shadowOf(level.getBackground()).getCreatedFromResId());
		}
	}
}
