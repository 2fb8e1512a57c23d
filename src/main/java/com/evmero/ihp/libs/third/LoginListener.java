/*
 * Receives a login outcome, either a user profile or a plain failure.
 */
package com.evmero.ihp.libs.third;

public interface LoginListener {
    void success(UserInfo user);

    void failed();
}
