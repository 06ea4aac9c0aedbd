package com.evralio.market.mustapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseDialogFragment;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.event.NetWorkChangeEvent;
import com.evralio.market.event.ToDownloadCenterEvent;
import com.evralio.market.util.ListUtils;
import com.evralio.market.mode.App;
import com.yyp.market.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MustAppDialog extends BaseDialogFragment implements View.OnClickListener{
    private ImageView closeButton;
    private TextView installAllButton;
    private TextView downloadAllButton;
    private TextView wifiDownloadButton;
    private LinearLayout connectedTitle;
    private LinearLayout disconnectedTitle;
    private ImageView wifiStatusIcon;
    private TextView wifiStatusText;
    private GridView appGrid;
    private MustAppAdapter adapter;
    /**
     * Raw list from setApps; it must be set before the view is created, or the dialog dismisses
     * itself.
     */
    private List<App> mustApps;
    /**
     * Filtered wrappers shown in the grid; the adapter holds this same list.
     */
    private List<SelectableApp> selectableApps;
    /**
     * The count and the total size of the selected apps are shared by the install label and the
     * no-Wi-Fi text; refreshSelection and updateButtons recompute them.
     */
    private int selectedCount;
    private float totalSizeMb;
    /**
     * Assumes Wi-Fi until the first NetWorkChangeEvent arrives.
     */
    private int connStatus = NetWorkChangeEvent.WIFI;
    /**
     * Two decimals: 12.5 prints "12.50", 0.5 prints "0.50", 0 prints "0.00".
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.00");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.dock_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDismiss, so events arrive only while the dialog is
        // up.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_must_app, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Stretches the dialog across the screen width and docks it to the bottom edge.
        layoutParams.width = display.getWidth();
        layoutParams.alpha = 1.0f;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.dock_dialog;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().setCanceledOnTouchOutside(true);
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().unregister(this);
        super.onDismiss(dialog);
    }

    private void bindViews(View view){
        closeButton = (ImageView)view.findViewById(R.id.iv_close);
        wifiStatusIcon = (ImageView)view.findViewById(R.id.iv_wifi_status);
        wifiStatusText = (TextView)view.findViewById(R.id.tv_wifi_status);
        installAllButton = (TextView)view.findViewById(R.id.install_all);
        downloadAllButton = (TextView)view.findViewById(R.id.download_all);
        wifiDownloadButton = (TextView)view.findViewById(R.id.wifi_download);

        connectedTitle = (LinearLayout)view.findViewById(R.id.title01);
        disconnectedTitle = (LinearLayout)view.findViewById(R.id.title02);

        appGrid = (GridView)view.findViewById(R.id.app_grid);

        closeButton.setOnClickListener(this);
        installAllButton.setOnClickListener(this);
        downloadAllButton.setOnClickListener(this);
        wifiDownloadButton.setOnClickListener(this);

        adapter = new MustAppAdapter(getActivity());
        appGrid.setAdapter(adapter);
        // Runs after the adapter is set, because it hands the filtered list to the adapter.
        refreshSelection();
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps before the list is built and taps on a null entry.
                if (selectableApps == null || selectableApps.get(position) == null) {
                    return;
                }
                selectableApps.get(position).selected = !selectableApps.get(position).selected;
                adapter.notifyDataSetChanged();
                updateButtons();
            }
        });
    }

    private void refreshSelection(){
        // With nothing to offer, the dialog closes instead of showing an empty grid.
        if (ListUtils.isEmpty(mustApps)) {
            dismiss();
            return;
        }

        selectedCount = 0;
        totalSizeMb = 0f;
        final AppDataManager appDataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
        selectableApps = new ArrayList<>();
        // at most 12 apps that are not installed and support this SDK level
        for (App app : mustApps) {
            if (!appDataManager.isInstalled(app.packageName)
                    && app.minSDK <= Build.VERSION.SDK_INT
                    && selectableApps.size() < 12) {
                // fileLength carries a two-character unit suffix that is cut off before parsing; a
                // size that can't be parsed is skipped, as in updateButtons
                try {
                    totalSizeMb += app.fileLength != null ? Float.parseFloat(app.fileLength.substring(0, app.fileLength.length() - 2)) : 0f;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Every kept app starts selected, so the first label counts all of them.
                selectedCount++;
                selectableApps.add(new SelectableApp(app, true));
            }
        }

        adapter.setItems(selectableApps);
        adapter.notifyDataSetChanged();

        // Example: three apps of 12.5, 8.2 and 0.3 MB give a count of 3 and a size of 21.00. The
        // label keeps its first four characters at full size and shrinks the rest to 90 percent.
        setHighlightedText(installAllButton, getString(R.string.onekey_install_param, selectedCount, sizeFormat.format(totalSizeMb)), 3, 0.9f);
    }

    private void updateButtons() {
        // Skips the work when the fragment is detached, since getString needs an attached
        // fragment, and also when the list has not been built yet.
        if (!isAdded() || selectableApps == null)
            return;

        selectedCount = 0;
        totalSizeMb = 0f;
        for (SelectableApp wrapper : selectableApps) {
            if (wrapper.selected) {
                selectedCount++;
                try {
                    // A size that cannot be parsed adds nothing to the total.
                    totalSizeMb += wrapper.app.fileLength != null ? Float.parseFloat(wrapper.app.fileLength.substring(0, wrapper.app.fileLength.length() - 2)) : 0f;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // With nothing selected, all three actions are disabled and the label drops the count and
        // the size.
        if (selectedCount == 0) {
            installAllButton.setClickable(false);
            downloadAllButton.setClickable(false);
            wifiDownloadButton.setClickable(false);

            installAllButton.setEnabled(false);
            downloadAllButton.setEnabled(false);
            wifiDownloadButton.setEnabled(false);

            installAllButton.setText(getString(R.string.must_dialog_install));
        } else {
            installAllButton.setClickable(true);
            downloadAllButton.setClickable(true);
            wifiDownloadButton.setClickable(true);

            installAllButton.setEnabled(true);
            downloadAllButton.setEnabled(true);
            wifiDownloadButton.setEnabled(true);

            String value = String.valueOf(sizeFormat.format(totalSizeMb));
            setHighlightedText(installAllButton, getString(R.string.onekey_install_param, selectedCount, value), 3, 0.9f);
        }
        // Reapplies the network view so the no-Wi-Fi text shows the new total.
        updateWifiStatus(connStatus);
    }

    public void setApps(List<App> mustApps) {
        this.mustApps = mustApps;
    }

    /**
     * Characters 0 through index keep normal size and the rest scale by scaleProportion; with
     * index 3, "abcdef" keeps "abcd" and shrinks "ef". An index of 0 or one past the end, a scale
     * of 1, or any exception leaves plain text.
     */
    private void setHighlightedText(TextView view, String srcText, int index, float scaleProportion) {
        try {
            if (view == null || TextUtils.isEmpty(srcText))
                return;
            if (index >= srcText.length() || index == 0 || scaleProportion == 1)
                view.setText(srcText);
            else {
                SpannableString spanStr = new SpannableString(srcText);
                spanStr.setSpan(new RelativeSizeSpan(1.0f), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new RelativeSizeSpan(scaleProportion), index + 1, spanStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(spanStr);
            }
        } catch (Exception e) {
            view.setText(srcText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismissAllowingStateLoss();
                break;
            case R.id.install_all:
                downloadSelected(false, true);
                break;
            case R.id.download_all:
                downloadSelected(false, false);
                break;
            case R.id.wifi_download:
                downloadSelected(true, false);
                break;
            default:
                break;
        }
    }

    /**
     * wifiOnly and install pass unchanged to DownloadManager, one call per selected app.
     * Afterwards the download center event is posted and the dialog closes, even if nothing was
     * queued.
     */
    private void downloadSelected(boolean wifiOnly, boolean install) {
        if (selectableApps != null) {
            for (SelectableApp selectable : selectableApps) {
                if (selectable.selected && selectable.app != null) {
                    DownloadManager downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
                    downloadManager.enqueueAppsWithFlags(wifiOnly, install, new App[]{selectable.app});
                }
            }
        }

        EventBus.getDefault().post(new ToDownloadCenterEvent());
        dismissAllowingStateLoss();
    }

    /**
     * EventBus calls this on the main thread because of its onEventMainThread name, so views can
     * be touched here. The status is kept for later updateButtons calls.
     */
    public void onEventMainThread(NetWorkChangeEvent event) {
        connStatus = event.connStatus;
        updateWifiStatus(event.connStatus);
    }

    private void updateWifiStatus(int connStatus) {
        // Only WIFI shows the connected header; MOBILE_WORK, NOT_NET or any other value shows the
        // disconnected one, with the selected size.
        if (connStatus == NetWorkChangeEvent.WIFI) {
            wifiStatusText.setText(getString(R.string.must_dialog_wifi_conn));
            wifiStatusIcon.setImageResource(R.drawable.dialog_necessary_wificonn);
            connectedTitle.setVisibility(View.VISIBLE);
            disconnectedTitle.setVisibility(View.GONE);
        } else {
            // The formatted string is parsed as HTML, so any tags in it style the text.
            wifiStatusText.setText(Html.fromHtml(getString(R.string.must_dialog_wifi_disconn, sizeFormat.format(totalSizeMb))));
            wifiStatusIcon.setImageResource(R.drawable.dialog_necessary_wifidisable);
            connectedTitle.setVisibility(View.GONE);
            disconnectedTitle.setVisibility(View.VISIBLE);
        }
    }
}
