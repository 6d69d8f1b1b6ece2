// Stand-in for the engine controller behind the host's link (a device, not rebuilt): it takes the
// cylinder cut-off requests and prints each request and answer in hex.
package com.priralio.diagcom.management;

public class EcuStandIn implements DiagServiceComProtocol {

    private static final int NRC_SERVICE_NOT_SUPPORTED = 0x11;
    private static final int NRC_REQUEST_OUT_OF_RANGE = 0x31;

    @Override
    public byte[] SendReceive(byte[] request) {
        System.out.println("ECU <- " + hex(request));
        byte[] answer;
        int service = request.length > 0 ? request[0] & 0xFF : 0;
        if (service != 0x30) {
            answer = new byte[] {0x7F, (byte) service, NRC_SERVICE_NOT_SUPPORTED};
        } else if (request.length == 4 && request[1] == 0x01 && (request[2] & 0xFF) >= 0x10
                && (request[2] & 0xFF) <= 0x13 && (request[3] == (byte) 0xFF || request[3] == 0x01)) {
            answer = new byte[] {0x70, request[1], request[2], request[3]};
        } else {
            answer = new byte[] {0x7F, (byte) service, NRC_REQUEST_OUT_OF_RANGE};
        }
        System.out.println("ECU -> " + hex(answer));
        return answer;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
