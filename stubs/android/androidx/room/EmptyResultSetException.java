/*
 * Stand-in for EmptyResultSetException of Room's RxJava 2 support (androidx.room:room-rxjava2), not
 * served here at Room 2.4.2: the error of a Single query that found no row.
 */
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
