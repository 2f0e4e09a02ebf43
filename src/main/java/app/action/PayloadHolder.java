/*
 * Plain holder for one PhotoDraft; it declares no superclass, unlike the Action and Request types
 * beside it.
 */
package app.action;

import com.garveno.client.global.PhotoDraft;

public final class PayloadHolder {
    private PhotoDraft payload;

    public PayloadHolder(PhotoDraft payload) { this.payload = payload; }

    public PhotoDraft getPayload() { return this.payload; }
}
