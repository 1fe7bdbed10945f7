// Stand-in for com.crashlytics.android.Crashlytics (not served): the crash-reporting kit that
// RssReaderApplication hands to Fabric; a plain stand-in that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
