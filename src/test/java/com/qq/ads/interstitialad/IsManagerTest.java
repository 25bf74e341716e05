/*
 * Robolectric tests that drive IsManager against the game activity and check three outputs: the
 * states its listener receives, the Callback messages to the AdsManager game object, and the
 * analytics events in the log. A show starts AdActivity, which the tests open themselves from the
 * recorded intent. idle() runs queued main-looper work, so loads and callbacks finish before the
 * asserts.
 */
package com.qq.ads.interstitialad;

import static com.qq.ads.AdsTestSupport.events;
import static com.qq.ads.AdsTestSupport.notReadyCodes;
import static com.qq.ads.AdsTestSupport.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.ads.AdsManager;
import com.tortezo.tlgt.one.GameMessages;
import com.tortezo.tlgt.one.UnityPlayerActivity;
import com.windmill.sdk.AdActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IsManagerTest {
    private final List<String> states = new ArrayList<>();
    /**
     * Each entry is "state message"; an empty message leaves a trailing space, as in
     * "INTERSTITIAL_LOADED ".
     */
    private final AdsManager.AdsStateChangeListener listener = (state, message) -> states.add(state + " " + message);
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the ad screen that the last show asked for. */
    private AdActivity adScreen() {
        // getNextStartedActivity consumes the intent, so each call needs its own show first;
        // otherwise it returns null and this line throws.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    private IsManager initialised(boolean autoLoad) {
        // A fresh instance keeps each case clear of the state left in the instance that
        // getInstance returns.
        IsManager manager = new IsManager();
        manager.init(game, listener, autoLoad);
        return manager;
    }

    @Test
    public void interstitialPlaysAndTheNextOneLoadsOnClose() throws Exception {
        IsManager manager = IsManager.getInstance();
        manager.init(game, listener, true);
        manager.loadInterstitial(game);
        idle();

        // 1 means the ad is being shown; every other answer is a not-ready code, as the next test
        // lists.
        assertEquals(1, manager.showInterstitial(game, "pause"));
        idle();
        AdActivity ad = adScreen();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.finish();
        idle();

        assertEquals(Arrays.asList("INTERSTITIAL_LOADED ", "INTERSTITIAL_OPEN ", "INTERSTITIAL_CLICK ",
                "INTERSTITIAL_CLOSE ", "INTERSTITIAL_LOADED "), states);
        assertEquals(Arrays.asList("INTERSTITIAL_LOADED", "INTERSTITIAL_OPEN", "INTERSTITIAL_CLICK",
                "INTERSTITIAL_CLOSE", "INTERSTITIAL_LOADED"), GameMessages.to("AdsManager", "Callback"));
        assertEquals(1, events("impression").size());
        JSONObject revenue = new JSONObject(events("ad_inters_show").get(0).getString("args"));
        assertEquals("gdt", revenue.getString("network_name"));
        assertEquals(0.008, revenue.getDouble("revenue"), 1e-9);

        // No loadInterstitial is needed here: the fifth INTERSTITIAL_LOADED, which came after the
        // close, left an ad ready, and its OPEN becomes the sixth state, at index 5.
        assertEquals(1, manager.showInterstitial(game, "pause"));
        idle();
        adScreen();
        assertEquals("INTERSTITIAL_OPEN ", states.get(5));
    }

    @Test
    public void showWithoutAReadyAdAnswersTheStatusAndLogsIt() throws Exception {
        IsManager auto = initialised(true);
        // Each answer matches the step before it: 3201 nothing loaded yet, 3210 a load running,
        // 3250 a failed load, 3213 the reload started by that show, 3240 the loaded callback
        // before idling, 3220 the ad screen still open, and 3230 closed.
        assertEquals(3201, auto.showInterstitial(game, "pause"));
        auto.loadInterstitial(game);
        assertEquals(3210, auto.showInterstitial(game, "pause"));
        auto.listener.onInterstitialLoadedFailed("234", 500, "no fill");
        // In auto mode a load failure seen by a show starts the next load.
        assertEquals(3250, auto.showInterstitial(game, "pause"));
        assertEquals(3213, auto.showInterstitial(game, "pause"));
        auto.listener.onInterstitialLoaded("234");
        assertEquals(3240, auto.showInterstitial(game, "pause"));
        idle();
        assertEquals(1, auto.showInterstitial(game, "pause"));
        idle();
        AdActivity ad = adScreen();
        assertEquals(3220, auto.showInterstitial(game, "pause"));
        ad.finish();
        assertEquals(3230, auto.showInterstitial(game, "pause"));

        IsManager manual = initialised(false);
        // In manual mode the codes differ: 3202 with nothing loaded, and 3231 after a close
        // instead of 3230.
        assertEquals(3202, manual.showInterstitial(game, "pause"));
        manual.listener.onInterstitialClose("234", "pause");
        assertEquals(3231, manual.showInterstitial(game, "pause"));

        // Each non-1 answer also logs a failed "ready" task event carrying its code, in order; the
        // successful show adds none.
        assertEquals(Arrays.asList(3201, 3210, 3250, 3213, 3240, 3220, 3230, 3202, 3231), notReadyCodes());
    }

    @Test
    public void impressionThatCannotBePricedStillOpensTheAd() throws Exception {
        IsManager manager = initialised(true);
        // With null ad info there is nothing to price, so no impression event is logged, yet
        // INTERSTITIAL_OPEN is still reported.
        manager.listener.onInterstitialShow("234", null, "pause");

        assertEquals(Arrays.asList("INTERSTITIAL_OPEN "), states);
        assertTrue(events("impression").isEmpty());
    }

    @Test
    public void withoutAnInterstitialIdLoadingDoesNothing() {
        // Without the tt_interstitial_id1 meta-data, a load starts nothing, so no ad screen opens,
        // no state is reported and a show answers 3201.
        setMetaData("tt_interstitial_id1", null);
        IsManager manager = initialised(true);
        manager.loadInterstitial(game);
        idle();

        assertEquals(3201, manager.showInterstitial(game, "pause"));
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(states.isEmpty());
    }
}
