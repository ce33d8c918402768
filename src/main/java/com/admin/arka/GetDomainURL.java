package com.admin.arka;

import android.app.Activity;

/**
 * The app's launcher, opened by a push message's "MainActivity" action.
 */
public class GetDomainURL extends Activity {
}
