/*
 * Tests of the uttar answer screen. It shows a level's explanation and the level's reward of 3
 * coins per answer digit, plays a clap, and then returns the next level to MainActivity, offers
 * doubled coins for an ad, or goes home on back. The last test chains all four levels through
 * MainActivity's results, from the first play to the end dialog and the restart.
 */
package com.telvonor.puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class UttarTest extends GameTest {

    @Test
    public void opensWithTheExplanationAndTheReward() {
        uttar answer = start(uttar.class, "1", "126", "1").get();
        assertEquals(html(answer, "explain_1"), text(answer, R.id.uttarExplainDetail));
        assertTrue(shown(answer, R.id.uttarExplainImage));
        // The reward for a 2-digit answer is 6. The score passed in already includes it.
        assertEquals("6", text(answer, R.id.score));
        assertTrue(answer.clapPlayer.isPlaying());
        assertFalse(shown(answer, R.id.gameEnd));

        // Level 4 is the last level. It shows the end notice and no next or double button. A
        // volume of "0" still opens the screen.
        answer = start(uttar.class, "4", "150", "0").get();
        assertFalse(shown(answer, R.id.uttarExplainImage));
        assertEquals("9", text(answer, R.id.score));
        assertTrue(shown(answer, R.id.gameEnd));
        assertFalse(shown(answer, R.id.next));
        assertFalse(shown(answer, R.id.coinDouble));
    }

    @Test
    public void nextReturnsTheNextLevelAfterTheAdOnEveryThird() {
        uttar answer = start(uttar.class, "1", "126", "1").get();
        // After level 1, next returns level 2 at once. After level 3, it finishes only once wait
        // runs the ad step.
        answer.findViewById(R.id.next).performClick();
        assertResult(answer, "2", "126", "u");

        answer = start(uttar.class, "3", "141", "1").get();
        answer.findViewById(R.id.next).performClick();
        assertFalse(answer.isFinishing());
        wait(0);
        assertResult(answer, "4", "141", "u");
    }

    @Test
    public void doubleCoinsNeedsNetworkAndAReadyAd() {
        uttar answer = start(uttar.class, "3", "141", "1").get();
        // Doubling adds the level-3 reward of 9 again: 141 becomes 150, the screen shows 18, and
        // the button is disabled.
        answer.findViewById(R.id.coinDouble).performClick();
        wait(1000);
        assertEquals("18", text(answer, R.id.score));
        assertEquals(150, (int) answer.score);
        assertFalse(answer.findViewById(R.id.coinDouble).isEnabled());

        answer = start(uttar.class, "3", "141", "1").get();
        noAdReady(answer);
        answer.findViewById(R.id.coinDouble).performClick();
        assertEquals(answer.getString(R.string.poorInternet), notice());

        // As on the riddle screen, offline gives the no-internet notice before the ad is
        // considered, and the score stays 141.
        offline(answer);
        answer.findViewById(R.id.coinDouble).performClick();
        assertEquals(answer.getString(R.string.noInternet), notice());
        assertEquals(141, (int) answer.score);
    }

    @Test
    public void backGoesHomeAfterTheAdAndSavesTheNextLevel() {
        // Back from level 2 goes home with CLEAR_TOP and level 3. Stopping then saves that level
        // and the volume "0", which a fresh MainActivity reads back.
        ActivityController<uttar> controller = start(uttar.class, "2", "132", "0");
        controller.get().onBackPressed();
        wait(0);
        Intent home = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("3", home.getStringExtra("levelId"));
        assertEquals("132", home.getStringExtra("scoreVal"));
        controller.pause().stop();

        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals("132", text(restarted, R.id.mainScoreText));
        restarted.findViewById(R.id.play).performClick();
        IntentForResult play = shadowOf(restarted).getNextStartedActivityForResult();
        assertEquals("3", play.intent.getStringExtra("levelId"));
        assertEquals("0", play.intent.getStringExtra("volumeVal"));
    }

    @Test
    public void levelsChainFromPlayToTheEndAndStartOver() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.play).performClick();
        // The answers for levels 1 to 4. The expected score grows by 3 per digit, giving 126, 132,
        // 141 and 150.
        String[] answers = {"31", "23", "102", "365"};
        uttar answer = null;
        int score = 120;
        for (int level = 1; level <= answers.length; level++) {
            IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
            paheli riddle = Robolectric.buildActivity(paheli.class, open.intent).setup().get();
            assertEquals(Integer.toString(level), text(riddle, R.id.level));
            assertEquals(Integer.toString(score), text(riddle, R.id.score));
            tap(riddle, answers[level - 1]);
            wait(1200);
            score += answers[level - 1].length() * 3;
            // Feeding the riddle's result back makes MainActivity start uttar. The uttar result
            // then starts the next riddle.
            shadowOf(home).receiveResult(open.intent, shadowOf(riddle).getResultCode(), shadowOf(riddle).getResultIntent());

            open = shadowOf(home).getNextStartedActivityForResult();
            answer = Robolectric.buildActivity(uttar.class, open.intent).setup().get();
            assertEquals(html(answer, "explain_" + level), text(answer, R.id.uttarExplainDetail));
            // The last level has no next button, so the loop stops on its answer screen.
            if (level < answers.length) {
                answer.findViewById(R.id.next).performClick();
                wait(0);
                shadowOf(home).receiveResult(open.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
            }
        }
        // This drops intents left from the loop so the next read sees only back's intent.
        shadowOf(home).clearNextStartedActivities();
        answer.onBackPressed();
        wait(0);
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(answer).getNextStartedActivity()).setup().get();
        assertEquals("150", text(home, R.id.mainScoreText));

        // After level 4, play shows the end dialog. Its positive button resets to 120 and level 1.
        home.findViewById(R.id.play).performClick();
        assertEquals(home.getString(R.string.gameEnd), notice());
        press(DialogInterface.BUTTON_POSITIVE);
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("120", text(home, R.id.mainScoreText));
        home.findViewById(R.id.play).performClick();
        assertEquals("1", shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("levelId"));
    }
}
