package c.s.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base adapter that supplies the pages shown by a pager.
 */
public abstract class a {
    private DataSetObserver b;
    private final DataSetObservable a = new DataSetObservable();

    @Deprecated
    public abstract void a(View container, int position, Object object);

    public void b(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    @Deprecated
    public void c(View container) {}

    public void d(ViewGroup container) {
        c(container);
    }

    public abstract int e();

    public int f(Object object) {
        return -1;
    }

    public float g(int position) {
        return 1.0F;
    }

    @Deprecated
    public abstract Object h(View container, int position);

    public Object i(ViewGroup container, int position) {
        return h(container, position);
    }

    public abstract boolean j(View view, Object object);

    public void k(Parcelable state, ClassLoader loader) {}

    public Parcelable l() {
        return null;
    }

    @Deprecated
    public void m(View container, int position, Object object) {}

    public void n(ViewGroup container, int position, Object object) {
        m(container, position, object);
    }

    void o(DataSetObserver observer) {
        synchronized (this) {
            this.b = observer;
        }
    }

    @Deprecated
    public void p(View container) {}

    public void q(ViewGroup container) {
        p(container);
    }
}
