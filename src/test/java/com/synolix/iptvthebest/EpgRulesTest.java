/*
 * Checks how the live screen builds its EPG from two sources: a JSON EPG file for the ezserver
 * panel and programmes stored in the EPG database. Each test writes programmes at offsets from a
 * minute-aligned now, launches the screen and waits with until for the list to fill. It then
 * compares titles, the placeholder row and the now/next text against times formatted by the same
 * hm helper, so the expected strings follow the device's zone.
 */
package com.synolix.iptvthebest;

import static com.synolix.iptvthebest.LiveTvTest.titles;
import static com.synolix.iptvthebest.LiveTvTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import database.EpgDatabase;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/**
 * EPG rules under jobs 1, 2 and 5: which panel programmes are kept (running ones, at most 16, else
 * the placeholder row), 24/12-hour now/next text, XMLTV stamps with a zone and the 12-hour window.
 */
public class EpgRulesTest extends ScreenTestBase {
    private static final long MIN = 60000L;
    /**
     * Rounding down to a whole minute makes hm's output for an offset match the written programme
     * times exactly; for example, 10:07:42 becomes 10:07:00.
     */
    private final long now = System.currentTimeMillis() / MIN * MIN;

    @Test
    public void panelEpgKeepsRunningProgrammesUpTo16ElsePlaceholder() throws Exception {
        // World Report has only a finished programme. News One starts with a finished programme,
        // Done, before the twenty under test.
        StringBuilder news = new StringBuilder("{\"World Report\": [" + programme(-90, -30, "Old") + "], \"News One\": ["
                + programme(-60, -10, "Done"));
        for (int i = 0; i < 20; i++) {
            // Programme i runs from i*30-10 to i*30+20 minutes. P0 therefore runs from 10 minutes
            // ago to 20 minutes ahead and is the running one, and P1 to P19 follow back to back.
            news.append(',').append(programme(i * 30 - 10, i * 30 + 20, "P" + i));
        }
        Files.writeString(panel.epgFile.toPath(), news + "]}");
        settings.putString("ORT_WHICH_PANEL", "ezserver");
        settings.putString("ORT_TIME_FORMAT", "24");
        launchLive();
        until(() -> activity.epgList != null && activity.epgList.size() > 1);
        // Twenty current or upcoming programmes are written but only 16 are kept, and Done is
        // dropped. The list therefore starts at P0 and ends at P15.
        assertEquals(16, activity.epgList.size());
        assertEquals("P0", activity.epgList.get(0).get("title"));
        assertEquals("P15", activity.epgList.get(15).get("title"));
        // The now and next lines read "start - end title" in 24-hour form; for example P0 runs
        // from 10 minutes before now to 20 after.
        assertEquals(hm(-10, "HH:mm") + " - " + hm(20, "HH:mm") + " P0\n" + hm(20, "HH:mm") + " - " + hm(50, "HH:mm")
                + " P1", activity.programDescView.getText().toString().trim());
        // Clicking the second channel row must replace the list with the single placeholder row.
        activity.channelListView.performItemClick(null, 1, 1);
        until(() -> activity.epgList.size() == 1);
        assertEquals(Arrays.asList("EPG not available for this channel"), titles(activity));
        // The placeholder's start is plain text, not a 14-digit stamp, so timeRange shows it
        // unchanged.
        assertEquals("Unavailable", activity.epgList.get(0).get("start"));
        assertEquals("EPG not available for this channel", activity.epgTitleView.getText().toString());
    }

    @Test
    public void dbEpgReadsZonedStampsIn24Or12HourWithin12Hours() {
        EpgDatabase db = new EpgDatabase(context);
        xmltv(db, -10, 50, "City Now");
        xmltv(db, 50, 110, "City Next");
        // City Late starts 13 hours ahead, outside the 12-hour window, so only two titles are
        // expected.
        xmltv(db, 13 * 60, 14 * 60, "City Late");
        settings.putString("ORT_TIME_FORMAT", "24");
        launch("City Live", liveUrl("103"), "103", "2");
        assertEquals(Arrays.asList("City Now", "City Next"), titles(activity));
        String text = activity.programDescView.getText().toString();
        assertTrue(text, text.contains("City Now " + hm(-10, "HH:mm") + " - " + hm(50, "HH:mm")));
        assertTrue(text, text.contains("NEXT: City Next " + hm(50, "HH:mm") + " - " + hm(110, "HH:mm")));
        settings.putString("ORT_TIME_FORMAT", "12");
        // Calls showEpgFromDb directly with the stored channel id, so the 12-hour setting is read
        // without relaunching the screen.
        activity.showEpgFromDb("city.tv", "no");
        text = activity.programDescView.getText().toString();
        assertTrue(text, text.contains("City Now " + hm(-10, "hh:mm a") + " - " + hm(50, "hh:mm a")));
        assertTrue(text, text.contains("NEXT: City Next " + hm(50, "hh:mm a") + " - " + hm(110, "hh:mm a")));
    }

    private String hm(int minutes, String pattern) {
        // MIN is a long, so minutes * MIN is computed in long and large offsets cannot overflow
        // int.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(now + minutes * MIN));
    }

    private String programme(int start, int stop, String title) {
        return "{\"start\":\"" + hm(start, "yyyy/MM/dd HH:mm:ss") + "\",\"stop\":\"" + hm(stop, "yyyy/MM/dd HH:mm:ss")
                + "\",\"title\":\"" + title + "\",\"description\":\"d\"}";
    }

    /** A programme stored as XMLTV stamps in a zone other than the device's. */
    private void xmltv(EpgDatabase db, int start, int stop, String title) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TimeZone local = TimeZone.getDefault();
        // 34,200,000 ms equals +09:30, so a device already at that offset gets GMT-03:00 instead.
        // The stamps' zone therefore always differs from the device's, and the test passes only if
        // the stored offset is applied when reading.
        format.setTimeZone(TimeZone.getTimeZone(local.getRawOffset() == 34200000 ? "GMT-03:00" : "GMT+09:30"));
        insert(db, "programmes", "channel_id", "city.tv", "start", format.format(new Date(now + start * MIN)),
                "stop", format.format(new Date(now + stop * MIN)), "title", title, "description", "d");
    }
}
