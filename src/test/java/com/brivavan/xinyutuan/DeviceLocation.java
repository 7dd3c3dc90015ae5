package com.brivavan.xinyutuan;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.brivavan.xinyutuan.util.LocationServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's place in a test: a last-known GPS fix in Robolectric's LocationManager and the
 * address its Geocoder gives (tests that use it run with
 * {@code @Config(shadows = DeviceLocation.AddressGeocoder.class)}).
 */
public final class DeviceLocation {

	private static String address;

	public static void set(double lat, double lng, String address) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		DeviceLocation.address = address;
	}

	/** LocationServer keeps its last fix across tests; a null report clears it. */
	public static void forget() {
		LocationServer.INSTANCE.removeLocationChangedListener();
		LocationServer.INSTANCE.onReceiveLocation(null);
	}

	@Implements(Geocoder.class)
	public static class AddressGeocoder {

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address found = new Address(Locale.CHINA);
			found.setAddressLine(0, address);
			return Collections.singletonList(found);
		}
	}
}
