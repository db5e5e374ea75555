package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.UserRequestParams;
import com.nornera.android.core.util.GooglePlayServicesHelper;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request parameters for SDK calls, written either to a JSONObject or to a Serializable map. The
 * load methods must run first, because both fill methods read googlePlayServicesInfo, wifiState
 * and locationProviderState without null checks.
 */
public class SdkRequestParams extends UserRequestParams
{
	private static final String TAG = Logger.makeTag(SdkRequestParams.class);

	// PERMISSIONS
	private List<String> runtimePermissions;
	private List<String> permissions;

	private WifiState wifiState;
	private LocationProviderState locationProviderState;

	private GooglePlayServicesInfo googlePlayServicesInfo;


	/**
	 * Any JSONException from a put is rethrown as InvalidMappingException, and the passed object
	 * may be left partly filled.
	 */
	public void fillJson(JSONObject json) throws InvalidMappingException
	{
		try
		{
			putTimezone(json);
			putTimestamp(json);
			putHour(json);

			putAppPackageName(json);
			putSdkVersion(json);

			putOsInfo(json);

			putDeviceInfo(json);
			putAdIdentifiers(json);

			putSimAndNetworkCountries(json);
			putConnectionType(json);

			putPermissions(json);
			putRuntimePermissions(json);

			putGooglePlayServicesInfo(json);

			putWifiState(json);
			putLocationProviderState(json);
		}
		catch (JSONException e)
		{
			throw new InvalidMappingException(e.getMessage(), e);
		}

	}

	/**
	 * Unlike the JSON form, this path leaves out google_aid, con and mob_con_type when they are
	 * empty. It also leaves out the Wi-Fi keys when the state permission was missing.
	 */
	public void fillMap(Map<String, Serializable> map)
	{
		putTimezone(map);
		putTimestamp(map);
		putHour(map);
		putAppPackageName(map);
		putSdkVersion(map);
		putOsInfo(map);
		putDeviceInfo(map);
		putAdIdentifiers(map);
		putSimAndNetworkCountries(map);
		putConnectionType(map);
		putPermissions(map);
		putRuntimePermissions(map);
		putGooglePlayServicesInfo(map);
		putWifiState(map);
		putLocationProviderState(map);
	}

	private void putTimezone(JSONObject json) throws JSONException
	{
		json.put("tz", mTimezone);
	}

	private void putTimezone(Map<String, Serializable> map) {
		map.put("tz", mTimezone);
	}

	private void putTimestamp(JSONObject json) throws JSONException
	{
		json.put("ts", mTimestamp);
	}

	private void putTimestamp(Map<String, Serializable> map) {
		map.put("ts", mTimestamp);
	}

	private void putHour(JSONObject json) throws JSONException
	{
		json.put("hour", mHour);
	}

	private void putHour(Map<String, Serializable> map) {
		map.put("hour", mHour);
	}

	public void putAppPackageName(JSONObject json) throws JSONException
	{
		json.put("app_package_name", mPackageName);
	}

	public void putAppPackageName(Map<String, Serializable> map) {
		map.put("app_package_name", mPackageName);
	}

	public void putSdkVersion(JSONObject json) throws JSONException
	{
		json.put("sdk_version", mSdkVersionName);
		json.put("sdk_code", mSdkCodeVersion);
		json.put("sdk_code_version", mSdkCodeVersion);
	}

	public void putSdkVersion(Map<String, Serializable> map) {
		map.put("sdk_version", mSdkVersionName);
		map.put("sdk_code", mSdkCodeVersion);
		map.put("sdk_code_version", mSdkCodeVersion);
	}

	public void putOsInfo(JSONObject json) throws JSONException
	{
		json.put("os", mOsName);
		json.put("os_version", mOsVersionCode);
	}

	public void putOsInfo(Map<String, Serializable> map) {
		map.put("os", mOsName);
		// The map form stores the OS version as a String, while the JSON form keeps its original
		// type.
		map.put("os_version", String.valueOf(mOsVersionCode));
	}

	public void putDeviceInfo(JSONObject json) throws JSONException
	{
		json.put("model", mDeviceModel);
		json.put("manufacturer", mDeviceManufacturer);
		json.put("device", mDeviceDesignName);
		json.put("density_ratio", mScreenDensityRatio);
	}

	private void putDeviceInfo(Map<String, Serializable> map) {
		map.put("model", mDeviceModel);
		map.put("manufacturer", mDeviceManufacturer);
		map.put("device", mDeviceDesignName);
		map.put("density_ratio", mScreenDensityRatio);
	}

	public void putAdIdentifiers(JSONObject json) throws JSONException
	{
		json.put("mad_id", mAdIdentifier);
		// putOpt leaves the key out only when the value is null; an empty string is still written.
		json.putOpt("google_aid", mGoogleAId);
		json.putOpt("ad_tracking_enabled", mAdTrackingEnabled);
		json.put("ilm_id", mNorneRaId);
	}

	public void putAdIdentifiers(Map<String, Serializable> map)
	{
		map.put("mad_id", mAdIdentifier);

		// This check skips both null and empty, so the map can lack google_aid where the JSON has
		// it as an empty string.
		if(!Validator.isNullOrEmpty(mGoogleAId))
		{
			map.put("google_aid", mGoogleAId);
		}

		map.put("ad_tracking_enabled", mAdTrackingEnabled);
		map.put("ilm_id", mNorneRaId);
	}

	private void putSimAndNetworkCountries(JSONObject json) throws JSONException
	{
		if(!Validator.isNullOrEmpty(mSimCountryISO))
		{
			json.put("sim_country_iso_list", new JSONArray(mSimCountryISO));
		}

		if(!Validator.isNullOrEmpty(mNetworkCountryISO))
		{
			json.put("net_country_iso_list", new JSONArray(mNetworkCountryISO));
		}

		if(!Validator.isNullOrEmpty(mSimOperator)) {
			json.put("sim_operator_list", new JSONArray(mSimOperator));
		}

		if(!Validator.isNullOrEmpty(mNetworkOperator)) {
			json.put("net_operator_list", new JSONArray(mNetworkOperator));
		}
	}

	private void putSimAndNetworkCountries(Map<String, Serializable> map) {
		if(!Validator.isNullOrEmpty(mSimCountryISO))
		{
			// The list is copied into an ArrayList because map values must be Serializable and the
			// List interface is not.
			map.put("sim_country_iso_list", new ArrayList<>(mSimCountryISO));
		}

		if(!Validator.isNullOrEmpty(mNetworkCountryISO))
		{
			map.put("net_country_iso_list", new ArrayList<>(mNetworkCountryISO));
		}

		if(!Validator.isNullOrEmpty(mSimOperator)) {
			map.put("sim_operator_list", new ArrayList<>(mSimOperator));
		}

		if(!Validator.isNullOrEmpty(mNetworkOperator)) {
			map.put("net_operator_list", new ArrayList<>(mNetworkOperator));
		}
	}

	private void putConnectionType(JSONObject json) throws JSONException
	{
		// putOpt leaves these keys out when the value is null.
		json.putOpt("con", mConnectionType);
		json.putOpt("mob_con_type", mMobileConnectionType);
	}

	private void putConnectionType(Map<String, Serializable> map) {
		if(!Validator.isNullOrEmpty(mConnectionType)) {
			map.put("con", mConnectionType);
		}

		if(!Validator.isNullOrEmpty(mMobileConnectionType)) {
			map.put("mob_con_type", mMobileConnectionType);
		}

	}

	private void putPermissions(JSONObject json) throws JSONException
	{
		if ( !Validator.isNullOrEmpty(permissions) )
		{
			json.put("permissions", new JSONArray(permissions));
		}
	}

	private void putPermissions(Map<String, Serializable> map) {
		if ( !Validator.isNullOrEmpty(permissions) ) {
			map.put("permissions", new ArrayList<>(permissions));
		}
	}

	private void putGooglePlayServicesInfo(JSONObject json) throws JSONException
	{
		json.put("has_google_play_services", googlePlayServicesInfo.playServicesAvailable);
		json.put("has_google_play_ads", googlePlayServicesInfo.adsAvailable);
		json.put("has_google_play_location", googlePlayServicesInfo.geofenceAvailable);
		json.put("google_play_services_version", googlePlayServicesInfo.googlePlayServicesVersion);
	}

	private void putGooglePlayServicesInfo(Map<String, Serializable> map) {
		map.put("has_google_play_services", googlePlayServicesInfo.playServicesAvailable);
		map.put("has_google_play_ads", googlePlayServicesInfo.adsAvailable);
		map.put("has_google_play_location", googlePlayServicesInfo.geofenceAvailable);
		map.put("google_play_services_version", googlePlayServicesInfo.googlePlayServicesVersion);
	}

	private void putRuntimePermissions(JSONObject json) throws JSONException
	{
		if ( !Validator.isNullOrEmpty(runtimePermissions) )
		{
			json.put("runtime_permissions", new JSONArray(runtimePermissions));
		}
	}

	private void putRuntimePermissions(Map<String, Serializable> map) {
		if ( !Validator.isNullOrEmpty(runtimePermissions) ) {
			map.put("runtime_permissions", new ArrayList<>(runtimePermissions));
		}
	}

	private void putWifiState(JSONObject json) throws JSONException
	{
		// These keys are always written. When the state permission was missing, both values come
		// out false.
		json.put("wifi_enabled", wifiState.isWifiEnabled());
		json.put("wifi_background_scan_enabled", wifiState.isBackgroundScanEnabled());
	}

	private void putWifiState(Map<String, Serializable> map) {
		// A status of -1 means the state permission was missing. Then both keys are left out
		// rather than reported as false.
		if (wifiState.isWifiAvailable()) {
			map.put("wifi_enabled", wifiState.isWifiEnabled());
			map.put("wifi_background_scan_enabled", wifiState.isBackgroundScanEnabled());
		}
	}

	private void putLocationProviderState(JSONObject json) throws JSONException
	{
		json.put("gps_provider_enabled", locationProviderState.isGpsEnabled());
		json.put("network_provider_enabled", locationProviderState.isNetworkEnabled());
	}

	private void putLocationProviderState(Map<String, Serializable> map) {
		map.put("gps_provider_enabled", locationProviderState.isGpsEnabled());
		map.put("network_provider_enabled", locationProviderState.isNetworkEnabled());
	}
	
	/**
	 * Appends the permissions the app requests in its manifest. The list is not cleared first, so
	 * a second call adds each entry again. If the package lookup throws, the list is left as it
	 * was.
	 */
	static void loadPermissions(Context app, SdkRequestParams requestParams)
	{
		if(requestParams.permissions == null)
		{
			requestParams.permissions = new ArrayList<String>();
		}

		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
			if(info.requestedPermissions != null) {
				Collections.addAll(requestParams.permissions, info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException | RuntimeException ex) {}
	}

	static void loadGooglePlayServicesInfo(Context app, SdkRequestParams requestParams)
	{
		boolean googlePlayServices = GooglePlayServicesHelper.isGooglePlayServicesAvailable(app);
		boolean googlePlayAds = GooglePlayServicesHelper.isAdvertisingIdClientClassAvailable(app);
		boolean geofencing = GooglePlayServicesHelper.isGeofenceClassAvailable(app);
		int version = GooglePlayServicesHelper.getGooglePlayServicesVersion(app);

		requestParams.googlePlayServicesInfo = new GooglePlayServicesInfo(version, googlePlayAds, geofencing, googlePlayServices);
	}

	/**
	 * Must run after loadPermissions. It keeps only the requested permissions for which
	 * Validator.isPermissionEnabled returns true, and gives an empty list when permissions is
	 * null.
	 */
	static void loadRuntimePermissions(Context app, SdkRequestParams requestParams)
	{
		requestParams.runtimePermissions = new ArrayList<>();

		if (requestParams.permissions != null)
		{
			for(String permission : requestParams.permissions)
			{
				if (Validator.isPermissionEnabled(app, permission) )
				{
					requestParams.runtimePermissions.add(permission);
				}
			}
		}
	}

	/**
	 * Wi-Fi status is -1 without ACCESS_WIFI_STATE, otherwise 1 or 0 from isWifiEnabled.
	 * Background scan stays false without the permission or below API 18, where
	 * isScanAlwaysAvailable does not exist.
	 */
	static void loadWifiState(Context app, SdkRequestParams requestParams)
	{
		app = app.getApplicationContext();
		WifiManager wm = (WifiManager)app.getSystemService(Context.WIFI_SERVICE);
		int wifiEnabled;
		boolean scanAlwaysAvailable = false;

		boolean wifiPermissionEnabled = Validator.isPermissionEnabled(app, Manifest.permission.ACCESS_WIFI_STATE);
		if(wifiPermissionEnabled)
		{
			if(Validator.isAboveOrEqualsToAndroid18())
			{
				scanAlwaysAvailable = wm.isScanAlwaysAvailable();
			}

			wifiEnabled = wm.isWifiEnabled() ? 1 : 0;
		} else {
			wifiEnabled = -1;
		}

		requestParams.wifiState = new WifiState(wifiEnabled, scanAlwaysAvailable);
	}

	/**
	 * GPS is queried only with fine location permission, and the network provider with either fine
	 * or coarse. Without them the flags stay false.
	 */
	static void loadLocationProviderState(Context app, SdkRequestParams requestParams)
	{
		boolean gpsEnabled = false;
		boolean netEnabled = false;

		app = app.getApplicationContext();

		LocationManager lm = (LocationManager)app.getSystemService(Context.LOCATION_SERVICE);

		boolean fineLocationPermission = Validator.isPermissionEnabled(AppContext.get(), Manifest.permission.ACCESS_FINE_LOCATION);
		boolean coarseLocationPermission = Validator.isPermissionEnabled(AppContext.get(), Manifest.permission.ACCESS_COARSE_LOCATION);

		if(fineLocationPermission) {
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		if(fineLocationPermission || coarseLocationPermission) {
			netEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}

		requestParams.locationProviderState = new LocationProviderState(gpsEnabled, netEnabled);
	}


	// Wi-Fi status: -1 when the state permission is missing, 1 when enabled, 0 otherwise
	public static class WifiState
	{
		private boolean backgroundScanEnabled;
		private int wifiStatus;

		WifiState(int wifiState, boolean backgroundScanEnabled)
		{
			this.wifiStatus = wifiState;
			this.backgroundScanEnabled = backgroundScanEnabled;
		}

		public boolean isWifiAvailable()
		{
			return wifiStatus != -1;
		}

		public boolean isWifiEnabled()
		{
			return this.wifiStatus == 1;
		}

		public boolean isBackgroundScanEnabled()
		{
			return backgroundScanEnabled;
		}
	}

	/**
	 * A flag is also false whenever the matching permission was missing, so false does not prove
	 * the provider is off.
	 */
	public static class LocationProviderState
	{
		private boolean gpsEnabled;
		private boolean networkEnabled;

		LocationProviderState(boolean gpsEnabled, boolean networkEnabled)
		{
			this.gpsEnabled = gpsEnabled;
			this.networkEnabled = networkEnabled;
		}

		public boolean isGpsEnabled()
		{
			return gpsEnabled;
		}

		public boolean isNetworkEnabled()
		{
			return networkEnabled;
		}
	}

	/**
	 * The put methods read these package-private fields directly. The constructor takes the
	 * version first, then ads, geofence and play services.
	 */
	public static class GooglePlayServicesInfo
	{
		boolean adsAvailable;
		boolean geofenceAvailable;
		boolean playServicesAvailable;
		int googlePlayServicesVersion;

		GooglePlayServicesInfo(int version, boolean adsAvailable, boolean geofenceAvailable, boolean playServicesAvailable)
		{
			this.googlePlayServicesVersion = version;
			this.adsAvailable = adsAvailable;
			this.geofenceAvailable = geofenceAvailable;
			this.playServicesAvailable = playServicesAvailable;
		}
	}


}
