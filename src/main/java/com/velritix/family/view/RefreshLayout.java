/*
 * Pull-to-refresh layout that also loads more when the user drags upward at the end of its
 * ListView. On layout it takes the first child, if it is a ListView, and appends an inflated
 * footer to it. dispatchTouchEvent records the raw Y of the press and of the latest move. On
 * release it checks that the list shows its last row, no load is running, loading is enabled and
 * the drag passed both the touch slop and a sixth of AppConfig.WINDOW_HEIGHT. If so, it sets
 * loading and calls the OnLoadListener. The caller must call setLoading(false) when finished, or
 * no further load starts.
 */
package com.velritix.family.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;

/**
 * 功能描述: 自定义SwipeRefreshLayout,上拉加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private ListView listView;
    //加载背景
    private View loadingBg;
    private boolean loading=false;
    //加载使能
    private boolean canLoad=true;
    private OnLoadListener loadListener;
    private View footView;
    /**
     * Raw screen Y of the press. downY minus currentY is the upward drag distance.
     */
    private int downY;
    private int touchSlop;
    private View footContent;
    private int currentY;
    private boolean footerVisible;

    public RefreshLayout(Context context,AttributeSet attr) {
        super(context,attr);
        touchSlop= ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflated without a parent and attached to the list only once the list is found during
        // layout.
        footView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
        loadingBg=footView.findViewById(R.id.loading_bg);
        footContent=footView.findViewById(R.id.foot_content);
    }


    public RefreshLayout(Context context) {
        this(context,null);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // While refreshing, this layout declines nested scrolls from its child, so they do not
        // drive the refresh gesture.
        if(isRefreshing()){
            return false;
        }
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    //去除加载图片
    public void setTranslateFooter(){
        loadingBg.setBackgroundResource(0);
    }

    //隐藏底部内容并设置背景
    public void setTranslateFooter(int res){
        // setLoading(true) makes the hidden content visible again.
        footContent.setVisibility(View.INVISIBLE);
        loadingBg.setBackgroundResource(res);
    }

    public View getFootView(){
        return footView;
    }

    /**
     * 在这里获取ListView对象并设置滚动监听
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Retried on each layout until a ListView is found. After that the footer is not added
        // again.
        if (listView == null) {
            getListView();
        }
    }

    private void getListView() {
        int childs = getChildCount();
        if (childs > 0) {
            View childView = getChildAt(0);
            if (childView instanceof ListView) {
                listView = (ListView) childView;
                // 设置滚动监听器
                listView.setOnScrollListener(this);
                //添加底部加载视图
                listView.addFooterView(footView);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         switch (ev.getAction()){
             case MotionEvent.ACTION_DOWN:
                 downY= (int) ev.getRawY();
                 currentY= (int) ev.getRawY();
                 break;
             // The decision is made only on release; a qualifying drag that is still in progress
             // does nothing.
             case MotionEvent.ACTION_UP:
                 //如果是底部，就去调用回调
                 if(shouldLoadMore()){
                     triggerLoad();
                 }
                 break;
             case MotionEvent.ACTION_MOVE:
                 currentY = (int) ev.getRawY();
                 break;
         }
        return super.dispatchTouchEvent(ev);
    }

    private boolean shouldLoadMore(){
        return isAtListBottom() && !loading && isPullEnough() && isDragOverThreshold()&&canLoad;
    }

    /*
        ListView已经滑到底部了
     */
    private boolean isAtListBottom() {
        // The list counts as at its end only when the last index the adapter reports is visible.
        // Without a list or an adapter this is false.
        boolean bottom = listView != null && listView.getAdapter() != null &&
                listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1);
        return bottom;
    }

    //判断滑动的距离是否达到阈值
    private boolean isPullEnough() {
        // The drag must reach at least the slop upward. A downward drag gives a negative distance
        // and fails.
        return downY-currentY>=touchSlop;
            }

    //上拉距离要大于AppConfig.WINDOW_HEIGHT/6才会自动去加载更多
    private boolean isDragOverThreshold(){
            // Uses integer division. With a WINDOW_HEIGHT of 1920 the threshold is 320, so a press
            // at 1500 released at 1100 (400 up) loads, while one released at 1200 (300 up) does
            // not.
            return downY-currentY>AppConfig.WINDOW_HEIGHT/6;
    }

    //触发回调
    private void triggerLoad(){
        // Skipped while a refresh is running. loading is set before onLoad, so a release during
        // the load fails shouldLoadMore.
        if(!isRefreshing()&&loadListener!=null){
            setLoading(true);
            loadListener.onLoad();
        }
    }

    public void setLoading(boolean loading) {
        try{
            // Does nothing until layout has found the ListView, so calls made before then leave
            // loading unchanged.
            if(listView!=null){
                this.loading=loading;
                if(this.loading){
                    footView.setVisibility(View.VISIBLE);
                    footContent.setVisibility(View.VISIBLE);
                    footerVisible=true;
                }else{
                    // INVISIBLE keeps the footer's space in the list. Zeroing both Y values clears
                    // the recorded drag distance.
                    footView.setVisibility(View.INVISIBLE);
                    downY = 0;
                    currentY = 0;
                    footerVisible=false;
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setOnLoadListener(OnLoadListener listener){
        this.loadListener=listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 滚动时调用
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


    }


    public boolean isLoading() {
        return loading;
    }

    /**
     * With false, a release never triggers loading, whatever the drag.
     */
    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    public interface OnLoadListener{
        void onLoad();
    }


}
