/*
 * Runs a settings screen that keeps two stores in step: the framework's default shared
 * preferences, which back the NEW_* preference widgets, and the "Options" file, which holds the
 * int, float and boolean values read elsewhere. The first time the fragment is created, it copies
 * the old "Options" values into the default store, guarded by the "novo_push" and "nova_config"
 * flags. After that, one static change listener copies each widget change back into "Options" and
 * notifies BackupManager. For push switches, the listener also joins or leaves Firebase Messaging
 * topics chosen by device language. The fragment shows an ad banner unless "compra_noads" is set,
 * and it launches three purchase-restore activities whose results set purchase flags in "Options".
 * The static prefs, prefsEditor and backupManager are shared by the activity, the fragment and the
 * listener.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.logging.AppLog;
import com.pelnevio.bibleoffline_pt_ra.android.bill.util.BillingLog;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomListPreference;
import com.pelnevio.bibleoffline_pt_ra.android.resources.SeekBarPreference;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Locale;

/**
 * Preference activity that lists headers from pref_headers in two panes on extra-large screens. It
 * accepts only the fragment classes named in isValidFragment, and it sends the up button to
 * YourAppMainActivity.
 */
public class SettingsActivity extends ThemedPreferenceActivity {

    /**
     * Masks out the size bits of screenLayout and compares them with XLARGE. A large screen gives
     * SIZE_LARGE (3), which is below SIZE_XLARGE (4), so the result is false; an extra-large
     * screen gives 4 and the result is true.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    /**
     * Handle to the "Options" file. It is static so the static change listener can reach it, and
     * it is reassigned by whichever of the activity, the fragment or the listener ran last.
     */
    private static SharedPreferences prefs;
    /**
     * Static so the listener and fragment can call dataChanged after each commit; it is re-created
     * from the current context rather than kept from an older one.
     */
    private static BackupManager backupManager;
    /**
     * Editor for "Options". Each reassignment replaces the previous editor, so values must be
     * committed before another entry point calls prefs.edit().
     */
    private static SharedPreferences.Editor prefsEditor;

    /**
     * Caches the "modo" int at creation. Later changes to "modo" reach it only when the activity
     * is rebuilt, which the NEW_modo branch of the listener forces.
     */
    Integer mode;

    /**
     * Listener shared by every preference passed to bindPreference. Each key-specific block writes
     * the new value into "Options" and commits it, then calls dataChanged. The type checks at the
     * end set summaries for list and ringtone preferences.
     */
    private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // A two-state widget delivers a Boolean here, and a seek bar or list delivers a value
            // whose text the numeric branches parse.
            String stringValue = value.toString();

            // Rebuilt from the preference's own context on every change, so the commit below goes
            // to this context's "Options" file even if another entry point replaced the static
            // fields.
            backupManager = new BackupManager(preference.getContext());
            prefs = preference.getContext().getSharedPreferences("Options", MODE_PRIVATE);
            prefsEditor = prefs.edit();

            final SharedPreferences.Editor defaultPrefsEditor = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();


            // Keys are distinct, so at most one of the key blocks below runs for a change; the
            // instanceof block near the end still runs on top of it for list and ringtone types.
            if (preference.getKey().contentEquals("NEW_modo")) {

                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("modo", 0));


                // The cast requires NEW_modo to be a two-state preference; any other value type
                // throws ClassCastException. True stores 1. False restores the value kept under
                // "modo2", so with "modo2" = 2, switching off writes "modo" = 2, and with no
                // "modo2" it writes 0.
                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("modo", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    int mode = prefs.getInt("modo2", 0);
                    prefsEditor.putInt("modo", mode);
                }
                // commit is synchronous, so the restarted activity below reads the new "modo" in
                // its onCreate.
                prefsEditor.commit();
                backupManager.dataChanged();
                // Reopens this activity straight on GeneralPreferenceFragment with no header list
                // and no transition animation, so the whole screen is built again from the updated
                // "Options" values. The fragment class must stay accepted by isValidFragment.
                Intent intent = new Intent(preference.getContext(), SettingsActivity.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        GeneralPreferenceFragment.class.getName());
                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                preference.getContext().startActivity(intent);
                // Only an Activity context can be finished. With any other context the old screen
                // stays open under the new one.
                if (preference.getContext() instanceof Activity) {
                    ((Activity) preference.getContext()).finish();
                }
            }

            // From here, two-state keys map true to int 1 and false to int 0 under the same name
            // without the NEW_ prefix. The value is logged before and after the commit.
            if (preference.getKey().contentEquals("NEW_sort")) {

                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("sort", 0));


                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("sort", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("sort", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("sort", 0));
            }

            if (preference.getKey().contentEquals("NEW_power")) {

                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("power", 0));


                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("power", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("power", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("power", 0));
            }

            if (preference.getKey().contentEquals("NEW_full")) {

                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("full", 0));


                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("full", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("full", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("full", 0));
            }

            // Besides the 1/0 int, this switch joins or leaves the single "verseday" topic, which
            // is the same for every device language.
            if (preference.getKey().contentEquals("NEW_pushdayF")) {

                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("pushdayF", 0));


                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    FirebaseMessaging.getInstance().subscribeToTopic("verseday");
                    prefsEditor.putInt("pushdayF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("verseday");
                    prefsEditor.putInt("pushdayF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("pushdayF", 0));
            }

            // Picks the language half of the topic pairs used by the next four switches. It starts
            // as "pt", so if the lookup below throws, the empty catch leaves "pt" in place.
            String localidade = "pt";
            try {
                if (Locale.getDefault().getLanguage() != null) {
                    // Matches any language code containing "pt"; every other language, for example
                    // "es", falls back to "en".
                    if (Locale.getDefault().getLanguage().contains("pt")) {
                        localidade = "pt";
                    } else localidade = "en";

                }
            } catch (Exception e) {
            }

            // Turning the switch on joins the topic for the current language and leaves the other
            // one, so a device is in at most one of PTplano and ENplano. Turning it off leaves
            // both, which also clears a subscription made under an earlier language.
            if (preference.getKey().contentEquals("NEW_pushplanoF")) {

                Log.v("SettingsActivity", "TAG Antigo pushplano = " + prefs.getInt("pushplanoF", 0));

                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    if (localidade.contentEquals("pt")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("PTplano");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano");
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic("ENplano");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano");
                    }
                    prefsEditor.putInt("pushplanoF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano");
                    prefsEditor.putInt("pushplanoF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("pushplanoF", 0));
            }

            // Same language-paired subscribe and unsubscribe rule as NEW_pushplanoF, applied to
            // the PTdata and ENdata topics, with the 1/0 int kept under "pushdataF".
            if (preference.getKey().contentEquals("NEW_pushdataF")) {

                Log.v("SettingsActivity", "TAG Antigo pushdata = " + prefs.getInt("pushdataF", 0));

                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    if (localidade.contentEquals("pt")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("PTdata");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata");
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic("ENdata");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata");
                    }
                    prefsEditor.putInt("pushdataF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata");
                    prefsEditor.putInt("pushdataF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("pushdataF", 0));
            }

            // Same paired rule for the PTdomingo and ENdomingo topics, with the result stored
            // under "pushdomingoF".
            if (preference.getKey().contentEquals("NEW_pushdomingoF")) {

                Log.v("SettingsActivity", "TAG Antigo pushdomingo = " + prefs.getInt("pushdomingoF", 0));

                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    if (localidade.contentEquals("pt")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo");
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo");
                    }
                    prefsEditor.putInt("pushdomingoF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo");
                    prefsEditor.putInt("pushdomingoF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("pushdomingoF", 0));
            }

            // Same paired rule for the PTnews and ENnews topics, with the result stored under
            // "pushnewsF".
            if (preference.getKey().contentEquals("NEW_pushnewsF")) {

                Log.v("SettingsActivity", "TAG Antigo pushnews = " + prefs.getInt("pushnewsF", 0));

                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    if (localidade.contentEquals("pt")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("PTnews");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews");
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic("ENnews");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews");
                    }
                    prefsEditor.putInt("pushnewsF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews");
                    prefsEditor.putInt("pushnewsF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("pushnewsF", 0));
            }


            if (preference.getKey().contentEquals("NEW_rtitulos")) {

                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("rtitulos", 0));


                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("rtitulos", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("rtitulos", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("rtitulos", 0));
            }

            // Unlike the other switches, this key is kept in "Options" as a boolean under
            // "jesus_red" rather than as a 1/0 int. The migration in the fragment reads it back
            // with true as the default.
            if (preference.getKey().contentEquals("NEW_rjesus")) {

                boolean jesus_red = prefs.getBoolean("jesus_red", true);

                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putBoolean("jesus_red", true);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putBoolean("jesus_red", false);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            // Same 1/0 mapping as the other switches, stored under "rfab".
            if (preference.getKey().contentEquals("NEW_rfab")) {

                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("rfab", 0));


                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("rfab", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("rfab", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("rfab", 0));
            }

            // The summary is updated by hand because the seek bar does not refresh it itself here.
            // The text is parsed as a float, so a progress of 20 arrives as "20" and is stored as
            // 20.0f under "fonte".
            if (preference.getKey().contentEquals("NEW_fonte")) {

                preference.setSummary(preference.getContext().getString(R.string.fontem) + ": " + stringValue);
                Log.v("SettingsActivity", "TAG Mudando Fonte = " + stringValue);
                prefsEditor.putFloat("fonte", Float.valueOf(stringValue));
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            // Spacing is stored as an int, so stringValue must parse as a whole number; otherwise
            // Integer.valueOf throws NumberFormatException out of the listener.
            if (preference.getKey().contentEquals("NEW_espac")) {

                preference.setSummary(preference.getContext().getString(R.string.config_espac_m) + ": " + stringValue);
                Log.v("SettingsActivity", "TAG Mudando Espaço = " + stringValue);
                prefsEditor.putInt("espac", Integer.valueOf(stringValue));
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            // Both list keys bound in the fragment, NEW_fonte_tipo and NEW_speed_tipo, take this
            // branch. Each shows the chosen entry label as the summary.
            if (preference instanceof ListPreference) {

                Log.v("SettingsActivity", "Entrei na ListPreference");
                ListPreference listPreference = (ListPreference) preference;
                // For this key, "Options" receives the position of the chosen value in the entry
                // list, not the value itself. With values "0","1","2" and a choice of "1", index 1
                // is stored; the migration writes such an index back as text.
                if (preference.getKey().contentEquals("NEW_fonte_tipo")) {
                    int index = listPreference.findIndexOfValue(stringValue);
                    // An unmatched value gives index -1, which clears the summary and skips the
                    // write, so "Options" keeps its previous value.
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                    if (index >= 0) {
                        prefsEditor.putInt("fonte_tipo", index);
                        prefsEditor.commit();
                        backupManager.dataChanged();
                    }
                } else {
                    Log.v("SettingsActivity", "Entrei na Speed " + value);

                    // Any other list key is stored as its value parsed as a float under
                    // "speed_tipo". A value of "1.5" is stored as 1.5f; a value that is not a
                    // number would make parseFloat throw.
                    int index = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

                    if (index >= 0) {
                        prefsEditor.putFloat("speed_tipo", Float.parseFloat(value.toString()));
                        prefsEditor.commit();
                        backupManager.dataChanged();
                    }
                }
            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        String name = ringtone.getTitle(preference.getContext());
                        // Set the summary to reflect the new ringtone display
                        // name.
                        preference.setSummary(name);
                    }
                }
            } else if (preference instanceof CustomListPreference) {
                // Show the selected entry as the summary.
                CustomListPreference customListPreference = (CustomListPreference) preference;
                // Only the summary changes for this type; nothing is written to "Options" here.
                int index = customListPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? customListPreference.getEntries()[index] : null);
            }
            // Returning true lets the framework save the new value into the default preferences as
            // well. Returning false would keep the widget at its old value and leave the two
            // stores disagreeing.
            return true;
        }
    };

    /**
     * Attaches the shared listener without calling it for the current value, so initial summaries
     * must be set elsewhere, as onCreateView does for the seek bars. A null preference throws
     * NullPointerException here, so every key passed in must exist in pref_general.
     */
    private static void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(changeListener);

    }

    /**
     * Sets up the static store handles before anything else in this activity uses them, then reads
     * "modo" once, with 0 when the key is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = this.getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        mode = prefs.getInt("modo", 0);

        setupActionBar();

    }

    /**
     * Shows the up arrow when the theme provides an action bar; without one the screen has no up
     * button and nothing else changes.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The up button opens YourAppMainActivity and still runs the default handling. It then reports
     * the event as consumed, whatever super returned.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        Log.v("AndroidO 2", id + " - " + android.R.id.home);

        if (id == android.R.id.home) {
            Intent i = new Intent(this, YourAppMainActivity.class);
            startActivity(i);
            super.onMenuItemSelected(featureId, item);
            return true;
        } else {
            return super.onMenuItemSelected(featureId, item);
        }

    }

    /**
     * Two panes (headers beside content) appear only when isLargeScreen is true.
     */
    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    /**
     * The header list shown in single-pane mode, and in the left pane of two-pane mode, comes from
     * the pref_headers XML.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Exact class-name match: only the base PreferenceFragment and GeneralPreferenceFragment
        // may be opened through EXTRA_SHOW_FRAGMENT. Any new fragment class must be added here or
        // the activity refuses to show it.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Both values of mode end in the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (mode == 1) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This fragment shows general preferences.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        /**
         * Null when the no-ads layout is used or after onDestroyView; the lifecycle methods below
         * check for null before forwarding calls.
         */
        private AdView adView;
        /**
         * Root layout returned by onCreateView; it is either ad_config or ad_config_noads.
         */
        View view;
        SeekBarPreference fontPreference;
        SeekBarPreference spacingPreference;
        CustomListPreference modePreference;
        /**
         * Snapshot of "compra_noads" taken in onCreate and again in onCreateView. A restore that
         * succeeds later changes the layout only the next time the view is created.
         */
        Boolean noAds;
        /**
         * Reset to false each time the view is created, and set to true by the first successful
         * restore result. While it is true, later failed results show no failure message.
         */
        Boolean purchaseRestored;
        /**
         * Migration flags read from "Options"; false means the matching one-time copy into the
         * default preferences has not run yet.
         */
        Boolean newConfig;
        Boolean newPush;

        /**
         * Both one-time copies must commit before addPreferencesFromResource runs at the end,
         * because the widgets take their starting values from the default preferences when they
         * are loaded.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            backupManager = new BackupManager(getActivity());
            prefs = this.getActivity().getSharedPreferences("Options", MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // Collects every copied value for a block and commits them together at the end of that
            // block.
            final SharedPreferences.Editor defaultPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

            noAds = prefs.getBoolean("compra_noads", false);
            newConfig = prefs.getBoolean("nova_config", false);
            newPush = prefs.getBoolean("novo_push", false);

            // One-time copy of the stored push settings into the default preferences.
            if (newPush == false) {
                // Only 0, or a missing key, gives false; any other stored int, such as 1 or 2,
                // turns the switch on.
                int modo_push_i = prefs.getInt("pushdayF", 0);

                Log.v("SettingsActivity", "Modo Push default = " + modo_push_i);

                if ((modo_push_i == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_pushdayF", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_pushdayF", true);
                }

                modo_push_i = prefs.getInt("pushplanoF", 0);

                Log.v("SettingsActivity", "Modo pushplano default = " + modo_push_i);

                if ((modo_push_i == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_pushplanoF", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_pushplanoF", true);
                }

                modo_push_i = prefs.getInt("pushdataF", 0);

                Log.v("SettingsActivity", "Modo pushdata default = " + modo_push_i);

                if ((modo_push_i == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_pushdataF", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_pushdataF", true);
                }

                modo_push_i = prefs.getInt("pushdomingoF", 0);

                Log.v("SettingsActivity", "Modo pushdomingo default = " + modo_push_i);

                if ((modo_push_i == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_pushdomingoF", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_pushdomingoF", true);
                }

                modo_push_i = prefs.getInt("pushnewsF", 0);

                Log.v("SettingsActivity", "Modo pushnews default = " + modo_push_i);

                if ((modo_push_i == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_pushnewsF", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_pushnewsF", true);
                }

                // The copy is committed before the flag is set. If the process stops between the
                // two commits, the flag stays false and the copy simply runs again with the same
                // values.
                defaultPrefsEditor.commit();
                prefsEditor.putBoolean("novo_push", true);
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            // One-time copy of the stored display settings into the default preferences.
            if (newConfig == false) {
                Log.v("SettingsActivity", "Sou nova config");

                // Unlike the other keys, only "modo" = 1 turns NEW_modo on, so a stored 2 (a value
                // the listener can copy from "modo2") shows the switch as off.
                int modo_nova = prefs.getInt("modo", 0);

                if (modo_nova == 1) {
                    defaultPrefsEditor.putBoolean("NEW_modo", true);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_modo", false);
                }

                modo_nova = prefs.getInt("sort", 0);

                if ((modo_nova == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_sort", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_sort", true);
                }

                int modo_power_i = prefs.getInt("power", 0);

                Log.v("SettingsActivity", "Modo Power default = " + modo_power_i);

                if ((modo_power_i == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_power", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_power", true);
                }

                modo_power_i = prefs.getInt("full", 0);

                Log.v("SettingsActivity", "Modo full screen default = " + modo_power_i);

                if ((modo_power_i == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_full", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_full", true);
                }


                modo_power_i = prefs.getInt("rtitulos", 0);

                Log.v("SettingsActivity", "Modo Rtitles default = " + modo_power_i);

                if ((modo_power_i == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_rtitulos", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_rtitulos", true);
                }

                // Copied straight across as a boolean, with true when "jesus_red" was never
                // written.
                boolean nmodo_red_jesus = prefs.getBoolean("jesus_red", true);


                if (!nmodo_red_jesus) {
                    defaultPrefsEditor.putBoolean("NEW_rjesus", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_rjesus", true);
                }

                modo_power_i = prefs.getInt("rfab", 0);

                Log.v("SettingsActivity", "Modo Button Rfab default = " + modo_power_i);

                if ((modo_power_i == 0)) {
                    defaultPrefsEditor.putBoolean("NEW_rfab", false);
                } else {
                    defaultPrefsEditor.putBoolean("NEW_rfab", true);
                }

                // The index is written as text because the list preference stores its values as
                // strings; index 2 becomes "2". The >= 0 check skips a negative stored value, so
                // the list keeps its own default.
                modo_power_i = prefs.getInt("fonte_tipo", 0);

                Log.v("SettingsActivity", "Modo Fonte Tipo default = " + modo_power_i);

                if (modo_power_i >= 0) {
                    defaultPrefsEditor.putString("NEW_fonte_tipo", String.valueOf(modo_power_i));
                }


                // A missing "fonte" counts as 18.0f, the same 18 that onCreateView uses as the
                // default for NEW_fonte. The int cast truncates, so 17.9f becomes 17.
                float jesus_font_f = prefs.getFloat("fonte", 18.0F);

                Log.v("SettingsActivity", "Modo Fonte Size default = " + jesus_font_f);

                defaultPrefsEditor.putInt("NEW_fonte", (int) jesus_font_f);

                // Spacing is copied unchanged, with 0 when "espac" is absent, matching the default
                // onCreateView reads back.
                modo_power_i = prefs.getInt("espac", 0);

                Log.v("SettingsActivity", "Modo Fonte Espaco default = " + modo_power_i);

                defaultPrefsEditor.putInt("NEW_espac", modo_power_i);

                defaultPrefsEditor.commit();
                prefsEditor.putBoolean("nova_config", true);
                prefsEditor.commit();
                backupManager.dataChanged();
            }


            // Loads the widgets only after both copies above are committed, so they show the
            // migrated values.
            addPreferencesFromResource(R.xml.pref_general);
            // Without this call the fragment would not receive the up button in
            // onOptionsItemSelected.
            setHasOptionsMenu(true);
        }

        /**
         * Handles the up button inside the fragment by opening YourAppMainActivity and consuming
         * the event; other items go to the default handling.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            Log.v("AndroidO", id + " - " + android.R.id.home);

            if (id == android.R.id.home) {
                Intent i = new Intent(getActivity(), YourAppMainActivity.class);
                startActivity(i);
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        /**
         * Builds the ad or no-ads layout, syncs the seek bars and the mode summary with the stored
         * values, and attaches the change and click listeners. Below API 23 it also removes the
         * audio category. The static handles are refreshed first because the click handlers below
         * use prefsEditor and backupManager.
         */
        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            backupManager = new BackupManager(getActivity());
            prefs = this.getActivity().getSharedPreferences("Options", MODE_PRIVATE);
            prefsEditor = prefs.edit();

            final SharedPreferences.Editor defaultPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

            noAds = prefs.getBoolean("compra_noads", false);
            newConfig = prefs.getBoolean("nova_config", false);

            purchaseRestored = false;

            // The banner loads only when "compra_noads" is false. The no-ads layout has no AdView,
            // so adView stays null and the lifecycle methods skip it.
            if (!noAds) {
                view = inflater.inflate(R.layout.ad_config, container, false);

                adView = (AdView) view.findViewById(R.id.adView);

                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
            } else {
                view = inflater.inflate(R.layout.ad_config_noads, container, false);
            }


            // The seek bar position comes from the default store, with 18 when NEW_fonte is
            // absent. Setting the summary, default and progress keeps the label and bar in step
            // with the value the listener last saved.
            fontPreference = (SeekBarPreference) findPreference("NEW_fonte");
            int fonte = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("NEW_fonte", 18);
            fontPreference.setSummary(getString(R.string.fontem) + ": " + fonte);
            fontPreference.setDefaultValue(fonte);
            fontPreference.setProgress(fonte);

            // Same sync for spacing, with 0 as the default when NEW_espac is absent.
            spacingPreference = (SeekBarPreference) findPreference("NEW_espac");
            int espaco = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("NEW_espac", 0);
            spacingPreference.setSummary(getString(R.string.config_espac_m) + ": " + espaco);
            spacingPreference.setDefaultValue(espaco);
            spacingPreference.setProgress(espaco);

            // The summary is the theme name at position "modo" in temaCores, so "modo" must be
            // between 0 and the array length minus 1; otherwise the lookup throws
            // ArrayIndexOutOfBoundsException.
            modePreference = (CustomListPreference) findPreference("NEW_modo2");
            int modo = prefs.getInt("modo", 0);
            String[] themes = getResources().getStringArray(R.array.temaCores);

            modePreference.setSummary(themes[modo]);

            // Each key listed here must exist in pref_general, because bindPreference fails on
            // null; the order of the calls does not matter.
            bindPreference(findPreference("NEW_modo"));
            bindPreference(findPreference("NEW_sort"));
            bindPreference(findPreference("NEW_power"));
            bindPreference(findPreference("NEW_full"));
            bindPreference(findPreference("NEW_pushdayF"));
            bindPreference(findPreference("NEW_pushplanoF"));
            bindPreference(findPreference("NEW_pushdataF"));
            bindPreference(findPreference("NEW_pushdomingoF"));
            bindPreference(findPreference("NEW_pushnewsF"));
            bindPreference(findPreference("NEW_rtitulos"));
            bindPreference(findPreference("NEW_rjesus"));
            bindPreference(findPreference("NEW_fonte_tipo"));
            bindPreference(findPreference("NEW_fonte"));
            bindPreference(findPreference("NEW_espac"));
            bindPreference(findPreference("NEW_speed_tipo"));

            // Opens the main screen with "classw" set to "lang" instead of handling the choice
            // here.
            Preference myPref = findPreference("NEW_versoes");
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = null;
                    i = new Intent(getActivity(), YourAppMainActivity.class);
                    i.putExtra("classw", "lang");
                    getActivity().startActivity(i);
                    return true;
                }
            });

            // Clears the stored plan dates, position, selection, duration and "config_first" from
            // "Options" in a single commit. It then opens the main screen with "classw" set to
            // "plano".
            Preference myPref2 = findPreference("NEW_zeraplano");
            myPref2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = null;
                    prefsEditor.remove("plano_inicial_dia");
                    prefsEditor.remove("plano_inicial_mes");
                    prefsEditor.remove("plano_inicial_ano");
                    prefsEditor.remove("plano_final_dia");
                    prefsEditor.remove("plano_final_mes");
                    prefsEditor.remove("plano_final_ano");
                    prefsEditor.remove("plano_cap");
                    prefsEditor.remove("plano_livro");
                    prefsEditor.remove("i_plano_r_sel");
                    prefsEditor.remove("config_first");
                    prefsEditor.remove("plano_duracao");
                    prefsEditor.commit();
                    backupManager.dataChanged();

                    i = new Intent(getActivity(), YourAppMainActivity.class);
                    i.putExtra("classw", "plano");
                    getActivity().startActivity(i);
                    return true;
                }
            });

            // Purchase restoration
            Preference myPreference = findPreference("NEW_restore_purchase");
            // Starts three restore activities back to back, each with its own request code.
            // onActivityResult matches each code to its restore or failure handler, so a code
            // changed here must also change there.
            myPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(
                                    getActivity(),
                                    RestorePurchaseActivity.class);
                            startActivityForResult(
                                    intent,
                                    2013);
                            intent = new Intent(
                                    getActivity(),
                                    com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.RestorePurchaseActivity.class);
                            startActivityForResult(
                                    intent,
                                    2016);
                            intent = new Intent(
                                    getActivity(),
                                    com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui.RestorePurchaseActivity.class);
                            startActivityForResult(
                                    intent,
                                    2018);
                            return true;
                        }
                    });

            // The category is removed from the screen found under the "preferenceScreen" key, so
            // that key must exist in pref_general on devices below API 23.
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");

            // Below API 23 (M), the speed list is taken out of its category, and the category is
            // taken off the screen, so NEW_speed_tipo appears only on M and later. Its listener
            // was attached above, which does no harm once it is removed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ListPreference speedPreference = (ListPreference) findPreference("NEW_speed_tipo");
                PreferenceCategory prefCat = (PreferenceCategory) findPreference("category_audio");
                prefCat.removePreference(speedPreference);
                preferenceScreen.removePreference(prefCat);
            }

            // Returns the custom ad or no-ads layout, not the framework's default preference view.
            return view;
        }

        /**
         * The ad is paused before the fragment itself pauses.
         */
        @Override
        public void onPause() {
            if (adView != null) {
                adView.pause();
            }
            super.onPause();
        }

        /**
         * The ad resumes only after the fragment is resumed.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (adView != null) {
                adView.resume();
            }
        }

        /**
         * Destroying the ad and clearing the field means a second call skips the block. It also
         * lets a later onCreateView start again from null.
         */
        @Override
        public void onDestroyView() {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            super.onDestroyView();
        }

        /**
         * The three codes are checked separately, and each successful result marks
         * purchaseRestored. For example, if 2018 fails while nothing has succeeded, a failure
         * message shows; if 2013 then succeeds, its restore runs, and a later failure from 2016
         * stays silent.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            if (2013 == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    purchaseRestored = true;
                    restoreNoAds();
                } else {
                    if (!purchaseRestored) {
                        onNoAdsRestoreFailed();
                    }
                }
            }
            if (2016 == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    purchaseRestored = true;
                    restoreNivPurchase();
                } else {
                    if (!purchaseRestored) {
                        onNivRestoreFailed();
                    }
                }
            }
            if (2018 == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    purchaseRestored = true;
                    // Starts as "" for a missing Intent. If the Intent lacks the "purchaseData"
                    // extra, getStringExtra returns null, and putString with null removes the
                    // stored key.
                    String purchaseData = "";
                    if (data != null) {
                        purchaseData = data.getStringExtra("purchaseData");
                        AppLog.debug(purchaseData);
                    }
                    restoreApostolica(purchaseData);
                } else {
                    if (!purchaseRestored) {
                        onApostolicaRestoreFailed();
                    }
                }
            }
        }

        /**
         * Sets "compra_noads" and makes it part of the backup. The banner already on screen stays
         * until the view is created again, because the layout choice happens only in onCreateView.
         */
        private void restoreNoAds() {

            prefsEditor.putBoolean("compra_noads", true);
            prefsEditor.commit();
            backupManager.dataChanged();
            BillingLog.logDebug("Purchased restored");

            // getView must not be null here, so this runs only while the fragment's view exists.
            Snackbar.make(getView(),"Ads: "+getString(R.string.restore_purchase_config),Snackbar.LENGTH_LONG).show();
        }

        /**
         * Reached only while no restore has succeeded since the view was created.
         */
        private void onNoAdsRestoreFailed() {
            BillingLog.logDebug("Failed to restore purchase");
            Snackbar.make(getView(),getString(R.string.restore_purchase_no_config),Snackbar.LENGTH_LONG).show();
        }

        /**
         * Sets "compra_niv" in "Options", commits and notifies backup, then confirms with a
         * snackbar.
         */
        private void restoreNivPurchase() {

            prefsEditor.putBoolean("compra_niv", true);
            prefsEditor.commit();
            backupManager.dataChanged();
            BillingLog.logDebug("Purchased restored NIV");

            Snackbar.make(getView(),"NIV Live Audio: "+getString(R.string.restore_purchase_config),Snackbar.LENGTH_LONG).show();
        }

        /**
         * Same failure message as the other restores; it is shown only while purchaseRestored is
         * false.
         */
        private void onNivRestoreFailed() {
            BillingLog.logDebug("Failed to restore purchase NIV");
            Snackbar.make(getView(),getString(R.string.restore_purchase_no_config),Snackbar.LENGTH_LONG).show();
        }

        /**
         * Stores the flag together with the returned purchase data in a single commit, then passes
         * the activity to SubApostolicaActivity.installContent before confirming with a snackbar.
         */
        private void restoreApostolica(final String purchaseData) {

            prefsEditor.putBoolean("compra_apostolica", true);
            prefsEditor.putString("purchaseData", purchaseData);
            prefsEditor.commit();
            backupManager.dataChanged();
            BillingLog.logDebug("Purchased restored Apostolica");
            com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity.installContent(getActivity());

            Snackbar.make(getView(),getString(R.string.apo_biblia_menu)+": "+getString(R.string.restore_purchase_config),Snackbar.LENGTH_LONG).show();
        }

        /**
         * Logs and shows the shared failure message; purchaseRestored is left unchanged.
         */
        private void onApostolicaRestoreFailed() {
            BillingLog.logDebug("Failed to restore purchase Apostolica");
            Snackbar.make(getView(),getString(R.string.restore_purchase_no_config),Snackbar.LENGTH_LONG).show();
        }
    }
}
