/*
 * Holds a device name together with its Key as one value.
 */
package app.entry

import com.tellevik.onindo.model.Key

data class DeviceModel(val name: String, val key: Key)
