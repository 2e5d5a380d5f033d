/*
 * Records and checks one-time guide screens as GuideDB rows. saveGuideToDB writes a row with the
 * given name and flag 1 through GuideDBUtils, and each is* method looks up the row whose id is one
 * of the name constants. A check is true only when that row exists and its flag is 1; a missing
 * row or any exception yields false, so a guide counts as not yet seen until it is saved.
 */
package com.velritix.family.util;

import com.velritix.family.model.data.GuideDB;

public class DBUtil {

	/**
	 * These names serve both as the values passed to saveGuideToDB and as the ids the checks look
	 * up, so a save and its check must use the same constant.
	 */
	public static final String HOME_GUIDE_FLAG = "HOME_GUIDE_FLAG";
	public static final String DIY_CARD_GUIDE_FLAG = "DIY_CARD_GUIDE_FLAG";
	public static final String DIY_ADD_GUIDE_FLAG = "DIY_ADD_GUIDE_FLAG";
	public static final String VIDEO_GUIDE_FLAG = "VIDEO_GUIDE_FLAG";
	public static final String SKILL_GUIDE_FLAG = "SKILL_GUIDE_FLAG";
	public static final String FALG_GUIDE_FINISH = "FALG_GUIDE_FINISH";
	public static final String FALG_HOME_OHER_ANIM = "FALG_HOME_OHER_ANIM";
	
	/**
	 * Exceptions are printed and swallowed, so a failed save leaves the matching check returning
	 * false.
	 */
	public static void saveGuideToDB(String guideName){
		try {
			GuideDB guide = new GuideDB();
			guide.setGuideName(guideName);
			guide.setGuideFlag(1);
			GuideDBUtils.getInstance().save(guide);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isHomeGuide(){
		try {
			GuideDB guide = GuideDBUtils.getInstance().findById(GuideDB.class, HOME_GUIDE_FLAG);
			if(guide != null){
				// Only a flag of exactly 1 counts; any other stored value reads as false.
				return guide.getGuideFlag() == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isDiyCardGuide(){
		try {
			GuideDB guide = GuideDBUtils.getInstance().findById(GuideDB.class, DIY_CARD_GUIDE_FLAG);
			if(guide != null){
				return guide.getGuideFlag() == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isDiyAddGuide(){
		try {
			GuideDB guide = GuideDBUtils.getInstance().findById(GuideDB.class, DIY_ADD_GUIDE_FLAG);
			if(guide != null){
				return guide.getGuideFlag() == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isVideoGuide(){
		try {
			GuideDB guide = GuideDBUtils.getInstance().findById(GuideDB.class, VIDEO_GUIDE_FLAG);
			if(guide != null){
				return guide.getGuideFlag() == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isSplashGuideFinish(){
		try {
			GuideDB guide = GuideDBUtils.getInstance().findById(GuideDB.class, FALG_GUIDE_FINISH);
			if(guide != null){
				return guide.getGuideFlag() == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isHomeOtherAnim(){
		try {
			GuideDB guide = GuideDBUtils.getInstance().findById(GuideDB.class, FALG_HOME_OHER_ANIM);
			if(guide != null){
				return guide.getGuideFlag() == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
