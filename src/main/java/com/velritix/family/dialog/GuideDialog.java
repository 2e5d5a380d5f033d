package com.velritix.family.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritix.family.R;
import com.velritix.family.adapter.GuidePagerAdapter;
import com.velritix.family.model.data.Guide;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged guide for setting up the robot's network: one picture and tip per page, dots below, and a
 * button that turns the page or, on the last page, closes the dialog and calls the finish
 * listener.
 */
@SuppressLint("NewApi")
public class GuideDialog extends BaseDialog {

	private int initFlag;
	private FinishActivity finishListener;

	private List<Guide> guides;
	private ViewPager pager;
	private LinearLayout dotsLayout;
	private TextView guideButton;
	private View topView;
	private GuidePagerAdapter adapter;

	public GuideDialog(Context context, int initFlag) {
		super(context);
		this.initFlag = initFlag;
		setCanceledOnTouchOutside(false);
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_guide;
	}

	@Override
	public void initViews() {
		guides = new ArrayList<Guide>();
		guides.add(new Guide(R.string.tip_config_title, R.drawable.icon_dialog_power, R.string.guide_wake,
				true, initFlag, R.string.butn_next, null));
		guides.add(new Guide(R.string.tip_config_title, R.drawable.icon_dialog_wifi, R.string.tip_config_wifi,
				true, initFlag, R.string.butn_next, null));
		guides.add(new Guide(R.string.tip_config_title, R.drawable.icon_dialog_reset, R.string.try_restart_device,
				true, initFlag, R.string.butn_finish, null));

		topView = findViewById(R.id.dialog_bg_top);
		pager = (ViewPager) findViewById(R.id.pager);
		dotsLayout = (LinearLayout) findViewById(R.id.layout_dots);
		guideButton = (TextView) findViewById(R.id.btn_guide);

		adapter = new GuidePagerAdapter(getContext(), guides);
		// The top background follows the tallest picture area built so far.
		adapter.setmInitCompLis(new GuidePagerAdapter.PageAdapterInitComp() {
			@Override
			public void complate() {
				ViewGroup.LayoutParams params = topView.getLayoutParams();
				params.height = adapter.getDialogTopHeight();
				topView.setLayoutParams(params);
			}
		});
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updatePage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		guideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = pager.getCurrentItem();
				if (current < guides.size() - 1) {
					pager.setCurrentItem(current + 1, true);
				} else {
					dismiss();
					if (finishListener != null) {
						finishListener.onFinish();
					}
				}
			}
		});
		updatePage(0);
	}

	private void updatePage(int position) {
		Guide guide = guides.get(position);
		guideButton.setText(guide.getBtnResId());
		guideButton.setVisibility(guide.isShowBtn() ? View.VISIBLE : View.GONE);

		dotsLayout.removeAllViews();
		for (int i = 0; i < guides.size(); i++) {
			View dot = LayoutInflater.from(getContext()).inflate(R.layout.item_dot, null);
			((ImageView) dot.findViewById(R.id.dot)).setImageResource(
					i == position ? R.drawable.dot_selected : R.drawable.dot_unselected);
			dotsLayout.addView(dot);
		}
	}

	/**
	 * False makes the back key do nothing, so only the last page's button closes the dialog.
	 */
	public void setCanBack(boolean canBack) {
		setCancelable(canBack);
	}

	public void setFinishListener(FinishActivity finishListener) {
		this.finishListener = finishListener;
	}

	public interface FinishActivity {
		void onFinish();
	}
}
