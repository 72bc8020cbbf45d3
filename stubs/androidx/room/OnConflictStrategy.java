// Stand-in for AndroidX room: what an insert does when the row's key already exists.
package androidx.room;

public @interface OnConflictStrategy {
    int REPLACE = 1;
    int ABORT = 3;
    int IGNORE = 5;
}
