/* Stand-in for the Kotlin entry of Firebase Crashlytics: Firebase.crashlytics. */
package com.google.firebase.crashlytics

import com.google.firebase.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
