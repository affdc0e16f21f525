// Stand-in for the cocos2d-x engine's edit box (org.cocos2dx.lib): a plain EditText.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {

	public Cocos2dxEditText(Context context) {
		super(context);
	}
}
