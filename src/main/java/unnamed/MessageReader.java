/*
 * Reads one framed message from a BleDataTransport into payload. The first byte must equal type,
 * and the second byte is the body length. Chunks are appended until 2 + length bytes arrive.
 * Subclasses parse payload in onMessageReceived, which is called only after a complete read.
 * status keeps the length byte.
 */
package unnamed;

import android.util.Log;

import codec.HexUtil;

public abstract class MessageReader extends LockMessage {
    public int expectedLength;
    public int receivedLength;
    /**
     * Cast to BleDataTransport on every use, so the packet given to the constructor must be one.
     */
    public BlePacket transport;

    public MessageReader(byte msgType, BlePacket packet) {
        super(msgType);
        this.transport = packet;
    }

    public final boolean receiveMessage(long timeout) {
        // Cleared first, so a read that fails before the header is parsed leaves payload null and
        // status 0.
        payload = null;
        status = 0;

        boolean complete = false;

        int remaining;
        byte[] firstChunk;
        byte[] chunk;
        int copyLength;
            try {
                firstChunk = ((BleDataTransport)transport).receiveData(timeout);
                // Two bytes are needed for the header. The transport is cleared so leftover bytes
                // do not start the next read.
                if ((firstChunk == null) || (firstChunk.length < 2)) {
                    Log.e("f2", "Wrong Message size.");
                    ((BleDataTransport)transport).clearData();
                } else {
                    if (LogUtil.debugEnabled) LogUtil.logInfo("f2", "Receive first byte: " + HexUtil.toDump(firstChunk));

                    if (firstChunk[0] == type) {

                        // second byte gives the body length; the full message adds the two header bytes
                        status = firstChunk[1] & 0xFF;
                        // The length byte is unsigned: length 5 gives 7 bytes, 0x80 gives 130.
                        expectedLength = (status + 1 + 1);
                        payload = new byte[expectedLength];

                        receivedLength = 0;

                        // The first chunk is copied whole, including both header bytes.
                        System.arraycopy(firstChunk, 0, payload, 0, firstChunk.length);
                        receivedLength += firstChunk.length;

                        // Each receiveData call waits up to timeout, so one message can take
                        // several timeouts. For example, length 18 needs 20 bytes: a first chunk
                        // of 12 leaves 8, and one more chunk of 8 ends the loop.
                        while (receivedLength < expectedLength) {
                            remaining = (expectedLength - receivedLength);
                            chunk = ((BleDataTransport)transport).receiveData(timeout);
                            if ((chunk != null) && (chunk.length != 0)) {
                                copyLength = chunk.length;
                                // Bytes past the expected end are logged and dropped, and only the
                                // remaining count is copied.
                                if (remaining < chunk.length) {
                                    Log.e("f2", "Too much bytes for message, exceed: " + (chunk.length - remaining));
                                    copyLength = remaining;
                                }
                                System.arraycopy(chunk, 0, payload, receivedLength, copyLength);
                                receivedLength += chunk.length;
                            }
                            else {
                                // A null or empty chunk ends the loop early, so the message stays
                                // incomplete and false is returned.
                                Log.e("f2", "Cannot get enough bytes for message. ");
                                break;
                            }
                        }

                        if (receivedLength < expectedLength) {
                        }
                        else {
                            if (LogUtil.debugEnabled) LogUtil.logInfo("f2", "Receive message: " + HexUtil.toDump(payload));
                            complete = true;
                        }
                    }
                    else {
                        Log.e("f2", "Message Type Error, expected: " + type + ", found: " + (firstChunk[0] & 0xff));
                        ((BleDataTransport)transport).clearData();
                    }
                }
            }
            catch (Exception exc) {
                // Exceptions from the transport are printed, and the method returns false without
                // calling onMessageReceived.
                exc.printStackTrace();
            }

        if (!complete) {
            return false;
        }

        return onMessageReceived();
    }
    public abstract boolean onMessageReceived();
}
