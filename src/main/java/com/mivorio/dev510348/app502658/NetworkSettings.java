/*
 * Settings record for one network; every string starts empty and the entry list starts as a new
 * empty list, and the byte constructor only delegates to the private one.
 */
package com.mivorio.dev510348.app502658;

import java.util.ArrayList;
import java.util.List;

final class NetworkSettings {
    String name;
    List entries;
    final SettingsOwner owner;
    String token;
    String url;
    String key;

    private NetworkSettings(SettingsOwner owner) {
        this.owner = owner;
        this.name = "";
        this.url = "";
        this.key = "";
        this.token = "";
        this.entries = new ArrayList();
    }

    NetworkSettings(SettingsOwner owner, byte b) {
        this(owner);
    }
}
