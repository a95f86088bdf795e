/*
 * Runs the main radio screen. It shows the stations passed in the launching intent as both a list
 * and a pager, and filters them by drawer category, favourites or search text. It plays or stops a
 * station by sending intents to AudioPlayerService, and binds to that service while resumed so the
 * service's state callback drives the play, pause and buffering controls. The list, the pager and
 * the previous/next buttons share filteredRadioList, filteredRadioSize and tempPosition, and every
 * rebuild of the filtered list resets tempPosition to -1. It can also save the playing stream to a
 * file on a background thread, run a sleep timer that ends the task, and stop playback and
 * recording when a phone call rings or is answered.
 */
package com.valdafen.radio.islam;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdafen.radio.islam.adapter.ListAdapter;
import com.valdafen.radio.islam.adapter.RadioFragmentAdapter;
import com.valdafen.radio.islam.adapter.RecyclerTouchListener;
import com.valdafen.radio.islam.pojo.Categories;
import com.valdafen.radio.islam.pojo.Radio;
import com.valdafen.radio.islam.utils.DividerItemDecoration;
import com.valdafen.radio.islam.utils.EqualizerView;
import com.valdafen.radio.islam.utils.Utilities;

import hiennguyen.me.circleseekbar.CircleSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This is the main Activity of the App.
 * From here the user can open
 * SettingsActivity
 * SavedProgramActivity
 * IntroActivity
 * <p>
 * - this activity is main UI of this  App
 * - this activity act as a controller for Player Service
 */


public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
        , SearchView.OnQueryTextListener, ServiceConnection, AudioPlayerService.CallBack {

    /**
     * Key in this activity's private preferences that records whether the intro screen has already
     * been shown.
     */
    private static final String PREF_FIRST_LAUNCH_HELP = "helpDisplay";
    /**
     * isPlaying is set true by playStation and false by stopPlayer. onBackPressed reads it to
     * choose between sending the app home and killing the process. onCreate sets running to true.
     */
    public static boolean running, isPlaying;
    AudioManager audioManager;
    TextView cMeter;
    CountDownTimer countDownTimer;
    TextView currentStation;
    Menu dMenu;
    ImageButton ibExit;
    ImageButton ibNext;
    ImageButton ibPause;
    ImageButton ibPlay;
    ImageButton ibPrevious;
    ImageButton ibRecord;
    ListAdapter mAdapter;
    Chronometer mChronometer;
    NavigationView navigationView;
    RadioFragmentAdapter pagerAdapter;
    EqualizerView playingEqualizer;
    ProgressBar progressPlay;
    MenuItem radioListItem;
    SeekBar radioProgressBar;
    RelativeLayout rlRecordedRadio;
    SearchView search;
    MenuItem searchMenuItem;
    LinearLayout timerLayout;
    CircleSeekBar timerSetter;
    TextView tvCurrentDuration;
    TextView tvNoItem;
    TextView tvRec;
    TextView tvTotalDuration;
    Utilities utilities;
    SeekBar volumeController;
    AudioPlayerService audioPlayerService = null;
    /**
     * Index into filteredRadioList of the selected station, or -1 for none. Each list rebuild
     * resets it to -1, and the play button turns -1 into 0.
     */
    int tempPosition = -1;
    /**
     * Item id of the checked drawer entry, kept so the previous checkmark can be cleared. Id 0 is
     * the fixed "all" entry.
     */
    int oldItem = -1;
    /**
     * Number of stations received in the intent; it only decides whether the empty message shows
     * at start.
     */
    int totalRadio = 0;
    /**
     * Size of filteredRadioList, kept in step wherever the filtered list is rebuilt; it bounds the
     * next button and the arrow icons.
     */
    int filteredRadioSize = 0;
    int processId = android.os.Process.myPid();
    String searchText = "";
    /**
     * URL of the station now playing, or empty when stopped. The record button reads it when
     * recording starts.
     */
    String currentRadioUrl = "";
    Context context = this;
    /**
     * The station last marked as playing, so its flag can be cleared before another is marked. It
     * starts as a blank Radio, so the first clear changes nothing visible.
     */
    Radio previousStation = new Radio();
    private boolean helpDisplayed = false;
    /**
     * Volatile because the recording thread reads it in its copy loop while the UI thread sets it.
     */
    private volatile boolean isInterrupted;
    private boolean isRecording = false;
    /**
     * True while a sleep countdown is running, so that starting a new one cancels the old one
     * first.
     */
    private boolean isRunning = false;
    private PhoneStateListener phoneStateListener;
    private RecyclerView rvStationList;
    private ViewPager viewPager;
    /**
     * radioList holds every station from the intent. filteredRadioList is what the list and pager
     * show; under the "all" filter it is the same object as radioList.
     */
    private ArrayList<Radio> radioList = new ArrayList<>();
    private ArrayList<Radio> filteredRadioList = new ArrayList<>();

    /**
     * Reads the dial in minutes, clamps it to 15..240, replaces any running countdown and ends the
     * task when time runs out. For example, a dial value of 90 gives 90*1000*60 = 5,400,000 ms,
     * ticking once a second. Even at 240 minutes, 14,400,000 fits in an int.
     */
    public void startTimer(View v) {
        int progress = timerSetter.getProgressDisplay();
        if (progress < 15) {
            progress = 15;
        }
        if (progress > 240) {
            progress = 240;
        }

        cMeter.setVisibility(View.VISIBLE);

        // Cancel the earlier countdown so only one timer can finish the task.
        if (isRunning) {
            countDownTimer.cancel();
        }

        isRunning = true;
        countDownTimer = new CountDownTimer(progress * 1000 * 60, 1000) {

            public void onTick(long millisUntilFinished) {

                DecimalFormat f = new DecimalFormat("00");
                // Splits the remaining milliseconds into hours, minutes and seconds. For example,
                // 5,399,000 ms gives 1 hour, 89 % 60 = 29 minutes and 5399 % 60 = 59 seconds,
                // shown as "Timer 01:29:59".
                long hr = (millisUntilFinished / (1000 * 60 * 60)) % 24;
                long min = (millisUntilFinished / (1000 * 60)) % 60;
                long sec = (millisUntilFinished / 1000) % 60;

                cMeter.setText("Timer " + f.format(hr) + ":" + f.format(min) + ":" + f.format(sec));
            }

            public void onFinish() {
                // Finishes the activity and removes its task; onDestroy then sends the stop intent
                // to the service.
                finishAndRemoveTask();
            }

        }.start();

        timerLayout.setVisibility(View.GONE);


    }

    /**
     * Resets the dial to 30 minutes and cancels the countdown only if one was ever created, so it
     * is harmless before any timer has started.
     */
    public void cancelTimer(View v) {
        isRunning = false;
        timerSetter.setProgressDisplay(30);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        cMeter.setVisibility(View.GONE);
        timerLayout.setVisibility(View.GONE);
    }

    public void hideTimer(View view) {
        timerLayout.setVisibility(View.GONE);
    }

    public void showTimer(View view) {
        timerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters here. setDrawer starts the category load from the database, the help check may
     * open the intro, and updateRadioListAdapter must run before any playback because stopPlayer
     * and playStation use the adapters it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setDrawer(toolbar);
        showHelpForFirstLaunch();

        timerLayout = findViewById(R.id.timerLayout);
        timerSetter = findViewById(R.id.circular);
        cMeter = findViewById(R.id.cMeter);

        // The station list comes from the launching intent. If it is absent, the list is empty
        // and totalRadio stays 0, which shows the empty message.
        radioList = getIntent().getParcelableArrayListExtra("radio_array");
        if (radioList != null) {
            totalRadio = radioList.size();
        } else {
            radioList = new ArrayList<>();
        }

        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        utilities = new Utilities(this);
        running = true;
        currentStation = findViewById(R.id.currentStation);
        playingEqualizer = findViewById(R.id.equalizer_view);
        tvNoItem = findViewById(R.id.tvNoItem);

        rvStationList = findViewById(R.id.rvStationList);

        // A tap stops the current playback, moves the pager to the same index and plays the tapped
        // station 100 ms later. The station comes from filteredRadioList, so the position always
        // refers to the current filter or search.
        rvStationList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), rvStationList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                stopPlayer();
                final Radio radio = filteredRadioList.get(position);
                tempPosition = position;

                // The play request is posted on a Handler 100 ms after the stop request, instead
                // of being sent in the same step.
                new Handler().postDelayed(() -> playStation(radio, position), 100);
                setCurrentItem(position, true);

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int currentPage) {
                tempPosition = currentPage;
                if (currentPage > 0) {
                    ibPrevious.setImageResource(R.drawable.ic_skip_previous);
                } else {
                    ibPrevious.setImageResource(R.drawable.ic_skip_previous_inactive);
                }

                if ((currentPage + 1) == filteredRadioSize) {
                    ibNext.setImageResource(R.drawable.ic_skip_next_inactive);
                } else {
                    ibNext.setImageResource(R.drawable.ic_skip_next);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        if (totalRadio < 1) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
        }

        tvCurrentDuration = findViewById(R.id.tvCurrentDuration);
        tvTotalDuration = findViewById(R.id.tvTotalDuration);
        radioProgressBar = findViewById(R.id.songProgressBar);
        radioProgressBar.setMax(99);
        volumeController = findViewById(R.id.volumeController);

        // The volume bar maps one to one onto the music stream's index range, from 0 to the stream
        // maximum. Any failure while setting it up is shown as a toast.
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            volumeController.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeController.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int volumeNo, boolean b) {
                    // Flags of 0 change the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeNo, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }

        rlRecordedRadio = findViewById(R.id.rlRecordedRadio);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        progressPlay = findViewById(R.id.progressBar);
        ibPlay = findViewById(R.id.ibPlay);
        // With nothing selected, play starts at the first station (-1 becomes 0), moves the pager
        // there and plays only if the filtered list is not empty.
        ibPlay.setOnClickListener(v -> {
            if (tempPosition == -1) {
                tempPosition++;
            }
            setCurrentItem(tempPosition, true);
            if (filteredRadioList.size() > 0) {
                playStation(filteredRadioList.get(tempPosition), tempPosition);
            }
        });

        ibNext = findViewById(R.id.ibNext);
        // Advances only while tempPosition + 1 is a valid index. With 5 stations it moves from 3
        // to 4, but at 4 it only greys out the icon. It stops first and plays the new station 100
        // ms later.
        ibNext.setOnClickListener(v -> {
            if (filteredRadioSize - 1 >= (tempPosition + 1)) {
                stopPlayer();
                setCurrentItem(++tempPosition, true);
                new Handler().postDelayed(() -> playStation(filteredRadioList.get(tempPosition), tempPosition), 100);
            } else {
                ibNext.setImageResource(R.drawable.ic_skip_next_inactive);
            }
        });

        ibPrevious = findViewById(R.id.ibPrevious);
        // Mirrors the next button, with 0 as the lowest index.
        ibPrevious.setOnClickListener(v -> {
            if (tempPosition - 1 >= 0) {
                stopPlayer();
                setCurrentItem(--tempPosition, true);
                new Handler().postDelayed(() -> playStation(filteredRadioList.get(tempPosition), tempPosition), 100);
            } else {
                ibPrevious.setImageResource(R.drawable.ic_skip_previous_inactive);
            }
        });

        ibPause = findViewById(R.id.ibPause);
        // Stops the service and puts the controls back in their idle state, the same state the
        // service callback's default branch sets.
        ibPause.setOnClickListener(v -> {
            stopPlayer();
            ibPlay.setEnabled(true);
            ibPause.setEnabled(false);
            ibPlay.setVisibility(View.VISIBLE);
            ibPause.setVisibility(View.INVISIBLE);
            progressPlay.setVisibility(View.GONE);
            playingEqualizer.stopBars();
            playingEqualizer.setVisibility(View.INVISIBLE);
            currentStation.setVisibility(View.INVISIBLE);
        });

        ibExit = findViewById(R.id.ibExit);
        // Stops playback and kills this app's own process at once, without finishing the activity.
        ibExit.setOnClickListener(v -> {
            stopPlayer();
            Process.killProcess(processId);
        });
        // Starts with every station shown. This creates mAdapter and pagerAdapter, which every
        // later stopPlayer and playStation call needs.
        updateRadioListAdapter("all");
        // Asks Utilities for a folder named after the app. downloadAudioIncrement also creates
        // that folder under external storage if it is missing.
        Utilities.createDirIfNotExists(getResources().getString(R.string.app_name));
        tvRec = findViewById(R.id.tvRec);
        mChronometer = findViewById(R.id.chrTimer);
        mChronometer.setFormat("Rec %s");
        ibRecord = findViewById(R.id.ibRecord);
        // The first press starts saving currentRadioUrl on a background thread and starts the
        // chronometer; the next press calls stopRecording. When nothing is playing the URL is
        // empty, so new URL fails with a MalformedURLException (an IOException) on the thread,
        // which then calls stopRecording on the UI thread.
        ibRecord.setOnClickListener(v -> {
            if (!isRecording) {

                isRecording = true;
                ibRecord.setImageResource(R.drawable.ic_stop_record);

                //START RECORDING
                isInterrupted = false;
                try {
                    startStreaming(currentRadioUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Setting the base to the current elapsed time makes the chronometer count from
                // zero.
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.setFormat("Rec %s");
                mChronometer.start();
                mChronometer.setVisibility(View.VISIBLE);
                tvRec.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "Start recording…", Toast.LENGTH_SHORT).show();

            } else {
                stopRecording();

            }

        });

        AdView adView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The launching intent may carry a "position" index into radioList, and a value of 0 or
        // more starts that station at once. playStation indexes filteredRadioList, which at this
        // point is the same object as radioList because the "all" filter was just applied.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("position")) {
                int position = getIntent().getExtras().getInt("position");
                if (position > -1) {
                    tempPosition = position;
                    playStation(radioList.get(position), position);
                    viewPager.setCurrentItem(position);
                }

            }

        }

    }

    /**
     * Resets the icon, sets the interrupt flag so the copy loop ends after its current read, and
     * hides the chronometer. It is called from the record button, after a download failure and
     * when a call comes in.
     */
    private void stopRecording() {
        isRecording = false;
        ibRecord.setImageResource(R.drawable.download);
        //STOP RECORDING
        try {
            interrupt();
            mChronometer.stop();
            mChronometer.setVisibility(View.INVISIBLE);
            tvRec.setVisibility(View.INVISIBLE);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the download on a new thread so network and file work stay off the UI thread. An
     * IOException is logged and the recording controls are reset on the UI thread.
     */
    public void startStreaming(final String url) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadAudioIncrement(url);

                } catch (IOException e) {
                    Log.e(getClass().getName(), "Unable to initialize the MediaPlayer for fileUrl", e);
                    runOnUiThread(MainActivity.this::stopRecording);
                }
            }
        }).start();
    }

    /**
     * Saves the stream at the given url to an mp3 file in the app folder
     * until the recording is interrupted
     */
    public void downloadAudioIncrement(String mediaUrl) throws IOException {
        URLConnection cn = new URL(mediaUrl).openConnection();
        cn.connect();
        InputStream stream = cn.getInputStream();
        if (stream == null) {
            Log.e(getClass().getName(), "Unable to create InputStream for mediaUrl");
        }

        // Files go into a folder named after the app under external storage. Each name is the
        // prefix resource, a 14-digit local timestamp and ".mp3", so recordings started in
        // different seconds do not overwrite each other.
        File dirFile = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        File mFile = new File(dirFile, getResources().getString(R.string.file_prefix) + sdf.format(new Date()) + ".mp3");
        FileOutputStream out = new FileOutputStream(mFile);
        // Copies in 16 KB chunks. The interrupt flag is checked only after each write, so a stop
        // takes effect once the blocking read returns. A read of 0 or less (end of stream) also
        // ends the loop, and both streams are closed in finally even when an exception is thrown.
        byte[] buf = new byte[16384];
        try {
            do {
                int numread = stream.read(buf);
                if (numread <= 0) {
                    break;
                }
                out.write(buf, 0, numread);
            } while (validateNotInterrupted());
        } finally {
            stream.close();
            out.close();
        }


    }

    /**
     * Loop condition for the copy: true until interrupt sets the flag.
     */
    private boolean validateNotInterrupted() {
        return !isInterrupted;
    }

    /**
     * Sets the flag that the copy loop checks after each chunk.
     */
    public void interrupt() {
        isInterrupted = true;
        validateNotInterrupted();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Opens the intro only when the preference is missing or false, and writes true before opening
     * it, so the intro appears once until the preferences are cleared. The helpDisplayed field
     * stops repeat checks within the same instance.
     */
    private void showHelpForFirstLaunch() {
        if (helpDisplayed) return;

        helpDisplayed = getPreferenceValue(PREF_FIRST_LAUNCH_HELP, false);
        if (!helpDisplayed) {
            savePreference(PREF_FIRST_LAUNCH_HELP, true);
            showHelp();
        }
    }

    /**
     * Reads from preferences private to this activity, with the given default when the key is
     * missing.
     */
    private boolean getPreferenceValue(String preferenceKey, boolean defaultValue) {
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        return sharedPref.getBoolean(preferenceKey, defaultValue);
    }

    /**
     * apply writes in the background, so the call returns before the value is on disk.
     */
    private void savePreference(String preferenceKey, boolean value) {
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(preferenceKey, value);
        editor.apply();
    }

    private void showHelp() {
        startActivity(new Intent(this, IntroActivity.class));
    }

    /**
     * Clears the URL so a later recording does not reuse the old stream, clears the playing mark
     * on the last station and refreshes both adapters, then sends the stop intent. The play and
     * pause buttons are left for the caller or the service callback to update.
     */
    private void stopPlayer() {
        currentRadioUrl = "";
        previousStation.setPlaying(0);
        mAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        isPlaying = false;
        Intent playIntent = new Intent(MainActivity.this, AudioPlayerService.class);
        playIntent.putExtra("stop", true);
        startService(playIntent);
    }

    /**
     * Position must be a valid index into filteredRadioList, or get throws. In order, it clears
     * the old mark, sets the arrow icons, marks the new station, swaps play for pause, stops any
     * station still playing, starts the service in the foreground with this station and the full
     * list, and registers a call listener.
     */
    private void playStation(Radio radio, int position) {

        previousStation.setPlaying(0);

        mAdapter.notifyDataSetChanged();

        pagerAdapter.notifyDataSetChanged();

        if (position > 0) {
            ibPrevious.setImageResource(R.drawable.ic_skip_previous);
        } else {
            ibPrevious.setImageResource(R.drawable.ic_skip_previous_inactive);
        }
        // With 5 stations, position 0 greys out previous, and position 4 greys out next because 4
        // is not below 5 - 1.
        if (position < (filteredRadioSize - 1)) {
            ibNext.setImageResource(R.drawable.ic_skip_next);
        } else {
            ibNext.setImageResource(R.drawable.ic_skip_next_inactive);
        }

        // For the usual callers, radio is this same list element, so previousStation (set below)
        // later clears this exact mark.
        filteredRadioList.get(position).setPlaying(1);
        rvStationList.smoothScrollToPosition(position);
        ibPlay.setEnabled(false);
        ibPause.setEnabled(true);
        ibPlay.setVisibility(View.INVISIBLE);
        ibPause.setVisibility(View.VISIBLE);

        // isPlaying is still true when a station was started and not stopped, so the service gets
        // a stop before the new play request.
        if (isPlaying) {
            Intent stopIntent = new Intent(MainActivity.this, AudioPlayerService.class);
            stopIntent.putExtra("stop", true);
            startService(stopIntent);
        }

        progressPlay.setVisibility(View.VISIBLE);
        previousStation = radio;
        currentRadioUrl = radio.getUrl();

        playingEqualizer.setVisibility(View.VISIBLE);
        playingEqualizer.animateBars();
        currentStation.setText(radio.getName());
        currentStation.setVisibility(View.VISIBLE);

        isPlaying = true;

        if (audioPlayerService != null) {
            // Set the callback on the current active service.
            audioPlayerService.setCallBack(this);

        }

        Intent playIntent = new Intent(MainActivity.this, AudioPlayerService.class);
        playIntent.putExtra("radio", radio);
        // The service receives the whole station list, not the filtered one.
        playIntent.putParcelableArrayListExtra("radio_array", radioList);

        // ExoPlayer's helper calls startForegroundService on Android 8.0 and later, and
        // startService on earlier versions.
        Util.startForegroundService(MainActivity.this, playIntent);

        // A call that is ringing or answered stops both playback and any recording in progress.
        // The listener of an earlier station is dropped first.
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Ringing and off-hook are handled the same way. The idle state does nothing, so playback
        // does not resume after the call.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    stopPlayer();
                    stopRecording();
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    stopPlayer();
                    stopRecording();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * Builds the drawer: a fixed "all" entry with id 0, then one entry per child of the database's
     * "categories" node with ids from 1, then favourites with order 99. Each click rebuilds the
     * list and moves the checkmark using oldItem. The navigation listener is set only after the
     * first data arrives or the load fails.
     */
    private void setDrawer(Toolbar toolbar) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        dMenu = navigationView.getMenu();
        // getIdentifier finds a drawable by name at runtime and returns 0 when no drawable has
        // that name.
        dMenu.add(R.id.main_menu, 0, 0, getString(R.string.all))
                .setIcon(getResources().getIdentifier("ic_menu_islamic", "drawable", getPackageName()))
                .setOnMenuItemClickListener(item -> {
                    rlRecordedRadio.setVisibility(View.GONE);
                    updateRadioListAdapter("all");
                    if (oldItem > -1) {
                        navigationView.getMenu().findItem(oldItem).setChecked(false);
                    }
                    oldItem = item.getItemId();
                    navigationView.getMenu().findItem(oldItem).setChecked(true);
                    // Returning false lets the menu's normal handling go on, so once the selection
                    // listener is set it also runs and closes the drawer.
                    return false;
                });
        navigationView.getMenu().getItem(0).setChecked(true);
        oldItem = 0;

        FirebaseApp.initializeApp(this);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = database.getReference("categories");


        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A later change of the data replaces the entries that an earlier one added.
                for (int i = 1; dMenu.findItem(i) != null; i++) {
                    dMenu.removeItem(i);
                }
                // Category ids start at 1 and favourites takes the next id. For example, 3
                // categories get ids 1..3 and favourites gets 4. Because the ids are contiguous,
                // the removal loop above also removes the favourites entry on the next update.
                int id = 1;
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    // Firebase maps each child onto Categories. Its sort field orders the entry
                    // and its icon field names the drawable.
                    final Categories value = d.getValue(Categories.class);


                    dMenu.add(R.id.main_menu, id++, value.getSort(), value.getName())
                            .setIcon(getResources().getIdentifier(value.getIcon(), "drawable", getPackageName()))
                            .setOnMenuItemClickListener(item -> {
                                rlRecordedRadio.setVisibility(View.GONE);
                                // Category matching in updateRadioListAdapter is a substring test
                                // on the station's category string.
                                updateRadioListAdapter(value.getCategory());
                                if (oldItem > -1) {
                                    navigationView.getMenu().findItem(oldItem).setChecked(false);
                                }
                                oldItem = item.getItemId();
                                navigationView.getMenu().findItem(oldItem).setChecked(true);
                                return false;
                            });


                }
                dMenu.add(R.id.main_menu, id, 99, MainActivity.this.getString(R.string.favourite_radio))
                        .setIcon(MainActivity.this.getResources().getIdentifier("ic_star", "drawable", MainActivity.this.getPackageName()))
                        .setOnMenuItemClickListener(item -> {
                            updateRadioListAdapter("favourite");
                            if (oldItem > -1) {
                                navigationView.getMenu().findItem(oldItem).setChecked(false);
                            }
                            oldItem = item.getItemId();
                            navigationView.getMenu().findItem(item.getItemId()).setChecked(true);

                            return false;
                        });


                navigationView.setNavigationItemSelectedListener(MainActivity.this);


            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.try_later), Toast.LENGTH_SHORT).show();
                navigationView.setNavigationItemSelectedListener(MainActivity.this);
            }
        });


    }

    /**
     * "all" uses radioList itself, "favourite" keeps stations whose fav is 1, and any other filter
     * keeps stations whose category string contains the filter; for example, "news" matches
     * "news,talk". New list and pager adapters are then built over the result.
     */
    private void updateRadioListAdapter(String filter) {

        filteredRadioList = new ArrayList<>();
        if (filter.equals("all")) {
            filteredRadioList = radioList;
        } else if (filter.equals("favourite")) {
            for (Radio item : radioList) {
                if (item.getFav() == 1) {
                    filteredRadioList.add(item);
                }
            }
        } else {
            for (Radio item : radioList) {
                if (item.getCategory().contains(filter)) {
                    filteredRadioList.add(item);
                }
            }
        }

        if (filteredRadioList != null) {
            filteredRadioSize = filteredRadioList.size();
        }

        mAdapter = new ListAdapter(this, filteredRadioList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvStationList.setLayoutManager(mLayoutManager);
        rvStationList.setItemAnimator(new DefaultItemAnimator());
        // The divider is added only once, although the adapter and layout manager are replaced on
        // every call.
        if (rvStationList.getItemDecorationCount() == 0) {
            rvStationList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }
        rvStationList.setAdapter(mAdapter);
        pagerAdapter = new RadioFragmentAdapter(getSupportFragmentManager(), filteredRadioSize, filteredRadioList, filter);
        viewPager.setAdapter(pagerAdapter);
        if (filteredRadioSize < 1) {
            tvNoItem.setVisibility(View.VISIBLE);
            ibNext.setImageResource(R.drawable.ic_skip_next_inactive);
        } else {
            tvNoItem.setVisibility(View.GONE);
            ibNext.setImageResource(R.drawable.ic_skip_next);
        }

        // Keeps the current view mode: if the list is hidden the pager is shown, otherwise the
        // list is shown and the pager made invisible.
        if (rvStationList.getVisibility() == View.GONE) {
            rvStationList.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            rvStationList.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
        }

        // The old index pointed into the previous list, so the selection is cleared.
        tempPosition = -1;

    }

    /**
     * Back is handled in this order: close the open drawer, clear an active search, switch from
     * list to pager, send the app home while playing so the service keeps running, otherwise kill
     * the process. Any exception also kills the process.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        try {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else if (!searchText.equals("")) {
                searchRadio("");
            } else if (rvStationList.getVisibility() == View.VISIBLE) {
                rvStationList.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            } else if (isPlaying) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Process.killProcess(processId);
            }
        }catch (Exception e){
            Process.killProcess(processId);
        }

    }

    /**
     * The search view reports to this activity, so each keystroke refilters the stations.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        radioListItem = menu.findItem(R.id.action_show_list);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        search = (SearchView) searchMenuItem.getActionView();
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setOnQueryTextListener(this);

        return true;
    }

    /**
     * Does a case-insensitive substring match on names over the full radioList, ignoring the
     * drawer category. For example, "quran" matches "Radio Quran FM", and empty text matches every
     * station. The pager adapter is rebuilt only for empty text; the list view is always shown.
     */
    private void searchRadio(String searchText) {

        this.searchText = searchText;
        filteredRadioList = new ArrayList<>();
        for (Radio item : radioList) {
            if (item.getName().toLowerCase().contains(searchText.toLowerCase())) {
                filteredRadioList.add(item);
            }
        }
        filteredRadioSize = filteredRadioList.size();

        mAdapter = new ListAdapter(this, filteredRadioList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvStationList.setLayoutManager(mLayoutManager);
        rvStationList.setItemAnimator(new DefaultItemAnimator());
        if (rvStationList.getItemDecorationCount() == 0) {
            rvStationList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }
        rvStationList.setAdapter(mAdapter);

        if (searchText.isEmpty()) {
            pagerAdapter = new RadioFragmentAdapter(getSupportFragmentManager(), filteredRadioSize, filteredRadioList, "all");
            viewPager.setAdapter(pagerAdapter);
        }

        viewPager.setVisibility(View.GONE);
        rvStationList.setVisibility(View.VISIBLE);


        if (filteredRadioSize < 1) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
        }

        // The indexes changed with the new result, so the selection is cleared.
        tempPosition = -1;

    }


    /**
     * Submit and every text change run the same filter.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchRadio(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchRadio(newText);
        return true;
    }

    /**
     * Settings is opened with request code 108. The list item switches between the list and the
     * pager without rebuilding either.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 108);
            return true;
        } else if (id == R.id.action_help) {
            showHelp();
            return true;
        } else if (id == R.id.action_more_apps) {
            showMoreApps();
            return true;
        } else if (id == R.id.action_share) {
            shareThisApp();
            return true;
        } else if (id == R.id.action_timer) {
            timerLayout.setVisibility(View.VISIBLE);
            return true;
        } else if (id == R.id.action_show_list) {

            if (rvStationList.getVisibility() == View.GONE) {
                rvStationList.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
            } else {
                rvStationList.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(108, resultCode, data);
    }

    /**
     * Handles the drawer's fixed items. Opening saved files stops playback first, and the drawer
     * is closed for every item.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_saved_file) {
            stopPlayer();
            startActivityForResult(new Intent(this, SavedProgramActivity.class), 108);
        } else if (id == R.id.nav_settings) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 108);
        } else if (id == R.id.nav_send) {
            sendFeedback();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The volume keys adjust the music stream and then sync the seek bar to the new level. Back
     * goes to onBackPressed. The method returns true for every key, so all keys are consumed here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                volumeController.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                volumeController.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return true;
    }

    /**
     * Binds on each resume; onServiceConnected then sets this activity as the service's callback.
     * onStop is the matching unbind.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindService(new Intent(this,
                AudioPlayerService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only when a connection was made, since audioPlayerService is set only in
     * onServiceConnected.
     */
    @Override
    public void onStop() {
        if (audioPlayerService != null) {
            // Set the callback to null so we don't get any more calls to a destroyed Activity.
            audioPlayerService.setCallBack(null);
            unbindService(this);
        }
        super.onStop();
    }

    /**
     * Sends the stop intent to the service, then kills the process whose id the launching intent
     * carries under "processId".
     */
    @Override
    public void onDestroy() {
        Intent intent = getIntent();
        Intent playIntent = new Intent(MainActivity.this, AudioPlayerService.class);
        playIntent.putExtra("stop", true);
        startService(playIntent);
        try {
            Process.killProcess(intent.getIntExtra("processId", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * A direction of 0 (ADJUST_SAME) leaves the volume unchanged and only shows the system volume
     * panel.
     */
    public void changeVolume(View view) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Builds a feedback mail to the support address resource, with the app name and version name
     * in the subject, and offers it through a chooser.
     */
    void sendFeedback() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        assert pInfo != null;
        String version = pInfo.versionName;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.support_mail)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (v " + version + ") User Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "Dear Admin,\n");

        startActivity(Intent.createChooser(intent, "Send Feedback:"));
    }

    /**
     * Shares a text naming the activity title and linking to this package's store page, through a
     * chooser.
     */
    void shareThisApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareBody = "I'm Listening " + getTitle() + ". https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_to_share)));
    }

    /**
     * Tries the market scheme first and falls back to the web store page when no app handles that
     * scheme.
     */
    void showMoreApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
        }
    }

    /**
     * Called after bindService in onResume. It stores the service so that playStation and onStop
     * can reach it.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder of the bound AudioPlayerService gives direct access to the service.
        audioPlayerService = ((AudioPlayerService.MyBinder) service).getService();

        // Set the callback on the AudioPlayerService.
        audioPlayerService.setCallBack(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
        if (audioPlayerService != null) {
            // Unset the callback on the AudioPlayerService.
            audioPlayerService.setCallBack(null);
            unbindService(this);
        }
    }

    /**
     * Maps player states onto the controls. Buffering shows only the spinner, ready shows pause
     * and the equalizer, and every other state resets the controls to idle, the same way the pause
     * button does.
     */
    @Override
    public void onAudioPlayerStateChanged(int state) {
        switch (state) {
            case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                progressPlay.setVisibility(View.VISIBLE);
                break;
            case com.google.android.exoplayer2.Player.STATE_READY:
                ibPlay.setEnabled(false);
                ibPause.setEnabled(true);
                ibPlay.setVisibility(View.INVISIBLE);
                ibPause.setVisibility(View.VISIBLE);
                progressPlay.setVisibility(View.GONE);
                playingEqualizer.setVisibility(View.VISIBLE);
                playingEqualizer.animateBars();
                currentStation.setVisibility(View.VISIBLE);
                break;

            default:
                ibPlay.setEnabled(true);
                ibPause.setEnabled(false);
                ibPlay.setVisibility(View.VISIBLE);
                ibPause.setVisibility(View.INVISIBLE);
                progressPlay.setVisibility(View.GONE);
                playingEqualizer.stopBars();
                playingEqualizer.setVisibility(View.INVISIBLE);
                currentStation.setVisibility(View.INVISIBLE);
                break;
        }
    }


}
