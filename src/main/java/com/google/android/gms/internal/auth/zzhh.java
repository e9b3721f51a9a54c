/*
 * Gets and puts double, float and boolean values at a raw offset in an object using the zza handle
 * inherited from zzhi. Doubles and floats are converted to and from their bit patterns, and
 * boolean access is handed to static zzhj helpers.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhh extends zzhi {
    zzhh(Unsafe unsafe) {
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
        // zzhj.zza selects between the two zzhj store routines, matching the choice made on reads
        // in zzf.
        if (zzhj.zza) {
            zzhj.access$5100(obj, offset, value);
        } else {
            zzhj.access$6800(obj, offset, value);
        }
    }

    @Override
    public final void zzd(Object obj, long offset, double value) {
        long doubleToLongBits = Double.doubleToLongBits(value);
        zza.putLong(obj, offset, doubleToLongBits);
    }

    @Override
    public final void zze(Object obj, long offset, float value) {
        // floatToIntBits turns 1.0f into 0x3F800000 and folds any NaN into one pattern before the
        // four-byte write.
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
