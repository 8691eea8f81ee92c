// Stand-in for Matisse (a setting the plain picker ignores): only the members this app calls.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
