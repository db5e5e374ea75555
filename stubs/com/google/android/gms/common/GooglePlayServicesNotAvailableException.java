// Stand-in for Google Play services base: com.google.android.gms.common.GooglePlayServicesNotAvailableException.
// Thrown when Play services is not on the device and cannot be installed.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
