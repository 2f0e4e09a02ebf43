/*
 * Action subtype that carries one PhotoDraft, set by the constructor and returned by getPayload.
 */
package app.action;

import com.garveno.client.global.PhotoDraft;

public final class PayloadAction extends Action {
    private PhotoDraft payload;

    public PayloadAction(PhotoDraft payload) { this.payload = payload; }

    public PhotoDraft getPayload() { return this.payload; }
}
