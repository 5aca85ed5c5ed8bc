// Stand-in for the remote-config settings: the minimum fetch interval in seconds.
package remoteconfig;

public final class ConfigSettings {
    public long fetchInterval;
}
