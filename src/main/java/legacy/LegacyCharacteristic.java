package legacy;

import java.util.UUID;

/**
 * A characteristic that LegacyService finds by UUID.
 */
public final class LegacyCharacteristic {
    public UUID uuid;
    public byte[] value;
}
