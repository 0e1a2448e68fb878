/*
 * Checks AudioService's repeat and shuffle rules. Each test launches the app, opens Radio 48488
 * and drives it with App.perform steps such as tap:, press:, menu: and wait:, then reads the state
 * and current title of the service that Host holds. The assertions imply that the station's list
 * starts with Radio48488 Stream A, followed by Stream B, and ends with Radio48488 Track 1.
 */
package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's repeat and shuffle rules, driven through Radio48488 as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /** Past the end of a track (the host gives each source 3 minutes). */
    private static final String TRACK_ENDS = "wait:" + (Host.MEDIA_DURATION_MS + 1000);
    private App app;

    @Before
    public void open() throws Exception {
        app = App.launch();
        app.perform("tap:Radio 48488");
    }

    @After
    public void stopStation() {
        // Shuts down StationServer after every test.
        stubs.station.StationServer.stop();
    }

    /**
     * Returns the state followed by the title, for example "Playing Radio48488 Stream A".
     */
    private String playing(String... steps) throws Exception {
        app.perform(steps);
        AudioService service = Host.service(AudioService.class);
        return service.getState() + " " + service.getCurrentItem().getTitle();
    }

    @Test
    public void repeatOffStopsAtTheEndsOfTheList() throws Exception {
        assertEquals("Playing Radio48488 Stream A", playing("tap:Radio48488 Stream A", "press:prev"));
        assertEquals("Playing Radio48488 Track 1", playing("tap:Radio48488 Track 1", "press:next"));
        assertEquals("Stopped Radio48488 Track 1", playing(TRACK_ENDS));
    }

    @Test
    public void repeatAllWrapsAroundBothWays() throws Exception {
        // With repeat all, the end of the last track wraps to the first, and prev from the first
        // wraps back to the last.
        assertEquals("Playing Radio48488 Stream A", playing("menu:Repeat all tracks", "tap:Radio48488 Track 1", TRACK_ENDS));
        assertEquals("Playing Radio48488 Track 1", playing("press:prev"));
        assertEquals("Playing Radio48488 Stream A", playing("press:next"));
    }

    @Test
    public void repeatOneReplaysTheTrackButNextMovesOn() throws Exception {
        assertEquals("Playing Radio48488 Stream A", playing("tap:Repeat", "tap:Radio48488 Stream A", TRACK_ENDS));
        assertEquals("Playing Radio48488 Stream B", playing("press:next"));
    }

    @Test
    public void shuffleLeavesTheEndsOfTheList() throws Exception {
        app.perform("tap:Shuffle");
        String fromLast = playing("tap:Radio48488 Track 1", "press:next");
        assertTrue(fromLast, fromLast.startsWith("Playing") && !fromLast.endsWith("Track 1"));
        String fromFirst = playing("tap:Radio48488 Stream A", "press:prev");
        assertTrue(fromFirst, fromFirst.startsWith("Playing") && !fromFirst.endsWith("Stream A"));
    }
}
