/*
 * Maps bearer object type codes, optionally together with an action type, to target type codes,
 * returning -1 when no mapping exists; for example (0, 6) gives 9 but (0, 5) gives -1.
 */
package com.fenbenex.utils;

public class BearToTargetType {
	// 将承载对象类型（及动作类型）转换为目标类型，无对应时返回-1
	public static int exchangeType(int bearType, int action_type) {
		switch (bearType) {
		case 0:
			if(action_type == 6){
				return 9;
			}
			break;
		case 2:
			return 1;
		case 3:
			return 2;
		case 7:
			return 8;
		case 10:
			if(action_type == 10){
				return 10;
			}
			break;
		}
		return -1;
	}

	/**
	 * Uses the same table without the action-dependent cases, so 0 and 10 map to -1 here.
	 */
	public static int exchangeType(int bearType) {
		switch (bearType) {
		case 2:
			return 1;
		case 3:
			return 2;
		case 7:
			return 8;
		}
		return -1;
	}
}
