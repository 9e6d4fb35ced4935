package com.fenbenex.utils;

/*
 * 用于重试失败的线程任务
 */
public interface RetryThread {
	
	/* 
	 * 重试任务
	 */
	public void retryThread();
	
}
