package com.garveno.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The follow toggle of a photo row: checked while the viewer follows the author.
 */
public class FollowCheckBox extends CheckBox {

    public FollowCheckBox(Context context) {
        super(context);
    }

    public FollowCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
