/*
 * Smoke test that each screen opens with its starting values: a score of 120 on the home screen,
 * and level 1 with its riddle and explanation text compared as rendered HTML.
 */
package com.telvonor.puzzles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start in its host: each screen opens. */
public class StartTest extends GameTest {

    @Test
    public void eachScreenOpens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("120", text(main, R.id.mainScoreText));

        paheli riddle = start(paheli.class, "1", "120", "1").get();
        assertEquals("1", text(riddle, R.id.level));
        assertEquals(html(riddle, "paheli_1"), text(riddle, R.id.paheliText));

        uttar answer = start(uttar.class, "1", "126", "1").get();
        assertEquals(html(answer, "explain_1"), text(answer, R.id.uttarExplainDetail));
    }
}
