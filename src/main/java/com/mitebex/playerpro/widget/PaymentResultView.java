/*
 * Shows the outcome of a renewal payment. A progress bar shows until setPaymentResult is called,
 * and then a title, message and icon are chosen from the result's status code. "EXECUTE_SUCCESS"
 * gives the success text with the new code, "CODE_FOUND" gives the already-paid text, and any
 * other code counts as a failure. While the view is visible, Back and Escape are consumed, so they
 * have no further effect.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.model.RenewResult;

public class PaymentResultView extends FrameLayout{

    @BindView(R.id.payment_state)
    TextView paymentState;

    @BindView(R.id.payment_msg)
    TextView paymentMsg;

    @BindView(R.id.result_icon)
    ImageView resIcon;

    @BindView(R.id.payment_progress)
    ProgressBar progressBar;

    public PaymentResultView(Context context) {
        this(context,null);
    }

    public PaymentResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        LayoutInflater.from(getContext()).inflate(R.layout.payment_result_view, this);
        ButterKnife.bind(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE){
            // Only a visible view consumes these keys; when it is hidden they go to the default
            // handling.
            if(getVisibility() == VISIBLE){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setPaymentResult(RenewResult result) {
        Logger.info("current result code:" + result.resultStatusCode);
        // The progress bar is hidden and the three result views are shown before their content is
        // set.
        progressBar.setVisibility(GONE);
        paymentState.setVisibility(VISIBLE);
        paymentMsg.setVisibility(VISIBLE);
        resIcon.setVisibility(VISIBLE);
        if(result.resultStatusCode.equals("EXECUTE_SUCCESS")){
            paymentState.setText(R.string.payment_successful);
            // The new code and the payment message are split across two lines by "\r\n".
            paymentMsg.setText("Your new code is " + result.newCode + "\r\n" + result.payment_message);
            resIcon.setImageResource(R.drawable.success_icon);
        }else if(result.resultStatusCode.equals("CODE_FOUND")){
            paymentState.setText(R.string.payment_already);
            paymentMsg.setText(result.payment_message);
            // The already-paid case uses the same icon as a failure.
            resIcon.setImageResource(R.drawable.payment_failed);
        }else{
            paymentState.setText(R.string.payment_failed);
            paymentMsg.setText(result.payment_message);
            resIcon.setImageResource(R.drawable.payment_failed);
        }
    }
}
