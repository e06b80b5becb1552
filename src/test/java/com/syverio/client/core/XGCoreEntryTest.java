/*
 * Tests XGCoreEntry features against a local server that runs ChannelEndpoints: joining a QQ
 * group, reading config values, saving a picture to MediaStore, sorting role names by weight and
 * opening the customer-service page. setUp starts the server, writes a config file that points
 * authUrl at it, runs the application and activity hooks of an XGChannel with no overrides, and
 * signs in user u1. Server replies arrive on other threads, so await runs the main looper until a
 * condition holds. The server is stopped after each test, and one test stops it early on purpose
 * to force a failure.
 */
package com.syverio.client.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.activity.XGCommonWebActivity;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.inner.XGChannel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.ChannelEndpoints;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class XGCoreEntryTest {
    /**
     * Starts with a comma so loadConfig can append it inside the config object; passing an empty
     * string leaves out syverio_config_key.
     */
    private static final String SYVERIO_CONFIG = ",\"syverio_config_key\":{\"appDownLoadUrl\":\"https://game.test/app.apk\","
            + "\"qqGroup\":{\"key\":\"configKey\",\"group\":\"configGroup\"}}";
    /**
     * An empty subclass, so only the base channel's behaviour runs.
     */
    private final XGChannel game = new XGChannel() {};
    private final XGCoreEntry entry = XGCoreEntry.getInstance();
    private LocalServer server;
    private ChannelEndpoints channelServer;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // The key matches xgAppKey in the config written by loadConfig.
        channelServer = new ChannelEndpoints(server, "appKey");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        loadConfig(SYVERIO_CONFIG);
        game.onCreate(activity);
        // Sets the user that requests report; uid u1 is what the QQ join and the role query rely
        // on.
        AuthService.authInfo("vng", "7", "session", "u1", "Ann", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void loadConfig(String syverioConfig) throws Exception {
        // authUrl is the local server's address, so every channel request made by the code under
        // test goes there.
        Files.writeString(new File(activity.getFilesDir(), XGInfo.CONFIG_FILE).toPath(), "{\"xgAppId\":\"1001\",\"xgAppKey\":\"appKey\","
                + "\"channelId\":\"vng\",\"planId\":\"7\",\"deviceId\":\"dev1\",\"authUrl\":\"" + server.url() + "\"" + syverioConfig + "}");
        // Re-running the application hook makes a rewritten file take effect, which
        // configAndModuleInfo relies on after loadConfig("").
        game.onApplicationCreate(activity.getApplication());
    }

    /** Runs the main looper until done holds, while the local server answers on its own threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep plus one idle of the main looper, about five
        // seconds, so results the server thread posts to the main thread get run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String text) {
        // Matches the whole message exactly, not a prefix.
        return ShadowLog.getLogsForTag("XGLog").stream().anyMatch(item -> item.msg.equals(text));
    }

    @Test
    public void joinQQGroupStartsQQAndReportsTheJoinSigned() throws Exception {
        assertTrue(entry.joinQQGroup(activity, "{\"key\":\"paramKey\",\"group\":\"paramGroup\"}"));
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertTrue(qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // The URI ends in the percent-encoded "&k=" followed by the key from the params, which
        // wins over the configured key.
        assertTrue(qq.getDataString().endsWith("%26k%3DparamKey"));
        // The join is reported to the server asynchronously, with the group from the params, the
        // signed-in uid and the config's deviceId.
        await(() -> channelServer.qqGroupJoins.size() == 1);
        JSONObject join = channelServer.qqGroupJoins.get(0);
        assertEquals("paramGroup", join.getString("groupId"));
        assertEquals("u1", join.getString("uid"));
        assertEquals("dev1", join.getString("deviceId"));

        // No key in the params: the config's key and group.
        assertTrue(entry.joinQQGroup(activity, null));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3DconfigKey"));
        await(() -> channelServer.qqGroupJoins.size() == 2);
        assertEquals("configGroup", channelServer.qqGroupJoins.get(1).getString("groupId"));
    }

    @Test
    public void configAndModuleInfo() throws Exception {
        assertEquals("https://game.test/app.apk", entry.getAppDownloadUrl(activity));
        // Every module flag is false for this channel.
        assertEquals("{\"qrcode\":false,\"share\":false,\"TPNS\":false,\"firebase\":false,\"adjust\":false}",
                entry.getOperationToolInfo());

        loadConfig("");
        assertEquals("", entry.getAppDownloadUrl(activity));
        // Without the config key and with params that are not JSON, the call returns false and
        // starts nothing.
        assertFalse(entry.joinQQGroup(activity, "not json"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savePictureToAlbumWritesTheBytesIntoMediaStore() throws Exception {
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File file = new File(activity.getCacheDir(), "shot.jpg");
        Files.write(file.toPath(), picture);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream entryBytes = new ByteArrayOutputStream(); // the first entry inserted gets id 1
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), entryBytes);

        // The padded path still works, so surrounding spaces are ignored.
        entry.savePictureToAlbum(activity, " " + file.getPath() + " ");
        assertArrayEquals(picture, entryBytes.toByteArray());
        // The first insert files the picture under DCIM/seasun.
        assertEquals("DCIM/seasun", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("Saved to the album.", ShadowToast.getTextOfLatestToast());

        // A missing file gives the failure toast instead of the success toast.
        entry.savePictureToAlbum(activity, new File(activity.getCacheDir(), "missing.jpg").getPath());
        assertEquals("Not saved to the album.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleNamesComeBackSortedByWeight() throws Exception {
        List<Object[]> results = new ArrayList<>();
        SYVERIO.getInstance().setXgGenericCallBack((code, customInfo, data) -> results.add(new Object[] {code, customInfo, data}));
        entry.recordRoleInfo(activity, new RoleInfo("u1", "r1", "Archer", "s1", "S1", "z1", "Z1"), "levelUp", "{\"level\":10,\"power\":5}");
        entry.recordRoleInfo(activity, new RoleInfo("u1", "r2", "Bard", "s1", "S1", "z1", "Z1"), "levelUp", "{\"level\":30,\"power\":1}");
        entry.recordRoleInfo(activity, new RoleInfo("u1", "r3", "Cleric", "s2", "S2", "z1", "Z1"), "enterGame", "{\"level\":30,\"power\":9}");
        // This role belongs to another user and is left out of the names returned for u1.
        entry.recordRoleInfo(activity, new RoleInfo("u2", "r9", "Other", "s1", "S1", "z1", "Z1"), "enterGame", "{\"level\":99}");
        // Recording is asynchronous, so the query waits until the server holds all four roles.
        await(() -> channelServer.roles.size() == 4);

        entry.getRoleNamesSortByWeight(activity, "level,power");
        await(() -> results.size() == 1);
        entry.getRoleNamesSortByWeight(activity, "power");
        await(() -> results.size() == 2);
        assertEquals(200, results.get(0)[0]);
        assertEquals("getRoleNamesSortByWeight", results.get(0)[1]);
        // With "level,power" the order is Cleric (30, 9), Bard (30, 1), Archer (10, 5): level
        // first, then power for the tie.
        assertEquals("[\"Cleric\",\"Bard\",\"Archer\"]", results.get(0)[2].toString());
        // Sorting by power alone gives 9, 5, 1, so Archer now comes before Bard.
        assertEquals("[\"Cleric\",\"Archer\",\"Bard\"]", results.get(1)[2].toString());

        server.stop();
        entry.getRoleNamesSortByWeight(activity, "level");
        await(() -> results.size() == 3);
        // With the server down the query still calls back, but with code 9999.
        assertEquals(9999, results.get(2)[0]);
    }

    @Test
    public void openCustomerServiceConversationOpensThePageOnCodeZeroOnly() throws Exception {
        // No URL is registered yet, so the fetch fails with code 404 and a toast.
        entry.openCustomerServiceConversation("");
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("xgTrace event = xgFetchCustomerServiceUrlResult status = 1 msg = code = 404 msg = 网络异常"));

        channelServer.setCustomerServiceUrl("1001", "https://service.test/chat");
        // With the auth info cleared, the reply carries code 1001 and no page opens.
        XGInfo.setAuthInfo(null);
        entry.openCustomerServiceConversation("");
        await(() -> "not logged in".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("xgTrace event = xgFetchCustomerServiceUrlResult status = 1 msg = code = 1001 msg = not logged in"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        AuthService.authInfo("vng", "7", "session", "u1", "Ann", "");
        // Auth info and an entered role are both in place before the successful fetch.
        game.onEnterGame(new RoleInfo("u1", "r1", "Archer", "s1", "S1", "z1", "Z1"));
        entry.openCustomerServiceConversation("");
        await(() -> logged("xgTrace event = xgFetchCustomerServiceUrlResult status = 0 msg = success"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(XGCommonWebActivity.class.getName(), page.getComponent().getClassName());
        // The web screen's first content child is the WebView that loads the fetched URL.
        ViewGroup content = Robolectric.buildActivity(XGCommonWebActivity.class, page).setup().get().findViewById(android.R.id.content);
        assertEquals("https://service.test/chat", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
