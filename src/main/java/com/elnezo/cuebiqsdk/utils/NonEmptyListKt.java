/*
 * Converts a NonEmptyList into a List built from its head value and its tail.
 */
package com.elnezo.cuebiqsdk.utils;

import j.a0.d.k_2;
import j.v.l_2;

import java.util.List;

public final class NonEmptyListKt {
    public static final <T> List<T> toList(NonEmptyList<T> nonEmptyList) {
        k_2.d(nonEmptyList, "$this$toList");
        return l_2.b(l_2.a(nonEmptyList.getHead()), nonEmptyList.getTail());
    }
}
