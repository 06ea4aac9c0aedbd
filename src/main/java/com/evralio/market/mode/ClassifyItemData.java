/*
 * Item of a classification list: a null sid marks it as hot.
 */
package com.evralio.market.mode;

import java.util.List;

public class ClassifyItemData {

    public String name;
    public String type;
    public String sid;// 为空就是热门
    public List<String> tag;

    public boolean isHot(){
        return sid == null;
    }

    /**
     * A sid beginning "1" or "2" overwrites type with "17" or "18"; otherwise type is returned
     * unchanged, including when hot.
     */
    public String getType(){
        if(!isHot()){
            if(sid != null && sid.startsWith("1")){
                type = "17";
            }else if(sid != null && sid.startsWith("2")){
                type = "18";
            }
        }
        return type;
    }
}
