package unnamed;

public final class StatusResponse extends MessageReader
{    
    public StatusResponse(final BlePacket uartDataTransport) {
        super((byte)6, uartDataTransport);
    }
    
    @Override
    public final boolean onMessageReceived() {
        if (this.status == 2) {
            this.status2 = this.payload[2];
            this.mode=this.payload[3];
        }
        else {
            this.status2 = this.payload[2];
        }
        return true;
    }
    
    public byte status2;
    public byte mode;
}
