/*
 * Holds the front and back text of a flashcard, as read from a collection or passed in to create a
 * note. Equality and hash code depend on the front alone, so cards with equal fronts and different
 * backs count as equal, e.g. in a set.
 */
package org.solvonex.recognizer.anki;

public class Card {
    public String back;
    public String front;

    public String getBack() {
        return this.back;
    }

    public String getFront() {
        return this.front;
    }

    // The note id is accepted but not stored.
    public Card(String noteId, String front, String back) {
        this.front = front;
        this.back = back;
    }

    public Card(String front, String back) {
        this.front = front;
        this.back = back;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Card)) {
            return false;
        }
        Card card = (Card) obj;
        return (this.front != null || card.front != null) && this.front.equals(card.front);
    }

    /**
     * The base is 527, so a card with a null front hashes to 527 and any other to 527 plus its
     * front's hash.
     */
    public int hashCode() {
        int hash = 0;
        int result = 17 * 31;
        if (this.front != null) {
            hash = this.front.hashCode();
        }
        return result + hash;
    }

    public String toString() {
        return "Card [front=" + this.front + "]";
    }
}
