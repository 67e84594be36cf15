/*
 * Checks the facts Device collects once AppContext is initialised and loaded in Robolectric's
 * default environment: the device-id query string with its fixed leading parameters, the CMNET
 * network type reported as p21=1, a positive screen width, screen size level THREE and an SD card
 * path of "/".
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void factsAreCollectedUnderTheDefaultNetwork() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();

        String id = Device.getDeviceId();
        assertTrue(id, id.startsWith("pc=10&p2=108238&p3=6300&p4=501603&p5="));
        // a mobile connection without an APN name is the default, CMNET
        assertEquals(Device.NETTYPE_CMNET, Device.getCurrentNetworkType());
        assertTrue(id, id.contains("&p21=1&"));
        assertTrue(Device.getScreenWidth() > 0);
        assertEquals(ScreenSize.THREE, Device.getScreenSizeLevel());
        assertEquals("/", Device.getSdcardPath());
    }
}
