// Stand-in for the Stripe SDK's client (billing, not rebuilt): createToken answers unpaid through
// onError unless a test's own call to setTestToken lets it hand out a token.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private static String testTokenId;

    /**
     * Both arguments are ignored here; the real client sends the publishable key with each
     * request.
     */
    public Stripe(Context context, String publishableKey) {
    }

    /** Only tests call this: a non-null id is handed out as the token of the next cards; null is unpaid again. */
    public static void setTestToken(String tokenId) {
        testTokenId = tokenId;
    }

    /** Answers on the main thread, after the call returns, as the SDK's network request would. */
    public void createToken(Card card, final TokenCallback callback) {
        final String id = testTokenId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null) {
                    callback.onError(new Exception("Payment declined: billing is not available (unpaid)."));
                } else {
                    callback.onSuccess(new Token(id));
                }
            }
        });
    }
}
