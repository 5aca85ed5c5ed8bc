// Stand-in for the AndroidX fragment host type that a CallbackHolder of kind 1 names; the app
// never creates one.
package androidx.fragment.app;

public class A_2 {
}
