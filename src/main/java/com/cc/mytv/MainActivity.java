/*
 * Runs a single screen that draws a TV, a VCR and a VHS tape around an embedded YouTube player and
 * plays videos from the user's tapes. onCreate sizes every piece from the display metrics,
 * restores or builds the tape list, and starts background tasks that fetch a tape's video list (a
 * bundled JSON asset or a playlist XML feed) into the shared static mVideos, which the list
 * adapter shows. Clicking a row loads that video, offering to resume from seconds stored in
 * SharedPreferences, and player callbacks drive a Handler that ticks the VCR counter once a
 * second. Tapes are serialized to the external cache, and curated playlists fetched at start can
 * be added from the menu.
 */
package com.cc.mytv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MainActivity extends YouTubeFailureRecoveryActivity {
	
	/**
	 * Log tag used for the tape load, add and remove messages.
	 */
	private static final String TAG = "VideoJukebox";

	/**
	 * Bundle keys under which onSaveInstanceState stores the counter and playback state so
	 * onCreate can restore them after the activity is recreated.
	 */
	private static final String PLAYBACK_SECONDS_KEY = "PLAYBACK_SECONDS_KEY";
	private static final String PLAYBACK_STATE_KEY = "PLAYBACK_STATE_KEY";
	
	/**
	 * Message codes handled by processMessage. START_VCR_TIMER carries the starting second in
	 * arg1, UPDATE_VCR_TIMER adds one second and reposts itself every 1000 ms, and
	 * RESET_VCR_INDICATOR_IMAGE clears the play/pause icon.
	 */
	private static final int START_VCR_TIMER = 1;
	private static final int UPDATE_VCR_TIMER = 2;
	private static final int RESET_VCR_INDICATOR_IMAGE = 3;
	
	private static final String SELECTED_TAPE_INDEX_KEY = "SELECTED_TAPE_INDEX_KEY";
	
	/**
	 * Becomes true only in onInitializationSuccess and false again after an unexpected service
	 * disconnection; list clicks load nothing while it is false.
	 */
	private boolean mPlaybackEnabled = false;
	
	private YouTubePlayerView mYouTubePlayerView;
	private YouTubePlayer mPlayer;
	
	private MyPlayerStateChangeListener mPlayerStateChangeListener;
	private MyPlaybackEventListener mPlaybackEventListener;
	
	/**
	 * Videos of the current tape. It is static, so it outlives a recreated activity, and it backs
	 * the adapter built in showVideos; it is cleared and refilled only on the UI thread, in
	 * onItemSelected and onPostExecute.
	 */
	private static ArrayList<VideoItem> mVideos = new ArrayList<VideoItem>();
	
	/**
	 * ID of the video being played, or an empty string when none; the list adapter colours the
	 * matching row and resume times are saved under this ID.
	 */
	private static String mPlayingVideoId = "";
	private static int mPlayingVideoDuration = 0;
	/**
	 * Seconds shown on the VCR counter, seeded from the player position in onPlaying and then
	 * advanced by handler ticks; this is the value stored as the resume time.
	 */
	private static int mPlaybackSeconds = 0;
	
	/**
	 * Text of the last player event. playbackState, below, is compared case-insensitively with
	 * "PLAYING", "PAUSED" and "STOPPED" to decide what the VCR buttons and list clicks do.
	 */
	private String playerState = "UNINITIALIZED";
	
	private String playbackState = "NOT_PLAYING";
	
	private String bufferingState = "";
	
	/**
	 * The user's tape stack, serialized to TAPES_FILE_NAME by saveTapes; loadTapes may replace
	 * this reference with the deserialized list.
	 */
	private static ArrayList<TapeItem> TAPES = new ArrayList<TapeItem>();
	
	/**
	 * Position in TAPES of the chosen tape; reset to 0 whenever it falls outside the list after a
	 * reload.
	 */
	private static int mSelectedTapeIndex = 0;
	
	/**
	 * Kept in step with the player by the fullscreen listener set in onInitializationSuccess; read
	 * by the landscape tap handler and onBackPressed.
	 */
	private static boolean mIsFullScreen = false;
	
	/**
	 * Curated tapes from the remote feed, filled by GetPremiumPlaylistsAsyncTask and offered by
	 * addPremiumTapes; empty until that fetch succeeds.
	 */
	private static ArrayList<TapeItem> PREMIUM_TAPES = new ArrayList<TapeItem>();
	
	/**
	 * Proportions of the TV frame pieces. The layout methods use them only as ratios, scaling each
	 * piece by the display width over TV_TOP_WIDTH in portrait or by the available height over
	 * TV_HEIGHT in landscape.
	 */
	private static final int TV_TOP_HEIGHT = 146;
	private static final int TV_LEFT_HEIGHT = 644;
	private static final int TV_LEFT_WIDTH = 144;
	private static final int TV_TOP_WIDTH = 1434;
	private static final int TV_RIGHT_WIDTH = 425;
	private static final int TV_BOTTOM_HEIGHT = 215;
	private static final int TV_HEIGHT = 1005;

	/**
	 * Not final: setupPortraitTapeLayout overwrites these with halved values on phones, where the
	 * smaller tape2 drawable is shown. Only the ratios enter the layout, so the computed sizes
	 * barely change.
	 */
	private static int TAPE_WIDTH = 1600;
	private static int TAPE_HEIGHT = 928;
	private static int TAPE_LABEL_WIDTH = 600;
	private static int TAPE_LABEL_HEIGHT = 280;
	
	/**
	 * Landscape VCR proportions; every margin derived from them is scaled by vcrWidth /
	 * VCR_LAND_WIDTH.
	 */
	private static int VCR_LAND_WIDTH = 491;
	private static int VCR_LAND_HEIGHT = 564;
	private static int VCR_LAND_TAPE_SLOT_LABEL_LEFT = 111;
	private static int VCR_LAND_TAPE_SLOT_LABEL_TOP = 419;
	private static int VCR_LAND_TAPE_SLOT_LABEL_RIGHT = 100;
	private static int VCR_LAND_TAPE_SLOT_LABEL_BOTTOM = 85;
	private static int VCR_LAND_INDICATOR_TEXT_RIGHT = 88;
	
	/**
	 * Portrait VCR proportions, overwritten with roughly halved values on phones by
	 * setupPortraitVCRLayout so they match the smaller vcr2 drawable.
	 */
	private static int VCR_WIDTH = 1600;
	private static int VCR_HEIGHT = 258;
	private static int VCR_TAPE_SLOT_LABEL_LEFT = 790;
	private static int VCR_TAPE_SLOT_LABEL_RIGHT = 204;
	private static int VCR_PLAY_BUTTON_LEFT = 53;
	private static int VCR_INDICATOR_LEFT = 360;
	private static int VCR_INDICATOR_TEXT_RIGHT = 928;
	
	/**
	 * Handle of the curated playlist fetch started by loadPremiumTapes.
	 */
	private AsyncTask<Object, Void, String> mGetPremiumPlaylistsTask;
	
	private static VideosListViewAdapter mVideosListViewAdapter; 
	
	private TapeAdapter mTapeAdapter;
	
	private Spinner mTapeChooserSpinnerView;
	
	/**
	 * HTTP timeouts in milliseconds: 3 s to open the connection and 30 s waiting for data.
	 */
	private static final int TIMEOUT_CONNECTION = 3000;
	private static final int TIMEOUT_SOCKET = 30000;
	
	/**
	 * Static references set in onCreate so the static tasks, adapters and helpers can reach
	 * resources, the videos list view and a window for dialogs.
	 */
	private static Context mContext;
	private static Activity mActivity;
	
	public static final String PREFS_NAME = "VideoJukeboxPrefs";
	
	private static ListView mVideosListView;
	
	/**
	 * Row text colours: black for ordinary rows, holoBlueDark for the video being played.
	 */
	private static int black;
	private static int holoBlueDark;
	
	/**
	 * Handler that drives the VCR counter on the main thread.
	 */
	private static MainHandler mMainHandler;
	
	private ImageView  indicatorImageView = null;
	private TextView indicatorTextView = null;
	
	private static Typeface mRobotoLightFont;
	private static Typeface mDSDigitFont;
	
	private static int mDisplayWidth;
	private static int mDisplayHeight;
	
	private static boolean mIsLandscape;
	
	/**
	 * Either flag makes processMessage ignore further ticks. mBackKeyPressed is set when back goes
	 * down and cleared again when back only leaves fullscreen.
	 */
	private boolean mOnDestroyTriggered = false;
	
	private boolean mBackKeyPressed = false;
	
	/**
	 * Tape load in flight, kept so loadTape can cancel it before starting the next one.
	 */
	private AsyncTask<Object, Void, String> mGetVideosTask;
	
	private static boolean mIsTablet;
	
	/**
	 * Starts true and nothing here changes it, so executeAsyncTask always uses the thread-pool
	 * executor.
	 */
	private static boolean api13OrLater = true;
	
	private static final String TAPES_FILE_NAME = "tapes.data";


	/**
	 * Delivers messages on the main thread to processMessage. The weak reference lets a destroyed
	 * activity be collected; messages that arrive after that are dropped.
	 */
	private static class MainHandler extends Handler {
		private final WeakReference<MainActivity> activityWeakReference; 

		MainHandler(MainActivity activity) {
	        activityWeakReference = new WeakReference<MainActivity>(activity); 
	    }
		
		@Override
		public void handleMessage(Message msg) {
			
			MainActivity activity = activityWeakReference.get();
			
			if (activity != null) {
				activity.processMessage(msg);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Orientation comes from the raw display size: wider than tall picks the landscape layout,
		// which has no tape image to size.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		mDisplayWidth = metrics.widthPixels;
		mDisplayHeight = metrics.heightPixels;
		
		mIsLandscape = mDisplayWidth > mDisplayHeight;
		
	    // After recreation, restore the tape index, playback state and counter; PLAYBACK_STATE_KEY
	    // falls back to an empty string, which matches none of the state checks.
	    if (savedInstanceState != null) {
	    	mSelectedTapeIndex = savedInstanceState.getInt(SELECTED_TAPE_INDEX_KEY);
	    	playbackState = savedInstanceState.getString(PLAYBACK_STATE_KEY, "");
	    	mPlaybackSeconds = savedInstanceState.getInt(PLAYBACK_SECONDS_KEY);
	    }
	    else {
	    	mSelectedTapeIndex = 0;
	    }
		
		// Order matters below: mContext, the fonts and the colours must be set before the setup
		// methods read them, and mIsTablet must be known before they choose drawables and text
		// sizes.
		mActivity = this;
		mContext  = MainActivity.this.getBaseContext();
		
		mRobotoLightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		mDSDigitFont = Typeface.createFromAsset(getAssets(), "fonts/ds-digit.ttf");
		
		black = mContext.getResources().getColor(R.color.black);
		holoBlueDark = mContext.getResources().getColor(R.color.holo_blue_dark);
		
		mMainHandler = new MainHandler(this);
		
		setContentView(R.layout.activity_main);
		
		// A diagonal above 5 inches counts as a tablet; screenDiagonal shows a worked example.
		mIsTablet = screenDiagonal(this) > 5;
		
		// Both TV setups assign mYouTubePlayerView, which the initialize call below needs, so they
		// must run first.
		if (!mIsLandscape) {
			setupPortraitTVLayout();
			setupPortraitVCRLayout();
			setupPortraitTapeLayout();
		}
		else {
			setupLandscapeTVLayout();
			setupLandscapeVCRLayout();
		}
		
		// TAPES is static and may still hold the previous instance's list, so it is emptied before
		// loading.
		TAPES.clear();
		
		Boolean tapesLoaded = loadTapes();
		
		// A missing or unreadable file, or a saved empty list after every tape was removed, falls
		// back to the bundled default tape, which is saved straight away.
		if (!tapesLoaded || TAPES.size() == 0) {
			loadDefaultTapes();
			
			Log.i(TAG, "Error loading tapes, generated " + TAPES.size() + " default tapes.");
			
			saveTapes();
		}
		else {
			Log.i(TAG, "Loaded " + TAPES.size() + " tapes.");
		}
		
		// Guards a restored index that points past a list that has since shrunk.
		if (mSelectedTapeIndex >= TAPES.size()) {
			mSelectedTapeIndex = 0;
		}
			
		mTapeChooserSpinnerView = (Spinner)findViewById(R.id.tape_chooser);
		mTapeAdapter = new TapeAdapter(mContext, R.layout.tape_row, TAPES);
		mTapeChooserSpinnerView.setAdapter(mTapeAdapter);
		
		// Choosing a tape empties the list view at once and starts loading the new tape; loadTape
		// cancels any load still running, so only the last choice fills mVideos.
		mTapeChooserSpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	
            	mVideos.clear();
            	
            	mVideosListView.setAdapter(null);
                
            	mSelectedTapeIndex = pos;
                
            	loadTape(TAPES.get(mSelectedTapeIndex).getTapeSource(), TAPES.get(mSelectedTapeIndex).isFromAssets());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            	// Nothing to do.
            }
        });
		
		// Initialization is asynchronous: until onInitializationSuccess hands over the player,
		// mPlayer is null and mPlaybackEnabled stays false.
		mYouTubePlayerView.initialize(DeveloperKey.DEVELOPER_KEY, this);

		mPlayerStateChangeListener = new MyPlayerStateChangeListener();
		mPlaybackEventListener = new MyPlaybackEventListener();

		mPlaybackEnabled = false;
		
		// In landscape a tap on the player asks for fullscreen; in portrait any earlier listener
		// is removed.
		if(mIsLandscape) {
			mYouTubePlayerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mIsFullScreen) {
						if (mPlayer != null) {
							mPlayer.setFullscreen(true);		
						}
					}
				}
			});
		} 
		else {
			mYouTubePlayerView.setOnClickListener(null);
		}
		
		mVideosListView = (ListView)this.findViewById(R.id.videos_list);
		
		// A click on another video saves the current position if it is playing, stops and zeroes
		// the counter, unhighlights the old row, highlights the clicked one, then loads the new
		// video, asking first when a resume time is stored.
		mVideosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {

				if (mPlayingVideoId != mVideos.get(position).getId()) {
					if (mPlayer != null && mPlaybackEnabled) {
						if(playbackState.equalsIgnoreCase("PLAYING")) {
							setResumeTime(mPlayingVideoId, mPlaybackSeconds);
						}
						
						// Pending ticks are removed before zeroing so a queued tick cannot
						// overwrite the 0 on the counter.
						mMainHandler.removeMessages(UPDATE_VCR_TIMER);
						updateVCRTimer(0);
						
						resetPlayingVideoLabel();
						// The play/pause icon is cleared half a second later through the handler.
						mMainHandler.sendEmptyMessageDelayed(RESET_VCR_INDICATOR_IMAGE, 500);
						mPlayingVideoDuration = 0;
						
						// The clicked row is coloured directly because the adapter only colours
						// rows when it redraws them.
						TextView tv = (TextView) view.findViewById(R.id.text);
						tv.setTextColor(holoBlueDark);
						
						mPlayingVideoId = mVideos.get(position).getId();

						// Stored seconds for this video, or 0 when none; with 0 the video starts
						// from the beginning without a dialog.
						mPlaybackSeconds = getResumeTime(mPlayingVideoId);
												
						if (mPlaybackSeconds > 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setTitle(mVideos.get(position).getLabel());
							builder.setMessage("Playback stopped at " + getTime(mPlaybackSeconds) + ".");
							builder.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
								@Override
					           public void onClick(DialogInterface dialog, int id) {
									// loadVideo takes milliseconds, so a stored 95 seconds becomes
									// 95000.
									mPlayer.loadVideo(mPlayingVideoId, mPlaybackSeconds * 1000);
					           }
					       });
							builder.setNegativeButton("Start over", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   mPlaybackSeconds = 0;
						        	   mPlayer.loadVideo(mPlayingVideoId);
						           }
						       });						
							AlertDialog dialog = builder.create();
							dialog.show();
						}
						else {
							mPlayer.loadVideo(mPlayingVideoId);
						}
					}
				}
			}
		});
		
		// Loads the selected tape directly; the spinner's own selection callback may load it
		// again, which cancels this task.
		if (TAPES.size() > 0) {
			mTapeChooserSpinnerView.setSelection(mSelectedTapeIndex);
			loadTape(TAPES.get(mSelectedTapeIndex).getTapeSource(), TAPES.get(mSelectedTapeIndex).isFromAssets());	
		}
		
		// After recreation while paused no player callback arrives to redraw the VCR, so the pause
		// icon and the restored counter are set here.
		if (playbackState.equalsIgnoreCase("PAUSED")) {
			if (indicatorImageView != null) {
				indicatorImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pause));
			}
			if (indicatorTextView != null) {
				updateVCRTimer(mPlaybackSeconds);
			}
		}
		
		// Starts fetching the curated playlists in the background; addPremiumTapes shows whatever
		// has arrived by the time the menu is used.
		loadPremiumTapes();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Read back near the top of onCreate when the activity is recreated.
	    outState.putInt(SELECTED_TAPE_INDEX_KEY, mSelectedTapeIndex);
	    outState.putString(PLAYBACK_STATE_KEY, playbackState);
	    outState.putInt(PLAYBACK_SECONDS_KEY, mPlaybackSeconds);
	}


	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// CHROMELESS hides the player's own controls, so play and pause come only from the VCR
		// buttons wired in the setup methods. The listeners attached here feed playbackState and
		// the counter, so without them the buttons would never act.
		mPlayer = player;
		
		player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
		player.setPlayerStateChangeListener(mPlayerStateChangeListener);
		player.setPlaybackEventListener(mPlaybackEventListener);
		
		player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
			@Override
			public void onFullscreen(boolean isFullscreen) {
				mIsFullScreen = isFullscreen;
			}
		});
		
		mPlaybackEnabled = true;
	}
	

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return mYouTubePlayerView;
	}
	
	/**
	 * Formats milliseconds as mm:ss with an hours prefix only when non-zero: 3725000 gives 1:02:05
	 * and 65000 gives 01:05.
	 */
	private String formatTime(int msec) {
	    String output= "";
	    int ss = msec / 1000;
	    int mm = ss / 60;
	    int hh = mm / 60;
	    mm %= 60;
	    ss %= 60;
	    if( hh != 0 )
	        output = hh+":";
	    output += String.format("%02d:%02d", mm, ss);
	    return output;
	}
	
	/**
	 * Needs a non-null mPlayer; produces text such as "(01:05/03:20)" from the current position
	 * and duration.
	 */
	private String getTimesText() {
	    int currentTimeMillis= mPlayer.getCurrentTimeMillis();
	    int durationMillis= mPlayer.getDurationMillis();
	    return String.format("(%s/%s)",
	            formatTime(currentTimeMillis), formatTime(durationMillis));
	}
	
	@Override
	protected void onDestroy() {
		// Makes processMessage ignore ticks once the activity is being destroyed; messages already
		// queued are ignored rather than removed.
		mOnDestroyTriggered = true;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (mIsFullScreen) {
			// Back only leaves fullscreen: keep handling the VCR timer.
			mBackKeyPressed = false;
			if (mPlayer != null) {
				mPlayer.setFullscreen(false);
			}
		}
		else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Back going down sets the flag. If back only leaves fullscreen, onBackPressed clears it
	 * again; otherwise the activity finishes and later ticks are ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	mBackKeyPressed = true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Returns true for the five handled menu items; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int itemId = item.getItemId();
		if (itemId == R.id.menu_add_tape) {
			addTape();
		}
		else if (itemId == R.id.menu_add_premium_tapes) {
			addPremiumTapes();
		}
		else if (itemId == R.id.menu_remove_tapes) {
			removeTapes();
		}
		else if (itemId == R.id.menu_help) {
			showHelp();
		}
		else if (itemId == R.id.menu_about) {
			showAbout();
		}
		else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	
	/**
	 * Example: a 1920x1080 landscape display with a 112 px action bar gives tvHeight 968, a TV
	 * width of 1434*968/1005 = 1381, a VCR width of 1920-1381 = 539 and a VCR height of
	 * 564*539/491 = 619.
	 */
	private void setupLandscapeVCRLayout() {

		// The TV fills the height left below the action bar; the VCR takes the remaining width.
		int actionBarHeight = actionBarHeight();
		int tvHeight = mDisplayHeight - actionBarHeight;
		int tvWidth = TV_TOP_WIDTH * tvHeight / TV_HEIGHT;
		int vcrWidth = mDisplayWidth - tvWidth;
		int vcrHeight = VCR_LAND_HEIGHT * vcrWidth / VCR_LAND_WIDTH;
		
		RelativeLayout vcrContainer;
		RelativeLayout.LayoutParams params;
		
		vcrContainer = (RelativeLayout) findViewById(R.id.vcr_container);
		params = (RelativeLayout.LayoutParams) vcrContainer.getLayoutParams();
		params.width = vcrWidth;
		params.height = vcrHeight;
		vcrContainer.setLayoutParams(params);
		
		View play;
		play = findViewById(R.id.play);
		params = (RelativeLayout.LayoutParams) play.getLayoutParams();
		// Play and stop each take half the VCR width and a third of its height.
		params.width = vcrWidth / 2;
		params.height = vcrHeight / 3;
		play.setLayoutParams(params);
		
		View stop;
		stop = findViewById(R.id.stop);
		params = (RelativeLayout.LayoutParams) stop.getLayoutParams();
		params.width = vcrWidth / 2;
		params.height = vcrHeight / 3;
		stop.setLayoutParams(params);
		
		indicatorImageView = (ImageView) findViewById(R.id.indicator);
		
		params = (RelativeLayout.LayoutParams) indicatorImageView.getLayoutParams();
		// The indicator icon is a square one twelfth of the VCR height.
		params.width = vcrHeight / 12;
		params.height = vcrHeight / 12;
		
		params.setMargins(VCR_LAND_INDICATOR_TEXT_RIGHT * vcrWidth / VCR_LAND_WIDTH, 0, 0, 0);
		
		indicatorImageView.setLayoutParams(params);
		
		indicatorTextView = (TextView) findViewById(R.id.indicator_text);
		
		params = (RelativeLayout.LayoutParams) indicatorTextView.getLayoutParams();
		params.setMargins(0, 0, VCR_LAND_INDICATOR_TEXT_RIGHT * vcrWidth / VCR_LAND_WIDTH, 0);
		indicatorTextView.setLayoutParams(params);
		
		indicatorTextView.setTypeface(mDSDigitFont , Typeface.NORMAL);
		
		if (mIsTablet) {
			indicatorTextView.setTextSize(22);
		}
		
		indicatorTextView.setText("0: 00: 00");
		
		Spinner tapeSpinner = (Spinner) findViewById(R.id.tape_chooser);
		
		params = (RelativeLayout.LayoutParams) tapeSpinner.getLayoutParams();
		// All four spinner margins scale by the VCR width, because the VCR height grows in the
		// same proportion.
		params.setMargins(VCR_LAND_TAPE_SLOT_LABEL_LEFT * vcrWidth / VCR_LAND_WIDTH, VCR_LAND_TAPE_SLOT_LABEL_TOP * vcrWidth / VCR_LAND_WIDTH,
				VCR_LAND_TAPE_SLOT_LABEL_RIGHT * vcrWidth / VCR_LAND_WIDTH, VCR_LAND_TAPE_SLOT_LABEL_BOTTOM * vcrWidth / VCR_LAND_WIDTH);
		tapeSpinner.setLayoutParams(params);
		
		// Play only resumes from paused or stopped, and stop only pauses while playing; neither
		// does anything before the player exists.
		play.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	if (playbackState.equalsIgnoreCase("PAUSED") || playbackState.equalsIgnoreCase("STOPPED")) {
            		if (mPlayer != null) {
            			mPlayer.play();
            		}
            	}
            }
        });
		
		stop.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	if (playbackState.equalsIgnoreCase("PLAYING")) {
            		if (mPlayer != null) {
            			mPlayer.pause();
            		}
            	}
            }
        });
		
	}
	
	/**
	 * The VCR spans the display width and keeps the VCR_WIDTH:VCR_HEIGHT ratio. A 1080 px wide
	 * display gives 258*1080/1600 = 174 px high on tablets and 129*1080/800 = 174 px on phones.
	 */
	private void setupPortraitVCRLayout() {
		
		ImageView vcrImageView = (ImageView) findViewById(R.id.vcr);
		
		if (!mIsTablet) {
			vcrImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.vcr2));
			
			VCR_WIDTH = 800;
			VCR_HEIGHT = 129;
			VCR_TAPE_SLOT_LABEL_LEFT = 395;
			VCR_TAPE_SLOT_LABEL_RIGHT = 102;
			VCR_PLAY_BUTTON_LEFT = 27;
			VCR_INDICATOR_LEFT = 180;
			VCR_INDICATOR_TEXT_RIGHT = 464;
		}
		
		int vcrWidth = mDisplayWidth;
		int vcrHeight = VCR_HEIGHT * mDisplayWidth / VCR_WIDTH;
		
		RelativeLayout.LayoutParams params;
		
		params = (RelativeLayout.LayoutParams) vcrImageView.getLayoutParams();
		
		params.width = vcrWidth;
		params.height = vcrHeight;
		
		vcrImageView.setLayoutParams(params);
		
		RelativeLayout controlsContainer;
		
		controlsContainer = (RelativeLayout) findViewById(R.id.controls);
		params = (RelativeLayout.LayoutParams) controlsContainer.getLayoutParams();
		params.width = vcrWidth;
		params.height = vcrHeight;
		controlsContainer.setLayoutParams(params);
		
		View play;
		play = findViewById(R.id.play);
		params = (RelativeLayout.LayoutParams) play.getLayoutParams();
		// Play and stop are squares half the VCR height; play's left margin scales with the width,
		// for example 53*1080/1600 = 35 px.
		params.width = vcrHeight / 2;
		params.height = vcrHeight / 2;
		params.setMargins(VCR_PLAY_BUTTON_LEFT * vcrWidth / VCR_WIDTH, 0, 0, 0);
		play.setLayoutParams(params);
		
		View stop;
		stop = findViewById(R.id.stop);
		params = (RelativeLayout.LayoutParams) stop.getLayoutParams();
		params.width = vcrHeight / 2;
		params.height = vcrHeight / 2;
		stop.setLayoutParams(params);
		
		indicatorImageView = (ImageView) findViewById(R.id.indicator);
		
		params = (RelativeLayout.LayoutParams) indicatorImageView.getLayoutParams();
		// The indicator icon is a square one fifth of the VCR height.
		params.width = vcrHeight / 5;
		params.height = vcrHeight / 5;
		
		params.setMargins(VCR_INDICATOR_LEFT * vcrWidth / VCR_WIDTH, 0, 0, 0);
		
		indicatorImageView.setLayoutParams(params);
		
		indicatorTextView = (TextView) findViewById(R.id.indicator_text);
		
		params = (RelativeLayout.LayoutParams) indicatorTextView.getLayoutParams();
		params.setMargins(0, 0, VCR_INDICATOR_TEXT_RIGHT * vcrWidth / VCR_WIDTH, 0);
		indicatorTextView.setLayoutParams(params);
		
		indicatorTextView.setTypeface(mDSDigitFont , Typeface.NORMAL);
		
		if (mIsTablet) {
			indicatorTextView.setTextSize(22);
		}
		
		indicatorTextView.setText("0: 00: 00");
		
		Spinner tapeSpinner = (Spinner) findViewById(R.id.tape_chooser);
		
		params = (RelativeLayout.LayoutParams) tapeSpinner.getLayoutParams();
		params.setMargins(VCR_TAPE_SLOT_LABEL_LEFT * vcrWidth / VCR_WIDTH, 0, VCR_TAPE_SLOT_LABEL_RIGHT * vcrWidth / VCR_WIDTH, 0);
		tapeSpinner.setLayoutParams(params);
		
		// Same play and pause rules as in the landscape layout.
		play.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	if (playbackState.equalsIgnoreCase("PAUSED") || playbackState.equalsIgnoreCase("STOPPED")) {
            		if (mPlayer != null) {
            			mPlayer.play();
            		}
            	}
            }
        });
		
		stop.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	if (playbackState.equalsIgnoreCase("PLAYING")) {
            		if (mPlayer != null) {
            			mPlayer.pause();
            		}
            	}
            }
        });
	}


	/**
	 * Only the portrait layout sizes the tape, and the videos list sits on its label. At width
	 * 1080 the tape is 928*1080/1600 = 626 px high and the list 405 by 189 px.
	 */
	private void setupPortraitTapeLayout() {
		ImageView tapeImageView = (ImageView) findViewById(R.id.tape);
		
		if (!mIsTablet) {
			tapeImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tape2));
			
			TAPE_WIDTH = 800;
			TAPE_HEIGHT = 464;
			TAPE_LABEL_WIDTH = 300;
			TAPE_LABEL_HEIGHT = 140;
		}
		
		RelativeLayout tapeContainer;
		RelativeLayout.LayoutParams params;

		tapeContainer = (RelativeLayout) findViewById(R.id.tape_container);
		
		params = (RelativeLayout.LayoutParams) tapeContainer.getLayoutParams();

		int tapeWidth = mDisplayWidth;
		int tapeHeight = TAPE_HEIGHT * mDisplayWidth / TAPE_WIDTH; 
		
		params.width = tapeWidth;
		params.height = tapeHeight;
		
		tapeContainer.setLayoutParams(params);
		
		ListView videosListView = (ListView)findViewById(R.id.videos_list);
		
		int videosListViewWidth = TAPE_LABEL_WIDTH * mDisplayWidth / TAPE_WIDTH;
		int videosListViewHeight = TAPE_LABEL_HEIGHT * mDisplayWidth / TAPE_WIDTH;
		
		params = (RelativeLayout.LayoutParams) videosListView.getLayoutParams();
		params.width = videosListViewWidth;
		params.height = videosListViewHeight;
		
		videosListView.setLayoutParams(params);
	}


	/**
	 * Resolves the theme's actionBarSize attribute to its dimension resource and returns that size
	 * in pixels.
	 */
	private int actionBarHeight() {
		
    	TypedValue tv = new TypedValue();
    	mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
    	return getResources().getDimensionPixelSize(tv.resourceId);
	}


	/**
	 * Every piece scales by tvHeight / TV_HEIGHT so the TV fills the height left below the action
	 * bar; the player fills the middle between the two side pieces and is as tall as they are.
	 */
	private void setupLandscapeTVLayout() {
		
	    // The TV is scaled to the height left below the action bar.
		int actionBarHeight = actionBarHeight();
		
		int tvHeight = mDisplayHeight - actionBarHeight;
		int tvTopWidth = TV_TOP_WIDTH * tvHeight / TV_HEIGHT;
		int tvTopHeight = TV_TOP_HEIGHT * tvHeight / TV_HEIGHT;
		int tvLeftWidth = TV_LEFT_WIDTH * tvHeight / TV_HEIGHT;
		int tvLeftHeight = TV_LEFT_HEIGHT * tvHeight / TV_HEIGHT;
		int tvRightWidth = TV_RIGHT_WIDTH * tvHeight / TV_HEIGHT;
		int tvRightHeight = tvLeftHeight;
		int tvMiddleWidth = tvTopWidth;
		int tvMiddleHeight = tvLeftHeight;
		int tvBottomWidth = tvTopWidth;
		int tvBottomHeight = TV_BOTTOM_HEIGHT * tvHeight / TV_HEIGHT;
		
		// The player's width is the frame width minus both side pieces.
		int playerWidth = tvTopWidth - (tvLeftWidth + tvRightWidth);
		int playerHeight = tvLeftHeight;
		
		RelativeLayout.LayoutParams params;
		
		ImageView tvTopImageView;
		
		tvTopImageView = (ImageView) findViewById(R.id.tv_top);
		
		params = (RelativeLayout.LayoutParams) tvTopImageView.getLayoutParams();
		params.width = tvTopWidth;
		params.height = tvTopHeight;
		tvTopImageView.setLayoutParams(params);
		
		RelativeLayout tvMiddleContainer;
		
		tvMiddleContainer = (RelativeLayout) findViewById(R.id.tv_middle);
		
		params = (RelativeLayout.LayoutParams) tvMiddleContainer.getLayoutParams();
		params.width = tvMiddleWidth;
		params.height = tvMiddleHeight;
		tvMiddleContainer.setLayoutParams(params);

		ImageView tvLeftImageView;
		
		tvLeftImageView = (ImageView) findViewById(R.id.tv_left);
		
		params = (RelativeLayout.LayoutParams) tvLeftImageView.getLayoutParams();
		params.width = tvLeftWidth;
		params.height = tvLeftHeight;
		tvLeftImageView.setLayoutParams(params);

		ImageView tvRightImageView;
		
		tvRightImageView = (ImageView) findViewById(R.id.tv_right);
		
		params = (RelativeLayout.LayoutParams) tvRightImageView.getLayoutParams();
		params.width = tvRightWidth;
		params.height = tvRightHeight;
		tvRightImageView.setLayoutParams(params);
		
		ImageView tvBottomImageView;
		
		tvBottomImageView = (ImageView) findViewById(R.id.tv_bottom);
		
		params = (RelativeLayout.LayoutParams) tvBottomImageView.getLayoutParams();
		params.width = tvBottomWidth;
		params.height = tvBottomHeight;
		tvBottomImageView.setLayoutParams(params);

		// Assigned here because onCreate calls initialize on this view right after the layout
		// setup.
		mYouTubePlayerView = (YouTubePlayerView)findViewById(R.id.youtube_view);
		
		params = (RelativeLayout.LayoutParams) mYouTubePlayerView.getLayoutParams();
		params.width = playerWidth;
		params.height = playerHeight;
		
		mYouTubePlayerView.setLayoutParams(params);
	}


	/**
	 * In portrait the TV spans the display width and every piece scales by width / TV_TOP_WIDTH.
	 * For width 1080 the top is 109 px high, the left piece 108 px wide, the right 320 px wide and
	 * the middle 485 px high, leaving a 652 by 485 px player.
	 */
	private void setupPortraitTVLayout() {
		int tvTopWidth = mDisplayWidth;
		int tvTopHeight = mDisplayWidth * TV_TOP_HEIGHT / TV_TOP_WIDTH;
		
		int tvLeftWidth = mDisplayWidth * TV_LEFT_WIDTH / TV_TOP_WIDTH;
		int tvLeftHeight = mDisplayWidth * TV_LEFT_HEIGHT / TV_TOP_WIDTH;

		int tvRightWidth = mDisplayWidth * TV_RIGHT_WIDTH / TV_TOP_WIDTH;
		int tvRightHeight = tvLeftHeight;

		int tvMiddleWidth = mDisplayWidth;
		int tvMiddleHeight = tvLeftHeight;

		int tvBottomWidth = mDisplayWidth;
		int tvBottomHeight = mDisplayWidth * TV_BOTTOM_HEIGHT / TV_TOP_WIDTH;
		
		int playerWidth = mDisplayWidth - (tvLeftWidth + tvRightWidth);
		int playerHeight = tvLeftHeight;
		
		RelativeLayout.LayoutParams params;
		
		ImageView tvTopImageView;
		
		tvTopImageView = (ImageView) findViewById(R.id.tv_top);
		
		params = (RelativeLayout.LayoutParams) tvTopImageView.getLayoutParams();
		params.width = tvTopWidth;
		params.height = tvTopHeight;
		tvTopImageView.setLayoutParams(params);
		
		RelativeLayout tvMiddleContainer;
		
		tvMiddleContainer = (RelativeLayout) findViewById(R.id.tv_middle);
		
		params = (RelativeLayout.LayoutParams) tvMiddleContainer.getLayoutParams();
		params.width = tvMiddleWidth;
		params.height = tvMiddleHeight;
		tvMiddleContainer.setLayoutParams(params);
		
		ImageView tvLeftImageView;
		
		tvLeftImageView = (ImageView) findViewById(R.id.tv_left);
		
		params = (RelativeLayout.LayoutParams) tvLeftImageView.getLayoutParams();
		params.width = tvLeftWidth;
		params.height = tvLeftHeight;
		tvLeftImageView.setLayoutParams(params);

		ImageView tvRightImageView;
		
		tvRightImageView = (ImageView) findViewById(R.id.tv_right);
		
		params = (RelativeLayout.LayoutParams) tvRightImageView.getLayoutParams();
		params.width = tvRightWidth;
		params.height = tvRightHeight;
		tvRightImageView.setLayoutParams(params);
		
		ImageView tvBottomImageView;
		
		tvBottomImageView = (ImageView) findViewById(R.id.tv_bottom);
		
		params = (RelativeLayout.LayoutParams) tvBottomImageView.getLayoutParams();
		params.width = tvBottomWidth;
		params.height = tvBottomHeight;
		tvBottomImageView.setLayoutParams(params);
		
		mYouTubePlayerView = (YouTubePlayerView)findViewById(R.id.youtube_view);
		
		params = (RelativeLayout.LayoutParams) mYouTubePlayerView.getLayoutParams();
		params.width = playerWidth;
		params.height = playerHeight;
		
		mYouTubePlayerView.setLayoutParams(params);
	}
	

	/**
	 * Cancels any load still in flight so a late result cannot overwrite the new tape's list, then
	 * starts the new one.
	 */
	public void loadTape(String tapeSource, boolean fromAssets) {
		
		if (mGetVideosTask != null) {
			mGetVideosTask.cancel(true);
		}
		mGetVideosTask = getVideosAsyncTask(mContext, tapeSource, fromAssets);
	}
	
	
	/**
	 * The arguments reach the task as an Object array: the source first, then the Boolean that
	 * picks an asset or the network.
	 */
	private static AsyncTask<Object, Void, String> getVideosAsyncTask(Context context, String tapeFileName, Boolean fromAssets) {

		GetVideosAsyncTask task = new GetVideosAsyncTask(context);
		
		executeAsyncTask(task, tapeFileName, fromAssets);
		
		return task;	
	}
	
	
	/**
	 * A new adapter is built each time over the shared mVideos list.
	 */
	private static void showVideos() {
		
		mVideosListViewAdapter = new VideosListViewAdapter(mContext, R.layout.video_row, mVideos);
		mVideosListView.setAdapter(mVideosListViewAdapter);
		mVideosListViewAdapter.notifyDataSetChanged();
	}


	/**
	 * Reads the whole asset in 8000-char chunks, keeping only the charsRead characters filled on
	 * each pass. On any exception it returns what was read so far, possibly nothing, and never
	 * null.
	 */
	private static String getFeedFromAssets(Context context, String inputFile) {

        StringBuffer sb = new StringBuffer();
        
	    try {
	    	
	        int charsPerRead = 8000;
	        
	        InputStream in = context.getAssets().open(inputFile);
	        InputStreamReader fileReader = new InputStreamReader(in);

	        char[] temp = new char[charsPerRead];

	        int charsRead = fileReader.read(temp, 0, charsPerRead);

	        while (charsRead != -1) {
	        	sb.append(new String(temp).substring(0, charsRead));
	            charsRead = fileReader.read(temp, 0, charsPerRead);
	        }

	        fileReader.close();
	    
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	   
	    return sb.toString();
	}
	
	/**
	 * Returns the body with its line breaks removed, or null when an IOException occurs; the
	 * Accept header is added only when asked for.
	 */
	private static String getFeedFromUrl(String url, boolean addJsonHeader) {
        
        String feed = null;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        HttpClient httpclient = null;
        
        try {
        	HttpParams httpParameters = new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);

            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        	
            httpclient = new DefaultHttpClient(httpParameters);
          
            HttpGet httpget = new HttpGet(url);
          
            if (addJsonHeader) {
            	httpget.addHeader("Accept", "application/json");
            }
            
            HttpResponse response = httpclient.execute(httpget);
            
            is = response.getEntity().getContent();
            response.getEntity().getContentLength();
            
            // The body is decoded as UTF-8 regardless of what the response declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            
            String line = null;
            while ((line = reader.readLine()) != null) {
              sb.append(line);
            }
            
            feed = sb.toString(); 
            
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        
        	if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
        	httpclient.getConnectionManager().shutdown();
        }
        
        return feed;
	}
	
	/**
	 * Expects a JSON array of objects, each with string fields artist, title and id. Any error
	 * returns false, but entries added before the error stay in the list.
	 */
	private static boolean parseVideosFeed(String feed, ArrayList<VideoItem> videos) {
		
		boolean success = true;
        JSONObject jsonVideo;
        
        try {
            JSONArray jsonVideos = new JSONArray(feed);
            
            if (jsonVideos != null) { 
            	for (int i=0;i < jsonVideos.length();i++){ 
            		jsonVideo = jsonVideos.getJSONObject(i);            		

            		String artist = jsonVideo.getString("artist");
            		String title =  jsonVideo.getString("title");
            		String id =  jsonVideo.getString("id");
            		videos.add(new VideoItem(artist, title, id));
            	}
            }

        } catch (JSONException ex) {
        	ex.printStackTrace();
        	success = false;
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	success = false;
        }
        

        return success;
	}

	
	/**
	 * Reads an XML feed in which each entry needs a title and a yt:videoid inside media:group;
	 * entries lacking either are skipped, and kept ones get an empty artist. Parse and I/O errors
	 * return false.
	 */
	private static boolean parseYouTubePlaylistFeed(String feed, ArrayList<VideoItem> videos) {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Prefixed names such as media:group match because the factory is left
		// non-namespace-aware, so getElementsByTagName compares full qualified names.
		dbf.setExpandEntityReferences(false);
		
		boolean success = false;
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(feed));
			
			Element feedRoot = db.parse(is).getDocumentElement();
			
			NodeList entries = feedRoot.getElementsByTagName("entry");
			
			for (int i = 0; i < entries.getLength(); ++i) {
				
				Element entryElement = (Element) entries.item(i);
				
				String title = entryElement.getElementsByTagName("title").item(0).getTextContent();
				Element mediaGroupElement = (Element) entryElement.getElementsByTagName("media:group").item(0);
				Node idNode = mediaGroupElement == null ? null : mediaGroupElement.getElementsByTagName("yt:videoid").item(0);
				String id = idNode == null ? null : idNode.getTextContent();
				
				if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(title)) {
					videos.add(new VideoItem("", title, id));
				}
			}
			
			success = true;
			
		} catch (ParserConfigurationException ex) {
		} catch (SAXException ex) {
		} catch (IOException ex) {
		}

		return success;
	}
	
	/**
	 * Fetches a tape's text off the main thread; onPostExecute then parses it into mVideos on the
	 * UI thread and shows it.
	 */
	private static class GetVideosAsyncTask extends AsyncTask<Object, Void, String> {

		private final Context ctx;
		private Boolean fromAssets;
		
		public GetVideosAsyncTask(Context ctx) {
			this.ctx = ctx;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Object... params) {
			
			String src = (String) params[0];
			// Kept in a field because onPostExecute needs it to pick the parser.
			fromAssets = (Boolean) params[1];
			
	        String feed;
	        
	        if (fromAssets) {
	        	feed = getFeedFromAssets(this.ctx, src);
	        }
	        else {
	        	feed = getFeedFromUrl(src, false);
	        }
	        
			return feed;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String feed) {
			// A cancelled task is skipped so the newer load owns mVideos. Asset tapes are parsed
			// as JSON, other sources as playlist XML; a null or unparseable feed leaves no new
			// adapter on the list.
			if (!isCancelled()) {
				if (fromAssets) {
					mVideos.clear();
					if (feed != null) {
						if (parseVideosFeed(feed, mVideos)) {
							showVideos();
						}
					}
				}
				else {
					mVideos.clear();
					if (feed != null) {
						if (parseYouTubePlaylistFeed(feed, mVideos)) {
							showVideos();
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Ticks are handled only while the activity is alive and back has not been pressed. Each tick
	 * reposts itself after 1000 ms, so the counter runs until the playback listener removes the
	 * pending messages.
	 */
	private void processMessage(Message msg) {
		
		if (!mOnDestroyTriggered && !mBackKeyPressed) {
		
			switch (msg.what) {
			
				case START_VCR_TIMER:
					if (indicatorTextView != null) {
						// arg1 is the player position in whole seconds, taken in onPlaying, so the
						// counter resyncs with the player each time playback starts.
						mPlaybackSeconds = msg.arg1;
						updateVCRTimer(mPlaybackSeconds);
						
						mMainHandler.sendEmptyMessageDelayed(UPDATE_VCR_TIMER, 1000);
					}
					break;
					
				case UPDATE_VCR_TIMER:
					mPlaybackSeconds = mPlaybackSeconds + 1;
					updateVCRTimer(mPlaybackSeconds);
					
					mMainHandler.sendEmptyMessageDelayed(UPDATE_VCR_TIMER, 1000);
					break;
					
				case RESET_VCR_INDICATOR_IMAGE:
					if (indicatorImageView != null) {
						indicatorImageView.setImageDrawable(null);
					}
					break;
			}
		}
	}

	
	private void updateVCRTimer(int currentSeconds) {
		if (indicatorTextView != null) {
			indicatorTextView.setText(getTime(currentSeconds));
		}
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds by integer division: 3725 gives 1, 2 and 5
	 * and shows as "1: 02: 05"; hours are never padded.
	 */
	private String getTime(int totalSeconds) {
		
		int hrs = totalSeconds / 3600;
		int min = (totalSeconds - hrs * 3600) / 60;
		int sec = totalSeconds - hrs * 3600 - min * 60;
		
		String hrsText = Integer.toString(hrs);
		String minText = (min < 10 ? "0" : "") + Integer.toString(min);
		String secText = (sec < 10 ? "0" : "") + Integer.toString(sec);
		
		return hrsText + ": " + minText + ": " + secText;
	}
	
	/**
	 * Finds the label of the playing video, then searches only the rows currently on screen for
	 * the first one showing that text and turns it black. Rows off screen get their colour from
	 * the adapter when redrawn.
	 */
	private void resetPlayingVideoLabel() {

		if (mVideosListView != null && mVideos.size() > 0) {
		
			String playingLabel = "";
			
			for (int i = 0; i < mVideos.size(); ++i) {
				if (mPlayingVideoId.equals(mVideos.get(i).getId())) {
					playingLabel = mVideos.get(i).getLabel();
					break;
				}
			}

			for (int i = 0; i < mVideosListView.getChildCount(); ++i) {
				TextView tv = (TextView) mVideosListView.getChildAt(i).findViewById(R.id.text);
				if (tv.getText().equals(playingLabel)) {
					tv.setTextColor(black);
					break;
				}
			}
		}
	}
	
	/**
	 * Resume times live in PREFS_NAME, keyed by video ID and stored in seconds; commit writes them
	 * synchronously.
	 */
	private void removeResumeTime(String videoId) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(videoId);
		editor.commit();
	}

	
	private void setResumeTime(String videoId, int elapsedTime) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(videoId, elapsedTime);
		editor.commit();
	}
	
	/**
	 * Returns 0 when nothing is stored, which callers treat as starting from the beginning.
	 */
	private int getResumeTime(String videoId) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return settings.getInt(videoId, 0);
	}
	
	
	/**
	 * Records player events in playerState; only errors and the end of a video change anything
	 * else.
	 */
	private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
		
		@Override
		public void onAdStarted() {
			playerState = "AD_STARTED";
		}

		@Override
		public void onError(YouTubePlayer.ErrorReason reason) {
			playerState = "ERROR (" + reason + ")";
			
			// Only this error drops the player; other errors just record their reason.
			if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
				// When this error occurs the player is released and can no longer be used.
				mPlayer = null;
				mPlaybackEnabled = false;
			}
		}

		@Override
		public void onLoaded(String videoId) {
			playerState = String.format("LOADED %s", videoId);
		}

		@Override
		public void onLoading() {
			playerState = "LOADING";
		}

		@Override
		public void onVideoEnded() {
			playerState = "VIDEO_ENDED";
			
			// At the end of a video the stored resume time is dropped so it starts over next time,
			// and the icon, highlight and counter state are cleared.
			mPlaybackSeconds = 0;
			if (indicatorImageView != null) {
				indicatorImageView.setImageDrawable(null);
			}
			
			removeResumeTime(mPlayingVideoId);
			
			// Runs before mPlayingVideoId is cleared, because it looks up the row label by that
			// ID.
			resetPlayingVideoLabel();
			
			mPlayingVideoDuration = 0;
			mPlayingVideoId = "";
			
			mPlayer.setFullscreen(false);
		}

		@Override
		public void onVideoStarted() {
			playerState = "VIDEO_STARTED";
			
			// The duration is kept in whole seconds.
			mPlayingVideoDuration = mPlayer.getDurationMillis()/1000;
		}
	}


	/**
	 * Starts and stops the VCR counter: playing posts START_VCR_TIMER, while buffering, pause and
	 * stop remove both timer messages so the tick chain ends.
	 */
	private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
		@Override
		public void onBuffering(boolean isBuffering) {
			// Buffering halts the counter; the next onPlaying restarts it from the player's real
			// position.
			bufferingState = isBuffering ? "(BUFFERING)" : "";
			
			// Stop ticking, start ticking when playing.
			mMainHandler.removeMessages(START_VCR_TIMER);
			mMainHandler.removeMessages(UPDATE_VCR_TIMER);
		}
		
		@Override
		public void onPaused() {
			playbackState = "PAUSED";

			// Saving here means a later click on this video offers to resume at the counter's
			// value.
			setResumeTime(mPlayingVideoId, mPlaybackSeconds);
			
			// Stop ticking, start ticking when playing.
			mMainHandler.removeMessages(START_VCR_TIMER);
			mMainHandler.removeMessages(UPDATE_VCR_TIMER);
			
			if (indicatorImageView != null) {
				indicatorImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pause));
			}
		}

		@Override
		public void onPlaying() {
			playbackState = "PLAYING";
			
			Message msg = new Message();
			msg.what = START_VCR_TIMER;
			// Whole seconds of the player position, for example 65400 ms gives 65.
			msg.arg1 = mPlayer.getCurrentTimeMillis() / 1000;
			
			// Start ticking.
			mMainHandler.sendMessage(msg);
			
			if (indicatorImageView != null) {
				indicatorImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play));
			}
		}

		@Override
		public void onSeekTo(int endPositionMillis) {
		}

		@Override
		public void onStopped() {
			playbackState = "STOPPED";
			
			// Like a pause, a stop saves the counter as the resume time and halts the ticks.
			setResumeTime(mPlayingVideoId, mPlaybackSeconds);
			
			// Stop ticking, start ticking when playing.
			mMainHandler.removeMessages(START_VCR_TIMER);
			mMainHandler.removeMessages(UPDATE_VCR_TIMER);
			
			if (indicatorImageView != null) {
				indicatorImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pause));
			}
		}
	}
	
	
	/**
	 * Shows each video's label in one row, with the playing video in holoBlueDark.
	 */
	private static class VideosListViewAdapter extends ArrayAdapter<VideoItem> {

		private ArrayList<VideoItem> items;
        private final Context ctx;
        private LayoutInflater mInflater;  
        private Resources mResources;
        
        /**
         * Holds the row's TextView in the view tag so recycled rows skip findViewById.
         */
        private class ViewHolder {  
            TextView textView;
        }  
        
        public VideosListViewAdapter(Context context, int textViewResourceId, ArrayList<VideoItem> videos) {
        	
                super(context, textViewResourceId, videos);
                
                this.ctx = context;
                this.items = videos;
                
                mInflater = (LayoutInflater)this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
 
        	ViewHolder holder;
        	
        	if (convertView == null) {  
                convertView = mInflater.inflate(R.layout.video_row, null);  
                holder = new ViewHolder();  
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                // Font and size are set only when a row is inflated; recycled rows keep them.
                holder.textView.setTypeface(mRobotoLightFont , Typeface.NORMAL);
                if (!mIsTablet) {
                	holder.textView.setTextSize(10);
                }
                convertView.setTag(holder);  
            } else {  
                holder = (ViewHolder) convertView.getTag();  
            }  
        	
        	VideoItem video = items.get(position);
        	
        	holder.textView.setText(video.getLabel());
            
        	// Colour is set in both branches because a recycled row may still carry the colour of
        	// the row it showed before.
        	if (mPlayingVideoId .equals(video.getId())) {
        		holder.textView.setTextColor(holoBlueDark);
        	}
            else {
        		holder.textView.setTextColor(black);
            }
        	
            return convertView;
        }
	}
	
    
    /**
     * Pixel width and height over densityDpi give inches. For example 1080x1920 at 480 dpi is 2.25
     * by 4 inches, a diagonal of about 4.59, so not a tablet.
     */
    private static double screenDiagonal(Activity activity) {
    	
    	Display display = activity.getWindowManager().getDefaultDisplay();
    	DisplayMetrics metrics = new DisplayMetrics();
    	display.getMetrics(metrics);
        
        double widthInInches = (double) metrics.widthPixels/metrics.densityDpi;
        double heightInInches = (double) metrics.heightPixels/metrics.densityDpi;
        
        return Math.sqrt(widthInInches * widthInInches + heightInInches * heightInInches);
    }
    
    
    /**
     * Splits the feed into 1000-char pieces, one log line each. A 2500-char feed logs 0-1000,
     * 1000-2000 and 2000-2500; when the length is an exact multiple of 1000 the last piece logged
     * is empty.
     */
    public static void logFeed(String tag, String feed) {

        int maxLogSize = 1000;
        for(int i = 0; i <= feed.length() / maxLogSize; i++) {
          int start = i * maxLogSize;
          int end = (i+1) * maxLogSize;
          end = end > feed.length() ? feed.length() : end;
          Log.d(tag, feed.substring(start, end));
        }
    }
    
    /**
     * Rewrites the whole TAPES list after each change.
     */
    private void saveTapes() {
    	writeSerializableObjToSD(mContext, TAPES_FILE_NAME, TAPES);
    }
    
    /**
     * True only when the file exists and reads back as an ArrayList; on success the static TAPES
     * is replaced by the list read.
     */
    private boolean loadTapes() {
    	
    	boolean res = false;
    	
		Boolean tapesExist = isSerializableObjOnSD(mContext, TAPES_FILE_NAME);
		
		if (tapesExist) {
			Object obj = readSerializableObjFromSD(mContext, TAPES_FILE_NAME);
			
			if (obj != null && obj instanceof ArrayList) {
				TAPES = (ArrayList<TapeItem>) obj;
				res =  true;
			}
		}
		
		return res;
    }
   
    /**
     * Writes nothing when the external cache directory is unavailable; errors are only printed.
     */
    private static void writeSerializableObjToSD(Context context, String objName, Object obj) {
        try {
            File cacheDir = context.getExternalCacheDir();

            if (cacheDir != null) {
            	StringBuilder filePath = new StringBuilder(cacheDir.getAbsolutePath());
            	filePath.append(File.separatorChar);
            	filePath.append(objName);
                FileOutputStream fileOut = new FileOutputStream(filePath.toString());
                ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(obj);
                objectOut.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when the external cache directory is unavailable.
     */
    private static Boolean isSerializableObjOnSD(Context context, String objName) {

    	Boolean serializableObjExists = false;
    	
        File cacheDir = context.getExternalCacheDir();

        if (cacheDir != null) {
        	StringBuilder filePath = new StringBuilder(cacheDir.getAbsolutePath());
        	filePath.append(File.separatorChar);
        	filePath.append(objName);
        	
        	File f = new File(filePath.toString());
        	serializableObjExists = f.exists();
        }

        return serializableObjExists;
    }
    
    /**
     * Returns null when the directory is missing, the file cannot be read, or the stream names any
     * class other than ArrayList or TapeItem, since the InvalidClassException thrown then is an
     * IOException caught below.
     */
    private static Object readSerializableObjFromSD(Context context, String objName) {

        Object obj = null;

        try {
            File cacheDir = context.getExternalCacheDir();

            if (cacheDir != null) {
            	StringBuilder filePath = new StringBuilder(cacheDir.getAbsolutePath());
            	filePath.append(File.separatorChar);
            	filePath.append(objName);
            	
                FileInputStream fileIn = new FileInputStream(filePath.toString());
                try {
                	// The file is in shared storage: read a list of tapes and no other class.
                	ObjectInputStream objectIn = new ObjectInputStream(fileIn) {
                		@Override
                		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                			if (!desc.getName().equals(ArrayList.class.getName()) && !desc.getName().equals(TapeItem.class.getName())) {
                				throw new InvalidClassException(desc.getName(), "not a tape");
                			}
                			return super.resolveClass(desc);
                		}
                	};
                	obj = objectIn.readObject();
                } finally {
                	// Closing in finally releases the file even when readObject throws.
                	fileIn.close();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

        return obj;
    }
    
    /**
     * Percent-encodes the playlist ID and inserts it into the api_get_youtube_playlist format
     * string; the result is the tape source used both for loading and for duplicate checks.
     */
    private static String getYouTubePlaylistAPI(String id) {
    	return mContext.getString(R.string.api_get_youtube_playlist, Uri.encode(id));
    }
    
    /**
     * A single tape read from the bundled 80s.json asset.
     */
    private void loadDefaultTapes() {
		
    	TAPES.clear();
    	
    	TAPES.add(new TapeItem("80s Music Videos", "80s.json", true));
    }
    
	
	/**
	 * Checks the name first, then the playlist ID, with a toast for each failure, and refuses a
	 * source already in TAPES, compared case-insensitively. A new tape is appended and saved
	 * without changing the current selection.
	 */
	private void addTape() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Add Tape");
        builder.setMessage("\nTo add a tape please enter a tape name and a YouTube playlist ID.\n\nYour YouTube playlist will become an old-school VHS tape!");
        
        LayoutInflater inflater = mActivity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_add_tape, null);
        final EditText tapeNameEditText = (EditText) dialogView.findViewById(R.id.tapeName);
        final EditText youtubePlaylistIdEditText = (EditText) dialogView.findViewById(R.id.youtubePlaylistId);
        
	    builder.setView(dialogView);
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // The keyboard is hidden whichever button closes the dialog.
	        	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tapeNameEditText.getWindowToken(), 0);
	        	   
					String tapeName = tapeNameEditText.getText().toString().trim();
					String playlistId = youtubePlaylistIdEditText.getText().toString().trim();
					
					if (TextUtils.isEmpty(tapeName)) {
						Toast.makeText(mContext, "Cannot add tape, no title.", Toast.LENGTH_SHORT).show();
					}
					else if (TextUtils.isEmpty(playlistId)) {
						Toast.makeText(mContext, "Cannot add tape, no playlist id.", Toast.LENGTH_SHORT).show();
					}
					else {
						String tapeSource = getYouTubePlaylistAPI(playlistId);
						
						boolean tapeExists = false;
						for (TapeItem t : TAPES) {
							if (t.getTapeSource().equalsIgnoreCase(tapeSource)) {
								tapeExists = true;
								break;
							}
						}
						
						if (tapeExists) {
							Toast.makeText(mContext, "Cannot add tape, it already exists.", Toast.LENGTH_SHORT).show();
							return;
						}
						
						TAPES.add(new TapeItem(tapeName, tapeSource, false));
						// The adapter holds the same TAPES list, so notifying it is enough to show
						// the new tape.
						mTapeAdapter.notifyDataSetChanged();
						
						saveTapes();
						
						Toast.makeText(mContext, "Tape \"" + tapeName  +  "\" added.", Toast.LENGTH_SHORT).show();
					}
	           }
	       });
        
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tapeNameEditText.getWindowToken(), 0);
	           }
	    });
        
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Lists whatever PREMIUM_TAPES holds when the menu is used, which is nothing if the fetch has
	 * not finished or failed.
	 */
	private void addPremiumTapes() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        
        builder.setTitle("Add Premium Tape(s)");
        
        CharSequence[] items = new CharSequence[PREMIUM_TAPES.size()];
        
        int i = 0;
        for (TapeItem t : PREMIUM_TAPES) {
        	items[i] = t.getTapeTitle();
        	i++;
        }
        
		final ArrayList<Integer> selectedTapes = new ArrayList<Integer>();
		
		final ArrayList<String> sourcesOfTapesToAdd = new ArrayList<String>();
        
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                   @Override
               public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                   if (isChecked) {
                   	// Indices of the checked items, in the order they were checked.
                   	selectedTapes.add(which);
                   	
                   	String sourceOfTapeToAdd = PREMIUM_TAPES.get(which).getTapeSource();
                   	
                   	sourcesOfTapesToAdd.add(sourceOfTapeToAdd);
                   	
                   } else if (selectedTapes.contains(which)) {
                       // Integer.valueOf makes this remove the matching value rather than the
                       // element at that index.
                       selectedTapes.remove(Integer.valueOf(which));
                       
                       sourcesOfTapesToAdd.remove(PREMIUM_TAPES.get(which).getTapeSource());
                   }
               }
        });
        
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // Adds each checked tape unless a tape with the same source already exists,
	        	   // then saves, rebuilds the spinner adapter and selects and loads the first
	        	   // tape.
	        	   for (Integer t : selectedTapes) {
	        		   
	        		   String title = PREMIUM_TAPES.get(t).getTapeTitle();
	        		   String source = PREMIUM_TAPES.get(t).getTapeSource();
	        		   boolean tapeExists = false;
	        		   
	        		   for (TapeItem tape : TAPES) {
	        			   if  (tape.getTapeSource().equalsIgnoreCase(source)) {
	        				   tapeExists = true;
	        				   break;
	        			   }
	        		   }
	        		   
	        		   if (!tapeExists) {
	        			   Log.i(TAG, "Added \"" + title + "\" tape.");
	        			   TAPES.add(new TapeItem(title, source, false));
	        		   }
	        	   }
	        	   
	        	   saveTapes();
		  				
	        	   mTapeAdapter = new TapeAdapter(mContext, R.layout.tape_row, TAPES);
				   mTapeChooserSpinnerView.setAdapter(mTapeAdapter);
				  
				   if (TAPES.size() > 0) {
					   mSelectedTapeIndex = 0;
					   mTapeChooserSpinnerView.setSelection(mSelectedTapeIndex);
					   loadTape(TAPES.get(mSelectedTapeIndex).getTapeSource(), TAPES.get(mSelectedTapeIndex).isFromAssets());
				   }
	           }
	       });
        
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	            }
	       });
        
        AlertDialog dialog = builder.create();
        
		dialog.show();
	}
	
	
	/**
	 * Checked tapes are collected by source rather than by index, because each removal shifts the
	 * indices of the tapes after it.
	 */
	private void  removeTapes() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        
        builder.setTitle("Remove Tape(s)");
        
        CharSequence[] items = new CharSequence[TAPES.size()];
        
        int i = 0;
        for (TapeItem t : TAPES) {
        	items[i] = t.getTapeTitle();
        	i++;
        }
        
		final ArrayList<Integer> selectedTapes = new ArrayList<Integer>();
		final ArrayList<String> sourcesOfTapesToRemove = new ArrayList<String>();
		
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                   @Override
               public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                   if (isChecked) {
                   	selectedTapes.add(Integer.valueOf(which));
                   	
                   	String sourceOfTapeToRemove = TAPES.get(which).getTapeSource();
                   	
                   	sourcesOfTapesToRemove.add(sourceOfTapeToRemove);
                   	
                   } else if (selectedTapes.contains(which)) {
                       selectedTapes.remove(Integer.valueOf(which));
                       
                       sourcesOfTapesToRemove.remove(TAPES.get(which).getTapeSource());
                   }
               }
        });

        
        builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	        	   // Each source removes the first tape matching it case-insensitively. If every
	        	   // tape goes, nothing is loaded, and the saved empty list makes the next
	        	   // onCreate restore the default tape.
	        	   for (int i = 0; i < sourcesOfTapesToRemove.size(); ++i) {
	        		   
	        		   String sourceOfTapeToRemove = sourcesOfTapesToRemove.get(i);
	        		   TapeItem tapeToBeRemoved = null;
	        			   
	        		   for (TapeItem tape : TAPES) {
	        			   if  (tape.getTapeSource().equalsIgnoreCase(sourceOfTapeToRemove)) {
	        				   tapeToBeRemoved = tape;
	        				   break;
	        			   }
	        		   }

	        		   if (tapeToBeRemoved != null) {
	        			   Log.i(TAG, "Removed \"" + tapeToBeRemoved.getTapeTitle() + "\" tape.");
	        			   TAPES.remove(tapeToBeRemoved);
	        		   }
	        	   }
				   
	        	   saveTapes();

	        	   // A fresh adapter is set and the selection reset to the first remaining tape,
	        	   // which then loads.
	        	   mTapeAdapter = new TapeAdapter(mContext, R.layout.tape_row, TAPES);
	        	   mTapeChooserSpinnerView.setAdapter(mTapeAdapter);
				  
				   if (TAPES.size() > 0) {
					   mSelectedTapeIndex = 0;
					   mTapeChooserSpinnerView.setSelection(mSelectedTapeIndex);
					   loadTape(TAPES.get(mSelectedTapeIndex).getTapeSource(), TAPES.get(mSelectedTapeIndex).isFromAssets());
				   }
	           }
	       });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	            }
	       });
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	
	/**
	 * A message-only dialog; its button just closes it.
	 */
	private void showHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Help");
        builder.setMessage("\nUse the VCR's Play/Stop buttons to play/pause the tape playback.\n\nUse the VCR's tape slot to select tapes from your VHS tapes stack.\n\nUse the VHS tape label to change tracks.\n\nUse the Menu to add/remove VHS tapes to your tapes stack.\n\nFinally, in landscape mode, touch the TV screen to enter full screen mode, and BACK to exit full screen.\n");
        builder.setPositiveButton("Wow, the memories... Got it!", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	       });
        AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	private void showAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("About");
        builder.setMessage("\nRemember the 80s?\n\nWhen all you had was a CRT TV, a VCR and recordable VHS tapes?\n\nThis is a throwback to that simpler time. It is a fully functional TV/VCR combo, playing VHS tapes!\n\nTo create content just create a YouTube playlist and add its ID from Menu -> Add Tape. It's that simple!\n\nEnjoy and long live the 80s !\n");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	       });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * THREAD_POOL_EXECUTOR lets the tape load and the curated playlist fetch run at the same time
	 * instead of queuing one behind the other.
	 */
	@SuppressLint("NewApi")
	private static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
		if (api13OrLater) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			asyncTask.execute(params);
		}
	}
	
	/**
	 * Starts the curated playlist fetch once per onCreate.
	 */
	private void loadPremiumTapes() {
	
		mGetPremiumPlaylistsTask = getPremiumPlaylistsAsyncTask(mContext);
	}
	
	private static AsyncTask<Object, Void, String> getPremiumPlaylistsAsyncTask(Context context) {

		GetPremiumPlaylistsAsyncTask task = new GetPremiumPlaylistsAsyncTask(context);
		
		String url = mContext.getString(R.string.api_get_curated_playlists);
		
		executeAsyncTask(task, url);
		
		return task;	
	}
	
	/**
	 * Each entry needs a title and a yt:playlistId, and the ID becomes a tape source through
	 * getYouTubePlaylistAPI. Results go straight into PREMIUM_TAPES; an error returns false and
	 * keeps the entries parsed so far.
	 */
	private static boolean parsePremiumPlaylistsFeed(String feed, ArrayList<TapeItem> tapes) {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		
		boolean success = false;
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(feed));
			
			Element feedRoot = db.parse(is).getDocumentElement();
			
			NodeList entries = feedRoot.getElementsByTagName("entry");
			
			for (int i = 0; i < entries.getLength(); ++i) {
				
				Element entryElement = (Element) entries.item(i);
				
				String title = entryElement.getElementsByTagName("title").item(0).getTextContent();
				String id = entryElement.getElementsByTagName("yt:playlistId").item(0).getTextContent();
				
				if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(title)) {
					PREMIUM_TAPES.add(new TapeItem(title, getYouTubePlaylistAPI(id), false));
				}
			}
			
			success = true;
			
		} catch (ParserConfigurationException ex) {
		} catch (SAXException ex) {
		} catch (IOException ex) {
		}

		return success;
	}
	
	/**
	 * Fetches the curated playlist feed off the main thread; onPostExecute empties PREMIUM_TAPES
	 * and refills it from the feed on the UI thread.
	 */
	private static class GetPremiumPlaylistsAsyncTask extends AsyncTask<Object, Void, String> {

		private final Context ctx;
		
		public GetPremiumPlaylistsAsyncTask(Context ctx) {
			this.ctx = ctx;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Object... params) {
			
			String src = (String) params[0];

			return getFeedFromUrl(src, false);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String feed) {
			if (!isCancelled()) {
				// Cleared even when the feed is null, so a failed fetch leaves no curated tapes to
				// offer.
				PREMIUM_TAPES.clear();
				
				if (feed != null) {
					parsePremiumPlaylistsFeed(feed, PREMIUM_TAPES);
				}
			}
		}
	}
    
	/**
	 * Spinner adapter over TAPES: getView draws the chosen tape in the VCR slot layout, and
	 * getDropDownView draws a plain row for the open list. Both inflate a fresh view every time
	 * and ignore convertView.
	 */
	private static class TapeAdapter extends ArrayAdapter<TapeItem> {

		private ArrayList<TapeItem> items;
        private Context ctx;
        private LayoutInflater mInflater;  
        private Resources mResources;
        
        public TapeAdapter(Context context, int textViewResourceId, ArrayList<TapeItem> items) {
        	
                super(context, textViewResourceId, items);

                ctx = context;
                this.items = items;
                
                mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        }
        
		@Override
		public int getCount() {

			// Reads the held list directly, so tapes appended to TAPES appear once the adapter is
			// notified.
			return items.size();
		}

		@Override
		public TapeItem getItem(int i) {

			return items.get(i);
		}

		@Override
		public long getItemId(int i) {

			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
        	final TapeItem tape = items.get(position);
        	View v = mInflater.inflate(R.layout.tape_in_vcr, null);
        	TextView tapeTitleTextView = (TextView) v.findViewById(R.id.tape_title);
        	tapeTitleTextView.setText(tape.getTapeTitle());
        	
        	// Only the closed slot view shrinks its text on phones; drop-down rows keep the
        	// layout's size.
        	if (!mIsTablet) {
        		tapeTitleTextView.setTextSize(10);
        	}
        	
        	return v;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
        	
        	final TapeItem tape = items.get(position);
        	View v = mInflater.inflate(R.layout.tape_row, null);
        	TextView tapeTitleTextView = (TextView) v.findViewById(R.id.tape_title);
        	tapeTitleTextView.setText(tape.getTapeTitle());
        	
        	return v;
		}
	}


}
