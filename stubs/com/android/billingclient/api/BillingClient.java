/*
 * Stand-in for the Play Billing client (com.android.billingclient.api.BillingClient), which no
 * registry here serves and which needs the Play Store app. Only what cloud and its helpers call.
 * It connects at once, answers any SKU's details with a fixed monthly price, and answers unpaid:
 * a purchase flow never completes (the listener hears USER_CANCELED with no purchases).
 * The one way to a paid answer is testPurchases, which only a test fills.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /**
     * The Play account's purchases as the store would report them. Nothing in the app or in the
     * stand-ins adds to it, so every purchase flow ends unpaid. A test may add a Purchase
     * (new Purchase(json, signature)): one with "acknowledged":false is answered as a new purchase
     * (OK with the list), an acknowledged one as ITEM_ALREADY_OWNED (the restore path).
     */
    public static final List<Purchase> testPurchases = new ArrayList<>();

    /** The price every SKU is answered with. */
    static final String PRICE = "$4.99";

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are the only kind the stand-in could report; nothing to switch on. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects on the main thread's next turn and reports OK. */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /** Answers each SKU asked for with its details at PRICE; an error gives an empty list. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> details = new ArrayList<>();
                if (!ready) {
                    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), details);
                    return;
                }
                if (TextUtils.isEmpty(params.type)) {
                    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.DEVELOPER_ERROR), details);
                    return;
                }
                for (String sku : params.skus) {
                    details.add(new SkuDetails(PRICE));
                }
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * Returns whether the flow could start; its outcome goes to the purchases listener on the
     * main thread's next turn: USER_CANCELED with no purchases, unless a test filled testPurchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            report(BillingResponseCode.SERVICE_DISCONNECTED, null);
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (testPurchases.isEmpty()) {
            report(BillingResponseCode.USER_CANCELED, null);
        } else if (testPurchases.get(0).isAcknowledged()) {
            report(BillingResponseCode.ITEM_ALREADY_OWNED, null);
        } else {
            report(BillingResponseCode.OK, new ArrayList<>(testPurchases));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                        : TextUtils.isEmpty(params.purchaseToken) ? BillingResponseCode.DEVELOPER_ERROR
                        : BillingResponseCode.OK;
                listener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }

    private void report(final int code, final List<Purchase> purchases) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(new BillingResult(code), purchases);
            }
        });
    }
}
