package legacy;

import java.util.ArrayList;
import java.util.UUID;

public final class LegacyService {
    public ArrayList<LegacyCharacteristic> characteristics = new ArrayList<>();

    /**
     * Returns the first characteristic with an equal UUID, or null. An entry with a null uuid
     * throws.
     */
    public final LegacyCharacteristic findCharacteristic(UUID uuid) {
        for (LegacyCharacteristic characteristic : characteristics) {
            if (characteristic.uuid.equals(uuid)) {
                return characteristic;
            }
        }
        return null;
    }
}
