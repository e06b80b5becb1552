/*
 * Checks that JSONParser.parse numbers the local_push entries by position and turns timers from
 * seconds into milliseconds, so 60 becomes 60000 and 3600 becomes 3600000.
 */
package com.quadeno.mb.sdk.pushlocal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class JSONParserTest {
    @Test
    public void bootstrapLocalPushesBecomeNumberedDataWithMillisecondTimers() {
        List<LocalPushData> data = JSONParser.parse("{\"returnCode\":1,\"local_push\":{\"data\":["
                + "{\"content\":\"Come back\",\"timer\":60},{\"content\":\"Gift\",\"timer\":3600}]}}");
        assertEquals(2, data.size());
        assertEquals(1, data.get(1).getId());
        assertEquals("Gift", data.get(1).getContent());
        assertEquals(60_000L, data.get(0).getTimer());
        assertEquals(3_600_000L, data.get(1).getTimer());
    }
}
