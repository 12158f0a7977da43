/*
 * Checks the activity's calls that read app and device facts, network state, folders and assets,
 * and that start other activities. Before each call, the test sets the matching Robolectric shadow
 * (meta-data, telephony, secure settings, accounts, connectivity), so the expected answer follows
 * from it. Started intents are read back with getNextStartedActivity. The last test runs with
 * native graphics, so that a real JPEG encoded by ImageIO can be converted.
 */
package com.welberex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import com.azakh.zge.AssetsFileDescriptorData;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceCallsTest extends GameTestBase
{
    @Test
    public void appAndDeviceIdentity()
    {
        // The patch code starts at "0", so HasExpansionPatch is false. Setting "7" later makes it
        // true without a restart, so the value is read again on each call.
        setMetadata("EXPANSION_VERSION_CODE_PATCH", "0");
        startGame();
        assertEquals("1.0", activity.GetAppVersion());
        assertEquals("1", activity.GetAppVersionCode());
        assertEquals("true", activity.getValueFromAppMetadata("AutorotateSupported"));
        assertNull(activity.getValueFromAppMetadata("NoSuchKey"));
        assertFalse(activity.HasExpansionPatch());
        setMetadata("EXPANSION_VERSION_CODE_PATCH", "7");
        assertTrue(activity.HasExpansionPatch());

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkCountryIso("fr");
        // With an empty SIM country the network country is returned; a non-empty SIM country wins,
        // as "de" shows.
        shadowOf(phone).setSimCountryIso("");
        assertEquals("fr", activity.CountryIsoCode());
        shadowOf(phone).setSimCountryIso("de");
        assertEquals("de", activity.CountryIsoCode());

        // Reading the device id needs READ_PHONE_STATE. While no device id is set, it is joined as
        // "null" in front of the ANDROID_ID.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b");
        assertEquals("UID:nullb", activity.GetUniqueId());
        shadowOf(phone).setDeviceId("358240051111110");
        assertEquals("UID:358240051111110b", activity.GetUniqueId());
        // the id's hash is negative and odd: abs(-1) gives segment 1
        assertEquals(1, activity.GetABSegmentIdx());
        // A different ANDROID_ID changes the id's hash and so the segment; with "a" it is 0.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a");
        assertEquals(0, activity.GetABSegmentIdx());

        // With no Google account the username is an empty string, not null; once a com.google
        // account is added, its name is returned.
        assertEquals("", activity.GoogleUsername());
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        assertEquals("player@example.com", activity.GoogleUsername());
    }

    @Test
    public void networkState()
    {
        startGame();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network that is still connecting does not count; only the CONNECTED state makes
        // IsWifiConnected true.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(activity.IsWifiConnected());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(activity.IsWifiConnected());

        assertTrue(activity.isOnline());
        // With no active network at all, isOnline is false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(activity.isOnline());
    }

    @Test
    public void dataFoldersPropertiesAndAssets() throws Exception
    {
        startGame();
        assertTrue(activity.GetDeviceUpdatableResourcesFolder().endsWith("/updatable/"));
        assertEquals("en", activity.ActualLanguage());

        // The third entry of DownloadManagerProperties is the texture format chosen from the GL
        // extensions: an ATC extension gives "atc" and a PVRTC one gives "pvr".
        activity.GetPackFilesManager().SetUpGLExtensionsString("GL_AMD_compressed_ATC_texture " + GL_EXTENSIONS);
        assertEquals(Arrays.asList(app.getString(R.string.download_url), "1.0", "atc"), Arrays.asList(activity.DownloadManagerProperties()));
        activity.GetPackFilesManager().SetUpGLExtensionsString("GL_IMG_texture_compression_pvrtc");
        assertEquals("pvr", activity.DownloadManagerProperties()[2]);

        // The asset's length equals the source asset's size on disk. A missing asset gives null
        // rather than an exception.
        AssetsFileDescriptorData asset = activity.GetAssetsFileDescriptorData("welberex.properties");
        assertEquals(new File("src/main/assets/welberex.properties").length(), asset.length);
        assertTrue(asset.fd.valid());
        assertNull(activity.GetAssetsFileDescriptorData("missing.pak"));
    }

    @Test
    public void browserMailInstallAndImageCalls() throws Exception
    {
        startGame();
        // URL_MORE_GAMES maps to a market search, while any other address is opened as given.
        activity.ShowBrowser(BaseGameActivity.URL_MORE_GAMES);
        assertEquals("market://search?q=welberex", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.ShowBrowser("http://localhost/page");
        assertEquals("http://localhost/page", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.OpenSendMessageWindow("Subject", "Body");
        // The mail intent is wrapped in a chooser, so the message is read from EXTRA_INTENT; the
        // body gets a trailing newline.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The install intent's type comes from MimeTypeMap for the file's extension, so the apk
        // mapping is registered first. An unknown extension leaves the type null.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        activity.InstallExternalApk(activity, new File("/sdcard/extra.apk"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        activity.InstallExternalApk(activity, new File("/sdcard/extra.unknown"));
        assertNull(shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jpgBecomesPngAndAnythingElseNull() throws Exception
    {
        startGame();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // A 4x3 black RGB image encoded as JPEG gives real input; the result is checked only by
        // its first four PNG signature bytes.
        ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        byte[] png = ((BaseGameActivity) activity).ConertJPGtoPNG(jpg.toByteArray());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // Bytes that do not decode as an image make the conversion return null.
        assertNull(((BaseGameActivity) activity).ConertJPGtoPNG("not an image".getBytes()));
    }
}
