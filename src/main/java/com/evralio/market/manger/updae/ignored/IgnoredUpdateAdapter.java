/*
 * Shows ignored apps as rows, each with icon, title, size and the installed versus offered
 * version, plus a cancel button. The list is handed in by setApps and shrinks through removeApp,
 * which the activity calls after a cancel succeeds and which binding also calls for apps no longer
 * installed. Cancel taps reach the adapter itself as click listener, which reads the app and
 * position stored on the button and forwards them to the OnCancelListener.
 */
package com.evralio.market.manger.updae.ignored;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.util.PackageLauncher;
import com.evralio.market.mode.App;
import com.evralio.market.mode.InstalledApp;
import com.yyp.market.R;

import java.util.List;

public class IgnoredUpdateAdapter extends RecyclerView.Adapter<IgnoredUpdateAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Held by reference, not copied; removeApp deletes from this same list, so it must be mutable.
     */
    private List<App> apps;

    private OnCancelListener cancelListener;

    /**
     * Looked up per bind to find each app's installed record by package name.
     */
    private AppDataManager installedAppManager =
            AppDataManager.getInstance(AppPrefs.getAppContext());

    @Override public IgnoredUpdateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ignored_update,
                        parent, false));
    }

    @Override public void onBindViewHolder(IgnoredUpdateAdapter.ViewHolder holder, int position) {
        final App app = apps.get(position);
        // Null here means the package has no installed record.
        InstalledApp installedApp =
                installedAppManager.getInstalledApp(app.packageName);
        // An app that is no longer installed is dropped from the list and its row removed, once
        // the layout pass that binds it is over (RecyclerView refuses changes during layout).
        if (installedApp == null){
            holder.itemView.post(new Runnable() {
                @Override public void run() {
                    // If the app is already gone by then, removeApp finds no match and does
                    // nothing.
                    removeApp(app);
                }
            });
        }else {
            holder.appIcon.setImageURI(UriUtil.parseUriOrNull(app.icon));
            holder.appTitle.setText(app.title);
            holder.appSize.setText(app.fileLength);
            // The version labels are set only when both names are non-empty; otherwise they are
            // cleared.
            if (!TextUtils.isEmpty(installedApp.versionName) &&!TextUtils.isEmpty(app.version)) {
                // Strip a leading "v"/"V" so both version names compare alike
                if (installedApp.versionName.startsWith("v")
                        || installedApp.versionName.startsWith("V")) {
                    // The stripped name is written back into the InstalledApp and App objects, so
                    // the prefix stays removed for later binds. Example: installed "v1.2" and
                    // offered "V1.3" become "1.2" and "1.3", which differ, so the row reads "1.2"
                    // and "- >1.3".
                    installedApp.versionName = installedApp.versionName.substring(1);
                }
                if (app.version.startsWith("v") || app.version.startsWith("V")) {
                    app.version = app.version.substring(1);
                }
                if (!app.version.equals(installedApp.versionName)) {

                    holder.tv_current_version.setText(installedApp.versionName);

                    holder.tv_new_version.setText("- >" + app.version);

                } else {
                    // Same version name: add the version codes to tell them apart
                    holder.tv_current_version
                            .setText(installedApp.versionName + PackageLauncher.formatVersionCode(
                                    String.valueOf(installedApp.versionCode)));

                    // Example: both names "1.2" give "1.2" and "- >1.2", each followed by
                    // PackageLauncher's rendering of its version code.
                    holder.tv_new_version
                            .setText("- >" + app.version + PackageLauncher.formatVersionCode(
                                    String.valueOf(app.versionCode)));
                }
            } else {
                // Clearing matters because holders are reused; without it a recycled row would
                // keep another app's versions.
                holder.tv_current_version.setText("");
                holder.tv_new_version.setText("");
            }
        }
        // The app and its position ride on the button so the single shared onClick knows which row
        // was tapped; the position is the one at bind time.
        holder.btnCancel.setTag(R.id.ll_tag, app);
        holder.btnCancel.setTag(R.id.position, position);
        holder.btnCancel.setOnClickListener(this);
    }

    @Override public int getItemCount() {
        // Zero until setApps is called, so an empty adapter is safe to attach.
        return apps != null ? apps.size() : 0;
    }

    @Override public void onClick(View v) {
        Object tag = v.getTag(R.id.ll_tag);
        Object position = v.getTag(R.id.position);
        // Taps on a view without both tags, or before a listener is set, are ignored.
        if (tag instanceof App && position instanceof Integer) {
            if (cancelListener != null) {
                cancelListener.onCancel((App) tag, (int)position);
            }
        }
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    /**
     * Matches by softId, not by object identity, and removes only the first match; position counts
     * rows skipped before it. Example: softIds [5, 8, 9] and an app with softId 8 remove row 1.
     */
    public void removeApp(App app) {
        if (app != null && getItemCount() > 0) {
            int position = 0;
            boolean isExist = false;
            for (App item : apps) {
                if (app.softId == item.softId) {
                    isExist = true;
                    break;
                }
                ++position;
            }
            if (isExist){
                apps.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Holds one row's views; each holder splits the version line's width once, on its first
     * layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_icon)
        SimpleDraweeView appIcon;

        @BindView(R.id.app_title)
        TextView appTitle;

        @BindView(R.id.app_size)
        TextView appSize;

        @BindView(R.id.btn_cancel_ignore)
        Button btnCancel;

        @BindView(R.id.tv_current_version)
        TextView tv_current_version;

        @BindView(R.id.tv_new_version)
        TextView tv_new_version;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            final View versionLayout = itemView.findViewById(R.id.version_layout);
            // Once laid out, split the available width between both version labels
            versionLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override public void onGlobalLayout() {
                            int width = versionLayout.getWidth();
                            // Example: a 300 px version line gives the current label at most 130
                            // px and the new one at most 170 px.
                            int center = width / 2 - 20;
                            tv_current_version.setMaxWidth(center);
                            tv_new_version.setMaxWidth(width - center);
                            // Older platforms only have the deprecated removal method; removing
                            // the listener keeps the split to the first layout.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                versionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }else {
                                versionLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Receives the tapped row's app and its position at bind time.
     */
    interface OnCancelListener {
        void onCancel(App app, int position);
    }
}
