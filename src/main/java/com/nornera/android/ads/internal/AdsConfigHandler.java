/*
 * Serves as the ads module's configuration source for a ConfigManager: it builds the request body
 * from the app id and the stored profile, parses the reply into an AdsConfigStorage, saves it and
 * reports the result to the caller's RequestListener. The constructor sets the shared AppContext
 * before building anything, and every later call reads AppContext.get() and the same storage
 * instance. A fetch begins with start, which hands this object to ConfigManager together with the
 * listener. A parsed reply also passes the server timestamp and the local receipt time to the
 * TimeProvider.
 */
package com.nornera.android.ads.internal;

import android.content.Context;

import com.nornera.android.ads.core.AdsModulesManager;
import com.nornera.android.ads.core.AppIdHelper;
import com.nornera.android.ads.profile.Profile;
import com.nornera.android.ads.profile.ProfileManager;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.ConfigManager;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.time.TimeProvider;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigHandler implements AdsConfigService
{

    private static final String LOG_TAG = Logger.makeTag(AdsConfigService.class);

    /**
     * Single holder of the parsed configuration: emptied before each parse, saved after a
     * successful one and cleared by reset; getConfigModel and getDataControllerConfig both read
     * from it.
     */
    final AdsConfigStorage configStorage;

    ConfigManager configManager;

    private ErrorNotifier errorNotifier;

    private TimeProvider timeProvider;

    public AdsConfigHandler(Context context, ErrorNotifier errorNotifier, TimeProvider timeProvider)
    {
        // Must come first, because the storage and ConfigManager below are both built from
        // AppContext.get().
        AppContext.set(context);
        configStorage = new AdsConfigStorage(AppContext.get());
        configManager =
                new ConfigManager(AppContext.get(), new ErrorHandlerManager(), this);
        this.errorNotifier = errorNotifier;
        this.timeProvider = timeProvider;
    }

    @Override
    public boolean start(RequestListener<ConfigurationModel> requestListener)
    {
        // Returns whatever ConfigManager.start reports; CONFIG_SOURCE comes from the
        // AdsConfigService interface.
        return configManager.start( AppContext.get(), CONFIG_SOURCE , this, requestListener);
    }

    @Override
    public SerializedData generateRequestData(Context context, RequestListener<ConfigurationModel> listener)
    {
        String appId = AppIdHelper.getAppId(context);

        // Get Profile
        JSONObject jsonObject = new JSONObject();
        Profile profile = ProfileManager.getProfile(context);
        try
        {
            // A null app id just leaves the app_id key out of the body, and the request still goes
            // ahead.
            if (appId != null)
            {
                jsonObject.putOpt("app_id", appId);
            }
            // A JSON or mapping failure here or above reaches the listener as a NorneRaException
            // and makes this method return null instead of a body.
            profile.appendTo(jsonObject);

        }
        catch (JSONException | InvalidMappingException e)
        {
            listener.onRequestFailed(new NorneRaException(e.getMessage()));
            return null;
        }

        return new SerializedData(jsonObject.toString().getBytes(), 1);
    }

    @Override
    public void processReceivedData(Context context, byte[] data, RequestListener<ConfigurationModel>
            listener)
    {
        // Emptied first so no field from an earlier configuration survives into the new one; on a
        // parse failure the storage keeps this empty or partly filled state and is not saved.
        configStorage.reset();

        try
        {
            JSONObject jsonObject = new JSONObject(new String(data));
            configStorage.parseFromJSON(jsonObject);

            // We store the last update time as the present moment, not the one in the server.
            configStorage.mLastUpdateTimestamp = System.currentTimeMillis();
            // Must follow the timestamp assignment, because updateTimeInterval reads
            // mLastUpdateTimestamp.
            updateTimeInterval();
        }
        catch (JSONException | InvalidMappingException e)
        {
            onError(e, listener);
            return;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
        TimeZone tz = TimeZone.getDefault();
        dateFormat.setTimeZone(tz);

        // Save configurations
        configStorage.save(context);

        // The listener is optional; on success it receives the storage itself as the
        // ConfigurationModel.
        if (listener != null)
        {
            listener.onRequestFinished(configStorage);
        }
    }

    @Override
    public String getUniqueName()
    {
        return "AdsConfigHandler";
    }

    @Override
    public void handleRequestOverview(Context context, RequestOverview overview)
    {
        // Overviews are not used by this configuration.
    }

    @Override
    public void onError(Throwable throwable, RequestListener<ConfigurationModel> listener)
    {
        // Every error is reported to the ErrorNotifier under the CONFIGURATION module, even when
        // no listener is given.
        errorNotifier.notifyError(LOG_TAG, throwable,
                AdsModulesManager.CONFIGURATION);
        if (listener != null)
        {
            // The throwable is wrapped as NorneRaUnhandledException before it reaches the
            // listener.
            listener.onRequestFailed(new NorneRaUnhandledException(throwable));
        }
    }

    @Override
    public void reset()
    {
        // Resets the manager and then wipes the stored configuration through the shared
        // AppContext.
        configManager.reset();
        configStorage.clear(AppContext.get());
    }

    @Override
    public AdsConfigModel getConfigModel()
    {
        return configStorage.getConfigModel();
    }

    @Override
    public DataControllerConfig getDataControllerConfig()
    {
        return configStorage.getDataControllerConfig();
    }

    /**
     * Does nothing when the storage holds no DataControllerConfig, so the TimeProvider keeps its
     * previous interval.
     */
    private void updateTimeInterval()
    {
        DataControllerConfig dataControllerConfig = configStorage.getDataControllerConfig();
        if (dataControllerConfig != null)
        {
            long nextConfiguration = dataControllerConfig.getServerTimestamp();
            timeProvider.setTimeInterval(nextConfiguration, configStorage.mLastUpdateTimestamp);
        }
    }
}
