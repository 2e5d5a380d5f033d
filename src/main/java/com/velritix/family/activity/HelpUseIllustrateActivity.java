/*
 * Usage guide screen. It fills a list with content resource ids from InitDataUtil, wrapped in
 * HelpUseIllustListAdapter, and the title back button finishes the screen. The ids are loaded
 * lazily and kept in a field, so later adapter setups reuse the same list. Any setup failure is
 * reported to analytics instead of crashing the screen.
 */
package com.velritix.family.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.adapter.HelpUseIllustListAdapter;
import com.velritix.family.util.InitDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 使用说明
 */
public class HelpUseIllustrateActivity extends BaseActivity{
    /** 列表控件 */
    private ListView listView;
    /** 列表内容资源id */
    private List<Integer> contentIds;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_help_user_illustrate);
            initViews();
            initTitleBar();
            
        } catch (Exception e) {
        	MobclickAgent.reportError(getApplicationContext(), e);
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, not only the first time the screen is shown.
        MobclickAgent.onEvent(this,"help_guide_enter");
    }
    
    private void initViews(){
        listView = (ListView) findViewById(R.id.list);
        // listView must already be assigned, because initAdapter sets the adapter on it.
        initAdapter();
    }
    
    private void initTitleBar(){
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(R.string.title_help_useilltrate);
        title.setVisibility(View.VISIBLE);
        
        ImageView imgBack = (ImageView)findViewById(R.id.butn_left);
        imgBack.setImageResource(R.drawable.sel_butn_back);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // INVISIBLE hides the title background but keeps its space in the layout.
        findViewById(R.id.title_bg).setVisibility(View.INVISIBLE);
        
    }
    
    private void initAdapter() {
        HelpUseIllustListAdapter adapter = new HelpUseIllustListAdapter(
                loadContentIds(), this);
        listView.setAdapter(adapter);
    }
    
    /**
     * 获取资源id
     */
    private List<Integer> loadContentIds() {
        // Only the first call asks InitDataUtil; later calls return the cached list.
        if (contentIds == null) {
            contentIds = InitDataUtil.initContents();
        }
        return contentIds;
    }
}
