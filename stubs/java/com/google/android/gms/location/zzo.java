// Stand-in for Play services location's shrunk feature list (zzo): zzj is the feature of removing a listener
// through transaction 89.
package com.google.android.gms.location;

import com.google.android.gms.common.Feature;

public final class zzo {
    public static final Feature zzj = new Feature("location_updates_with_callback", 1);
}
