// Stand-in for the compat big-text notification style.
package notify;

public final class BigTextStyle {
    public CharSequence mBigText;
}
