/*
 * Callback through which a host passes a key code and its event to a fragment, getting a boolean
 * back.
 */
package com.beldetec.main.fragment.imp;

import android.view.KeyEvent;

public interface OnFragmentKeyDownListener {
	boolean onFragmentKeyDown(int keyCode, KeyEvent event);

}
