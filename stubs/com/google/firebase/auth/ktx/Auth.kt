// Stand-in for com.google.firebase.auth.ktx (firebase-auth-ktx), which no registry here serves:
// only the `Firebase.auth` entry point, giving the in-memory FirebaseAuth stand-in.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
