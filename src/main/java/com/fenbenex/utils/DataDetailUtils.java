/*
 * Converts a DataInteraction feed record into a CommonData object, deriving the action type,
 * bearer object type and bearer contents from its data type. For example, data type 11 becomes
 * action 5 and bearer type 2, with a BearObj carrying collection info, items and the first new
 * item. An unrecognised type gives action 6, bearer type 0 and an empty BearObj, which
 * BearToTargetType.exchangeType(0, 6) maps to target 9.
 */
package com.fenbenex.utils;

import com.fenbenex.bean.ActionItem;
import com.fenbenex.bean.DataInteraction;
import com.fenbenex.bean.Essay;
import com.fenbenex.bean.myinfo.BearObj;
import com.fenbenex.bean.myinfo.CommonData;

public class DataDetailUtils {
	public static CommonData changeToCommonData(DataInteraction dataInteraction){
		CommonData cData = new CommonData();
		// A null input yields an empty CommonData rather than null.
		if(dataInteraction!= null){
			
			cData.setAction_id(dataInteraction.getId());
			cData.setAction_member(dataInteraction.getUser_info());
			cData.setAction_type(changeToCommonActionType(dataInteraction.getData_type()));
			cData.setBearobj_type(changeToCommonBearObjType(dataInteraction.getData_type()));
			cData.setAction_content(dataInteraction.getContents());
			// Concatenation turns the add time into its decimal string form.
			cData.setAction_time(dataInteraction.getTime_add()+"");
			if(dataInteraction.getLocation()!=null && !dataInteraction.getLocation().equals("")){
				cData.setLocation(dataInteraction.getLocation());
			} else{
				cData.setLocation("");
			}
			cData.setDevice_type(dataInteraction.getDevice_type());
			cData.setBearobj(changeToCommonBearObj(dataInteraction, dataInteraction.getData_type()));
		}
		return cData;
		
	}
	// 将互动数据类型转换为通用动作类型
	private static int changeToCommonActionType(int dataType) {
		switch(dataType){
		case 1:
			return 1;
		case 2:
			return 7;
		case 11:
		case 12:
			return 5;
		case 13:
			return 6;
		case 100:
			return 10;
		}
		
		return 6;
	}
	private static BearObj changeToCommonBearObj(DataInteraction dataInteraction, int dataType) {

		BearObj bearObj = new BearObj();
		// Each listed type copies comments and like users; all but 13 also dereference
		// getData_obj(), which must then be non-null.
		switch(dataType){
		case 13:
			bearObj.setReviews(dataInteraction.getComment_list());
			bearObj.setLike_users(dataInteraction.getLike_users());
			break;
		case 11:
			bearObj.setCollection_info(dataInteraction.getData_obj().getCollection_info());
			bearObj.setReviews(dataInteraction.getComment_list());
			bearObj.setLike_users(dataInteraction.getLike_users());
			bearObj.setItems(dataInteraction.getItem_list());
			// Only the first element of the new-item list is kept; a null or empty list leaves it
			// unset.
			if(dataInteraction.getNew_item()!= null && dataInteraction.getNew_item().size()>0){
				bearObj.setNew_item(dataInteraction.getNew_item().get(0));
			}
			break;
		case 12:
			bearObj.setReviews(dataInteraction.getComment_list());
			bearObj.setLike_users(dataInteraction.getLike_users());
			Essay essay = dataInteraction.getData_obj().getEssay_info();
			bearObj.setId(essay.getId());
			bearObj.setContent(essay.getContent());
			bearObj.setImages(essay.getImages());
			// A creation date that is not a valid long string is ignored, leaving the field at its
			// default.
			try{
				bearObj.setCreation_date(Long.parseLong(essay.getCreation_date()));
			} catch(Exception e){
			}
			bearObj.setLocation(essay.getLocation());
			bearObj.setReview_num(essay.getReview_num());
			bearObj.setLike_num(essay.getLike_num());
			bearObj.setUser_info(essay.getUser_info());
			break;
		case 1:
			bearObj.setItem(dataInteraction.getData_obj().getPhoto_info());
			bearObj.setReviews(dataInteraction.getComment_list());
			bearObj.setLike_users(dataInteraction.getLike_users());
			break;
		case 2:
			bearObj.setIteminfo(dataInteraction.getData_obj().getSubject_info());
			bearObj.setReviews(dataInteraction.getComment_list());
			bearObj.setLike_users(dataInteraction.getLike_users());
			break;
		case 100 :
			bearObj.setFuncinfo(dataInteraction.getData_obj().getEvent_info());
			bearObj.setReviews(dataInteraction.getComment_list());
			bearObj.setLike_users(dataInteraction.getLike_users());
			bearObj.setJoin_users(dataInteraction.getJoin_users());
			break;
		}
		return bearObj;
	}

	// 将互动数据类型转换为承载对象类型
	private static int changeToCommonBearObjType(int dataType) {
		switch(dataType){
		case 13:
			return 1;
		case 11:
			return 2;
		case 12:
			return 3;
		case 1:
			return 5;
		case 2:
			return 7;
		case 100 :
			return 10;
		}
		return 0;
	}

}
