/*
 * Checks that IOControlWrite succeeds only when the answer is positive and echoes identifier 0x112
 * (bytes 01 12).
 */
package com.priralio.edc7runuptestservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class KwpDiagServiceTest {

    /**
     * The service is a shared singleton, so each call replaces its link with one that always gives
     * this answer.
     */
    private static int writeAnswered(byte[] answer) {
        KwpDiagService service = KwpDiagService.instance();
        service.SetComProtocol(request -> answer);
        return service.IOControlWrite(0x112, 0xFF);
    }

    @Test
    public void onlyPositiveResponseForSameIdentifierSucceeds() {
        assertEquals(0, writeAnswered(new byte[] {0x70, 0x01, 0x12, (byte) 0xFF}));
        assertNotEquals(0, writeAnswered(new byte[] {0x7F, 0x30, 0x22}));
        assertNotEquals(0, writeAnswered(null));
        // Low byte 13 differs from the 12 that was sent.
        assertNotEquals(0, writeAnswered(new byte[] {0x70, 0x01, 0x13, (byte) 0xFF}));
        // A one-byte answer fails the length check.
        assertNotEquals(0, writeAnswered(new byte[] {0x70}));
    }
}
