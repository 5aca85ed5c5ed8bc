// Stand-in for the AndroidX fragment manager, the owner that a CallbackHolder of kind 1 names;
// the app never creates one.
package androidx.fragment.app;

/**
 * Empty here, unlike AndroidX's FragmentManager, which manages fragments.
 */
public class FragmentManager {
}
