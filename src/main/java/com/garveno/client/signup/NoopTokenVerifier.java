package com.garveno.client.signup;

import phone.GlobalNumber;

/**
 * Token verifier that never verifies any number.
 */
public enum NoopTokenVerifier {
    INSTANCE;
    public boolean verify(GlobalNumber gnum) {
        return false;
    }
}
