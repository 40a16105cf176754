// Stand-in for the Stripe SDK's card token (billing, not rebuilt).
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
