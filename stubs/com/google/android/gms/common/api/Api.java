// Stand-in for Google sign-in's client (Google Play services), which needs the Play services app
// that no machine here has; a real game build supplies the real one.
package com.google.android.gms.common.api;

public final class Api<O> {
}
