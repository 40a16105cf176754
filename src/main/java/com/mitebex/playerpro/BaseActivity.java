/*
 * Base activity whose resources follow a stored text-size choice, so any activity extending it
 * gets scaled fonts. It also inflates the shared base layout in onCreate.
 */
package com.mitebex.playerpro;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mitebex.playerpro.util.PrefsUtil;

public class BaseActivity extends AppCompatActivity {

    @Override
    public Resources getResources() {
        // Every call reads the "font_size_type" preference and writes it into this Resources
        // object's configuration. Value 0 gives 0.9, 1 gives 1.0, 2 gives 1.3 and 3 gives 1.6. Any
        // other value leaves the current fontScale unchanged. For example, storing 2 makes text
        // render at 130%.
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        int fontSize = PrefsUtil.getInt2("font_size_type", 1);
        if (fontSize == 0) {
            config.fontScale = 0.9f;
        } else if (fontSize == 1) {
            config.fontScale = 1.0f;
        } else if (fontSize == 2) {
            config.fontScale = 1.3f;
        } else if (fontSize == 3) {
            config.fontScale = 1.6f;
        }
        // Applying the change here means it takes effect for whatever the caller inflates or
        // measures next.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_base);
    }
}
