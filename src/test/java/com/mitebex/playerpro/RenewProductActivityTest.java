/*
 * Drives the product and payment screen against the local server. Products load into a grid priced
 * in the chosen currency, a picked product opens a card form, and confirm checks the form, fetches
 * the public key, then pays, with a dialog reporting the result. Helpers open the screen and wait
 * for the grid's adapter, fill the form, confirm, and wait for the result line. Stripe's static
 * test token and the server's paid flag decide which result appears, and the token is cleared
 * after each test.
 */
package com.mitebex.playerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.server.ApiServer;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RenewProductActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.signIn();
        // Created after signIn, whose database reset would otherwise remove it.
        DatabaseManager.createUserInfo("retail77");
    }

    @After
    public void tearDown() {
        // The test token is static, so it is cleared to keep it out of later tests.
        Stripe.setTestToken(null);
        server.stop();
    }

    private static GridView grid(RenewProductActivity a) {
        return (GridView) a.renewGridView.getChildAt(0);
    }

    private static String price(RenewProductActivity a, int position) {
        GridView g = grid(a);
        // Builds a fresh item view from the adapter rather than reading one on screen, so any
        // position can be read, whether visible or not.
        return ((TextView) g.getAdapter().getView(position, null, g).findViewById(R.id.pcs_tv)).getText().toString();
    }

    private static RenewProductActivity open() {
        final RenewProductActivity a = Robolectric.buildActivity(RenewProductActivity.class).setup().get();
        // The adapter is only set once the product list has arrived from the server.
        Loopback.idleUntil(() -> grid(a).getAdapter() != null);
        return a;
    }

    /** Opens the screen, picks the 12-month product and fills the card form (year: a spinner index). */
    private static RenewProductActivity fill(String number, int year, String email) {
        RenewProductActivity a = open();
        // Position 1 is the 12-month product.
        grid(a).performItemClick(null, 1, 1);
        idle();
        a.creditCardEditText.setText(number);
        a.csvEdit.setText("123");
        // In the validation cases, year index 0 gives an expired card and index 1 a valid one.
        a.spinnerYear.setSelection(year);
        a.firstName.setText("Ann Lee");
        a.emailAddress.setText(email);
        // Idling lets the screen react to the entered text before the test confirms.
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(RenewProductActivity a) {
        a.confimButton.performClick();
        idle();
    }

    /** Confirms and waits for the payment result dialog; returns its state line. */
    private static String pay(RenewProductActivity a) {
        confirm(a);
        // The result line becomes visible only once the payment answer has arrived, so the test
        // waits on the real clock.
        Loopback.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.payment_state).getVisibility() == View.VISIBLE);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.payment_state)).getText().toString();
    }

    private static void press(int keyCode) {
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    @Test
    public void productsLoadAndTheCurrencySwitchesThePrices() {
        // The 12-month product has no euro price.
        server.data.getAsJsonArray("products").get(1).getAsJsonObject().getAsJsonObject("prices").remove("EUR");
        final RenewProductActivity a = open();
        // Two products remain; the 12-month one is $ 89.00 in the default currency.
        assertEquals(2, grid(a).getAdapter().getCount());
        assertEquals("$ 89.00", price(a, 1));
        // Spinner index 1 is euro: product 0 shows € 8.99, and product 1, which has no euro price,
        // shows an empty string.
        a.spinner.setSelection(1);
        idle();
        assertEquals("\u20ac 8.99", price(a, 0));
        assertEquals("", price(a, 1));
        // the public-IP check went to this machine's server
        Loopback.idleUntil(() -> !a.ipAddress.isEmpty());
        // The screen's IP address comes from the local server, so it reads as the loopback
        // address.
        assertEquals("127.0.0.1", a.ipAddress);
    }

    @Test
    public void theGridKeepsItsSelectionAcrossFocusAndTouch() {
        RenewProductActivity a = open();
        GridView g = grid(a);
        // Focus leaves the grid and comes back by the D-pad: the selection follows the keys again.
        a.spinner.requestFocus();
        // Focus returns to the grid by the D-pad, so one right key selects item 1 again.
        g.requestFocus(View.FOCUS_DOWN);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Black text marks the selected item; after the right key that is item 1.
        assertEquals(a.getResources().getColor(R.color.black),
                ((TextView) g.getAdapter().getView(1, null, g).findViewById(R.id.pcs_tv)).getCurrentTextColor());
        // A touch puts the window in touch mode, as the window does on a device (Robolectric
        // does not): the grid keeps focus with no selected item, and OK then chooses nothing.
        ReflectionHelpers.callInstanceMethod(g.getViewRootImpl(), "ensureTouchModeLocally", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // In touch mode the grid has no selected position, so the centre key that follows opens no
        // card form.
        assertEquals(AdapterView.INVALID_POSITION, g.getSelectedItemPosition());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.GONE, a.creditLayout.getVisibility());
    }

    @Test
    public void aProductOpensTheCardFormAndBackOrPreviousReturns() {
        RenewProductActivity a = open();
        grid(a).performItemClick(null, 0, 0);
        // Picking a product swaps the product list for the card form.
        assertEquals(View.VISIBLE, a.creditLayout.getVisibility());
        assertEquals(View.GONE, a.productLayout.getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.productLayout.getVisibility());
        assertEquals(View.GONE, a.creditLayout.getVisibility());
        grid(a).performItemClick(null, 0, 0);
        a.findViewById(R.id.previous).performClick();
        idle(); // ButterKnife's debouncing takes clicks again once the looper runs
        assertEquals(View.VISIBLE, a.productLayout.getVisibility());
        assertFalse(a.isFinishing());
        // From the product list, back finishes the screen instead of switching panels.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void confirmNamesTheMissingFieldOrTheWrongEntry() {
        // Each row gives the card number, the year index, the email and the expected toast; each
        // row has only one fault, so the toast names that fault.
        String[][] cases = {
                {"", "1", "ann@example.com", "Please enter the card number"},
                {"4242 4242 4242 4241", "1", "ann@example.com", "The card number is not valid"},
                {"4242 4242 4242 4242", "0", "ann@example.com", "The card has expired"},
                {"4242 4242 4242 4242", "1", "ann@example", "The email address is not valid"},
        };
        for (String[] c : cases) {
            RenewProductActivity a = fill(c[0], Integer.parseInt(c[1]), c[2]);
            confirm(a);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // A rejected form leaves confirm clickable and opens no waiting dialog.
            assertTrue(a.confimButton.isClickable());
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void validInputWaitsForTheKeyAndTheUnpaidStandInShowsItsError() {
        final RenewProductActivity a = fill("4242 4242 4242 4242", 1, "ann@example.com");
        // Clicked without idling, so the waiting dialog and the disabled confirm can be checked
        // before the looper runs.
        a.confimButton.performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.payment_progress).getVisibility());
        assertFalse(a.confimButton.isClickable());
        // Confirm becoming clickable again marks the end of the attempt.
        Loopback.idleUntil(() -> a.confimButton.isClickable());
        assertTrue(server.requests.contains("/api/publickey"));
        // Without a test token the key is fetched but no payment is sent, and the toast gives the
        // unpaid error instead.
        assertFalse(server.requests.contains("/api/payment"));
        assertEquals("Payment declined: billing is not available (unpaid).", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting.isShowing());
    }

    @Test
    public void thePaymentResultIsShownAndSuccessClosesTheScreen() {
        Stripe.setTestToken("tok_card1");
        RenewProductActivity a = fill("4242 4242 4242 4242", 1, "ann@example.com");
        // A payment request that fails closes the waiting dialog and says so.
        server.down.add("/api/payment");
        confirm(a);
        final Dialog waiting = ShadowDialog.getLatestDialog();
        Loopback.idleUntil(() -> !waiting.isShowing());
        assertEquals(a.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertTrue(a.confimButton.isClickable());
        server.down.clear();
        // With the server answering but not paid, the result says Payment failed; OK closes the
        // dialog and the screen stays open.
        assertEquals("Payment failed", pay(a));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.confimButton.isClickable());
        assertFalse(a.isFinishing());

        // Paid now, so the same form succeeds and the message gives a twelve-digit code and a
        // CRLF.
        server.setPaid(true);
        assertEquals("Payment successful", pay(a));
        String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.payment_msg)).getText().toString();
        assertTrue(msg, msg.matches("Your new code is \\d{12}\r\nThank you, your payment was received."));
        // Back on a successful result finishes the screen.
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());

        // A new token makes a new order, which succeeds; OK also finishes the screen.
        Stripe.setTestToken("tok_card2");
        RenewProductActivity b = fill("4242 4242 4242 4242", 1, "ann@example.com");
        assertEquals("Payment successful", pay(b));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(b.isFinishing());

        // Reusing tok_card2 makes the server report the order as already paid.
        RenewProductActivity c = fill("4242 4242 4242 4242", 1, "ann@example.com");
        assertEquals("This order is already paid", pay(c));
    }
}
