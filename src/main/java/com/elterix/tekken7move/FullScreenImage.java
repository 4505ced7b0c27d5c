package com.elterix.tekken7move;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows, full screen, the drawable whose id comes in the extra "GETIMAGE".
 */
public class FullScreenImage extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The starter must put a drawable id under "GETIMAGE"; for an intent with no extras,
        // getExtras() returns null.
        image.setImageResource(getIntent().getExtras().getInt("GETIMAGE"));
        setContentView(image);
    }
}
