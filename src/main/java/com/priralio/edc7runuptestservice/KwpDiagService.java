/*
 * Keeps one process-wide instance that builds a four-byte IO-control request, sends it on
 * whichever link was set last, and accepts only an answer that echoes the identifier.
 * SetComProtocol must be called before IOControlWrite; until then every write returns -1 without
 * sending anything.
 */
package com.priralio.edc7runuptestservice;

import com.priralio.diagcom.management.DiagServiceComProtocol;

/**
 * KWP2000 requests to the engine controller, sent over the link that the diagnostic host hands in.
 */
public class KwpDiagService {

    private static final int SID_IO_CONTROL_BY_LOCAL_ID = 0x30;
    private static final int POSITIVE_RESPONSE_OFFSET = 0x40;

    private static final KwpDiagService sInstance = new KwpDiagService();

    /**
     * Volatile so that a link set on one thread is seen by a write running on another.
     */
    private volatile DiagServiceComProtocol mComProtocol = null;

    public static KwpDiagService instance() {
        return sInstance;
    }

    public void SetComProtocol(DiagServiceComProtocol comProtocol) {
        mComProtocol = comProtocol;
    }

    /**
     * InputOutputControlByLocalIdentifier: 30, identifier high byte, identifier low byte, control
     * value. Returns 0 when the controller answers 70 with the same identifier, -1 otherwise.
     */
    public int IOControlWrite(int nLID, int nValue) {
        // Example: nLID 0x112 with nValue 0xFF gives 30 01 12 FF. Bits of nLID above the low
        // sixteen, and of nValue above the low eight, are dropped by the byte casts.
        byte[] request = {(byte) SID_IO_CONTROL_BY_LOCAL_ID, (byte) (nLID >> 8), (byte) nLID, (byte) nValue};
        // Read once into a local so that the null check and the call use the same link even if
        // SetComProtocol replaces it in between.
        DiagServiceComProtocol comProtocol = mComProtocol;
        byte[] answer = comProtocol == null ? null : comProtocol.SendReceive(request);
        // The length check guards the index reads. A negative answer such as 7F 30 22 fails on its
        // first byte, because only 0x70 passes.
        if (answer != null && answer.length >= 3
                && (answer[0] & 0xFF) == SID_IO_CONTROL_BY_LOCAL_ID + POSITIVE_RESPONSE_OFFSET
                && answer[1] == request[1] && answer[2] == request[2]) {
            return 0;
        }
        return -1;
    }
}
