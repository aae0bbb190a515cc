package com.soltadex.fanskorean;

import android.content.res.Resources;
import android.widget.ImageView;

// SKELETON
public class ImageUtil {
    public static void setImage(ImageView v, Resources r, int id) { v.setImageResource(id); }
}
