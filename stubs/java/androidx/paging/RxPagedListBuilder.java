// Stand-in for androidx.paging:paging-rxjava2's RxPagedListBuilder (not served). It builds PagedLists with
// the served paging 2.1.2 from a DataSource.Factory, and emits a new list each time the DataSource it
// came from is invalidated.
package androidx.paging;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class RxPagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final int pageSize;

    public RxPagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, int pageSize) {
        this.dataSourceFactory = dataSourceFactory;
        this.pageSize = pageSize;
    }

    public Observable<PagedList<Value>> buildObservable() {
        final Executor notifyExecutor = ArchTaskExecutor.getMainThreadExecutor();
        final Executor fetchExecutor = ArchTaskExecutor.getIOThreadExecutor();
        return Observable.<PagedList<Value>>create(emitter -> new Source(emitter.serialize(), notifyExecutor, fetchExecutor).next())
                .subscribeOn(Schedulers.from(fetchExecutor))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** One subscriber's chain of lists: each invalidation builds the next one on the fetch executor. */
    private final class Source implements DataSource.InvalidatedCallback {
        private final ObservableEmitter<PagedList<Value>> emitter;
        private final Executor notifyExecutor;
        private final Executor fetchExecutor;
        private DataSource<Key, Value> dataSource;
        private PagedList<Value> list;

        Source(ObservableEmitter<PagedList<Value>> emitter, Executor notifyExecutor, Executor fetchExecutor) {
            this.emitter = emitter;
            this.notifyExecutor = notifyExecutor;
            this.fetchExecutor = fetchExecutor;
            emitter.setCancellable(() -> {
                if (dataSource != null) dataSource.removeInvalidatedCallback(this);
            });
        }

        @SuppressWarnings("unchecked")
        synchronized void next() {
            if (emitter.isDisposed()) return;
            do {
                if (dataSource != null) dataSource.removeInvalidatedCallback(this);
                Key initialKey = list == null ? null : (Key) list.getLastKey();
                dataSource = dataSourceFactory.create();
                dataSource.addInvalidatedCallback(this);
                // The first list of each subscription always starts from a null key. The library's
                // builder takes an initial key from setInitialLoadKey, which this stub does not
                // offer.
                list = new PagedList.Builder<>(dataSource, pageSize)
                        .setNotifyExecutor(notifyExecutor)
                        .setFetchExecutor(fetchExecutor)
                        .setInitialKey(initialKey)
                        .build();
            } while (list.isDetached());
            emitter.onNext(list);
        }

        @Override
        public void onInvalidated() {
            if (!emitter.isDisposed()) fetchExecutor.execute(this::next);
        }
    }
}
