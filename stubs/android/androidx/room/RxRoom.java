/*
 * Stand-in for RxRoom of Room's RxJava 2 support (androidx.room:room-rxjava2), not served here at the
 * version of room-runtime (2.4.2). The Room compiler's generated DAO code calls it for queries that
 * return Flowable or Single: a Flowable runs its query on subscription and again after every change of
 * the tables it reads; a Single runs it once.
 */
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposables;

public class RxRoom {

    public static <T> Flowable<T> createFlowable(final RoomDatabase database, final boolean inTransaction,
            final String[] tableNames, final Callable<T> callable) {
        return Flowable.create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    emit(emitter, callable);
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setDisposable(Disposables.fromAction(() -> database.getInvalidationTracker().removeObserver(observer)));
            emit(emitter, callable);
        }, BackpressureStrategy.LATEST);
    }

    /** A query without a row emits nothing (the generated callable returns null). */
    private static <T> void emit(io.reactivex.FlowableEmitter<T> emitter, Callable<T> callable) {
        if (emitter.isCancelled()) return;
        try {
            T value = callable.call();
            if (value != null) emitter.onNext(value);
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
