// Stand-in for the cocos2d-x engine's GL surface (org.cocos2dx.lib): a plain focusable view in
// place of the GL renderer, which is not rebuilt. Pausing and resuming render nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setTextField(Cocos2dxEditText editText) {
		textField = editText;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
