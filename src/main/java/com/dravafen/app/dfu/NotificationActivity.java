/*
 * Activity with no layout or logic of its own; it only calls the base onCreate.
 */
package com.dravafen.app.dfu;

import android.app.Activity;
import android.os.Bundle;

//DfuService通知栏点击时打开的Activity
public class NotificationActivity extends Activity
{
	  @Override
	  protected void onCreate(final Bundle savedInstanceState)
      {
          super.onCreate(savedInstanceState);
      }
}
