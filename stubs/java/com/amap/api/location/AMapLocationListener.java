// Stand-in for the AMap location callback (com.amap.api.location), a device location service.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
