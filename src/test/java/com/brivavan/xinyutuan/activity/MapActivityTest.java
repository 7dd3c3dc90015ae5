/*
 * Robolectric tests of the map screen: each test sets a device location, builds MapActivity and
 * waits until its background load has put the partner markers on the map, then drives markers, the
 * popup list and the zoom buttons. The Config annotation installs the AddressGeocoder shadow from
 * DeviceLocation for both tests. markerAt picks a marker by its exact position, so the tests do
 * not depend on the order the markers were added in.
 */
package com.brivavan.xinyutuan.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.DeviceLocation;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.util.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = DeviceLocation.AddressGeocoder.class)
public class MapActivityTest extends AppTestBase {

	@Test
	public void marksEachPartnerAndItsPopupOpensTheProduct() {
		// Set before the activity is built, so the map starts from this point and the location
		// layer shows it.
		DeviceLocation.set(39.9087, 116.3975, "北京市东城区前门大街1号");
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		final MapView mapView = (MapView) activity.findViewById(R.id.mapView);
		final BaiduMap map = mapView.getMap();

		// The fix centres the map at the highest zoom and loads what is near: 13 seed products at
		// 12 places, the KTV and the cinema of one partner sharing a marker.
		waitFor(() -> map.getMarkers().size() == 12);
		// Doubles are compared with a tiny tolerance, while the zoom uses zero because it must be
		// exactly the maximum level.
		assertEquals(39.9087, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(map.getMaxZoomLevel(), map.getMapStatus().zoom, 0);
		assertEquals(39.9087, map.getLocationData().latitude, 1e-9);

		// The first marker is kept so the reload can be detected later: once the markers are
		// replaced, index 0 holds a different object.
		final Marker first = map.getMarkers().get(0);
		assertTrue(map.clickMarker(markerAt(map, 39.9219f, 116.443f)));
		ListView popup = (ListView) mapView.findViewById(R.id.popup_list_view);
		assertEquals("KTV欢唱三小时", ((TextView) mapView.findViewById(R.id.popup_partner_title)).getText().toString());
		// Two rows because this partner's KTV and cinema products share the one marker.
		assertEquals(2, popup.getCount());
		// The map moves to the partner and loads again around it.
		assertEquals(39.9219f, map.getMapStatus().target.latitude, 1e-6);
		// Waits until the load around the partner has replaced the marker list, so the popup is
		// tested against the reloaded map.
		waitFor(() -> map.getMarkers().get(0) != first);

		// Position 1 is the partner's second product; opening it leaves that product in
		// CacheManager, whose id is then checked as "5".
		popup.performItemClick(null, 1, 1);
		assertEquals(ProductActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5", CacheManager.INSTANCE.getSelectProductInfo().id);

		// A tap on empty map closes the popup, so its list view is no longer found inside the map
		// view.
		map.clickMap(new LatLng(39.9, 116.4));
		assertNull(mapView.findViewById(R.id.popup_list_view));
	}

	@Test
	public void zoomButtonsStopAtTheLevelLimits() {
		DeviceLocation.set(39.9087, 116.3975, "北京市东城区前门大街1号");
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		final BaiduMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
		// Waits for the load so the map has settled at the highest zoom before the buttons are
		// pressed.
		waitFor(() -> map.getMarkers().size() == 12);

		// At the highest level the zoom-in button only says so; zoom-out goes one level down.
		activity.findViewById(R.id.btn_zoom_in).performClick();
		assertEquals("已放大到最大", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_zoom_out).performClick();
		assertEquals(map.getMaxZoomLevel() - 1, map.getMapStatus().zoom, 0);
		activity.findViewById(R.id.btn_zoom_in).performClick();
		assertEquals(map.getMaxZoomLevel(), map.getMapStatus().zoom, 0);
	}

	private static Marker markerAt(BaiduMap map, float lat, float lng) {
		for (Marker marker : map.getMarkers()) {
			// The float arguments are widened to double here, so a marker matches only if its
			// stored position equals that float value exactly.
			if (marker.getPosition().latitude == lat && marker.getPosition().longitude == lng) {
				return marker;
			}
		}
		// Fails the test with the coordinates that were looked for.
		throw new AssertionError("no marker at " + lat + "," + lng);
	}
}
