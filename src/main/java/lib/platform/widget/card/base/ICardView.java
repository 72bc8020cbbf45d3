package lib.platform.widget.card.base;

/**
 * A card of the portal page that a web page can live in; a JS call learns its card through its
 * request.
 */
public interface ICardView {
}
