/*
 * Tests OffsetsChangedHelper by feeding it home-screen offsets through onOffsetsChanged and then
 * polling offsetsChanged and its getters. Every report uses a horizontal step of 0.25. Two cases
 * sleep in real time, so they depend on how long the helper animates.
 */
package com.elvodex.livewallpaper.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffsetsChangedHelperTest {

    /**
     * Builds a helper that has taken one report at the given x offset. That first report must
     * count as a change.
     */
    private static OffsetsChangedHelper homeScreenAt(float xOffset) {
        OffsetsChangedHelper helper = new OffsetsChangedHelper(1.0f, false);
        helper.onOffsetsChanged(xOffset, 0.5f, 0.25f, 0f, 0, 0);
        assertTrue(helper.offsetsChanged());
        return helper;
    }

    @Test
    public void theFirstOffsetIsTakenDirectly() {
        OffsetsChangedHelper helper = homeScreenAt(0.25f);
        assertEquals(0.25f, helper.getCurrentOffsetX(), 0f);
        // 0.125 is half of the reported 0.25.
        assertEquals(0.125f, helper.getCalculatedOffsetX(), 0.0001f);
    }

    @Test
    public void laterOffsetsAnimateTowardsTheTargetAndSettle() throws InterruptedException {
        OffsetsChangedHelper helper = homeScreenAt(0.25f);
        helper.onOffsetsChanged(0.75f, 0.5f, 0.25f, 0f, 0, 0);
        // Assumes the move from 0.25 to 0.75 is still under way after 400 ms and has finished by
        // 2.1 s in all.
        Thread.sleep(400);
        assertTrue(helper.offsetsChanged());
        float moving = helper.getCurrentOffsetX();
        assertTrue(String.valueOf(moving), moving > 0.25f && moving < 0.75f);

        Thread.sleep(1700);
        assertFalse(helper.offsetsChanged());
        assertEquals(0.75f, helper.getCurrentOffsetX(), 0f);
    }

    @Test
    public void edgeThresholdsFollowTheHomeScreenStep() {
        OffsetsChangedHelper helper = new OffsetsChangedHelper(1.0f, false);
        assertEquals(-1, helper.getPossibleHomescreenScreenCount());
        helper = homeScreenAt(0.5f);
        // 1 / 0.25 gives 4. The thresholds below are 0.75 × 0.25 = 0.1875 and 1 − 0.1875 = 0.8125.
        assertEquals(4, helper.getPossibleHomescreenScreenCount());
        assertEquals(0.1875f, helper.getFirstHomescreenScreenThreshold(), 0.0001f);
        assertEquals(0.8125f, helper.getLastHomescreenScreenThreshold(), 0.0001f);

        helper.onOffsetsChanged(0f, 0.5f, 0.25f, 0f, 0, 0);
        // Called only for its effect, before the edge flags are read. An offset of 0 lies below
        // the first threshold of 0.1875.
        helper.offsetsChanged();
        assertTrue(helper.swipingToLeftEdge());
        assertFalse(helper.swipingToRightEdge());
    }

    @Test
    public void thePreviewStaysCentred() throws InterruptedException {
        OffsetsChangedHelper helper = new OffsetsChangedHelper(1.0f, true);
        // With the second constructor argument true, reports of 0 and then 1 still leave the
        // offset at 0.5.
        helper.onOffsetsChanged(0f, 0.5f, 0.25f, 0f, 0, 0);
        helper.offsetsChanged();
        helper.onOffsetsChanged(1f, 0.5f, 0.25f, 0f, 0, 0);
        Thread.sleep(300);
        helper.offsetsChanged();
        assertEquals(0.5f, helper.getCurrentOffsetX(), 0f);
    }
}
