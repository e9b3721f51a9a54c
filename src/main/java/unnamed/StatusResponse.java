/*
 * Reads a reply of message type 6. When status is 2, payload bytes 2 and 3 become the status and
 * battery bytes; otherwise only the status byte is read.
 */
package unnamed;

public final class StatusResponse extends MessageReader
{    
    public StatusResponse(final BlePacket uartDataTransport) {
        super((byte)6, uartDataTransport);
    }
    
    @Override
    public final boolean onMessageReceived() {
        if (this.status == 2) {
            this.statusByte = this.payload[2];
            this.batteryByte=this.payload[3];
        }
        else {
            this.statusByte = this.payload[2];
        }
        return true;
    }
    
    public byte statusByte;
    public byte batteryByte;
}
