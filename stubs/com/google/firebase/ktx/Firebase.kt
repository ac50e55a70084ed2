/*
 * Stand-in for com.google.firebase.ktx.Firebase (Firebase is not served): the object that the
 * Firebase Kotlin extensions hang on.
 */
package com.google.firebase.ktx

/**
 * Entry point of the Firebase Kotlin extensions, such as `Firebase.remoteConfig`.
 */
object Firebase
