package olga.moi.notki;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app's screens as a user would: taps, touches, time on the main looper's clock. */
final class Drive {
	private Drive() {
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void passSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	static int background(View v) {
		return resId(v.getBackground());
	}

	static int image(View v) {
		return resId(((ImageView) v).getDrawable());
	}

	static LevelActivity levels() {
		return Robolectric.buildActivity(LevelActivity.class).setup().get();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Taps a level on a new level screen and opens the game that it starts, its window shown. */
	static ActivityController<MainActivity> game(int levelId) {
		LevelActivity screen = levels();
		click(screen, levelId);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertNotNull(intent);
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, intent).setup();
		game.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		idle();
		return game;
	}

	/** Sends a screen to the background and brings it back, its window shown again. */
	static void leaveAndReturn(ActivityController<?> controller) {
		controller.pause().stop().restart().start().resume();
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
	}

	/** The white key (0 C .. 6 B) for the note and clef on screen. */
	static int rightKey(MainActivity game) {
		int note = image(game.findViewById(R.id.imageNote));
		int column = image(game.findViewById(R.id.imageKey)) == R.drawable.sk ? 1 : 2;
		for (int[] row : game.imageIdArray) {
			if (row[0] == note) {
				return row[column];
			}
		}
		throw new AssertionError("no note shown");
	}

	static void touch(View keyboard, int action, float x, float y) {
		fingers(keyboard, action, new int[] {0}, x, 0, y);
	}

	/** A touch event with the given pointer ids, the first at x0 and the second at x1. */
	static void fingers(View keyboard, int action, int[] ids, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		keyboard.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The middle of white key 0..6 of the first octave. */
	static float whiteKeyX(CustomButton keyboard, int key) {
		return (key + 0.5f) * keyboard.getWidth() / keyboard.KO / 7;
	}

	/** Taps white key 0..6 of the first octave, low on the key where no black key lies. */
	static void tapWhite(MainActivity game, int key) {
		CustomButton keyboard = game.findViewById(R.id.custombutton);
		float x = whiteKeyX(keyboard, key);
		touch(keyboard, MotionEvent.ACTION_DOWN, x, keyboard.getHeight() * 0.9f);
		touch(keyboard, MotionEvent.ACTION_UP, x, keyboard.getHeight() * 0.9f);
		idle();
	}

	/** What a view draws: its texts, and the images laid over each place. */
	static final class Drawing extends Canvas {
		final List<String> texts = new ArrayList<>();
		private final List<Bitmap> images = new ArrayList<>();
		private final List<RectF> places = new ArrayList<>();

		Drawing(View view) {
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			view.draw(this);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
			images.add(bitmap);
			places.add(new RectF(dst));
		}

		/** The middle colour of the image drawn last over x, y. */
		int colourAt(float x, float y) {
			for (int i = images.size() - 1; i >= 0; i--) {
				if (places.get(i).contains(x, y)) {
					Bitmap image = images.get(i);
					return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
				}
			}
			return 0;
		}
	}
}
