/*
 * Declares packet signing from device and server details, plus release of a Long handle.
 */
package app.sof.api;

public interface PacketSigner {
    void signPacket(String eccsiStr, Long usercertlen, String localDeviceID, String serverUrl, Long length, String serverId, Long special);
    void release(Long handle);
}
