// Stand-in for Matisse (a setting the plain picker ignores): only the members this app calls.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
