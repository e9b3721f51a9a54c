package unnamed;

public final class Utf8StringPacket extends BaseCommand
{
    public byte data[];

    /**
     * Layout: type byte 4, a length byte, then up to 255 UTF-8 bytes; longer strings are cut,
     * possibly inside a multi-byte character. If encoding fails, 5 bytes go out: the type and four
     * zeros.
     */
    public Utf8StringPacket(String s)
    {
        super((byte)4);
        byte bytes[];
        try
        {
            bytes = s.getBytes("UTF-8");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            bytes = null;
        }
        if(bytes == null)
        {
        	data = new byte[5];
            for(int j = 0; j < 5; j++) {
            	data[j] = 0;
            }
            data[0] = type;
            return;
        }
        int i;
        if(bytes.length > 255) {
        	i = 255;
        } else {
        	i = bytes.length;
        }

        data = new byte[2 + i];
        data[0] = type;
        data[1] = codec.HexUtil.toByte(i);
        System.arraycopy(bytes, 0, data, 2, i);
    }

    @Override
    public final int getPayloadLength()
    {
        return data.length;
    }

    @Override
    public final byte[] getPayload()
    {
        return data;
    }
}
