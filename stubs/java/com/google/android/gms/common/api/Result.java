// Stand-in for Google Play services' Result (the Play services host is not on this machine): the
// answer of a Play services call.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
