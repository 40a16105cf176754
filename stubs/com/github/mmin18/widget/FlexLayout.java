// Stand-in for the outside FlexLayout view (no registry here serves it): lays its children out as a
// RelativeLayout does, without the expression-based layout attributes.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FlexLayout extends RelativeLayout {

    public FlexLayout(Context context) {
        super(context);
    }

    public FlexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
