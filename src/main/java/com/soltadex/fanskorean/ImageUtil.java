/*
 * Loads a drawable by resource id through the given Resources and sets it on the view, which then
 * holds that drawable.
 */
package com.soltadex.fanskorean;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Shows a drawable resource in an ImageView. The caller releases it with setImageDrawable(null).
 */
public class ImageUtil {

    public static void setImage(ImageView view, Resources resources, int drawableRes) {
        view.setImageDrawable(resources.getDrawable(drawableRes));
    }
}
