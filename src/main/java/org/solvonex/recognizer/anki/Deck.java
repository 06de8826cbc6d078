/*
 * Holds a deck's numeric id and its name, taken from that deck's JSON entry; a missing name
 * becomes the empty string.
 */
package org.solvonex.recognizer.anki;

import org.json.JSONObject;

public class Deck {
    private long id;
    private String name;

    public Deck(long id, JSONObject json) {
        this.id = id;
        this.name = json.optString("name");
        json.optString("mid");
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String toString() {
        return "Deck [name=" + this.name + "]";
    }
}
