// Stand-in for the image slider library, which no registry here serves: shows each slide's image,
// loaded from its URL with Picasso, one after another. Only the members the app calls.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageSlider extends ViewFlipper {

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setAutoStart(true);
    }

    public void setImageList(List<SlideModel> imageList) {
        setImageList(imageList, null);
    }

    public void setImageList(List<SlideModel> imageList, ScaleTypes scaleType) {
        removeAllViews();
        for (SlideModel slide : imageList) {
            ImageView image = new ImageView(getContext());
            ScaleTypes scale = scaleType != null ? scaleType : slide.getScaleType();
            if (scale != null) {
                image.setScaleType(scale.imageScale);
            }
            addView(image);
            Picasso.get().load(slide.getImageUrl()).into(image);
        }
    }
}
