// Stand-in for MPAndroidChart 3.1 Description: only its enabled flag is used; not drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
