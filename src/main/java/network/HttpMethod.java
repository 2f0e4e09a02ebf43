package network;

/**
 * The HTTP methods the settings calls use.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT
}
