/*
 * Runs the game screen for one multiplayer round. onCreate builds the views, saves the
 * SessionManager's current listener and installs one that drives the overlay, score, timer and
 * word-count list. It also takes a dim wake lock and shows a "connecting" progress dialog. Each
 * onStart registers the connectivity receiver, then on a new thread arms a 20 second connection
 * timeout and calls game.connect(); onConnected closes the dialog and marks the screen connected,
 * which disarms the timeout. onGameOver blocks a separate thread on the manager's resultLock
 * before opening WordGameResult. onStop hands the manager back and drops it, so this screen is
 * never reconnected.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnorel.wordswipe.MaxWidthSquareLinearLayout;
import com.alnorel.wordswipe.MySurfaceView;
import com.gnc.wordrise.R;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Game screen for one multiplayer round. While started it replaces the SessionManager listener with its
 * own and puts the previous one back in onStop. Listener callbacks can arrive off the UI thread,
 * so every view change goes through runOnUiThread.
 */
public class WordGameMultiplayerActivity extends Activity  {
	/**
	 * Used by toggleWordList for the slide-out. It plays a sound through the session's sound
	 * player when the slide begins and removes the list from layout only when the slide ends, so
	 * the list stays drawn while it moves. onStop sets this field to null.
	 */
	Animation.AnimationListener hideListListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			game.getSoundPlayer().play(7);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			wordStatList.setVisibility(View.GONE);
		}
	};
	/**
	 * Used by toggleWordList for the slide-in. It plays the same sound when the slide begins and
	 * leaves the list VISIBLE at the end. onStop sets this field to null.
	 */
	Animation.AnimationListener showListListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			game.getSoundPlayer().play(7);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			wordStatList.setVisibility(View.VISIBLE);
		}
	};
	private Button hintButton;	
	TextView timeText;

	public FlowLayout wordsLayout;
    ListView wordStatList;
    TextView pointText;
    TextView lastValueText;
    ScrollView wordsScrollView;
    public TextView addedPointText;
    public RelativeLayout badgeParent;     
    PowerManager.WakeLock wakeLock;

    private Animation scaleAnimation;
	
	public WordCountAdapter adapter;

	private boolean paused;
	private boolean progressShowing;
	private LinearLayout emptyView;
	public MaxWidthSquareLinearLayout surfaceContainer;
	
	public Button mixButton;
	private int listWidth;
	
	/**
	 * Whether the word list is meant to be shown. It starts false, and only toggleWordList flips
	 * it.
	 */
	private boolean listVisible = false;
	    
	public MySurfaceView surfaceView;
	float scale = 0f;
	private IntentFilter connectivityFilter;
	private BroadcastReceiver connectivityReceiver;
	private Animation shrinkAnimation;	
	/**
	 * The session's API client, taken from the manager in onCreate and cleared in onDestroy.
	 */
	public GameApiClient session;
	GameApplication app;
	SessionManager game;
	/**
	 * The listener the manager had before this screen replaced it. onStop puts it back and then
	 * clears this field.
	 */
	SessionManager.GameListener listener;
	
	private final Handler handler = new Handler();
	/**
	 * Set by onConnected on the caller's thread. ConnectionTimeout reads it on the timeout thread
	 * to decide whether to close the screen.
	 */
	private boolean connected = false;
	
	ProgressDialog progressDialog;
	
	private FrameLayout dialogLayout;
	private TextView dialogText;

	private com.google.android.gms.analytics.Tracker tracker;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int screenLayout = getResources().getConfiguration().screenLayout;
		// Only small screens also drop the status bar; larger ones keep it and only dim the system
		// bars.
		if ( (screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Window window = getWindow(); 
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    setContentView(R.layout.main);
	    app = ((GameApplication)getApplicationContext());
	    dialogLayout = (FrameLayout) findViewById(R.id.dialog);
	    dialogText = (TextView) findViewById(R.id.dialog_text);
	    
	    Typeface typeFace = app.getSemiBoldFont();
	    dialogText.setTypeface(typeFace);
	    // Stays up until onConnected, dismissProgress or onPause closes it.
	    showProgress(getString(R.string.connectingToGamePleaseWait));
	    connectivityFilter = new IntentFilter();  
		connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);	    
		
		lastValueText = (TextView) findViewById(R.id.lastValue);
		badgeParent = (RelativeLayout) findViewById(R.id.badgeParent);
    	RelativeLayout hintParent = (RelativeLayout) findViewById(R.id.hintParent);
    	RelativeLayout mixParent = (RelativeLayout) findViewById(R.id.mixParent);
    	
    	mixButton = (Button)findViewById(R.id.mixButton); 
    	
    	Typeface typeFaceIcon = Typeface.createFromAsset(getAssets(),"fonts/FontAwesome.otf");   
    	mixButton.setTypeface(typeFaceIcon);     
    	// The text is a glyph code in the icon font loaded just above, so the button shows an icon
    	// rather than letters.
    	mixButton.setText("\uf01e");
       
    	surfaceContainer = (MaxWidthSquareLinearLayout) findViewById(R.id.surfaceViewContainer);
    	mixButton.setOnClickListener(new View.OnClickListener() {
      		@Override  
				public void onClick(View v) {
      				game.mixLetters();
      			}
      		});
       
    	hintButton = (Button)findViewById(R.id.hintButton);
    	hintButton.setTypeface(typeFaceIcon);     
    	hintButton.setText("\uf0eb");       
    	hintButton.setOnClickListener(new View.OnClickListener() {
      		@Override
      			public void onClick(View v) {
      				toggleWordList();
	 		}
       	});
	 
	
    	
	  	addedPointText = (TextView) findViewById(R.id.addedPointText);
	  	addedPointText.setTypeface(app.getSemiBoldFont());
        wordsLayout = (FlowLayout) findViewById(R.id.wordsLayout);
        wordsScrollView = (ScrollView) findViewById(R.id.wordsScrollView);
        wordStatList = (ListView) findViewById(R.id.wordStat);
        wordStatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listWidth = wordStatList.getWidth();

        pointText = (TextView) findViewById(R.id.point);
        pointText.setTypeface(app.getSemiBoldFont());
        timeText = (TextView) findViewById(R.id.time);
        
		surfaceView = (MySurfaceView) findViewById(R.id.mySurfaceView);
    
		game = app.getSessionManager();
		
		// Without a session manager the screen closes right away. The else block is then skipped,
		// so the listener, wake lock and tracker are never set up, and onStart finishes again for
		// the same reason.
		if (game == null) { 
			finish();
		} else {
		
			session = game.getApiClient();	
    
			
			scaleAnimation = AnimationUtils.loadAnimation(app, R.anim.scale_out_bigger_letter);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            
				@Override
	            public void onAnimationStart(Animation paramAnimation) {

	            }
            
	        	@Override
	        	public void onAnimationRepeat(Animation paramAnimation) {
            
	        	}
            
				@Override
				public void onAnimationEnd(Animation paramAnimation) {
	            
				}
	       
	        });
			
			shrinkAnimation = AnimationUtils.loadAnimation(app, R.anim.shrink_from_top);
			shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            
				@Override
	            public void onAnimationStart(Animation paramAnimation) {

	            }
            
	        	@Override
	        	public void onAnimationRepeat(Animation paramAnimation) {
            
	        	}
            
				@Override
				public void onAnimationEnd(Animation paramAnimation) {
	            
				}
	       
			});     

			connectivityReceiver = app.getNetworkMonitor();	
	        
			SessionManager.GameListener gameListener = new SessionManager.GameListener() {
				
				@Override
				public void onWaiting(final int count) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialogLayout.setVisibility(View.VISIBLE);
							
						}
					});
				}
				
				@Override
				public void onStatDetailsLoaded(ArrayList<StatsData> result) {
					
				}
				
				@Override
				public void onRoundStarted() { 
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
						  	dialogLayout.setVisibility(View.GONE);
						  	wordsLayout.removeAllViews();
						}
					});
				}
				
				@Override
				public void onWaitTime(int seconds) {
					
				}
				
				@Override
				public void onMessage(final String message) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
						}
					});
				}

				@Override
				public void onGameOver(final int totalUsers) {
					// Captured here because onStop sets game to null, and the waiting thread must
					// still reach the same lock afterwards.
					final SessionManager waited = game;
					new Thread(new Runnable() {
						@Override
						public void run() {
							
							// Waits, off the UI thread, until the result data is ready before
							// opening the result screen
							synchronized (waited.resultLock) {
								try {
									// wait() gives up the monitor until another thread notifies on
									// resultLock. An interrupt is only logged, and the result
									// screen is still opened afterwards.
									waited.resultLock.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A game left meanwhile opens no ranking.
										if (isFinishing())
											return;
										Intent myIntent = new Intent(getApplicationContext(), WordGameResult.class);
										myIntent.putExtra("totalUsers", totalUsers);
										startActivity(myIntent);
									}
								});
								// Wakes any other thread blocked on the same lock once the result
								// screen has been posted.
								waited.resultLock.notifyAll();
							}
							
						}
					}).start();
				}

				@Override
				public void onPointsChanged(final int point, final int addedPoint) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pointText.setText(point+"");
				  			if (adapter != null) {
				  				adapter.notifyDataSetChanged();
				  			}
							
						}
					});
					
				}

				@Override
				public void onTimeChanged(final int seconds) { 
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Negative times are shown as 0.
							int sec = seconds;
							if (sec < 0 ) sec = 0;
							updateTimer(sec);
						}
						
					});
				}

				@Override
				public void onWordCountsChanged(final ArrayList<WordCount> usedWords) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								adapter.reset(null);
							}
							adapter = null;
							try {
								adapter = new WordCountAdapter(WordGameMultiplayerActivity.this, R.layout.listitem, usedWords);
							} catch (NullPointerException e) {
								game.leaveGame();
								return;
							}
							setListAdapter(adapter);
						}

						private void setListAdapter(WordCountAdapter wordCountAdapter) {
							wordStatList.setAdapter(wordCountAdapter);
						}
					});
				}

				@Override
				public void onLoginResult(boolean result, String message) {
					
				}

				@Override
				public void onError(String reason) {
					
				}

				@Override
				public void onPairReceived(String key, String value) {
					
				}

				@Override
				public void onStatsListLoaded(ArrayList<ProfileItem> players) {
					
				}

				@Override
				public void onResultsReady(ArrayList<ProfileItem> players,
						ArrayList<ProfileItem> stats, int level, int progress) {
					
				}

				@Override
				public void onNickChangeFailed(final boolean isNetworkError, final String reason) {
					
				}

                @Override
                public void onNickChanged(boolean success, String serverMessage, String nick) {

                }

                @Override
                public void onShowMyResults() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent myIntent = new Intent(getApplicationContext(), MyResults.class);
                            startActivity(myIntent);
                        }
                    });
                }

				@Override
				public void onConnected() {
					// Set even while paused or finishing, so the pending timeout will not close
					// the screen; the dialog itself is only touched while the screen is in front.
					connected = true;
					if (!isFinishing() && !paused) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressShowing) {
									if (progressDialog != null && progressDialog.isShowing())
										progressDialog.dismiss();
									progressShowing = false;
							    } 
								
							}
						});
					}
					
				}
			};
	
			// Saved before the swap, so onStop can restore whatever listener was active before
			// this screen.
			listener = game.getListener();
			game.gameScreenActive = true;
			
			game.setListener(gameListener); 
			game.setGameActivity(this);
			String appTag = getString(R.string.appTag);
	        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        // Keeps the screen on, dimmed, until the screen stops. It is acquired only when game
	        // exists; onStop (or else onDestroy) releases it.
	        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, appTag);
	        wakeLock.acquire();
	        game.running = true;
	 
	        emptyView = (LinearLayout) findViewById(R.id.emptyView);
	        tracker = app.getTracker();
    		tracker.setScreenName("Screen~GamePlay");
    		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		}
	}

	/**
	 * Flips the flag first, so the branch below handles the new state. The list shows as it starts
	 * to slide in, and hides when the 300 ms slide out ends, through the listener.
	 */
	public void toggleWordList() {

		listVisible = !listVisible;

		float scale = getResources().getDisplayMetrics().density;		
				
		TranslateAnimation animate;
		
		if (listVisible) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthDp = (int)Math.ceil(metrics.widthPixels /(metrics.densityDpi / 160.0));

            ViewGroup.LayoutParams layoutParams = wordStatList.getLayoutParams();
            // Example: a 1080 px wide screen at 480 dpi gives 1080 / 3 = 360 dp; 360 / 4 = 90 dp,
            // times density 3 gives 270 px, a quarter of the width. The division by 4 is on
            // integers, so any remainder is dropped.
            layoutParams.width = (int) ((widthDp/4 ) * scale);
            wordStatList.setLayoutParams(layoutParams);
            wordStatList.requestLayout();
            // A GONE view draws nothing, so its slide would never run: it shows first.
            wordStatList.setVisibility(View.VISIBLE);

			// Starts one full list height above its place and slides down to 0; the hide branch
			// runs the same path in reverse.
			animate = new TranslateAnimation(0, 0, -wordStatList.getHeight(), 0);
			animate.setAnimationListener(showListListener);
		}
		else {
			animate = new TranslateAnimation(0, 0, 0, -wordStatList.getHeight());
			animate.setAnimationListener(hideListListener); 
		}

		animate.setDuration(300);
    	animate.setInterpolator(new AccelerateInterpolator(1));
    	
    	wordStatList.startAnimation(animate);

	}
	
	/**
	 * A dialog that is already showing is closed first, so only the newest one stays on screen.
	 * While the activity is finishing no new dialog is made, but progressShowing stays true if it
	 * already was.
	 */
	public void showProgress(String msg) {
		if (progressShowing) {
	        if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			progressShowing = true;
	    } 
		
		if (!isFinishing()) {
		    progressDialog = new ProgressDialog(this);
		    progressDialog.setTitle("");
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
			progressShowing = true;
		}
	}
	/**
	 * Thread and handler for the connection timeout. timeoutHandler starts on the UI thread and is
	 * replaced by startHandlerThread.
	 */
	private HandlerThread handlerThread = null;
	Handler timeoutHandler = new Handler();
	private ConnectionTimeout timeoutTask;
	
	// Closes the screen when no connection was made in time
	class ConnectionTimeout implements Runnable {
		@Override
		public void run() {
			// Closes the screen only if it is still open and onConnected has not run by the time
			// the delay ends.
			if (!isFinishing() && !connected) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
			    		finish();
				        Toast.makeText(WordGameMultiplayerActivity.this, getString(R.string.connectionCouldntEstablished), Toast.LENGTH_LONG).show();
					}
				});
				
			}
		}
	} 

	public boolean hasStarted = false;
	
	/**
	 * Each call makes a fresh looper thread and points timeoutHandler at it. The old thread is not
	 * stopped here; restartTimeout does that.
	 */
	public void startHandlerThread() {
		handlerThread = new HandlerThread("HandlerThread");
		handlerThread.start();
		timeoutHandler = new Handler(handlerThread.getLooper());
	}

	/**
	 * Quitting the old looper drops its queued messages, so a timeout armed by an earlier onStart
	 * never fires. Every call therefore leaves exactly one 20 second timeout pending.
	 */
	public void restartTimeout() {
		
		if (handlerThread != null && handlerThread.isAlive()) {
			handlerThread.quit();
			handlerThread = null;
		} 
		startHandlerThread();
		timeoutTask = new ConnectionTimeout();
		// 20000 ms, so with no connection after 20 s the screen closes and shows a toast.
		timeoutHandler.postDelayed(timeoutTask, 20000L);
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (adapter != null) {
        	adapter.reset(null);
        	adapter.clear();
			adapter = null;
    	}
       	if (wakeLock != null && wakeLock.isHeld()) {
       		wakeLock.release();
       	}
       	if (handlerThread != null) {
       		handlerThread.quit();
       	}
       	
       	session = null;
       	
    }

    /**
     * Example: 75 s gives minutes 1 and sec 15, shown as "1:15". 9 s gives minutes 0 and shows 9
     * with the seconds suffix, and also plays the scale animation; 0 s shows no animation.
     */
    private void updateTimer(final int seconds) {
		
		int minutes = (int) Math.floor(seconds / 60);
    	int sec = seconds % 60;
    	
    	if (minutes == 0 && sec < 10 && sec > 0) {
    		timeText.startAnimation(scaleAnimation);
    	}
    	
    	if (minutes >= 1) {
    		timeText.setText(minutes +":"+sec);
    	} else {
    		timeText.setText(sec+ getString(R.string.sec));
    	}
    	
		
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		// Game is null either when the app had no manager or after an onStop, so a restarted
		// screen closes instead of reconnecting.
		if (game == null) { 
			finish();
		} else {	
			game.gameScreenActive = true;
			// Unregistering first keeps the receiver from being registered twice; the exception
			// thrown when it was not registered is ignored.
			try {unregisterReceiver(connectivityReceiver);} catch (IllegalArgumentException e) {}
			registerReceiver(connectivityReceiver, connectivityFilter); 
			
		 	(new Thread(new Runnable() {   

				@Override
				public void run() {

		 			restartTimeout();
					game.connect();
							
				}
		 	})).start();
		}
	}
    
    @Override 
    protected void onResume() {
		super.onResume(); 
		paused = false;
        new AdListener() {

                    	@Override
                    	public void onAdLoaded() {
                    		super.onAdLoaded();
                    		game.notifyAdLoaded();
                    		}
        };
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Same pixels-to-dp conversion as in toggleWordList, using height. The ad only goes into
        // emptyView on screens at least 500 dp tall when the manager allows ads.
        int heightDp = (int)Math.ceil(metrics.heightPixels /(metrics.densityDpi / 160.0));

        if (game.shouldShowAds() && heightDp >= 500) {
        	AppUtils.setupAd(game, this, R.id.emptyView, false);
        	emptyView.setVisibility(View.VISIBLE);
        }
        
        
    }
    
    // Back key shows the exit confirmation
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean flag = false;
       switch (keyCode) {

       case KeyEvent.KEYCODE_BACK:
          this.onBackPressed(); 
    	  flag = true;
           break;

       default:
           break;
       }

       // Only the back key is consumed; every other key goes to the default handling.
       return flag ? true : super.onKeyDown(keyCode, event);
     }    
    
    @Override
	public void onBackPressed() {		
		confirmExit();
	}
	private void confirmExit() {
		// No dialog is shown once the activity is finishing. "Yes" leaves the game and closes the
		// screen; "no" only closes the dialog.
		if (this != null && !isFinishing()) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
					.setIconAttribute( android.R.attr.alertDialogIcon )
			        .setTitle(getString(R.string.closeGame))
			        .setMessage(getString(R.string.wantToCloseGame))
			        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			        {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							game.leaveGame();
							finish();
						}
					})    
			        .setNegativeButton(getString(R.string.no), null)
			        .show(); 
		}

	}

	@Override
	protected void onPause() 	{
		super.onPause();
		// Read by onConnected, which leaves the dialog alone while paused. Any open progress
		// dialog is closed here.
		paused = true;
		
		if (progressShowing) {
	        if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			progressShowing = false;
	    } 
		
		
	}    
	
	@Override
	protected void onStop() 	{

		super.onStop();	
		// Puts back the listener saved in onCreate. Game is then cleared, so a restart that
		// reaches onStart with game null finishes the screen instead of reconnecting, and its
		// stop has nothing left to put back.
		if (game == null)
			return;
		game.setListener(listener);
		listener = null;
		game.setStopped(true); 

		// A generic Exception is caught, so a receiver that is already unregistered does not stop
		// the rest of onStop.
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {}
		// The screen is never played again once stopped, so it keeps the screen on no longer.
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		
		game = null;
		showListListener = null;
		hideListListener = null;
	} 
	
	/**
	 * Can be called from any thread. It brings the overlay up if it is hidden and replaces its
	 * text.
	 */
	public void showMessage(final String text) {
		runOnUiThread(new Runnable() {
	        @Override
			public void run() {
	        	if (dialogLayout.getVisibility() != View.VISIBLE)
	        		dialogLayout.setVisibility(View.VISIBLE);
	        
	        	dialogText.setText(text);
	        	
			}
		});
		
	}
	/**
	 * gameStatus is not used. It hides the overlay and opens GameDialog on the UI thread.
	 */
	public void openGameDialog(final String gameStatus) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogLayout.setVisibility(View.GONE);
				Intent myIntent = new Intent(getApplicationContext(), GameDialog.class);
				startActivity(myIntent);
				
			}
		});
	}

	/**
	 * Can be called from any thread. It clears progressShowing even when no dialog is showing.
	 */
	public void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressShowing = false;
			}
		});
	}
	@Override
	protected void attachBaseContext(Context newBase) {
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
