/*
 * Holds a fixed table that turns an integer status code into a user-facing message string, built
 * once when the class loads. Codes are grouped by hundreds: 1xx cover SDK setup, connectivity and
 * instance state, 2xx device scan, activation, registration and reset, 3xx unlocking, local time
 * sync and pin instructions, and 4xx network gateway configuration. Callers read statusMessages
 * directly, and a code missing from the table gives null from Map.get, so callers need their own
 * fallback text.
 */
package app.messages;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ErrorMessages {
    /**
     * Shared instance, though the class declares no instance state, so all data is reached through
     * the static map.
     */
    public static final ErrorMessages instance = new ErrorMessages();
    // Status code to user-facing message.
    public static final Map<Integer, String> statusMessages;

    static {
        // Kotlin mapOf keeps the entry order given here and lets a later pair replace an earlier
        // one with the same key; every code listed is distinct, so all 37 entries survive. For
        // example, get(108) yields the no-internet message.
        statusMessages = MapsKt.mapOf(TuplesKt.to(Integer.valueOf(100), "SDK initialization successful"), TuplesKt.to(Integer.valueOf(101), "Context not Valid!"), TuplesKt.to(Integer.valueOf(102), "Failed to connect to the server!"), TuplesKt.to(Integer.valueOf(103), "Unregistered app!"), TuplesKt.to(Integer.valueOf(104), "Failed to create instance!"), TuplesKt.to(Integer.valueOf(105), "SDK initialization failed!"), TuplesKt.to(Integer.valueOf(106), "Failed to load settings!"), TuplesKt.to(Integer.valueOf(107), "SDK setup failed!"), TuplesKt.to(Integer.valueOf(108), "Internet connection not available!"), TuplesKt.to(Integer.valueOf(109), "Bluetooth not active!"), TuplesKt.to(Integer.valueOf(110), "Failed to load instance!"), TuplesKt.to(Integer.valueOf(111), "Instance not found!\nPlease init sdk first!"), TuplesKt.to(Integer.valueOf(200), "Successfully scanned the device"), TuplesKt.to(Integer.valueOf(201), "Failed to scan device!"), TuplesKt.to(Integer.valueOf(202), "Device activation successfully"), TuplesKt.to(Integer.valueOf(203), "Device not found!"), TuplesKt.to(Integer.valueOf(204), "Activation is in progress!"), TuplesKt.to(Integer.valueOf(205), "Failed to connect to the device!"), TuplesKt.to(Integer.valueOf(206), "Failed to get response!"), TuplesKt.to(Integer.valueOf(207), "Device activation failed!\nPlease hard reset device!"), TuplesKt.to(Integer.valueOf(208), "Successfully register device"), TuplesKt.to(Integer.valueOf(209), "Failed to register device!\nPlease hard reset device"), TuplesKt.to(Integer.valueOf(210), "Successfully reset device"), TuplesKt.to(Integer.valueOf(211), "Invalid device!"), TuplesKt.to(Integer.valueOf(212), "Failed to reset device!"), TuplesKt.to(Integer.valueOf(300), "Successfully unlocked"), TuplesKt.to(Integer.valueOf(301), "Failed to unlock!"), TuplesKt.to(Integer.valueOf(302), "Local time sync successfully"), TuplesKt.to(Integer.valueOf(303), "Failed to sync local time!"), TuplesKt.to(Integer.valueOf(304), "In sync process!"), TuplesKt.to(Integer.valueOf(305), "Successfully sent instructions for remote unlock"), TuplesKt.to(Integer.valueOf(306), "Successfully sent instructions to create a pin"), TuplesKt.to(Integer.valueOf(307), "Successfully sent instructions to cancel pin"), TuplesKt.to(Integer.valueOf(400), "Successfully config network gateway"), TuplesKt.to(Integer.valueOf(401), "Failed to configure network gateway!"), TuplesKt.to(Integer.valueOf(402), "In the process of configuring network gateway!"), TuplesKt.to(Integer.valueOf(403), "Successfully get instruction status"));
    }
}
