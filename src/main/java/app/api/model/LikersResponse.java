package app.api.model;

/**
 * Wraps the likerInfo array of LikerInfo entries.
 */
public final class LikersResponse {
    @json.JsonField(name = "likerInfo")
    public LikerInfo[] likerInfo;
}
