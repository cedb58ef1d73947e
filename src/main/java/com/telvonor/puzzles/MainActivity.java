/*
 * Runs the game's home screen. It restores the saved level, score and volume from private
 * preferences, lets intent extras override them, and wires buttons for sound, reset, play,
 * upgrade, sharing and outside links. Playing starts a level screen for result with request code
 * 1, and onActivityResult keeps alternating between the paheli and uttar screens as each reports
 * back. Music players are released in onPause and rebuilt in onResume when sound is on, and onStop
 * writes the three values back. Each back press counts toward a rating prompt that each answer
 * pushes further out.
 */
package com.telvonor.puzzles;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class MainActivity extends AppCompatActivity {

    /**
     * Kept as strings because they are stored in preferences and passed as intent extras as
     * strings. volumeValue is "1" for sound on and "0" for off. pageTypeCounter holds the marker
     * the level screen returns.
     */
    String levelId, scoreValue, volumeValue, pageTypeCounter;
    /**
     * Rating prompt rule: dontshowagain unset, launch_count >= minLaunches + extra_launches and now
     * >= first launch + dayMultiplier days + extra_days (ms).
     */
    private static int dayMultiplier = 1;
    private static int minLaunches = 2;
    private static long extraLaunches = 0;
    private static long extraDays = 0;
    /**
     * count is the number of levels from resources, so a levelId of count+1 means every level is
     * done. gameState becomes 1 once a level screen has returned a result.
     */
    Integer count,gameState;
    TextView scoreText;
    /**
     * music plays the looping background track, while buttonSound is the short tap sound.
     */
    MediaPlayer music,buttonSound;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageView volumeButton;
    PopupWindow popupWindow;
    private AdView adView;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, which is when the platform requires
        // them.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        //Remove notification bar
        setContentView(R.layout.activity_main);
        gameState=0;

        //Storing the preferences in APP
        prefs = getSharedPreferences("counterSettings", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Empty strings serve as the defaults, so the fallback values below apply on first run or
        // after a reset has cleared the preferences.
        levelId = prefs.getString("savedLevelID", "");
        scoreValue = prefs.getString("savedScoreValue", "");
        volumeValue = prefs.getString("savedVolumeValue", "");
        //Number of games, read from resources [+1 means all games are done]
        count = Integer.parseInt(getResourceString(this, "count"));

        if (scoreValue.isEmpty()) {
            scoreValue = "120";
        }
        if (levelId.isEmpty()) {
            levelId = "1";
        }
        if (volumeValue.isEmpty()) {
            volumeValue = "1";
        }
        // Extras from the starting intent, when present, replace the saved level and score.
        if (getIntent().getStringExtra("levelId") != null) {
            levelId = getIntent().getStringExtra("levelId");
        }
        if (getIntent().getStringExtra("scoreVal") != null) {
            scoreValue = getIntent().getStringExtra("scoreVal");
        }

        volumeButton = findViewById(R.id.volume);

        // Banner Ad
        adView = new AdView(this, getString(R.string.bannerMainAd), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.bannerAdMain);
        adContainer.addView(adView);
        adView.loadAd();

        //Listeners
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles sound. Turning it off releases both players, and turning it on builds a
                // new looping music player and a tap-sound player, the same setup onResume
                // performs.
                if ( volumeValue.equals("1") ) {
                    volumeButton.setImageResource(R.drawable.mute);
                    releaseMediaPlayers();
                    volumeValue = "0";
                }
                else {
                    volumeButton.setImageResource(R.drawable.unmute);
                    music = MediaPlayer.create(getApplicationContext(), R.raw.play);
                    music.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    music.setLooping(true);
                    music.start();
                    buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.button);
                    volumeValue = "1";
                }
            }
        });
        scoreText = findViewById(R.id.mainScoreText);
        scoreText.setText(scoreValue);

        final Button resetButton = findViewById(R.id.reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;

                builder = new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_HOLO_DARK);

                builder.setTitle(getResourceString(getApplicationContext(), "gameTitle"));
                // A levelId one past count means the game is finished, so the end message replaces
                // the reset question, but Yes resets in both cases.
                if ( Integer.parseInt(levelId) == count+1 ) {
                    builder.setMessage(getResourceString(getApplicationContext(), "gameEnd"));
                }
                else {
                    builder.setMessage(getResourceString(getApplicationContext(), "gameReset"));
                }
                builder.setPositiveButton(getResourceString(getApplicationContext(), "yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        playButtonSound();
                        // clear wipes every key in this preferences file, including the rating
                        // counters, before the screen is relaunched with CLEAR_TOP and this
                        // instance finishes.
                        prefsEditor.clear();
                        prefsEditor.commit();
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                });
                builder.setNegativeButton(getResourceString(getApplicationContext(), "no"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        playButtonSound();
                    }
                });
                AlertDialog alert = builder.create();
                // The dialog is shown before its message, title and button views are looked up,
                // because those views exist only once show has built the dialog.
                alert.show();

                Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Devanagari.ttf");
                //all of your dialog text
                TextView messageText = alert.findViewById(android.R.id.message);
                messageText.setTypeface(myTypeface);

                // The title view is found by its framework id name at runtime. getIdentifier
                // returns 0 when no such id exists, so the typeface is set only when both the id
                // and the view are found.
                int textViewId = getResources().getIdentifier("alertTitle", "id", "android");
                if (textViewId > 0) {
                    TextView tv = alert.findViewById(textViewId);
                    if (tv != null) {
                        tv.setTypeface(myTypeface);
                    }
                }

                Button positiveButton = alert.findViewById(android.R.id.button1);
                positiveButton.setTypeface(myTypeface);
                Button negativeButton = alert.findViewById(android.R.id.button2);
                negativeButton.setTypeface(myTypeface);
            }
        });

        TextView buyPro = findViewById(R.id.buyPro);
        buyPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Make a button to just show the pro info
                LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.pro_layout, null);
                // Kept in popupWindow so the close and buy buttons can both remove it through
                // dismissPopup.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                TextView closeButton = popupView.findViewById(R.id.close);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playButtonSound();
                        dismissPopup();
                    }
                });

                TextView buyNowButton = popupView.findViewById(R.id.buy_to_play);
                buyNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store app's own scheme is tried first, and if no activity handles
                        // it, the same page opens as a web address.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telvonor.puzzlespro")));
                        }
                        catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.telvonor.puzzlespro")));
                        }
                        dismissPopup();
                    }
                });

                // Placed at offset 0,0 over the window, with buyPro serving only as the view that
                // supplies the window to attach to.
                popupWindow.showAtLocation(buyPro, Gravity.NO_GRAVITY, 0, 0);
            }
        });

        // Start the current level, or offer a reset when all levels are done
        Button playButton = findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the game is finished, play opens the reset dialog by clicking the reset
                // button in code.
                if ( Integer.parseInt(levelId) == count+1 )
                {
                    resetButton.performClick();
                }
                else  {
                    // Players are released before leaving, and the level, score and volume travel
                    // to the level screen as extras. Request code 1 matches the check in
                    // onActivityResult.
                    releaseMediaPlayers();
                    Intent intent = new Intent(getApplicationContext(), paheli.class);
                    intent.putExtra("levelId", levelId);
                    intent.putExtra("scoreVal", scoreValue);
                    intent.putExtra("volumeVal", volumeValue);

                    startActivityForResult(intent, 1);
                }

            }
        });

        // Share App
        ImageView shareApp = findViewById(R.id.shareApp);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareMsg = getResourceString(getApplicationContext(), "shareAppMsg");
                shareMsg = shareMsg + ("\nhttps://play.google.com/store/apps/details?id=com.telvonor.puzzles");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                shareIntent.setType("text/plain");
                // A device with no share target shows a toast instead of throwing.
                try {
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Privacy Policy
        ImageView privacyPolicy = findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
                startActivity(intent);
            }
        });

        // Photoframes Link
        ImageView photoframesLink = findViewById(R.id.photoframesLink);
        photoframesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.photoframes")));
                }
                catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.photoframes")));
                }
            }
        });

        // Riddles Link
        ImageView riddlesLink = findViewById(R.id.riddlesLink);
        riddlesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.riddles")));
                }
                catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.riddles")));
                }
            }
        });
    }

    //Handling Intent Activity 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, so a cancelled level screen leaves the
        // level and score as they were.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                // gameState is never set back to 0 after this, so onResume stops starting the
                // music for the rest of this activity's life.
                gameState = 1;
                levelId = data.getStringExtra("levelId");
                pageTypeCounter = data.getStringExtra("pageTypeCounter");
                scoreValue = data.getStringExtra("scoreVal");
                // Example: a result marked "p" launches uttar and one marked "u" launches paheli,
                // each again for request code 1. The two screens therefore alternate until one is
                // cancelled or returns another marker, which launches nothing.
                if ( pageTypeCounter.equals("p"))
                {
                    //Launching uttar layout
                    Intent intent = new Intent(getApplicationContext(), uttar.class);
                    intent.putExtra("levelId", levelId);
                    intent.putExtra("scoreVal", scoreValue);
                    intent.putExtra("volumeVal", volumeValue);
                    startActivityForResult(intent, 1);
                }
                else
                    if ( pageTypeCounter.equals("u") )
                    {
                        //Launching paheli layout
                        Intent intent = new Intent(getApplicationContext(), paheli.class);
                        intent.putExtra("levelId", levelId);
                        intent.putExtra("scoreVal", scoreValue);
                        intent.putExtra("volumeVal", volumeValue);
                        startActivityForResult(intent, 1);
                    }
            }
        }
    }
    
    //Reading string file according to language
    public static String getResourceString(Context context, String name)
    {
        // Resolves the string by name at runtime, so the value for the current locale is returned.
        // A name with no resource gives identifier 0, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * Each player is stopped, reset, released and then nulled, so onResume and the volume toggle
     * see it as gone and build a new one.
     */
    private void releaseMediaPlayers() {
        // release all media player resources
        if ( music != null ) {
            music.stop();
            music.reset();
            music.release();
            music = null;
        }

        if ( buttonSound != null ) {
            buttonSound.stop();
            buttonSound.reset();
            buttonSound.release();
            buttonSound = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //Save APP preferences
        prefsEditor.putString("savedLevelID", levelId);
        prefsEditor.putString("savedScoreValue", scoreValue);
        prefsEditor.putString("savedVolumeValue", volumeValue);
        prefsEditor.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sound stops whenever this screen is paused, including while a level screen is on top of
        // it.
        releaseMediaPlayers();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Music
        if ( music == null && volumeValue.equals("1")) {
            // Reached only when no music player exists and sound is on. Otherwise, only the mute
            // icon is set.
            Log.d("mydebug", "Play music");
            music = MediaPlayer.create(this, R.raw.play);
            music.setAudioStreamType(AudioManager.STREAM_MUSIC);
            music.setLooping(true);
            // After a level has returned, the music player is prepared but left unstarted, while
            // the tap-sound player is still created.
            if (gameState == 0) {
                music.start();
            }
            volumeButton.setImageResource(R.drawable.unmute);
            buttonSound = MediaPlayer.create(this, R.raw.button);
        }
        //No music
        else{
            volumeButton.setImageResource(R.drawable.mute);
        }
    }

    /**
     * Plays only when sound is on. It releases any previous tap player and builds a fresh one for
     * each press, so quick repeated taps restart the sound instead of leaving several players
     * alive.
     */
    public final void playButtonSound() {
        // play button sound
        if ( volumeValue.equals("1")  ) {
            if ( buttonSound != null ) {
                buttonSound.stop();
                buttonSound.reset();
                buttonSound.release();
                buttonSound = null;
            }
            buttonSound = MediaPlayer.create(this.getApplicationContext(), R.raw.button);
            buttonSound.start();
        }
    }

    public final void dismissPopup() {
        // Nulling the field makes a second call, or a call with no popup open, do nothing.
        if ( popupWindow != null ) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The stored offsets replace the static defaults on every press, so earlier answers to the
        // prompt keep pushing the next one further out.
        extraDays = prefs.getLong("extra_days", 0);
        extraLaunches = prefs.getLong("extra_launches", 0);

        // Each back press on this screen counts as one launch, and the first press also records
        // the first-launch time in milliseconds.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefsEditor.putLong("launch_count", launchCount);

        // Get date of first launch
        Long dateFirstLaunch = prefs.getLong("date_firstlaunch",0);
        if (dateFirstLaunch == 0){
            dateFirstLaunch = System.currentTimeMillis();
            prefsEditor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        prefsEditor.commit();

        // Example with no earlier answers: the second press qualifies once 86,400,000 ms (one day)
        // have passed since the first. After one No, extra_launches is 10 and extra_days is
        // 259,200,000, so launch_count must reach 12 and four days must have passed.
        boolean showRatingPrompt = (!prefs.getBoolean("dontshowagain", false) && launchCount >= (minLaunches + extraLaunches) && System.currentTimeMillis() >= dateFirstLaunch + (dayMultiplier * 24 * 60 * 60 * 1000) + extraDays );

        // Wait at least n days before opening
        if ( showRatingPrompt )  {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.rate_msg).setCancelable(false).setPositiveButton(R.string.rate_yes_msg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Rating opens this app's store page, falling back to the web page, then
                        // pushes the next prompt back by 10 days and 20 launches and closes the
                        // screen.
                        startActivity(buildStoreIntent("market://details"));
                    } catch (ActivityNotFoundException e) {
                        startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
                    }

                    // Ten days is 864,000,000 ms, which still fits in an int before it is added to
                    // the stored long.
                    long extraDays = prefs.getLong("extra_days", 0) + 10 * 1000 * 60 * 60 * 24;
                    prefsEditor.putLong("extra_days", extraDays);
                    prefsEditor.commit();

                    long extraLaunches = prefs.getLong("extra_launches", 0) + 20;
                    prefsEditor.putLong("extra_launches", extraLaunches);
                    prefsEditor.commit();

                    finish();
                }
            }).setNegativeButton(R.string.rate_no_msg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Declining adds 3 days (259,200,000 ms) and 10 launches, then performs the
                    // normal back action.
                    long extraDays = prefs.getLong("extra_days", 0) + 3 * 1000 * 60 * 60 * 24;
                    prefsEditor.putLong("extra_days", extraDays);
                    prefsEditor.commit();

                    long extraLaunches = prefs.getLong("extra_launches", 0) + 10;
                    prefsEditor.putLong("extra_launches", extraLaunches);
                    prefsEditor.commit();

                    MainActivity.super.onBackPressed();
                }
            }).setNeutralButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (prefsEditor != null) {
                        // dontshowagain alone turns the prompt off for good, until a reset clears
                        // the preferences.
                        prefsEditor.putBoolean("dontshowagain", true);
                        prefsEditor.commit();
                    }
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else{
            super.onBackPressed();
        }
    }

    private Intent buildStoreIntent(String uriString) {
        // Appends "?id=" and this app's package name to the given base address.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", uriString, this.getPackageName())));
        // NO_HISTORY keeps the store activity out of the back stack once it is left, while the
        // document and multiple-task flags open it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }
}
