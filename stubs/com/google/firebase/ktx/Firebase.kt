// Stand-in for com.google.firebase.ktx.Firebase (firebase-common-ktx), which no registry here serves:
// only the entry-point object the app's Kotlin callers hang `Firebase.auth` / `Firebase.firestore` on.
package com.google.firebase.ktx

object Firebase
