package com.fenbenex.support.lib.pulltorefresh;

/**
 * Contract between a loading header or footer and its parent pull layout. The parent decides
 * actual movement and only passes the pull ratio and state here.
 */
public interface ILoadingLayout {
	
	/**
	 * LOADING is deprecated; NO_MORE_DATA marks that nothing further can be loaded.
	 */
	public static enum State {

		/**
		 * 实际上还没被拖动就已经返回，比视觉上的？并且移动时才会知道方向，所以这个状态是维持不了多长时间
		 */
		NONE,
		/**
		 * 间接状态，表示的是上一次已经完成刷新或者加载了，当下一次进行刷新或加载的时候，重置带进去初始化状态
		 */
		RESET,
		/**
		 * 只有在移动的时候才用到这个状态，代表的是当手指滑动的时候，下拉或者下滑的一个状态，意味着如果松开手指则不会进行刷新或加载更多
		 */
		PULL_TO_REFRESH,
		/**
		 * 同上，是手指在正在拉动，松开手指则会刷新或加载更多
		 */
		RELEASE_TO_REFRESH,
		/**
		 * 这个状态代表的是刷新中
		 */
		REFRESHING,
		/**
		 * 这个状态代表的是加载中
		 */
		@Deprecated
		LOADING,

		/**
		 * 没有更多数据了
		 */
		NO_MORE_DATA
	}
	
	/**
	 * 拉动过程中通知加载布局当前的拉动比例，实际的移动位置由父布局决定
	 * @param scaleOfLayout
	 */
	public void onPull(float scaleOfLayout);
	
	/**
	 * 拉动过程中PullToRefreshBase父布局需要知道子布局的最大移动距离是多少，从而做出自己的反应
	 * @return
	 */
	public int getContentSize();

	/**
	 * 设置状态
	 *
	 * @param state
	 */
	public void setState(State state);

	/**
	 * 获取状态
	 * @return
	 */
	public State getState();

}
