package com.galtenor.kxqp.ui;

import android.support.v4.view.p;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over a fixed list of prebuilt views; each page object is the view itself.
 */
public final class ViewPagerAdapter extends p {

    private ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public final int a() {
        return views.size();
    }

    @Override
    public final Object a(ViewGroup container, int position) {
        // A view may have only one parent, so it must have been removed by b() before being added
        // again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public final boolean a(View arg0, Object arg1) {
        // Works because a() returns the view, so page identity is view identity.
        return arg0 == arg1;
    }

    @Override
    public final void b(ViewGroup container, int position) {
        container.removeView(views.get(position));
    }
}
