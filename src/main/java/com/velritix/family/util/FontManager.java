/*
 * Applies one bundled font across a view tree by walking it recursively and setting the shared
 * Typeface on every text widget it reaches.
 */
package com.velritix.family.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velritix.family.GlobalApplication;

public class FontManager {
	public final static String FONT = "fonts/fzltxhm.ttf";
	/**
	 * Loaded once during class initialization from the application's assets.
	 * GlobalApplication.mApp must therefore be set before FontManager is first used, and a missing
	 * asset makes the class fail to load.
	 */
	public static final Typeface TYPE_FACE = Typeface.createFromAsset(GlobalApplication.mApp.getAssets(), FONT);

	public static void changeFonts(Activity activity) {
	}

	public static void changeFonts(View root) {
		try {
			// Containers recurse into each child. The TextView branch already matches its
			// subclasses, such as Button, EditText, CheckBox and RadioButton. Views that match no
			// branch keep their current font.
			if (root instanceof ViewGroup) {
				ViewGroup vp = (ViewGroup) root;
				for (int i = 0; i < vp.getChildCount(); i++) {
					View child = vp.getChildAt(i);
					changeFonts(child);
				}
			} else if (root instanceof TextView) {
				((TextView) root).setTypeface(TYPE_FACE);
			} else if (root instanceof Button) {
				((Button) root).setTypeface(TYPE_FACE);
			} else if (root instanceof EditText) {
				((EditText) root).setTypeface(TYPE_FACE);
			} else if (root instanceof CheckBox) {
				((CheckBox) root).setTypeface(TYPE_FACE);
			} else if (root instanceof RadioButton) {
				((RadioButton) root).setTypeface(TYPE_FACE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
