/*
 * Mutable bundle of paging and selection values, a list of string items and a Bounds, exposed both
 * as public fields and through getters and setters. enabled has a getter but no setter, so it
 * changes only through its field.
 */
package app.overlay.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterState {
    public int position;
    public int count;
    public int total;
    public int startIndex;
    public int endIndex;
    public boolean flagged;
    public int offset;
    public boolean enabled;
    public int limit;
    /**
     * Starts as an empty list, but setItems stores whatever is passed, including null.
     */
    public List<String> items = new ArrayList<>();

    /**
     * Null until setFilter or a direct assignment sets it; getFilter returns it unchanged.
     */
    public Bounds filter;

    public Bounds getFilter() {
        return filter;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public List<String> getItems() {
        return items;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFilter(Bounds filter) {
        this.filter = filter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
