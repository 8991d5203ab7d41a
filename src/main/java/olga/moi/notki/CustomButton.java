/*
 * Draws a one- or two-octave piano keyboard, turns multi-touch input into key codes, plays the
 * matching samples from a SoundPool and can mark an expected answer key with an arrow. The
 * constructor creates the sound pool, sets the octave count from the orientation, and loads the
 * samples, labels and bitmaps. onSizeChanged and refreshCustomButton derive the octave and
 * black-key widths that both drawing and hit-testing use. Each touch event rebuilds pushKeys from
 * the fingers still down, reports a new press to the hosting MainActivity and plays it. It then
 * posts a message whose handler calls invalidate, so onDraw repaints from pushKeys, the answer
 * flag and the chosen label row.
 */
package olga.moi.notki;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Vector;

public class CustomButton extends View implements SoundPool.OnLoadCompleteListener {
    /**
     * Upper bound on streams the pool plays at once, passed to both pool constructors.
     */
    final int MAX_STREAMS = 5;  //максимальное число потоков
    /**
     * Touches whose pointer id is this value or more are ignored, and the rebuild loop in
     * onTouchEvent looks at no more than this many pointer indices.
     */
    public static final int MAX_FINGERS = 5;
    private SoundPool sp; //создание звуков
    private Paint mPaint; // сам рисует кнопки
    /**
     * Positions, in sevenths of an octave, of the white-key boundaries where black keys sit;
     * adding 10 gives the black key codes 11, 12, 14, 15 and 16 used by playNote and onDraw.
     */
    private int[] ArrayBlack = {1, 2, 4, 5, 6}; // номера черных кнопок
    /**
     * Row 0 holds the white key images (plain, pressed, arrow) and row 1 the black ones (plain,
     * pressed).
     */
    private Bitmap[][] bitmapArray = new Bitmap[2][3]; //цвет кнопок
    private int levelSound; //хранит id звука окончания уровня
    /**
     * Rows 4 and 5 are stored as Unicode escapes; onDraw indexes the row with cs, so cs must be 0
     * to 5 whenever labels are drawn.
     */
    private String[][] signsArray = new String[6][7]; //0 - C..B; 1 - C..H; 2 - Do Re Mi; 3 - русские; 4 - японские; 5 - корейские названия нот
    /**
     * Sample ids returned by SoundPool.load: the row is octave minus one, the column follows the
     * order of the twelve loads per row in loadParam, and playNote maps key codes onto columns.
     */
    private int[][] soundArray = new int[2][12]; //хранит id звуков
    /**
     * Both start at 0, so until refreshCustomButton runs, notes play and the labels come from row
     * 0.
     */
    private int ssoundCB, cs; //ssoundCB - признак звука: 0 - играть, 1 - пауза; cs - тип подписей на кнопках (6 - без подписей)
    /**
     * Set only by onConfigurationChanged, to 2 in landscape and 1 in portrait; it divides the view
     * width and bounds the octave loop in onDraw.
     */
    int KO; //  количество октав на экране
    /**
     * Set true by the load listener in the constructor; playNote plays nothing while it is false.
     */
    boolean loaded = false; // загружены ли все звуки в пулл
    private int wrongSound; // звук ошибки
    /**
     * Once myOtvet runs, keyDown holds the answer key plus 100, so onDraw compares it with 100 to
     * 106; the starting value 7 matches none of them.
     */
    private int keyDown = 7, keyOct = 7; // хранение кнопки направления
    private boolean myotvet = false; // ожидается ли ответ
    /**
     * Each entry is a two-element Vector of key code and octave (1 or 2); onTouchEvent clears and
     * refills it on every event and onDraw reads it.
     */
    public ArrayList<Vector<Integer>> pushKeys = new ArrayList<>(); // хранение активных кнопок
    /**
     * PartxDisp is the width of one octave and blackwidht half the width of a black key;
     * beginxDisp and endxDisp are the current octave's bounds, rewritten in each pass of onDraw.
     */
    float xDisp, yDisp, PartxDisp, beginxDisp, endxDisp, blackwidht; // нужно только для организации кнопок, вводимые переменные - размер самого View
    /**
     * Shared by all octaves in onDraw, which overwrites all four edges before drawing, so after a
     * draw they hold the last octave's rectangles.
     */
    RectF recrBordersdo, recrBordersdoSharp, recrBordersre, recrBordersreSharp, recrBordersmi, recrBordersfa, recrBordersfaSharp, recrBorderssol, recrBorderssolSharp, recrBordersla, recrBorderslaSharp, recrBorderssi;//границы клавиш
    /**
     * Indexed by pointer id; a non-null entry marks a finger that went down and has not lifted,
     * which is what the rebuild loop in onTouchEvent checks.
     */
    private Path[] mFingerPaths = new Path[MAX_FINGERS]; // положение пальцев при касании (хранение)
    private Context context;
    /**
     * Left and right volume passed to every note play in playNote; starts at 1.
     */
    float volume; // хранение громкости звучания

    /**
     * Order matters here: the pool must exist before loadParam calls sp.load, and KO is set from
     * the current orientation before a size change divides by it.
     */
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        volume = 1;
        //создание звука
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
        sp.setOnLoadCompleteListener(this);
        //звуки загружены
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });

        // Called directly so KO is set before the first layout; an orientation that is neither
        // landscape nor portrait leaves KO at its default 0.
        onConfigurationChanged(getResources().getConfiguration()); // проверка типа ориентации
        this.setWillNotDraw(false); // чтобы вью перерисовывалось при каждом invalidate
        loadParam();
        // Posting message 0 instead of calling invalidate directly runs the redraw on the looper
        // of the thread that built the view; other message codes are ignored.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    invalidate();
                }
            }
        };
    }

    /**
     * здесь все загружается
     */
    public void loadParam() {
        // One priority value is shared by all note loads; it is the last argument of
        // SoundPool.load.
        int priority = 1;

        //создание звука
        //octava1
        soundArray[0][0] = sp.load(context, R.raw.c4, priority);
        soundArray[0][1] = sp.load(context, R.raw.cs4, priority);
        soundArray[0][2] = sp.load(context, R.raw.d4, priority);
        soundArray[0][3] = sp.load(context, R.raw.ds4, priority);
        soundArray[0][4] = sp.load(context, R.raw.e4, priority);
        soundArray[0][5] = sp.load(context, R.raw.f4, priority);
        soundArray[0][6] = sp.load(context, R.raw.fs4, priority);
        soundArray[0][7] = sp.load(context, R.raw.g4, priority);
        soundArray[0][8] = sp.load(context, R.raw.gs4, priority);
        soundArray[0][9] = sp.load(context, R.raw.a4, priority);
        soundArray[0][10] = sp.load(context, R.raw.as4, priority);
        soundArray[0][11] = sp.load(context, R.raw.b4, priority);
        //octava2
        soundArray[1][0] = sp.load(context, R.raw.c5, priority);
        soundArray[1][1] = sp.load(context, R.raw.cs5, priority);
        soundArray[1][2] = sp.load(context, R.raw.d5, priority);
        soundArray[1][3] = sp.load(context, R.raw.ds5, priority);
        soundArray[1][4] = sp.load(context, R.raw.e5, priority);
        soundArray[1][5] = sp.load(context, R.raw.f5, priority);
        soundArray[1][6] = sp.load(context, R.raw.fs5, priority);
        soundArray[1][7] = sp.load(context, R.raw.g5, priority);
        soundArray[1][8] = sp.load(context, R.raw.gs5, priority);
        soundArray[1][9] = sp.load(context, R.raw.a5, priority);
        soundArray[1][10] = sp.load(context, R.raw.as5, priority);
        soundArray[1][11] = sp.load(context, R.raw.b5, priority);
        //прочее
        wrongSound = sp.load(context, R.raw.wrong, 1);
        levelSound = sp.load(context, R.raw.level, 1);

        //буквы на кнопках
        signsArray[0][0] = "C";
        signsArray[0][1] = "D";
        signsArray[0][2] = "E";
        signsArray[0][3] = "F";
        signsArray[0][4] = "G";
        signsArray[0][5] = "A";
        signsArray[0][6] = "B";
        signsArray[1][0] = "C";
        signsArray[1][1] = "D";
        signsArray[1][2] = "E";
        signsArray[1][3] = "F";
        signsArray[1][4] = "G";
        signsArray[1][5] = "A";
        signsArray[1][6] = "H";
        signsArray[2][0] = "Do";
        signsArray[2][1] = "Re";
        signsArray[2][2] = "Mi";
        signsArray[2][3] = "Fa";
        signsArray[2][4] = "Sol";
        signsArray[2][5] = "La";
        signsArray[2][6] = "Si";
        signsArray[3][0] = "До";
        signsArray[3][1] = "Ре";
        signsArray[3][2] = "Ми";
        signsArray[3][3] = "Фа";
        signsArray[3][4] = "Соль";
        signsArray[3][5] = "Ля";
        signsArray[3][6] = "Си";
        signsArray[4][0] = "\u30CF";
        signsArray[4][1] = "\u30CB";
        signsArray[4][2] = "\u30DB";
        signsArray[4][3] = "\u3078";
        signsArray[4][4] = "\u30C8";
        signsArray[4][5] = "\u30A4";
        signsArray[4][6] = "\u30ED";
        signsArray[5][0] = "\uB3C4";
        signsArray[5][1] = "\uB808";
        signsArray[5][2] = "\uBBF8";
        signsArray[5][3] = "\uD30C";
        signsArray[5][4] = "\uC194";
        signsArray[5][5] = "\uB77C";
        signsArray[5][6] = "\uC2DC";
        //Bitmap цветов
        bitmapArray[0][0] = BitmapFactory.decodeResource(getResources(), R.drawable.white);
        bitmapArray[0][1] = BitmapFactory.decodeResource(getResources(), R.drawable.whitedown);
        bitmapArray[0][2] = BitmapFactory.decodeResource(getResources(), R.drawable.whitearrowtwo);
        bitmapArray[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.black);
        bitmapArray[1][1] = BitmapFactory.decodeResource(getResources(), R.drawable.blackdown);
        //границы клавиш
        recrBordersdo = new RectF(0, 0, 0, 0);
        recrBordersre = new RectF(0, 0, 0, 0);
        recrBordersmi = new RectF(0, 0, 0, 0);
        recrBordersfa = new RectF(0, 0, 0, 0);
        recrBorderssol = new RectF(0, 0, 0, 0);
        recrBordersla = new RectF(0, 0, 0, 0);
        recrBorderssi = new RectF(0, 0, 0, 0);
        recrBordersdoSharp = new RectF(0, 0, 0, 0);
        recrBordersreSharp = new RectF(0, 0, 0, 0);
        recrBordersfaSharp = new RectF(0, 0, 0, 0);
        recrBorderssolSharp = new RectF(0, 0, 0, 0);
        recrBorderslaSharp = new RectF(0, 0, 0, 0);
        // для рисования кнопок
        mPaint = new Paint();
        // Цвет контура
        mPaint.setColor(Color.BLACK);
        // Стиль заливки
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // The text size is in pixels, the unit Paint.setTextSize uses.
        mPaint.setTextSize(24);
    }

    /**
     * пересчет размеров клавиш, перерисовка и сохранение настроек
     *
     * @param soundOff признак звука: 0 - играть, 1 - пауза
     * @param signType тип подписей на кнопках
     */
    public void refreshCustomButton(int soundOff, int signType) {
        // Recomputed from the current KO because a rotation changes KO through
        // onConfigurationChanged; for example, width 1080 with KO 1 gives an octave of 1080 and a
        // black-key half-width of 1080 / 11 / 2 ≈ 49.1.
        PartxDisp = xDisp / KO;
        blackwidht = PartxDisp / 11 / 2; // размаха черных клавиш - 2 половинки
        refreshDrawableState();
        // When called on the handler's thread, the message is handled after this method returns,
        // so the redraw already sees the ssoundCB and cs assigned below.
        myHandler.sendEmptyMessage(0);
        ssoundCB = soundOff;
        // Must be 0 to 5 to pick a label row, or 6 for no labels; onDraw indexes signsArray with
        // any other value.
        cs = signType;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        sp = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(MAX_STREAMS)
                .build();
    }

    /**
     * Deprecated метод для создания пула звуков <21
     */
    @SuppressWarnings("deprecation")
    protected void createOldSoundPool() {
        // The third argument is the sample-rate converter quality, passed as 0.
        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // One pass per octave: each builds the twelve rectangles for octave cp, then draws white
        // keys, pressed whites, black keys, pressed blacks, the answer overlay and the labels, so
        // later layers cover earlier ones.
        for (int cp = 1; cp < KO + 1; cp++) { // сеть полигонов клавиш от 1 до KO+1
            // The octave spans PartxDisp*(cp-1) to PartxDisp*cp; with PartxDisp 1080 and cp 2 that
            // is 1080 to 2160, and each white key is 1080/7 ≈ 154.3 wide.
            beginxDisp = (PartxDisp * cp - PartxDisp);
            endxDisp = (PartxDisp * cp);
            recrBordersdo.left = beginxDisp;
            recrBordersdo.right = beginxDisp + (endxDisp - beginxDisp) / 7;
            recrBordersdo.top = 0;
            recrBordersdo.bottom = yDisp;
            // Black keys are centred on a white-key boundary, extend blackwidht to each side and
            // cover the top two thirds; in the example above, the first black key runs from about
            // 1185.2 to 1283.4.
            recrBordersdoSharp.left = beginxDisp + (((endxDisp - beginxDisp) / 7) - blackwidht);
            recrBordersdoSharp.right = beginxDisp + (((endxDisp - beginxDisp) / 7) + blackwidht);
            recrBordersdoSharp.top = 0;
            recrBordersdoSharp.bottom = yDisp / 3 * 2;

            recrBordersre.left = (beginxDisp + (endxDisp - beginxDisp) / 7);
            recrBordersre.right = (beginxDisp + (endxDisp - beginxDisp) / 7 * 2);
            recrBordersre.top = 0;
            recrBordersre.bottom = yDisp;

            recrBordersmi.left = (beginxDisp + (endxDisp - beginxDisp) / 7 * 2);
            recrBordersmi.right = (beginxDisp + (endxDisp - beginxDisp) / 7 * 3);
            recrBordersmi.top = 0;
            recrBordersmi.bottom = yDisp;

            recrBordersreSharp.left = (beginxDisp + (((endxDisp - beginxDisp) / 7 * 2) - blackwidht));
            recrBordersreSharp.right = (beginxDisp + (((endxDisp - beginxDisp) / 7 * 2) + blackwidht));
            recrBordersreSharp.top = 0;
            recrBordersreSharp.bottom = yDisp / 3 * 2;

            recrBordersfa.left = (beginxDisp + (endxDisp - beginxDisp) / 7 * 3);
            recrBordersfa.right = (beginxDisp + (endxDisp - beginxDisp) / 7 * 4);
            recrBordersfa.top = 0;
            recrBordersfa.bottom = yDisp;

            recrBordersfaSharp.left = (beginxDisp + (((endxDisp - beginxDisp) / 7 * 4) - blackwidht));
            recrBordersfaSharp.right = (beginxDisp + (((endxDisp - beginxDisp) / 7 * 4) + blackwidht));
            recrBordersfaSharp.top = 0;
            recrBordersfaSharp.bottom = yDisp / 3 * 2;

            recrBorderssol.left = (beginxDisp + (endxDisp - beginxDisp) / 7 * 4);
            recrBorderssol.right = (beginxDisp + (endxDisp - beginxDisp) / 7 * 5);
            recrBorderssol.top = 0;
            recrBorderssol.bottom = yDisp;

            recrBorderssolSharp.left = (beginxDisp + (((endxDisp - beginxDisp) / 7 * 5) - blackwidht));
            recrBorderssolSharp.right = (beginxDisp + (((endxDisp - beginxDisp) / 7 * 5) + blackwidht));
            recrBorderssolSharp.top = 0;
            recrBorderssolSharp.bottom = yDisp / 3 * 2;

            recrBordersla.left = (beginxDisp + (endxDisp - beginxDisp) / 7 * 5);
            recrBordersla.right = (beginxDisp + (endxDisp - beginxDisp) / 7 * 6);
            recrBordersla.top = 0;
            recrBordersla.bottom = yDisp;

            recrBorderslaSharp.left = (beginxDisp + (((endxDisp - beginxDisp) / 7 * 6) - blackwidht));
            recrBorderslaSharp.right = (beginxDisp + (((endxDisp - beginxDisp) / 7 * 6) + blackwidht));
            recrBorderslaSharp.top = 0;
            recrBorderslaSharp.bottom = yDisp / 3 * 2;

            recrBorderssi.left = (beginxDisp + (endxDisp - beginxDisp) / 7 * 6);
            recrBorderssi.right = (beginxDisp + (endxDisp - beginxDisp) / 7 * 7);
            recrBorderssi.top = 0;
            recrBorderssi.bottom = yDisp;
            //рисование белых клавиш
            canvas.drawBitmap(bitmapArray[0][0], null, recrBordersdo, null);
            canvas.drawBitmap(bitmapArray[0][0], null, recrBordersre, null);
            canvas.drawBitmap(bitmapArray[0][0], null, recrBordersmi, null);
            canvas.drawBitmap(bitmapArray[0][0], null, recrBordersfa, null);
            canvas.drawBitmap(bitmapArray[0][0], null, recrBorderssol, null);
            canvas.drawBitmap(bitmapArray[0][0], null, recrBordersla, null);
            canvas.drawBitmap(bitmapArray[0][0], null, recrBorderssi, null);

            // Only entries whose octave equals cp are drawn in this pass, so in landscape a key
            // pressed in octave 2 appears in the right half.
            for (int i = 0; i < pushKeys.size(); i++) {
                Vector<Integer> readVector = pushKeys.get(i); //разбор вектора
                int key = readVector.get(0);
                int oct = readVector.get(1);

                if (key == 0 && oct == (cp)) {//нажатые белые клавиши текущей октавы
                    canvas.drawBitmap(bitmapArray[0][1], null, recrBordersdo, null);
                }
                if (key == 1 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[0][1], null, recrBordersre, null);
                }
                if (key == 2 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[0][1], null, recrBordersmi, null);
                }
                if (key == 3 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[0][1], null, recrBordersfa, null);
                }
                if (key == 4 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[0][1], null, recrBorderssol, null);
                }
                if (key == 5 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[0][1], null, recrBordersla, null);
                }
                if (key == 6 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[0][1], null, recrBorderssi, null);
                }
            }

            // Drawn after the pressed white keys so a pressed white image does not cover the black
            // keys beside it.
            canvas.drawBitmap(bitmapArray[1][0], null, recrBordersdoSharp, null); //рисование черных кнопок
            canvas.drawBitmap(bitmapArray[1][0], null, recrBordersreSharp, null);
            canvas.drawBitmap(bitmapArray[1][0], null, recrBordersfaSharp, null);
            canvas.drawBitmap(bitmapArray[1][0], null, recrBorderssolSharp, null);
            canvas.drawBitmap(bitmapArray[1][0], null, recrBorderslaSharp, null);

            for (int i = 0; i < pushKeys.size(); i++) {
                Vector<Integer> readVector = pushKeys.get(i); //разбор вектора
                int key = readVector.get(0);
                int oct = readVector.get(1);

                // Black key codes are the ArrayBlack boundary numbers plus 10, matching the codes
                // built in onTouchEvent.
                if (key == 11 && oct == (cp)) {//нажатые черные клавиши текущей октавы
                    canvas.drawBitmap(bitmapArray[1][1], null, recrBordersdoSharp, null);
                }
                if (key == 12 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[1][1], null, recrBordersreSharp, null);
                }
                if (key == 14 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[1][1], null, recrBordersfaSharp, null);
                }
                if (key == 15 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[1][1], null, recrBorderssolSharp, null);
                }
                if (key == 16 && oct == (cp)) {
                    canvas.drawBitmap(bitmapArray[1][1], null, recrBorderslaSharp, null);
                }
            }
            // While an answer is awaited, every white and black key of this octave is repainted,
            // with the key at keyDown minus 100 given the arrow image. This overlay covers the
            // pressed images drawn above. The arrow appears in each octave, since keyDown carries
            // no octave.
            if (myotvet) {
                if (keyDown == 100) {
                    canvas.drawBitmap(bitmapArray[0][2], null, recrBordersdo, null);  //если ожидается нота до, рисуется стрелка
                } else {
                    canvas.drawBitmap(bitmapArray[0][0], null, recrBordersdo, null);
                }
                if (keyDown == 101) {
                    canvas.drawBitmap(bitmapArray[0][2], null, recrBordersre, null);
                } else {
                    canvas.drawBitmap(bitmapArray[0][0], null, recrBordersre, null);
                }
                if (keyDown == 102) {
                    canvas.drawBitmap(bitmapArray[0][2], null, recrBordersmi, null);
                } else {
                    canvas.drawBitmap(bitmapArray[0][0], null, recrBordersmi, null);
                }
                if (keyDown == 103) {
                    canvas.drawBitmap(bitmapArray[0][2], null, recrBordersfa, null);
                } else {
                    canvas.drawBitmap(bitmapArray[0][0], null, recrBordersfa, null);
                }
                if (keyDown == 104) {
                    canvas.drawBitmap(bitmapArray[0][2], null, recrBorderssol, null);
                } else {
                    canvas.drawBitmap(bitmapArray[0][0], null, recrBorderssol, null);
                }
                if (keyDown == 105) {
                    canvas.drawBitmap(bitmapArray[0][2], null, recrBordersla, null);
                } else {
                    canvas.drawBitmap(bitmapArray[0][0], null, recrBordersla, null);
                }
                if (keyDown == 106) {
                    canvas.drawBitmap(bitmapArray[0][2], null, recrBorderssi, null);
                } else {
                    canvas.drawBitmap(bitmapArray[0][0], null, recrBorderssi, null);
                }

                canvas.drawBitmap(bitmapArray[1][0], null, recrBordersdoSharp, null); //рисование черных кнопок
                canvas.drawBitmap(bitmapArray[1][0], null, recrBordersreSharp, null);
                canvas.drawBitmap(bitmapArray[1][0], null, recrBordersfaSharp, null);
                canvas.drawBitmap(bitmapArray[1][0], null, recrBorderssolSharp, null);
                canvas.drawBitmap(bitmapArray[1][0], null, recrBorderslaSharp, null);
                canvas.drawBitmap(bitmapArray[1][0], null, recrBorderslaSharp, null);
            }

            // Each label goes near the bottom left of its white key, and all labels share one
            // baseline taken from the first key's bottom.
            if (cs != 6) {
                canvas.drawText(signsArray[cs][0], recrBordersdo.left + 5, recrBordersdo.bottom - 10, mPaint); //названия нот на кнопках
                canvas.drawText(signsArray[cs][1], recrBordersre.left + 5, recrBordersdo.bottom - 10, mPaint);
                canvas.drawText(signsArray[cs][2], recrBordersmi.left + 5, recrBordersdo.bottom - 10, mPaint);
                canvas.drawText(signsArray[cs][3], recrBordersfa.left + 5, recrBordersdo.bottom - 10, mPaint);
                canvas.drawText(signsArray[cs][4], recrBorderssol.left + 5, recrBordersdo.bottom - 10, mPaint);
                canvas.drawText(signsArray[cs][5], recrBordersla.left + 5, recrBordersdo.bottom - 10, mPaint);
                canvas.drawText(signsArray[cs][6], recrBorderssi.left + 5, recrBordersdo.bottom - 10, mPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Установим ширину и высоту холста для последующего рисования
        xDisp = w;
        yDisp = h;
        // Ширина каждой части холста
        PartxDisp = xDisp / KO;
        blackwidht = PartxDisp / 11 / 2; // размаха черных клавиш - 2 половинки
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait change KO, and the width fields are not recomputed here;
        // refreshCustomButton or the next onSizeChanged does that.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            KO = 2;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            KO = 1;
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        //вызывается после загрузки звука, не используется
    }

    /**
     * воспроизведение ноты нажатой клавиши
     */
    private void playNote(int pressedButton, int octava) {
        // ssoundCB 0 plays the note once samples are loaded, 1 pauses the pool's active streams
        // through autoPause, and any other value does nothing.
        if (ssoundCB == 0) {
            if (loaded) {
                // White codes 0 to 6 map to columns 0, 2, 4, 5, 7, 9 and 11, and black codes 11,
                // 12, 14, 15 and 16 to columns 1, 3, 6, 8 and 10; octava must be 1 or 2 to select
                // a row; each play uses priority 1, no loop and normal rate.
                if (pressedButton == 0) {
                    sp.play(soundArray[octava - 1][0], volume, volume, 1, 0, 1);
                } else if (pressedButton == 1) {
                    sp.play(soundArray[octava - 1][2], volume, volume, 1, 0, 1);
                } else if (pressedButton == 2) {
                    sp.play(soundArray[octava - 1][4], volume, volume, 1, 0, 1);
                } else if (pressedButton == 3) {
                    sp.play(soundArray[octava - 1][5], volume, volume, 1, 0, 1);
                } else if (pressedButton == 4) {
                    sp.play(soundArray[octava - 1][7], volume, volume, 1, 0, 1);
                } else if (pressedButton == 5) {
                    sp.play(soundArray[octava - 1][9], volume, volume, 1, 0, 1);
                } else if (pressedButton == 6) {
                    sp.play(soundArray[octava - 1][11], volume, volume, 1, 0, 1);
                } else if (pressedButton == 11) {
                    sp.play(soundArray[octava - 1][1], volume, volume, 1, 0, 1);
                } else if (pressedButton == 12) {
                    sp.play(soundArray[octava - 1][3], volume, volume, 1, 0, 1);
                } else if (pressedButton == 14) {
                    sp.play(soundArray[octava - 1][6], volume, volume, 1, 0, 1);
                } else if (pressedButton == 15) {
                    sp.play(soundArray[octava - 1][8], volume, volume, 1, 0, 1);
                } else if (pressedButton == 16) {
                    sp.play(soundArray[octava - 1][10], volume, volume, 1, 0, 1);
                }
            }
        } else if (ssoundCB == 1) {
            sp.autoPause();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler's result is not used and true is returned below, so the view keeps
        // receiving the rest of each gesture.
        super.onTouchEvent(event);

        float x, y;
        int octava;
        final int actionIndex = event.getActionIndex();
        final int actionMasked = event.getActionMasked();
        final int pointerId = event.getPointerId(actionIndex);
        // Capping the count limits the rebuild loop to the first five pointer indices.
        int pointerCount = event.getPointerCount();
        if (pointerCount > MAX_FINGERS) {
            pointerCount = MAX_FINGERS;
        }

        int pressedButton;
        // pushKeys is rebuilt from scratch on every event from the fingers still marked in
        // mFingerPaths.
        pushKeys.clear();
        // Обрабатываем касание под управлением функций обработки касаний.
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Pointer ids of five or more are ignored on down, so they never get a path and
                // are never highlighted.
                if (pointerId >= MAX_FINGERS) {
                } else {
                    mFingerPaths[pointerId] = new Path();
                    mFingerPaths[pointerId].moveTo(
                            event.getX(actionIndex),
                            event.getY(actionIndex));
                    x = event.getX(event.findPointerIndex(pointerId));
                    y = event.getY(event.findPointerIndex(pointerId));
                    // The touch gets octave 2 when it lies past the first octave width and is then
                    // clamped to KO, so portrait always yields octave 1.
                    if ((x - PartxDisp) > 0) {
                        octava = 2;
                    } else {
                        octava = 1;
                    }
                    if (octava > KO) {
                        octava = 1;
                    }
                    // The x offset within the octave, times 7 over the octave width and truncated,
                    // gives the white key index; for example, with portrait width 1080, x 300
                    // gives (int)(300*7/1080) = (int)1.94 = 1.
                    pressedButton = (int) ((x - PartxDisp * (octava - 1)) * 7 / (PartxDisp));
                    //проверка на нажатия черных клавиш
                    if (y < ((yDisp / 3) * 2)) { //проверка на нажатые черные клавиш
                        for (int r = 0; r < ArrayBlack.length; r++) {
                            if ((x - PartxDisp * (octava - 1)) < (PartxDisp / 7 * ArrayBlack[r]) + blackwidht) {
                                if ((x - PartxDisp * (octava - 1)) > (PartxDisp / 7 * ArrayBlack[r]) - blackwidht) {
                                    pressedButton = ArrayBlack[r] + 10;
                                }
                            }
                        }
                    }
                    // A touch at the far right edge gives index 7, which is no key code, so
                    // nothing is reported or played; the context must be a MainActivity, since it
                    // is cast to call stopchrono.
                    if (pressedButton == 0 || pressedButton == 1 || pressedButton == 2 || pressedButton == 3 || pressedButton == 4 || pressedButton == 5 || pressedButton == 6 || pressedButton == 11 || pressedButton == 12 || pressedButton == 14 || pressedButton == 15 || pressedButton == 16) {
                        ((MainActivity) getContext()).stopchrono(pressedButton);
                        playNote(pressedButton, octava);
                    }
                }
                break;
            }

            // Moves play nothing, but the rebuild loop below still runs, so the highlight follows
            // a sliding finger without sounding the new key.
            case MotionEvent.ACTION_MOVE: {
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                if (pointerId < MAX_FINGERS) {
                    // Clearing the path drops the lifted pointer from the rebuild below, even
                    // though this event still lists it.
                    mFingerPaths[pointerId] = null;
                    pushKeys.clear();
                }
            }
        }
        // Обрабатываем все случаи, строим массив для onDraw
        for (int index = 0; index < pointerCount; index++) {
            int pointer = event.getPointerId(index);
            if (pointer < MAX_FINGERS && mFingerPaths[pointer] != null) {
                x = event.getX(index);
                y = event.getY(index);
                if ((x - PartxDisp) > 0) {
                    octava = 2;
                } else {
                    octava = 1;
                }
                if (octava > KO) {
                    octava = 1;
                }
                pressedButton = (int) ((x - PartxDisp * (octava - 1)) * 7 / (PartxDisp));
                if (y < ((yDisp / 3) * 2)) {//проверка на нажатые черные клавиш
                    for (int r = 0; r < ArrayBlack.length; r++) {
                        if ((x - PartxDisp * (octava - 1)) < (PartxDisp / 7 * ArrayBlack[r]) + blackwidht) {
                            if ((x - PartxDisp * (octava - 1)) > (PartxDisp / 7 * ArrayBlack[r]) - blackwidht) {
                                pressedButton = ArrayBlack[r] + 10;
                            }
                        }
                    }
                }

                if (pressedButton == 0 || pressedButton == 1 || pressedButton == 2 || pressedButton == 3 || pressedButton == 4 || pressedButton == 5 || pressedButton == 6 || pressedButton == 11 || pressedButton == 12 || pressedButton == 14 || pressedButton == 15 || pressedButton == 16) {
                    //пара: клавиша и октава
                    Vector<Integer> pair = new Vector<>();
                    pair.add(pressedButton);
                    pair.add(octava);//одна нота
                    pushKeys.add(pair);
                }
            }
        }
        // A redraw is posted for every event, including moves that change no key.
        myHandler.sendEmptyMessage(0);
        return true;
    }

    /**
     * Assigned at the end of the constructor; refreshCustomButton, onTouchEvent, myOtvet and
     * myOtvetRefresh post message 0 to it.
     */
    public Handler myHandler;

    /**
     * дается ответ (проверяется нажатая кнопка
     *
     * @param keyDown     0-6!!! код игровой ноты
     * @param soundOff    признак звука: 0 - играть, 1 - пауза
     */
    public void myOtvet(int keyDown, int soundOff) {
        // keyDown is expected as white key index 0 to 6 and stored plus 100, so onDraw can tell it
        // from the reset value 7 and draw the arrow on that key; the error sample plays at volume
        // 0.02 on both channels.
        myotvet = true;
        this.keyDown = keyDown + 100;
        // With the sound off nothing plays here, and only the redraw happens.
        if (soundOff == 0) {
            sp.play(wrongSound, 0.02F, 0.02F, 1, 0, 1);
        }
        myHandler.sendEmptyMessage(0);
    }

    /**
     * звучание завершения уровня
     */
    public void mylevelSound(int soundOff) {
        // The level-end sound plays only when the sound is on (0).
        if (soundOff == 0) {
            // Plays at half volume on both channels with priority 1, no loop and normal rate;
            // unlike playNote, it reads neither loaded nor ssoundCB.
            sp.play(levelSound, 0.5F, 0.5F, 1, 0, 1);
        }
    }

    /**
     * сброс ожидания ответа и перерисовка
     */
    public void myOtvetRefresh() {
        // Resetting keyDown to 7 matches no arrow code; myotvet is cleared after posting, which
        // still comes before the redraw when this runs on the handler's thread, so the plain
        // keyboard is drawn.
        keyDown = 7;
        keyOct = 7;
        myHandler.sendEmptyMessage(0);
        myotvet = false;
    }
}
