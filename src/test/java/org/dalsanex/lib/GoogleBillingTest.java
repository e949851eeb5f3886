package org.dalsanex.lib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;
import com.oblavia.idaggers.MainHActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    /**
     * EngineOutput.calls matches lines that begin with one of these names followed by an opening
     * parenthesis.
     */
    private static final String PURCHASED = "nativeHandleOnPurchaseStateChangeGoogleIAB";
    private static final String RESTORED = "nativeHandleOnRestorePurchaseStateChangeGoogleIAB";
    private static final String FAILED = "nativeHandleOnPurchaseFailedGoogleIAB";

    @Rule
    public EngineOutput engine = new EngineOutput();

    private Application application;
    private MarketBillingService market;
    private KeyPair developerKeys;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainHActivity.class).setup();
        application = RuntimeEnvironment.getApplication();
        market = new MarketBillingService(application);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND")
                        .setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), market);
        developerKeys = newKeys();
        StellaGoogleIAB.setPublicKey(
                Base64.encodeToString(developerKeys.getPublic().getEncoded(), Base64.DEFAULT));
    }

    @After
    public void tearDown() {
        StellaGoogleIAB.unbind();
    }

    private static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void billingSupportedReachesTheEngine() {
        StellaGoogleIAB.checkBillingSupported();
        idle();
        assertEquals(asList("nativeHandleCheckBillingSupportedGoogleIAB(true)"),
                engine.calls("nativeHandleCheckBillingSupportedGoogleIAB"));
    }

    @Test
    public void unpaidPurchaseShowsTheBuyPageAndFailsWithItsPayload() {
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        idle();
        assertEquals("com.android.vending",
                shadowOf(application).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(asList(FAILED + "(payload-1)"), engine.calls(FAILED));
        assertEquals(Collections.emptyList(), engine.calls(PURCHASED));
    }

    @Test
    public void paidPurchaseReachesTheEngineAndIsRestored() {
        market.payNextPurchase(developerKeys);
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        idle();
        assertEquals(asList(PURCHASED + "(PURCHASED, sword, order-1, payload-1)"),
                engine.calls(PURCHASED));
        assertEquals(Collections.emptyList(), engine.calls(FAILED));

        StellaGoogleIAB.restoreTransactions();
        idle();
        assertEquals(asList(RESTORED + "(PURCHASED, sword, order-1, payload-1)"),
                engine.calls(RESTORED));
    }

    @Test
    public void unreachableServiceShowsAnAlertAndReachesNothing() {
        shadowOf(application).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        idle();
        assertEquals("This app cannot connect to Market.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Collections.emptyList(), engine.calls(FAILED));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsDropped() throws Exception {
        market.payNextPurchase(newKeys());
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        StellaGoogleIAB.restoreTransactions();
        idle();
        assertEquals(Collections.emptyList(), engine.calls(PURCHASED));
        assertEquals(Collections.emptyList(), engine.calls(RESTORED));
        assertEquals(Collections.emptyList(), engine.calls(FAILED));
    }
}
