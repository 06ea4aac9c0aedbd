/*
 * Builds the fixed row models for the classification list: ten game categories for type 1, or
 * sixteen software categories for type 2, in display order. Each row gets a title, a numeric id
 * string, an icon resource and a parent id shared by its whole group. ClassifyChildFragment
 * matches the id against the cateIds of the tag config. Any other type, or a null list, adds
 * nothing. Rows are appended to whatever the caller's list already holds.
 */
package com.evralio.market.applist.assort;

import android.content.Context;

import com.evralio.market.mode.ClassifyItemMode;
import com.yyp.market.R;

import java.util.List;

public class ClassifyItemProvider {
    private int classifyType;
    /**
     * Passed to every ClassifyItemMode; ClassifyChildFragment supplies its activity.
     */
    private Context context;

    public ClassifyItemProvider(Context context, int type) {
        this.context = context;
        this.classifyType = type;
    }

    public void fillItems(List<ClassifyItemMode> items) {
        if (items != null) {
            if (1 == classifyType) {
                addGameItems(items);
            } else if (2 == classifyType) {
                addSoftItems(items);
            }
        }
    }

    private void addGameItems(List<ClassifyItemMode> items) {
        // The order of these calls is the order on screen. Ids are not sorted, so moving a line
        // here moves its row.
        items.add(createItem("网络游戏", "2002", R.drawable.wangluoyouxi, "18"));
        items.add(createItem("休闲益智", "2001", R.drawable.xiuxianyizhi, "18"));
        items.add(createItem("射击飞行", "2006", R.drawable.shejifeixing, "18"));
        items.add(createItem("棋牌桌游", "2004", R.drawable.qipaizhuoyou, "18"));
        items.add(createItem("动作冒险", "2003", R.drawable.dongzuomaoxian, "18"));
        items.add(createItem("体育竞速", "2008", R.drawable.tiyujingsu, "18"));
        items.add(createItem("策略塔防", "2005", R.drawable.celuetafang, "18"));
        items.add(createItem("模拟经营", "2009", R.drawable.monijingying, "18"));
        items.add(createItem("角色扮演", "2007", R.drawable.juesebanyan, "18"));
        items.add(createItem("辅助工具", "2010", R.drawable.fuzhugongju, "18"));
    }

    /**
     * Reorders the arguments for the ClassifyItemMode constructor, which takes the context third.
     */
    private ClassifyItemMode createItem(String title, String id, int icon, String parentId) {
        return new ClassifyItemMode(title, id, context, icon, parentId);
    }

    private void addSoftItems(List<ClassifyItemMode> items) {
        // Every software row uses parent id "17", and every game row uses "18".
        items.add(createItem("聊天社交", "1002", R.drawable.liaotianshejiao,"17"));
        items.add(createItem("影音视听", "1003", R.drawable.yingyinshiting,"17"));
        items.add(createItem("系统安全", "1001", R.drawable.xitonganquan,"17"));
        items.add(createItem("购物优惠", "1007", R.drawable.gouwuyouhui,"17"));
        items.add(createItem("金融理财", "1012", R.drawable.jinronglicai,"17"));
        items.add(createItem("拍照摄像", "1008", R.drawable.paizhaoshexiang,"17"));
        items.add(createItem("生活服务", "1005", R.drawable.shenghuoxiuxian,"17"));
        items.add(createItem("实用工具", "1016", R.drawable.shiyonggongju,"17"));
        items.add(createItem("交通导航", "1006", R.drawable.dituchuxing,"17"));
        items.add(createItem("旅游酒店", "1015", R.drawable.lvyoujiudian,"17"));
        items.add(createItem("新闻阅读", "1004", R.drawable.xinwenyuedu,"17"));
        items.add(createItem("主题壁纸", "1011", R.drawable.zhutibizhi,"17"));
        items.add(createItem("教育学习", "1010", R.drawable.jiaoyuxuexi,"17"));
        items.add(createItem("儿童亲子", "1014", R.drawable.ertongqinzi,"17"));
        items.add(createItem("办公商务", "1013", R.drawable.bangongshangwu,"17"));
        items.add(createItem("健康医疗", "1009", R.drawable.jiankangyiliao,"17"));
    }
}
