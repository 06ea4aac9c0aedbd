/*
 * RecyclerView adapter for one page of installed apps. When the list is non-empty it shows a count
 * header at content position 0, followed by one row per app. Each row shows the app's icon, name,
 * and version plus size. In mode 0 the row also has an uninstall button, tagged with its app and
 * handled by this adapter's onClick. A click opens the system uninstall screen when the package is
 * still installed; otherwise a dialog appears, and confirming it removes the row. The apps list
 * comes from AppListUpdater, so the updater's refreshes and this adapter's removals change the
 * same list.
 */
package com.evralio.market.manger.uninstall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.dialog.DialogFactory;
import com.evralio.market.util.ListUtils;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.VersionUtils;
import com.evralio.market.mode.InstalledApp;
import com.yyp.market.R;

import java.util.ArrayList;

class UninstallAppAdapter extends RecyclerViewP.HeaderFooterItemAdapter implements View.OnClickListener {

    /**
     * The same list object that AppListUpdater refills, so a remove here also changes the
     * updater's copy.
     */
    private ArrayList<InstalledApp> apps;
    /**
     * The pager position: 0 shows the uninstall button on each row, and any other value hides it.
     */
    private int mode;
    private Activity activity;
    private Resources resources;

    public UninstallAppAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        resources = AppPrefs.getAppContext().getResources();
    }

    public void setApps(ArrayList<InstalledApp> apps) {
        this.apps = apps;
    }

    /**
     * Adds one row for the header. For example, 3 apps give 4 rows: the header at 0 and apps at 1
     * to 3. A null or empty list gives 0 rows and no header.
     */
    @Override
    public int getContentItemCount() {
        if (ListUtils.isEmpty(apps)) {
            return 0;
        } else {
            return apps.size() + 1;
        }
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Type 0 is the header and type 1 is an app row; onCreateContentView builds the view for
        // each type.
        return position == 0 ? 0 : 1;
    }

    @Override
    protected void onBindContentViewHolder(ContentViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).setTitle("共" + apps.size() + "款");

        } else if (holder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            // Shifts past the header, so position 1 shows apps.get(0).
            InstalledApp app = apps.get(position - 1);

            appViewHolder.iconView.setImageURI(UriUtil.parseUriOrNull("app://" + app.packageName));
            appViewHolder.nameView.setText(app.appName);
            String formatSize = FileSizeUtils.formatFileSize(app.totalFileSize);
            String info;
            if (!TextUtils.isEmpty(app.versionName)) {
                // Strips one leading V or v and writes the result back into the shared
                // InstalledApp, then adds a single "V". For example, "v2.1" is shown as "V" +
                // formatVersion("2.1") + " | " + the size.
                if (app.versionName.startsWith("V") || app.versionName.startsWith("v")) {
                    app.versionName = app.versionName.substring(1);
                }
                info = "V" + VersionUtils.formatVersion(app.versionName) + " | " + formatSize;
            } else {
                info = formatSize;
            }
            appViewHolder.sizeView.setText(info);

            // The tag lets onClick find the row's app, since one listener, this adapter, serves
            // every button.
            if (mode == 0) {
                appViewHolder.uninstallButton.setVisibility(View.VISIBLE);
                appViewHolder.uninstallButton.setTag(app);
                appViewHolder.uninstallButton.setOnClickListener(this);
            } else {
                appViewHolder.uninstallButton.setVisibility(View.GONE);
            }

            // 设置最后一个Item的边距
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) appViewHolder.itemView.getLayoutParams();
            // The margin is set in both directions because holders are recycled. Without the reset
            // to 0, a holder that once showed the last row would keep its extra 10dp elsewhere.
            if (layoutParams != null) {
                if (position == getItemCount() - 1) {
                    layoutParams.bottomMargin = DensityUtils.dip2px(AppPrefs.getAppContext(), 10);
                } else {
                    layoutParams.bottomMargin = 0;
                }

                appViewHolder.itemView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public ContentViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        ContentViewHolder viewHolder;
        if (viewType == 0) {
            // The header is built in code: 30dp tall with 10dp side margins, holding a 13sp gray
            // label centred vertically.
            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dip2px(AppPrefs.getAppContext(), 30));
            layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dip2px(AppPrefs.getAppContext(), 10);
            relativeLayout.setLayoutParams(layoutParams);
            relativeLayout.setBackgroundResource(R.color.default_bg_color);

            TextView textView = new TextView(parent.getContext());
            textView.setTextColor(resources.getColor(R.color.gray40));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setBackgroundResource(R.color.default_bg_color);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayout.addView(textView, relativeLayoutParams);
            viewHolder = new HeaderViewHolder(relativeLayout);
        } else {
            // Inflating against the parent without attaching gives the row layout params from the
            // RecyclerView. That is why the margin cast in onBindContentViewHolder finds them.
            View itemView = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.uninstall_item, parent, false);
            viewHolder = new AppViewHolder(itemView);
        }
        return viewHolder;
    }

    private static class AppViewHolder extends ContentViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        TextView uninstallButton;

        AppViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            uninstallButton = (TextView) itemView.findViewById(R.id.btn);
        }
    }

    private static class HeaderViewHolder extends ContentViewHolder {
        private TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // Relies on onCreateContentView adding the label as the only child of the header's
            // RelativeLayout.
            title = (TextView) ((ViewGroup) itemView).getChildAt(0);
        }

        public void setTitle(String titleText) {
            if (title != null) {
                title.setText(titleText);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        // Only tags holding an InstalledApp, which mode-0 buttons carry, are acted on; an app with
        // an empty package name is skipped.
        if (object != null && object instanceof InstalledApp) {
            InstalledApp appInfo = (InstalledApp) object;
            String packageName = appInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("package:" + packageName);
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so the missing-app dialog is reached from both branches. When the app is
                // installed, ACTION_DELETE with a package: URI opens the system uninstall prompt.
                // The list then updates through AppListUpdater's remove event.
                if (activity.getPackageManager().getPackageInfo(packageName, 0) != null) {
                    Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                    activity.startActivity(intent);
                } else {
                    showAppMissingDialog(appInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                showAppMissingDialog(appInfo);
            }
        }
    }

    private void showAppMissingDialog(final InstalledApp app) {
        // The confirm button is looked up as btn0 in the dialog's own layout. Confirming removes
        // the row and redraws. Closing the dialog with Back or an outside touch leaves the row in
        // place.
        final Dialog dialog = DialogFactory.createAlertDialog(activity, R.string.alert, R.string.app_no_exists, R.string.got_it, null);
        Button confirmButton = (Button) dialog.findViewById(R.id.btn0);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                apps.remove(app);
                notifyDataSetChanged();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
