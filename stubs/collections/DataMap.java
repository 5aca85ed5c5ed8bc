// Stand-in for the library's map of a message's data keys.
package collections;

import java.util.HashMap;

public final class DataMap extends HashMap<String, String> {
}
