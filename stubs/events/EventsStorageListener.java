package events;

/**
 * Stand-in for Fabric's EventsStorageListener: told when an events file was rolled over.
 */
public interface EventsStorageListener {

    void onRollOver(String rolledOverFile);
}
