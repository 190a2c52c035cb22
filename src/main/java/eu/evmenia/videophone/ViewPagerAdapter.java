/*
 * Pager adapter over a list of camera views that uses each page's position as its key object.
 */
package eu.evmenia.videophone;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class ViewPagerAdapter extends android.support.v4.view.PagerAdapter {
  ArrayList<View> views = new ArrayList<View>();

  @Override
  public final int getCount() {
    return views.size();
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    VPCamView v = (VPCamView) views.get(position);
    // A view already at this child index is reused and its playback restarted; destroyItem only
    // stops playback and leaves the view in the container.
    if (container.getChildAt(position) == null) {
      container.addView(v);
    }
    else {
      v.startPlayback();
    }
    return position;
  }

  @Override
  public final boolean isViewFromObject(final View view, final Object object) {
    Integer pos = (Integer) object;
    return view == views.get(pos);
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    VPCamView v = (VPCamView) views.get(position);
    v.stopPlayback();
  }
}
