/*
 * Holds one category row (title, id, icon resource and child tag strings) and binds it to a
 * ClassifyViewHolder that has six tag slots. fillView gives the "all" area and all six tags one
 * shared click listener. It fills each slot from children and colors each tag by whether the tag
 * appears in the highlight list that classType selects. A click sends an "assort_tag" statistic
 * event and opens ClassifyListActivity with the category id, name, type and every tag; a tag click
 * also passes the tag text and its index. The Context given to the constructor resolves colors and
 * starts activities.
 */
package com.evralio.market.mode;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evralio.market.applist.assort.ClassifyListActivity;
import com.evralio.market.applist.assort.ClassifyViewHolder;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassifyItemMode{
	
	/**
	 * Tag names in display order, created empty by the constructor; only the first six are shown,
	 * but the whole list is sent as the "tags" extra on a click.
	 */
	public ArrayList<String> children ;
	public String title;
	public String id;
	private Context mContext;
	private int leftDrawableId;
	// 软件分类中高亮显示的标签
	private List<String> softColorList = new ArrayList<String>(Arrays.asList(new String []{"浏览器","聊天","社交",
			"视频","音乐","新闻资讯","地图导航","酒店","商城","团购","照片美化","减肥",
			"学习","驾照","股票投资","支付","讲故事"})); 
	// 游戏分类中高亮显示的标签
	private List<String> gameColorList = new ArrayList<String>(Arrays.asList(new String []{"消除","休闲","策略网游",
			"动作","跑酷","斗地主","塔防","飞机","射击","魔幻","赛车","经营"})); 
	private String classType;

	public ClassifyItemMode(String title, String id, Context mContext, int leftDrawableId, String classType) {
		this.title = title;
		this.id = id;
		this.mContext = mContext;
		this.leftDrawableId = leftDrawableId;
		this.classType = classType;
		children = new ArrayList<String>();
	}
	
	/**
	 * Does nothing when viewHolder is null. With four children, slots 5 and 6 get "" and the gray
	 * color, since neither highlight list contains "".
	 */
	public void fillView(ClassifyViewHolder viewHolder,Context context) {
		if(viewHolder!=null)
		{
		    viewHolder.classifyAll.setOnClickListener(cLickLis);
		    viewHolder.tagText1.setOnClickListener(cLickLis);
			viewHolder.tagText2.setOnClickListener(cLickLis);
			viewHolder.tagText3.setOnClickListener(cLickLis);
			viewHolder.tagText4.setOnClickListener(cLickLis);
			viewHolder.tagText5.setOnClickListener(cLickLis);
			viewHolder.tagText6.setOnClickListener(cLickLis);
			viewHolder.title.setText(title);
			viewHolder.icon.setImageResource(leftDrawableId);
			viewHolder.tagText1.setText(getChildString(0));
			viewHolder.tagText2.setText(getChildString(1));
			viewHolder.tagText3.setText(getChildString(2));
			viewHolder.tagText4.setText(getChildString(3));
			viewHolder.tagText5.setText(getChildString(4));
			viewHolder.tagText6.setText(getChildString(5));
			viewHolder.tagText1.setTextColor(getChildStringColor(0));
			viewHolder.tagText2.setTextColor(getChildStringColor(1));
			viewHolder.tagText3.setTextColor(getChildStringColor(2));
			viewHolder.tagText4.setTextColor(getChildStringColor(3));
			viewHolder.tagText5.setTextColor(getChildStringColor(4));
			viewHolder.tagText6.setTextColor(getChildStringColor(5));
		}
	}
	
	
	/**
	 * Returns "" instead of throwing past the end; with three children, positions 3 to 5 all give
	 * "".
	 */
	private String getChildString(int position){
		if(position < children.size())
			return children.get(position);
		else
			return "";
	}
	
	/**
	 * classType "17" picks softColorList and "18" picks gameColorList; any other value leaves
	 * colorList null and every tag gray. Example: child "聊天" is highlighted under "17" but gray
	 * under "18", because the game list lacks it.
	 */
	private int getChildStringColor(int position){
		List<String> colorList = null;
		int resColor;
		if("17".equals(classType)){
			colorList = softColorList;
		}else if("18".equals(classType)){
			colorList = gameColorList;
		}
		if(colorList != null && colorList.contains(getChildString(position))){
			resColor = mContext.getResources().getColor(R.color.important_fenlei);
		}else{
			resColor = mContext.getResources().getColor(R.color.gray20);
		}
		
          return resColor;
	}
	
	  /**
	   * One listener shared by all seven views; it dispatches on the clicked view's id.
	   */
	  private View.OnClickListener cLickLis = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	        	// These stay -1 and null for the classifyall branch and for unmatched ids, so the
	        	// tag launch below is skipped in those cases.
	        	int currentIndex = -1;
	        	String categoryTag = null;
	            switch (v.getId()) {
	                // The "all" click launches without the categorytag and currentindex extras.
	                case R.id.classifyall:
	                	PushEvent event = PushEvent.buildEvent("assort_tag", "_id_", id);
	    				StatisticReporter.sendPushEvent(event);
	    				Intent intent = new Intent(mContext,ClassifyListActivity.class);
	    				intent.putExtra("categoryid", id);
	    				intent.putExtra("categoryname", title);
	    				intent.putExtra("classtype", classType);
	    				intent.putExtra("tags", children.toArray(new String[children.size()]));
	    				mContext.startActivity(intent);
	                    break;
	                // Tag cases only record the slot and its text; the launch happens after the
	                // switch.
	                case R.id.text1:
	                	currentIndex = 0;
	                	categoryTag = getChildString(0);
	                    break;
	                case R.id.text2:
	                	currentIndex = 1;
	                	categoryTag = getChildString(1);
	                    break;
	                case R.id.text3:
	                	currentIndex = 2;
	                	categoryTag = getChildString(2);
	                    break;
	                case R.id.text4:
	                	currentIndex = 3;
	                	categoryTag = getChildString(3);
	                    break;
	                case R.id.text5:
	                	currentIndex = 4;
	                	categoryTag = getChildString(4);
	                    break;
	                case R.id.text6:
	                	currentIndex = 5;
	                	categoryTag = getChildString(5);
	                    break;
	            }
	            
	            // A blank slot yields "" and is ignored, so clicking an empty tag does nothing;
	            // this check also keeps the classifyall branch from launching a second activity.
	            if (!TextUtils.isEmpty(categoryTag)) {
	            	PushEvent event = PushEvent.buildEvent("assort_tag", "_id_", id);
					StatisticReporter.sendPushEvent(event);
					Intent intentTag = new Intent(mContext,ClassifyListActivity.class);
					intentTag.putExtra("categoryid", id);
					intentTag.putExtra("categoryname", title);
					intentTag.putExtra("classtype", classType);
					intentTag.putExtra("categorytag", categoryTag);
					intentTag.putExtra("tags", children.toArray(new String[children.size()]));
					// currentindex is the 0-based slot, which equals the tag's position in the
					// "tags" array.
					intentTag.putExtra("currentindex", currentIndex);
					mContext.startActivity(intentTag);
	            }
	        }
	        
	    };
}
