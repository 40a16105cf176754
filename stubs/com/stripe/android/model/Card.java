// Stand-in for the Stripe SDK's card model (billing, not rebuilt); validateCard checks the number,
// the expiry and the CVC.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /** Takes the holder's email (the shortened name the caller uses); no check reads it. */
    public void d(String email) {
    }

    public boolean validateCard() {
        // Accepts a 3 or 4 digit CVC for any number, unlike the SDK, which ties CVC length to the
        // card brand.
        return validNumber() && validExpiry() && cvc != null && cvc.matches("\\d{3,4}");
    }

    // Luhn check over 12 to 19 digits
    private boolean validNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    // a card stays valid to the end of its expiry month
    private boolean validExpiry() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expYear > year || (expYear == year && expMonth >= now.get(Calendar.MONTH) + 1);
    }
}
