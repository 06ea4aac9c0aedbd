/*
 * Fetches the must-have app list and broadcasts it. loadIfNetworkAvailable returns quietly when
 * offline; otherwise requestMustApps builds the call and the callback and enqueues the request. A
 * response counts only when ServiceProxy.isSuccess accepts it and its data holds a non-empty list.
 * Every other outcome, including transport failures, goes to onLoadFailed, which does nothing
 * here. On success the list goes through AsyncHelper.runAsync and is posted as a
 * GetMustAppSccessEvent; protected hooks let a subclass change the tag, the call, the extraction
 * or the failure handling.
 */
package com.evralio.market.mustapp;

import rx.functions.Action1;
import android.content.Context;

import com.evralio.framework.http.Call;
import com.evralio.framework.http.Callback;
import com.evralio.framework.http.PageCall;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.bean.PageListBean;
import com.evralio.framework.http.bean.PageListResponse;
import com.evralio.market.api.HttpClient;
import com.evralio.market.event.GetMustAppSccessEvent;
import com.evralio.market.util.AsyncHelper;
import com.evralio.market.util.ListUtils;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.mode.App;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MustAppListLoader {
    /**
     * List identifier sent as the first argument of the request; it is protected so a subclass can
     * name another list.
     */
    protected String listTag = "list_zjbb";

    public void loadIfNetworkAvailable(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        requestMustApps();
    }

    private void requestMustApps() {
        PageCall<App> call = createCall();
        Callback<PageListResponse<App>> callback = createCallback();
        // A subclass can return null from either factory to skip the request.
        if (call == null || callback == null) {
            return;
        }
        call.enqueue(callback);
    }

    protected Callback<PageListResponse<App>> createCallback() {
        return new Callback<PageListResponse<App>>() {
            @Override
            public void onSuccess(Call<PageListResponse<App>> call, PageListResponse<App> response) {
                if (!ServiceProxy.isSuccess(response)) {
                    onLoadFailed(call, null);
                } else {
                    onLoadSuccess(call, response);
                }
            }

            @Override
            public void onFailure(Call<PageListResponse<App>> call, Throwable throwable) {
                onLoadFailed(call, throwable);
            }
        };
    }

    protected void onLoadFailed(Call call, Throwable t) {}

    protected void onLoadSuccess(Call<PageListResponse<App>> call, PageListResponse<App> response) {
        final PageListBean<App> pageListBean = extractPageList(response);
        if (pageListBean == null) {
            onLoadFailed(call, null);
            return;
        }
        // A well-formed but empty list counts as a failure, so no event is posted.
        if (ListUtils.isEmpty(pageListBean.getList())) {
            onLoadFailed(call, null);
        } else {
            AsyncHelper.runAsync(pageListBean.getList(), new Action1() {
                @Override
                public void call(Object o) {
                    postEvent((List<App>) o);
                }

                public void postEvent(List<App> apps) {
                    GetMustAppSccessEvent event = new GetMustAppSccessEvent();
                    // The event takes its list straight from pageListBean, the same list handed to
                    // runAsync.
                    event.apps = pageListBean.getList();
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    protected PageListBean<App> extractPageList(PageListResponse<App> response) {
        return response != null ? response.getData() : null;
    }

    protected PageCall<App> createCall() {
        return HttpClient.get().getMustAppList(listTag, 50);
    }
}
