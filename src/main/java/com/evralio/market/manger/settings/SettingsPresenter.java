/*
 * Presenter behind SettingsView. loadSettings builds three groups of items and hands them to the
 * view. The view then forwards row clicks to onItemClick and switch changes to onSwitchChanged.
 * Clicks dispatch on the item's Preferences constant: they clear the Fresco image caches after a
 * confirmation dialog, run the self-update check with a loading state on the clicked row, or start
 * another activity. The updating flag keeps a second update check from starting while one is in
 * progress.
 */
package com.evralio.market.manger.settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.dialog.CommonDialog;
import com.evralio.market.dialog.DialogFactory;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.util.ToastUtils;
import com.evralio.market.manger.settings.SettingsController.Preferences;
import com.evralio.market.manger.settings.model.ActionSettingItem;
import com.evralio.market.manger.settings.model.LinkSettingItem;
import com.evralio.market.manger.settings.model.SettingGroup;
import com.evralio.market.manger.settings.model.SettingItem;
import com.evralio.market.manger.settings.model.SwitchSettingItem;
import com.evralio.market.manger.settings.model.TextSettingItem;
import com.evralio.market.manger.settings.widget.LoadingSettingItemView;
import com.evralio.market.manger.updae.UpdateManager;
import com.evralio.market.threading.ThreadExecutors;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.List;

class SettingsPresenter {
    private SettingsView view;
    /**
     * Set only when UpdateManager calls onStart, and cleared in onComplete or onFailure, not at
     * the moment checkSelfUpdate is called.
     */
    private boolean updating = false;

    SettingsPresenter(SettingsView view) {
        this.view = view;
    }

    /**
     * Produces the install group with AUTO_DELETE_APK and DOWNLOAD_OVER_HINT switches, the notify
     * group with APP_UPDATE_HINT, and the other group with the save-path text, clear-cache action
     * and check-update link. WIFI_AUTO_UPDATE, USER_EXP_PLAN and USAGE_AGREEMENT are not added.
     */
    void loadSettings() {
        List<SettingGroup> groups = new ArrayList<>();
        List<SettingItem> items = new ArrayList<>();

        SwitchSettingItem item = new SwitchSettingItem();
        SettingGroup group = new SettingGroup();

        // Each group gets a new list because the group keeps a reference to it. Reusing one list
        // would put all rows into every group.
        items = new ArrayList<>();
        item = new SwitchSettingItem();
        item.setTitle(AppPrefs.getAppContext().getString(R.string.setting_installed_delete_apk));
        item.setDescription(AppPrefs.getAppContext().getString(R.string.setting_installed_delete_apk_desc));
        item.setPreferences(Preferences.AUTO_DELETE_APK);
        items.add(item);

        SwitchSettingItem downloadPromptItem = new SwitchSettingItem();
        downloadPromptItem.setTitle(AppPrefs.getAppContext().getString(R.string.setting_download_over_prompt));
        downloadPromptItem.setDescription(AppPrefs.getAppContext().getString(R.string.setting_download_over_prompt_desc));
        downloadPromptItem.setPreferences(Preferences.DOWNLOAD_OVER_HINT);
        items.add(downloadPromptItem);
        group = new SettingGroup();
        group.title = AppPrefs.getAppContext().getString(R.string.setting_install);
        group.items = items;
        groups.add(group);


        item = new SwitchSettingItem();
        item.setTitle(AppPrefs.getAppContext().getString(R.string.setting_app_update_prompt));
        item.setDescription(AppPrefs.getAppContext().getString(R.string.setting_app_update_prompt_desc));
        item.setPreferences(Preferences.APP_UPDATE_HINT);
        items = new ArrayList<>();
        items.add(item);
        group = new SettingGroup();
        group.title = AppPrefs.getAppContext().getString(R.string.setting_notify);
        group.items = items;
        groups.add(group);
        TextSettingItem pathItem = null;
        ActionSettingItem clearCacheItem = null;
        LinkSettingItem linkItem = null;

        items = new ArrayList<>();
        pathItem = new TextSettingItem();
        pathItem.setTitle(AppPrefs.getAppContext().getString(R.string.setting_apk_save_path));
        pathItem.setPreferences(Preferences.APK_SAVE_PATH);
        // The description string is formatted with the fixed path from getStringValue as its
        // argument.
        pathItem.setDescription(AppPrefs.getAppContext().getString(R.string.setting_apk_save_path_desc,
                pathItem.getPreferences().getStringValue()));
        items.add(pathItem);
        clearCacheItem = new ActionSettingItem();
        clearCacheItem.setTitle(AppPrefs.getAppContext().getString(R.string.setting_clear_img_cache));
        clearCacheItem.setDescription(AppPrefs.getAppContext().getString(R.string.setting_clear_img_cache_desc));
        clearCacheItem.setPreferences(Preferences.CLEAR_IMG_CACHE);
        items.add(clearCacheItem);
        linkItem = new LinkSettingItem();
        linkItem.setTitle(AppPrefs.getAppContext().getString(R.string.setting_check_update));
        linkItem.setPreferences(Preferences.CHECK_UPDATE);
        items.add(linkItem);
        group = new SettingGroup();
        group.title = AppPrefs.getAppContext().getString(R.string.setting_other);
        group.items = items;
        groups.add(group);

        view.showSettings(groups);
    }

    /**
     * The view parameter is the clicked row and hides the SettingsView field, which is reached as
     * this.view. Every clickable item built in loadSettings has its Preferences set, and a null
     * one would make the switch throw NullPointerException.
     */
    void onItemClick(View view, ActionSettingItem settingItem) {
        Context context = this.view.getContext();
        switch (settingItem.getPreferences()) {
            // 清理图片缓存
            case CLEAR_IMG_CACHE:
                showClearCacheDialog();
                break;

            // 检查更新
            case CHECK_UPDATE:
                // Passes the row view on so the check can show its progress on that row.
                checkUpdate(view);
                break;

            // 用户体验改善计划
            case USER_EXP_PLAN:
                context.startActivity(new Intent(context, UserPlanActivity.class));
                break;

            // 用户协议
            case USAGE_AGREEMENT:
                context.startActivity(new Intent(context, UsageAgreementActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Only writes the new state into the item through setEnabled. Nothing else in this class
     * touches the stored preference.
     */
    void onSwitchChanged(SwitchSettingItem item, boolean checked) {
        item.setEnabled(checked);
    }

    /**
     * Assumes the dialog layout holds btn0 and btn1. btn0 only dismisses, and btn1 clears
     * and then dismisses.
     */
    private void showClearCacheDialog() {
        // The dialog is created with null button listeners. The handlers are then attached by view
        // id just below.
        final CommonDialog dialog = DialogFactory.createDialog(this.view.getContext(), R.string.alert, R.string.setting_confirm_clear_cache,
                R.string.cancle, R.string.ok, null, null);
        dialog.findViewById(R.id.btn0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImageCache();
                dialog.cancel();
            }
        });
        // Back and outside taps also dismiss the dialog without clearing anything, just like btn0.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * The cache clearing runs on a pool thread. The toast is scheduled separately, 2000 ms later,
     * on a Handler tied to the calling thread's looper (the UI thread when reached from a click).
     * It therefore appears after two seconds whether or not clearing has finished.
     */
    private void clearImageCache() {
        ThreadExecutors.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Fresco.getImagePipeline().clearCaches();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(AppPrefs.getAppContext().getString(R.string.setting_clear_toast));

            }
        }, 2000);
    }

    private void checkUpdate(View view) {
        // With no network, only a toast is shown and no check starts.
        if (!NetworkUtils.isNetworkAvailable(AppPrefs.getAppContext())) {
            ToastUtils.show(AppPrefs.getAppContext().getString(R.string.show_status_too_many_retires));
        } else if (!updating && this.view != null && view != null
                && view instanceof LoadingSettingItemView) {
            // Only a LoadingSettingItemView row can show progress, so clicks from other views, or
            // clicks while updating is true, are ignored silently.
            final LoadingSettingItemView loadingItem = (LoadingSettingItemView) view;
            UpdateManager.checkSelfUpdate(new UpdateManager.SelfUpdateCallback() {

                @Override
                public void onStart() {
                    // Marks the check as running and shows the row's loading state until one of
                    // the two end callbacks resets both.
                    updating = true;
                    loadingItem.setLoading(true);
                }

                @Override
                public void onComplete() {
                    updating = false;
                    loadingItem.setLoading(false);
                }

                @Override
                public void onFailure() {
                    // Failure resets the same state as completion, so the row can be tapped again.
                    updating = false;
                    loadingItem.setLoading(false);
                }

            });
        }
    }
}
