/*
 * Declares the same eleven method-name strings as OnindoChannel.Method under a shorter access
 * path. Gateway, Lock and Lock.Pin sit below Device. Each value is unique across all levels, so a
 * single string still identifies one method.
 */
package com.tellevik.onindo.common.constants

class OnindoMethod {

    companion object {
        const val init = "init"
    }

    class Device {

        companion object {

            const val search = "search"
            const val activate = "activate"
            const val reset = "reset"

        }

        class Gateway {
            companion object {

                const val instructionStatus = "instructionStatus"
                const val configNetwork = "configNetwork"


            }
        }

        class Lock {
            class Pin {

                companion object {
                    const val create = "create"
                    const val cancel = "cancel"

                }

            }

            /**
             * Placing this companion after the nested Pin class changes nothing, because
             * Lock.unlock and Lock.Pin.create resolve the same way.
             */
            companion object {
                const val syncLocalTime = "syncLocalTime"
                const val unlock = "unlock"
                const val remoteUnlock = "remoteUnlock"

            }
        }
    }

}
