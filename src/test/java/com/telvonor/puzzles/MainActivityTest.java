/*
 * Tests of MainActivity, the home screen. They cover restoring progress from preferences at
 * creation and saving it on stop, switching the music on and off, and the reset dialog. They also
 * cover launching the riddle for a result or showing the end dialog, the pro popup, and store and
 * share links with their web fallbacks. The last tests cover the rating prompt that back can show.
 * Tests that need saved state write the preferences before building the screen, because the screen
 * reads them at creation. Links are checked through the data of the next started intent.
 */
package com.telvonor.puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends GameTest {

    private static int icon(MainActivity home) {
        // The drawable is compared by the resource id it was created from, which tells the mute
        // icon from the unmute icon.
        return shadowOf(((ImageView) home.findViewById(R.id.volume)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensSavedProgressAndSavesItOnStop() {
        // commit writes synchronously, so the values are in place before the activity reads them.
        prefs().edit().putString("savedLevelID", "3").putString("savedScoreValue", "200").putString("savedVolumeValue", "0").commit();
        // The intent's "250" overrides the saved "200" for the score. The level "3" and the volume
        // "0" still come from the preferences.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("scoreVal", "250")).setup();
        MainActivity home = controller.get();
        assertEquals("250", text(home, R.id.mainScoreText));
        assertEquals(R.drawable.mute, icon(home));
        // A saved volume of "0" means no music player is created.
        assertNull(home.music);
        assertTrue(((LinearLayout) home.findViewById(R.id.bannerAdMain)).getChildAt(0) instanceof AdView);

        // Stopping saves what the screen holds: the intent's score of 250, not the older 200.
        controller.pause().stop();
        assertEquals("3", prefs().getString("savedLevelID", ""));
        assertEquals("250", prefs().getString("savedScoreValue", ""));
        assertEquals("0", prefs().getString("savedVolumeValue", ""));
    }

    @Test
    public void volumeSwitchesSoundOffAndOn() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // With empty preferences, sound is on and the player is already playing.
        assertEquals(R.drawable.unmute, icon(home));
        assertTrue(home.music.isPlaying());

        // Muting releases the player and nulls the field. Unmuting creates a new, playing player.
        home.findViewById(R.id.volume).performClick();
        assertEquals(R.drawable.mute, icon(home));
        assertNull(home.music);

        home.findViewById(R.id.volume).performClick();
        assertEquals(R.drawable.unmute, icon(home));
        assertTrue(home.music.isPlaying());
    }

    @Test
    public void resetAsksThenClearsOrKeeps() {
        prefs().edit().putString("savedLevelID", "2").putString("savedScoreValue", "300").commit();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.reset).performClick();
        assertEquals(home.getString(R.string.gameReset), notice());
        // The negative button only closes the dialog, so the saved score survives.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("300", prefs().getString("savedScoreValue", ""));

        home.findViewById(R.id.reset).performClick();
        // The positive button clears the progress, restarts MainActivity and finishes this
        // instance.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("savedScoreValue"));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // A restart with nothing saved shows the starting score of 120.
        assertEquals("120", text(Robolectric.buildActivity(MainActivity.class, restart).setup().get(), R.id.mainScoreText));
    }

    @Test
    public void playOpensTheRiddleOrTheEndDialog() {
        prefs().edit().putString("savedLevelID", "2").putString("savedScoreValue", "150").commit();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The riddle gets request code 1. The level and score come from the preferences, and the
        // volume is "1" because none was saved.
        home.findViewById(R.id.play).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult play = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, play.requestCode);
        assertEquals(paheli.class.getName(), play.intent.getComponent().getClassName());
        assertEquals("2", play.intent.getStringExtra("levelId"));
        assertEquals("150", play.intent.getStringExtra("scoreVal"));
        assertEquals("1", play.intent.getStringExtra("volumeVal"));

        // Level 5 comes after level 4, the last one, so play shows the end dialog and starts
        // nothing.
        home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("levelId", "5")).setup().get();
        home.findViewById(R.id.play).performClick();
        assertEquals(home.getString(R.string.gameEnd), notice());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void proPopupClosesOrBuys() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.buyPro).performClick();
        // Closing the popup nulls the field, so the test reads home.popupWindow again after each
        // click.
        assertTrue(home.popupWindow.isShowing());
        home.popupWindow.getContentView().findViewById(R.id.close).performClick();
        assertNull(home.popupWindow);

        home.findViewById(R.id.buyPro).performClick();
        home.popupWindow.getContentView().findViewById(R.id.buy_to_play).performClick();
        // Without handled, Robolectric does not check resolution, so the market link starts
        // directly.
        assertEquals("market://details?id=com.telvonor.puzzlespro", started(home));
        assertNull(home.popupWindow);
    }

    @Test
    public void storeLinksFallBackToTheWeb() {
        // Only web schemes resolve here. Each market link throws, and the screen retries with the
        // web store address: http for the pro app, https for the others. The share chooser finds
        // no handler either, which produces the toast.
        handled("http", "https");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.buyPro).performClick();
        home.popupWindow.getContentView().findViewById(R.id.buy_to_play).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.telvonor.puzzlespro", started(home));
        home.findViewById(R.id.photoframesLink).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoframes", started(home));
        home.findViewById(R.id.riddlesLink).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.riddles", started(home));
        home.findViewById(R.id.privacy_policy).performClick();
        assertEquals("https://privacy.example/policy", started(home));

        home.findViewById(R.id.shareApp).performClick();
        assertEquals("No App Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenTheStoreAndShareSendsTheApp() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.photoframesLink).performClick();
        assertEquals("market://details?id=com.example.photoframes", started(home));
        home.findViewById(R.id.riddlesLink).performClick();
        assertEquals("market://details?id=com.example.riddles", started(home));

        home.findViewById(R.id.shareApp).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser wraps the SEND intent in EXTRA_INTENT. Its text is the share message, a
        // newline and the app's store address.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.shareAppMsg) + "\nhttps://play.google.com/store/apps/details?id=com.telvonor.puzzles",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksForARatingOnceLaunchesAndADayHavePassed() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The first launch is below the count, so back simply finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the second back reaches the launch count, but no day has passed
        home = Robolectric.setupActivity(MainActivity.class);
        home.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a day passes
        prefs().edit().putLong("date_firstlaunch", prefs().getLong("date_firstlaunch", 0) - Duration.ofDays(1).toMillis()).commit();
        home = Robolectric.setupActivity(MainActivity.class);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // "Later" finishes and postpones the prompt by 3 days, which is 259,200,000 ms, and by 10
        // more launches.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
        assertEquals(3L * 24 * 60 * 60 * 1000, prefs().getLong("extra_days", 0));
        assertEquals(10, prefs().getLong("extra_launches", 0));
    }

    @Test
    public void rateOpensTheStoreAndNeverStopsThePrompt() {
        // A launch count of 5 and a first launch at 1 ms already meet both thresholds, so the very
        // first back shows the prompt.
        prefs().edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1).commit();
        handled("https");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onBackPressed();
        // Rating opens the store in the browser, because only https resolves. It postpones further
        // by 10 days and 20 launches.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.telvonor.puzzles", started(home));
        assertTrue(home.isFinishing());
        assertEquals(10L * 24 * 60 * 60 * 1000, prefs().getLong("extra_days", 0));
        assertEquals(20, prefs().getLong("extra_launches", 0));

        // Zeroing the extras makes the prompt due again.
        prefs().edit().putLong("extra_days", 0).putLong("extra_launches", 0).commit();
        home = Robolectric.setupActivity(MainActivity.class);
        home.onBackPressed();
        // The neutral button stores dontshowagain and finishes.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs().getBoolean("dontshowagain", false));
        assertTrue(home.isFinishing());

        // Holding on to this dialog lets the final check prove that the next back shows no new
        // dialog.
        AlertDialog never = ShadowAlertDialog.getLatestAlertDialog();
        home = Robolectric.setupActivity(MainActivity.class);
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNotNull(never);
        assertEquals(never, ShadowAlertDialog.getLatestAlertDialog());
    }
}
