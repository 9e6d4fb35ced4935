package com.fenbenex.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共享的后台线程池
 */
public class GBExecutionPool {

	private static final int POOL_SIZE = 4;

	private static ExecutorService mExecutor;

	public static synchronized Executor getExecutor() {
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(POOL_SIZE);
		}
		return mExecutor;
	}
}
