/*
 * Encodes a string as a UTF-8 command payload: the inherited type byte, one length byte, then the
 * text bytes capped at 255, so a 300-byte string keeps only its first 255. If encoding throws, the
 * payload is five bytes, the type byte followed by four zeros. getPayload returns the stored array
 * itself.
 */
package unnamed;

public final class Utf8StringPacket extends BaseCommand
{
    public byte data[];

    public Utf8StringPacket(String text)
    {
        super((byte)4);
        byte bytes[];
        try
        {
            bytes = text.getBytes("UTF-8");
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
        int length;
        if(bytes.length > 255) {
        	length = 255;
        } else {
        	length = bytes.length;
        }

        data = new byte[2 + length];
        data[0] = type;
        data[1] = codec.HexUtil.toByte(length);
        System.arraycopy(bytes, 0, data, 2, length);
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
