/*
 * First-run guide made of four full-screen pages in a pager. Each page change shows only that
 * page's fragment, switches the dot indicator image and sets the root background to the page's
 * color. The adapter hands back the fragments built in setupPager, so the pager and
 * showGuideFragment act on the same instances.
 */
package com.velritix.family.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velritix.family.R;
import com.velritix.family.fragment.GuideFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SplashGuideActivity extends FragmentActivity {
	
	private ViewPager viewPager;
	private ImageView guideDot;
	private View rootContainer;
	
	private List<Fragment> guideFragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.act_splash_guide);
			initViews();
			setupPager();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}		
	}
		
	private void initViews(){
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		guideDot = (ImageView) findViewById(R.id.guide_dot);
		rootContainer = findViewById(R.id.root_container);
	}
	
	private void setupPager(){
		guideFragments = new ArrayList<Fragment>();
		// Builds four pages, each told its index through EXTRA_FRAGMENT_ITEM.
		for(int i=0;i<4;i++){
			GuideFragment fragment = new GuideFragment();
			// showGuideFragment creates pages the pager has not added yet, so each needs its page now.
			Bundle bundle = new Bundle();
			bundle.putInt("EXTRA_FRAGMENT_ITEM", i);
			fragment.setArguments(bundle);
			guideFragments.add(fragment);
		}
		
		// Called before the adapter is set, so page 0 is the only visible fragment from the start.
		showGuideFragment(0);
		
		GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		
		viewPager.setOffscreenPageLimit(1);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				showGuideFragment(arg0);
				updateGuideDot(arg0);
				// Pages 0 to 3 each have their own color; any other index leaves the background
				// unchanged.
				int backColor = 0;
				if(arg0 == 0){
					backColor = getResources().getColor(R.color.guide_blue);
				}else if(arg0 == 1){
					backColor = getResources().getColor(R.color.guide_purple);
				}else if(arg0 == 2){
					backColor = getResources().getColor(R.color.guide_green);
				}else if(arg0 == 3){
					backColor = getResources().getColor(R.color.guide_orange);
				}
				if(backColor != 0){
					rootContainer.setBackgroundColor(backColor);
				}
			}
			
		});
	}
	
	private void showGuideFragment(int currentIndex) {
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < guideFragments.size(); i++) {
			if (i != currentIndex) {
				trans.hide(guideFragments.get(i));
			} else {
				trans.show(guideFragments.get(i));
			}
		}
		trans.show(guideFragments.get(currentIndex));
		trans.commitAllowingStateLoss();
	}
	
	private void updateGuideDot(int index){
		// Negative indexes and indexes above 3 leave the current dot image as it is.
		if(index<0){
			return;
		}
		int res = 0;
		if(index == 0){
			res = R.drawable.guide_page_1_dot;
		}else if(index == 1){
			res = R.drawable.guide_page_2_dot;
		}else if(index == 2){
			res = R.drawable.guide_page_3_dot;
		}else if(index == 3){
			res = R.drawable.guide_page_4_dot;
		}
		if(res != 0){
			guideDot.setImageResource(res);
		}
	}
	
    class GuidePagerAdapter extends FragmentPagerAdapter{
         
        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
 
        @Override
        public int getCount() {
            return guideFragments.size();
        }

		/**
		 * Returns the prebuilt fragment for the position after setting its arguments to that
		 * position, so the pager never creates new instances.
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putInt("EXTRA_FRAGMENT_ITEM", position);
			guideFragments.get(position).setArguments(bundle);
			return guideFragments.get(position);
		}

		
    }
}
