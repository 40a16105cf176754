/*
 * Shows a renewal notice for the stored active code and closes with a cancelled result as soon as
 * the user presses any key or touches the screen. onCreate reads the code from preferences, then
 * startFetch runs renewRequest on a new thread. That thread requests the notice, formats the
 * seller, message and link from the JSON reply and posts the text in a Message to messageHandler,
 * which puts it into renewText on the main thread.
 */
package com.mitebex.playerpro;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.download.HttpUtils;
import com.mitebex.playerpro.util.PrefsUtil;

import org.json.JSONObject;

public class RenewActivity extends AppCompatActivity {
    @BindView(R.id.renew_text)
    TextView renewText;
    String activeCode;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may change
     * renewText. Messages whose what is not 0 are ignored.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    String seller = bundle.getString("seller");
                    Log.d("From", seller);
                    renewText.setText(seller);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the thread from startFetch and reads activeCode, which must already be set. If the
     * reply is not JSON or lacks any of the four keys read below, the exception is caught and no
     * message is sent, so renewText keeps its layout text.
     */
    Runnable renewRequest = new Runnable() {
        @Override
        public void run() {
            String url = "http://renew.example/apinew/api.code/";
            String response = HttpUtils.fetchSellerAd(url, activeCode);
            Log.d("from",response);

            try {
                JSONObject info = new JSONObject(response);
                JSONObject infos = info.getJSONObject("renew");
                // A new Message has what 0, the case messageHandler handles.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("seller", String.format("From your seller %s, %s, renew here: %s",
                        infos.getString("seller"),
                        infos.getString("renew_msg"),
                        infos.getString("renew_url")));
                message.setData(bundle);
                messageHandler.sendMessage(message);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Each call starts another thread; the result is always 0.
     */
    private int startFetch() {
        Thread thread = new Thread(renewRequest);
        thread.start();
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renew_activity);
        ButterKnife.bind(this);

        // Set before startFetch because renewRequest reads this field from its own thread.
        activeCode = PrefsUtil.getString2("active_code");
        Toast.makeText(this, "当前CODE 为-----" + activeCode + "---调试获取代理商--处于测试版自动输出", Toast.LENGTH_SHORT).show();
        startFetch();
    }

    /**
     * Any key closes the screen with RESULT_CANCELED; the key is still passed on to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        Log.d("Event!", "test");
        Toast.makeText(this, "Renew User Click-----调试用户遥控器事件--处于测试版自动输出", Toast.LENGTH_SHORT).show();
        finishWithCancel();

        return super.onKeyDown(keycode, event);
    }

    /**
     * Runs for every touch event the activity receives, not only for taps, and each one closes the
     * screen with RESULT_CANCELED.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        PointF point = new PointF(x, y);
        Log.d("Event!", "test");
        Toast.makeText(this, "Renew User Click-----调试用户点按事件--处于测试版自动输出", Toast.LENGTH_SHORT).show();
        finishWithCancel();

        return super.onTouchEvent(event);
    }

    private void finishWithCancel() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
