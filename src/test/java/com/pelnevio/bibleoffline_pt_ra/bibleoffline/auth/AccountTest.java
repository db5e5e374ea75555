/*
 * Drives the account screens end to end under Robolectric in the Brazilian Portuguese locale:
 * sign-in from the drawer header, the profile and sign-out, a rejected password, and cloud backup
 * and restore of the reading preferences. Each test starts activities through AppHost, reads the
 * intent the previous screen started and passes it to the next one, so the checks follow the same
 * path a user takes. FirebaseAuth.getInstance() is a process-wide singleton, so the signed-in user
 * is state shared by every test, and signOut clears it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class AccountTest {

    @Before
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signInFromTheDrawerHeaderShowsTheProfileThenSignsOut() throws Exception {
        YourAppMainActivity main = startMain();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // With nobody signed in, the header click goes to LoginMainActivity; after sign-in the
        // same click leads to LoginProfileActivity instead.
        nav.getHeaderView(0).findViewById(R.id.headerSignIn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());

        Activity login = AppHost.start(next);
        signIn(login, "leitor@example.com", "segredo1");
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), back.getComponent().getClassName());
        // A successful sign-in both starts the main screen and finishes the login activity, so
        // back does not return to the form.
        assertTrue(login.isFinishing());

        // The returned main activity is a new instance, so the navigation view is looked up again
        // rather than reusing the old reference.
        main = (YourAppMainActivity) AppHost.start(back);
        AppHost.settle();
        nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals("leitor@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.emailSignIn)).getText().toString());
        // The account has no display name, so the header shows the app name, while the profile
        // screen below shows an empty name.
        assertEquals(main.getString(R.string.app_name), ((TextView) nav.getHeaderView(0).findViewById(R.id.nomeSignIn)).getText().toString());
        nav.getHeaderView(0).findViewById(R.id.headerSignIn).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginProfileActivity.class.getName(), next.getComponent().getClassName());

        Activity profile = AppHost.start(next);
        AppHost.settle();
        assertEquals("leitor@example.com", ((TextView) profile.findViewById(R.id.textEmail)).getText().toString());
        assertEquals("", ((TextView) profile.findViewById(R.id.textNome)).getText().toString());
        assertNotNull("photo placeholder", ((ImageView) profile.findViewById(R.id.image_profile)).getDrawable());

        profile.findViewById(R.id.logout_button).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent out = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), out.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the profile and every screen under it from the task
        // when the login screen opens.
        assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aWrongPasswordKeepsTheSignInScreenWithTheReason() throws Exception {
        // The account is created and then signed out, so the sign-in below fails on the password
        // rather than on an unknown email.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dono@example.com", "certa123");
        FirebaseAuth.getInstance().signOut();
        Activity login = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
        signIn(login, "dono@example.com", "errada99");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
        // A failed attempt starts nothing and leaves the login activity open; the reason is
        // searched for across every text in the window, and the whole list becomes the failure
        // message when it is missing.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(AppHost.texts(login.getWindow().getDecorView()).toString(),
                AppHost.texts(login.getWindow().getDecorView()).toString().contains("The password is invalid"));
    }

    @Test
    public void backupFromTheCloudItemIsRestoredOnAFreshInstall() throws Exception {
        // One key of each kind the backup must carry: bookmark, note, colour, read flag and read
        // total; commit writes them synchronously before the activity starts.
        AppHost.options().edit()
                .putString("bookmark_0_1_1", "01O@1@1")
                .putString("anotacoes_0_1_1", "No princípio")
                .putString("cores_0_1_1", "1-2")
                .putBoolean("read_01O_1", true)
                .putInt("readtotal_01O", 1)
                .commit();
        YourAppMainActivity main = startMain();
        // The cloud item, chosen with nobody signed in, leads to the login screen, and a
        // successful sign-in from there continues to BackupActivity rather than to the main
        // screen.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.ic_menu_cloud_up_menu));
        Activity login = AppHost.start(shadowOf(main).getNextStartedActivity());
        signIn(login, "leitor@example.com", "segredo1");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), next.getComponent().getClassName());

        Activity backup = AppHost.start(next);
        AppHost.settle();
        TextView last = (TextView) backup.findViewById(R.id.profile_last_backup);
        // Before any upload, the last-backup line ends with the "no backup" text.
        assertTrue(last.getText().toString(), last.getText().toString().endsWith(backup.getString(R.string.profile_last_backup_no)));
        assertEquals("leitor@example.com", ((TextView) backup.findViewById(R.id.profile_email)).getText().toString());
        backup.findViewById(R.id.backup_button).performClick();
        AppHost.settle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // In this setup the upload lands as a file under the app's files directory, in a folder
        // named by the user's uid; its modification time is what the screen then shows as the last
        // backup.
        File stored = new File(AppHost.app().getFilesDir(), "firebase-storage/MySharedPreferences/" + uid + "/MySharedPreferences.txt");
        assertTrue(stored.isFile());
        assertEquals(backup.getString(R.string.profile_last_backup) + "\n" + new Date(stored.lastModified()), last.getText().toString());

        // a fresh install: the preferences are gone, the same account signs in again
        AppHost.options().edit().clear().commit();
        // With the preferences cleared the screen still shows the stored file's time, so the
        // last-backup value comes from storage, not from local preferences.
        backup = AppHost.start(new Intent(AppHost.app(), BackupActivity.class));
        AppHost.settle();
        assertEquals(backup.getString(R.string.profile_last_backup) + "\n" + new Date(stored.lastModified()),
                ((TextView) backup.findViewById(R.id.profile_last_backup)).getText().toString());
        backup.findViewById(R.id.restore_button).performClick();
        // Restore runs only after the confirmation dialog's positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Every seeded key comes back with the same value and type after the restore.
        assertEquals("01O@1@1", AppHost.options().getString("bookmark_0_1_1", null));
        assertEquals("No princípio", AppHost.options().getString("anotacoes_0_1_1", null));
        assertEquals("1-2", AppHost.options().getString("cores_0_1_1", null));
        assertTrue(AppHost.options().getBoolean("read_01O_1", false));
        assertEquals(1, AppHost.options().getInt("readtotal_01O", 0));
    }

    /**
     * Fills both fields and presses the login button; settle comes last so callers can read the
     * current user and the next started activity right after.
     */
    private static void signIn(Activity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        AppHost.settle();
    }

    private static YourAppMainActivity startMain() throws Exception {
        // Services are bound before the main activity is created, and settle runs before the
        // caller reads the drawer.
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return main;
    }
}
