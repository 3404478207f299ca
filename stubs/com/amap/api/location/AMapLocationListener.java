// Stand-in for AMap's location SDK (a device service): the listener LocationManagerProxy reports to.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
