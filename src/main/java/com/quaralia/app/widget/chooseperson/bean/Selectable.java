package com.quaralia.app.widget.chooseperson.bean;

import java.io.Serializable;

/**
 * Something that can be picked in the choose-person pages.
 */
public class Selectable implements Serializable {
    public boolean canSelect = true;
    public boolean selected;
}
