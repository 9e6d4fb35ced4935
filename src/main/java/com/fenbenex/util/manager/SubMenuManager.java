/*
 * Supplies date strings from a CalendarManager and a pool of tip texts. The pool starts with five
 * built-in quotes, which setmTips can replace with the content of a Duanzi list. getRandomTip
 * draws from the pool and never returns the same text twice in a row, remembering the last one in
 * mLastTip.
 */
package com.fenbenex.util.manager;

import com.fenbenex.bean.Duanzi;

import java.util.ArrayList;
import java.util.HashSet;

public class SubMenuManager {
	
	private CalendarManager mCalendarManager;
	private ArrayList<String> mTips;
	private String mLastTip;
	 
	public SubMenuManager(){
		mLastTip = "";
		mCalendarManager = new CalendarManager();
		mTips = new ArrayList<String>();
		mTips.add("每天适量葡萄酒，让你益寿延年， 青春永驻。-- 菲利普.诺里博士");
		mTips.add("杯中美酒一饮而尽，千姿百态 随之而来。-- 席勒");
		mTips.add("花间一壶酒，独酌无相亲。举杯邀明月， 对影成三人。-- 李白");
		mTips.add("明月几时有，把酒问青天。 -- 苏轼");
		mTips.add("借问酒家何处有？牧童遥指杏花村。 -- 杜牧");
	}
	 
	public String getYear(){
		 return mCalendarManager.getYear();
	}
	 
	public String getMonth(){
		 return mCalendarManager.getMonth();
	}
	 
	public String getDayOfMonth(){
		 return mCalendarManager.getDayOfMonth();
	 }
	 
	/**
	 * Returns the live list, so any change the caller makes affects later draws.
	 */
	public ArrayList<String> getmTips() {
		 return mTips;
	}
	 
	/**
	 * Lists with fewer than two different entries are ignored and the current tips are kept. This gives
	 * getRandomTip something other than the last tip to pick.
	 */
	public void setmTips(ArrayList<Duanzi> Tips){
		 if(Tips!=null && Tips.size()>=2 && hasTwoDifferent(Tips)){
			 mTips.clear();
			 for(Duanzi tip:Tips){
				 mTips.add(tip.getContent());
			 }
		 }
	}
	 
	/**
	 * Counts distinct contents, so a list of three identical tips fails.
	 */
	private static boolean hasTwoDifferent(ArrayList<Duanzi> tips){
		 HashSet<String> contents = new HashSet<String>();
		 for(Duanzi tip:tips){
			 contents.add(tip.getContent());
		 }
		 return contents.size()>=2;
	}
	 
	public String getRandomTip(){
		String strTip = "";
		if(mTips != null && mTips.size() > 0){
			// Math.random() is below 1, so the index stays within 0 to size-1; with five tips,
			// 0.99 gives 4.
			int nRandId = (int) (Math.random() * (mTips.size()));
			strTip = mTips.get(nRandId);
			
			// Redraws by recursion until the tip differs from the previous one, which ends only
			// while the pool holds at least two different texts.
			if(strTip.equals(mLastTip)){
				return getRandomTip();
			}
		} 
			
		// An empty pool returns "" and records it as the last tip.
		mLastTip = strTip;
		return strTip;
	}
}
