package com.telvonor.puzzles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Shared setup: the host's media info for the app's sounds, and starting the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    @Before
    public void giveSoundsMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Starts a level screen with the extras that MainActivity hands it. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, String level, String score, String volume) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.telvonor.puzzles", screen.getName())
                .putExtra("levelId", level).putExtra("scoreVal", score).putExtra("volumeVal", volume);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs what is due on the main thread: ad dismissals, and the delays up to the given ms. */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
