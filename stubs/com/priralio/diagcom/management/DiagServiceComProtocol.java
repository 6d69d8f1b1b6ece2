// Stand-in for the diagnostic host's link to the engine controller, which the host hands in.
package com.priralio.diagcom.management;

public interface DiagServiceComProtocol {

    /** Sends one KWP2000 request and returns the controller's answer, or null when there is none. */
    byte[] SendReceive(byte[] request);
}
