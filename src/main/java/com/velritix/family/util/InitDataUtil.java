/*
 * Builds fixed lookup data from generated resource IDs: one method maps small integer keys to
 * ordered lists of string-resource IDs, and the other returns an ordered list of drawable IDs.
 * Both build fresh mutable collections on every call, so a caller may change what it receives
 * without affecting later callers.
 */
package com.velritix.family.util;

import com.velritix.family.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InitDataUtil {

	/**
	 * Returns a new HashMap whose keys 1 to 8 each hold a LinkedList of string IDs in insertion
	 * order; for example, key 1 yields three entries and key 5 yields one. Keys are put out of
	 * numeric order, which does not matter for a HashMap. A key outside 1–8 gives null from get,
	 * so callers must check for it.
	 */
	public static Map<Integer, LinkedList<Integer>> initHomeSkillTips() {
		Map<Integer, LinkedList<Integer>> tips = new HashMap<Integer, LinkedList<Integer>>();
		LinkedList<Integer> list1 = new LinkedList<Integer>();
		list1.add(R.string.skill_weather_1);
		list1.add(R.string.skill_weather_2);
		list1.add(R.string.skill_weather_3);
		tips.put(1, list1);

		LinkedList<Integer> list3 = new LinkedList<Integer>();
		list3.add(R.string.skill_air_1);
		list3.add(R.string.skill_air_2);
		list3.add(R.string.skill_air_3);
		tips.put(3, list3);

		LinkedList<Integer> list4 = new LinkedList<Integer>();
		list4.add(R.string.skill_fm_1);
		list4.add(R.string.skill_fm_2);
		tips.put(4, list4);

		LinkedList<Integer> list42 = new LinkedList<Integer>();
		list42.add(R.string.skill_constellation_1);
		list42.add(R.string.skill_constellation_2);
		tips.put(6, list42);

		LinkedList<Integer> list5 = new LinkedList<Integer>();
		list5.add(R.string.skill_remind_1);
		tips.put(5, list5);

		LinkedList<Integer> list6 = new LinkedList<Integer>();
		list6.add(R.string.skill_time_1);
		tips.put(2, list6);

		LinkedList<Integer> list7 = new LinkedList<Integer>();
		list7.add(R.string.skill_chat_1);
		list7.add(R.string.skill_chat_2);
		list7.add(R.string.skill_chat_3);
		tips.put(7, list7);

		LinkedList<Integer> list9 = new LinkedList<Integer>();
		list9.add(R.string.skill_expression_1);
		tips.put(8, list9);

		LinkedList<Integer> list10 = new LinkedList<Integer>();
		list10.add(R.string.skill_sos_1);
		return tips;
	}

	/**
	 * Returns 25 drawable IDs, with index 0 holding illustrate1 through index 24 holding
	 * illustrate25, so a list position is always one less than the number in the resource name.
	 */
	public static List<Integer> initContents() {
		List<Integer> datas = new ArrayList<Integer>();
		datas.add(R.drawable.illustrate1);
		datas.add(R.drawable.illustrate2);
		datas.add(R.drawable.illustrate3);
		datas.add(R.drawable.illustrate4);
		datas.add(R.drawable.illustrate5);
		datas.add(R.drawable.illustrate6);
		datas.add(R.drawable.illustrate7);
		datas.add(R.drawable.illustrate8);
		datas.add(R.drawable.illustrate9);
		datas.add(R.drawable.illustrate10);
		datas.add(R.drawable.illustrate11);
		datas.add(R.drawable.illustrate12);
		datas.add(R.drawable.illustrate13);
		datas.add(R.drawable.illustrate14);
		datas.add(R.drawable.illustrate15);
		datas.add(R.drawable.illustrate16);
		datas.add(R.drawable.illustrate17);
		datas.add(R.drawable.illustrate18);
		datas.add(R.drawable.illustrate19);
		datas.add(R.drawable.illustrate20);
		datas.add(R.drawable.illustrate21);
		datas.add(R.drawable.illustrate22);
		datas.add(R.drawable.illustrate23);
		datas.add(R.drawable.illustrate24);
		datas.add(R.drawable.illustrate25);
		return datas;
	}

}
