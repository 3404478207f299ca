/*
 * Lets a fragment ask its host activity to act, passing a Bundle.
 */
package com.ff.fmall;

import android.os.Bundle;

public interface FragmentCallBack
{
	public void callback(Bundle bundle);
}
