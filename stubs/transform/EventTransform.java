package transform;

/**
 * Stand-in for the Fabric type Answers hands to its enabled strategy with the events (its HTTP
 * request factory). Only the type is used.
 */
public interface EventTransform {
}
