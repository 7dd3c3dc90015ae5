/*
 * Wraps the Baidu location client as a single shared instance that receives fixes and passes each
 * one on to at most one listener. initServer must run first, because start, stop, relocation and
 * destroyServer all use the client it creates. After start, the client reports about every 1.5
 * seconds. Each report goes through onReceiveLocation, which caches it for getLastLocation and
 * then forwards it. The static helpers turn a fix into map display data and compare two
 * coordinates.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public enum LocationServer implements BDLocationListener {

	INSTANCE;// 单例

	private LocationClient locationClient;// 封装的定位客户端
	private LocationChangedListener locationChangedListener;
	private BDLocation lastLocation;

	/**
	 * 根据获取到的BDLocation返回一个配置好的MyLocationData.
	 * 
	 * @param location
	 *            定位的结果
	 * @return 已有地址的MyLocationData对象
	 */
	public static MyLocationData fromLocationData(BDLocation location) {
		// Returns null both for a missing fix and for a fix without an address, so callers must
		// handle null even when a location did arrive.
		if (location != null && location.hasAddr()) {
			return new MyLocationData.Builder()
			// 设置定位数据的精度信息，单位：米
			.accuracy(location.getRadius())
			// 此处设置开发者获取到的方向信息，顺时针0-360
			.direction(location.getDirection())
			// 设置定位数据的纬度
			.latitude(location.getLatitude())
			// 设置定位数据的经度
			.longitude(location.getLongitude()).build();
		}
		return null;
	}

	/**
	 * 判断相同经纬度
	 * 
	 * @param latLng
	 * @param currentLatlng
	 * @return
	 */
	public static boolean isSameLatLng(LatLng latLng, LatLng currentLatlng) {
		if (latLng == null || currentLatlng == null) {
			return false;
		}
		// Uses exact double equality, so two points that differ in the last digit count as
		// different.
		return latLng.latitude == currentLatlng.latitude
				&& latLng.longitude == currentLatlng.longitude;
	}

	/**
	 * 获取最新一次位置
	 * 
	 * @return
	 */
	public BDLocation getLastLocation() {
		return this.lastLocation;
	}

	/**
	 * 接收一个监听者
	 * 
	 * @param listener
	 */
	public void setLocationChangedListener(LocationChangedListener listener) {
		// Only one listener is held, so a new one replaces the previous one.
		this.locationChangedListener = listener;
	}

	/**
	 * 删除LocationChangedListener
	 */
	public void removeLocationChangedListener() {
		this.locationChangedListener = null;
	}

	// 初始化方法，将定位所必须的资源初始化
	public void initServer(Context context) {
		// Builds a new client on every call, so calling this twice leaves the first client still
		// registered with this listener.
		locationClient = new LocationClient(context);
		locationClient.setLocOption(getOption());
		locationClient.registerLocationListener(this);
	}

	/**
	 * 获取定位参数
	 * 
	 * @return
	 */
	protected LocationClientOption getOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Address data is requested so that fromLocationData, which needs hasAddr, can yield a
		// result.
		option.setIsNeedAddress(true);
		option.setAddrType("all");// 设置返回地址信息，默认只返回经纬度
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan span is in milliseconds: 1500 means a new fix roughly every 1.5 seconds while
		// started.
		option.setScanSpan(1500);// 1.5秒取一次

		return option;
	}

	// 释放资源
	public void destroyServer() {
		// Clears the listener before stopping so that no late fix reaches a screen that is going
		// away.
		locationChangedListener = null;
		locationClient.stop();
		locationClient.unRegisterLocationListener(this);
	}

	// 重新定位
	public void relocation() {
		// Stop comes before start because start does nothing while the client is already running;
		// this forces a fresh request.
		stop();
		start();
	}

	// 停止
	public void stop() {
		if (locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	// 开启服务
	public void start() {
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// Caches the fix before notifying, so a listener that calls getLastLocation already sees
		// this fix.
		lastLocation = bdLocation;
		if (locationChangedListener != null) {
			locationChangedListener.onLocationChanged(bdLocation);
		}
	}

	public interface LocationChangedListener {
		public void onLocationChanged(BDLocation bdLocation);
	}
}
