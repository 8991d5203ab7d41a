/*
 * Checks the level screen, the settings screen and the exit and rating prompt through their views,
 * their dialogs and the default shared preferences. A tap's result is read from the shadow's next
 * started intent, so a null intent means the tap started nothing. The rating tests build one new
 * level screen after another, and the NeedRate value links them only through preferences.
 */
package olga.moi.notki;

import static olga.moi.notki.Drive.background;
import static olga.moi.notki.Drive.click;
import static olga.moi.notki.Drive.dialog;
import static olga.moi.notki.Drive.game;
import static olga.moi.notki.Drive.idle;
import static olga.moi.notki.Drive.image;
import static olga.moi.notki.Drive.leaveAndReturn;
import static olga.moi.notki.Drive.levels;
import static olga.moi.notki.Drive.prefs;
import static olga.moi.notki.Drive.press;
import static olga.moi.notki.Drive.tapWhite;
import static olga.moi.notki.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.RadioButton;

import java.util.Arrays;

import olga.moi.notki.Drive.Drawing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The level screen and the settings screen, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {
	/**
	 * Both arrays run in level order: index n - 1 holds level n's button id and its open image,
	 * and StartTest reuses LEVELS.
	 */
	static final int[] LEVELS = {R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5, R.id.level6};
	static final int[] OPEN = {R.drawable.buttongreen1, R.drawable.buttongreen2, R.drawable.buttongreen3,
			R.drawable.buttongreen4, R.drawable.buttongreen5, R.drawable.buttongreen6};

	@Test
	public void eachLevelOpensExactlyWhenLevelMaxReachesIt() {
		// For each levelMax from 1 to 6, level n must show its open image and start MainActivity,
		// storing levelchoice n, exactly when n ≤ max. With max 2, for example, levels 1 and 2
		// open and 3 to 6 show buttonclose and start nothing.
		for (int max = 1; max <= 6; max++) {
			prefs().edit().putInt("levelMax", max).commit();
			LevelActivity screen = levels();
			for (int n = 1; n <= 6; n++) {
				boolean open = n <= max;
				assertEquals("levelMax " + max + ", level " + n,
						open ? OPEN[n - 1] : R.drawable.buttonclose,
						background(screen.findViewById(LEVELS[n - 1])));
				click(screen, LEVELS[n - 1]);
				Intent started = shadowOf(screen).getNextStartedActivity();
				assertEquals("levelMax " + max + ", level " + n, open, started != null);
				if (open) {
					assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
					assertEquals(n, prefs().getInt("levelchoice", 0));
				}
			}
		}
	}

	@Test
	public void returningFromAGameThatRaisedLevelMaxRedrawsTheLevels() {
		ActivityController<LevelActivity> controller = Robolectric.buildActivity(LevelActivity.class).setup();
		// levelMax is raised after the screen is built, so level 2 shows as open only if the
		// screen reads the stored value again on its return.
		prefs().edit().putInt("levelMax", 2).commit();
		leaveAndReturn(controller);
		assertEquals(R.drawable.buttongreen2, background(controller.get().findViewById(R.id.level2)));
	}

	@Test
	public void bassClefIsStoredCheckedAgainAndPlayedInTheGame() {
		LevelActivity screen = levels();
		// Starting a level stores the clef choice as keyChoice 1, and a new level screen shows
		// bass clef checked.
		click(screen, R.id.radioButtonbk);
		click(screen, R.id.level1);
		assertEquals(1, prefs().getInt("keyChoice", 0));
		assertTrue(((RadioButton) levels().findViewById(R.id.radioButtonbk)).isChecked());

		MainActivity game = game(R.id.level1).get();
		click(game, R.id.buttonpouse);
		assertEquals(R.drawable.bk, image(game.findViewById(R.id.imageKey)));
		// With the bass clef, the first note is la1: white key 5 scores nothing and key 0 scores
		// 5.
		assertEquals(R.drawable.la1, image(game.findViewById(R.id.imageNote)));
		tapWhite(game, 5);
		assertEquals("0", text(game, R.id.tvScores));
		tapWhite(game, 0);
		assertEquals("5", text(game, R.id.tvScores));

		click(screen, R.id.radioButtonsk);
		click(screen, R.id.buttonexit);
		// The default read here is 1, so a 0 must have been written by choosing treble clef and
		// exiting.
		assertEquals(0, prefs().getInt("keyChoice", 1));
	}

	@Test
	public void settingsListKeyLabelsAndStoreThePickedOne() {
		LevelActivity screen = levels();
		click(screen, R.id.ButtonPref);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		PrefActivity settings = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
		ListPreference labels = (ListPreference) settings.findPreference("choicesign");
		// The key-label list offers seven entries and stores the picked row as a string.
		assertEquals(7, labels.getEntries().length);
		pick(settings, 2);
		assertEquals("2", prefs().getString("choicesign", null));
		// Row 2 makes a new game's keyboard draw the labels Do to Si; row 6 makes it draw no text
		// at all.
		assertEquals(Arrays.asList("Do", "Re", "Mi", "Fa", "Sol", "La", "Si"),
				new Drawing(game(R.id.level1).get().findViewById(R.id.custombutton)).texts);

		pick(settings, 6);
		assertEquals("6", prefs().getString("choicesign", null));
		assertTrue(new Drawing(game(R.id.level1).get().findViewById(R.id.custombutton)).texts.isEmpty());
	}

	/** Taps the key-label setting and picks a row of its list. */
	private static void pick(PrefActivity settings, int row) {
		// Position 0 taps the first preference on the settings screen, which these checks take to
		// be the key-label list; its choices open as the latest dialog.
		settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
		idle();
		shadowOf(dialog()).clickOnItem(row);
		idle();
	}

	@Test
	public void firstExitFinishesAndTheSecondAsksForARating() {
		LevelActivity first = levels();
		// The first exit finishes at once and sets NeedRate to 1.
		click(first, R.id.buttonexit);
		assertTrue(first.isFinishing());
		assertEquals(1, prefs().getInt("NeedRate", 0));

		LevelActivity second = levels();
		// The second exit asks for a rating, with title, message and star icon, instead of
		// finishing.
		second.onBackPressed();
		AlertDialog ask = dialog();
		assertTrue(ask.isShowing());
		assertEquals(second.getString(R.string.Like), shadowOf(ask).getTitle());
		assertEquals(second.getString(R.string.RateMe), shadowOf(ask).getMessage());
		assertEquals(R.drawable.star, image(ask.findViewById(android.R.id.icon)));
		assertFalse(second.isFinishing());

		// The positive answer opens the market page for the app's package and finishes, and no
		// prompt follows on four more exits.
		press(ask, AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(second).getNextStartedActivity();
		assertEquals("market://details?id=olga.moi.notki", market.getDataString());
		assertTrue(second.isFinishing());
		assertNeverAsksAgain();

		prefs().edit().putInt("NeedRate", 1).commit();
		// checkActivities(true) makes a start of an activity that nothing here resolves fail as it
		// would on a device. With it set, the positive answer must still finish without a recorded
		// start and store NeedRate as -1.
		shadowOf(second.getApplication()).checkActivities(true);
		answerPrompt(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, prefs().getInt("NeedRate", 0));
	}

	@Test
	public void neverStopsThePromptAndLaterAsksAgainOnTheThirdExit() {
		prefs().edit().putInt("NeedRate", 1).commit();
		// The neutral answer stops the prompt for good.
		answerPrompt(AlertDialog.BUTTON_NEUTRAL);
		assertNeverAsksAgain();

		prefs().edit().putInt("NeedRate", 1).commit();
		// After the negative answer, the next two exits finish at once and the third asks again
		// without finishing.
		answerPrompt(AlertDialog.BUTTON_NEGATIVE);
		for (int exit = 1; exit <= 2; exit++) {
			LevelActivity screen = levels();
			screen.onBackPressed();
			assertTrue("exit " + exit, screen.isFinishing());
		}
		LevelActivity third = levels();
		third.onBackPressed();
		assertTrue(dialog().isShowing());
		assertFalse(third.isFinishing());
	}

	/**
	 * Needs NeedRate already set so that the exit button shows the prompt. Any answer must finish
	 * the screen with no started activity recorded.
	 */
	private static void answerPrompt(int button) {
		LevelActivity screen = levels();
		click(screen, R.id.buttonexit);
		press(dialog(), button);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static void assertNeverAsksAgain() {
		// Clearing the latest dialog first means a null at the end shows that none of the four
		// exits brought up a prompt.
		ShadowDialog.reset();
		for (int exit = 0; exit < 4; exit++) {
			LevelActivity screen = levels();
			click(screen, R.id.buttonexit);
			assertTrue(screen.isFinishing());
		}
		assertNull(dialog());
	}
}
