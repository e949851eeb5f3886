package org.dalsanex.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.oblavia.idaggers.MainHActivity;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Analytics, the store and the ad bridges, each against its stand-in, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {
    @Rule public EngineOutput engine = new EngineOutput();

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainHActivity.class).setup();
    }

    /**
     * Messages logged under tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void analyticsEventsReachMobclickAgent() {
        MainHActivity.levelAnalysis("LevelClear", 3);
        MainHActivity.logOnEvent("Tutorial");
        MainHActivity.sendMessage("purchase;sword");
        List<String> events = logs("MobclickAgent");
        // Only the last three messages are compared, so anything logged earlier under the same tag
        // does not affect the result.
        assertEquals(Arrays.asList("onEvent LevelClear {level=3}", "onEvent Tutorial",
                "onEvent Purchase sword"), events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void samsungItemListAndPurchasesReachEngine() {
        // The catalog is static and shared, so it is cleared before this test fills it.
        Plasma.catalog.clear();
        Plasma.catalog.add(new ItemInformation("gem", "Gem", "Ten gems"));
        Plasma.catalog.add(new ItemInformation("axe", "Axe", "A heavy axe"));
        PlasmaControls.setItemGroupID("group1");
        // Transaction 5 gets both items with status 0 and a count of 2.
        PlasmaControls.requestItemInformationList(5);
        PlasmaControls.requestPurchaseItem(6, "gem");
        Plasma.payNextPurchase();
        PlasmaControls.requestPurchaseItem(7, null);
        assertEquals(Arrays.asList("nativeHandleItemInformationListReceivedPLASMA(5, 0, [gem, axe], "
                + "[Gem, Axe], [Ten gems, A heavy axe], 2)"),
                engine.calls("nativeHandleItemInformationListReceivedPLASMA"));
        assertEquals(Arrays.asList("nativeHandlePurchaseItemFinishedPLASMA(6, 1)",
                "nativeHandlePurchaseItemFinishedPLASMA(7, 0)"),
                engine.calls("nativeHandlePurchaseItemFinishedPLASMA"));
    }

    @Test
    public void amazonItemDataNamesUnknownSkusUnavailable() {
        PurchasingManager.catalog.put("gem", new Item("gem", "Gem", "Ten gems"));
        // gem is in the catalog and gold is not, so the answer lists gold as unavailable alongside
        // gem's data. The answer is posted to the main looper, hence the idle before asserting.
        String id = StellaAmazonIAP.initiateItemDataRequest(new String[] {"gem", "gold"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nativeHandleItemDataResponse(" + id
                + ", 1, [gold], 1, [gem], [Gem], [Ten gems])"),
                engine.calls("nativeHandleItemDataResponse"));
    }

    @Test
    public void amazonPurchaseReachesEngineAsPaidOnlyWhenPaidOrOwned() {
        // The first request is unpaid and fails, the second is paid, and the third finds axe
        // already bought; the bridge reports 1 for both the paid and the already owned case.
        String unpaid = StellaAmazonIAP.initiatePurchaseRequest("axe");
        PurchasingManager.payNextPurchase();
        String paid = StellaAmazonIAP.initiatePurchaseRequest("axe");
        String owned = StellaAmazonIAP.initiatePurchaseRequest("axe");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nativeHandlePurchaseResponse(" + unpaid + ", 0)",
                "nativeHandlePurchaseResponse(" + paid + ", 1)",
                "nativeHandlePurchaseResponse(" + owned + ", 1)"),
                engine.calls("nativeHandlePurchaseResponse"));
    }

    @Test
    public void adColonyConfiguresThenShows() {
        StellaAdcolony.configure("app1", "zone1");
        StellaAdcolony.show();
        assertEquals(Arrays.asList("configure app app1 zones [zone1]"), logs("AdColony"));
        assertEquals(Arrays.asList("no ad can be shown for zone zone1 here"), logs("AdColonyVideoAd"));
    }

    @Test
    public void chartboostSessionThenInterstitialAsksTheDelegate() {
        StellaChartboost.startSession("app1", "sig1");
        StellaChartboost.showInterstitial();
        assertEquals(Arrays.asList("install app1 sig1", "showInterstitial"), logs("ChartBoost"));
        assertEquals(Arrays.asList("SHOULD REQUEST INSTERSTITIAL?", "INTERSTITIAL REQUEST FAILED"),
                logs("StellaChartboost").subList(2, 4));
    }

    @Test
    public void tapjoyPointsReachEngine() {
        assertEquals(0, StellaTapjoyConnect.requestTapjoyConnect("app1", "secret"));
        StellaTapjoyConnect.awardTapPoints(5);
        StellaTapjoyConnect.spendTapPoints(2);
        StellaTapjoyConnect.getTapPoints();
        StellaTapjoyConnect.spendTapPoints(9);
        assertEquals(Arrays.asList("nativeHandleGetAwardPointsResponse(points, 5)",
                "nativeHandleGetSpendPointsResponse(points, 3)",
                "nativeHandleGetUpdatedPoints(points, 3)",
                "nativeHandleGetSpendPointsResponseFailed(balance 3 is short of 9)"),
                engine.lines().subList(engine.lines().size() - 4, engine.lines().size()));
    }
}
