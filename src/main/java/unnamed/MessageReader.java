package unnamed;

import android.util.Log;

import codec.HexUtil;

public abstract class MessageReader extends LockMessage {
    public int expectedLength;
    public int receivedLength;
    public BlePacket transport;

    public MessageReader(byte msgType, BlePacket packet) {
        super(msgType);
        this.transport = packet;
    }

    /**
     * Clears payload and status first, so a failed read never leaves a previous message behind.
     */
    public final boolean receiveMessage(long timeout) {
        payload = null;
        status = 0;

        boolean flag = false;

        int offset;
        byte[] part1;
        byte[] temp;
        int temp2;
            try {
                part1 = ((BleDataTransport)transport).receiveData(timeout);
                // Fewer than two bytes cannot hold type and length, so buffered data is dropped.
                if ((part1 == null) || (part1.length < 2)) {
                    Log.e("f2", "Wrong Message size.");
                    ((BleDataTransport)transport).clearData();
                } else {
                    if (LogUtil.debugEnabled) LogUtil.logInfo("f2", "Receive first byte: " + HexUtil.toDump(part1));

                    if (part1[0] == type) {

                        // second byte gives the body length; the full message adds the two header bytes
                        status = part1[1] & 0xFF;
                        // The length byte is unsigned: length 5 gives 7 bytes, 0x80 gives 130.
                        expectedLength = (status + 1 + 1);
                        payload = new byte[expectedLength];

                        receivedLength = 0;

                        // Copies the whole first chunk; a chunk longer than expectedLength throws
                        // and is caught, so the read fails.
                        System.arraycopy(part1, 0, payload, 0, part1.length);
                        receivedLength += part1.length;

                        while (receivedLength < expectedLength) {
                            offset = (expectedLength - receivedLength);
                            temp = ((BleDataTransport)transport).receiveData(timeout);
                            if ((temp != null) && (temp.length != 0)) {
                                temp2 = temp.length;
                                if (offset < temp.length) {
                                    Log.e("f2", "Too much bytes for message, exceed: " + (temp.length - offset));
                                    // Extra bytes beyond the message are discarded, but
                                    // receivedLength still counts them, which only ends the loop.
                                    temp2 = offset;
                                }
                                System.arraycopy(temp, 0, payload, receivedLength, temp2);
                                receivedLength += temp.length;
                            }
                            else {
                                // An empty or timed-out chunk stops the read with an incomplete
                                // message, returning false.
                                Log.e("f2", "Cannot get enough bytes for message. ");
                                break;
                            }
                        }

                        if (receivedLength < expectedLength) {
                        }
                        else {
                            if (LogUtil.debugEnabled) LogUtil.logInfo("f2", "Receive message: " + HexUtil.toDump(payload));
                            flag = true;
                        }
                    }
                    else {
                        Log.e("f2", "Message Type Error, expected: " + type + ", found: " + (part1[0] & 0xff));
                        ((BleDataTransport)transport).clearData();
                    }
                }
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }

        if (!flag) {
            return false;
        }

        // Only a complete message with the right type is handed to the subclass parser.
        return onMessageReceived();
    }
    public abstract boolean onMessageReceived();
}
