/*
 * Adapts a MainResultHandler to a lifecycle Observer, passing each change straight to its invoke.
 * Equality and hash code follow the wrapped handler, and because MainResultHandler does not
 * override equals, two wrappers are equal only when they hold the same handler instance.
 */
package app.listener;

import androidx.lifecycle.Observer;

public final class ObserverDelegate implements Observer {
    public final MainResultHandler delegate;

    public ObserverDelegate(MainResultHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onChanged(Object obj) {
        delegate.invoke(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ObserverDelegate) {
            return delegate.equals(((ObserverDelegate) obj).delegate);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return delegate.hashCode();
    }
}
