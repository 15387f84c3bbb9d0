// Stand-in for the Google Mobile Ads internals (not served): the ad overlay that an overlay
// activity forwards its lifecycle to.
package com.google.android.gms.internal.ads;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.dynamic.ObjectWrapper;

public abstract class ed0 {
    public abstract void F2(Bundle bundle);

    public abstract void J(ObjectWrapper objectWrapper);

    public abstract void P(Bundle bundle);

    public abstract boolean Q();

    public abstract void b5(int requestCode, int resultCode, Intent intent);

    public abstract void f();

    public abstract void k();

    public abstract void l();

    public abstract void m();

    public abstract void n();

    public abstract void p();

    public abstract void q();

    public abstract void r();

    public abstract void y();
}
