/*
 * Callback pair a loader invokes when a data request starts and finishes.
 */
package com.brivavan.xinyutuan.util;

public interface OnLoadingListener {

	/**
	 * 开始请求数据
	 */
	public void onStartLoad();

	/**
	 * 成功加载数据
	 */
	public void onFinishLoad();
}
