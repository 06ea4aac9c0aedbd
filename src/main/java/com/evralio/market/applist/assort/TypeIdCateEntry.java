/*
 * One entry of the tag config: a category id and its tag strings.
 */
package com.evralio.market.applist.assort;

import java.util.List;

public class TypeIdCateEntry {
    public int cateId;
    public List<String> tag;
}
