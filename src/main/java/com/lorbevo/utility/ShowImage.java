/*
 * Wraps a Glide request that loads a path into an ImageView through CircleBitmapTranslation, with
 * a fallback picture.
 */
package com.lorbevo.utility;

import android.app.Activity;
import android.widget.ImageView;

import com.Lorbevo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

public class ShowImage {

    Activity activity;

    public ShowImage(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the picture at path (a file path or URL) into the view, cut to a circle, with the
     * default profile picture while loading and on error. The listener may be null.
     */
    public void showImageInCircle(String path, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        // Glide.with(activity) ties the request to the activity's lifecycle, so it pauses or
        // clears with it. A new transformation is made per call, but its fixed id lets cached
        // circles be reused.
        Glide.with(activity)
                .load(path)
                .placeholder(R.drawable.default_pro)
                .error(R.drawable.default_pro)
                .transform(new CircleBitmapTranslation(activity))
                .listener(listener)
                .into(imageView);
    }
}
