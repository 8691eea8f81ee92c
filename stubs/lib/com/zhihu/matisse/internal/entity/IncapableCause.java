// Stand-in for Matisse: only the members this app calls.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public IncapableCause(String message) {
    }
}
