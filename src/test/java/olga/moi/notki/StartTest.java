/*
 * Starts the app the way the launcher does, through the package's launch intent, and checks that
 * with new preferences only level one shows its open image.
 */
package olga.moi.notki;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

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
		// The activity class comes from the launch intent rather than being named here.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

		// Every other level button must show buttonclose.
		for (int i = 0; i < LevelScreenTest.LEVELS.length; i++) {
			assertEquals("level " + (i + 1), i == 0 ? R.drawable.buttongreen1 : R.drawable.buttonclose,
					Drive.background(screen.findViewById(LevelScreenTest.LEVELS[i])));
		}
	}
}
