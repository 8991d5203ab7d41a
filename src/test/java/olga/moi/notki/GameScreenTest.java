/*
 * Each test opens a round from a level button on a new level screen, and most then unpause it with
 * the pause button. It then taps keys on the custom keyboard and moves the main looper's clock
 * forward. Score, lives, note and clef images, dialogs and stored preferences are read back after
 * each step. The keyboard's held keys come from its pushKeys list, and its highlights from a
 * Drawing of it, so a colour check depends on the middle pixel of the last bitmap drawn over the
 * touched point. All preferences sit in the default shared preferences, so a test clears them
 * before checking what a dialog button writes.
 */
package olga.moi.notki;

import static olga.moi.notki.Drive.background;
import static olga.moi.notki.Drive.click;
import static olga.moi.notki.Drive.dialog;
import static olga.moi.notki.Drive.fingers;
import static olga.moi.notki.Drive.game;
import static olga.moi.notki.Drive.idle;
import static olga.moi.notki.Drive.image;
import static olga.moi.notki.Drive.leaveAndReturn;
import static olga.moi.notki.Drive.passSeconds;
import static olga.moi.notki.Drive.press;
import static olga.moi.notki.Drive.prefs;
import static olga.moi.notki.Drive.rightKey;
import static olga.moi.notki.Drive.tapWhite;
import static olga.moi.notki.Drive.text;
import static olga.moi.notki.Drive.touch;
import static olga.moi.notki.Drive.whiteKeyX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;

import olga.moi.notki.Drive.Drawing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The game screen and its keyboard, started from the level screen and driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * The colours compared with what the keyboard draws: a held white key, the key marked as the
	 * answer after a timeout, and a held black key.
	 */
	static final int WHITE_DOWN = 0xFF90CAF9, ARROW = 0xFFFFB74D, BLACK_DOWN = 0xFF546E7A;

	/**
	 * A round opens paused, as the first test checks, so pressing the pause button once here
	 * leaves the returned game counting time.
	 */
	static MainActivity playing() {
		MainActivity game = game(R.id.level1).get();
		click(game, R.id.buttonpouse);
		return game;
	}

	static ShadowSoundPool sounds(CustomButton keyboard) {
		// The SoundPool sits in the keyboard's private field "sp", read by reflection so its
		// shadow can report which sound resources were loaded and played.
		return shadowOf((SoundPool) ReflectionHelpers.getField(keyboard, "sp"));
	}

	/** The colour drawn low on white key 0..6 of the first octave. */
	static int whiteKeyColour(CustomButton keyboard, int key) {
		// Draws the keyboard once into a new Drawing and samples at 90% of its height, where black
		// keys don't reach, so only the white key's own image is hit.
		return new Drawing(keyboard).colourAt(whiteKeyX(keyboard, key), keyboard.getHeight() * 0.9f);
	}

	/** Holds a touch at x, y: the key and octave it presses, highlighted, then released. */
	static void assertPress(CustomButton keyboard, float x, float y, int key, int octave) {
		touch(keyboard, MotionEvent.ACTION_DOWN, x, y);
		// Exactly one [key, octave] pair must be held, e.g. [5, 1] for the sixth white key in
		// portrait.
		assertEquals(Arrays.asList(Arrays.asList(key, octave)), keyboard.pushKeys);
		// Key numbers above 10 are treated as black keys, so key 11 expects BLACK_DOWN and key 5
		// expects WHITE_DOWN at the touched point.
		assertEquals(key > 10 ? BLACK_DOWN : WHITE_DOWN, new Drawing(keyboard).colourAt(x, y));
		touch(keyboard, MotionEvent.ACTION_UP, x, y);
		// The up event must release the key, leaving the list empty.
		assertTrue(keyboard.pushKeys.isEmpty());
	}

	@Test
	public void aRoundOpensPausedAndTakesTheRightKeyForTheShownNote() {
		// Before the pause button is pressed, the pause button shows the play image and no note is
		// shown.
		MainActivity game = game(R.id.level1).get();
		assertEquals(R.drawable.buttonplay, background(game.findViewById(R.id.buttonpouse)));
		assertEquals(R.drawable.empty, image(game.findViewById(R.id.imageNote)));

		click(game, R.id.buttonpouse);
		// Treble clef is the default when no clef has been stored.
		assertEquals(R.drawable.sk, image(game.findViewById(R.id.imageKey)));
		int note = image(game.findViewById(R.id.imageNote));
		// (right + 1) % 7 is always a different white key, e.g. right key 6 gives 0, so this tap
		// is a wrong answer.
		tapWhite(game, (rightKey(game) + 1) % 7);
		assertEquals(R.drawable.paperred, background(game.findViewById(R.id.rrmain)));
		assertEquals(R.drawable.smiliesad, image(game.findViewById(R.id.imageWrongWrite)));
		assertEquals("0", text(game, R.id.tvScores));
		// A wrong answer marks the page red and shows the sad smiley, but adds no score, costs no
		// life and keeps the same note.
		assertEquals("5", text(game, R.id.tvLives));
		assertEquals(note, image(game.findViewById(R.id.imageNote)));

		tapWhite(game, rightKey(game));
		// The right answer adds 5, restores the plain page and smiley, and shows a new note.
		assertEquals("5", text(game, R.id.tvScores));
		assertEquals(R.drawable.paper, background(game.findViewById(R.id.rrmain)));
		assertEquals(R.drawable.smiliesmall, image(game.findViewById(R.id.imageWrongWrite)));
		assertNotEquals(note, image(game.findViewById(R.id.imageNote)));
	}

	@Test
	public void moreThanFiveWholeSecondsLeftScoresFiveElseThree() {
		MainActivity game = playing();
		// Answering 7 seconds into a note still scores 5.
		passSeconds(7);
		tapWhite(game, rightKey(game));
		assertEquals("5", text(game, R.id.tvScores));
		passSeconds(8);
		// Answering 8 seconds into the next note scores 3, giving 5 + 3 = 8, so the cut between
		// the two scores lies between 7 and 8 seconds in.
		tapWhite(game, rightKey(game));
		assertEquals("8", text(game, R.id.tvScores));
	}

	@Test
	public void timeoutShowsTheRightKeyForThreeSecondsAndCostsALife() {
		MainActivity game = playing();
		CustomButton keyboard = game.findViewById(R.id.custombutton);
		int note = image(game.findViewById(R.id.imageNote));
		int right = rightKey(game);
		// At 12 seconds the round has not yet timed out; by 14 it has, so the time limit lies
		// between the two.
		passSeconds(12);
		assertEquals("5", text(game, R.id.tvLives));
		passSeconds(2);
		assertEquals("4", text(game, R.id.tvLives));
		// After a timeout the chronometer shows the CorrectAnswer text in place of the time, and
		// the right key is drawn in ARROW.
		assertEquals(game.getString(R.string.CorrectAnswer), text(game, R.id.myChronometer));
		assertEquals(ARROW, whiteKeyColour(keyboard, right));
		tapWhite(game, right);
		// A tap on the shown answer after the timeout earns nothing.
		assertEquals("0", text(game, R.id.tvScores));

		passSeconds(1);
		// One second later (15 s in total) the same note is still up; two more seconds (17 s)
		// bring a new note and clear the arrow, with no further life lost.
		assertEquals(note, image(game.findViewById(R.id.imageNote)));
		passSeconds(2);
		assertNotEquals(note, image(game.findViewById(R.id.imageNote)));
		assertNotEquals(ARROW, whiteKeyColour(keyboard, right));
		assertEquals("4", text(game, R.id.tvLives));
	}

	@Test
	public void theLastLifeEndsTheGameAndOkReturnsToTheLevels() {
		MainActivity game = playing();
		TextView lives = game.findViewById(R.id.tvLives);
		// Each 16-second wait lets one round time out, taking lives 5 to 4, 3, 2, 1 with no dialog
		// yet.
		for (int life = 4; life >= 1; life--) {
			passSeconds(16);
			assertEquals(Integer.toString(life), lives.getText().toString());
			// The lives count turns red from 2 down and stays black at 4 and 3.
			assertEquals(life < 3 ? Color.RED : Color.BLACK, lives.getCurrentTextColor());
			assertNull(dialog());
		}
		passSeconds(16);
		assertEquals(game.getString(R.string.strGameOver), shadowOf(dialog()).getMessage());
		// Preferences are cleared just before OK, so a levelchoice of 1 afterwards can only have
		// been written by the OK button.
		prefs().edit().clear().commit();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertEquals(1, prefs().getInt("levelchoice", 0));
	}

	@Test
	public void aScoreOverTheThresholdOpensTheNextLevel() {
		MainActivity game = playing();
		// Twenty right answers at 5 each give 100, which does not open the next level.
		for (int answer = 0; answer < 20; answer++) {
			tapWhite(game, rightKey(game));
		}
		assertEquals("100", text(game, R.id.tvScores));
		assertNull(dialog());
		// Waiting 11 seconds makes the next right answer score 3, taking the score to 103, which
		// passes the threshold and brings up the next-level dialog.
		passSeconds(11);
		int answered = image(game.findViewById(R.id.imageNote));
		tapWhite(game, rightKey(game));
		assertEquals(game.getString(R.string.strNextLevel), shadowOf(dialog()).getMessage());
		// Both the chosen level and the highest open level become 2.
		assertEquals(2, prefs().getInt("levelchoice", 0));
		assertEquals(2, prefs().getInt("levelMax", 0));

		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// OK starts level 2 afresh: score 0, five lives, the level 2 button image and a new note.
		assertEquals("0", text(game, R.id.tvScores));
		assertEquals("5", text(game, R.id.tvLives));
		assertEquals(R.drawable.buttongreen2, background(game.findViewById(R.id.buttonLevel)));
		assertNotEquals(answered, image(game.findViewById(R.id.imageNote)));
		// The timer restarts with the new level: the life survives 10 seconds and is lost by 12.
		passSeconds(10);
		assertEquals("5", text(game, R.id.tvLives));
		passSeconds(2);
		assertEquals("4", text(game, R.id.tvLives));
	}

	@Test
	public void levelSixStaysSix() {
		// Level 6 must be stored as open before the level screen is built, or its button would
		// start nothing.
		prefs().edit().putInt("levelMax", 6).commit();
		MainActivity game = game(R.id.level6).get();
		click(game, R.id.buttonpouse);
		// The dialog check runs before each tap, so the loop stops at the first dialog, capped at
		// 200 answers.
		for (int answer = 0; answer < 200 && dialog() == null; answer++) {
			tapWhite(game, rightKey(game));
		}
		// The score at that dialog is 501, and both stored level values stay at 6 rather than
		// going higher.
		assertEquals("501", text(game, R.id.tvScores));
		assertEquals(6, prefs().getInt("levelchoice", 0));
		assertEquals(6, prefs().getInt("levelMax", 0));
	}

	@Test
	public void pausedTimeIsNotCountedAndLeavingPausesTheRound() {
		ActivityController<MainActivity> controller = game(R.id.level1);
		MainActivity game = controller.get();
		click(game, R.id.buttonpouse);
		// Four seconds of play count towards the limit before the round is paused again.
		passSeconds(4);
		click(game, R.id.buttonpouse);
		// While paused, the note is replaced by the pause image and the button shows play again.
		assertEquals(R.drawable.emptypouse, image(game.findViewById(R.id.imageNote)));
		assertEquals(R.drawable.buttonplay, background(game.findViewById(R.id.buttonpouse)));
		passSeconds(30);
		// Sixty paused seconds, with a trip to the background in between, cost nothing, and the
		// round is still paused on return.
		leaveAndReturn(controller);
		passSeconds(30);
		click(game, R.id.buttonpouse);
		// After unpausing, 4 + 8 = 12 seconds keep the life and 4 + 10 = 14 lose it, matching the
		// limit seen without a pause.
		passSeconds(8);
		assertEquals("5", text(game, R.id.tvLives));
		passSeconds(2);
		assertEquals("4", text(game, R.id.tvLives));

		// Leaving while the round runs pauses it: 60 seconds later no life is lost and the play
		// image shows.
		leaveAndReturn(controller);
		passSeconds(60);
		assertEquals("4", text(game, R.id.tvLives));
		assertEquals(R.drawable.buttonplay, background(game.findViewById(R.id.buttonpouse)));
	}

	@Test
	public void soundSwitchesOffAndOnAndIsStored() {
		MainActivity game = playing();
		CustomButton keyboard = game.findViewById(R.id.custombutton);
		ShadowSoundPool sounds = sounds(keyboard);
		// The shadow records a play only for a resource marked as loaded, so c4 is marked loaded
		// first.
		sounds.notifyResourceLoaded(R.raw.c4, true);
		tapWhite(game, 0);
		assertTrue(sounds.wasResourcePlayed(R.raw.c4));

		// Clearing the play record lets the next check see only plays made after sound is switched
		// off.
		sounds.clearPlayed();
		click(game, R.id.buttonsound);
		assertEquals(R.drawable.buttonsoundoff, background(game.findViewById(R.id.buttonsound)));
		tapWhite(game, 0);
		assertFalse(sounds.wasResourcePlayed(R.raw.c4));
		// The level button's menu, closed with its negative button, stores the sound setting as
		// ssound = 1.
		click(game, R.id.buttonLevel);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, prefs().getInt("ssound", 0));

		// A new game reads the stored setting back and shows sound off; one tap switches it on.
		MainActivity again = game(R.id.level1).get();
		assertEquals(R.drawable.buttonsoundoff, background(again.findViewById(R.id.buttonsound)));
		click(again, R.id.buttonsound);
		assertEquals(R.drawable.buttonsound, background(again.findViewById(R.id.buttonsound)));
	}

	@Test
	public void menuPausesResumeKeepsThePauseAndMainMenuStoresAndReturns() {
		MainActivity game = playing();
		// The level button opens the menu and pauses the round, shown by the pressed button image
		// and the pause image in place of the note.
		click(game, R.id.buttonLevel);
		assertEquals(R.drawable.buttondown1, background(game.findViewById(R.id.buttonLevel)));
		assertEquals(R.drawable.emptypouse, image(game.findViewById(R.id.imageNote)));
		AlertDialog menu = dialog();
		// The positive button closes the menu but keeps the round paused: 20 seconds pass with no
		// life lost.
		press(menu, AlertDialog.BUTTON_POSITIVE);
		assertFalse(menu.isShowing());
		assertEquals(R.drawable.buttongreen1, background(game.findViewById(R.id.buttonLevel)));
		passSeconds(20);
		assertEquals("5", text(game, R.id.tvLives));
		assertEquals(R.drawable.buttonplay, background(game.findViewById(R.id.buttonpouse)));

		// Back brings the dialog up again, and its negative button finishes the game after writing
		// levelchoice, keyChoice and ssound into the cleared preferences.
		game.onBackPressed();
		assertTrue(dialog().isShowing());
		prefs().edit().clear().commit();
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		assertEquals(1, prefs().getInt("levelchoice", 0));
		assertTrue(prefs().contains("keyChoice"));
		assertTrue(prefs().contains("ssound"));
	}

	@Test
	public void portraitKeyboardHitsWhiteKeysAndBlackKeysInTheTopTwoThirdsNearABoundary() {
		CustomButton keyboard = game(R.id.level1).get().findViewById(R.id.custombutton);
		assertEquals(1, keyboard.KO);
		// In portrait one octave fills the width, so each white key is width / 7 wide, with
		// blackwidht used here as half.
		float key = keyboard.getWidth() / 7f, half = keyboard.blackwidht, h = keyboard.getHeight();
		assertPress(keyboard, key * 5.5f, h * 0.9f, 5, 1);
		// Just right of the first boundary, in the top part, the touch hits black key 11; the same
		// x low on the key hits white key 1.
		assertPress(keyboard, key + half / 2, h * 0.3f, 11, 1);
		assertPress(keyboard, key + half / 2, h * 0.9f, 1, 1);
		// At 1.5 × half past the boundary, even high up, the touch is beyond the black key and
		// hits white key 1.
		assertPress(keyboard, key + half * 1.5f, h * 0.3f, 1, 1);
		// The boundary before white key 3 (E to F by the C..B order in Drive) has no black key, so
		// a high touch there hits white key 3.
		assertPress(keyboard, key * 3 + half / 2, h * 0.3f, 3, 1);
	}

	@Test
	public void turningThePhoneKeepsTheRoundAndShowsTwoOctaves() {
		ActivityController<MainActivity> controller = game(R.id.level1);
		MainActivity game = controller.get();
		click(game, R.id.buttonpouse);
		tapWhite(game, rightKey(game));
		// Switching the qualifiers to landscape and sending the configuration change keeps the
		// same activity instance and its score of 5.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(game.getResources().getConfiguration());
		idle();
		assertSame(game, controller.get());
		assertEquals("5", text(game, R.id.tvScores));

		CustomButton keyboard = game.findViewById(R.id.custombutton);
		assertEquals(2, keyboard.KO);
		// Two octaves now share the width, so part is one octave; the middle of its fourth white
		// key gives key 3 of octave 2.
		float part = keyboard.getWidth() / 2f, h = keyboard.getHeight();
		assertPress(keyboard, part + part / 7 * 3.5f, h * 0.9f, 3, 2);
		sounds(keyboard).notifyResourceLoaded(R.raw.as5, true);
		// Just right of the boundary after the sixth white key of octave 2, high up, the touch
		// hits black key 16 and plays the as5 sound once that sound is marked loaded.
		assertPress(keyboard, part + part / 7 * 6 + keyboard.blackwidht / 2, h * 0.3f, 16, 2);
		assertTrue(sounds(keyboard).wasResourcePlayed(R.raw.as5));
	}

	@Test
	public void severalFingersHighlightTheirKeysWhileHeld() {
		CustomButton keyboard = game(R.id.level1).get().findViewById(R.id.custombutton);
		float key = keyboard.getWidth() / 7f, y = keyboard.getHeight() * 0.9f;
		touch(keyboard, MotionEvent.ACTION_DOWN, key * 0.5f, y);
		// The pointer index 1 is shifted into the action, so this event puts the second finger (id
		// 1) down on white key 4 while finger 0 still holds key 0.
		fingers(keyboard, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				new int[] {0, 1}, key * 0.5f, key * 4.5f, y);
		// Both keys are held in the order the fingers went down.
		assertEquals(Arrays.asList(Arrays.asList(0, 1), Arrays.asList(4, 1)), keyboard.pushKeys);
		assertEquals(WHITE_DOWN, whiteKeyColour(keyboard, 0));
		assertEquals(WHITE_DOWN, whiteKeyColour(keyboard, 4));

		// With no index bits, the up action lifts pointer index 0, which is finger 0; the move
		// that follows carries only finger 1.
		fingers(keyboard, MotionEvent.ACTION_POINTER_UP, new int[] {0, 1}, key * 0.5f, key * 4.5f, y);
		fingers(keyboard, MotionEvent.ACTION_MOVE, new int[] {1}, key * 4.5f, 0, y);
		assertEquals(Arrays.asList(Arrays.asList(4, 1)), keyboard.pushKeys);
		assertEquals(WHITE_DOWN, whiteKeyColour(keyboard, 4));
		fingers(keyboard, MotionEvent.ACTION_UP, new int[] {1}, key * 4.5f, 0, y);
		assertTrue(keyboard.pushKeys.isEmpty());
	}
}
