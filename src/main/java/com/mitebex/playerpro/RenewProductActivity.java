/*
 * Lets the user pick a renewal product and pay for it by card. On start it loads the products into
 * renewGridView, fills the currency and expiry spinners and looks up the device's public IP;
 * picking a product stores its name, id, paid amount and currency and swaps the product layout for
 * the card form. The confirm button checks the form, shows a waiting dialog and stores the card
 * fields, then createCardToken, requestStripeToken and submitPayment run in that order, each on
 * the previous step's success, and showPaymentResult shows the server's answer. Each failure
 * closes the dialog and makes the confirm button clickable again.
 */
package com.mitebex.playerpro;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alihafizji.library.CreditCardEditText;
import com.mitebex.playerpro.constant.ApiConstants;
import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.model.MonthOne;
import com.mitebex.playerpro.model.PublicKeyEntry;
import com.mitebex.playerpro.model.RenewProducts;
import com.mitebex.playerpro.model.RenewResult;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.KeyboardUtil;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.widget.PaymentResultView;
import com.mitebex.playerpro.widget.RenewGridView;
import com.github.mmin18.widget.FlexLayout;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RenewProductActivity extends AppCompatActivity {
    @BindView(R.id.products_layout)
    FlexLayout productLayout;

    @BindView(R.id.product_grids)
    RenewGridView renewGridView;

    @BindView(R.id.credit_card_edit)
    FlexLayout creditLayout;

    @BindView(R.id.csv_eidt)
    EditText csvEdit;

    @BindView(R.id.credit_num)
    CreditCardEditText creditCardEditText;

    @BindView(R.id.first_name_edit)
    EditText firstName;

    @BindView(R.id.email_address)
    EditText emailAddress;

    @BindView(R.id.currency)
    AppCompatSpinner spinner;

    @BindView(R.id.spinner_month)
    AppCompatSpinner spinnerMonth;

    @BindView(R.id.spinner_year)
    AppCompatSpinner spinnerYear;


    @BindView(R.id.confirm_next)
    Button confimButton;

    /**
     * Holds only the subscription made last: fetchPublicIp, loadProducts, requestStripeToken and
     * submitPayment each overwrite it, and onDestroy disposes whatever it holds at that point.
     */
    private Disposable disposable;


    //payment
    String expiryMonth = "01";
    /**
     * The expiry month and year start at these values and are replaced by the spinner listeners
     * from setupSpinners; isCardNotExpired and createCardToken parse both as integers, so each
     * spinner entry must be a plain number.
     */
    String expiryYear = "1990";

    /**
     * The card fields are copied from the form by onNextClick only after every check passes, just
     * before createCardToken reads them. ipAddress stays empty until fetchPublicIp succeeds and is
     * sent as it is by submitPayment.
     */
    String cardNumber = "";
    String csvCode = "";
    String email = "";
    String ipAddress = "";

    /**
     * Set together by onProductSelected; productPrice holds only the amount after the price
     * separator and must parse as a float in submitPayment.
     */
    private String productName = "";
    private String productId = "";
    private String productPrice = "";
    private String productCurrency = "";
    private String holderName = "";

    /**
     * The waiting or result dialog now open, or null; its dismiss listener resets this field, so
     * the error paths check it before dismissing.
     */
    private Dialog resultDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_product);
        ButterKnife.bind(this);

        // Both this call and fetchPublicIp below assign disposable, so after onCreate it holds the
        // IP lookup.
        loadDefaultProducts();


        setupListeners();
        setupSpinners();

        fetchPublicIp();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the card form returns to the product grid and keeps what was typed; only back on
        // the grid closes the screen.
        if (creditLayout.getVisibility() == View.VISIBLE) {
            creditLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Moves focus with the D-pad through the card form in the order card number, CSV, expiry month
     * or year, holder name, email, using the positions of focusField. For example, down from the
     * CSV field goes to the month spinner, and up from the holder name goes to it as well. A
     * handled move returns true so the default focus search does not run; anything else, left and
     * right included, falls through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // move up
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // From the product grid, up goes to the currency spinner, made focusable first,
                // but only while the spinner is shown.
                if (renewGridView.hasFocus() && spinner.getVisibility() == View.VISIBLE) {
                    spinner.setFocusable(true);
                    spinner.requestFocus();
                    return true;
                } else if (emailAddress.isFocused()) {
                    focusField(4);
                    return true;
                } else if (firstName.isFocused()) {
                    focusField(2);
                    return true;
                } else if (spinnerMonth.isFocused() || spinnerYear.isFocused()) {
                    focusField(1);
                    return true;
                } else if (csvEdit.isFocused()) {
                    focusField(0);
                    return true;
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // move down
                if (spinner.isFocused() && renewGridView.getVisibility() == View.VISIBLE) {
                    // Down from the currency spinner goes back into the grid while the grid is
                    // shown.
                    renewGridView.getFocus();
                    return true;
                } else if (creditCardEditText.isFocused()) {
                    focusField(1);
                    return true;
                } else if (csvEdit.isFocused()) {
                    focusField(2);
                    return true;
                } else if (spinnerMonth.isFocused() || spinnerYear.isFocused()) {
                    focusField(4);
                    return true;
                } else if (firstName.isFocused()) {
                    focusField(5);
                    return true;
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // move left

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // move right


            } else {
                //other
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the keyboard's next action on the card number, CSV and holder name fields, with the
     * same field order as onKeyDown. It returns true for every action on every field, so the
     * keyboard's own handling of the action never runs for these three fields.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch (v.getId()) {
                case R.id.credit_num:
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        // go to csv
                        focusField(1);
                    }
                    break;
                case R.id.csv_eidt:
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        //need hide keyboard
                        KeyboardUtil.hideKeyboard(v);
                        // go to month
                        focusField(2);
                    }
                    break;
                case R.id.first_name_edit:
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        // go to email name
                        focusField(5);
                    }
                    break;
            }

            return true;
        }
    };


    /**
     * Does nothing unless the card form is shown. The button is made unclickable first so repeated
     * presses are ignored while the checks and the payment requests run, and every path that stops
     * short of a payment makes it clickable again. Checks run in this order: no field empty, card
     * number passes the Luhn test, expiry not past, email matches the pattern.
     */
    @OnClick(R.id.confirm_next)
    public void onNextClick() {
        if (creditLayout.getVisibility() == View.VISIBLE) {
            // VALIDATION
            setConfirmEnabled(false);

            String creditCardNumber = creditCardEditText.getCreditCardNumber();
            String csvCode = csvEdit.getText().toString();
            String holderName = firstName.getText().toString();
            String email = emailAddress.getText().toString();

            // The expiry strings are checked here but have no tip of their own below, so an empty
            // one yields the prompt with nothing after it.
            if (!TextUtils.isEmpty(creditCardNumber) &&
                    !TextUtils.isEmpty(csvCode) &&
                    !TextUtils.isEmpty(expiryYear) &&
                    !TextUtils.isEmpty(expiryMonth) &&
                    !TextUtils.isEmpty(holderName) &&
                    !TextUtils.isEmpty(email)) {
                if (isValidCardNumber(creditCardNumber)) {

                    if (isCardNotExpired()) {
                        if (isValidEmail(email)) {
                            // ok now show the payment result dialog
                            showPaymentResult(0, null);

                            // Copied into the fields because createCardToken and submitPayment
                            // read the fields, not these locals.
                            this.cardNumber = creditCardNumber;
                            this.csvCode = csvCode;
                            this.holderName = holderName;
                            this.email = email;
                            createCardToken();
                        } else {
                            Toast.makeText(this, getString(R.string.email_wrong), Toast.LENGTH_SHORT).show();
                            setConfirmEnabled(true);
                        }
                    } else {

                        // message expire date wrong
                        Toast.makeText(this, R.string.card_expired, Toast.LENGTH_SHORT).show();
                        setConfirmEnabled(true);
                    }
                } else {
                    // message number wrong
                    Toast.makeText(this, R.string.card_wrong, Toast.LENGTH_SHORT).show();
                    setConfirmEnabled(true);
                }
            } else {
                setConfirmEnabled(true);

                // Names only the first empty field, in the order card number, CSV, holder name,
                // email.
                String tips = "";
                if (TextUtils.isEmpty(creditCardNumber)) {
                    tips = getString(R.string.card_number);
                } else if (TextUtils.isEmpty(csvCode)) {
                    tips = getString(R.string.card_csv);
                } else if (TextUtils.isEmpty(holderName)) {
                    tips = getString(R.string.hold_name);
                } else if (TextUtils.isEmpty(email)) {
                    tips = getString(R.string.email);
                }
                Toast.makeText(this, getString(R.string.need_enter) + " " + tips, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns from the card form to the product grid without clearing the form or the chosen
     * product.
     */
    @OnClick(R.id.previous)
    public void onPreviosClick() {
        if (creditLayout.getVisibility() == View.VISIBLE) {
            creditLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.VISIBLE);
        }
    }

    /* Internal Tools */

    private void fetchPublicIp() {
        // Downloads the lookup page on the io scheduler, takes the text of its body as the address
        // and stores it on the main thread. A failure is only logged, and ipAddress keeps its
        // value.
        disposable = Observable
                .just("http://checkip.amazonaws.com/")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        Document doc = Jsoup.connect(ApiClient.resolve(url)).get();
                        String ip = doc.body().text();

                        return Observable.just(ip);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        ipAddress = s;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("" + throwable);
                    }
                });
    }

    /**
     * The adapters and the listeners index the same MonthOne arrays, so position i in a spinner is
     * exactly the string stored in expiryMonth or expiryYear.
     */
    private void setupSpinners() {
        spinnerMonth.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, MonthOne.month));
        spinnerYear.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, MonthOne.years));

        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                expiryMonth = MonthOne.month[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                expiryYear = MonthOne.years[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void loadDefaultProducts() {
        // The only call of loadProducts, so 4 is the only period requested.
        loadProducts(4);
    }

    /**
     * Called from the grid with the chosen product; an empty value or a price without the
     * separator leaves the screen unchanged. The price is decoded as HTML before it is split on
     * "#::&", and the second piece becomes productPrice. For example, "A#::&9.99" splits into A
     * and 9.99 and stores 9.99; further pieces are ignored.
     */
    private void onProductSelected(String name, String id, String price, String curr) {
        if (TextUtils.isEmpty(name) ||
                TextUtils.isEmpty(id) ||
                TextUtils.isEmpty(price) ||
                TextUtils.isEmpty(curr)) {
            return;
        }

        String[] priceAttrs = new String[0];
        if (!TextUtils.isEmpty(price) && price.contains("#::&")) {

            Spanned text = Html.fromHtml(price);
            priceAttrs = text.toString().split("#::&");
        }
        // A price without the paid amount after the separator cannot be paid.
        if (priceAttrs.length < 2) {
            return;
        }

        this.productName = name;
        this.productId = id;
        this.productPrice = priceAttrs[1];
        this.productCurrency = curr;

        // Swaps the product grid for the card form once a payable product is stored.
        if (productLayout.getVisibility() == View.VISIBLE) {
            productLayout.setVisibility(View.GONE);
        }

        if (creditLayout.getVisibility() == View.GONE) {
            creditLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On a non-empty product list it shows the grid in USD first and fills the currency spinner
     * from the keys of the first product's currency map, in that map's key order. Choosing a
     * currency redraws the grid from the same list in that currency, which is why currs and
     * renewProducts are final and captured by the listener. A missing or empty list leaves the
     * grid and spinner as they were, and errors are only logged.
     */
    private void loadProducts(int period) {
        disposable = ApiClient
                .getRenewProducts(period, ApiConstants.digits)
                .subscribe(new Consumer<RenewProducts>() {
                    @Override
                    public void accept(final RenewProducts renewProducts) throws Exception {
                        if (renewProducts.product_info != null && renewProducts.product_info.size() > 0) {
                            //set default display products
                            renewGridView.setProducts(renewProducts.product_info, "USD");

                            Map<String, String> currencies = renewProducts.product_info.get(0).products_currency;
                            final List<String> currs = new ArrayList<>(currencies.keySet());
                            spinner.setAdapter(new ArrayAdapter(RenewProductActivity.this, android.R.layout.simple_spinner_dropdown_item, currs));
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    String currency = currs.get(i);
                                    renewGridView.setProducts(renewProducts.product_info, currency);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("" + throwable);
                    }
                });
    }

    /**
     * Only product selection is acted on; position changes and long presses do nothing. The three
     * text fields share editorActionListener, which tells them apart by view id.
     */
    private void setupListeners() {
        renewGridView.setOnAction(new RenewGridView.RenewListener() {
            @Override
            public void onPositionChanged(int position) {
            }

            @Override
            public void onProductLongPressed(int position) {
            }

            @Override
            public void onProductSelected(int position, String productName, String productId, String productPrice, String productCurrency) {
                Logger.info("current select : " + position + "-" + productId + "-" + productPrice + "-" + productCurrency);
                RenewProductActivity.this.onProductSelected(productName, productId, productPrice, productCurrency);
            }
        });

        csvEdit.setOnEditorActionListener(editorActionListener);
        creditCardEditText.setOnEditorActionListener(editorActionListener);
        firstName.setOnEditorActionListener(editorActionListener);
    }

    // moves the focus to a field of the card form by its position
    private void focusField(int position) {
        // setFocusable comes first because requestFocus does nothing on a view that cannot take
        // focus. Positions outside 0 to 5 do nothing.
        switch (position) {
            case 0:
                creditCardEditText.setFocusable(true);
                creditCardEditText.requestFocus();
                break;
            case 1:
                csvEdit.setFocusable(true);
                csvEdit.requestFocus();
                break;
            case 2:
                spinnerMonth.setFocusable(true);
                spinnerMonth.requestFocus();
                break;
            case 3:
                spinnerYear.setFocusable(true);
                spinnerYear.requestFocus();
                break;
            case 4:
                firstName.setFocusable(true);
                firstName.requestFocus();
                break;
            case 5:
                emailAddress.setFocusable(true);
                emailAddress.requestFocus();
                break;
        }
    }

    private boolean isValidEmail(String email) {
        String regex = "\\w+@\\w+(\\.\\w{2,3})*\\.\\w{2,3}";
        return email.matches(regex);
    }

    /**
     * Changes only whether clicks are handled, not the view's enabled state.
     */
    private void setConfirmEnabled(boolean enabled){
        confimButton.setClickable(enabled);
    }

    /**
     * Formats the current time as year-month, then compares years first and months only when the
     * years are equal. The card passes only when its expiry month is strictly after the current
     * one: with equal years, current month 5 and expiry month 5 gives false, expiry month 6 gives
     * true; an earlier expiry year gives false.
     */
    private boolean isCardNotExpired() {
        long timestamp = Calendar.getInstance().getTimeInMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        String nowInfo = dateFormat.format(timestamp);
        String[] nowTime = nowInfo.split("-");

        int mExpiryMonth = Integer.parseInt(expiryMonth);
        int mExpiryYear = Integer.parseInt(expiryYear);

        if (Integer.parseInt(nowTime[0]) < mExpiryYear) {
            return true;
        } else if (Integer.parseInt(nowTime[0]) == mExpiryYear) {
            if (Integer.parseInt(nowTime[1]) < mExpiryMonth) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Builds the library Card from the stored fields, so expiryMonth and expiryYear must be
     * numeric strings here. When the Card fails its own validation, no request is made: the
     * waiting dialog closes, the button becomes clickable and the card_wrong message is shown.
     */
    private void createCardToken() {
        Card card = new Card(
                cardNumber,
                Integer.valueOf(expiryMonth),
                Integer.valueOf(expiryYear),
                csvCode);
        card.d(email);
        if (card.validateCard()) {
            requestStripeToken(card);
        } else {
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
            }

            setConfirmEnabled(true);
            // message error
            Toast.makeText(this, R.string.card_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the publishable key from the server first; only status 1 counts as success, and the
     * key then builds a Stripe instance that turns the card into a token asynchronously. A token
     * goes on to submitPayment. A token error, any other status and a failed key request all end
     * alike: the dialog closes, the button becomes clickable and a toast is shown.
     */
    private void requestStripeToken(final Card card) {
        // get public key
        disposable = ApiClient.getPublicKey("YOUR_API_SECRET")
                .subscribe(new Consumer<PublicKeyEntry>() {
                    @Override
                    public void accept(PublicKeyEntry publicKeyEntry) throws Exception {
                        if (publicKeyEntry.status == 1) {
                            Stripe stripe = new Stripe(RenewProductActivity.this, publicKeyEntry.api_key);
                            stripe.createToken(card, new TokenCallback() {
                                public void onSuccess(Token token) {
                                    submitPayment(token);
                                }

                                public void onError(Exception error) {
                                    Logger.info("current token error " + error);

                                    if (resultDialog != null && resultDialog.isShowing()) {
                                        resultDialog.dismiss();
                                    }

                                    setConfirmEnabled(true);

                                    // message error
                                    Toast.makeText(RenewProductActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // message error
                            if (resultDialog != null && resultDialog.isShowing()) {
                                resultDialog.dismiss();
                            }

                            setConfirmEnabled(true);
                            Toast.makeText(RenewProductActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // message error
                        if (resultDialog != null && resultDialog.isShowing()) {
                            resultDialog.dismiss();
                        }

                        setConfirmEnabled(true);
                        Toast.makeText(RenewProductActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends the token id with the stored payer, product and IP data, the active code from the
     * local database and a new order id. productPrice is parsed with Float.valueOf while the call
     * is built, so it must be numeric. On a reply, showPaymentResult replaces the waiting dialog
     * with the result; on failure the dialog closes and the button becomes clickable again.
     */
    private void submitPayment(Token entry) {
        //get user active code
        String activeCode = DatabaseManager.getUserInfo().activeCode;

        disposable = ApiClient.submitRenewPayment(
                entry.getId(),
                email,
                holderName,
                Float.valueOf(productPrice),
                productCurrency,
                activeCode,
                generateOrderId(),
                productId,
                productName,
                ipAddress)
                .subscribe(new Consumer<RenewResult>() {
                    @Override
                    public void accept(RenewResult result) throws Exception {
                        // show the payment result returned by the server
                        showPaymentResult(1, result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // message error; the waiting dialog takes no key without a result
                        if (resultDialog != null && resultDialog.isShowing()) {
                            resultDialog.dismiss();
                        }

                        setConfirmEnabled(true);
                        Toast.makeText(RenewProductActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Closes any open dialog first so at most one payment dialog is shown. The new dialog's key
     * listener works on this call's renewResult, which is null for the waiting dialog.
     */
    private void showPaymentResult(int fromWhere, final RenewResult renewResult) {
        // from where 0: while the payment is submitted, 1: with the result from the server

        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }

        resultDialog = new Dialog(this, R.style.DialogTheme);
        resultDialog.setCanceledOnTouchOutside(false); //touch outside is not working
        PaymentResultView paymentResultView = new PaymentResultView(getApplicationContext());
        resultDialog.setContentView(paymentResultView);
        resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Acts on center and back presses only. EXECUTE_SUCCESS and CODE_FOUND close the
                // dialog and the screen; EXECUTE_FAIL closes the dialog and makes the button
                // clickable for another try. Any other code, or no result, consumes the key and
                // keeps the dialog open. Other keys return false and get the dialog's default
                // handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK)) {

                    Logger.info("current dialog ：" + resultDialog);
                    if (renewResult != null && renewResult.resultStatusCode.equals("EXECUTE_SUCCESS")) {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }

                        finish();
                    } else if (renewResult != null && renewResult.resultStatusCode.equals("CODE_FOUND")) {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        finish();
                    } else if (renewResult != null && renewResult.resultStatusCode.equals("EXECUTE_FAIL")) {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        //enable the ok button
                        setConfirmEnabled(true);
                    }
                    return true;
                }

                return false;
            }
        });
        // Clears the field whenever this dialog closes, by any path, so later checks see null
        // instead of a closed dialog.
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                resultDialog = null;
            }
        });

        // With fromWhere 0, or with a null result, the view keeps the content it was created with.
        if (fromWhere == 1) {
            // NOW SHOW FINAL MESSAGE
            if (renewResult != null) {
                paymentResultView.setPaymentResult(renewResult);
            }
        }

        resultDialog.show();
    }

    /**
     * Builds a 16-digit id: the current time to the minute as twelve digits in yyyyMMddHHmm form,
     * then four random digits, each (int)(Math.random() * 10) and so 0 to 9. Two orders in the
     * same minute share an id only if all four random digits also match, 1 chance in 10,000.
     */
    private String generateOrderId() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        long timestamp = calendar.getTimeInMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.FRANCE);
        String nowInfo = dateFormat.format(timestamp);

        StringBuilder stringBuilder = new StringBuilder(nowInfo);
        for (int i = 0; i < 4; i++) {
            stringBuilder.append((int) (Math.random() * 10));
        }

        return stringBuilder.toString();
    }

    /**
     * Validates a credit card number using the Luhn Algorithm
     *
     * @param cardNumber credit card number to be validated
     * @return boolean if card is valid
     */
    public static boolean isValidCardNumber(String cardNumber) {
        if (cardNumber == null) {
            return false;
        }

        int len = cardNumber.length();
        boolean result;
        if (len >= 15 && len <= 19) {
            int sum = 0;
            int mul = 0;


            int i = 0;
            int[] digits;
            int tproduct;
            for (digits = new int[len]; i < len; ++i) {
                tproduct = Character.getNumericValue(cardNumber.charAt(len - i - 1));

                int digit;
                // mul counts positions from the right starting at 0, so even positions keep their
                // digit and odd ones, the second from the right onward, are doubled.
                if (mul % 2 == 0) {
                    digit = tproduct;
                } else {
                    digit = tproduct * 2;
                }

                digits[i] = digit;
                if (mul % 2 == 0) {
                    sum += digits[i];
                } else {
                    // Adds the tens and ones of a doubled value, so 7 doubled is 14 and adds 5,
                    // while 3 doubled is 6 and adds 6.
                    sum += digits[i] / 10 + digits[i] % 10;
                }
                ++mul;
            }

            if (sum % 10 == 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

}
