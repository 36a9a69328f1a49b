/*
 * Contract for a store of User records. The two read methods return RxJava Flowables of Guava
 * Optional values, so a result may be absent. The write methods return nothing, and completing and
 * activating each take either a User or a user id.
 */
package com.vellatra.eschool.data;

import android.support.annotation.NonNull;
import android.support.test.espresso.core.internal.deps.guava.base.Optional;

import io.reactivex.Flowable;

public interface DataSource {

    Flowable<Optional<User>> getUsers();

    Flowable<Optional<User>> getUser(@NonNull String userId);

    void saveUser(@NonNull User user);

    void completeUser(@NonNull User user);

    void completeUser(@NonNull String userId);

    void activateUser(@NonNull User user);

    void activateUser(@NonNull String userId);

    void clearCompletedUsers();

    void refreshUsers();

    void deleteAllUsers();

    void deleteUser(@NonNull String userId);
}
