package com.jallenor.cn.utils;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Helpers for RxJava subscriptions.
 */
public class RxUtils {

    public static void unsubscribeIfNotNull(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * An unsubscribed CompositeSubscription unsubscribes whatever is added to it, so a new one
     * takes its place.
     */
    public static CompositeSubscription getNewCompositeSubIfUnsubscribed(CompositeSubscription subscription) {
        if (subscription == null || subscription.isUnsubscribed()) {
            return new CompositeSubscription();
        }
        return subscription;
    }
}
