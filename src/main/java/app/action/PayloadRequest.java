/*
 * Request subtype carrying one PhotoDraft, set once at construction, with no setter.
 */
package app.action;

import com.garveno.client.global.PhotoDraft;

public final class PayloadRequest extends Request {
    private PhotoDraft payload;

    public PayloadRequest(PhotoDraft payload) { this.payload = payload; }

    public PhotoDraft getPayload() { return this.payload; }
}
