/*
 * Robolectric tests of RvManager. They cover loading and showing a rewarded ad through AdActivity,
 * the reward result sent to the game, the show-verification upload and the codes answered when no
 * ad is ready. setUp starts AdVerifyServer on a free port and points the ad_verify_url meta-data
 * at it, which HttpAdShowManager reads for each upload; tearDown stops the server. Results are
 * read from the listener states, from GameMessages for AdsManager's Callback and TransIdCallback,
 * and from the "ads" and "ThinkingManager" log lines. The network cases call the manager's
 * listener directly with hand-built AdInfo and WMRewardInfo.
 */
package com.qq.ads.rewarded;

import static com.qq.ads.AdsTestSupport.events;
import static com.qq.ads.AdsTestSupport.notReadyCodes;
import static com.qq.ads.AdsTestSupport.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.ads.AdsManager;
import com.qq.ads.R;
import com.sun.net.httpserver.HttpServer;
import com.tortezo.tlgt.one.GameMessages;
import com.tortezo.tlgt.one.UnityPlayerActivity;
import com.windmill.sdk.AdActivity;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adverify.AdVerifyServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RvManagerTest {
    private final List<String> states = new ArrayList<>();
    private final AdsManager.AdsStateChangeListener listener = (state, message) -> states.add(state + " " + message);
    private HttpServer verifyServer;
    private UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the verify URL.
        verifyServer = AdVerifyServer.start(0);
        setMetaData("ad_verify_url", "http://localhost:" + verifyServer.getAddress().getPort() + "/ad/verify");
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        verifyServer.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the "ads" log up to 100 times, 50 ms apart, so it gives up after about 5 seconds;
     * idle() alone does not wait for the upload's result.
     */
    private static boolean verified() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ads")) {
                // Matches the exact log text, so changing that log line in the manager makes every
                // verified() check fail.
                if (item.msg.contains("showAdVerify 验证成功")) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void rewardedAdPlaysRewardsAndIsVerified() throws Exception {
        RvManager manager = RvManager.getInstance();
        // "user-1" is the user id that later appears in the reward sign as "0:user-1".
        manager.init(game, listener, "user-1", true);
        manager.loadRewardVideo(game);
        idle();
        assertEquals(Arrays.asList("REWARD_LOADED "), states);

        assertEquals(1, manager.showRewardVideo(game, "level_end"));
        idle();
        Intent adScreen = shadowOf(game).getNextStartedActivity();
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, adScreen).setup();
        idle();
        TextView tip = ad.get().getWindow().getDecorView().findViewById(R.id.text1);
        // The ad screen shows the tip text in R.id.text1 and a popup over the game with the
        // reward_ad_price_tip image.
        assertEquals("观看完整视频即可获得现金红包", tip.getText().toString());
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView image = popup.getContentView().findViewById(R.id.iv_video);
        assertEquals(R.drawable.reward_ad_price_tip, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Advancing the clock by AdActivity.PLAY_MILLIS plays the ad to its end; by then the popup
        // is hidden and the reward has been delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdActivity.PLAY_MILLIS));
        assertFalse(popup.isShowing());
        ad.get().finish();

        // A second REWARD_LOADED comes between OPEN and COMPLETE, so in auto mode the next ad has
        // loaded while this one plays.
        assertEquals(Arrays.asList("REWARD_LOADED", "REWARD_OPEN", "REWARD_LOADED", "REWARD_COMPLETE", "REWARD_CLOSE"),
                GameMessages.to("AdsManager", "Callback"));
        JSONObject reward = new JSONObject(GameMessages.to("AdsManager", "TransIdCallback").get(0));
        // The listener receives the same JSON as TransIdCallback, as the fourth state.
        assertEquals("REWARD_COMPLETE " + reward, states.get(3));
        // The sign is the SHA-256 of "<code>:<userId>", with code 0 here; the network-22 case gets
        // 40001.
        assertEquals(SHAUtil.getSHA256("0:user-1"), reward.getString("sign"));
        assertEquals("sigmob_reward_placement_1", reward.getString("adUnitId"));
        assertEquals("12.5", reward.getString("ecpm"));
        assertEquals("sigmob", reward.getString("networkName"));
        // 64 characters is the hex length of a SHA-256, as SHAUtil.getRandomStr produces.
        assertEquals(64, reward.getString("token").length());
        assertEquals("level_end", reward.getString("scenes"));
        assertFalse(reward.getString("transId").isEmpty());
        assertEquals(1, events("impression").size());
        // The ad_reward_show args are the revenue object from AdsManager.ThinkingTaskEvent; here
        // its revenue is 0.0125, next to an ecpm of "12.5".
        assertEquals(0.0125, new JSONObject(events("ad_reward_show").get(0).getString("args")).getDouble("revenue"), 1e-9);
        assertTrue(verified());
    }

    /**
     * A fresh instance for user "user-2", so codes and states don't depend on earlier tests.
     */
    private RvManager initialised(boolean autoLoad) {
        RvManager manager = new RvManager();
        manager.init(game, listener, "user-2", autoLoad);
        return manager;
    }

    @Test
    public void showWithoutAReadyAdAnswersTheStatusAndLogsIt() throws Exception {
        RvManager beforeInit = new RvManager();
        // Before init, the first show answers 3103 and a repeated show answers 3199.
        assertEquals(3103, beforeInit.showRewardVideo(game, "shop"));
        assertEquals(3199, beforeInit.showRewardVideo(game, "shop"));
        // Not initialised versus nothing loaded: 3102 in manual mode, 3101 in auto mode.
        assertEquals(3102, initialised(false).showRewardVideo(game, "shop"));
        assertEquals(3101, initialised(true).showRewardVideo(game, "shop"));

        RvManager loading = initialised(true);
        loading.loadRewardVideo(game);
        assertEquals(3110, loading.showRewardVideo(game, "shop"));

        RvManager failed = initialised(true);
        failed.loadRewardVideo(game);
        failed.listener.onRewardVideoLoadedFailed("123", 500, "timeout");
        assertEquals(3150, failed.showRewardVideo(game, "shop"));
        // The failure message joins the code and text with no separator, as "code:500msg:timeout".
        assertEquals(Arrays.asList("REWARD_FAILED code:500msg:timeout"), states);

        RvManager reloading = initialised(true);
        reloading.listener.onRewardVideoLoadedFailed("123", 500, "timeout");
        reloading.loadRewardVideo(game);
        // A load after a failure answers 3113, whereas a failure after a load answers 3150.
        assertEquals(3113, reloading.showRewardVideo(game, "shop"));

        RvManager closedAuto = initialised(true);
        closedAuto.listener.onRewardVideoClose("123", "shop");
        // After a close, auto mode answers 3130 and manual mode 3131.
        assertEquals(3130, closedAuto.showRewardVideo(game, "shop"));
        RvManager closedManual = initialised(false);
        closedManual.listener.onRewardVideoClose("123", "shop");
        assertEquals(3131, closedManual.showRewardVideo(game, "shop"));

        // Each refused show logs its code as a failed "ready" event, in call order.
        assertEquals(Arrays.asList(3103, 3199, 3102, 3101, 3110, 3150, 3113, 3130, 3131), notReadyCodes());
    }

    @Test
    public void withoutARewardedIdNothingEverPlays() {
        // Without the tt_rewardVideo_id1 meta-data, a load starts nothing, so a show answers 3101
        // and no ad screen opens.
        setMetaData("tt_rewardVideo_id1", null);
        RvManager manager = initialised(true);
        manager.loadRewardVideo(game);
        idle();

        assertEquals(3101, manager.showRewardVideo(game, "shop"));
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(states.isEmpty());
    }

    /**
     * Builds an ad from network 22 named "pangle", with token "tok-22" in its options and
     * "slot-22" as the placement reported when ritOptions holds no adnNetworkRitId.
     */
    private static AdInfo pangle(String ritOptions, String eCPM) {
        Map<String, Object> options = new HashMap<>();
        options.put("token", "tok-22");
        return new AdInfo("reward_placement_1", options, 22, "pangle", "slot-22", ritOptions, eCPM, true);
    }

    /**
     * Collects the fields of each verify upload from the "ads" log lines that carry this prefix,
     * in upload order.
     */
    private static List<String> verifyUploads() {
        List<String> uploads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ads")) {
            if (item.msg.startsWith(" showAdVerify ===== ")) {
                uploads.add(item.msg.substring(" showAdVerify ===== ".length()));
            }
        }
        return uploads;
    }

    @Test
    public void network22ReportsItsRitIdAndSignError() throws Exception {
        RvManager manager = initialised(true);
        AdInfo info = pangle("{\"adnNetworkRitId\":\"rit-9\"}", "1500");
        manager.listener.onRewardVideoShow("123", info, "shop");
        // Traced: placeId rit-9 from ritOptions, eCPM "1500" becomes 15.0, bidding is 1, and the
        // sign is the SHA-256 of "pangle:tok-22:rit-9:15.0:1".
        assertEquals(Arrays.asList("{network=pangle, token=tok-22, placeId=rit-9, scenes=shop, ecpm=15.0, bidding=1, sign="
                + SHAUtil.getSHA256("pangle:tok-22:rit-9:15.0:1") + "}"), verifyUploads());
        assertTrue(verified());

        Map<String, Object> customData = new HashMap<>();
        customData.put("errorCode", 40001);
        customData.put("errorMsg", "bad sign");
        // The errorCode 40001 in customData replaces 0 in the sign, giving "40001:user-2", and
        // logs an ad_sign_error event whose adn_code is 40001; the reward still reports
        // REWARD_COMPLETE.
        manager.listener.onRewardVideoAdVerify("123", info, new WMRewardInfo(true, "t-1", customData), "user-2", "shop");
        JSONObject reward = new JSONObject(GameMessages.to("AdsManager", "TransIdCallback").get(0));
        assertEquals("rit-9", reward.getString("adUnitId"));
        assertEquals(SHAUtil.getSHA256("40001:user-2"), reward.getString("sign"));
        JSONObject signError = new JSONArray(events("ad_sign_error").get(0).getString("args")).getJSONObject(0);
        assertEquals(40001, signError.getInt("adn_code"));

        // Without the rit id the network's own placement id is reported.
        manager.listener.onRewardVideoShow("123", pangle("{}", "1500"), "shop");
        // With "{}" as ritOptions, the upload falls back to the placement "slot-22".
        assertTrue(verifyUploads().get(1).contains("placeId=slot-22"));
        assertEquals(2, events("impression").size());
        // Each show adds one impression event and one REWARD_OPEN.
        assertEquals(Arrays.asList("REWARD_OPEN", "REWARD_COMPLETE", "REWARD_OPEN"), GameMessages.to("AdsManager", "Callback"));
    }

    @Test
    public void rewardThatFailsOrLacksDataIsReportedAsSuch() throws Exception {
        RvManager manager = initialised(true);
        Map<String, Object> customData = new HashMap<>();
        customData.put("reason", "skipped");
        // A reward that is not valid becomes REWARD_VERIFY_FAILED with a JSON holding the
        // customData as text, the ecpm ("800" gives "8.0") and the transId; the "rewardcplete"
        // task event is logged with status false.
        manager.listener.onRewardVideoAdVerify("123", pangle("", "800"), new WMRewardInfo(false, "t-2", customData), "user-2", "shop");
        JSONObject failed = new JSONObject(states.get(0).substring("REWARD_VERIFY_FAILED ".length()));
        assertEquals("{reason=skipped}", failed.getString("data"));
        assertEquals("8.0", failed.getString("ecpm"));
        assertEquals("t-2", failed.getString("transId"));
        assertFalse(events("rewardcplete").get(0).getBoolean("status"));

        // With a null eCPM the reward is still valid, but its JSON is empty, both in the state and
        // in TransIdCallback.
        manager.listener.onRewardVideoAdVerify("123", pangle("", null), new WMRewardInfo(true, "t-3", customData), "user-2", "shop");
        assertEquals("REWARD_COMPLETE {}", states.get(1));
        assertEquals(Arrays.asList("REWARD_VERIFY_FAILED", "REWARD_COMPLETE"), GameMessages.to("AdsManager", "Callback"));
        assertEquals(Arrays.asList("{}"), GameMessages.to("AdsManager", "TransIdCallback"));
    }
}
