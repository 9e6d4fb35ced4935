package com.fenbenex.bean;

/**
 * 分组列表里的一项：type为0的是分组标题，其余的是行
 */
public interface GroupedItem {

	String getName();

	int getType();
}
