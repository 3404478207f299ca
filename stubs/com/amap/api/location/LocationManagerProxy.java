// Stand-in for AMap's location SDK (a device service): fixes come from Android's LocationManager
// (the network provider, or GPS once setGpsEnable(true)), the city from android.location.Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	/** The geocoder that names the city; null = a new one for each fix (a run may set its own). */
	public static Geocoder geocoder;

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean gps;

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gps = enable;
	}

	/** Asks for fixes every ms or metres; each reaches listener on the main thread with its city. */
	public void requestLocationData(String provider, long ms, float metres, final AMapLocationListener listener) {
		LocationListener transport = location -> locate(location, listener);
		listeners.put(listener, transport);
		manager.requestLocationUpdates(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
				ms, metres, transport, Looper.getMainLooper());
	}

	private void locate(final Location location, final AMapLocationListener listener) {
		Geocoder g = geocoder != null ? geocoder : new Geocoder(context, Locale.CHINA);
		g.getFromLocation(location.getLatitude(), location.getLongitude(), 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				Address a = addresses.isEmpty() ? null : addresses.get(0);
				deliver(listener, new AMapLocation(location, a == null ? null
						: a.getLocality() != null ? a.getLocality() : a.getAdminArea()));
			}

			@Override
			public void onError(String message) {
				deliver(listener, new AMapLocation(location, null));
			}
		});
	}

	private void deliver(final AMapLocationListener listener, final AMapLocation location) {
		main.post(() -> listener.onLocationChanged(location));
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener transport = listeners.remove(listener);
		if (transport != null) {
			manager.removeUpdates(transport);
		}
	}

	public void destroy() {
		for (LocationListener transport : listeners.values()) {
			manager.removeUpdates(transport);
		}
		listeners.clear();
	}
}
