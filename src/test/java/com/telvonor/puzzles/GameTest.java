/*
 * Shared base for the Robolectric tests of the game's screens. Before each test it gives every
 * MediaPlayer data source a media info, so the screens' sounds can be prepared. Its static helpers
 * launch screens with string extras, seed and read the "counterSettings" preferences, and control
 * which VIEW intents resolve. They also tap answer digits and read back results, dialogs, started
 * intents and view states. Tests act through clicks, tap and press, then call wait so that posted
 * delays and ad callbacks run on the main looper before they assert.
 */
package com.telvonor.puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Shared setup: the host's media info for the app's sounds, and starting the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    @Before
    public void giveSoundsMediaInfo() {
        // Without a provider, ShadowMediaPlayer cannot handle a data source. Every source here
        // gets a 500 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Starts a level screen with the extras that MainActivity hands it. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, String level, String score, String volume) {
        // The intent names the screen by this package and class, so it never depends on
        // resolution. All three extras are strings, such as "120", not ints.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.telvonor.puzzles", screen.getName())
                .putExtra("levelId", level).putExtra("scoreVal", score).putExtra("volumeVal", volume);
        // setup() drives create, start, resume and visible, so the returned screen is laid out and
        // ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. Robolectric gives each test a fresh application, so this file
        // starts empty unless the test writes to it first.
        return RuntimeEnvironment.getApplication().getSharedPreferences("counterSettings", 0);
    }

    /** From now on only VIEW intents of these schemes find an app, as a store or a browser would. */
    static void handled(String... schemes) {
        Application app = RuntimeEnvironment.getApplication();
        // Once checking is on, startActivity throws ActivityNotFoundException for anything that
        // does not resolve. That sends the app down its fallback paths. With no schemes at all,
        // nothing resolves.
        shadowOf(app).checkActivities(true);
        ComponentName viewer = new ComponentName("viewer", "viewer.View");
        // The viewer is a made-up component that exists only so the filter below has an activity
        // to attach to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity resolves only against filters that have CATEGORY_DEFAULT, so
        // without it no scheme would match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            // Schemes left out, such as market when only http and https are passed, stay
            // unresolved.
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Taps the option of each digit: option1 to option9 hold 1 to 9, option10 holds 0. */
    static void tap(Activity riddle, String digits) {
        for (char digit : digits.toCharArray()) {
            // For example, "102" taps option1, option10 and then option2.
            int option = digit == '0' ? 10 : digit - '0';
            // The ids are built from names at run time. An unknown name yields id 0, so
            // findViewById returns null and the click throws.
            riddle.findViewById(riddle.getResources().getIdentifier("option" + option, "id", riddle.getPackageName())).performClick();
        }
    }

    /** The address that the next started activity was given. */
    static String started(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so consecutive calls walk
        // through starts in order. With nothing started it returns null, and this call throws.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** The screen finished with OK and the level, the score and the page type for MainActivity. */
    static void assertResult(Activity screen, String level, String score, String pageType) {
        // All values are compared as strings. pageType is "p" from the riddle and "u" from the
        // answer screen.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(level, result.getStringExtra("levelId"));
        assertEquals(score, result.getStringExtra("scoreVal"));
        assertEquals(pageType, result.getStringExtra("pageTypeCounter"));
        // This checks that finish() followed setResult.
        assertTrue(screen.isFinishing());
    }

    static boolean shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    static boolean shown(View root, int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE give false.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Presses a button of the latest dialog. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // wait(0) runs whatever the click posted, such as a dismissal, before the test looks
        // again.
        wait(0);
    }

    /** The screen's interstitial is not loaded, as before an ad has come. */
    static void noAdReady(Activity screen) {
        // This overwrites the private field by name through reflection, so it breaks if the field
        // is renamed. The new ad is never loaded.
        ReflectionHelpers.setField(screen, "interstitialAd", new InterstitialAd(screen, "unloaded"));
    }

    static void offline(Activity activity) {
        // With no active network info, the screens' connectivity check reports offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The message of the latest dialog. */
    static String notice() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A string resource as its HTML shows. */
    static String html(Activity activity, String name) {
        // Html.fromHtml drops the markup, so the result matches what a TextView shows after the
        // screen sets HTML text.
        return Html.fromHtml(paheli.getStringResource(activity, name)).toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs what is due on the main thread: ad dismissals, and the delays up to the given ms. */
    static void wait(int millis) {
        // idleFor moves the main looper's clock forward by millis and runs every task that becomes
        // due. wait(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
