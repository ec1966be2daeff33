/*
 * Shows a lock screen with a clock, date, battery level and a saved photo, drawn both blurred as
 * the backdrop and cut to a shape as an inset, over a ViewFlipper whose pages change on horizontal
 * flings. onCreate reads SharedPreferences for the photo, theme colour and flags, then starts a
 * worker thread that calls doWork about once a second to refresh the time and date on the UI
 * thread. Digit taps go through imgPass, which appends to srtPwd, fills a dot through setPass and
 * hands the entry to SetEdit to compare with the stored PIN. A match, or a right swipe while the
 * PIN is off, finishes the activity.
 */
package com.calvemex.pip_camera.picture_ls;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity{
	/**
	 * Digits entered so far; chkLenth counts them and stays equal to srtPwd.length(), since
	 * imgPass grows both together and SetEdit clears both together.
	 */
	String srtPwd="";
	int chkLenth=0;
	int  idds[] = new int[]{ R.id.num0,R.id.num1,R.id.num2,R.id.num3,R.id.num4,R.id.num5,R.id.num6,R.id.num7,R.id.num8,R.id.num9 };
	/**
	 * Tappable key views; onCreate gives each the same background through setPassKey and a
	 * listener that forwards the matching num id.
	 */
	int  iddt[] = new int[]{ R.id.txt0,R.id.txt1,R.id.txt2,R.id.txt3,R.id.txt4,R.id.txt5,R.id.txt6,R.id.txt7,R.id.txt8,R.id.txt9 };
	SharedPreferences sharedPrefs;
	/**
	 * chkL starts at 1 and chkR at 0, so the first fling that acts is a right swipe; after that
	 * only the opposite direction acts, so the two directions alternate.
	 */
	int chkL = 1, chkR = 0;
	ImageView imgSlide,imgBattery;
	ViewFlipper page;
	LinearLayout linPwdMain;
	Vibrator vibrator;
	TextView txtTime, txtTimeAm,txtDate,txtBattry,dot1,dot2,dot3,dot4;
	Typeface faceAll,faceAll2;
	Timer timer;
	Thread myThread;
	Animation animFlipInForeward,animFlipOutForeward,animFlipInBackward,animFlipOutBackward;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_main_1);
		// The service starts only when CHK_ENABLE is 1; with the default of 0 it is not started.
		if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
			startService(new Intent(MainActivity.this, MyService.class));
		}
		onAttachedToWindow();
		setPassKey(iddt,R.drawable.btn_frame4);
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		linPwdMain = (LinearLayout)findViewById(R.id.linPwdMain);
		imgSlide = (ImageView) findViewById(R.id.txtScHelp);
		// Set as a background so that getBackground can be cast to AnimationDrawable and started;
		// the cast throws ClassCastException unless this resource is an animation list.
		imgSlide.setBackgroundResource(R.drawable.slidetoun);
		AnimationDrawable flyAnime = (AnimationDrawable) imgSlide
				.getBackground();
		flyAnime.start();
		animFlipInForeward = AnimationUtils.loadAnimation(this,R.anim.flipin);
		animFlipOutForeward = AnimationUtils.loadAnimation(this, R.anim.flipout);
		animFlipInBackward = AnimationUtils.loadAnimation(this, R.anim.flipin_reverse);
		animFlipOutBackward = AnimationUtils.loadAnimation(this,R.anim.flipout_reverse);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		txtTime = (TextView) findViewById(R.id.txtScTime);
		txtTimeAm = (TextView) findViewById(R.id.txtScTimeAm);
		txtDate = (TextView) findViewById(R.id.txtScDate);
		txtBattry = (TextView) findViewById(R.id.txtBattry);
		imgBattery = (ImageView) findViewById(R.id.imgBattery);
		page = (ViewFlipper) findViewById(R.id.flipper);
		// Starts on child index 1, so the first showPrevious from a right swipe moves to child 0.
		page.setDisplayedChild(1);
		
		dot1 = (TextView) findViewById(R.id.dot1);
		dot2 = (TextView) findViewById(R.id.dot2);
		dot3 = (TextView) findViewById(R.id.dot3);
		dot4 = (TextView) findViewById(R.id.dot4);
		ImageView imgMainViewFull = (ImageView) findViewById(R.id.imgMainViewFull);
		ImageView imgMainViewShape = (ImageView) findViewById(R.id.imgMainViewShape);
		int width = dm.widthPixels;
		// Makes the inset square and 120 px narrower than the screen; a 1080 px wide display gives
		// a 960 by 960 inset.
		imgMainViewShape.getLayoutParams().width = width - 120;
		imgMainViewShape.getLayoutParams().height = width - 120;
		// The photo is stored as a Base64 string; with none saved, only the full-screen view gets
		// the bundled background and the inset keeps its layout content.
		String savedPhoto = sharedPrefs.getString("Save_Ori_Photo", null);
		if (savedPhoto == null) {
			imgMainViewFull.setImageResource(R.drawable.bg_1);
		} else {
			Bitmap photo = decodeBase64(savedPhoto);
			// Border width 0 means the returned bitmap has exactly the mask's size and the white
			// border layer stays covered by the photo.
			imgMainViewShape.setImageBitmap(makeMaskImage1(photo,sharedPrefs.getInt("GET_FULL_SHAPE", R.drawable.shape_full_1), 0,Color.WHITE));
			imgMainViewFull.setImageBitmap(blurPic(photo));
		}

		LinearLayout linTop = (LinearLayout) findViewById(R.id.linMainTop);
		RelativeLayout relBotom = (RelativeLayout) findViewById(R.id.linMainBottom);
		// Both bars share one colour; the default 0x66000000 is black with alpha 0x66, about 40
		// percent opaque.
		linTop.setBackgroundColor(sharedPrefs.getInt("Full_Theme_Save",0x66000000));
		relBotom.setBackgroundColor(sharedPrefs.getInt("Full_Theme_Save",0x66000000));

		txtTime.setTextColor(0xddffffff);
		txtTimeAm.setTextColor(0xddffffff);
		faceAll = Typeface.createFromAsset(getAssets(), "FONT1.TTF");
		faceAll2 = Typeface.createFromAsset(getAssets(), "LatoThin.ttf");
		txtTime.setTypeface(faceAll2);
		txtTimeAm.setTypeface(faceAll2);
		txtDate.setTextColor(0xddffffff);
		txtDate.setTypeface(faceAll);
		// The percentage is truncated to an int before banding: below 25 gives b_4, 25 to 49 b_3,
		// 50 to 74 b_2, 75 and up b_1, so 74.9 becomes 74 and shows b_2.
		int batteryPercent = (int)getBatteryLevel();
		txtBattry.setText(batteryPercent+ "%");
		if(batteryPercent<25){
			imgBattery.setImageResource(R.drawable.b_4);
		}else if(batteryPercent>=25&&batteryPercent<50){
			imgBattery.setImageResource(R.drawable.b_3);
		}else if(batteryPercent>=50&&batteryPercent<75){
			imgBattery.setImageResource(R.drawable.b_2);
		}else if(batteryPercent>=75){
			imgBattery.setImageResource(R.drawable.b_1);
		}
		if (isTablet(this)) {
			txtTime.setTextSize(120);
			txtTimeAm.setTextSize(35);
		}
		// The keypad is shown only when CHK_ENABLE_PWD is 1; otherwise it is hidden and SwipeRight
		// unlocks instead.
		if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1) {
			linPwdMain.setVisibility(View.VISIBLE);
		} else {
			linPwdMain.setVisibility(View.GONE);
		}
		// The clock thread runs until onDestroy interrupts it.
		myThread = new Thread(new CountDownRunner());
		myThread.start();

		findViewById(R.id.txt0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num0);
			}
		});
		findViewById(R.id.txt1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num1);
			}
		});
		findViewById(R.id.txt2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num2);
			}
		});
		findViewById(R.id.txt3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num3);
			}
		});
		findViewById(R.id.txt4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num4);
			}
		});
		findViewById(R.id.txt5).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num5);
			}
		});
		findViewById(R.id.txt6).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num6);
			}
		});
		findViewById(R.id.txt7).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num7);
			}
		});
		findViewById(R.id.txt8).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num8);
			}
		});
		findViewById(R.id.txt9).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgPass(R.id.num9);
			}
		});
		// Starts the camera with startActivity rather than startActivityForResult, so no captured
		// image comes back here.
		findViewById(R.id.txtMainCamera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivity(intent);
			}
		});

	}
	/**
	 * Scales the photo to the mask's size, then draws the mask with DST_IN, which keeps photo
	 * pixels only where the mask is opaque. A bColor-filled bitmap borW pixels larger is masked
	 * the same way to form a coloured silhouette, and the cut photo is drawn centred on it. A 400
	 * by 400 mask with borW 20 gives a 420 by 420 result with a 10 px border.
	 */
	public Bitmap makeMaskImage1(Bitmap original, int shape, int borW, int bColor) {
		Bitmap mask = BitmapFactory.decodeResource(getResources(), shape);
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),Config.ARGB_8888);
		Bitmap bitmap = Bitmap.createScaledBitmap(original, mask.getWidth(),mask.getHeight(), false);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		mCanvas.drawBitmap(bitmap, 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);
		Bitmap newR = Bitmap.createBitmap(result.getWidth() + borW,
										  result.getHeight() + borW,Config.ARGB_8888);
		Bitmap dBit = Bitmap.createBitmap(newR.getWidth(), newR.getHeight(),Config.ARGB_8888);
		dBit.eraseColor(bColor);
		Bitmap dRes = Bitmap.createBitmap(dBit.getWidth(), dBit.getHeight(),Config.ARGB_8888);
		Canvas dCan = new Canvas(dRes);
		dCan.drawBitmap(dBit, 0, 0, null);
		// The mask is rescaled to the larger border size so the silhouette edge sits outside the
		// photo's edge.
		mask = Bitmap.createScaledBitmap(mask, dBit.getWidth(),dBit.getHeight(), false);
		dCan.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		Canvas newC = new Canvas(newR);
		newC.drawBitmap(dRes, 0, 0, null);
		// The offset uses integer division, so an odd borW such as 21 gives a 10 px border on the
		// left and top and 11 px on the right and bottom.
		newC.drawBitmap(result, borW / 2, borW / 2, null);
		return newR;
	}
	/**
	 * Applies a Gaussian blur of radius 5 through ScriptIntrinsicBlur, whose radius must be above
	 * 0 and at most 25. Element.U8_4 matches four-channel 8-bit pixels such as ARGB_8888. Each
	 * call creates its own RenderScript context and destroys it before returning, and a null image
	 * returns null without touching RenderScript.
	 */
	public Bitmap blurPic(Bitmap image) {
		if (image == null) {
			return null;
		}

		Bitmap outputBitmap = Bitmap.createBitmap(image);
		RenderScript renderScript = RenderScript.create(this);

		Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
		Allocation tmpOut = Allocation.createFromBitmap(renderScript,outputBitmap);

		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur
				.create(renderScript, Element.U8_4(renderScript));
		theIntrinsic.setRadius(5f);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		// forEach writes the blurred pixels into the allocation only; copyTo moves them into the
		// bitmap that is returned.
		tmpOut.copyTo(outputBitmap);
		tmpIn.destroy();
		tmpOut.destroy();
		theIntrinsic.destroy();
		renderScript.destroy();

		return outputBitmap;
	}
	/**
	 * BitmapFactory returns null when the bytes are not a decodable image.
	 */
	public static Bitmap decodeBase64(String input) {
		// Base64.decode throws IllegalArgumentException on malformed input, before BitmapFactory
		// is reached.
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	/**
	 * Uses the reverse animations and moves to the previous page; only when the PIN is disabled
	 * does a right swipe finish the activity with a 30 ms vibration.
	 */
	private void SwipeRight() {
		page.setInAnimation(animFlipInBackward);
		page.setOutAnimation(animFlipOutBackward);
		page.showPrevious();
		if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 0) {
			finish();
			vibrationStart(30);
		}
	}

	private void SwipeLeft() {
		page.setInAnimation(animFlipInForeward);
		page.setOutAnimation(animFlipOutForeward);
		page.showNext();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector; only flings change anything.
		return gestureDetector.onTouchEvent(event);
	}
	SimpleOnGestureListener simpleOnGestureListener = new SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
			// Only horizontal distance between the down and up events counts; speed and vertical
			// movement are ignored. A down at x 300 and an up at x 200 gives 100, which exceeds 50
			// and counts as a left swipe.
			float sensitvity = 50;
			if ((e1.getX() - e2.getX()) > sensitvity) {
				if (chkL == 0) {
					SwipeLeft();
					chkL = 1;
					chkR = 0;
				}
			} else if ((e2.getX() - e1.getX()) > sensitvity) {

				if (chkR == 0) {
					SwipeRight();
					chkL = 0;
					chkR = 1;
				}

			}
			// The fling is reported as handled even when the alternation flags make it do nothing.
			return true;
		}
	};
	/**
	 * Field initializers run in declaration order, so the listener must be declared above this
	 * line or null would be passed here.
	 */
	GestureDetector gestureDetector = new GestureDetector(simpleOnGestureListener);
	public void doWork() {
		// doWork is called from the worker thread, and views may only be changed on the UI thread,
		// hence the post.
		runOnUiThread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				try {
					final Date dt = new Date();
					int hours = dt.getHours();
					int minutes = dt.getMinutes();
					int seconds = dt.getSeconds();
					String curTime = hours + ":" + minutes;
					// With SET_TIME_FORMATE 0, a 12-hour hh:mm time and the AM/PM marker go to
					// separate views; otherwise the raw 24-hour fields are shown unpadded with
					// seconds in the marker's view, so 9:05:07 shows as 9:5 and 7.
					if(sharedPrefs.getInt("SET_TIME_FORMATE",0)==0){
						DateFormat df = new SimpleDateFormat("hh:mm");
						String time = df.format(Calendar.getInstance().getTime());
						DateFormat df2 = new SimpleDateFormat("a");
						String time2 = df2.format(Calendar.getInstance().getTime());
						txtTime.setText(time);
						txtTimeAm.setText(" "+time2);
					}else{
						txtTime.setText(curTime);
						txtTimeAm.setText(" "+seconds);
					}
					DateFormat df = new SimpleDateFormat("EEE, d MMM, yyyy");
					String date = df.format(Calendar.getInstance().getTime());
					txtDate.setText(date);
				} catch (Exception e) {
				}
			}
		});
	}
	public void imgPass(int id){
		// Each case adds its digit only while fewer than four are entered. setPass runs before the
		// increment, so the old count picks the dot to fill: a count of 0 fills dot1. The 20 ms
		// vibration runs on every tap, even one that is ignored.
		switch (id) {
			case R.id.num1:
				if(chkLenth<4){
				srtPwd = srtPwd + "1";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
			case R.id.num2:
				if(chkLenth<4){
				srtPwd = srtPwd + "2";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
			case R.id.num3:
				if(chkLenth<4){
				srtPwd = srtPwd + "3";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
			case R.id.num4:
				if(chkLenth<4){
				srtPwd = srtPwd + "4";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
			case R.id.num5:
				if(chkLenth<4){
				srtPwd = srtPwd + "5";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
			case R.id.num6:
				if(chkLenth<4){
				srtPwd = srtPwd + "6";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
			case R.id.num7:
				if(chkLenth<4){
				srtPwd = srtPwd + "7";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
			case R.id.num8:
				if(chkLenth<4){
				srtPwd = srtPwd + "8";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
			case R.id.num9:
				if(chkLenth<4){
				srtPwd = srtPwd + "9";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
				
			case R.id.num0:
				if(chkLenth<4){
				srtPwd = srtPwd + "0";
				setPass();
				chkLenth++;
				SetEdit(srtPwd);
				}
				break;
			default:
				break;
		}
		vibrationStart(20);
	}
	public void setPass(){
		// Fills the dot at index chkLenth; a count of 4 or more changes nothing.
		if(chkLenth==0){
		dot1.setBackgroundResource(R.drawable.password_dot1);
		}
		if(chkLenth==1){
			dot2.setBackgroundResource(R.drawable.password_dot1);
		}
		if(chkLenth==2){
			dot3.setBackgroundResource(R.drawable.password_dot1);
		}
		if(chkLenth==3){
			dot4.setBackgroundResource(R.drawable.password_dot1);
		}
	}
	public void setPassD(){
		dot1.setBackgroundResource(R.drawable.password_dot2);
		dot2.setBackgroundResource(R.drawable.password_dot2);
		dot3.setBackgroundResource(R.drawable.password_dot2);
		dot4.setBackgroundResource(R.drawable.password_dot2);
	}
	public void SetEdit(String srt){
		// Compares the whole entry with the stored SET_PASSWORD or its built-in default, so a
		// shorter stored PIN unlocks as soon as that many digits match. A wrong entry is cleared
		// only once it reaches four digits, and all dots are reset.
		if (sharedPrefs.getString("SET_PASSWORD", "1111").equals(srtPwd)) {
			finish();
			vibrationStart(30);
		}else{
			if(srtPwd.length()==4){
				srtPwd="";
				chkLenth=0;
				setPassD();
			}
		}
	}
	public void setPassKey(int[] idd,int id){
		// Sets the same background on every view in idd; each id must name a TextView or the cast
		// throws.
		for (int i = 0; i < idd.length; i++) {
			TextView txt = (TextView) findViewById(idd[i]);
			txt.setBackgroundResource(id);
		}
	}
	class CountDownRunner implements Runnable {
		public void run() {
			// Calls doWork, then sleeps, so the first refresh happens at once and later ones
			// follow about a second apart.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An InterruptedException clears the thread's interrupt flag, so it is set
					// again here to let the loop condition end the thread.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the clock thread so that it no longer posts updates to this activity's views once
		// it is destroyed.
		myThread.interrupt();
		super.onDestroy();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// HOME events return without reaching the superclass dispatch; all other keys follow
		// normal handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	// Home and back keys do not leave the lock screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	public boolean isTablet(Context context) {
	    // Both large and xlarge count as a tablet.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout 
	                               & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout 
	                               & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	public float getBatteryLevel() {
		// Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
		// registering anything.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// If either extra is missing, 50 percent is reported; otherwise level 90 on scale 200
		// gives 45.0.
		if(level == -1 || scale == -1) {
	    return 50.0f;  
	}
	return  ((float)level / (float)scale) * 100.0f; 
	}
	private void vibrationStart(long milliseconds){
		// CHK_VIBRATE defaults to 1, so vibration stays on unless the preference holds another
		// value.
		if(sharedPrefs.getInt("CHK_VIBRATE",1)==1){
		vibrator.vibrate(milliseconds);
		}
	}
	}
