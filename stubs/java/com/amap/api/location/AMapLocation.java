// Stand-in for an AMap location fix (com.amap.api.location), a device location service.
package com.amap.api.location;

/**
 * Unlike AMap's class, this stub does not extend android.location.Location.
 */
public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    private final String city;

    AMapLocation(int errorCode, String errorInfo, String city) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "city=" + city + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo;
    }
}
