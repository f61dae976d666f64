/*
 * Decorates another DataSource: collect wraps the caller's transform in a TransformLambda before
 * forwarding it, while getData passes straight through, so collect is the only call whose
 * behaviour differs from the delegate.
 */
package app.flow2;

import coroutineimpl.ContinuationImpl;

import datasource.DataSource;

import flow.Flow2;

import functions.Function2;

public final class DataSourceWrapper implements DataSource {
    public final DataSource delegate;

    public DataSourceWrapper(DataSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object collect(Function2 function2, ContinuationImpl continuationImpl) {
        // The transform is wrapped in a suspend lambda before it reaches the delegate.
        TransformLambda wrapper = new TransformLambda(function2, null, 0);
        return delegate.collect(wrapper, continuationImpl);
    }

    @Override
    public final Flow2 getData() {
        return delegate.getData();
    }
}
