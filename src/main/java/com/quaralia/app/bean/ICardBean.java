package com.quaralia.app.bean;

/**
 * A card that the user can show or hide on the portal when editing the cards.
 */
public interface ICardBean {
}
