// Stand-in for a lazy holder: makes its value once, on first use, through kotlin's lazy.
package lazy;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class SingletonProvider {
    private final Lazy value;

    public SingletonProvider(Function0 initializer) {
        value = LazyKt.lazy(initializer);
    }

    public Object get() {
        return value.getValue();
    }
}
