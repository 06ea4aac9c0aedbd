/*
 * Converts a HotSearchResult to and from JSON with one shared Gson instance, passing a TypeToken
 * for the type; HotWordsCache uses it to encode before writing and to decode after reading.
 */
package com.evralio.market.search.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.evralio.market.search.model.HotSearchResult;

import java.lang.reflect.Type;

public class SearchCacheJsonCodec {
    private final Gson gson = new Gson();

    public String toJson(HotSearchResult result) {
        Type type = new TypeToken<HotSearchResult>() {
        }.getType();
        return gson.toJson(result, type);
    }

    public HotSearchResult fromJson(String json){

        Type type = new TypeToken<HotSearchResult>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
