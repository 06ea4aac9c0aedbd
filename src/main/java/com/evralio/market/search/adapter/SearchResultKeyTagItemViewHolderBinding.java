/*
 * Connects a tag row holder to its layout: the constructor finds the title, the "all" button and
 * four fixed app slot containers (app0 to app3) by id and stores them on the holder. unbind
 * releases every reference and can run only once.
 */
package com.evralio.market.search.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.yyp.market.R;

public class SearchResultKeyTagItemViewHolderBinding<T extends SearchResultKeyTagItemViewHolder> implements Unbinder {
    protected T target;

    public SearchResultKeyTagItemViewHolderBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.tagTitle = finder.findRequiredViewAsType(source, R.id.tag_title, "field 'tagTitle'", TextView.class);
        target.allButton = finder.findRequiredViewAsType(source, R.id.tv_all_button, "field 'allButton'", TextView.class);


        // The four slots are separate required views, so a layout lacking any of the ids app_0 to
        // app_3 fails at lookup instead of giving a row with fewer slots.
        target.app0 = finder.findRequiredViewAsType(source, R.id.app_0, "field 'app0'", LinearLayout.class);
        target.app1 = finder.findRequiredViewAsType(source, R.id.app_1, "field 'app1'", LinearLayout.class);
        target.app2 = finder.findRequiredViewAsType(source, R.id.app_2, "field 'app2'", LinearLayout.class);
        target.app3 = finder.findRequiredViewAsType(source, R.id.app_3, "field 'app3'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The null check makes a second unbind throw instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tagTitle = null;
        target.allButton = null;
        target.app0 = null;
        target.app1 = null;
        target.app2 = null;
        target.app3 = null;
        this.target = null;
    }
}
