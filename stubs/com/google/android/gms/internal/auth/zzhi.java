// Stand-in for a class of a Google library that no registry here serves: the memory accessor that
// zzhg and zzhh extend, over sun.misc.Unsafe.
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

abstract class zzhi {
    final Unsafe zza;

    zzhi(Unsafe unsafe) {
        this.zza = unsafe;
    }

    public abstract double zza(Object obj, long offset);

    public abstract float zzb(Object obj, long offset);

    public abstract void zzc(Object obj, long offset, boolean value);

    public abstract void zzd(Object obj, long offset, double value);

    public abstract void zze(Object obj, long offset, float value);

    public abstract boolean zzf(Object obj, long offset);
}
