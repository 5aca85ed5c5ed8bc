// Stand-in for a message's notification payload.
package firebase;

import support.CompatHelper;

public final class RemoteNotification {
    public final String title;
    public final String body;

    public RemoteNotification(CompatHelper params) {
        title = params.getString("gcm.n.title");
        body = params.getString("gcm.n.body");
    }
}
