// Stand-in for AMap's location SDK (a device service): a fix with the city it lies in.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final String city;
	private final AMapLocException exception;

	AMapLocation(Location location, String city) {
		super(location);
		this.city = city;
		exception = new AMapLocException(city == null || city.isEmpty() ? 1 : 0);
	}

	public String getCity() {
		return city;
	}

	/** Error code 0 when the city was found, else non-zero. */
	public AMapLocException getAMapException() {
		return exception;
	}
}
