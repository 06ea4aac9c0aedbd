/*
 * Declares the market's remote endpoints as an interface that HttpClient turns into a working
 * object through ServiceProxy. Each method pairs a path under BASE_URL with arguments bound by the
 * names given in @Header. Each method returns a Call, PageCall, AbsPageCall or SpecialCall typed
 * by the payload it expects. Some paths are shared: both getDataListByTag overloads use
 * getSoftListByTag, and getMustAppList and getTuiJianList both use getTuiJianList, differing only
 * in the extra arguments they pass.
 */
package com.evralio.market.api;

import com.evralio.framework.http.AbsPageCall;
import com.evralio.framework.http.Call;
import com.evralio.framework.http.Header;
import com.evralio.framework.http.PageCall;
import com.evralio.framework.http.Post;
import com.evralio.framework.http.SpecialCall;
import com.evralio.framework.http.bean.Response;
import com.evralio.market.applist.assort.TypeIdCateEntry;
import com.evralio.market.manger.updae.UpdateApp;
import com.evralio.market.manger.updae.UpgradeInfo;
import com.evralio.market.mode.App;
import com.evralio.market.mode.Banner;
import com.evralio.market.mode.DetailApp;
import com.evralio.market.mode.TemplateTopic;
import com.evralio.market.mode.Topic;
import com.evralio.market.search.model.SearchListEntity;

import java.util.List;

public interface BaseService {

    /**
     * Every path below is this prefix plus the endpoint name, so changing it moves all calls at
     * once.
     */
    String BASE_URL = "http://api.market.example/api/android/";

    @Post(BASE_URL + "checkSelfUpdate")
    Call<Response<UpgradeInfo>> checkSelfUpdate();

    @Post(BASE_URL + "checkUpdateSoftList")
    Call<Response<List<UpdateApp>>> checkUpdateSoftList(
            @Header(value = "packages") String packages
    );

    /**
     * All eight values are passed as strings under their own keys, none of them typed.
     */
    @Post(BASE_URL + "downLog")
    Call<Response> downloadEvent(
            @Header(value = "downStatus") String downStatus,
            @Header(value = "downPosition") String downPosition,
            @Header(value = "downType") String downType,
            @Header(value = "softId") String softId,
            @Header(value = "mac") String mac,
            @Header(value = "imsi") String imsi,
            @Header(value = "imei") String imei,
            @Header(value = "android_id") String android_id
    );

    /**
     * The argument is named type but is sent under the key cateId.
     */
    @Post(BASE_URL + "getDataListByCate")
    PageCall<App> getDataListByCate(
            @Header(value = "cateId") String type
    );

    @Post(BASE_URL + "getSoftListByTag")
    PageCall<App> getDataListByTag(
            @Header(value = "tag") String type
    );

    /**
     * Same endpoint as the one-argument overload; this form also passes sid.
     */
    @Post(BASE_URL + "getSoftListByTag")
    PageCall<App> getDataListByTag(
            @Header(value = "tag") String tag,
            @Header(value = "sid") String appid
    );

    /**
     * Unlike downloadEvent, which passes softId as a String, this takes it as an int.
     */
    @Post(BASE_URL + "getDetail")
    Call<Response<DetailApp>> getDetailById(
            @Header(value = "softId") int softId
    );

    @Post(BASE_URL + "getSearchHotWord")
    Call<Response<List<String>>> getHotSearch();

    @Post(BASE_URL + "getIndexList")
    SpecialCall<App, Banner, Topic> getIndexList(
            @Header(value = "type") String type
    );

    /**
     * Shares the getTuiJianList path with getTuiJianList below, adding a pagesize value.
     */
    @Post(BASE_URL + "getTuiJianList")
    PageCall<App> getMustAppList(
            @Header(value = "type") String type,
            @Header(value = "pagesize") int size
    );

    @Post(BASE_URL + "getSearchResult")
    AbsPageCall<SearchListEntity> getResult(
            @Header(value = "so") String text
    );

    @Post(BASE_URL + "getSuggest")
    Call<Response<List<String>>> getSuggest(
            @Header(value = "so") String text
    );

    @Post(BASE_URL + "getTagConfig")
    Call<Response<List<TypeIdCateEntry>>> getTagConfig();

    @Post(BASE_URL + "getTopicInfoById")
    Call<Response<TemplateTopic>> getTopicInfo(
            @Header(value = "topicId") int topicId
    );

    @Post(BASE_URL + "getTuiJianList")
    PageCall<App> getTuiJianList(
            @Header(value = "type") String type
    );
}
