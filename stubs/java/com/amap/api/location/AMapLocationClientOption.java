// Stand-in for AMap location options (com.amap.api.location), a device location service.
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * AMap's enum also has Hight_Accuracy and Device_Sensors; this stub has only Battery_Saving.
     */
    public enum AMapLocationMode { Battery_Saving }

    private AMapLocationMode locationMode;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean locationCacheEnable = true;
    private boolean wifiActiveScan = true;
    private boolean mockEnable;
    private long interval = 2000;

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
    }

    public boolean isWifiActiveScan() {
        return wifiActiveScan;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
