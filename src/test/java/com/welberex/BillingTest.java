/*
 * Drives the game's billing calls through a started MainActivity and checks what reaches the
 * engine, as recorded by the EngineShadows billing shadow. Each accepted purchase request sends
 * one broadcast order. SMSPurchase decides whether that order is paid, and the answer comes back
 * to the engine asynchronously as a purchased or productError call. Refused requests return false
 * and send no broadcast at all.
 */
package com.welberex;

import com.welberex.Billing.EngineBillingManager;

import org.junit.Test;

import org.robolectric.util.ReflectionHelpers;

import mm.sms.purchasesdk.SMSPurchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends GameTestBase
{
    /**
     * Counts every broadcast the application has sent, which these tests read as the number of
     * orders placed.
     */
    private int ordersSent()
    {
        return shadowOf(app).getBroadcastIntents().size();
    }

    @Test
    public void anUnpaidOrderFailsAndAPaidOneReachesTheEngineWithItsOrderId() throws Exception
    {
        startGame();
        assertTrue(activity.RequestPurchase("unlocktofull"));
        // The answer to an unpaid order arrives later, so the looper runs until the cancel reaches
        // the engine.
        runUntil(() -> EngineShadows.calls.contains("productError Cancelled purchase of product: unlocktofull, cancelType:1213"));
        assertEquals(1, ordersSent());

        // payNextOrder makes only the next order paid, as the third request's error below shows.
        SMSPurchase.payNextOrder();
        assertTrue(activity.RequestPurchase("unlocktofull"));
        runUntil(() -> EngineShadows.calls.stream().anyMatch(c -> c.matches("purchased unlocktofull YOUR_APP_ID-\\d+-\\d+")));
        // Exactly two recorded calls so far start with "p": the first productError and this
        // purchased.
        assertEquals(2, EngineShadows.calls.stream().filter(c -> c.startsWith("p")).count());

        // the paid answer held for one order only
        assertTrue(activity.RequestPurchase("unlocktofull"));
        runUntil(() -> EngineShadows.calls.stream().filter(c -> c.startsWith("productError")).count() == 2);
    }

    @Test
    public void unknownProductsAndPurchasesBeforeBillingIsSetUpOrderNothing() throws Exception
    {
        startGame();
        assertFalse(activity.RequestPurchase("coins"));
        // Clearing billingInited by reflection makes the manager look unset, so even a known
        // product is refused.
        ReflectionHelpers.setStaticField(EngineBillingManager.class, "billingInited", false);
        assertFalse(activity.RequestPurchase("unlocktofull"));
        idle();
        assertEquals(0, ordersSent());
    }

    @Test
    public void restoringIsNotOfferedAndADisconnectedBillingTellsTheEngine()
    {
        startGame();
        assertFalse(activity.RestorePurchase());
        activity.BillingDisconnected();
        // A disconnection reports two calls in this order: a purchase with result -1, then a
        // purchaseError for NO_ID.
        assertEquals("purchase -1", EngineShadows.calls.get(EngineShadows.calls.size() - 2));
        assertEquals("purchaseError NO_ID", EngineShadows.calls.get(EngineShadows.calls.size() - 1));
    }
}
