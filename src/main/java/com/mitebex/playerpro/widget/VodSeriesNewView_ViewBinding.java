/*
 * Connects the view's fields to the children of an inflated layout by resource id, and clears them
 * again. The constructor fills all nine fields, and unbind nulls them and may run only once.
 */
package com.mitebex.playerpro.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class VodSeriesNewView_ViewBinding implements Unbinder {
    private VodSeriesNewView target;

    /**
     * Each lookup finds the id under source and checks the view's type. ButterKnife throws an
     * exception quoting the field description if the view is missing or of another type.
     */
    public VodSeriesNewView_ViewBinding(VodSeriesNewView target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDirector = Utils.findRequiredViewAsType(source, R.id.tv_director, "field 'tvDirector'", TextView.class);
        target.lead = Utils.findRequiredViewAsType(source, R.id.tv_lead, "field 'lead'", TextView.class);
        target.releaseDate = Utils.findRequiredViewAsType(source, R.id.tv_release_date, "field 'releaseDate'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvDesc'", TextView.class);
        target.infoScroll = Utils.findRequiredViewAsType(source, R.id.info_scroll, "field 'infoScroll'", ScrollView.class);
        target.seriesLogo = Utils.findRequiredViewAsType(source, R.id.series_logo, "field 'seriesLogo'", ImageView.class);
        target.rvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'rvMenu'", RecyclerView.class);
        target.gvItem = Utils.findRequiredViewAsType(source, R.id.gv_item, "field 'gvItem'", GridView.class);
    }

    @Override
    public void unbind() {
        VodSeriesNewView target = this.target;
        // A second unbind throws, because the first one already cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvDirector = null;
        target.lead = null;
        target.releaseDate = null;
        target.tvDesc = null;
        target.infoScroll = null;
        target.seriesLogo = null;
        target.rvMenu = null;
        target.gvItem = null;
    }
}
