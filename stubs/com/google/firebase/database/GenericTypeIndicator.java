// Stand-in for Firebase Realtime Database: com.google.firebase.database.GenericTypeIndicator. Subclass
// it with the wanted type (new GenericTypeIndicator<Map<String, Object>>() {}) and pass it to
// DataSnapshot.getValue to read generic collections.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
