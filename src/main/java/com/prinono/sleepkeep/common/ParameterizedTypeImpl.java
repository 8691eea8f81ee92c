/*
 * A ParameterizedType built at runtime from a raw class and its arguments, so Gson can parse types
 * such as HttpResult<Foo>. It has no owner type.
 */
package com.prinono.sleepkeep.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class raw, Type[] args) {
        this.raw = raw;
        // A null args array becomes empty, so getActualTypeArguments never returns null.
        this.args = args != null ? args : new Type[0];
    }
    @NotNull
    @Override
    public Type[] getActualTypeArguments() {
        return args;
    }
    @NotNull
    @Override
    public Type getRawType() {
        return raw;
    }
    @Override
    public Type getOwnerType() {
        return null;
    }
}
