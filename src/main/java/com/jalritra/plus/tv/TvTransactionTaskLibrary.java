package com.jalritra.plus.tv;

import n.e3_2;

/**
 * The d2.k_2 branch of TvTransactionTask (a library's internal callback), moved here unchanged: no
 * project file builds it, and no served library exposes the classes it names, so this class is
 * left out of the build.
 */
public final /* synthetic */ class TvTransactionTaskLibrary implements d2.k_2 {
    public final /* synthetic */ int value;
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;

    @Override // d2.k_2
    public Object c() {
        db.b_2 owner = (db.b_2) this.first;
        m6.j event = (m6.j) this.second;
        ((e3_2) owner.f).L(event, this.value + 1, false);
        return null;
    }

    public /* synthetic */ TvTransactionTaskLibrary(db.b_2 owner, m6.j event, int value) {
        this.first = owner;
        this.second = event;
        this.value = value;
    }
}
