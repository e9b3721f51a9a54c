/*
 * Groups the method-name strings as constants nested by target: init at the top, then Device, with
 * Lock, Lock.Pin and Gateway beneath it. Each value is the same text as its constant name. The set
 * matches OnindoMethod, so either access path yields the same strings.
 */
package com.tellevik.onindo.common.configs

class OnindoChannel {



    class Method {

        companion object {
            const val init = "init"
        }

        class Device {

            companion object {
                const val search = "search"
                const val activate = "activate"
                const val reset = "reset"
            }

            class Lock {
                companion object {

                    const val syncLocalTime = "syncLocalTime"
                    const val unlock = "unlock"
                    const val remoteUnlock = "remoteUnlock"

                }

                /**
                 * The strings carry no nesting prefix, so Pin.create is only create and Pin.cancel
                 * is only cancel.
                 */
                class Pin {
                    companion object {
                        const val create = "create"
                        const val cancel = "cancel"
                    }
                }

            }

            class Gateway {

                companion object {
                    const val instructionStatus = "instructionStatus"
                    const val configNetwork = "configNetwork"
                }
            }

        }

    }

}
