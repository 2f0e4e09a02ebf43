/*
 * Five string fields keyed emailid, gid, subscribed, subtoken and clientauth; subscribed is held
 * as a string, not a boolean.
 */
package app.api.model;

public final class SubscriptionAuth {
    @json.JsonField(name = "emailid")
    public String emailId;

    @json.JsonField(name = "gid")
    public String groupId;

    @json.JsonField(name = "subscribed")
    public String subscribed;

    @json.JsonField(name = "subtoken")
    public String subToken;

    @json.JsonField(name = "clientauth")
    public String clientAuth;
}
