/*
 * Holds the views of one classification row: an icon, a title, a container and six tag text views,
 * each found once by id in the inflated row layout. ClassifyItemMode.fillView writes into these
 * fields when ClassifyChildFragment's adapter binds a row.
 */
package com.evralio.market.applist.assort;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yyp.market.R;

public class ClassifyViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public RelativeLayout classifyAll;
    public TextView tagText1;
    public TextView tagText2;
    public TextView tagText3;
    public TextView tagText4;
    public TextView tagText5;
    public TextView tagText6;

    public ClassifyViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.titleimage);
        title = (TextView) itemView.findViewById(R.id.classtitle);
        classifyAll = (RelativeLayout) itemView.findViewById(R.id.classifyall);
        // There are always six tag slots; how many of them show tags is decided by fillView.
        tagText1 = (TextView) itemView.findViewById(R.id.text1);
        tagText2 = (TextView) itemView.findViewById(R.id.text2);
        tagText3 = (TextView) itemView.findViewById(R.id.text3);
        tagText4 = (TextView) itemView.findViewById(R.id.text4);
        tagText5 = (TextView) itemView.findViewById(R.id.text5);
        tagText6 = (TextView) itemView.findViewById(R.id.text6);
    }
}
