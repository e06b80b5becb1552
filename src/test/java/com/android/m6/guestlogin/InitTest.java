/*
 * Checks what init does for the game. With the harness's config, init records the game id and the
 * version passed in, and the local server then receives a device-token call and an app-open log.
 * When the config file is left out of the assets package, init shows a toast that names the
 * missing file.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.utils.ShareReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class InitTest extends LoginHarness {
    @Test
    public void initReadsConfigRegistersForPushAndLogsTheOpen() {
        init();
        assertEquals("GameA", Constants.GAMEID(game));
        assertEquals("1.0.7", ShareReference.get(game, Constants.GAME_VERSION));
        // Both requests reach the server on its own thread, so the test waits until both appear in
        // the received list.
        waitFor(() -> endpoints.received.stream().anyMatch(f -> "Device.token".equals(f.get("do")))
                && endpoints.received.stream().anyMatch(f -> "Log.openApp".equals(f.get("do"))));
        Map<String, String> token = endpoints.received.stream().filter(f -> "Device.token".equals(f.get("do"))).findFirst().get();
        assertTrue(token.get("token").startsWith("gcm-"));
    }

    @Test
    public void aMissingConfigShowsItsError() throws Exception {
        GameActivity.assets = gameAssets(null);
        // A new activity is built because GameActivity keeps the AssetManager it first creates,
        // and startGame already built one over the package that holds the config.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        init();
        waitFor(() -> ShadowToast.showedToast("Error: [VNGConfiguration.ref] file not found in [assets] folder."));
    }
}
