/*
 * Reads and writes double, float and boolean values at a raw offset inside an object through the
 * zza handle inherited from zzhi. Floating values move as raw bit patterns, while booleans go to
 * static zzhj helpers.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhg extends zzhi {
    zzhg(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double zza(Object obj, long offset) {
        return Double.longBitsToDouble(zza.getLong(obj, offset));
    }

    @Override
    public final float zzb(Object obj, long offset) {
        return Float.intBitsToFloat(zza.getInt(obj, offset));
    }

    @Override
    public final void zzc(Object obj, long offset, boolean value) {
        // The static flag zzhj.zza picks which zzhj routine stores the boolean, and the same flag
        // picks the read in zzf.
        if (zzhj.zza) {
            zzhj.access$5100(obj, offset, value);
        } else {
            zzhj.access$6800(obj, offset, value);
        }
    }

    @Override
    public final void zzd(Object obj, long offset, double value) {
        // doubleToLongBits folds every NaN into one pattern, so 1.0 is written as
        // 0x3FF0000000000000.
        long doubleToLongBits = Double.doubleToLongBits(value);
        zza.putLong(obj, offset, doubleToLongBits);
    }

    @Override
    public final void zze(Object obj, long offset, float value) {
        int floatToIntBits = Float.floatToIntBits(value);
        zza.putInt(obj, offset, floatToIntBits);
    }

    @Override
    public final boolean zzf(Object obj, long offset) {
        if (zzhj.zza) {
            return zzhj.zzq(obj, offset);
        }
        return zzhj.zzr(obj, offset);
    }
}
