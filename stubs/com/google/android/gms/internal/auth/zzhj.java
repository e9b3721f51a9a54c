// Stand-in for a class of a Google library that no registry here serves: the boolean writers and
// readers that zzhg and zzhh call, over sun.misc.Unsafe. zza tells whether the platform is
// big-endian; a boolean is one byte either way.
package com.google.android.gms.internal.auth;

import java.lang.reflect.Field;
import java.nio.ByteOrder;
import sun.misc.Unsafe;

final class zzhj {
    static final boolean zza = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    private static final Unsafe UNSAFE = unsafe();

    private static Unsafe unsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void access$5100(Object obj, long offset, boolean value) {
        UNSAFE.putByte(obj, offset, (byte) (value ? 1 : 0));
    }

    static void access$6800(Object obj, long offset, boolean value) {
        UNSAFE.putByte(obj, offset, (byte) (value ? 1 : 0));
    }

    static boolean zzq(Object obj, long offset) {
        return UNSAFE.getByte(obj, offset) != 0;
    }

    static boolean zzr(Object obj, long offset) {
        return UNSAFE.getByte(obj, offset) != 0;
    }
}
