/*
 * Runs a timed note-reading quiz. A random note picture from imageIdArray is shown beside a clef
 * picked by keyChoice, and stopchrono receives the index of the pressed CustomButton button and
 * checks it against the note. A Chronometer drives play: the tick listener installed in refresh
 * counts TimeForNote down and fades the images in the last seconds. On timeout it takes a life and
 * shows the right answer for 3 seconds through answerNote, then moves on with NewNote. onPause and
 * chronoStart share pPouse and mLastStopTime so paused time is not counted, while level, clef and
 * sound come from default SharedPreferences in refresh and go back through SavePref.
 */
package olga.moi.notki;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener{
	
	AlertDialog.Builder alertadd; //Диалог Продолжить, Выйти в меню
	AlertDialog.Builder alertGameOver; //Диалог завершения игры
	AlertDialog.Builder alertaddNextLevel; //Диалог к следующему уровню
	private Drawable paperDrawable; //фон бумаги
	public CustomButton myCustomButton; //отрисовка собственной кнопки(гаммы нот)
	/**
	 * 1 means sound off: refresh and soundSvitch show the buttonsoundoff icon for 1, and the value
	 * is passed on to the CustomButton calls.
	 */
	public int ssound; // звук (0-1) включен - выключен
	public int levelchoice; //текущий уровень
	public int keyChoice; //текущий выбор ключа
	/**
	 * One row per level, indexed by levelchoice-1; columns are level number, milliseconds per
	 * note, starting lives, score that must be exceeded to advance, then 0.
	 */
	public int[][] levelPref = new int[6][5]; //массив настроект уровней	
	public int levelMax; //максимальный достигнутый уровень
	private View back; // задний бэкграунд
	/**
	 * 0 means the chronometer was never started, which sends chronoStart into its first-start
	 * branch.
	 */
	public long mLastStopTime = 0; //короче время паузы для гашения прошлого времени
	int lifesNow; //колитчество жизней
	int scoresNow; //счет очков
	/**
	 * Milliseconds allowed for the current note, taken from levelPref column 1, or 3000 while
	 * answerNote is showing the right answer.
	 */
	int TimeForNote;//	 время для ответа
	int choiceSign; //	знаки в кнопках
	/**
	 * 0 while the countdown runs, 1 while paused; onPause sets 1, chronoStart's resume branch sets
	 * 0, and most handlers test it before pausing.
	 */
	int pPouse; // для пауза\плей
	/**
	 * Builds a new Random on each call and returns a value from 0 to i-1; i must be positive or
	 * nextInt throws.
	 */
	private static int getRandom(int i) {
		return new Random().nextInt(i);
	}//делаем рандомное число для отрисовки нот
	
	 /**
	  * True during the 3-second reveal started by answerNote; stopchrono ignores presses then and
	  * the tick listener shows the correct-answer text instead of the countdown.
	  */
	 private boolean answered; //блок двойного клика
	 /**
	  * Index of the previous note; NewNote redraws until the new index differs from it.
	  */
	 int ChNumber=0; // создаем значение для рандомного числа
	 /**
	  * Index into imageIdArray of the note on screen, read by stopchrono, answerNote and
	  * chronoStart.
	  */
	 int SlNumber=0; // создаем значение для рандомного числа
	 /**
	  * Elapsed milliseconds at the latest tick; stopchrono subtracts it from TimeForNote to decide
	  * the points.
	  */
	 long delta = 0; //текущее время
	 SharedPreferences settings;
 	 /**
 	  * Elapsed time stored by the tick listener; while it is 0 a tick only records it and skips
 	  * the timeout handling.
 	  */
 	 long myTime; //прошлое время
	 /**
	  * 17 rows of drawable id, answer index when keyChoice is 0, answer index for the other key.
	  */
	 public int[][] imageIdArray = new int[17][3]; //массив данных картинками
 	 String timePrefix; // нужен для красивого вывода времени
	 
	 //выбываем основные элементы
	 ImageView imageKey; // ключ
	 ImageView imageNote; // нота
	 ImageView imageWrongWrite; // смайлик при угадывании
	 Button buttonLevel; // Главная кнопка выбора уровня
	 Button buttonpouse;// пауза\плей
	 Button buttonsound;// запрет звука
	 Chronometer Mchronometer; // хронометр
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		// Window features must be requested before setContentView, otherwise requestWindowFeature
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.main);

		myCustomButton = (CustomButton)findViewById(R.id.custombutton);
		Mchronometer = (Chronometer) findViewById(R.id.myChronometer);
		imageWrongWrite = (ImageView)findViewById(R.id.imageWrongWrite);
		imageNote = (ImageView)findViewById(R.id.imageNote);
		imageKey = (ImageView)findViewById(R.id.imageKey);
		imageNote.setImageResource(R.drawable.empty);
		imageKey.setImageResource(R.drawable.empty);
		imageWrongWrite.setImageResource(R.drawable.smiliesmall);
		buttonLevel = (Button)findViewById(R.id.buttonLevel);
		buttonpouse = (Button)findViewById(R.id.buttonpouse);	
		buttonsound = (Button)findViewById(R.id.buttonsound);
		back = findViewById(R.id.rrmain);	
		paperDrawable = getResources().getDrawable(R.drawable.paper);

		tvLives = (TextView)findViewById(R.id.tvLives);
		tvScores = (TextView)findViewById(R.id.tvScores);
		//подключаем Listener
		buttonpouse.setOnClickListener(this); 
		buttonsound.setOnClickListener(this);
		buttonLevel.setOnClickListener(this);
		//обновляем данные
		loadRes();
		refresh();
	}
	 
	 /**
	  * Adds nothing, so a game paused by onStop stays paused after returning until the play button
	  * calls chronoStart.
	  */
	 @Override
	protected void onResume() {
		super.onResume();
	}
	 
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.buttonsound:
	    	soundSvitch();
	    	break;
	    case R.id.buttonpouse:
	    	// One button toggles: a running game (0) is paused, a paused one (1) resumes through
	    	// chronoStart.
	    	if (pPouse ==0){
	    		onPause();
	    	}else if(pPouse ==1){
	    		chronoStart();
	    	}
	    	break;
	    case R.id.buttonLevel: // можно добавить комбинацию ключ + уровень
	    	//Делаем нажатую кнопку
	    	if (pPouse ==0){
	    		onPause();
	    	}
	    	// Pressed-look image for the current level; ShowDialogs' Resume and ColorBack put the
	    	// matching buttongreen image back.
	    	if (levelchoice == 1) {
				buttonLevel.setBackgroundResource(R.drawable.buttondown1);
			}else if (levelchoice == 2) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttondown2);
		    }else if (levelchoice == 3) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttondown3);
		    }else if (levelchoice == 4) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttondown4);
		    }else if (levelchoice == 5) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttondown5);
		    }else if (levelchoice == 6) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttondown6);
		    }
	    	ShowDialogs();
	    	break;
	    }
	  }
	 
	 /**
	  * Toggles ssound between 0 and 1 and swaps the icon; the value reaches preferences only when
	  * SavePref runs.
	  */
	 protected void soundSvitch(){
	    	if (ssound ==0){
	    		buttonsound.setBackgroundResource(R.drawable.buttonsoundoff);
	    		ssound =1;
	    	}
	    	else if (ssound ==1){
	    		ssound =0;
	    		buttonsound.setBackgroundResource(R.drawable.buttonsound);
	    	}
	 }

	 /**
	  * Runs both as the lifecycle callback and as the pause action called by the handlers; it
	  * hides the note behind the emptypouse picture and makes the key transparent.
	  */
	 @Override
		protected void onPause() {
		 Mchronometer.stop();
		 // chronoStart shifts the chronometer base by the time since this moment, so paused time
		 // is not counted. A game already paused keeps its first stop time when it is left.
		 if (pPouse ==0){
			 mLastStopTime = SystemClock.elapsedRealtime(); 
		 }
		 buttonpouse.setBackgroundResource(R.drawable.buttonplay);
		 imageNote.setImageResource(R.drawable.emptypouse);
		 if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
			 imageKey.setAlpha(0f);
		 }
		 pPouse =1;
		 super.onPause();
	}
	 
	 /**
	  * The first call (mLastStopTime 0, from refresh at startup) only records the time and leaves
	  * the game paused with the play icon. Later calls redraw key and note and move the base
	  * forward by the pause length. Example: base 50000, paused at 60000, resumed at 64000 gives
	  * base 54000, so elapsed is still 10000 on resume.
	  */
	 public void chronoStart(){
		 if (mLastStopTime == 0) { 
		        // начало 
			 buttonpouse.setBackgroundResource(R.drawable.buttonplay);
			 mLastStopTime = SystemClock.elapsedRealtime(); 
			 pPouse =1;

		} else {
			 // перезапуск
			 buttonpouse.setBackgroundResource(R.drawable.buttonpouse);
			 if (keyChoice ==0){ // выбираем ключ
				 imageKey.setImageResource(R.drawable.sk);
			 }else{
				 imageKey.setImageResource(R.drawable.bk);
			 }
			 imageNote.setImageResource(imageIdArray[SlNumber][0]);
			 pPouse =0;
			 long intervalOnPause = (SystemClock.elapsedRealtime() - mLastStopTime);
		     Mchronometer.setBase(Mchronometer.getBase() + intervalOnPause);
			 Mchronometer.start();
		}
	 }
	 
 	/**
 	 * Button images are refreshed first on every call, whatever the game state.
 	 */
 	public void stopchrono(int pressedButton){ //любая пауза\остановка хронометра, включая ответ
 		//создаем кнопкам измененные знаки
 		myCustomButton.refreshCustomButton(ssound, choiceSign);
 		// Presses while paused or during the answer reveal change nothing else.
 		if (pPouse ==0 && !answered){ // если при паузе или ответе не длем ответ
 			// keyChoice 0 checks column 1, any other value checks column 2.
 			boolean correct =(keyChoice==0 ? (imageIdArray[SlNumber][1] ==pressedButton) : (imageIdArray[SlNumber][2]  ==pressedButton));
 			if (correct){
 				ColorBack();
 				imageWrongWrite.setImageResource(R.drawable.smiliesmall);

 		 		 // More than 5 whole seconds left earns 5 points, else 3. At level 1 with
 		 		 // TimeForNote 13000, delta 6500 leaves 6 s and gives 5 points; delta 8500 leaves
 		 		 // 4 s and gives 3.
 		 		 if((TimeForNote-delta)/1000>5){
 		 			scoresNow = scoresNow+5;
 		 		 }else{
 		 			scoresNow = scoresNow+3;
 		 		 }
 		 		 tvScores.setText(Integer.toString(scoresNow));
 			 	 // Advancing needs a score strictly above the threshold, e.g. above 100 at level
 			 	 // 1; the chronometer is stopped in both branches before NextLevel or NewNote
 			 	 // restarts it.
 			 	 if (scoresNow > levelPref[levelchoice-1][3]){ //в случае следующего уровня, отдельный преобразователь
 			 		Mchronometer.stop();
 				 	NextLevel();
 				 }else{
 				 	Mchronometer.stop();
 				 	NewNote();
 				 }
 			 }else{
 				back.setBackgroundResource(R.drawable.paperred);
 				imageWrongWrite.setImageResource(R.drawable.smiliesad);
 			 }
 		}
 	}
 	
 	/**
 	 * Called from the tick listener after a timeout. At 0 lives the game is paused and the
 	 * uncancelable game-over dialog ends it; below 3 the counter turns red, so with 5 starting
 	 * lives the fifth timeout ends the game.
 	 */
 	private void WrongAnswer() {
 		lifesNow--;
 		imageWrongWrite.setImageResource(R.drawable.smiliesad);
 		tvLives.setText(Integer.toString(lifesNow));
		if (lifesNow == 0 ){
			if(pPouse ==0){
				onPause();
			}
			ShowDialogsGameOver();
		}else if (lifesNow <3){
			tvLives.setTextColor(Color.RED);
		}
	}
	
	public void loadRes(){ // создаем массив, значение 0 - картинки, 1 - номер ответа при счете от До, 2 - номер ответа при счете от Ля
 		// Column 2 is column 1 plus 2, modulo 7: la1 has 5 and 0, si has 6 and 1, do1 has 0 and 2.
 		imageIdArray[0][0] = R.drawable.la1;
 		imageIdArray[0][1] = 5; 
 		imageIdArray[0][2] = 0; 
 		
 		imageIdArray[1][0] = R.drawable.si;
 		imageIdArray[1][1] = 6; 
 		imageIdArray[1][2] = 1; 
 		
 		imageIdArray[2][0] = R.drawable.do1;
 		imageIdArray[2][1] = 0; 
 		imageIdArray[2][2] = 2; 
 		
 		imageIdArray[3][0] = R.drawable.re1;
 		imageIdArray[3][1] = 1; 
 		imageIdArray[3][2] = 3; 
 		
 		imageIdArray[4][0] = R.drawable.mi1;
 		imageIdArray[4][1] = 2; 
 		imageIdArray[4][2] = 4; 
 		
 		imageIdArray[5][0] = R.drawable.fa1;
 		imageIdArray[5][1] = 3; 
 		imageIdArray[5][2] = 5; 
 		
 		imageIdArray[6][0] = R.drawable.sol1;
 		imageIdArray[6][1] = 4; 
 		imageIdArray[6][2] = 6; 
 		
 		imageIdArray[7][0] = R.drawable.la2;
 		imageIdArray[7][1] = 5; 
 		imageIdArray[7][2] = 0; 
 		
 		imageIdArray[8][0] = R.drawable.si1;
 		imageIdArray[8][1] = 6; 
 		imageIdArray[8][2] = 1; 
 		
 		imageIdArray[9][0] = R.drawable.do2;
 		imageIdArray[9][1] = 0; 
 		imageIdArray[9][2] = 2; 
 		
 		imageIdArray[10][0] = R.drawable.re2;
 		imageIdArray[10][1] = 1; 
 		imageIdArray[10][2] = 3; 
 		
 		imageIdArray[11][0] = R.drawable.mi2;
 		imageIdArray[11][1] = 2; 
 		imageIdArray[11][2] = 4; 
 		
 		imageIdArray[12][0] = R.drawable.fa2;
 		imageIdArray[12][1] = 3; 
 		imageIdArray[12][2] = 5; 
 		
 		imageIdArray[13][0] = R.drawable.sol2;
 		imageIdArray[13][1] = 4; 
 		imageIdArray[13][2] = 6; 
 		
 		imageIdArray[14][0] = R.drawable.la3;
 		imageIdArray[14][1] = 5; 
 		imageIdArray[14][2] = 0; 
 		
 		imageIdArray[15][0] = R.drawable.si3;
 		imageIdArray[15][1] = 6; 
 		imageIdArray[15][2] = 1; 
 		
 		imageIdArray[16][0] = R.drawable.do3;
 		imageIdArray[16][1] = 0; 
 		imageIdArray[16][2] = 2; 
 	//Создаем массив уровней
 		levelPref[0][0] = 1; 
 		// Time per note shrinks from 13 s here to 4 s at level 6, the score to beat grows from 100
 		// to 500, and lives stay 5 on every level.
 		levelPref[0][1] = 13*1000; 
 		levelPref[0][2] = 5; 
 		levelPref[0][3] = 100; 
 		levelPref[0][4] = 0; 
 		
 		levelPref[1][0] = 2; 
 		levelPref[1][1] = 11*1000; 
 		levelPref[1][2] = 5; 
 		levelPref[1][3] = 150; 
 		levelPref[1][4] = 0; 
 		
 		levelPref[2][0] = 3; 
 		levelPref[2][1] = 9*1000; 
 		levelPref[2][2] = 5; 
 		levelPref[2][3] = 200; 
 		levelPref[2][4] = 0; 
 		
 		levelPref[3][0] = 4; 
 		levelPref[3][1] = 8*1000; 
 		levelPref[3][2] = 5; 
 		levelPref[3][3] = 300; 
 		levelPref[3][4] = 0; 
 		
 		levelPref[4][0] = 5; 
 		levelPref[4][1] = 6*1000; 
 		levelPref[4][2] = 5; 
 		levelPref[4][3] = 400; 
 		levelPref[4][4] = 0; 
 		
 		levelPref[5][0] = 6; 
 		levelPref[5][1] = 4*1000; 
 		levelPref[5][2] = 5; 
 		levelPref[5][3] = 500; 
 		levelPref[5][4] = 0; 
	}

	// переход на следующий уровень
	private void NextLevel() {
		// The level stays at 6 once reached, so beating level 6 again shows the dialog at the same
		// level. The new level is saved before pausing, and the dialog's Play button restarts
		// through refresh.
		if(levelchoice<6){
		    levelchoice++;
		}
		SavePref();
		if(pPouse ==0){
			onPause();
		}
		myCustomButton.mylevelSound(ssound);
		ShowDialogsNextLevel();
	}
	 TextView tvLives;
	 TextView tvScores;
	 /**
	  * Resets the game for the stored level: score 0, lives and time from levelPref, then
	  * chronoStart and a new tick listener; runs at creation and after each level-up.
	  */
	 @SuppressLint("WrongCall")
	protected void refresh() {
		 //настраиваем все видимые данные
		        getPrefs();
		 
				// choicesign is stored as a string and parsed, so a non-numeric value makes
				// parseInt throw; the other keys are ints written by SavePref.
				String choice = settings.getString("choicesign", "0");
				choiceSign = Integer.parseInt(choice);// записываем какие знаки выбрали
				levelMax = settings.getInt("levelMax", 1);
				levelchoice = settings.getInt("levelchoice", 1);
				keyChoice = settings.getInt("keyChoice",0);
				ssound = settings.getInt("ssound",0);
				myCustomButton.refreshCustomButton(ssound, choiceSign);
				if (ssound ==1){
		    		buttonsound.setBackgroundResource(R.drawable.buttonsoundoff);
		    	}
		    	else if (ssound ==0){
		    		buttonsound.setBackgroundResource(R.drawable.buttonsound);
		    	}
		 
		  		// Начинает отсчет на ноту
				scoresNow = 0;
				// levelchoice must be 1 to 6, as SavePref stores it, or this index fails.
				lifesNow = levelPref[levelchoice-1][2];
				TimeForNote= levelPref[levelchoice-1][1];
				tvScores.setText(Integer.toString(scoresNow));
				tvScores.setTextColor(Color.BLACK);
				tvLives.setText(Integer.toString(lifesNow));
				tvLives.setTextColor(Color.BLACK);
				ColorBack();
				
				// At startup this takes chronoStart's first-start branch and the game waits for
				// the play button; after a level-up mLastStopTime is set, so it resumes at once.
				chronoStart();
				//Отрисовыват значения
				Mchronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// Pauses are left out of this because chronoStart moves the base forward
						// by their length.
						long myelapsedTime = SystemClock.elapsedRealtime() - Mchronometer.getBase();
						if (!answered){
							// Pads the seconds to two digits: 10500 ms left shows 00:10, 8500 ms
							// shows 00:08.
							if ((TimeForNote-myelapsedTime)/1000>9 ){
								timePrefix = "00:";
							}else{
								timePrefix = "00:0";
							}
							Mchronometer.setText(timePrefix+Long.toString((TimeForNote-myelapsedTime)/1000));
							
							if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){ // изменение прозрачности (setAlpha(float) есть только с API 11)
								// The note and key fade near the end: 3 s left gives 0.7, 2 s
								// gives 0.2, 1 s gives 0.1, 0 s hides them, with red text from 2
								// s.
								if ((TimeForNote-myelapsedTime)/1000 ==3 ){
									imageNote.setAlpha(0.7f);
									imageKey.setAlpha(0.7f);
								}else if((TimeForNote-myelapsedTime)/1000 ==2 ){
									imageNote.setAlpha(0.2f);
									imageKey.setAlpha(0.2f);
									Mchronometer.setTextColor(Color.RED);
								}else if((TimeForNote-myelapsedTime)/1000 ==1 ){
									imageNote.setAlpha(0.1f);
									imageKey.setAlpha(0.1f);
									Mchronometer.setTextColor(Color.RED);
								}else if((TimeForNote-myelapsedTime)/1000 ==0 ){
									imageNote.setAlpha(0.0f);
									imageKey.setAlpha(0.0f);
									Mchronometer.setTextColor(Color.RED);
								}else{
									imageNote.setAlpha(1.0f);
									imageKey.setAlpha(1.0f);
									Mchronometer.setTextColor(Color.BLACK);
								}
							}
						}else{
							Mchronometer.setText(R.string.CorrectAnswer);
						}
						
		 		    	//если время кончилось
							delta = myelapsedTime;
		 		      if (delta/TimeForNote == 1|| myTime == 0) {
		 		    	  //ничего не нажали
		 		    	  if (myTime > 0){
		 		    		  Mchronometer.stop();
			 		    	  if (answered ==true){
			 		    		answered = false;
			 		    		TimeForNote= levelPref[levelchoice-1][1];
			 		    		myCustomButton.myOtvetRefresh();
			 		    		NewNote();
			 		    	  }else{
			 		    		answerNote();
			 		    		WrongAnswer();
			 		    	  }
		 		    	  }
		 		    	  // Updated only inside this branch: the first tick stores its elapsed
		 		    	  // time, after which ticks enter the branch only on timeout while it is
		 		    	  // non-zero.
		 		    	  myTime = myelapsedTime; //это время покажет текущее время
		 		      }
		 		 }
				 });
	}

	/**
	 * Starts the 3-second reveal: CustomButton marks the correct button, chosen by keyChoice as in
	 * stopchrono. The chronometer restarts from 0 with TimeForNote 3000, so the next timeout in
	 * the tick listener finds answered set and calls NewNote.
	 */
	private void answerNote() { // если не ответили за время
		answered= true;
		myCustomButton.myOtvet((keyChoice==0 ? (imageIdArray[SlNumber][1]) : (imageIdArray[SlNumber][2])),ssound);
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
			imageNote.setAlpha(1.0f);
			imageKey.setAlpha(1.0f);
		}
		imageNote.setImageResource(imageIdArray[SlNumber][0]); //отрисовка правильного ответа
		ChNumber = SlNumber;
		Mchronometer.setBase(SystemClock.elapsedRealtime());
		TimeForNote = 3*1000; //время показа правильного ответа
		Mchronometer.start();
		Mchronometer.setText(R.string.CorrectAnswer);
	}

	/**
	 * Picks a note different from the last one, restarts the chronometer from 0 and shows the
	 * starting time; only one index of 17 is rejected, so the redraw loop ends quickly.
	 */
	private void NewNote() { // новый отсчет
		if (keyChoice ==0){ // выбираем ключ
			imageKey.setImageResource(R.drawable.sk);
		}else{
			imageKey.setImageResource(R.drawable.bk);
		}
		SlNumber = getRandom(imageIdArray.length);
		while (SlNumber == ChNumber) { //массив раэных значений
			SlNumber = getRandom(imageIdArray.length);
		}
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
			imageNote.setAlpha(1.0f);
			imageKey.setAlpha(1.0f);
		}
		Mchronometer.setTextColor(Color.BLACK);
		imageNote.setImageResource(imageIdArray[SlNumber][0]);
		ChNumber = SlNumber;
		Mchronometer.setBase(SystemClock.elapsedRealtime());
		// 9000 gives 9, which is not above 9, so the prefix is 00:0 and the text reads 00:08.
		if ((TimeForNote)/1000>9 ){
			timePrefix = "00:";
		}else{
			timePrefix = "00:0";
		}
		Mchronometer.start();
		// Shows one second less than the full time: 13000 gives 12999/1000 = 12, shown as 00:12,
		// as the first tick will.
		Mchronometer.setText(timePrefix+Long.toString((TimeForNote-1)/1000));
		ColorBack();
	}
	/**
	 * Clears the red tint of a wrong answer, then sets the level's green button and the level's
	 * tint on paperDrawable; for levelchoice outside 1 to 6 only the page changes.
	 */
	private void ColorBack() {
			// Back
			back.setBackgroundResource(R.drawable.paper);
			if (levelchoice == 1) {
				buttonLevel.setBackgroundResource(R.drawable.buttongreen1);
				paperDrawable.setColorFilter(Color.parseColor("#AAFFEE"), PorterDuff.Mode.DARKEN);
			}else if (levelchoice == 2) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttongreen2);
		    	paperDrawable.setColorFilter(Color.parseColor("#FFADC7"), PorterDuff.Mode.DARKEN);
		    }else if (levelchoice == 3) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttongreen3);
		    	paperDrawable.setColorFilter(Color.parseColor("#FFBAAA"), PorterDuff.Mode.DARKEN);
		    }else if (levelchoice == 4) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttongreen4);
		    	paperDrawable.setColorFilter(Color.parseColor("#E4B2FF"), PorterDuff.Mode.DARKEN);
		    }else if (levelchoice == 5) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttongreen5);
		    	paperDrawable.setColorFilter(Color.parseColor("#FFF6B2"), PorterDuff.Mode.DARKEN);
		    }else if (levelchoice == 6) {
		    	buttonLevel.setBackgroundResource(R.drawable.buttongreen6);
		    	paperDrawable.setColorFilter(Color.parseColor("#BFFFC0"), PorterDuff.Mode.DARKEN);
		    }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses a game that is still running when the screen is no longer visible.
		if(pPouse ==0){
			onPause();
		}
	}
	@Override
    protected void onStart() {
        super.onStart();
    }
	// все дальше диалоги
	private void ShowDialogs(){
	    // Main menu saves progress and closes the activity; Resume only closes the dialog and
	    // restores the green level button, leaving the timer paused until play is pressed.
	    alertadd = new AlertDialog.Builder(this);
	    alertadd.setInverseBackgroundForced(true);
	    alertadd.setIcon(android.R.drawable.ic_menu_directions);
	    alertadd.setNegativeButton(getString(R.string.MainMenu), 
	    new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	SavePref();
	        	finish(); 
	        }
	    });
	    alertadd.setPositiveButton(getString(R.string.Resume), 
	    new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	dialog.cancel();
	    		if (levelchoice == 1) {
					buttonLevel.setBackgroundResource(R.drawable.buttongreen1);
				}else if (levelchoice == 2) {
			    	buttonLevel.setBackgroundResource(R.drawable.buttongreen2);
			    }else if (levelchoice == 3) {
			    	buttonLevel.setBackgroundResource(R.drawable.buttongreen3);
			    }else if (levelchoice == 4) {
			    	buttonLevel.setBackgroundResource(R.drawable.buttongreen4);
			    }else if (levelchoice == 5) {
			    	buttonLevel.setBackgroundResource(R.drawable.buttongreen5);
			    }else if (levelchoice == 6) {
			    	buttonLevel.setBackgroundResource(R.drawable.buttongreen6);
			    }
	        }
	    });
	    alertadd.show();
	} 
 
	private void ShowDialogsGameOver() {
		// Cannot be dismissed with back; OK saves level, key and sound, but not the score, then
		// closes the activity.
		alertGameOver = new AlertDialog.Builder(this);
	    alertGameOver.setInverseBackgroundForced(true);
	    alertGameOver.setIcon(android.R.drawable.ic_menu_directions);
	    alertGameOver.setMessage(R.string.strGameOver);
	    alertGameOver.setCancelable(false);
	    alertGameOver.setPositiveButton(getString(R.string.btnOk), 
	    new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	SavePref();
	        	finish(); 
	        }
	    });
	    alertGameOver.show();
	}
	
	private void ShowDialogsNextLevel(){
	    alertaddNextLevel = new AlertDialog.Builder(this);
	    alertaddNextLevel.setInverseBackgroundForced(true);
	    alertaddNextLevel.setIcon(android.R.drawable.ic_menu_directions);
	    alertaddNextLevel.setMessage(R.string.strNextLevel);
	    // Cannot be dismissed with back, so Play is the only way on.
	    alertaddNextLevel.setCancelable(false);
	    alertaddNextLevel.setPositiveButton(getString(R.string.Play), 
	    new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	dialog.cancel();
	        	// Restarts with the new level's time and lives and a score of 0, on a new note. The
	        	// base set to the stop time makes chronoStart resume from 0 elapsed.
	        	Mchronometer.setBase(mLastStopTime);
	        	refresh();
	        	NewNote();
	        }
	    });
	    alertaddNextLevel.show();
	} 

	private void getPrefs() {
		// settings is first set here from refresh, and SavePref writes through it, so refresh must
		// run before any save.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen: it pauses the game and shows the menu, whose Main menu
		// button closes the activity.
		if(pPouse ==0){
			onPause();
		}
		ShowDialogs();
	}
	
	private void SavePref(){
		SharedPreferences.Editor ed = settings.edit();
	    ed.putInt("levelchoice", levelchoice);	 
	    ed.putInt("keyChoice", keyChoice);
	    ed.putInt("ssound", ssound);
	    // levelMax is only ever raised; commit writes synchronously, so the values are stored
	    // before the dialogs call finish.
	    if (levelchoice>levelMax){
		    ed.putInt("levelMax", levelchoice);	    	
	    }
		ed.commit();
	}
}
