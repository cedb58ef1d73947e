/*
 * Tests of the paheli riddle screen. They cover the layout per level, entering and clearing digits
 * in the slot row, and scoring 3 coins per digit on a right answer. They also cover the hint
 * popup's paid hint and answer, the video and rating rewards, the low-coin dialog, sharing a drawn
 * image of the riddle, and leaving by back. The last test covers how AdjustableImageView sizes one
 * side from the other. Digits go in through tap, state is read from slot texts and right or wrong
 * marks, and coins from the score text.
 */
package com.telvonor.puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View.MeasureSpec;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PaheliTest extends GameTest {

    /**
     * A solutionLength of "2" reads ids sol_opt_21 and sol_opt_22 into "a|b|". An empty slot shows
     * as nothing between bars, so "3||" means only the first slot holds 3.
     */
    private static String slots(paheli riddle) {
        String row = "";
        for (int k = 1; k <= Integer.parseInt(riddle.solutionLength); k++) {
            row += text(riddle, riddle.getResources().getIdentifier("sol_opt_" + riddle.solutionLength + k, "id", riddle.getPackageName())) + "|";
        }
        return row;
    }

    /** Opens the hint popup and taps one of its choices. */
    private static void choose(paheli riddle, int choice) {
        riddle.findViewById(R.id.hintButton).performClick();
        riddle.hintPopup.getContentView().findViewById(choice).performClick();
        // One second is enough for the ad dismissal and the delayed updates that a choice posts.
        wait(1000);
    }

    @Test
    public void opensALevelWithItsPictureAndSlotRow() {
        // Level 1 is a picture riddle with two slots. Level 3 shows text and has three slots.
        paheli riddle = start(paheli.class, "1", "120", "1").get();
        assertEquals("120", text(riddle, R.id.score));
        assertTrue(shown(riddle, R.id.paheliImage));
        assertTrue(shown(riddle, R.id.solution_2));
        assertFalse(shown(riddle, R.id.solution_3));

        riddle = start(paheli.class, "3", "120", "0").get();
        assertEquals("3", text(riddle, R.id.level));
        assertEquals(riddle.getString(R.string.paheli_3), text(riddle, R.id.paheliText));
        assertFalse(shown(riddle, R.id.paheliImage));
        assertTrue(shown(riddle, R.id.solution_3));
    }

    @Test
    public void rightAnswerScoresAndReturnsTheLevel() {
        paheli riddle = start(paheli.class, "1", "120", "1").get();
        tap(riddle, "3");
        assertEquals("3||", slots(riddle));
        tap(riddle, "1");
        assertTrue(shown(riddle, R.id.right_2));
        // After a right answer, refresh stops taking clicks.
        assertFalse(riddle.findViewById(R.id.refreshButton).isClickable());
        // Back after a right answer does not go home. It waits, then returns OK with the new
        // score: 120 plus 2 digits × 3 = 126.
        riddle.onBackPressed();
        wait(1200);
        assertEquals("126", text(riddle, R.id.score));
        assertResult(riddle, "1", "126", "p");
        assertNull(shadowOf(riddle).getNextStartedActivity());
    }

    @Test
    public void wrongAnswerIsMarkedAndCanBeCorrected() {
        paheli riddle = start(paheli.class, "2", "120", "1").get();
        // A used option is emptied, so the second 3 adds nothing. Then 2 fills the last slot, and
        // 4 finds no free slot. The full row "32" is wrong, and the score does not change.
        tap(riddle, "33");
        assertEquals("3||", slots(riddle));
        assertEquals("", text(riddle, R.id.option3));
        tap(riddle, "24");
        assertEquals("3|2|", slots(riddle));
        assertTrue(shown(riddle, R.id.wrong_2));
        assertEquals(120, (int) riddle.score);

        // Tapping a filled slot clears it, gives its digit back to option3 and hides the wrong
        // mark.
        riddle.findViewById(R.id.sol_opt_21).performClick();
        assertEquals("|2|", slots(riddle));
        assertEquals("3", text(riddle, R.id.option3));
        assertFalse(shown(riddle, R.id.wrong_2));
        riddle.findViewById(R.id.refreshButton).performClick();
        assertEquals("||", slots(riddle));
        tap(riddle, "23");
        assertTrue(shown(riddle, R.id.right_2));
    }

    @Test
    public void boughtHintAndPlacedDigitsStayForTheLevel() {
        ActivityController<paheli> controller = start(paheli.class, "3", "120", "1");
        paheli riddle = controller.get();
        tap(riddle, "1");
        // The hint costs 30: 120 becomes 90.
        choose(riddle, R.id.revealHint);
        assertEquals("90", text(riddle, R.id.score));
        assertTrue(shown(riddle.hintPopup.getContentView(), R.id.onRevealHint));
        assertEquals(riddle.getString(R.string.hint_3), ((TextView) riddle.hintPopup.getContentView().findViewById(R.id.hintText)).getText().toString());
        riddle.hintPopup.getContentView().findViewById(R.id.hintCancelButton).performClick();
        assertNull(riddle.hintPopup);
        // The level's state outlives the screen. Reopening level 3 restores the placed 1 and the
        // bought hint without charging again, while level 4 starts clean.
        controller.pause().stop().destroy();

        riddle = start(paheli.class, "3", "90", "1").get();
        assertEquals("1|||", slots(riddle));
        choose(riddle, R.id.hintCancelButton);
        riddle.findViewById(R.id.hintButton).performClick();
        assertTrue(shown(riddle.hintPopup.getContentView(), R.id.onRevealHint));
        assertEquals("90", text(riddle, R.id.score));

        riddle = start(paheli.class, "4", "90", "1").get();
        assertEquals("|||", slots(riddle));
        riddle.findViewById(R.id.hintButton).performClick();
        assertFalse(shown(riddle.hintPopup.getContentView(), R.id.onRevealHint));
    }

    @Test
    public void revealedAnswerEndsTheLevelWithoutDigitPoints() {
        paheli riddle = start(paheli.class, "4", "120", "1").get();
        tap(riddle, "9");
        // Revealing the answer costs 40 (120 becomes 80), fills 3, 6 and 5 over the 9, and adds no
        // digit points. The result follows 500 ms later.
        choose(riddle, R.id.revealAnswer);
        assertEquals("3|6|5|", slots(riddle));
        assertTrue(shown(riddle, R.id.right_3));
        wait(500);
        assertResult(riddle, "4", "80", "p");
    }

    @Test
    public void belowThePriceTheLessCoinsDialogOffersAnAd() {
        // 35 coins are below the answer's price of 40. Watching the ad from the dialog pays 50, so
        // 35 becomes 85.
        paheli riddle = start(paheli.class, "1", "35", "1").get();
        choose(riddle, R.id.revealAnswer);
        assertEquals(html(riddle, "lessSikke"), notice());
        press(DialogInterface.BUTTON_POSITIVE);
        wait(1000);
        assertEquals("85", text(riddle, R.id.score));

        // 20 coins are below the hint's price of 30. An unloaded ad gives the poor-internet
        // notice, and being offline gives the no-internet notice. Neither changes the score.
        riddle = start(paheli.class, "1", "20", "1").get();
        choose(riddle, R.id.revealHint);
        assertEquals(html(riddle, "lessSikke"), notice());
        noAdReady(riddle);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(riddle.getString(R.string.poorInternet), notice());
        choose(riddle, R.id.revealHint);
        offline(riddle);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(riddle.getString(R.string.noInternet), notice());
        assertEquals("20", text(riddle, R.id.score));
    }

    @Test
    public void videoRewardNeedsNetworkAndAReadyAd() {
        paheli riddle = start(paheli.class, "1", "120", "1").get();
        // A watched video pays 50: 120 becomes 170.
        choose(riddle, R.id.viewVideo);
        assertEquals("170", text(riddle, R.id.score));

        noAdReady(riddle);
        choose(riddle, R.id.viewVideo);
        assertEquals(riddle.getString(R.string.poorInternet), notice());

        // Offline wins even though the ad is also unloaded, so the network is checked first. The
        // rating reward is refused offline too.
        offline(riddle);
        choose(riddle, R.id.viewVideo);
        assertEquals(riddle.getString(R.string.noInternet), notice());
        choose(riddle, R.id.rateEarn);
        assertEquals(riddle.getString(R.string.noInternet), notice());
        assertEquals("170", text(riddle, R.id.score));
    }

    @Test
    public void rateRewardIsGivenOnceAcrossLevels() {
        handled("https");
        ActivityController<paheli> controller = start(paheli.class, "1", "120", "1");
        paheli riddle = controller.get();
        choose(riddle, R.id.rateEarn);
        assertEquals("https://play.google.com/store/apps/details?id=com.telvonor.puzzles", started(riddle));
        // Rating pays 100: 120 becomes 220.
        assertEquals("220", text(riddle, R.id.score));
        controller.pause().stop();

        // Stopping the screens keeps the rating reward recorded, so level 3's popup no longer
        // offers it.
        start(paheli.class, "2", "220", "1").pause().stop();
        riddle = start(paheli.class, "3", "220", "1").get();
        riddle.findViewById(R.id.hintButton).performClick();
        assertFalse(shown(riddle.hintPopup.getContentView(), R.id.rateEarn));
    }

    @Test
    public void shareSendsTheDrawnRiddle() {
        paheli riddle = start(paheli.class, "1", "120", "1").get();
        // This runs what setup posted before the share button draws the riddle.
        wait(0);
        riddle.findViewById(R.id.shareButton).performClick();
        // The drawing goes to images/image.png in the cache and is shared through the app's
        // FileProvider content URI.
        assertTrue(new File(riddle.getCacheDir(), "images/image.png").length() > 0);
        Intent share = shadowOf(riddle).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.telvonor.puzzles.fileprovider/images/image.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(riddle.getString(R.string.msg) + "\nhttps://play.google.com/store/apps/details?id=com.telvonor.puzzles",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // With no schemes, no activity resolves, so the chooser fails and the toast appears.
        handled();
        riddle.findViewById(R.id.shareButton).performClick();
        assertEquals("No App Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesHomeAfterTheAd() {
        paheli riddle = start(paheli.class, "2", "120", "1").get();
        tap(riddle, "1");
        // Back without a right answer goes home, but only once wait runs the posted ad step. The
        // intent uses CLEAR_TOP and carries the unchanged level and score.
        riddle.onBackPressed();
        assertNull(shadowOf(riddle).getNextStartedActivity());
        wait(0);
        Intent home = shadowOf(riddle).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("2", home.getStringExtra("levelId"));
        assertEquals("120", home.getStringExtra("scoreVal"));
        assertTrue(riddle.isFinishing());
    }

    @Test
    public void pictureSideFollowsTheAspectRatio() {
        Context context = RuntimeEnvironment.getApplication();
        AdjustableImageView picture = new AdjustableImageView(context);
        picture.setAdjustViewBounds(true);
        picture.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        int exactly300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        int atMost500 = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST);
        picture.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), exactly300);
        assertEquals(600, picture.getMeasuredWidth());
        picture.measure(atMost500, exactly300);
        assertEquals(500, picture.getMeasuredWidth());
        picture.measure(exactly300, MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertEquals(100, picture.getMeasuredHeight());
        picture.measure(exactly300, atMost500);
        assertEquals(150, picture.getMeasuredHeight());

        // Once the picture's parent is a ScrollView, the AT_MOST 500 width no longer caps it, and
        // the width follows the height to 600.
        new ScrollView(context).addView(picture);
        picture.measure(atMost500, exactly300);
        assertEquals(600, picture.getMeasuredWidth());
    }
}
