/*
 * Runs a letter-tracing exercise. After an intro video, each letter's row in mImages is shown one
 * stage at a time in MyView. The child drags from a green spot along black, yellow, green or red
 * pixels, and reaching red loads the next stage. Finishing a row's last stage shows the completed
 * and extra pictures and plays clips through a chain of timer threads (ProgressThreadIntro1_5,
 * then ProgressThreadIntro2); their handlers run the UI steps on the main thread and end with
 * next_level. Clips play in turn on the single-thread scheduler. The state shared across all of
 * this is level, sublevel, level_to_solve and mp_intro, and mp_intro must be set before each timer
 * thread is built, because the thread captures it then.
 */
package com.ralvivel.WriteABC_Ar;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Alef extends GraphicsActivity implements
		ColorPickerDialog.OnColorChangedListener {
	/**
	 * Carries the "npa" extra set in ad_init; the same bundle goes into the single AdRequest used
	 * for the banner and both interstitials.
	 */
	private Bundle admob_extras = new Bundle(1);
	/**
	 * Filled by the first interstitial load and shown from handlerIntro2 when the letter after the
	 * current one is the second entry of AnimatedNumberI; it is set to null after showing or when
	 * loading fails.
	 */
	private InterstitialAd interstitialV;
	/**
	 * Filled by the second interstitial load and shown by next_level when the last letter wraps
	 * back to the first.
	 */
	private InterstitialAd interstitial;
	/**
	 * Set in onCreate and passed to the ad show calls, which need the activity itself rather than
	 * an inner class's this.
	 */
	Alef mainActivity = null;
	/**
	 * The running hint-animation thread, started by next_level whenever level is 0; touches,
	 * navigation, onPause and onStop set it to STATE_DONE and hide hv2.
	 */
	ProgressThreadHelp2 progressThreadHelp2 = null;
	ImageView hv2 = null;

	boolean lowerCase = false;
	String lang = "";
	Integer[] audioFile;
	Integer[] aaudioFile;

	/**
	 * Both arrays are indexed by level and hold one clip per letter, so they must keep the same
	 * length (28) as mImages. letterSpeechFile is the letter's name clip; letterSpeechFileX is the
	 * clip played with the extra pictures after a letter is finished.
	 */
	private Integer[] letterSpeechFile, letterSpeechFileX;
	/**
	 * One row per letter. Every entry but the last is a tracing stage selected by sublevel, and
	 * the last entry is the completed picture shown in touch_move once the final stage reaches
	 * red. A row of length 4 therefore has stages 0, 1 and 2.
	 */
	private Integer[][] mImages;
	/**
	 * Per-letter overlays stacked over the background by set_imageX during the celebration step;
	 * both are indexed by level.
	 */
	private Integer[] mImagesX, mImagesX1;
	/**
	 * Frames of the hint animation; handlerHelp2 steps through them in order and stays on the last
	 * one.
	 */
	private Integer[] mImagesH2;

	Dialog about_dialog;

	/**
	 * Nx and Ny size the four navigation buttons as width/Nx by width/Ny - 15; Ncy sizes the six
	 * colour buttons as width/6 by width/Ncy - 10. With width 720, Ncy becomes 9, so each colour
	 * button is 120 by 70.
	 */
	int Nx = 4;
	int Ny = 6;
	int Ncy = 7;
	/**
	 * Current stroke colour, changed by the colour buttons; its initial red is copied into mPaint
	 * when MyView is built.
	 */
	int color = Color.RED;
	ImageButton c1;
	ImageButton c2;
	ImageButton c3;
	ImageButton c4;
	ImageButton c5;
	ImageButton c6;

	ImageView prev = null;
	ImageView next = null;
	ImageView speak = null;
	ImageView about = null;

	MyView myview;

	private Paint mPaint;

	boolean[] played;
	boolean played_all;
	int bravo = 0;

	Integer[] bravoFile;

	int videos = 7;

	/**
	 * width always holds the shorter screen side and height the longer one, so layout sizes and
	 * the picture scale do not depend on orientation; display_width and display_height keep the
	 * raw metrics.
	 */
	int width, height, display_width, display_height;

	ProgressThreadIntro1 progressThreadIntro1 = null;
	ProgressThreadIntro1_5 progressThreadIntro1_5 = null;
	ProgressThreadIntro2 progressThreadIntro2 = null;
	MediaPlayer mp_intro = null;
	MediaPlayer mp_letter = null;
	MediaPlayer mp_sounds = null;
	MediaPlayer mp_sounds1 = null;
	/**
	 * Set on the first onStart so the intro video and its timer thread run only once per activity
	 * instance.
	 */
	boolean intro_played = false;
	/**
	 * Single-thread executor that plays the clip runnables one after another. It is shut down with
	 * shutdownNow by onPause and by the navigation and speak buttons, which interrupts the running
	 * clip, and is then replaced with a new one.
	 */
	ScheduledExecutorService scheduler;

	int help_start = 0;
	int help_continue = 0;
	Random r;

	/**
	 * level is -1 until the first letter is started; touch_move and next_level treat -1 as 0.
	 * sublevel is the current stage within mImages[level].
	 */
	int level = 0, sublevel = 0;
	/**
	 * The letter the speak button pronounces; when a row is finished it already points at the next
	 * letter, wrapping to 0 after the last row.
	 */
	int level_to_solve = 0;

	boolean useTTS = false;
	MediaPlayer mp = null;
	String[] info_text = null;
	String[] wiki_text = null;
	int index = 0;
	ImageView info = null;
	ImageView wiki = null;
	VideoView videoView = null;
	VideoView videoViewBase = null;
	ImageView skip = null;
	AdView ad;

	/**
	 * TOUCH_TOLERANCE is the half-size of the square searched for green in color_matched,
	 * maxWallWidth the spacing of samples in isCleanPath, and DRAW_WIDTH the stroke width;
	 * onCreate scales all of them by screen width.
	 */
	float MOVE_TOLERANCE = 10;
	float TOUCH_TOLERANCE = 5;
	float DRAW_WIDTH = 65;
	float maxWallWidth = 20;

	/**
	 * Enabled in onResume and disabled in onPause; every orientation callback rebuilds the
	 * resource arrays through set_locale.
	 */
	OrientationListener listener;

	int LangI = 0;

	/**
	 * Letter numbers matched by PlayAnimation, which returns the position in this array;
	 * handlerIntro2 acts only on position 1, so only 10 triggers the interstitial.
	 */
	int[] AnimatedNumberI = new int[] { 5, 10, 18, 23, 28 };
	String[] AnimatedNumberFile = new String[] { "kitten_tail",
			"kitten_girl_applause", "penguin", "kitten_girl_hely",
			"kitten_eyes" };

	/**
	 * Counts accepted non-red moves; on the eleventh one it resets to 0 and the movement sound
	 * plays.
	 */
	int moves = 0;

	private class OrientationListener extends OrientationEventListener {
		public OrientationListener(Context context) {
			super(context);
		}

		/**
		 * Built from onCreate after super.onCreate, when getBaseContext already returns the
		 * attached context.
		 */
		public OrientationListener() {
			super(getBaseContext());

		}

		@Override
		public void onOrientationChanged(int orientation) {
			// The listener reports small changes in device angle as well as rotation, so
			// set_locale, which allocates new arrays each time, can run many times in a row.
			set_locale();
		}
	}

	/**
	 * Allocates fresh arrays for all letter resources. Callers may run at any point, even during a
	 * drag, so the arrays are only ever replaced as a whole and keep the same contents and
	 * lengths.
	 */
	void set_images_voices_ar() {
		LangI = 0;

		this.letterSpeechFile = new Integer[] { R.raw.a001, R.raw.a002,
				R.raw.a003, R.raw.a004, R.raw.a005, R.raw.a006, R.raw.a007,
				R.raw.a008, R.raw.a009, R.raw.a010, R.raw.a011, R.raw.a012,
				R.raw.a013, R.raw.a014, R.raw.a015, R.raw.a016, R.raw.a017,
				R.raw.a018, R.raw.a019, R.raw.a020, R.raw.a021, R.raw.a022,
				R.raw.a023, R.raw.a024, R.raw.a025, R.raw.a026, R.raw.a027,
				R.raw.a028
		};
		this.letterSpeechFileX = new Integer[] { R.raw.s001, R.raw.s002,
				R.raw.s003, R.raw.s004, R.raw.s005, R.raw.s006, R.raw.s007,
				R.raw.s008, R.raw.s009, R.raw.s010, R.raw.s011, R.raw.s012,
				R.raw.s013, R.raw.s014, R.raw.s015, R.raw.s016, R.raw.s017,
				R.raw.s018, R.raw.s019, R.raw.s020, R.raw.s021, R.raw.s022,
				R.raw.s023, R.raw.s024, R.raw.s025, R.raw.s026, R.raw.s027,
				R.raw.s028
		};

		// Row lengths differ between 2 and 7. Row 0 has one tracing stage plus the finished
		// picture, while row 12 has six stages plus the finished picture.
		mImages = new Integer[][] {
				{ R.drawable.image01_0, R.drawable.image01 },
				{ R.drawable.image02_0, R.drawable.image02_1,
						R.drawable.image02 },
				{ R.drawable.image03_0, R.drawable.image03_1,
						R.drawable.image03_2, R.drawable.image03 },
				{ R.drawable.image04_0, R.drawable.image04_1,
						R.drawable.image04_2, R.drawable.image04_3,
						R.drawable.image04 },
				{ R.drawable.image05_0, R.drawable.image05_1,
						R.drawable.image05_2, R.drawable.image05 },
				{ R.drawable.image06_0, R.drawable.image06_1,
						R.drawable.image06 },
				{ R.drawable.image07_0, R.drawable.image07_1,
						R.drawable.image07_2, R.drawable.image07 },
				{ R.drawable.image08_0, R.drawable.image08 },
				{ R.drawable.image09_0, R.drawable.image09_1,
						R.drawable.image09 },
				{ R.drawable.image10_0, R.drawable.image10 },
				{ R.drawable.image11_0, R.drawable.image11_1,
						R.drawable.image11 },
				{ R.drawable.image12_0, R.drawable.image12_1,
						R.drawable.image12_2, R.drawable.image12 },
				{ R.drawable.image13_0, R.drawable.image13_1,
						R.drawable.image13_2, R.drawable.image13_3,
						R.drawable.image13_4, R.drawable.image13_5,
						R.drawable.image13 },
				{ R.drawable.image14_0, R.drawable.image14_1,
						R.drawable.image14 },
				{ R.drawable.image15_0, R.drawable.image15_1,
						R.drawable.image15_2, R.drawable.image15 },
				{ R.drawable.image16_0, R.drawable.image16_1,
						R.drawable.image16 },
				{ R.drawable.image17_0, R.drawable.image17_1,
						R.drawable.image17_2, R.drawable.image17 },
				{ R.drawable.image18_0, R.drawable.image18_1,
						R.drawable.image18 },
				{ R.drawable.image19_0, R.drawable.image19_1,
						R.drawable.image19_2, R.drawable.image19 },
				{ R.drawable.image20_0, R.drawable.image20_1,
						R.drawable.image20 },
				{ R.drawable.image21_0, R.drawable.image21_1,
						R.drawable.image21_2, R.drawable.image21 },
				{ R.drawable.image22_0, R.drawable.image22_1,
						R.drawable.image22 },
				{ R.drawable.image23_0, R.drawable.image23 },
				{ R.drawable.image24_0, R.drawable.image24 },
				{ R.drawable.image25_0, R.drawable.image25_1,
						R.drawable.image25 },
				{ R.drawable.image26_0, R.drawable.image26 },
				{ R.drawable.image27_0, R.drawable.image27 },
				{ R.drawable.image28_0, R.drawable.image28_1,
						R.drawable.image28_2, R.drawable.image28 } };

		mImagesX = new Integer[] { R.drawable.image01_x, R.drawable.image02_x,
				R.drawable.image03_x, R.drawable.image04_x,
				R.drawable.image05_x, R.drawable.image06_x,
				R.drawable.image07_x, R.drawable.image08_x,
				R.drawable.image09_x, R.drawable.image10_x,
				R.drawable.image11_x, R.drawable.image12_x,
				R.drawable.image13_x, R.drawable.image14_x,
				R.drawable.image15_x, R.drawable.image16_x,
				R.drawable.image17_x, R.drawable.image18_x,
				R.drawable.image19_x, R.drawable.image20_x,
				R.drawable.image21_x, R.drawable.image22_x,
				R.drawable.image23_x, R.drawable.image24_x,
				R.drawable.image25_x, R.drawable.image26_x,
				R.drawable.image27_x, R.drawable.image28_x };

		mImagesX1 = new Integer[] { R.drawable.x_bunny, R.drawable.x_baloon,
				R.drawable.x_apple, R.drawable.x_fox, R.drawable.x_camel,
				R.drawable.x_milk, R.drawable.x_wood, R.drawable.x_dolphine,
				R.drawable.x_gold, R.drawable.x_feather, R.drawable.x_olive,
				R.drawable.x_car, R.drawable.x_umbrella, R.drawable.x_boy,
				R.drawable.x_frog, R.drawable.x_jet, R.drawable.x_envelop,
				R.drawable.x_bird, R.drawable.x_deer, R.drawable.x_buterfly,
				R.drawable.x_monkey, R.drawable.x_dog, R.drawable.x_lemon,
				R.drawable.x_key, R.drawable.x_star, R.drawable.x_pyramid,
				R.drawable.x_rose, R.drawable.x_hand };

		mImagesH2 = new Integer[] { R.drawable.h2_1, R.drawable.h2_2,
				R.drawable.h2_3, R.drawable.h2_4, R.drawable.h2_5,
				R.drawable.h2_6, R.drawable.h2_7, R.drawable.h2_8,
				R.drawable.h2_9, R.drawable.h2_10 };

	}

	/**
	 * Linear search of AnimatedNumberI; returns the matching index, or -1 when the number is
	 * absent. For example, 10 gives 1 and 11 gives -1.
	 */
	int PlayAnimation(int level) {
		for (int i = 0; i < AnimatedNumberI.length; i++) {
			if (level == AnimatedNumberI[i])
				return i;
		}
		return -1;
	}

	/**
	 * Marks requests as child-directed, starts the Mobile Ads SDK, loads the banner and both
	 * interstitials with the same request, then starts Unity Ads and commits its privacy metadata.
	 * Any exception is swallowed, so ad setup can fail without stopping the activity, leaving the
	 * interstitial fields null.
	 */
	void ad_init() {
		try {
			MobileAds.setRequestConfiguration(
					MobileAds.getRequestConfiguration().toBuilder()
							.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
							.build());
			
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});

			// The "npa" extra asks AdMob for non-personalised ads; it must be in the bundle before
			// the request is built below.
			admob_extras.putString("npa", "1");
			ad = findViewById(R.id.ad);
			AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, admob_extras).build();
			ad.setAdListener(new AdListener() {
				@Override
				public void onAdOpened() {
				}
				@Override
				public void onAdClosed() {
				}
				@Override
				public void onAdLoaded() {
				}

			});

			ad.loadAd(adRequest);
			
			// The callbacks run later on the main thread; until one stores an ad, interstitialV
			// stays null and handlerIntro2 falls back to Unity Ads.
			InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_V_UNIT_ID", adRequest,

					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							interstitialV = interstitialAd;
							Log.i("InterLoadStat", "onAdLoaded");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							Log.i("InterLoadStat", loadAdError.getMessage());
							interstitialV = null;
						}
					});

			InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							interstitial = interstitialAd;
							Log.i("InterLoadStat", "onAdLoaded");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							Log.i("InterLoadStat", loadAdError.getMessage());
							interstitial = null;
						}
					});

			// Uses mainActivity, which onCreate has already set before calling ad_init.
			UnityAds.initialize(mainActivity, "YOUR_UNITY_GAME_ID");

			MetaData metaData = new MetaData(this);
			metaData.set("privacy.mode", "app");
			metaData.commit();
		} catch (Exception e) {

		}
	}


	/**
	 * Rebuilds the letter arrays; the layout and clips are the same in every orientation.
	 */
	public void set_locale() {
		set_images_voices_ar();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		set_locale();
	}

	/**
	 * The order matters: set_locale fills mImages before MyView is built from mImages[0][0], and
	 * width and height are computed before MyView because its bitmap size depends on them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Hides the navigation bar in sticky immersive mode; onWindowFocusChanged applies it
			// again each time focus returns.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

		listener = new OrientationListener();

		set_locale();

		setContentView(R.layout.main);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		display_width = metrics.widthPixels;
		display_height = metrics.heightPixels;

		// Swap so width is the short side. A 1920x1080 landscape screen gives width 1080 and
		// height 1920.
		width = display_width;
		height = display_height;
		if (width > height) {
			width = display_height;
			height = display_width;
		}

		// Size buckets by short side: 320 or less is small, above 850 is large, above 480 is
		// medium, and 321 to 480 keeps the field defaults. For example, 720 falls into the medium
		// bucket and gets Ncy 8, which the check below then raises to 9.
		if (width <= 320) {
			Ny = 6;
			maxWallWidth = 10;
			MOVE_TOLERANCE = 10;
			TOUCH_TOLERANCE = 15;
			DRAW_WIDTH = 30;
		} else if (width > 850) {
			Ncy = 9;
			maxWallWidth = 50;
			MOVE_TOLERANCE = 25;
			TOUCH_TOLERANCE = 45;
			DRAW_WIDTH = 150;
		} else if (width > 480) {
			Ncy = 8;
			maxWallWidth = 30;
			MOVE_TOLERANCE = 15;
			TOUCH_TOLERANCE = 25;
			DRAW_WIDTH = 90;
		}

		if (width >= 720) {
			Ncy = 9;
		}

		// Built with the first stage of the first letter but not attached to MainView until the
		// intro ends through the skip button or handlerIntro1.
		myview = new MyView(this,
				mImages[0][0]);
		videoView = findViewById(R.id.VideoView);
		videoViewBase = findViewById(R.id.VideoViewBase);

		skip = findViewById(R.id.Skip);
		// Ends the intro early with the same steps as handlerIntro1. It marks ProgressThreadIntro1
		// as done so that, when the thread posts its message, the handler skips a second teardown
		// and a second addView of myview.
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoView != null) {
					try {
						videoView.stopPlayback();
					} catch (IllegalArgumentException ex) {
					}
				}
				if (videoViewBase != null) {
					try {
						videoViewBase.stopPlayback();
					} catch (IllegalArgumentException ex) {
					}
				}
				if (progressThreadIntro1 != null) {
					progressThreadIntro1.setState(ProgressThreadIntro1.STATE_DONE);
				}

				videoView.setVisibility(View.GONE);
				videoViewBase.setVisibility(View.GONE);
				findViewById(R.id.ad).setVisibility(View.VISIBLE);
				skip.setVisibility(View.GONE);

				if (width > 320) {
					c1.setVisibility(View.VISIBLE);
					c2.setVisibility(View.VISIBLE);
					c3.setVisibility(View.VISIBLE);
					c4.setVisibility(View.VISIBLE);
					c5.setVisibility(View.VISIBLE);
					c6.setVisibility(View.VISIBLE);
				}
				prev.setVisibility(View.VISIBLE);
				next.setVisibility(View.VISIBLE);
				speak.setVisibility(View.VISIBLE);
				about.setVisibility(View.VISIBLE);

				try {
					final ViewGroup mainView = findViewById(R.id.MainView);
					mainView.addView(myview);
					// level is still -1 here, so the index is 0 and the first letter's name is
					// played; once next_level has run, level becomes 0.
					mp_letter = MediaPlayer.create(
							getBaseContext(),
							letterSpeechFile[level + 1 < mImages.length ? level + 1
									: 0]);
					scheduler.schedule(letter, 0, TimeUnit.SECONDS);

					myview.next_level();
				} catch (Exception ex) {
				}
			}
		});

		// -1 marks that no letter has started yet; onResume skips its advance check while level is
		// -1.
		level = -1;
		sublevel = -1;

		bravoFile = new Integer[10];
		bravoFile[0] = R.raw.goodjob;
		bravoFile[1] = R.raw.goodjob1;
		bravoFile[2] = R.raw.goodjob2;
		bravoFile[3] = R.raw.goodjob3;
		bravoFile[4] = R.raw.goodjob4;
		bravoFile[5] = R.raw.goodjob5;
		bravoFile[6] = R.raw.goodjob6;
		bravoFile[7] = R.raw.goodjob7;
		bravoFile[8] = R.raw.finish;
		bravoFile[9] = R.raw.finish;

		r = new Random();

		// Colour buttons use width/6 by width/Ncy - 10 and stay hidden until the intro ends; only
		// red also marks its button as selected.
		c1 = findViewById(R.id.c1);
		if (c1 != null)
			c1.setLayoutParams(new LinearLayout.LayoutParams(width / 6, width
					/ (Ncy) - 10));
		c1.setVisibility(View.GONE);
		c1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				color = Color.RED;
				myview.set_color(color);
				c1.setSelected(true);
			}
		});

		c2 = findViewById(R.id.c2);
		if (c2 != null)
			c2.setLayoutParams(new LinearLayout.LayoutParams(width / 6, width
					/ (Ncy) - 10));
		c2.setVisibility(View.GONE);
		c2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				color = Color.MAGENTA;
				myview.set_color(color);
			}
		});

		c3 = findViewById(R.id.c3);
		if (c3 != null)
			c3.setLayoutParams(new LinearLayout.LayoutParams(width / 6, width
					/ (Ncy) - 10));
		c3.setVisibility(View.GONE);
		c3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				color = 0xFF4400FF;
				myview.set_color(color);
			}
		});

		c4 = findViewById(R.id.c4);
		if (c4 != null)
			c4.setLayoutParams(new LinearLayout.LayoutParams(width / 6, width
					/ (Ncy) - 10));
		c4.setVisibility(View.GONE);
		c4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				color = Color.CYAN;
				myview.set_color(color);
			}
		});

		c5 = findViewById(R.id.c5);
		if (c5 != null)
			c5.setLayoutParams(new LinearLayout.LayoutParams(width / 6, width
					/ (Ncy) - 10));
		c5.setVisibility(View.GONE);
		c5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				color = Color.GREEN;
				myview.set_color(color);
			}
		});

		c6 = findViewById(R.id.c6);
		if (c6 != null)
			c6.setLayoutParams(new LinearLayout.LayoutParams(width / 6, width
					/ (Ncy) - 10));
		c6.setVisibility(View.GONE);
		c6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				color = Color.YELLOW;
				myview.set_color(color);
			}
		});

		// Moves forward one letter with wrap-around, stops the hint and any playing clip, resets
		// to the first stage of the letter, and says its name one second later on a fresh
		// scheduler.
		prev = findViewById(R.id.k0);
		if (prev != null)
			prev.setLayoutParams(new LinearLayout.LayoutParams(width / Nx,
					width / Ny - 15));
		prev.setVisibility(View.GONE);
		prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (progressThreadHelp2 != null) {
					hv2.setVisibility(View.GONE);
					progressThreadHelp2.setState(ProgressThreadHelp2.STATE_DONE);
				}

				// shutdownNow interrupts a clip runnable in its polling loop; that runnable then
				// waits about half a second more before stopping and releasing its player.
				if (scheduler != null) {
					scheduler.shutdownNow();
				}
				try {
					// Example: from level 27, level_to_solve becomes 28, which equals the row
					// count, so it wraps to 0.
					level_to_solve = level + 1;
					if (level_to_solve == mImages.length) {
						level_to_solve = 0;
					}
					level = level_to_solve;
					sublevel = 0;
					myview.mPath.reset();
					myview.set_image(mImages[level][0]);
					myview.invalidate();

					mp_intro = MediaPlayer.create(getBaseContext(), letterSpeechFile[level]);
					scheduler = Executors.newScheduledThreadPool(1);
					scheduler.schedule(intro, 1, TimeUnit.SECONDS);
				} catch (Exception ex) {
					// Any failure, such as a resource array being rebuilt mid-step, falls back to
					// the first stage of the first letter without playing a clip.
					set_locale();
					level_to_solve = 0;
					level = level_to_solve;
					sublevel = 0;
					myview.mPath.reset();
					myview.set_image(mImages[level][0]);
					myview.invalidate();
				}
				
				
			}
		});

		// Moves back one letter. From level 0, or from -1 before any letter has started, it wraps
		// to the last row; otherwise it works like the button above.
		next = findViewById(R.id.k5);
		if (next != null)
			next.setLayoutParams(new LinearLayout.LayoutParams(width / Nx,
					width / Ny - 15));
		next.setVisibility(View.GONE);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (progressThreadHelp2 != null) {
					hv2.setVisibility(View.GONE);
					progressThreadHelp2.setState(ProgressThreadHelp2.STATE_DONE);
				}

				if (scheduler != null) {
					scheduler.shutdownNow();
				}
				try {
					level_to_solve = level - 1;
					if (level_to_solve < 0) {
						level_to_solve = mImages.length - 1;
					}
					level = level_to_solve;
					sublevel = 0;
					myview.mPath.reset();
					myview.set_image(mImages[level][0]);
					myview.invalidate();

					mp_intro = MediaPlayer.create(getBaseContext(), letterSpeechFile[level]);
					scheduler = Executors.newScheduledThreadPool(1);
					scheduler.schedule(intro, 1, TimeUnit.SECONDS);
				} catch (Exception ex) {
					set_locale();
					level_to_solve = 0;
					level = level_to_solve;
					sublevel = 0;
					myview.mPath.reset();
					myview.set_image(mImages[level][0]);
					myview.invalidate();
				}
			}
		});

		about = findViewById(R.id.k1);
		if (about != null)
			about.setLayoutParams(new LinearLayout.LayoutParams(width / Nx,
					width / Ny - 15));
		about.setVisibility(View.GONE);
		about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				about_dialog();

			}
		});

		// Replays the name of level_to_solve, which after a finished row is already the next
		// letter. A new scheduler is made first because the old one is shut down here.
		speak = findViewById(R.id.k4);
		if (speak != null)
			speak.setLayoutParams(new LinearLayout.LayoutParams(width / Nx,
					width / Ny - 15));
		speak.setVisibility(View.GONE);
		speak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (scheduler != null) {
					scheduler.shutdownNow();
				}
				scheduler = Executors.newScheduledThreadPool(1);

				mp_intro = MediaPlayer.create(getBaseContext(), letterSpeechFile[level_to_solve]);
				scheduler.schedule(intro, 0, TimeUnit.SECONDS);
			}
		});

		hv2 = findViewById(R.id.ImageViewPlayHelp2);
		// The hint overlay is a square with the short screen side.
		hv2.setLayoutParams(new FrameLayout.LayoutParams(width, width));

		// Runs last because it looks up the banner view, which exists only after setContentView.
		ad_init();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Hides the banner and controls, loops the intro video and starts the 13-second intro
		// thread. mp_intro is set first because ProgressThreadIntro1 captures it in its field
		// initializer.
		if (!intro_played) {
			level = -1;
			sublevel = -1;
			level_to_solve = 0;
			intro_played = true;
			mp_intro = MediaPlayer.create(getBaseContext(), R.raw.intro);
			findViewById(R.id.ad).setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			skip.setVisibility(View.VISIBLE);

			c1.setVisibility(View.GONE);
			c2.setVisibility(View.GONE);
			c3.setVisibility(View.GONE);
			c4.setVisibility(View.GONE);
			c5.setVisibility(View.GONE);
			c6.setVisibility(View.GONE);
			prev.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
			speak.setVisibility(View.GONE);
			about.setVisibility(View.GONE);

			// Builds an android.resource URI so VideoView can read the raw "video" resource from
			// the app package.
			Uri uri = Uri.parse("android.resource://"
					+ getApplicationContext().getPackageName() + "/raw/"
					+ "video");
			videoView.setVideoURI(uri);
			videoView.setOnCompletionListener(completionListener);
			videoView.seekTo(0);
			videoView.start();

			progressThreadIntro1 = new ProgressThreadIntro1();
			progressThreadIntro1.start();

			// Needed by handlerIntro1, which schedules the first letter's name on it.
			scheduler = Executors.newScheduledThreadPool(1);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (progressThreadHelp2 != null) {
			hv2.setVisibility(View.GONE);
			progressThreadHelp2.setState(ProgressThreadHelp2.STATE_DONE);
		}

		if (videoView != null) {
			try {
				videoView.stopPlayback();
			} catch (IllegalArgumentException ex) {
			}
		}
		if (videoViewBase != null) {
			try {
				videoViewBase.stopPlayback();
			} catch (IllegalArgumentException ex) {
			}
		}

		if (progressThreadIntro1 != null) {
			progressThreadIntro1.setState(ProgressThreadIntro1.STATE_DONE);
		}
		if (progressThreadIntro1_5 != null) {
			progressThreadIntro1_5.setState(ProgressThreadIntro1_5.STATE_DONE);
		}
		if (progressThreadIntro2 != null) {
			progressThreadIntro2.setState(ProgressThreadIntro2.STATE_DONE);
		}
	}

	@Override
	public void onPause() {
		if (ad != null)
			ad.pause();
		super.onPause();
		if (progressThreadHelp2 != null) {
			hv2.setVisibility(View.GONE);
			progressThreadHelp2.setState(ProgressThreadHelp2.STATE_DONE);
		}
		listener.disable();
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		if (videoView != null) {
			try {
				videoView.stopPlayback();
			} catch (IllegalArgumentException ex) {
			}
		}
		if (videoViewBase != null) {
			try {
				videoViewBase.stopPlayback();
			} catch (IllegalArgumentException ex) {
			}
		}
		if (progressThreadIntro1 != null) {
			progressThreadIntro1.setState(ProgressThreadIntro1.STATE_DONE);
		}
		if (progressThreadIntro1_5 != null) {
			progressThreadIntro1_5.setState(ProgressThreadIntro1_5.STATE_DONE);
		}
		if (progressThreadIntro2 != null) {
			progressThreadIntro2.setState(ProgressThreadIntro2.STATE_DONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ad != null)
			ad.resume();
		listener.enable();
		set_locale();
		scheduler = Executors.newScheduledThreadPool(1);
		if (level != -1) {
			if (level_to_solve != level) {
				myview.next_level();
			}
		}
		prev.setClickable(true);
		next.setClickable(true);

		try {
			mp_letter = MediaPlayer.create(getBaseContext(),
					letterSpeechFile[level < mImages.length ? level : 0]);
			scheduler.schedule(letter, 0, TimeUnit.SECONDS);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onDestroy() {
		if (ad != null)
			ad.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, getResources().getString(R.string.about));
		menu.add(0, 2, 0, getResources().getString(R.string.privacyPolicy));
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (ad.getVisibility() == View.VISIBLE) {
			ad.setVisibility(View.INVISIBLE);
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		if (ad.getVisibility() == View.INVISIBLE) {
			ad.setVisibility(View.VISIBLE);
		}
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		PreferenceManager.getDefaultSharedPreferences(this).edit();

		switch (item.getItemId()) {
			case 1:
				about_dialog();
				return true;
			case 2:
				privacyPolicyDialog();
				return true;
			default:
				return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Toast.makeText(this, "Longpress: " + info.position, Toast.LENGTH_SHORT)
				.show();
		return true;
	}

	/**
	 * Opens the privacy policy web page in a dialog sized to the short side by the long side of
	 * the screen.
	 */
	private void privacyPolicyDialog() {
		about_dialog = new Dialog(this);
		about_dialog.setContentView(R.layout.privacy_policy);

		WebView wv = about_dialog.findViewById(R.id.webView);
		wv.loadUrl("https://policy.example/privacy-policy/000000\n");


		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(about_dialog.getWindow().getAttributes());
		lp.width = width;
		lp.height = height;

		about_dialog.getWindow().setAttributes(lp);
		about_dialog.show();
	}

	/**
	 * Opens the about dialog with links made clickable and the app's versionName appended to the
	 * existing Version text. If the package lookup fails, the version text is left as in the
	 * layout.
	 */
	void about_dialog() {
		about_dialog = new Dialog(this);

		about_dialog.setTitle(R.string.about);
		about_dialog.setContentView(R.layout.about);

		about_dialog.setTitle(getResources().getString(R.string.about));

		TextView tv = about_dialog.findViewById(R.id.license_body);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			String versionName = pinfo.versionName;
			String s = ((TextView) about_dialog.findViewById(R.id.Version))
					.getText().toString();

			((TextView) about_dialog.findViewById(R.id.Version))
					.setText(s + versionName);

			about_dialog.setTitle(getResources().getString(R.string.about));
		} catch (PackageManager.NameNotFoundException e) {
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(about_dialog.getWindow().getAttributes());
		lp.width = width;
		lp.height = height;

		about_dialog.getWindow().setAttributes(lp);

		about_dialog.show();
	}

	/**
	 * Drawing surface that holds the current stage picture in mBitmap and the stroke in progress
	 * in mPath. The stroke is only drawn on top of the picture; the pixel checks read mBitmap
	 * alone. Its picture side is width when height/width is above 1.45, otherwise 0.55 × height:
	 * 1080x1920 gives 1080, and 1200x1600 gives 880.
	 */
	public class MyView extends View {

		private Paint mBitmapPaint;
		private Bitmap reusedBitmap1, reusedBitmap2, nBitmap, n1Bitmap;
		private Context context;

		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Path mPath;

		public MyView(Context c, int resID) {
			super(c);
			context = c;
			mBitmap = Bitmap
					.createScaledBitmap(
							BitmapFactory
									.decodeResource(c.getResources(), resID)
									.copy(Bitmap.Config.ARGB_8888, true),
							(float) height / width > 1.45 ? width
									: (int) (height * 0.55),
							(float) height / width > 1.45 ? width
									: (int) (height * 0.55), false);

			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(DRAW_WIDTH);
		}

		/**
		 * Only later path segments use the new colour, since one Paint draws the whole path on
		 * each redraw.
		 */
		public void set_color(int c) {

			mPaint.setColor(c);
		}

		/**
		 * Returns a new ARGB_8888 bitmap the size of c, with s drawn at the origin over it.
		 * Transparent areas of s show c, and anything of s past c's bounds is clipped.
		 */
		public Bitmap combineImages(Bitmap c, Bitmap s) {
			Bitmap cs = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas comboImage = new Canvas(cs);

			comboImage.drawBitmap(c, 0f, 0f, null);
			comboImage.drawBitmap(s, 0f, 0f, null);

			return cs;
		}

		/**
		 * Replaces mBitmap with the background stretched to width × 1.17·width, with the given
		 * stage picture over it. Because the pixel checks read mBitmap, the exact colours in these
		 * drawables decide where tracing is allowed. For example, width 1080 gives a 1080x1263
		 * background with a 1080x1080 picture at the top-left.
		 */
		public void set_image(long resID) {

			// Before Honeycomb the old bitmap's memory is freed right away with recycle; later
			// versions leave it to the garbage collector.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				mBitmap.recycle();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = false;
			options.inSampleSize = 1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				options.inBitmap = reusedBitmap1;
				options.inMutable = true;
			}

			// The background is copied to RGB_565, which has no alpha, so combineImages gives an
			// opaque result.
			nBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bck, options).copy(Bitmap.Config.RGB_565, true), width, (int) (width*1.17), false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				options.inBitmap = reusedBitmap2;

			n1Bitmap = Bitmap
					.createScaledBitmap(
							BitmapFactory
									.decodeResource(context.getResources(),
											(int) resID, options)
									.copy(Bitmap.Config.ARGB_8888, true),
							(float) height / width > 1.45 ? width
									: (int) (height * 0.55),
							(float) height / width > 1.45 ? width
									: (int) (height * 0.55), false);

			mBitmap = combineImages(nBitmap, n1Bitmap);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				nBitmap.recycle();
				n1Bitmap.recycle();
			}

			this.draw(mCanvas);

		}

		/**
		 * Same background as set_image, with two pictures stacked in order: the letter's mImagesX
		 * entry, then its mImagesX1 entry on top.
		 */
		public void set_imageX(long resID, long resID1) {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				mBitmap.recycle();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = false;
			options.inSampleSize = 1;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				options.inBitmap = reusedBitmap1;
				options.inMutable = true;
			}

			nBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bck, options).copy(Bitmap.Config.RGB_565, true), width, (int) (width*1.17), false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				options.inBitmap = reusedBitmap2;

			mBitmap = Bitmap
					.createScaledBitmap(
							BitmapFactory
									.decodeResource(context.getResources(),
											(int) resID, options)
									.copy(Bitmap.Config.ARGB_8888, true),
							(float) height / width > 1.45 ? width
									: (int) (height * 0.55),
							(float) height / width > 1.45 ? width
									: (int) (height * 0.55), false);

			mBitmap = combineImages(nBitmap, mBitmap);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				options.inBitmap = reusedBitmap2;

			nBitmap = Bitmap
					.createScaledBitmap(
							BitmapFactory
									.decodeResource(context.getResources(),
											(int) resID1, options)
									.copy(Bitmap.Config.ARGB_8888, true),
							(float) height / width > 1.45 ? width
									: (int) (height * 0.55),
							(float) height / width > 1.45 ? width
									: (int) (height * 0.55), false);

			mBitmap = combineImages(mBitmap, nBitmap);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				nBitmap.recycle();
			}

			this.draw(mCanvas);

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		/**
		 * Redraws the whole picture, then the full stroke, on each invalidate.
		 */
		@Override
		protected void onDraw(Canvas canvas) {

			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);

		}

		/**
		 * Last accepted stroke point. touch_up sets both to 0, and touch_move ignores moves while
		 * both are 0, so a stroke only continues after touch_start found green.
		 */
		private float mX, mY;

		/**
		 * Samples a grid with a 5-pixel step over a square of side 2 × TOUCH_TOLERANCE centred on
		 * the point, skipping samples off the bitmap, and needs an exact ARGB match. With
		 * tolerance 25 at (100,100), tx and ty run 75 to 120, giving 100 samples.
		 */
		boolean color_matched(int X, int Y, int c) {

			for (int tx = (int) (X - TOUCH_TOLERANCE); tx < X + TOUCH_TOLERANCE; tx += 5) {
				for (int ty = (int) (Y - TOUCH_TOLERANCE); ty < Y
						+ TOUCH_TOLERANCE; ty += 5) {
					if (tx < mBitmap.getWidth() && tx >= 0
							&& ty < mBitmap.getHeight() && ty >= 0
							&& mBitmap.getPixel(tx, ty) == c)
						return true;
				}
			}
			return false;
		}

		private void touch_start(float x, float y) {
			// x equal to the bitmap width passes this test, but color_matched drops samples at or
			// past the edge.
			if (x > mBitmap.getWidth() || y > mBitmap.getHeight() || x < 0
					|| y < 0)
				return;

			// Only a touch near green starts a stroke; otherwise mX and mY keep the zeros set by
			// touch_up and the drag is ignored.
			if (color_matched((int) x, (int) y, Color.GREEN)) {
				mPath.reset();
				mPath.moveTo(x, y);
				mX = x;
				mY = y;
			}

		}

		// Samples pixels between the two points; any pixel outside the
		// traceable colours means the stroke crossed a wall.
		boolean isCleanPath(int X, int Y, int x, int y) {

			try {
				int xl, yl;
				int steps;

				// Float division by maxWallWidth, then truncation. With maxWallWidth 30, a
				// 100-pixel move gives 3.33 → 3 - 1 = 2 samples, at the midpoint and at the end
				// point. A move under 60 pixels gives 0 steps and is accepted without sampling.
				xl = Math.abs(x - X);
				yl = Math.abs(y - Y);
				if (xl > yl)
					steps = (int) (xl / maxWallWidth) - 1;
				else
					steps = (int) (yl / maxWallWidth) - 1;

				if (steps > 0) {
					// The step sizes keep the sign of the move, so the samples lie between the two
					// points in any direction. A sample past the bitmap edge makes getPixel throw,
					// and the catch below treats that as a blocked path.
					int sx = (x - X) / steps;
					int sy = (y - Y) / steps;
					for (int i = 0; i < steps; i++) {
						X += sx;
						Y += sy;
						int c = mBitmap.getPixel(X, Y);
						if (c != Color.BLACK && c != Color.YELLOW
								&& c != Color.GREEN && c != Color.RED)
							return false;
					}
				}

				return true;
			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * Adds a point only when the pixel under the finger has one of the four traceable colours
		 * and the straight line from the last point passes isCleanPath. Red ends the current
		 * stage; any other accepted colour only counts a move.
		 */
		private void touch_move(float x, float y) {
			int cc;

			if (level == -1)
				level = 0;

			// Uses >= because getPixel needs coordinates below the width and height.
			if (x >= mBitmap.getWidth() || y >= mBitmap.getHeight() || (mX == 0 && mY == 0) || x < 0 || y < 0)
				return;

			// Exact match, so an antialiased edge pixel of a mixed colour is rejected like a wall.
			cc = mBitmap.getPixel((int) x, (int) y);
			if (cc == Color.BLACK || cc == Color.RED || cc == Color.GREEN
					|| cc == Color.YELLOW) {
				if (isCleanPath((int) mX, (int) mY, (int) x, (int) y)) {
					// The path is empty right after a stage change, since mPath was reset while mX
					// and mY stayed set; a drag that continues into the next stage starts a fresh
					// segment here.
					if (mPath.isEmpty())
						mPath.moveTo(x, y);
					mPath.lineTo(x, y);
					mX = x;
					mY = y;
					if (cc == Color.RED) {
						try {
							// Each task plays the player made for it, so a sound queued behind
							// another is neither lost nor released twice.
							final MediaPlayer part = MediaPlayer.create(getBaseContext(),
									R.raw.partfinished);
							scheduler.schedule(new Runnable() {
								public void run() {
									mp_sounds1 = part;
									sounds1.run();
								}
							}, 0, TimeUnit.SECONDS);
						} catch (Exception ex) {
						}
						// sublevel equals length - 2 on the last tracing stage; for example, a row
						// of 4 finishes at sublevel 2. That case shows the completed picture,
						// turns off navigation and starts the timer chain that later calls
						// next_level; otherwise next_level loads the next stage at once.
						if (sublevel == mImages[level].length - 2) {
							prev.setClickable(false);
							next.setClickable(false);
							level_to_solve = level + 1;
							if (level_to_solve == mImages.length)
								level_to_solve = 0;
							// Set before ProgressThreadIntro1_5 is constructed, so that thread
							// captures and plays this letter's name.
							mp_intro = MediaPlayer.create(getBaseContext(), letterSpeechFile[level]);
							mPath.reset();
							myview.set_image(mImages[level][mImages[level].length-1]);
							myview.invalidate();

							progressThreadIntro1_5 = new ProgressThreadIntro1_5();
							progressThreadIntro1_5.start();
						} else {
							next_level();
						}
					} else {
						moves++;
						if (moves > 10) {
							moves = 0;
							try {
								final MediaPlayer chirp = MediaPlayer.create(getBaseContext(), R.raw.going);
								scheduler.schedule(new Runnable() {
									public void run() {
										mp_sounds = chirp;
										sounds.run();
									}
								}, 0, TimeUnit.SECONDS);
							} catch (Exception ex) {
							}
						}
					}

				}
			}
		}

		public void next_level() {
			// Clears the stroke, then moves sublevel forward within the row, or starts the next
			// row at sublevel 0. Both the row change and the wrap keep level_to_solve equal to
			// level. For example, a row of length 3 at sublevel 1 moves on to the next letter.
			mPath.reset();
			if (level == -1)
				level = 0;
			if (sublevel < mImages[level].length - 2) { 
				sublevel++;
			} else {
				sublevel = 0;
				// Passing the last letter wraps level to 0, and only that wrap shows an
				// interstitial, falling back to Unity Ads when no AdMob interstitial has loaded. An
				// AdMob interstitial shows once, so it is dropped after showing.
				if (level < mImages.length - 1) {
					level++;
				} else {
					level = 0;
					if(interstitial != null) {
						interstitial.show(mainActivity);
						interstitial = null;
						Log.i("InterLoadStat", "showAd");
					}
					else
						UnityAds.show(mainActivity, "Android_Interstitial");
				}
				level_to_solve = level;
			}
			try{	
				// The catch reloads the arrays and falls back to the first stage of the first
				// letter.
				myview.set_image(mImages[level][sublevel]);
			} catch (Exception ex) {
				set_locale();
				level_to_solve = 0;
				level = level_to_solve;
				sublevel = 0;
				myview.mPath.reset();
				myview.set_image(mImages[level][0]);
				myview.invalidate();
			}	
			myview.invalidate();
			// Navigation, disabled for the celebration of a finished row, is turned back on here.
			prev.setClickable(true);
			next.setClickable(true);
			// Runs on each stage change while level is 0, so the hint thread is restarted for
			// every stage of the first letter.
			if (level == 0) {
				progressThreadHelp2 = new ProgressThreadHelp2();
				progressThreadHelp2.start();
			}
		}

		/**
		 * The zeros act as the no-stroke marker that touch_move checks.
		 */
		private void touch_up() {
			mX = 0;
			mY = 0;
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			// Any touch ends the hint animation.
			if (progressThreadHelp2 != null) {
				hv2.setVisibility(View.GONE);
				progressThreadHelp2.setState(ProgressThreadHelp2.STATE_DONE);
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touch_start(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touch_move(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					touch_up();
					invalidate();
					break;
			}
			// Returning true, including for ACTION_DOWN, keeps the following move and up events
			// coming to this view.
			return true;
		}
	}

	@Override
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (hasFocus) {
				getWindow().getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						);
			}
		}
	}
	/**
	 * Ticks every 180 ms for up to 65 ticks, about 11.7 seconds. It posts a message on ticks 46 to
	 * 59, the first after 8.1 seconds, then one final message after the loop. With time at 65 by
	 * then, that last message hides the hint.
	 */
	private class ProgressThreadHelp2 extends Thread {
		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		/**
		 * Read when the thread object is built; by then the outer field initializer has run, so it
		 * is not null.
		 */
		Handler mHandler = handlerHelp2;

		// Current state of the thread
		int mState;

		int time = 0;

		@Override
		public void run() {
			mState = ProgressThreadHelp2.STATE_RUNNING;
			time = 0;
			Message msg = null;
			try {
				while (mState == STATE_RUNNING) {
					if (time < 65) {
						time++;
						if ((time > 45) && (time < 60)) {
							msg =  mHandler.obtainMessage();
							Bundle b = new Bundle();
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
						Thread.sleep(180);
					} else {
						break;
					}
				}
			} catch (final InterruptedException exception) {
			}

			msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			msg.setData(b);
			mHandler.sendMessage(msg);
			try {
				Thread.sleep(200);
			} catch (final InterruptedException exception) {
			}
		}

		public void setState(int state) {
			mState = state;
		}
	}

	/**
	 * Created with the no-argument constructor on the main thread during activity setup, so
	 * messages from the hint thread are handled there. count keeps the frame position between
	 * messages and resets to 0 whenever the hint is hidden.
	 */
	final Handler handlerHelp2 = new Handler() {
		int count = 0;
		@Override
		public void handleMessage(Message msg) {
			// Reads the thread's current time when the message is handled, not when it was sent.
			// Outside 45 to 61, or once the thread is no longer running, the hint is hidden.
			// Within that range the next frame is shown; with 14 messages and 10 frames, the last
			// frame stays for the final ticks.
			if (progressThreadHelp2.mState != ProgressThreadHelp2.STATE_RUNNING || progressThreadHelp2.time <= 44 || progressThreadHelp2.time >= 62) {
				hv2.setVisibility(View.GONE);
				progressThreadHelp2
						.setState(ProgressThreadHelp2.STATE_DONE);
				count = 0;
			} else {
				((ViewGroup) findViewById(R.id.MainView))
						.bringChildToFront(hv2);
				hv2.setVisibility(View.VISIBLE);
				hv2.setImageResource(mImagesH2[count]);
				if(count < mImagesH2.length - 1) count++;
			}
		}
	};

	final Runnable intro = new Runnable() {
		public void run() {
			// The clip is taken once, so a clip set for the next task while this one stops is
			// not the one released here.
			final MediaPlayer player = mp_intro;
			// Polls every 100 ms until the clip ends or the scheduler is shut down, waits another
			// 500 ms, then stops and releases the player. Catching the interrupt clears it, so the
			// 500 ms wait runs in full.
			if (player != null) {
				player.start();
				while (player.isPlaying()) {
					try {
						Thread.sleep(100);
					} catch (final InterruptedException exception) {
						break;
					}
				}
				try {
					Thread.sleep(500);
				} catch (final InterruptedException exception) {
				}
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
			}
		}
	};

	/**
	 * Unlike intro, this reads mp_letter on each access, so callers set mp_letter before
	 * scheduling and leave it alone until this task ends.
	 */
	final Runnable letter = new Runnable() {
		public void run() {
			if (mp_letter != null) {
				mp_letter.start();
				while (mp_letter.isPlaying()) {
					try {
						Thread.sleep(100);
					} catch (final InterruptedException exception) {
						break;
					}
				}
				try {
					Thread.sleep(500);
				} catch (final InterruptedException exception) {
				}
				if (mp_letter.isPlaying()) {
					mp_letter.stop();
				}
				mp_letter.release();
			}
		}
	};

	/**
	 * Same pattern with a 10 ms poll. The tasks queued from touch_move set mp_sounds just before
	 * calling run on the scheduler thread, so each run plays its own player.
	 */
	final Runnable sounds = new Runnable() {
		public void run() {
			if (mp_sounds != null) {
				mp_sounds.start();
				while (mp_sounds.isPlaying()) {
					try {
						Thread.sleep(10);
					} catch (final InterruptedException exception) {
						break;
					}
				}
				try {
					Thread.sleep(10);
				} catch (final InterruptedException exception) {
				}
				if (mp_sounds.isPlaying()) {
					mp_sounds.stop();
				}
				mp_sounds.release();
			}
		}
	};

	/**
	 * Plays the stage-finished sound; its players come from the red-pixel branch of touch_move in
	 * the same way.
	 */
	final Runnable sounds1 = new Runnable() {
		public void run() {
			if (mp_sounds1 != null) {
				mp_sounds1.start();
				while (mp_sounds1.isPlaying()) {
					try {
						Thread.sleep(10);
					} catch (final InterruptedException exception) {
						break;
					}
				}
				try {
					Thread.sleep(10);
				} catch (final InterruptedException exception) {
				}
				if (mp_sounds1.isPlaying()) {
					mp_sounds1.stop();
				}
				mp_sounds1.release();
			}
		}
	};

	/**
	 * Runs on the main thread when the intro thread ends by timeout. If skip, onPause or onStop
	 * has already marked the thread as done, only set_locale runs. Otherwise it hides the video,
	 * shows the controls and attaches myview, queues the first letter's name with a one-second
	 * delay, and calls next_level to load level 0, stage 0.
	 */
	final Handler handlerIntro1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			set_locale();
			if (progressThreadIntro1.mState != ProgressThreadIntro1.STATE_DONE) {
				try {
					progressThreadIntro1
							.setState(ProgressThreadIntro1.STATE_DONE);
					videoView.setVisibility(View.GONE);
					videoViewBase.setVisibility(View.GONE);
					findViewById(R.id.ad).setVisibility(View.VISIBLE);
					skip.setVisibility(View.GONE);

					if (width > 320) {
						c1.setVisibility(View.VISIBLE);
						c2.setVisibility(View.VISIBLE);
						c3.setVisibility(View.VISIBLE);
						c4.setVisibility(View.VISIBLE);
						c5.setVisibility(View.VISIBLE);
						c6.setVisibility(View.VISIBLE);
					}
					prev.setVisibility(View.VISIBLE);
					next.setVisibility(View.VISIBLE);
					speak.setVisibility(View.VISIBLE);
					about.setVisibility(View.VISIBLE);

					final ViewGroup mainView = findViewById(R.id.MainView);
					mainView.addView(myview);
					mp_intro = MediaPlayer.create(
							getBaseContext(),
							letterSpeechFile[level + 1 < mImages.length ? level + 1
									: 0]);
					scheduler.schedule(intro, 1, TimeUnit.SECONDS);

					myview.next_level();
				} catch (Exception ex) {
				}
			}
		}

	};

	/**
	 * Starts the clip it captured, waits up to 13 one-second ticks, then posts to handlerIntro1
	 * and stops and releases that clip. setState(DONE) ends the wait at the next tick, up to a
	 * second later, and the message is still posted.
	 */
	private class ProgressThreadIntro1 extends Thread {

		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		Handler mHandler = handlerIntro1;

		// The clip set just before this thread was made; the handler may set mp_intro to the
		// next clip while this thread still releases its own.
		MediaPlayer mPlayer = mp_intro;

		// Current state of the thread
		int mState;

		@Override
		public void run() {
			mState = ProgressThreadIntro1.STATE_RUNNING;
			if (mPlayer != null) {
				try {
					mPlayer.start();
				} catch (Exception ex) {
				}
			}
			int total = 0;
			Message msg = null;
			try {
				while (mState == STATE_RUNNING) {
					if (total < 13) {
						total++;
						Thread.sleep(1000);
					} else {
						break;
					}
				}
			} catch (final InterruptedException exception) {
			}

			msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			msg.setData(b);
			mHandler.sendMessage(msg);

			try {
				if (mPlayer != null) {
					if (mPlayer.isPlaying())
						mPlayer.stop();
					mPlayer.release();
				}
			} catch (Exception ex) {
			}
			try {
				Thread.sleep(200);
			} catch (final InterruptedException exception) {
			}
		}

		public void setState(int state) {
			mState = state;
		}
	}

	/**
	 * Runs after the two-second pause on a finished letter. Unless the thread was stopped by
	 * onPause or onStop, it sets the extra clip as mp_intro before starting ProgressThreadIntro2,
	 * which captures it. It then shows the letter's two extra pictures and keeps navigation off.
	 */
	final Handler handlerIntro1_5 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (progressThreadIntro1_5.mState == ProgressThreadIntro1_5.STATE_DONE)
				return;

			try {
				progressThreadIntro1_5
						.setState(ProgressThreadIntro1_5.STATE_DONE);
				mp_intro = MediaPlayer.create(getBaseContext(),
						letterSpeechFileX[level]);
				progressThreadIntro2 = new ProgressThreadIntro2();
				progressThreadIntro2.start();

				myview.set_imageX(mImagesX[level], mImagesX1[level]);
				myview.invalidate();
				prev.setClickable(false);
				next.setClickable(false);
			} catch (Exception ex) {
			}
		}

	};

	/**
	 * Plays the captured letter name and waits up to two one-second ticks before posting to
	 * handlerIntro1_5, then stops and releases that clip.
	 */
	private class ProgressThreadIntro1_5 extends Thread {

		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		Handler mHandler = handlerIntro1_5;

		// The clip set just before this thread was made; the handler may set mp_intro to the
		// next clip while this thread still releases its own.
		MediaPlayer mPlayer = mp_intro;

		// Current state of the thread
		int mState;

		int time = 0;

		@Override
		public void run() {
			mState = ProgressThreadIntro1_5.STATE_RUNNING;
			if (mPlayer != null) {
				try {
					mPlayer.start();
				} catch (Exception ex) {
				}
			}
			Message msg = null;
			try {
				while (mState == STATE_RUNNING) {
					if (time < 2) {
						time++;
						Thread.sleep(1000);
					} else {
						break;
					}
				}
			} catch (final InterruptedException exception) {
			}

			msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			msg.setData(b);
			mHandler.sendMessage(msg);

			try {
				if (mPlayer != null) {
					if (mPlayer.isPlaying())
						mPlayer.stop();
					mPlayer.release();
				}
			} catch (Exception ex) {
			}
			try {
				Thread.sleep(200);
			} catch (final InterruptedException exception) {
			}
		}

		public void setState(int state) {
			mState = state;
		}
	}

	/**
	 * Runs after the four-second extra clip. It does not check the thread's state, so a message
	 * posted after setState(DONE) still goes ahead. When the next letter number is 10,
	 * PlayAnimation returns 1 and an interstitial is shown. It then queues the next letter's name,
	 * wrapping to 0 after the last letter, and calls next_level, which moves to the next row since
	 * sublevel is on the last stage.
	 */
	final Handler handlerIntro2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				progressThreadIntro2.setState(ProgressThreadIntro2.STATE_DONE);
				int px = PlayAnimation(level + 1);
				if (px >= 0) {
					if (px == 1) {
						if (interstitialV != null) {
							interstitialV.show(mainActivity);
							interstitialV = null;
							Log.i("InterLoadStat", "showAd");
						}
						else
							UnityAds.show(mainActivity, "Android_Interstitial");
					}
				}

				mp_intro = MediaPlayer.create(getBaseContext(),
						letterSpeechFile[level + 1 < mImages.length ? level + 1
								: 0]);
				scheduler.schedule(intro, 1, TimeUnit.SECONDS);

				myview.next_level();
			} catch (Exception ex) {
			}
		}

	};

	/**
	 * Plays the captured extra clip for up to four one-second ticks, posts to handlerIntro2, then
	 * stops and releases that clip.
	 */
	private class ProgressThreadIntro2 extends Thread {

		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		Handler mHandler = handlerIntro2;

		// The clip set just before this thread was made; the handler may set mp_intro to the
		// next clip while this thread still releases its own.
		MediaPlayer mPlayer = mp_intro;

		// Current state of the thread
		int mState;

		int time = 0;

		@Override
		public void run() {
			mState = ProgressThreadIntro2.STATE_RUNNING;
			if (mPlayer != null) {
				try {
					mPlayer.start();
				} catch (Exception ex) {
				}
			}
			Message msg = null;
			try {
				while (mState == STATE_RUNNING) {
					if (time < 4) {
						time++;
						Thread.sleep(1000);
					} else {
						break;
					}
				}
			} catch (final InterruptedException exception) {
			}

			msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			msg.setData(b);
			mHandler.sendMessage(msg);
			try {
				if (mPlayer != null) {
					if (mPlayer.isPlaying())
						mPlayer.stop();
					mPlayer.release();
				}
			} catch (Exception ex) {
			}
			try {
				Thread.sleep(200);
			} catch (final InterruptedException exception) {
			}
		}

		public void setState(int state) {
			mState = state;
		}
	}

	/**
	 * Restarts the intro video each time it finishes, so it loops until skip or handlerIntro1
	 * hides it. It also hides the base video and the skip button, so skip is offered only during
	 * the first playthrough.
	 */
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer player) {
			videoView.start();
			videoViewBase.setVisibility(View.GONE);
			skip.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
		}

	};

}
