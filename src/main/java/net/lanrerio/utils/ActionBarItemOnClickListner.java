/*
 * Click listener that starts a given activity from a stored context, applying the intent flags
 * chosen at construction.
 */
package net.lanrerio.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class ActionBarItemOnClickListner implements View.OnClickListener {

	private Class<?> toGoActivityClass;
	private Context context;
	private int flag;

	public ActionBarItemOnClickListner(Class<?> toGoActivityClass, Context context) {
		this.toGoActivityClass = toGoActivityClass;
		this.context = context;
	}

	public ActionBarItemOnClickListner(int flag, Class<?> toGoActivityClass, Context context) {
		this.flag = flag;
		this.toGoActivityClass = toGoActivityClass;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, toGoActivityClass);
		// The two-argument constructor leaves flag at 0, so no intent flags are set.
		intent.setFlags(flag);
		context.startActivity(intent);
	}

}
