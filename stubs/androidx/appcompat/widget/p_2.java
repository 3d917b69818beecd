/*
 * Stand-in for androidx.appcompat.widget.p_2, RadarView's superclass, which no served package
 * holds: a plain View with the one constructor that RadarView calls.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;

public class p_2 extends View {

	public p_2(final Context context) {
		super(context);
	}
}
