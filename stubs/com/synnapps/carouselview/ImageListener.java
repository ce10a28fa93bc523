// Stand-in for the carousel library's ImageListener, replacing com.synnapps:carouselview (not served to
// this build). Written from its caller only (SettingFragmentUI): fills the ImageView of one page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
