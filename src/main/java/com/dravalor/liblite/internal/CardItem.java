/*
 * Spinner entry type. The private constructor wraps a card, the public one makes an action entry
 * with no card, and toString supplies the text an ArrayAdapter shows.
 */
package com.dravalor.liblite.internal;

import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the card spinner: a linked card (kind 0) or an action such as "add card" (kind 1).
 * Its text is the card hint or the action's label.
 */
public class CardItem {

    private final CardOption cardOption;
    private final String label;
    private final int kind;

    public CardItem(String label, int kind) {
        this(null, label, kind);
    }

    private CardItem(CardOption cardOption, String label, int kind) {
        this.cardOption = cardOption;
        this.label = label;
        this.kind = kind;
    }

    /**
     * The cards in list order, except that the one with selectedId comes first.
     */
    public static List<CardItem> wrapSelectedFirst(List<CardOption> cards, long selectedId) {
        List<CardItem> items = new ArrayList<>();
        for (CardOption card : cards) {
            CardItem item = new CardItem(card, card.getCardHint(), 0);
            // Matching cards are inserted at index 0: ids 3, 7, 9 with selectedId 7 give 7, 3, 9.
            // If several cards share the id, the last one ends up first; if none match, the order
            // is unchanged.
            if (card.getCardId() == selectedId) {
                items.add(0, item);
            } else {
                items.add(item);
            }
        }
        return items;
    }

    /** Null for an action entry. */
    public CardOption getCardOption() {
        return cardOption;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public String toString() {
        return label;
    }
}
