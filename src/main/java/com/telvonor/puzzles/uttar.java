/*
 * Shows the answer screen for a solved level. It reads the level id, running score and sound flag
 * from the launching intent, then displays the explanation text and an optional image looked up by
 * level id, along with a reward of three times the level's solution length. Leaving by the next
 * button or back press hands the next level id and the score to MainActivity, in some cases only
 * after an interstitial ad is dismissed. The coin-double button adds the reward again once a full
 * interstitial has been watched. Shared fields hold the score, sound players and ads: onPause
 * releases the players, onStop saves progress to preferences, and onDestroy frees the ads.
 */
package com.telvonor.puzzles;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class uttar extends AppCompatActivity {
    /**
     * Level number kept as a decimal string; every use goes through Integer.parseInt, so a
     * non-numeric value throws NumberFormatException.
     */
    String levelId;
    /**
     * Raw score string from the intent, parsed once into score in onCreate.
     */
    String scoreValue;
    /**
     * Sounds play only when this equals "1"; any other value leaves every player null and the play
     * methods silent, while a missing extra makes equals throw.
     */
    String volumeValue;
    /**
     * Running total that is returned to MainActivity and saved in onStop; it grows only when the
     * coin-double flow completes.
     */
    Integer score;
    /**
     * Number of levels, read from the "count" string resource; the level whose id equals it is
     * treated as the last one.
     */
    Integer questionCount;
    TextView scoreView;
    /**
     * Per-level string resource; the reward is its integer value times three.
     */
    String solutionLength;
    /**
     * The three players exist only while sound is on and the screen is in the foreground; onPause
     * releases them and sets them to null.
     */
    MediaPlayer clapPlayer;
    MediaPlayer buttonPlayer;
    MediaPlayer refreshPlayer;
    private AdView bannerAd;
    /**
     * One interstitial is shared by the next, coin-double and back paths; each dismissal handler
     * reloads it so a later show can find it ready.
     */
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_uttar);

        // All three extras are expected; a missing one yields null and fails at the first equals
        // or parseInt that uses it.
        levelId = getIntent().getStringExtra("levelId");
        scoreValue = getIntent().getStringExtra("scoreVal");
        volumeValue = getIntent().getStringExtra("volumeVal");

        // The clap starts as soon as the screen opens, while the button and refresh players are
        // only pre-created here because the play methods rebuild them on each use.
        if (volumeValue.equals("1")) {
            clapPlayer = MediaPlayer.create(uttar.this, R.raw.clap);
            clapPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            clapPlayer.start();

            buttonPlayer = MediaPlayer.create(uttar.this, R.raw.button);

            refreshPlayer = MediaPlayer.create(uttar.this, R.raw.refresh);
        }

        // Banner Ad
        bannerAd = new AdView(this, getString(R.string.bannerAnswerAd), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.bannerAnswerAd);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();

        // Interstitial Ad
        interstitialAd = new InterstitialAd(this, getString(R.string.interAnswerAd));
        // This starts loading; every show in this class is guarded by isInterstitialReady, so
        // nothing is shown before the load completes.
        interstitialAd.loadAd();

        // get question count
        questionCount = Integer.parseInt(getStringByName(uttar.this, "count"));

        // Defining controls
        final Button nextButton = findViewById(R.id.next);
        final Button coinDoubleButton = findViewById(R.id.coinDouble);
        TextView gameEnd = findViewById(R.id.gameEnd);

        // get data from string resource
        TextView explainDetailView = findViewById(R.id.uttarExplainDetail);
        score = Integer.parseInt(scoreValue);
        // Resource names are built from the level id, e.g. level "7" reads solLength_7, explain_7
        // and the drawable ques_7.
        solutionLength = getStringByName(uttar.this, "solLength_" + levelId);
        // Html.fromHtml renders markup in the explanation string, so the resource may contain
        // tags.
        explainDetailView.setText(Html.fromHtml(getStringByName(getApplicationContext(), "explain_" + levelId)));
        ImageView explainImageView = findViewById(R.id.uttarExplainImage);
        String imageName = "ques_" + levelId;
        // A zero id means no drawable by that name exists, so the image view is set to GONE and
        // takes no space.
        if (paheli.getDrawableId(this, imageName) != 0) {
            explainImageView.setImageResource(paheli.getDrawableId(this, imageName));
            explainImageView.setVisibility(View.VISIBLE);
        } else {
            explainImageView.setVisibility(View.GONE);
        }

        // On the last level the end message appears and both action buttons disappear, so leaving
        // goes through onBackPressed.
        if (Integer.parseInt(levelId) == questionCount) {
            gameEnd.setVisibility(View.VISIBLE); // End of quiz
            nextButton.setVisibility(View.GONE); // Hide next button
            coinDoubleButton.setVisibility(View.GONE); // Hide coin double button
        }

        // define score add
        scoreView = findViewById(R.id.score);
        // The displayed reward is solutionLength times three, e.g. "4" shows 12; score itself is
        // not changed here.
        scoreView.setText(Integer.toString(Integer.parseInt(solutionLength) * 3));

        // Next Button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRefreshSound();
                // The ad is tried on levels divisible by three (3, 6, 9…) when it is loaded;
                // otherwise the result is returned at once. The result is set only in the
                // dismissal callback, so the screen stays open until the ad closes.
                if (Integer.parseInt(levelId) % 3 == 0 && isInterstitialReady()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            // The next level is the current one plus one, e.g. "7" becomes "8",
                            // and it is sent with the current score and pageTypeCounter "u".
                            i.putExtra("levelId", Integer.toString(Integer.parseInt(levelId) + 1));
                            i.putExtra("scoreVal", Integer.toString(score));
                            i.putExtra("pageTypeCounter", "u");
                            // setResult followed by finish returns the data to whichever activity
                            // started this screen for a result, unlike the back path, which starts
                            // MainActivity directly.
                            setResult(RESULT_OK, i);
                            finish();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                } else {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("levelId", Integer.toString(Integer.parseInt(levelId) + 1));
                    i.putExtra("scoreVal", Integer.toString(score));
                    i.putExtra("pageTypeCounter", "u");
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

        coinDoubleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRefreshSound();
                // A null active network or a network that is not connected counts as offline, and
                // offline shows the noInternet dialog without trying the ad.
                boolean connected = false;
                // check internet connection
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    connected = true;
                }

                if (!connected) {
                    // not connected to internet
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(uttar.this);

                    alertDialogBuilder.setMessage(getStringByName(getApplicationContext(), "noInternet"));
                    alertDialogBuilder.setPositiveButton(getStringByName(getApplicationContext(), "thik"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    playButtonSound();
                                }
                            });

                    final AlertDialog alertDialog = alertDialogBuilder.create();

                    // show alert
                    alertDialog.show();
                    // The dialog's message and button views exist only after show() has built
                    // them, so the font is applied afterwards to render the localized text.
                    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Devanagari.ttf");
                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    textView.setTypeface(tf);
                    Button button = alertDialog.findViewById(android.R.id.button1);
                    button.setTypeface(tf);
                } else {
                    // connected to internet
                    // first check ad is ready
                    if (isInterstitialReady()) {
                        // able to show
                        interstitialAd.show();
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                interstitialAd.loadAd();
                                // The reward is doubled once, so the button is disabled.
                                coinDoubleButton.setEnabled(false);
                                // The reward is added a second time, e.g. solutionLength 4 adds 12
                                // more points to score.
                                score += Integer.parseInt(solutionLength) * 3;
                                // Score animation
                                final ValueAnimator animator = ValueAnimator.ofInt(
                                        Integer.parseInt(solutionLength) * 3,
                                        Integer.parseInt(solutionLength) * 6);
                                animator.setDuration(1000);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        scoreView.setText(animation.getAnimatedValue().toString());
                                    }
                                });
                                animator.start();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                    } else {
                        // ad not ready
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(uttar.this);

                        // The same dialog as the offline case, but with the poorInternet message,
                        // for a connected device whose ad has not loaded or is invalidated.
                        alertDialogBuilder.setMessage(getStringByName(getApplicationContext(), "poorInternet"));

                        alertDialogBuilder.setPositiveButton(getStringByName(getApplicationContext(), "thik"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        playButtonSound();
                                    }
                                });

                        final AlertDialog alertDialog = alertDialogBuilder.create();

                        // show alert
                        alertDialog.show();
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Devanagari.ttf");
                        TextView textView = alertDialog.findViewById(android.R.id.message);
                        textView.setTypeface(tf);
                        Button button = alertDialog.findViewById(android.R.id.button1);
                        button.setTypeface(tf);
                    }
                }
            }
        });
    }

    /**
     * Resolves a string resource by its name at run time through getIdentifier; an unknown name
     * gives id 0, and getString then throws Resources.NotFoundException. It is static, so any
     * Context works.
     */
    public static String getStringByName(Context context, String name) {
        Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier(name, "string",
                context.getPackageName());
        return context.getResources().getString(resourceId);
    }

    // Esc back press
    @Override
    public void onBackPressed() {
        // Back press shows the ad whenever it is ready, with no divisible-by-three rule, and then
        // advances to the next level just like the next button.
        if (isInterstitialReady()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    interstitialAd.loadAd();
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("levelId", Integer.toString(Integer.parseInt(levelId) + 1));
                    i.putExtra("scoreVal", Integer.toString(score));
                    // CLEAR_TOP removes any activities above an existing MainActivity in the task,
                    // so the intent reaches it rather than stacking a new screen; pageTypeCounter
                    // is not sent on this path.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } else {
            // Without a ready ad, the same intent is sent immediately.
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.putExtra("levelId", Integer.toString(Integer.parseInt(levelId) + 1));
            i.putExtra("scoreVal", Integer.toString(score));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            super.onBackPressed();
        }
    }

    // Saving state when the activity stops
    @Override
    public void onStop() {
        super.onStop();

        // Which page is to shown next time
        SharedPreferences prefs = getSharedPreferences("counterSettings", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The saved level is the current one plus one, so a later launch resumes at the next level
        // even if the user never pressed next.
        prefsEditor.putString("savedLevelID", Integer.toString(Integer.parseInt(levelId) + 1));
        prefsEditor.putString("savedScoreValue", Integer.toString(score));
        prefsEditor.putString("savedVolumeValue", volumeValue);
        // commit writes synchronously before onStop returns; its boolean result is not checked.
        prefsEditor.commit();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each player is stopped, reset, released and nulled, so native audio resources are freed
        // when the screen leaves the foreground and the play methods know to create a new one.
        if (clapPlayer != null) {
            clapPlayer.stop();
            clapPlayer.reset();
            clapPlayer.release();
            clapPlayer = null;
        }
        if (buttonPlayer != null) {
            buttonPlayer.stop();
            buttonPlayer.reset();
            buttonPlayer.release();
            buttonPlayer = null;
        }
        if (refreshPlayer != null) {
            refreshPlayer.stop();
            refreshPlayer.reset();
            refreshPlayer.release();
            refreshPlayer = null;
        }
    }

    /**
     * Rebuilding the player on every call restarts the sound from the start on rapid taps and also
     * works after onPause has released it.
     */
    public final void playButtonSound() {
        // play sound
        if (volumeValue.equals("1")) {
            if (buttonPlayer != null) {
                buttonPlayer.stop();
                buttonPlayer.reset();
                buttonPlayer.release();
                buttonPlayer = null;
            }
            buttonPlayer = MediaPlayer.create(getApplicationContext(), R.raw.button);
            buttonPlayer.start();
        }
    }

    /**
     * Works like playButtonSound for the refresh sound, which plays before the next, coin-double
     * and other actions.
     */
    public final void playRefreshSound() {
        // play sound
        if (volumeValue.equals("1")) {
            if (refreshPlayer != null) {
                refreshPlayer.stop();
                refreshPlayer.reset();
                refreshPlayer.release();
                refreshPlayer = null;
            }
            refreshPlayer = MediaPlayer.create(getApplicationContext(), R.raw.refresh);
            refreshPlayer.start();
        }
    }

    final boolean isInterstitialReady() {
        // Ready means the ad exists, has finished loading and has not been invalidated; an
        // invalidated ad cannot be shown and needs a new load.
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // The ads are destroyed before super.onDestroy() to free their resources together with
        // the activity.
        if (bannerAd != null)
            bannerAd.destroy();
        if (interstitialAd != null)
            interstitialAd.destroy();
        super.onDestroy();
    }
}
