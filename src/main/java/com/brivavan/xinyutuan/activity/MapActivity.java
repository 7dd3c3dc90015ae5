/*
 * Shows a map of nearby merchants. The device location centers the map, and each change of the map
 * center requests up to 100 products around it. Those products are grouped by matching location
 * into one marker per merchant, with an icon for its category. Tapping a marker pans to it and
 * opens a popup list of that merchant's products; tapping a product stores it in CacheManager and
 * opens ProductActivity. nearbyPartners is shared by loading, marker drawing and popups, because
 * each marker's extra Bundle holds its index into that list.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.adapter.SimpleProductAdapter;
import com.brivavan.xinyutuan.bean.PartnerLocation;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.bean.ProductListWrapper;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.LocationServer;
import com.brivavan.xinyutuan.util.UIKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapActivity extends BaseActivity implements
		LocationServer.LocationChangedListener, HttpAsyncTask.OnExecuteListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Bundle key under which each marker stores its position in nearbyPartners.
	 */
	private static final String KEY_DATA_INDEX = "KEY_DATA_INDEX";

	private MapView mapView;

	private BaiduMap baiduMap;

	private View popupView;

	/**
	 * Merchants from the last non-empty response, one per distinct location; cleared and rebuilt
	 * each time such a response arrives.
	 */
	private List<PartnerLocation> nearbyPartners;

	/**
	 * Maps a category id to its marker bitmap; it uses the same keys as iconMap, and "0" is the
	 * fallback for unknown ids.
	 */
	private Map<String, BitmapDescriptor> descriptorMap;
	/** 设置地图点的Icon图 */
	private Map<String, Integer> iconMap;

	/**
	 * Set while a product request is in flight, so that moving the map starts no second request
	 * until the result arrives.
	 */
	private boolean loadingData = false;

	/**
	 * Map center of the last status change; it is compared with the new target so that an
	 * unchanged center triggers no reload.
	 */
	private LatLng center;

	private HttpAsyncTask task;

	/**
	 * A single listener object handles map status changes, marker clicks and map clicks.
	 */
	private final class MapObserver implements BaiduMap.OnMapStatusChangeListener,
			BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			// This fires repeatedly during a pan, so the center is compared first. While a request
			// is pending, reloadData drops the move, although center still advances.
			LatLng latLng = mapStatus.target;
			if (!LocationServer.isSameLatLng(latLng, center)) {
				center = latLng;
				reloadData();
			}
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
		}

		@Override
		public boolean onMarkerClick(Marker marker) {
			showPopupListView(marker);
			// Returning true consumes the marker click.
			return true;
		}

		@Override
		public void onMapClick(LatLng latLng) {
			// Tapping empty map closes any open popup.
			hidePopListView();
		}

		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			// Returning false leaves POI clicks unhandled here.
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableBackBehavior();
		setContentView(R.layout.map_activity);
		initData();
		// The zoom and locate buttons are handled in onClick below.
		findViewById(R.id.btn_zoom_in).setOnClickListener(this);
		findViewById(R.id.btn_zoom_out).setOnClickListener(this);
		findViewById(R.id.locationBtn).setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.mapView);
		MapObserver mapObserver = new MapObserver();
		baiduMap = mapView.getMap();
		// Enables the location layer so that later setMyLocationData calls show the device
		// position.
		baiduMap.setMyLocationEnabled(true);
		baiduMap.getUiSettings().setCompassEnabled(false);
		baiduMap.getUiSettings().setOverlookingGesturesEnabled(false); // 让地图不能倾斜
		baiduMap.getUiSettings().setRotateGesturesEnabled(false); // 让地图不旋转
		baiduMap.setOnMapStatusChangeListener(mapObserver);
		baiduMap.setOnMarkerClickListener(mapObserver);
		baiduMap.setOnMapClickListener(mapObserver);
		mapView.showScaleControl(false); // 是否显示地图比例尺
		mapView.showZoomControls(false); // 不显示地图放缩按钮
		setTitle(R.string.nearby_title);
	}

	private void initData() {
		descriptorMap = new HashMap<String, BitmapDescriptor>();
		descriptorMap.put("2", BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mode_category_food_normal));
		descriptorMap.put("10", BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mode_category_ktv_normal));
		descriptorMap.put("9", BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mode_category_beauty_normal));
		descriptorMap.put("12", BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mode_category_travel_normal));
		descriptorMap.put("67", BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mode_category_hotel_normal));
		descriptorMap.put("11", BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mode_category_movie_normal));
		descriptorMap.put("6", BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mode_category_sevice_normal));
		descriptorMap.put("0", BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mode_category_shopping_normal));
		iconMap = new HashMap<String, Integer>();
		iconMap.put("2", R.drawable.ic_map_mode_category_food_normal);
		iconMap.put("10", R.drawable.ic_map_mode_category_ktv_normal);
		iconMap.put("9", R.drawable.ic_map_mode_category_beauty_normal);
		iconMap.put("12", R.drawable.ic_map_mode_category_travel_normal);
		iconMap.put("67", R.drawable.ic_map_mode_category_hotel_normal);
		iconMap.put("11", R.drawable.ic_map_mode_category_movie_normal);
		iconMap.put("6", R.drawable.ic_map_mode_category_sevice_normal);
		iconMap.put("0", R.drawable.ic_map_mode_category_shopping_normal);

		nearbyPartners = new ArrayList<PartnerLocation>();
	}

	/**
	 * Falls back to the "0" icon for ids not in the table; for example, "99" gets the shopping
	 * icon.
	 */
	private int getIconResource(String id) {
		Integer resId = iconMap.get(id);
		return resId == null ? iconMap.get("0") : resId;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates start on resume only while willRelocation holds; updateOverlay clears
		// it in debug mode after the first load.
		if (willRelocation) {
			LocationServer.INSTANCE.setLocationChangedListener(this);
			LocationServer.INSTANCE.start();
		}
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// Stops location updates while the screen is hidden.
		LocationServer.INSTANCE.removeLocationChangedListener();
		LocationServer.INSTANCE.stop();
		super.onPause();
	}

	/**
	 * Stays true until, in debug mode, the first drawn result moves the map to the first merchant.
	 */
	private boolean willRelocation = true;

	@Override
	protected void onDestroy() {
		// Cancels any pending product request before the map view is destroyed.
		HttpUtil.safeCancelTask(task);
		mapView.onDestroy();
		LocationServer.INSTANCE.removeLocationChangedListener();
		destroyHashMap();
		super.onDestroy();
	}

	/**
	 * Recycles every marker bitmap; returns early if the map is null or empty.
	 */
	private void destroyHashMap() {
		if (descriptorMap == null || descriptorMap.isEmpty())
			return;
		Set<Map.Entry<String, BitmapDescriptor>> entrys = descriptorMap.entrySet();
		for (Map.Entry<String, BitmapDescriptor> entry : entrys) {
			entry.getValue().recycle();
		}
	}

	@Override
	public void onLocationChanged(BDLocation location) {
		// Fixes without an address are ignored and updates keep running. The first fix that has an
		// address sets the location dot, stops updates and animates the map there, which changes
		// the map status and so loads data.
		if (location != null && location.hasAddr()) {
			MyLocationData locationData = LocationServer
					.fromLocationData(location);
			baiduMap.setMyLocationData(locationData);
			LocationServer.INSTANCE.stop();
			LocationServer.INSTANCE.removeLocationChangedListener();
			/* 地图放大级别 */
			MapStatusUpdate msuZoom = MapStatusUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location.getLongitude()),
					baiduMap.getMaxZoomLevel() + 3);
			baiduMap.animateMapStatus(msuZoom);
		}
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		// The flag is cleared first, so every outcome, errors included, allows the next request.
		loadingData = false;
		if (result == null || result.isEmpty()) {
			showToast(R.string.receive_data_error, Toast.LENGTH_SHORT);
		} else {
			ProductListWrapper wrapper = HttpUtil.fromJson(result,
					ProductListWrapper.class);
			if (wrapper == null) {
				showToast(R.string.receive_data_error, Toast.LENGTH_SHORT);
			} else if (wrapper.getResult().isDataEmpty()) {
				showToast(R.string.no_partner_nearby, Toast.LENGTH_SHORT);
			} else {
				List<ProductInfo> productInfoList = wrapper.getResult()
						.getProductList();
				// Grouping happens before drawing because updateOverlay draws one marker per entry
				// in nearbyPartners.
				mergeProductsByPartners(productInfoList);
				updateOverlay();
			}
		}
	}

	private void updateOverlay() {
		// Old markers are removed before redrawing, and the index restarts at 0 to match
		// nearbyPartners.
		clearOverlays();
		int index = 0;
		/** 在调试模式下首次加载数据时,将地图移动到第一个商家的位置 */
		if (CacheManager.INSTANCE.isDebugMode() && willRelocation) {
			PartnerLocation location = nearbyPartners.get(0);
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory
					.newLatLng(new LatLng(location.lat, location.lng));
			baiduMap.animateMapStatus(statusUpdate);
			willRelocation = false;
		}
		// 向地图添加Marker点
		for (PartnerLocation location : nearbyPartners) {
			Bundle bundle = new Bundle();
			// The stored index links the marker back to its entry in nearbyPartners for
			// showPopupListView.
			bundle.putInt(KEY_DATA_INDEX, index);
			OverlayOptions options = new MarkerOptions().draggable(false)
					.icon(getBitmapDescriptor(location.categoryId))
					.position(new LatLng(location.lat, location.lng))
					.extraInfo(bundle);
			baiduMap.addOverlay(options);
			index++;
		}
	}

	/**
	 * Uses the same fallback to "0" as getIconResource.
	 */
	private BitmapDescriptor getBitmapDescriptor(String id) {
		BitmapDescriptor descriptor = descriptorMap.get(id);
		return descriptor == null ? descriptorMap.get("0") : descriptor;
	}

	private void clearOverlays() {
		baiduMap.clear();
		// After clear(), the location layer is enabled again and given LocationServer's last fix,
		// whenever fromLocationData yields data for it.
		baiduMap.setMyLocationEnabled(true);
		BDLocation location = LocationServer.INSTANCE.getLastLocation();
		MyLocationData locationData = LocationServer.fromLocationData(location);
		if (locationData != null)
			baiduMap.setMyLocationData(locationData);
	}

	protected void showPopupListView(Overlay overlay) {
		// Reads the index stored by updateOverlay; an index outside the current list is ignored.
		int index = overlay.getExtraInfo().getInt(KEY_DATA_INDEX);
		if (index < 0 || index > nearbyPartners.size() - 1)
			return;
		// Only one popup exists at a time, so the old one is removed before a new one is built.
		hidePopListView();

		PartnerLocation location = nearbyPartners.get(index);

		MapStatusUpdate statusUpdate = MapStatusUpdateFactory
				.newLatLng(new LatLng(location.lat, location.lng));
		baiduMap.animateMapStatus(statusUpdate);
		SimpleProductAdapter adapter = new SimpleProductAdapter(this);
		adapter.setProductInfoList(location.products);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		popupView = layoutInflater.inflate(R.layout.popup_product_view, null);
		ImageView iconImg = (ImageView) popupView
				.findViewById(R.id.popup_partner_icon);
		TextView titleTxt = (TextView) popupView
				.findViewById(R.id.popup_partner_title);
		getBitmapDescriptor(location.categoryId);
		iconImg.setImageResource(getIconResource(location.categoryId));
		titleTxt.setText(location.title);
		ListView listView = (ListView) popupView
				.findViewById(R.id.popup_list_view);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// The popup width is exactly 75% of the screen width and its height is at most 45% of the
		// map height; for example, a 1080 px screen and a 1600 px map give a width of 810 and a
		// height of at most 720. Measuring first gives the exact size that MapViewLayoutParams
		// needs.
		int widthHint = (int) (UIKit.INSTANCE.getWidth() * 0.75f);
		int heightHint = (int) (mapView.getHeight() * 0.45f);
		int widthSize = View.MeasureSpec.makeMeasureSpec(widthHint,
				View.MeasureSpec.EXACTLY);
		int heightSize = View.MeasureSpec.makeMeasureSpec(heightHint,
				View.MeasureSpec.AT_MOST);
		popupView.measure(widthSize, heightSize);
		int width = popupView.getMeasuredWidth();
		int height = popupView.getMeasuredHeight();
		int yOffset = -(int) UIKit.INSTANCE.fromDp(20f);
		// In map mode the popup is anchored at the merchant's coordinates, so it moves with the
		// map; it is shifted by the negative 20 dp yOffset.
		MapViewLayoutParams params = new MapViewLayoutParams.Builder()
				.position(new LatLng(location.lat, location.lng))
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).width(width).height(height)
				.yOffset(yOffset).build();
		mapView.addView(popupView, params);
	}

	private void hidePopListView() {
		if (popupView != null) {
			mapView.removeView(popupView);
			// Clearing popupView makes repeated hides do nothing.
			popupView = null;
		}
	}

	private void mergeProductsByPartners(List<ProductInfo> productInfoList) {
		// A product whose location matches an existing entry, as judged by isSameLocation, joins
		// that entry; otherwise a new entry takes its coordinates, category and title from that
		// product. For example, three products where the first and third share a location give two
		// entries, the first holding two products. The search is linear for each product.
		nearbyPartners.clear();
		for (ProductInfo productInfo : productInfoList) {
			PartnerLocation partnerLocation = searchPartnerBy(productInfo);
			if (partnerLocation == null) {
				partnerLocation = new PartnerLocation();
				partnerLocation.lat = productInfo._lat;
				partnerLocation.lng = productInfo._lng;
				partnerLocation.categoryId = productInfo.categoryId;
				partnerLocation.title = productInfo.getTitle();
				partnerLocation.addProduct(productInfo);
				nearbyPartners.add(partnerLocation);
			} else {
				partnerLocation.addProduct(productInfo);
			}
		}
	}

	private PartnerLocation searchPartnerBy(ProductInfo productInfo) {
		for (PartnerLocation location : nearbyPartners) {
			if (location.isSameLocation(productInfo))
				return location;
		}
		return null;
	}

	private void reloadData() {
		if (!loadingData) {
			loadingData = true;
			// Any previous task is cancelled before a new one starts. Both variants request 100
			// products at center; debug mode omits the orderby parameter, and otherwise results
			// are ordered by "-range".
			HttpUtil.safeCancelTask(task);
			if (CacheManager.INSTANCE.isDebugMode())
				task = HttpService.executeHttpGet(this,
						HttpInterface.INSTANCE.productList(), new String[] {
								"count", "100", "lat",
								String.valueOf(center.latitude), "lng",
								String.valueOf(center.longitude) });

			else
				task = HttpService.executeHttpGet(this,
						HttpInterface.INSTANCE.productList(), new String[] {
								"count", "100", "orderby", "-range", "lat",
								String.valueOf(center.latitude), "lng",
								String.valueOf(center.longitude) });
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Gets the adapter's item for the tapped row; it is handed over through CacheManager
		// because the Intent to ProductActivity carries no extras.
		ProductInfo productInfo = (ProductInfo) parent.getAdapter().getItem(
				position);
		if (productInfo != null) {
			CacheManager.INSTANCE.setSelectProductInfo(productInfo);
			startActivity(new Intent(this, ProductActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.locationBtn:
				hidePopListView();
				LocationServer.INSTANCE.setLocationChangedListener(this);
				LocationServer.INSTANCE.relocation();
				break;
			// The zoom-in button calls zoomOut, which raises the zoom level; the zoom-out button
			// calls zoomIn, which lowers it.
			case R.id.btn_zoom_in:
				zoomOut();
				break;
			case R.id.btn_zoom_out:
				zoomIn();
				break;
			default:
				break;
		}
	}

	private void zoomOut() {
		float maxZoomLevel = baiduMap.getMaxZoomLevel();
		MapStatus status = baiduMap.getMapStatus();
		float zoomLevel = status.zoom;
		// At the maximum level only a hint is shown; otherwise the level rises by one around the
		// current center, for example from 15 to 16.
		if (zoomLevel == maxZoomLevel) {
			showToast(R.string.zoom_out_max_hints, Toast.LENGTH_SHORT);
		} else {
			zoomLevel = zoomLevel + 1;
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(
					status.target, zoomLevel);
			baiduMap.animateMapStatus(update);
		}
	}

	private void zoomIn() {
		float minZoomLevel = baiduMap.getMinZoomLevel();
		MapStatus status = baiduMap.getMapStatus();
		float zoomLevel = status.zoom;
		// At the minimum level only a hint is shown; otherwise the level drops by one around the
		// current center, for example from 15 to 14.
		if (zoomLevel == minZoomLevel) {
			showToast(R.string.zoom_in_max_hints, Toast.LENGTH_SHORT);
		} else {
			zoomLevel = zoomLevel - 1;
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(
					status.target, zoomLevel);
			baiduMap.animateMapStatus(update);
		}
	}
}
