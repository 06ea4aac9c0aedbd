/*
 * Shows a TagAppListFragment listing the apps for the tag name passed in the intent, with that
 * name as the title.
 */
package com.evralio.market.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.base.fragment.FragmentSwitcher;
import com.yyp.market.R;

/*同tag的app列表*/
public class TagListActivity extends AnimatedBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Finishes before setContentView when there is no intent or the "name" extra is null or
        // empty, so no fragment is created.
        if (intent == null){
            finish();
            return;
        }
        String name = intent.getStringExtra("name");
        if (TextUtils.isEmpty(name)){
            finish();
            return;
        }
        setContentView(R.layout.activity_tag_list);
        setLeftTitle(name);
        // The same name serves as the title and as the fragment's argument.
        TagAppListFragment fragment = TagAppListFragment.newInstance(name);
        FragmentSwitcher switcher = new FragmentSwitcher(getSupportFragmentManager(),R.id.content);
        switcher.begin();
        switcher.replace(R.id.content,fragment);
        switcher.commit();
        fragment.loadData();

    }
}
