/*
 * Page change callback for the camera ViewPager that makes the selected page's camera view
 * visible; scroll events are ignored.
 */
package eu.evmenia.videophone;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the camera view of the page turned to: page 0 is camera 1, page 1 camera 2.
 */
final class PagerPageListener implements ViewPager.OnPageChangeListener {
    final VPMainActivity activity;

    PagerPageListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onPageSelected(int position) {
        // Any position other than 0 picks camera 2, and a view that is still null is skipped; the
        // other page's view is never hidden here.
        VPCamView view = (position == 0) ? VPMainActivity.camera1View : VPMainActivity.camera2View;
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    public final void onPageScrollStateChanged(int state) {}
}
