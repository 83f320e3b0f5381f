/*
 * Declares a store for one current value of type Model, replaced through write and read through
 * getCurrentValue. DefaultImpls.modify supplies a modify body that passes the current value to f
 * and returns the result of writing f's output.
 */
package com.elnezo.cuebiqsdk.sdk2.storage;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;

import j.a0.c.l_2;
import j.a0.d.k_2;
import j.u;

public interface Storage<Model> {

    QTry<u, ElnezoError> write(Model model);

    Model getCurrentValue();

    QTry<u, ElnezoError> modify(l_2<? super Model, ? extends Model> f);

    final class DefaultImpls {
        // Writes back the result of applying f to the current value.
        public static <Model> QTry<u, ElnezoError> modify(Storage<Model> storage,
                l_2<? super Model, ? extends Model> f) {
            k_2.d(f, "f");
            return storage.write(f.invoke(storage.getCurrentValue()));
        }
    }
}
