/*
 * Checks how NetworkType maps connectivity to its values. A connected Wi-Fi network gives WIFI and
 * connected mobile gives MOBILE, while any other connected type gives UNKNOWN. A disconnected
 * network or no active network gives NOT_CONNECTED, and a null manager gives UNKNOWN. It also
 * checks that fromCode accepts 3 but rejects 7 with a ParseException.
 */
package com.crittercism.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.ParseException;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeTest {

    private final ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Sets the shadow's active network with the given detailed state and type. The coarse state is
     * CONNECTED only when the detailed state is CONNECTED, so the two never disagree. Subtype 0
     * and "available" true are fixed.
     */
    private NetworkType typeWith(NetworkInfo.DetailedState state, int type) {
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return NetworkType.fromConnectivity(manager);
    }

    @Test
    public void resolvesTheActiveNetwork() {
        assertEquals(NetworkType.WIFI, typeWith(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI));
        assertEquals(NetworkType.MOBILE, typeWith(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE));
        // Ethernet is connected but is neither Wi-Fi nor mobile, so the expected result is UNKNOWN
        // rather than NOT_CONNECTED.
        assertEquals(NetworkType.UNKNOWN, typeWith(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET));
        assertEquals(NetworkType.NOT_CONNECTED, typeWith(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI));
    }

    @Test
    public void noNetworkOrNoManager() {
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(NetworkType.NOT_CONNECTED, NetworkType.fromConnectivity(manager));
        // A missing manager and a missing active network give different results: UNKNOWN for no
        // manager, NOT_CONNECTED for no network.
        assertEquals(NetworkType.UNKNOWN, NetworkType.fromConnectivity(null));
    }

    @Test
    public void fromCodeResolvesKnownCodesAndRejectsOthers() throws ParseException {
        assertEquals(NetworkType.NOT_CONNECTED, NetworkType.fromCode(3));
        try {
            NetworkType.fromCode(7);
            fail();
        } catch (ParseException e) {
            // The rejected code is expected to carry error offset 0.
            assertEquals(0, e.getErrorOffset());
        }
    }
}
