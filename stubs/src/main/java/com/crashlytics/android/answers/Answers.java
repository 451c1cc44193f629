/** Stand-in for the Crashlytics Answers kit: a Fabric kit that reports nothing. */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
