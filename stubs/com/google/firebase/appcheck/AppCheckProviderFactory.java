/*
 * Stand-in for Firebase App Check's provider factory type, which no registry here serves.
 */
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
