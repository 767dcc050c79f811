// Stand-in for the image slider library's scale types.
package com.denzcoskun.imageslider.constants;

import android.widget.ImageView;

public enum ScaleTypes {
    FIT(ImageView.ScaleType.FIT_XY);

    public final ImageView.ScaleType imageScale;

    ScaleTypes(ImageView.ScaleType imageScale) {
        this.imageScale = imageScale;
    }
}
