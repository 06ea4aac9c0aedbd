/*
 * A page of app search results; besides the paged list, the tjList field carries apps shown as
 * recommendations.
 */
package com.evralio.market.search.model;

import com.google.gson.annotations.SerializedName;
import com.evralio.framework.http.bean.PageListBean;
import com.evralio.market.mode.App;

import java.util.List;

public class SearchListEntity extends PageListBean<App>{

	@SerializedName("tjList")
	@android.support.annotation.Nullable
	public List<App> soft;

}
